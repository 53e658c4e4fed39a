/*
 * Shows one main-server listing as a grid, with the listing picked by getPageName. onCreate sets
 * the adapter and starts LoadWallsTask. The task fetches the listing's page list off the UI
 * thread, then each page's walls, and on the UI thread swaps in the whole list and rebinds the
 * grid. The adapter fetches each thumbnail on a thread of its own and caches it in mThumbs, keyed
 * by URL. When one arrives the grid rebinds, and the row then finds its picture.
 */
package com.hd.desktop.asian.beauty.girls.acv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.desktop.asian.beauty.girls.MySharedPreferences;
import com.hd.desktop.asian.beauty.girls.R;
import com.hd.desktop.asian.beauty.girls.Wall;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main server's latest wallpapers in a grid of thumbnails and names; tapping one opens its big
 * picture. AcvHot and AcvStar show their own listings the same way.
 */
public class AcvLatest extends AcvBase {

	GridView mGridView;
	ImageView mComingsoonImageView;
	ProgressDialog progressDialog;
	MyAdapter mAdapter;
	/**
	 * Starts empty so the grid can bind before the load ends; onPostExecute replaces it whole and
	 * nothing adds to it.
	 */
	List<Wall> mWalls = new ArrayList<Wall>();
	/** Thumbnails by URL, scaled to THUMB_WIDTH x THUMB_HEIGHT; null while one loads or when it failed. */
	HashMap<String, Bitmap> mThumbs = new HashMap<String, Bitmap>();

	/** The listing of the main server that this screen shows. */
	String getPageName() {
		return "latest";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acv_walls);
		mGridView = findViewById(R.id.wallsGrid);
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mWalls directly, matching getCount and getItem, which read the
				// same list.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mWalls.get(position).big)));
			}
		});
		mComingsoonImageView = findViewById(R.id.comingsoon);
		// Started after the adapter is set, so the empty grid shows until the task hands back its
		// list.
		new LoadWallsTask().execute();
	}

	/**
	 * Asks the main server for the pages of this screen's listing, then for the walls of each page.
	 */
	class LoadWallsTask extends AsyncTask<String, Integer, ArrayList<Wall>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(AcvLatest.this, "Loading...", "Please wait...");
		}

		@Override
		protected ArrayList<Wall> doInBackground(String... params) {
			// Read in the background each time the screen loads, so a changed main server counts
			// from the next screen opened.
			String mainServer = new MySharedPreferences(AcvLatest.this).getMainServer();
			ArrayList<Wall> walls = new ArrayList<Wall>();
			// A null page list gives an empty result, which later shows the coming-soon image.
			ArrayList<String> pages = getAllPages(AcvLatest.this, mainServer, getPageName(), CATEGORY_NAME, update);
			if (pages != null) {
				for (String page : pages) {
					ArrayList<Wall> pageWalls = getPageData(AcvLatest.this, page);
					// A page that fails to load is skipped and the others still show. Walls keep
					// page order: pages 1 (One, Two) and 2 (Three) give One, Two, Three.
					if (pageWalls != null) walls.addAll(pageWalls);
				}
			}
			return walls;
		}

		@Override
		protected void onPostExecute(ArrayList<Wall> walls) {
			super.onPostExecute(walls);
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			mWalls = walls;
			mAdapter.notifyDataSetChanged();
			// Coming soon shows only when no page gave any wall, as when the server can't be
			// reached.
			mComingsoonImageView.setVisibility(walls.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWalls.size();
		}

		@Override
		public Object getItem(int position) {
			return mWalls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AcvLatest.this).inflate(R.layout.adp_wall, null);
			}
			// Binding mThumbs.get even when it is null clears the thumbnail left in a reused row.
			final Wall wall = mWalls.get(position);
			((TextView) convertView.findViewById(R.id.wallName)).setText(wall.name);
			((ImageView) convertView.findViewById(R.id.wallThumb)).setImageBitmap(mThumbs.get(wall.thumb));
			if (!mThumbs.containsKey(wall.thumb)) {
				// The null entry marks the URL as taken, so rebinding the same wall starts no
				// second download. A load that fails stays null and isn't tried again.
				mThumbs.put(wall.thumb, null);
				// Loads off the UI thread, then rebinds the grid, which finds the thumbnail.
				new Thread() {

					@Override
					public void run() {
						try {
							byte[] data = is2byte(new URL(wall.thumb).openStream());
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							// Every cell gets THUMB_WIDTH by THUMB_HEIGHT whatever the source
							// size. Bytes that don't decode make this throw; the catch below
							// leaves the entry null.
							final Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, THUMB_HEIGHT, true);
							// The map is written only on the UI thread, here and in getView.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mThumbs.put(wall.thumb, thumb);
									mAdapter.notifyDataSetChanged();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			return convertView;
		}
	}
}

/*
 * Shows a list of apps from the configured apps server. Each row offers to open the app if its
 * package is installed, or to view it in the market if not. onCreate builds an empty list and
 * adapter and registers for package added and removed broadcasts. It then runs
 * SyncAppsDataFromRemote, which merges the getAllPublicApps and getAllApps lists off the UI
 * thread, saves them to MyDatabase and swaps them into mAppUnits. getView checks install state on
 * each bind and loads icons from an sdcard cache; missing icons download on background threads
 * that post a refresh through MyHandler.
 */
package com.hd.desktop.asian.beauty.girls.acv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.desktop.asian.beauty.girls.AppUnit;
import com.hd.desktop.asian.beauty.girls.MyDatabase;
import com.hd.desktop.asian.beauty.girls.MySharedPreferences;
import com.hd.desktop.asian.beauty.girls.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AcvAppsList extends AcvBase {

	/**
	 * The installed values, 0 and 1, that getView stores on each AppUnit.
	 */
	static final int DOWNLOAD = 0;
	static final int OPEN = 1;

	/**
	 * Built in initView; refreshList and the sync task's onPostExecute notify it to rebind rows.
	 */
	MyAdapter mAdapter;

	/**
	 * Dialog id that onKeyDown passes to showDialog and onCreateDialog matches.
	 */
	static final int ALERT_DIALOG = 3;
	
	/**
	 * Shown in the sync task's onPreExecute and dismissed in its onPostExecute.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Made visible when the sync yields no apps and hidden when it succeeds.
	 */
	ImageView mComingsoonImageView;
	
	ListView mListView;
	/**
	 * Starts empty from initData, then becomes the sync task's list, which is null when both
	 * remote fetches return null.
	 */
	List<AppUnit> mAppUnits;
	
	/**
	 * Created with the activity, so its messages run on the thread that built the activity;
	 * download threads use it to get a list refresh done there.
	 */
	MyHandler mHandler = new MyHandler();
	
	/**
	 * Row clicks do nothing; each row's button gets its own listener in getView.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
		
	};
	
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	InstallReceiver receiver = new InstallReceiver();

	class MyHandler extends Handler {
		
		static final int MSG_REFRESH = 0;

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_REFRESH:
					refreshList();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
		
		/**
		 * Called from download threads; the message queues the refresh onto the handler's thread
		 * instead of touching the adapter directly.
		 */
		public void refreshAppsList() {
			sendEmptyMessage(MSG_REFRESH);
		}
		
	}
	
	class MyAdapter extends BaseAdapter {
		 
		@Override
		public int getCount() {
			// Gives 0 for a null or empty list, so no rows show before the sync finishes or when
			// it yields nothing.
			return mAppUnits != null && mAppUnits.size() > 0 ? mAppUnits.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null, which onClick checks before reading the item.
			return position >= 0 && position < mAppUnits.size() ? mAppUnits.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows inflate the layout and build a holder; recycled rows recover theirs from
			// the tag.
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(AcvAppsList.this);
				convertView = layoutInflater.inflate(R.layout.adp_appslist, null);
				viewHolder =  new ViewHolder();
				viewHolder.appNameTextView= convertView.findViewById(R.id.appName);
				viewHolder.appIconImageView = convertView.findViewById(R.id.appIcon);
				
				viewHolder.installedButton = convertView.findViewById(R.id.installedButton);	
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if (viewHolder != null) {
				// recycled rows must point their button at the current position
				viewHolder.installedButton.setOnClickListener(new ItemViewOnclickListener(position));
				AppUnit appUnit = mAppUnits.get(position);
				viewHolder.appNameTextView.setText(appUnit.appName);
				// Set on every bind, which also covers a newly inflated row that had no tag yet.
				convertView.setTag(viewHolder);
				
				PackageManager manager = getPackageManager();
				PackageInfo pkgInfo = null;
				try {
					// Throws NameNotFoundException for a package that is not installed, leaving
					// pkgInfo null so the row gets DOWNLOAD.
					pkgInfo = manager.getPackageInfo(appUnit.appPKGName, 0);
				} catch (PackageManager.NameNotFoundException e) {}
				if (pkgInfo == null) { 
					// The state is stored on the AppUnit so the button's listener later acts on
					// the same state the image shows; rebinding after a package broadcast updates
					// both.
					mAppUnits.get(position).installed = DOWNLOAD;
					viewHolder.installedButton.setImageResource(R.drawable.download);
				} else {
					mAppUnits.get(position).installed = OPEN;
					viewHolder.installedButton.setImageResource(R.drawable.open);
				}
				
				// icons are cached on the sdcard under the file name of their URL
				String iconURL = appUnit.appIconURL;
				// Example: "a/b/icon.png" becomes "icon.png" after the last slash, then "icon"
				// before the last dot, giving CACHE_DIR + PACKAGE_NAME + "/icon.appicon"; URLs
				// sharing a file name share one cache file.
				String iconName = iconURL;
				int beginIndex = iconName.lastIndexOf("/");
				if (beginIndex != -1) iconName = iconName.substring(beginIndex + 1);
				int endIndex = iconName.lastIndexOf(".");
				if (endIndex != -1) iconName = iconName.substring(0, endIndex); 
				String iconFilePath = CACHE_DIR + PACKAGE_NAME + "/" + iconName + ".appicon";
				
				// Final so the download thread can write to it and delete it.
				final File file = new File(iconFilePath);
				// A recycled row still shows its last app's icon until this one's is decoded.
				viewHolder.appIconImageView.setImageDrawable(null);
				if (file.exists()) {
					try {
						// decodeFile gives null for an unreadable file, and the row then stays
						// without an icon.
						Bitmap bitmap = BitmapFactory.decodeFile(iconFilePath);
						if (bitmap != null) viewHolder.appIconImageView.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Downloads off the UI thread, then asks for a rebind, which finds the cached
					// file. On failure the partial file is deleted and nothing refreshes, so the
					// next bind of this row tries again.
					Thread t = new Thread() {
					    // Another download thread starts on every bind that finds no cached file.
					    public void run() {
					    	InputStream is = null;
					    	FileOutputStream fos = null;
					        try {
					    		URL url = new URL(iconURL);
					    		URLConnection conn = url.openConnection();
					    		conn.connect();
					    		is = conn.getInputStream();
					    		fos = new FileOutputStream(file);
					    		byte[] buffer = new byte[1024];
					    		int k;
					    		while(true) {
					    			// Copies in 1024-byte chunks until read returns -1 at end of
					    			// stream.
					    			if ((k = is.read(buffer)) == -1) break;
					    			fos.write(buffer, 0, k);	
					    		}
					    		// Both streams close before the refresh, so the rebind decodes a
					    		// complete file.
					    		is.close();
					    		fos.close();
					    		mHandler.refreshAppsList();
					        } catch (Exception ex) {
					            ex.printStackTrace();
					            try {
					            	if (is != null) is.close();
					            	if (fos != null) fos.close();
					            } catch (Exception e) {}
					            // a partial file of this download would count as cached
					            if (fos != null) file.delete();
					        }
					    }
					};	
					t.start();
				}
			}
			
			return convertView;
		}
		
	    /**
	     * Captures the row position at bind time, because one button is reused across positions.
	     */
	    class ItemViewOnclickListener implements View.OnClickListener {
	    	
	    	int pos = 0;
	    	
	    	public ItemViewOnclickListener(int position) {
	    		pos = position;
	    	}

			@Override
			public void onClick(View v) {
				// Only the installedButton id is handled; other views fall through to do nothing.
				switch(v.getId()) {
					case R.id.installedButton:
						AppUnit app = (AppUnit) getItem(pos);
						// Acts on the state getView last stored for this position.
						if (app != null && app.installed == OPEN) {
							PackageManager pm = getPackageManager();
							Intent intent = pm.getLaunchIntentForPackage(app.appPKGName);
							// getLaunchIntentForPackage gives null for a package with no launcher
							// activity, and then nothing happens.
							if (intent != null) startActivity(intent);
						} else if (app != null && app.installed == DOWNLOAD) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.appPKGName));
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
						break;
					default:
						break;
				}
				
			}
	    }
		
		/**
		 * Kept in each row's tag so rebinding skips findViewById.
		 */
		class ViewHolder {
			ImageView appIconImageView;
			TextView appNameTextView;
			ImageView installedButton;
		}
	}
	
    /**
     * Run with no arguments from onCreate; the dialog and view updates happen on the UI thread and
     * the fetch and database write happen in the background.
     */
    class SyncAppsDataFromRemote extends AsyncTask<String, Integer, Boolean> {

		// Built in the background; the adapter's list becomes it only in onPostExecute.
		List<AppUnit> appUnits;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(AcvAppsList.this, "Loading...", "Please wait...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Becomes true only when the merged list is non-empty and has been written to the
			// database.
			Boolean result = false;
			MySharedPreferences mySharedPreferences = new MySharedPreferences(AcvAppsList.this);
			String appsServer = mySharedPreferences.getAppsServer();
			appUnits = getAllPublicApps(AcvAppsList.this, appsServer);
			ArrayList<AppUnit> otherAppsList = getAllApps(AcvAppsList.this, appsServer);
			if (appUnits != null && appUnits.size() > 0) {
				// Fixed before the loop, so duplicates within otherAppsList are not checked
				// against each other: public [a,b] and other [b,c,c] give [a,b,c,c].
				int appUnitsSize = appUnits.size();
				if (otherAppsList != null && otherAppsList.size() > 0) {
					int otherAppsListSize = otherAppsList.size();
					// add the other apps whose package is not already among the public apps
					for (int j = 0; j < otherAppsListSize; j ++) {
						AppUnit otherAppUnit = otherAppsList.get(j);
						boolean found = false;
						for (int i = 0; i < appUnitsSize; i ++) {
							AppUnit publicAppUnit = appUnits.get(i);
							if (publicAppUnit.appPKGName.equals(otherAppUnit.appPKGName)) {
								found = true;
								break;
							}
						}
						if (!found) {
							appUnits.add(otherAppUnit);
						}
					}
				}
			} else {
				// The other list is used as it is, possibly null or empty.
				appUnits = otherAppsList;
			}
			if (appUnits != null && appUnits.size() > 0) {
				MyDatabase mDB = new MyDatabase(AcvAppsList.this);
				mDB.syncAllApps(appUnits);
				mDB.close();
				result = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// Checked first because the dialog may already be gone.
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			// Assigned even when result is false, replacing the initial empty list with a null or
			// empty one; getCount counts both as zero rows.
			mAppUnits = appUnits;
			
			if (result) {
		    	mAdapter.notifyDataSetChanged();
				mComingsoonImageView.setVisibility(View.GONE);
			} else {
				mComingsoonImageView.setVisibility(View.VISIBLE);
			}
		}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acv_appslist);
		initData();
		initView();
		registerReceiver();
		new SyncAppsDataFromRemote().execute();
	}
	
	void initData() {
		mAppUnits = new ArrayList<AppUnit>();
	}
	
	/**
	 * Rebinding reruns getView, which rechecks install state and picks up newly cached icons.
	 */
	void refreshList() {
		mAdapter.notifyDataSetChanged();
	}
	
	void initView() {
		mListView = findViewById(R.id.appsList);
	    mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);		
		mListView.setOnItemClickListener(onItemClickListener);
		mComingsoonImageView = findViewById(R.id.comingsoon);
	}
	
    void registerReceiver() {
    	IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry package: data, and a filter without that scheme would not match
		// them.
		filter.addDataScheme("package");
		registerReceiver(receiver, filter);
	}
    
    @Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the activity does not stay registered after
		// it is destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case ALERT_DIALOG:			
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage("Do you want to exit " + getString(R.string.app_name) + "?")
					.setPositiveButton("YES", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Ends the whole process, not just this activity.
							System.exit(0);
						}
					})
					.setNegativeButton("NO", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
				break;
			default:
				// Other ids go to the default handling.
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key is consumed, so the activity does not finish; the dialog decides
				// instead.
				showDialog(ALERT_DIALOG);
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
	class InstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action only rebinds the rows, and getView then queries the package manager
			// again for each visible app.
			if (intent != null && context instanceof AcvAppsList) {
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					refreshList();
				}
				if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					refreshList();
				}
			}
		}
		
	}
}

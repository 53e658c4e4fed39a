/*
 * Opens the three wall tabs against served page lists. The tests check the names shown, the
 * thumbnail size, the big-picture intent, the order of walls across pages and the coming-soon
 * image.
 */
package com.hd.desktop.asian.beauty.girls.acv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.desktop.asian.beauty.girls.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AcvLatestTest extends AppTest {

	static List<String> names(Activity walls) {
		GridView grid = walls.findViewById(R.id.wallsGrid);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.wallName)).getText().toString());
		}
		return names;
	}

	static Bitmap thumbnail(GridView grid) {
		return ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.wallThumb)).getDrawable()).getBitmap();
	}

	@Test
	public void eachWallTabShowsItsListingAndATapOpensTheBigPicture() throws Exception {
		servePicture("funpok/thumb.png");
		// Each pair is a tab tag and the listing folder that tab reads; the new tab reads latest.
		String[][] tabs = {{"new", "latest"}, {"hot", "hot"}, {"star", "star"}};
		for (String[] tab : tabs) {
			// A listing's pages.txt names its page files, and each page line is name|thumb|big.
			serve("funpok/" + tab[1] + "/pages.txt", "funpok/" + tab[1] + "/1.txt\n");
			serve("funpok/" + tab[1] + "/1.txt", "Wall " + tab[1] + "|funpok/thumb.png|funpok/" + tab[1] + ".png\n");
		}
		for (String[] tab : tabs) {
			Activity walls = openTab(tab[0]);
			assertEquals(Arrays.asList("Wall " + tab[1]), names(walls));
			GridView grid = walls.findViewById(R.id.wallsGrid);
			// Thumbnails load off the UI thread, so the looper is idled until row 0 has a bitmap.
			// It must come back scaled to exactly THUMB_WIDTH by THUMB_HEIGHT.
			waitFor(() -> thumbnail(grid) != null);
			assertEquals(AcvBase.THUMB_WIDTH, thumbnail(grid).getWidth());
			assertEquals(AcvBase.THUMB_HEIGHT, thumbnail(grid).getHeight());
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			Intent view = shadowOf(walls).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// The big path of the page line is resolved against the server's base URL, which the
			// test publishes as the stub.server property.
			assertEquals(System.getProperty("stub.server") + "funpok/" + tab[1] + ".png", view.getDataString());
		}
	}

	@Test
	public void aListingOfSeveralPagesShowsTheWallsOfEveryPage() throws Exception {
		serve("funpok/latest/pages.txt", "funpok/latest/1.txt\nfunpok/latest/2.txt\n");
		serve("funpok/latest/1.txt", "One|funpok/1.png|funpok/1b.png\nTwo|funpok/2.png|funpok/2b.png\n");
		serve("funpok/latest/2.txt", "Three|funpok/3.png|funpok/3b.png\n");
		// Pages are read in list order and their walls appended, so page 2's Three follows One and
		// Two.
		assertEquals(Arrays.asList("One", "Two", "Three"), names(openTab("new")));
	}

	@Test
	public void noWallsOrNoServerShowsComingSoon() throws Exception {
		// The page list names a page file that isn't served, which gives no walls, so coming soon
		// shows. A stopped server does the same.
		serve("funpok/latest/pages.txt", "funpok/latest/1.txt\n");
		assertEquals(View.VISIBLE, openTab("new").findViewById(R.id.comingsoon).getVisibility());
		server.stop(0);
		assertEquals(View.VISIBLE, openTab("new").findViewById(R.id.comingsoon).getVisibility());
	}
}

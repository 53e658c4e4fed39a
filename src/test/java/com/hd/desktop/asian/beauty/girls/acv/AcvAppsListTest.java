/*
 * Drives the categories tab and the more-apps screen against a served folder holding two app lists
 * and their icons. The tests check row order, the saved table, icon caching, the install buttons,
 * back handling and the menus. Helpers read rows of the laid-out ListView. button reports which
 * drawable resource a row's install button was made from. install registers a launcher activity
 * with the shadow package manager, so the app treats that package as installed.
 */
package com.hd.desktop.asian.beauty.girls.acv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.desktop.asian.beauty.girls.MyDatabase;
import com.hd.desktop.asian.beauty.girls.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AcvAppsListTest extends AppTest {
	/**
	 * The icon cache folder. It is emptied before each test so that an icon cached by an earlier
	 * test can't satisfy the icon check.
	 */
	static final String CACHE = AcvBase.CACHE_DIR + AcvBase.PACKAGE_NAME + "/";

	@Before
	public void clearCache() {
		AcvBase.delFolder(CACHE);
	}

	void serveApps() throws Exception {
		// Lines are name|package|icon path. com.b appears in both lists, which lets the tests see
		// that a package listed publicly shows once, under its public name.
		serve("idomob/publicapps.txt", "Alpha|com.a|idomob/icons/a.png\nBeta|com.b|idomob/icons/b.png\n");
		serve("idomob/apps.txt", "Beta again|com.b|idomob/icons/b.png\nGamma|com.c|idomob/icons/c.png\n");
		for (String icon : new String[] {"a", "b", "c"}) {
			servePicture("idomob/icons/" + icon + ".png");
		}
	}

	static View row(Activity list, int position) {
		return ((ListView) list.findViewById(R.id.appsList)).getChildAt(position);
	}

	static List<String> names(Activity list) {
		List<String> names = new ArrayList<>();
		ListView listView = list.findViewById(R.id.appsList);
		for (int i = 0; i < listView.getChildCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.appName)).getText().toString());
		}
		return names;
	}

	static int button(Activity list, int position) {
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.installedButton)).getDrawable()).getCreatedFromResId();
	}

	static void install(String pkg) {
		// A MAIN/LAUNCHER filter on an activity of the package is enough for the list to show the
		// open button and start that package.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** The categories tab and the more-apps screen, each loaded. */
	static List<Activity> appsScreens() throws Exception {
		// Both screens are opened through start, so each list already holds its rows when it is
		// returned.
		return Arrays.asList(openTab("categories"), start(new Intent(RuntimeEnvironment.getApplication(), AcvAppsList2.class)));
	}

	@Test
	public void categoriesTabListsSavesAndShowsPublicAppsThenOtherApps() throws Exception {
		serveApps();
		install("com.b");
		Activity list = openTab("categories");
		assertEquals(View.GONE, list.findViewById(R.id.comingsoon).getVisibility());
		// "Beta again" is dropped because com.b is already in the public list: three rows, public
		// ones first.
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(list));

		// The table holds the merged list in shown order, not either served file alone.
		Cursor saved = new MyDatabase(list).getReadableDatabase().rawQuery("SELECT pkg FROM apps ORDER BY _id", null);
		List<String> packages = new ArrayList<>();
		while (saved.moveToNext()) packages.add(saved.getString(0));
		assertEquals(Arrays.asList("com.a", "com.b", "com.c"), packages);

		// The icon a.png is cached as a.appicon under the cache folder.
		File icon = new File(CACHE + "a.appicon");
		// Icons load off the UI thread, so the looper is idled until row 0 has a bitmap.
		waitFor(() -> ((ImageView) row(list, 0).findViewById(R.id.appIcon)).getDrawable() instanceof BitmapDrawable);
		assertTrue(icon.exists());
		assertTrue(((ImageView) row(list, 0).findViewById(R.id.appIcon)).getDrawable() instanceof BitmapDrawable);

		// com.a isn't installed, so its button shows download and opens its market details page.
		// com.b is installed, so its button shows open and starts that package.
		assertEquals(R.drawable.download, button(list, 0));
		assertEquals(R.drawable.open, button(list, 1));
		row(list, 0).findViewById(R.id.installedButton).performClick();
		Intent market = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.a"), market.getData());
		row(list, 1).findViewById(R.id.installedButton).performClick();
		assertEquals("com.b", shadowOf(list).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void theListKeepsItsRowsUntilTheLoadedAppsAreHandedToIt() throws Exception {
		serveApps();
		for (Class<? extends Activity> type : Arrays.asList(AcvAppsList.class, AcvAppsList2.class)) {
			// the load has run in the background, and its result waits for the main thread
			ListView listView = Robolectric.buildActivity(type).create().get().findViewById(R.id.appsList);
			// Before idle the loaded result still waits in the main queue, so the adapter is
			// empty; idling hands over all three apps.
			assertEquals(0, listView.getAdapter().getCount());
			idle();
			assertEquals(3, listView.getAdapter().getCount());
		}
	}

	@Test
	public void aRowReusedForAnAppWithoutIconShowsNoOtherIcon() throws Exception {
		serveApps();
		// Without c.png, Gamma gets no icon. Reusing row 0, which shows Alpha's icon, for position
		// 2 must clear the image rather than keep Alpha's.
		new File(folder.getRoot(), "idomob/icons/c.png").delete();
		for (Activity list : appsScreens()) {
			ImageView icon = row(list, 0).findViewById(R.id.appIcon);
			waitFor(() -> icon.getDrawable() != null);
			ListView listView = list.findViewById(R.id.appsList);
			listView.getAdapter().getView(2, row(list, 0), listView);
			assertNull(icon.getDrawable());
		}
	}

	@Test
	public void downloadWithoutAStoreAppStartsNothing() throws Exception {
		serveApps();
		// With activity checking on, an intent that no activity handles isn't started. The
		// download click must then leave no started activity on either screen.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (Activity list : appsScreens()) {
			row(list, 0).findViewById(R.id.installedButton).performClick();
			assertNull(shadowOf(list).getNextStartedActivity());
		}
	}

	@Test
	public void withoutPublicAppsTheOtherListStandsAsItIs() throws Exception {
		serveApps();
		// An empty public list leaves the other list unchanged, "Beta again" included.
		serve("idomob/publicapps.txt", "");
		assertEquals(Arrays.asList("Beta again", "Gamma"), names(openTab("categories")));
	}

	@Test
	public void noAppsOrNoServerShowsComingSoon() throws Exception {
		// Coming soon shows when no list files are served, and again once the server is stopped.
		assertEquals(View.VISIBLE, openTab("categories").findViewById(R.id.comingsoon).getVisibility());
		server.stop(0);
		assertEquals(View.VISIBLE, openTab("categories").findViewById(R.id.comingsoon).getVisibility());
	}

	@Test
	public void anInstalledPackageRefreshesItsButton() throws Exception {
		serveApps();
		Activity list = openTab("categories");
		// com.b isn't installed yet, so its row shows download.
		assertEquals(R.drawable.download, button(list, 1));
		install("com.b");
		// the phone hands the receiver the activity that registered it, Robolectric its base context
		shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().get(0).getBroadcastReceiver()
				.onReceive(list, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.b")));
		// The refresh reaches the row only after the main looper runs.
		idle();
		assertEquals(R.drawable.open, button(list, 1));
	}

	@Test
	public void backOnTheCategoriesTabAsksToExit() throws Exception {
		Activity list = openTab("categories");
		// Back is consumed and asks first. NO closes the dialog and leaves the tab running.
		assertTrue(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to exit " + list.getString(R.string.app_name) + "?", shadowOf(dialog).getMessage());
		assertEquals("YES", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(list.isFinishing());
	}

	@Test
	public void moreAppsMenuOpensTheAppsOnAScreenThatBackCloses() throws Exception {
		serveApps();
		Activity tab = openTab("categories");
		// The more-apps item starts AcvAppsList2, which shows the same merged list. Back there
		// finishes the screen, unlike on the tab.
		shadowOf(tab).clickMenuItem(R.id.more_apps);
		Activity more = start(shadowOf(tab).getNextStartedActivity());
		assertTrue(more instanceof AcvAppsList2);
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(more));
		assertTrue(more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(more.isFinishing());
	}

	@Test
	public void clearMenuEmptiesTheCacheFolderBehindAProgressDialog() throws Exception {
		Activity list = openTab("categories");
		new File(CACHE + "a.appicon").createNewFile();
		new File(CACHE + "sub/deeper").mkdirs();
		new File(CACHE + "sub/deeper/b.appicon").createNewFile();
		shadowOf(list).clickMenuItem(R.id.clear);
		// The clearing dialog is showing, and the cache folder, nested folders included, is
		// already gone when the click returns.
		ProgressDialog dialog = (ProgressDialog) shadowOf(list).getDialogById(AcvBase.BASE_DIALOG_CLEARING);
		assertTrue(dialog.isShowing());
		assertEquals(list.getString(R.string.clearCache), shadowOf(dialog).getMessage());
		assertFalse(new File(CACHE).exists());
		// After idle the dialog is removed. list() returns an empty array rather than null, so the
		// folder exists again, empty.
		idle();
		// Robolectric's removeDialog forgets the dialog without dismissing it
		assertNull(shadowOf(list).getDialogById(AcvBase.BASE_DIALOG_CLEARING));
		assertArrayEquals(new String[0], new File(CACHE).list());
	}
}

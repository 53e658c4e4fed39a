/*
 * Checks the launch activity and the wallpaper service the way the system would find them.
 */
package com.hd.desktop.asian.beauty.girls.acv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.service.wallpaper.WallpaperService;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.hd.desktop.asian.beauty.girls.R;
import com.hd.desktop.asian.beauty.girls.Wallpaper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

public class AppStartTest extends AppTest {

	@Test
	public void launcherShowsFourTabsFullScreenAndConsumesBack() throws Exception {
		AcvTab tab = startApp();
		// The launch activity must be full screen with no title bar.
		assertTrue((tab.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(tab.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ShadowTabHost tabs = shadowOf(tab.getTabHost());
		// Tags and screen classes pair by index. Each tab needs an icon in its indicator and must
		// open its screen's class.
		String[] tags = {"new", "hot", "star", "categories"};
		Class<?>[] screens = {AcvLatest.class, AcvHot.class, AcvStar.class, AcvAppsList.class};
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = tabs.getSpecByTag(tags[i]);
			assertNotNull(((ImageView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.iv)).getDrawable());
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		// Back returns true and doesn't finish the tab activity.
		assertTrue(tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(tab.isFinishing());
	}

	@Test
	public void wallpaperIsRegisteredAndMakesANewEngineForEachRequest() {
		// Found the way the system finds wallpapers: by the wallpaper service action, with
		// meta-data requested.
		ServiceInfo service = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)
				.get(0).serviceInfo;
		assertEquals(Wallpaper.class.getName(), service.name);
		// BIND_WALLPAPER as the permission and the wallpaper xml as SERVICE_META_DATA are what the
		// manifest must declare.
		assertEquals(Manifest.permission.BIND_WALLPAPER, service.permission);
		assertEquals(R.xml.wallpaper, service.metaData.getInt(WallpaperService.SERVICE_META_DATA));
		Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
		WallpaperService.Engine engine = wallpaper.onCreateEngine();
		assertNotNull(engine);
		// Each onCreateEngine call returns a different engine.
		assertNotSame(engine, wallpaper.onCreateEngine());
	}
}

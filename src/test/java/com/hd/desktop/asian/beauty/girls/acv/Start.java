/*
 * Serves a data folder over loopback, launches the app, and opens each of its four tabs in turn.
 * For each one it prints a text outline of the screen. show walks the view tree depth first,
 * printing visible texts, the resource names of images, and [picture] for downloaded ones. Each
 * row of an adapter view starts a new indented line.
 */
package com.hd.desktop.asian.beauty.girls.acv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;

import java.nio.file.Path;

import server.FileServer;

/**
 * Starts the app as the phone would, with the server stand-in over a data folder (-Ddata=FOLDER,
 * default stubs/data), and prints what each screen shows. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		HttpServer server = FileServer.start(Path.of(System.getProperty("data", "stubs/data")), 0);
		System.setProperty("stub.server", FileServer.url(server));
		// Background tasks run at once on the calling thread, so each screen's load is finished
		// before idle delivers it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AcvTab tab = AppTest.startApp();
		TabHost tabHost = tab.getTabHost();
		System.out.println("\n" + tab.getClass().getSimpleName() + ", its tabs and the screen each opens:");
		for (String tag : new String[] {"new", "hot", "star", "categories"}) {
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabHost).getSpecByTag(tag));
			Activity screen = AppTest.start(spec.getContentAsIntent());
			// A fixed wait: icons and thumbnails load on their own threads, and whatever has
			// arrived by then is printed.
			Thread.sleep(1000); // pictures load off the UI thread
			AppTest.idle();
			StringBuilder out = new StringBuilder();
			show(spec.getIndicatorAsView(), out);
			out.append(" -> ").append(screen.getClass().getSimpleName()).append(":");
			show(screen.findViewById(android.R.id.content), out);
			System.out.println("\n[" + tag + "]" + out);
		}
		server.stop(0);
	}

	static void show(View view, StringBuilder out) {
		// A hidden or gone view is skipped together with everything inside it.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view.getParent() instanceof AdapterView) out.append("\n  ");
		if (view instanceof TextView) out.append(" ").append(((TextView) view).getText());
		Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
		// A BitmapDrawable with no bitmap is an empty image and prints nothing.
		if (image != null && !(image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() == null)) {
			int id = shadowOf(image).getCreatedFromResId();
			// A drawable made from a resource prints its entry name, e.g. [open]. A downloaded
			// picture has no resource id above 0 and prints [picture].
			out.append(id > 0 ? " [" + view.getResources().getResourceEntryName(id) + "]" : " [picture]");
		}
		if (view instanceof ViewGroup) {
			// Children print in layout order right after their parent.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i), out);
		}
	}
}

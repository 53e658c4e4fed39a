package com.hd.desktop.asian.beauty.girls.acv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.FileServer;

/**
 * Runs the app as the phone would, from the launcher activity, against the server stand-in
 * over a folder that each test writes. Background tasks run as soon as they are started; their
 * results reach the screen when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = FileServer.start(folder.getRoot().toPath(), 0);
		System.setProperty("stub.server", FileServer.url(server));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Writes a file of the servers' folder. */
	void serve(String path, String text) throws Exception {
		Path file = folder.getRoot().toPath().resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	/** Serves a placeholder picture of the app's own at a path of the servers' folder. */
	void servePicture(String path) throws Exception {
		Path file = folder.getRoot().toPath().resolve(path);
		Files.createDirectories(file.getParent());
		Files.copy(Path.of("src/main/res/drawable/open.png"), file);
	}

	static AcvTab startApp() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return (AcvTab) start(intent);
	}

	/** Starts the activity of an intent, as the phone would, and lets its background load end. */
	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Lets the main looper run what is due, frames included. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Idles the main looper until the condition holds, five seconds at most: pictures load off the UI thread. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
	}

	/** The screen a tab of the app opens. */
	static Activity openTab(String tag) throws Exception {
		TabHost tabHost = startApp().getTabHost();
		return start(shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent());
	}
}

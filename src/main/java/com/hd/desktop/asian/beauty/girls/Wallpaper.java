/*
 * A wallpaper service whose engines are MyEngine instances that override none of Engine's
 * callbacks.
 */
package com.hd.desktop.asian.beauty.girls;

import android.service.wallpaper.WallpaperService;

public class Wallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new MyEngine();
	}
	
	private class MyEngine extends Engine {
		
	}
}

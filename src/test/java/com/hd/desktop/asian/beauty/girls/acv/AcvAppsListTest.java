package com.hd.desktop.asian.beauty.girls.acv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.hd.desktop.asian.beauty.girls.AppUnit;

import org.junit.Test;

public class AcvAppsListTest extends AppTest {

	@Test
	public void categoriesTabListsPublicAppsThenOtherApps() throws Exception {
		serve("idomob/publicapps.txt", "Alpha|com.a|icons/a.png\nBeta|com.b|icons/b.png\n");
		serve("idomob/apps.txt", "Beta again|com.b|icons/b.png\nGamma|com.c|icons/c.png\n");
		AcvAppsList list = (AcvAppsList) openTab("categories");
		assertEquals(3, list.mAdapter.getCount());
		assertEquals("Alpha", ((AppUnit) list.mAdapter.getItem(0)).appName);
		assertEquals("Beta", ((AppUnit) list.mAdapter.getItem(1)).appName);
		assertEquals("Gamma", ((AppUnit) list.mAdapter.getItem(2)).appName);
		assertEquals(View.GONE, list.mComingsoonImageView.getVisibility());
	}
}

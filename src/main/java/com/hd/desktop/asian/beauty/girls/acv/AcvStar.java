package com.hd.desktop.asian.beauty.girls.acv;

/**
 * The main server's star wallpapers, shown as AcvLatest shows the latest.
 */
public class AcvStar extends AcvLatest {

	@Override
	String getPageName() {
		return "star";
	}
}

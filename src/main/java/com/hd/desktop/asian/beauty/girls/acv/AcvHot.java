package com.hd.desktop.asian.beauty.girls.acv;

/**
 * The main server's hot wallpapers, shown as AcvLatest shows the latest.
 */
public class AcvHot extends AcvLatest {

	@Override
	String getPageName() {
		return "hot";
	}
}

package com.hd.desktop.asian.beauty.girls;

/**
 * One app of the apps server's lists; installed is 0 or 1, set when its row is shown.
 */
public class AppUnit {
	public String appName;
	public String appPKGName;
	public String appIconURL;
	public int installed;
}

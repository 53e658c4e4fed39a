/*
 * Holds five public string fields with no behaviour; callers read and write them directly.
 */
package com.hd.desktop.asian.beauty.girls;

public class ServerUnit {
	public String mainServer;
	public String appsServer;
	
	public String updateLevel;
	public String updatePKGName;
	
	public String showInfo;
}

/*
 * Holds three public string fields, name, thumb and big, with no behaviour.
 */
package com.hd.desktop.asian.beauty.girls;

public class Wall {
	public String name;
	public String thumb;
	public String big;
}

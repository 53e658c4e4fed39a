/*
 * An empty class with no fields, methods or behaviour.
 */
package com.hd.desktop.asian.beauty.girls;

public class Utility {
}

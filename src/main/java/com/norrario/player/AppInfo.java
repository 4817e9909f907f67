/*
 * Holds the app name and version as mutable public static strings.
 */
package com.norrario.player;

public class AppInfo {

	public static String appName = "SampleApp";
	public static String appVersion = "2.0";

}

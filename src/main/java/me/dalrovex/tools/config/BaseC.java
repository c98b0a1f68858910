/*
 * Constants for the preferences file name and a debug-logging flag.
 */
package me.dalrovex.tools.config;

public class BaseC {

	public static class Config {
		public static final String NAME = "config";
		public static final boolean DEBUG_LOG = true;
	}
}

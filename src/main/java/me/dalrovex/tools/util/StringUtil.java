package me.dalrovex.tools.util;

public class StringUtil {

	/**
	 * Null, empty or only white space.
	 */
	public static boolean isBlank(String str) {
		// trim removes only characters up to U+0020, so a string of full-width spaces (U+3000) is
		// not blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Full-width characters to half-width (DBC), so mixed Chinese and Latin text wraps evenly; null
	 * stays null.
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}

package com.sylera.verticalclient.util;

public class Utils {

	/**
	 * Full-width characters to half-width: the ideographic space becomes a space, and U+FF01 to
	 * U+FF5E become their ASCII forms, so dialog text wraps evenly.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}

/*
 * Stand-in for the SGM agent's string helpers (com.talrinor.sgm agent), which no registry serves.
 * It holds only the members that the access-log filters call.
 */
package com.talrinor.sgm.agent.util;

public class StringUtils {

	public static String stringNull(String s) {
		return s == null ? "" : s;
	}

	public static boolean isNumber(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * True when code equals one of the comma-separated codes.
	 */
	public static boolean match(String code, String codes) {
		if (code == null || codes == null) {
			return false;
		}
		for (String one : codes.split(",")) {
			if (code.equals(one)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Null-safe equality, and a coarse compare: the same reference gives 0, a non-null lhs gives 1,
 * otherwise -1, whatever the content.
 */
package com.welrito.buytime.utils;

public class EqualUtils {
	public final static int UNCOMPARE = Integer.MIN_VALUE;

	public static <T> boolean equals(T lhs, T rhs) {
		return lhs == rhs || (lhs != null && rhs != null && lhs.equals(rhs));
	}

	public static <T> int compare(T lhs, T rhs) {
		return lhs == rhs ? 0 : lhs != null ? 1 : rhs != null ? -1 : EqualUtils.UNCOMPARE;
	}
}

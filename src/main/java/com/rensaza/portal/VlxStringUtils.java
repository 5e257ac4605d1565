/*
 * Answers true only for a string that is non-null and has at least one character; a string of
 * blanks counts as non-empty.
 */
package com.rensaza.portal;

public class VlxStringUtils {

	public static boolean notEmpyOrNull(String s) {
		return s != null && !s.isEmpty();
	}
}

/*
 * Closes an input stream quietly: a null stream is skipped and an IOException thrown by close is
 * swallowed.
 */
package com.rensaza.portal;

import java.io.IOException;
import java.io.InputStream;

public class VlxIoUtils {

	public static void closeStream(InputStream stream) {
		if(stream != null) {
			try {
				stream.close();
			} catch (IOException ignore) {
			}
		}
	}
}

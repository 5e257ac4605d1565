/*
 * Stand-in for the tus upload servlet library (no registry serves it): the state of one upload.
 */
package org.tus.servlet.upload;

import java.util.HashMap;
import java.util.Map;

public class FileInfo {
	public String id;
	public long entityLength;
	public long offset;
	public String suggestedFilename;
	public String username;
	public Map<String, String> decodedMetadata = new HashMap<String, String>();
}

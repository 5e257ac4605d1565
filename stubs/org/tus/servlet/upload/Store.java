/*
 * Stand-in for the tus upload servlet library (no registry serves it): keeps each upload's info
 * (id.info) and bytes (id.bin) in the upload folder. Subclasses override finish(id) to act on a
 * completed upload.
 */
package org.tus.servlet.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

public class Store {
	private File folder;

	public void init(File folder) {
		this.folder = folder;
		folder.mkdirs();
	}

	public FileInfo getFileInfo(String id) throws IOException {
		File f = new File(folder, id + ".info");
		if (!id.matches("[0-9a-f]+") || !f.isFile()) {
			return null;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		FileInfo info = new FileInfo();
		info.id = id;
		info.entityLength = Long.parseLong(p.getProperty("entityLength"));
		info.offset = Long.parseLong(p.getProperty("offset"));
		info.suggestedFilename = p.getProperty("suggestedFilename");
		info.username = p.getProperty("username");
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith("meta.")) {
				info.decodedMetadata.put(key.substring(5), p.getProperty(key));
			}
		}
		return info;
	}

	public void saveFileInfo(FileInfo info) throws IOException {
		Properties p = new Properties();
		p.setProperty("entityLength", Long.toString(info.entityLength));
		p.setProperty("offset", Long.toString(info.offset));
		if (info.suggestedFilename != null) p.setProperty("suggestedFilename", info.suggestedFilename);
		if (info.username != null) p.setProperty("username", info.username);
		for (Map.Entry<String, String> e : info.decodedMetadata.entrySet()) {
			p.setProperty("meta." + e.getKey(), e.getValue());
		}
		try (OutputStream out = new FileOutputStream(new File(folder, info.id + ".info"))) {
			p.store(out, null);
		}
	}

	/** Appends at most the missing bytes and answers the new offset. */
	public long append(FileInfo info, InputStream in) throws IOException {
		byte[] buf = new byte[8192];
		try (OutputStream out = new FileOutputStream(new File(folder, info.id + ".bin"), true)) {
			int n;
			while (info.offset < info.entityLength
					&& (n = in.read(buf, 0, (int) Math.min(buf.length, info.entityLength - info.offset))) > 0) {
				out.write(buf, 0, n);
				info.offset += n;
			}
		}
		saveFileInfo(info);
		return info.offset;
	}

	/** The upload is complete: its info is dropped, its bytes stay in the folder. */
	public void finish(String id) throws Exception {
		new File(folder, id + ".info").delete();
	}
}

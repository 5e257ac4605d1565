/*
 * Stand-in for the tus upload servlet library (no registry serves it): the core of the tus 1.0
 * protocol. POST creates an upload, HEAD tells its offset, PATCH appends bytes and, once all are
 * in, calls the configured store's finish(id). Init-params: storeClass (a Store subclass) and
 * uploadFolder.
 */
package org.tus.servlet.upload;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every request shares the one Store built in init, so HEAD and PATCH only find an upload that an
 * earlier POST saved under the hex id ending its Location URL. A PATCH gets 409 unless its
 * Upload-Offset header equals the stored offset exactly, and finish runs once the offset reaches
 * the declared length, straight from POST when that length is zero.
 */
public class UploadServlet extends HttpServlet {
	private Store store;

	@Override
	public void init() throws ServletException {
		try {
			String storeClass = getInitParameter("storeClass");
			store = storeClass == null ? new Store()
					: (Store) Class.forName(storeClass).getDeclaredConstructor().newInstance();
			String folder = getInitParameter("uploadFolder");
			store.init(new File(folder != null ? folder : System.getProperty("java.io.tmpdir") + "/tus-uploads"));
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setHeader("Tus-Resumable", "1.0.0");
		if ("PATCH".equals(req.getMethod())) {
			doPatch(req, resp);
		} else {
			super.service(req, resp);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		FileInfo info = new FileInfo();
		try {
			info.entityLength = Long.parseLong(req.getHeader("Upload-Length"));
		} catch (NumberFormatException e) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Upload-Length");
			return;
		}
		String metadata = req.getHeader("Upload-Metadata");
		if (metadata != null) {
			for (String pair : metadata.split(",")) {
				String[] kv = pair.trim().split(" ", 2);
				if (kv[0].isEmpty()) continue;
				try {
					info.decodedMetadata.put(kv[0], kv.length < 2 ? ""
							: new String(Base64.getDecoder().decode(kv[1].trim()), StandardCharsets.UTF_8));
				} catch (IllegalArgumentException e) {
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Upload-Metadata");
					return;
				}
			}
		}
		info.id = UUID.randomUUID().toString().replace("-", "");
		info.suggestedFilename = info.decodedMetadata.get("filename");
		info.username = req.getUserPrincipal() != null ? req.getUserPrincipal().getName() : null;
		store.saveFileInfo(info);
		String url = req.getRequestURL().toString();
		resp.setHeader("Location", url + (url.endsWith("/") ? "" : "/") + info.id);
		resp.setStatus(HttpServletResponse.SC_CREATED);
		if (info.entityLength == 0) {
			finish(info, resp);
		}
	}

	@Override
	protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		FileInfo info = lookup(req, resp);
		if (info != null) {
			resp.setHeader("Cache-Control", "no-store");
			resp.setHeader("Upload-Offset", Long.toString(info.offset));
			resp.setHeader("Upload-Length", Long.toString(info.entityLength));
		}
	}

	protected void doPatch(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		FileInfo info = lookup(req, resp);
		if (info == null) {
			return;
		}
		if (!Long.toString(info.offset).equals(req.getHeader("Upload-Offset"))) {
			resp.sendError(HttpServletResponse.SC_CONFLICT, "Upload-Offset");
			return;
		}
		long offset = store.append(info, req.getInputStream());
		resp.setHeader("Upload-Offset", Long.toString(offset));
		resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
		if (offset == info.entityLength) {
			finish(info, resp);
		}
	}

	private void finish(FileInfo info, HttpServletResponse resp) throws IOException {
		try {
			store.finish(info.id);
		} catch (Exception e) {
			log("finish " + info.id, e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	private FileInfo lookup(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String path = req.getPathInfo();
		FileInfo info = path == null ? null : store.getFileInfo(path.substring(path.lastIndexOf('/') + 1));
		if (info == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		return info;
	}
}

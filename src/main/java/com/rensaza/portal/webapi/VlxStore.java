/*
 * Upload store that, when an upload finishes, reports it to the portal backend before the base
 * Store completes it. The report is a POST to the transit upload done uri carrying id, length,
 * suggested filename, username and all decoded metadata. It is built by makeUserCall with the
 * upload's vlxportalsessioncookie metadata value, or with vlxwebapifront when that value is
 * absent.
 */
package com.rensaza.portal.webapi;

import com.github.cliftonlabs.json_simple.JsonObject;

import java.util.Iterator;
import java.util.Map;

import org.tus.servlet.upload.FileInfo;
import org.tus.servlet.upload.Store;

public class VlxStore extends Store {

	@Override
	public void finish(String id) throws Exception{
		
		FileInfo uploadInfo = getFileInfo(id);
		
		// callback to portal to deal with uploaded file
		String sessioncookie = uploadInfo.decodedMetadata.get("vlxportalsessioncookie");
		
		JsonObject request = VlxWebApiCalls.makeUserCall(sessioncookie != null ? sessioncookie : "vlxwebapifront");
		request.put("method", "POST");
		request.put("uri", "/rensaza/api/v1/portal/transit/upload/done");
		JsonObject body = new JsonObject();
		body.put("id", id); 
		body.put("entityLength", "" + uploadInfo.entityLength); 
		body.put("suggestedFilename", uploadInfo.suggestedFilename); 
		body.put("username", uploadInfo.username);
		JsonObject metadatas = new JsonObject();
		for (Iterator<Map.Entry<String,String>> iterator = uploadInfo.decodedMetadata.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String,String> metadata = iterator.next();
			metadatas.put(metadata.getKey(), metadata.getValue());
			// Each entry is removed while it is copied, so decodedMetadata is empty by the time
			// super.finish runs.
			iterator.remove();
		}
		body.put("metadata", metadatas); 
		request.put("body", body);
		// If this call throws, the exception leaves finish and super.finish is not reached.
		VlxWebApiCalls.doSocketCall(request);
		
		super.finish(id);
	}
}

/*
 * Extends the tus upload store so that finishing an upload first posts the file's id, length,
 * suggested name, user and decoded metadata as JSON to the configured service's /gate/tusloaded
 * endpoint. The base store's finish runs only after that call returns.
 */
package com.rensaza.portal.upload;

import com.github.cliftonlabs.json_simple.JsonObject;
import com.rensaza.portal.VlxNetUtils;
import com.rensaza.portal.VlxResources;

import java.util.Iterator;
import java.util.Map;

import org.tus.servlet.upload.FileInfo;
import org.tus.servlet.upload.Store;

public class VlxStore extends Store {

	@Override
	public void 
	finish(String id) throws Exception {
        // The service URL is read from rensaza.properties on every finish.
        String posturl=VlxResources.vlxProperties().getProperty("VLXService")+"/gate/tusloaded";
        FileInfo info=getFileInfo(id);
        JsonObject req=new JsonObject();
        
        req.put("id", id);
        // The length is sent as a decimal string, for example "1048576", not as a JSON number.
        req.put("entityLength", info.entityLength+"");
        req.put("suggestedFilename", info.suggestedFilename);
        req.put("username", info.username);        
        //metadata is map as well, make json map explicitely!
        JsonObject jmap=new JsonObject();
        Iterator it = info.decodedMetadata.entrySet().iterator();
        while (it.hasNext()) {
	        Map.Entry pair = (Map.Entry)it.next();	                    
	        jmap.put((String)pair.getKey(),pair.getValue());	        
	        // Each entry is removed from info's decodedMetadata while it is copied, so that map is
	        // empty after the loop.
	        it.remove();
        }
        req.put("metadata", jmap);
        
        // The answer is ignored; if restCall throws, super.finish is never reached.
        VlxNetUtils.restCall(posturl,"POST",req);	
        
        super.finish(id);
	}
}

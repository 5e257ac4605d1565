/*
 * Background loop that drains the shared request-log queue in VlxWebApi. It writes each entry to
 * two files in requestlogdir, req.<c>.<ms>.json and resp.<c>.<ms>.json, where ms is the time the
 * entry was taken off the queue. The entry is taken under requestlogLock, but the files are
 * written outside the lock.
 */
package com.rensaza.portal.webapi;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class RequestLogConsumer implements Runnable {

	@Override
	public void run() {
		while(true) {
			ReqEntry reqEntry = null;
			long now = System.currentTimeMillis();
			synchronized (VlxWebApi.requestlogLock) {
				if(VlxWebApi.reqentrypipe.size() > 0) {
					reqEntry = (ReqEntry)VlxWebApi.reqentrypipe.get(0);
					VlxWebApi.reqentrypipe.remove(0);
				}
			}
			
			if(reqEntry != null) {
				writefile(VlxWebApi.requestlogdir + "/req." + reqEntry.c + "." + now + ".json",
						reqEntry.jrequest.toJson());
				writefile(VlxWebApi.requestlogdir + "/resp." + reqEntry.c + "." + now + ".json",
						reqEntry.reply);
				
			} else {
				// nothing on the queue
				try {
					// When the queue is empty it polls once a second, and an interrupt during this
					// sleep ends the thread.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void writefile(String fileName, String data) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(fileName));
			writer.write(data);
			
		} catch (IOException e) {
			VlxWebApi.logger.severe("requestlog write failed:" + e);
		} finally {
			if(writer != null) {
				try {
					writer.close();
					
				} catch (IOException ex) {
				}
			}
		}
	}
}

// Stand-in for the status page at ShabdaCosam.serverURL: answers a page whose body text is one
// character that jSrvOk skips, then its status setting, STATUS[:#:MESSAGE[:#:LINK]]. Test code
// only, not part of the app.
package com.garsavel.scm.stubs;

import java.util.Map;

public class StatusServer extends StandInServer {
	
	/** 1 (ready) by default; 2 (update) or 3 (down), with a message and a link, can be set. */
	public volatile String status = "1";
	
	@Override
	protected String answer(Map<String, String> params){
		return "<html><body>*" + status + "</body></html>";
	}
}

/*
 * Runs the activity's prepared HTTP request on an AsyncTask worker thread and stores the handler's
 * response string in the activity's result field. Around that request, the UI thread shows the
 * progress bar, then calls displayResults, shuts down the client's connection manager and hides
 * the bar.
 */
package com.garsavel.scm;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class DSdaemon extends AsyncTask<Void, Void, Void>{
	private ShabdaCosam activity;
	
	public DSdaemon(ShabdaCosam activity){
		this.activity=activity;
	}
	
	@Override
	protected void onPreExecute() {
		this.activity.pb.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// On failure the result stays empty, and displayResults shows nothing.
		activity.result = "";
		try {
			activity.result =activity.httpclient.execute(activity.request, activity.handler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	@Override
	protected void onPostExecute(Void args){
		this.activity.displayResults();
	    // This runs after displayResults, and once the manager is shut down this client can't
	    // execute again, so a later run needs a new httpclient in the activity.
	    this.activity.httpclient.getConnectionManager().shutdown();
	    this.activity.pb.setVisibility(View.INVISIBLE);
	}
}

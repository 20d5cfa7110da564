/*
 * Fetches a response in the background with the activity's tzHC, tzHG and tzRH and parses it into
 * the activity's tzArr as a JSONArray. Back on the UI thread, it calls displayTzOptions, shuts the
 * client's connection manager down and hides the progress bar shown at the start.
 */
package com.garsavel.scm;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class TZdaemon extends AsyncTask<Void, Void, Void>{
	private ShabdaCosam activity;
	
	public TZdaemon(ShabdaCosam activity){
		this.activity=activity;
	}
	
	@Override
	protected void onPreExecute() {
		activity.pb.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... arg0) {		
		try {
			// On a network or JSON parse failure tzArr is not assigned, so it keeps whatever it
			// held before this run.
			activity.tzArr=new JSONArray(activity.tzHC.execute(activity.tzHG,activity.tzRH));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	@Override
	protected void onPostExecute(Void args){
		// An exception from displayTzOptions is swallowed and skips both the shutdown and the
		// hiding of the bar.
		try{
			activity.displayTzOptions();
			activity.tzHC.getConnectionManager().shutdown();
		    activity.pb.setVisibility(View.INVISIBLE);
		}catch(Exception e){
		}
	}
}

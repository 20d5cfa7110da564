/*
 * Runs the single screen of a Malayalam/English dictionary: the user types a word, or romanized
 * "Manglish" that is sent to a transliteration endpoint for Malayalam candidates, and a search
 * fetches an HTML definition page that is cut into TextViews. At start-up a status task sets
 * srvOK, and searches, candidate picks and transliteration run only while srvOK is 1. Fields carry
 * state between callbacks: mlActuals holds raw candidates by drop-down position, tvInfoMsg's
 * content description holds the chosen Malayalam query, and result holds the page that
 * displayResults parses. Malayalam text goes through JxMLTR and then MmR before display, and
 * cfg.jx stores the render and word-by-word options as two characters.
 */
package com.garsavel.scm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garsavel.scm.util.FlowLayout;
import com.garsavel.scm.util.JxMLTextRenderer;
import com.garsavel.scm.util.MmRenderer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Single activity that owns every view, the HTTP objects for both request kinds, and whichever
 * popup is currently open in pw_pop.
 */
public class ShabdaCosam extends Activity {
	
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private  AdView adView;
	AutoCompleteTextView autoTxtSearch;
	private LinearLayout resultsLayout;
	ArrayAdapter<String> autoCompleteAdapter;
	PopupWindow pw_pop;
	private Typeface tF,tfm,tfx; 
	ProgressBar pb;
	/**
	 * Definition lookup base; searchDict appends the encoded query and a millisecond timestamp
	 * parameter.
	 */
	String sURL = "http://www.mashithantu.com/dictionary/ajaxdict.php?ajax_type=definition&seq=1&word=";
	/**
	 * Transliteration base; jxTranz appends the URL-encoded first word of the search box.
	 */
	String transzURL = "http://www.google.com/transliterate/indic?tlqt=1&langpair=en%7Cml&tl_app=1&text=";
	/**
	 * Status endpoint read by jSrvOk; its body text, minus the first character, is parsed as
	 * code:#:message:#:link.
	 */
	String serverURL = "http://www.appstatus.example/_ss17.php";
	HttpClient httpclient;
	HttpGet request;
	ResponseHandler<String> handler;
	String result = "";
	String deviceId = "xxxxx";
	
	int[] mtvids = new int[3];
	int[] etvids = new int[3];	
	/**
	 * Candidates from displayTzOptions, indexed by drop-down position: mlActuals keeps the raw
	 * text that the item-click handler searches for, and mlJxs keeps the JxMLTR form; both cap the
	 * list at six entries.
	 */
	String[] mlActuals = new String[6];
	String[] mlJxs = new String[6];
	String mlActual = "";
	/**
	 * Box text captured in beforeTextChanged, so an item click can put back what the user typed
	 * instead of the rendered candidate the adapter inserts.
	 */
	String typedLetters = "";
	int cPos = 0;
	/**
	 * True in Manglish mode, toggled by the cbML checkbox; it decides whether typing triggers
	 * transliteration and how the search button picks its query.
	 */
	Boolean selML = false;
	JxMLTextRenderer JxMLTR = new JxMLTextRenderer();
	MmRenderer MmR = new MmRenderer();
	/**
	 * Height of tvInfoMsg measured on the first checkbox tap plus 5 pixels; 0 means not yet
	 * measured, and searchDict then leaves the height unchanged in Manglish mode.
	 */
	int infHeight = 0;
	/**
	 * Both flags mirror the two characters of cfg.jx and are changed only by checkConfig and the
	 * settings Save button.
	 */
	private Boolean render = true;
	private Boolean tzByWord = false;
	/**
	 * Text sizes: tx1 for Malayalam lines and tx2 for Latin ones; Save sets tx1 to 21 when
	 * rendering is on, otherwise to tx2.
	 */
	private int tx1 = 22;
	private int tx2 = 18;
	TextView tvInfoMsg;
	TZdaemon tzd;
	DSdaemon dsd;
	JSONArray tzArr;
	HttpClient tzHC;
	HttpGet tzHG;
	ResponseHandler<String> tzRH;
	/**
	 * One-shot guard: when false, the next afterTextChanged skips transliteration and resets it to
	 * true, so setText calls made by the code do not start a request.
	 */
	Boolean shouldAutoComplete = true;
	/**
	 * 0 until the status task finishes, then 1 ready, 2 update needed or 3 down; searches, picks
	 * and transliteration all require 1.
	 */
	int srvOK = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        pb=findViewById(R.id.pb);
        pb.setVisibility(ProgressBar.INVISIBLE);
        
        // tfx is the font used for rendered Malayalam: it starts as tfm and becomes tF when
        // checkConfig or Save turns rendering off.
        tF = Typeface.createFromAsset(getAssets(), "fonts/AnjaliOldLipi-0.730.ttf");
        tfm = Typeface.createFromAsset(getAssets(), "fonts/Manorama.ttf");
        tfx = tfm;
        
        CheckBox cbML = findViewById(R.id.cbML);
        cbML.setChecked(selML);
        cbML.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				selML = ((CheckBox) v).isChecked();
				// Measured lazily here because a view's height is only known after layout; the
				// extra 5 pixels are added once.
				if(infHeight == 0){
					infHeight = tvInfoMsg.getHeight()+5;
				}
				if(selML){
		        	tvInfoMsg.setHeight(infHeight);
		        	autoTxtSearch.setHint("Manglish!");
				}else{
					// Leaving Manglish mode collapses the info line unless it shows a server
					// status message, which this substring test detects.
					if(!tvInfoMsg.getText().toString().trim().contains("erver")){
						tvInfoMsg.setHeight(0);
					}
					autoTxtSearch.setHint("Malayalam/English");
				}
			}
		});

        
        resultsLayout = findViewById(R.id.resultsLayout);
        
        tvInfoMsg = findViewById(R.id.tvInfoMsg);
        
        // With a connection the status task runs at once; otherwise the info line becomes a
        // tap-to-retry control that repeats the same check.
        if(isNetworkAvailable()){
        	jSrvOk jTask = new jSrvOk();
	        jTask.execute();
        }else{
        	tvInfoMsg.setTextColor(Color.parseColor("#610B0B"));
        	tvInfoMsg.setText("No Internet Connection! \nPlease Tap Here To Check Again");
        	tvInfoMsg.setTypeface(null);
        	tvInfoMsg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						tvInfoMsg.setText("Retrieving server status..");
						if(isNetworkAvailable()){
				        	jSrvOk jTask = new jSrvOk();
					        jTask.execute();
				        }else{
				        	tvInfoMsg.setText("No Internet Connection! \nPlease Tap Here To Check Again");
				        }
					}catch(Exception e){}
				}
        	});
        }
       
        autoTxtSearch = findViewById(R.id.autoTxtSearch);		
        // Subclassed so both the box view and each drop-down row use tfx, which the rendered
        // candidate strings need to display correctly.
        autoCompleteAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line){
							public View getView(int position, View convertView, ViewGroup parent) {
								View v = super.getView(position, convertView, parent);
								((TextView) v).setTypeface(tfx);
								return v;
							  }
							public View getDropDownView(int position, View convertView, ViewGroup parent) {
								View v = super.getDropDownView(position, convertView, parent);
								((TextView) v).setTypeface(tfx);
								return v;
							  }
        				}; 
        autoCompleteAdapter.setNotifyOnChange(true);
        if(selML)
        	autoTxtSearch.setHint("Manglish!");
        else
        	autoTxtSearch.setHint("Malayalam/English");
        // Threshold 1 lets the drop-down open as soon as one character is present.
        autoTxtSearch.setThreshold(1);
        autoTxtSearch.setAdapter(autoCompleteAdapter);
        // Picking a candidate puts the typed letters back in the box, shows the rendered choice in
        // tvInfoMsg with the raw Malayalam as its content description (which the search button
        // reads later), and searches the raw mlActuals entry at the clicked position.
        autoTxtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {	public void onItemClick(AdapterView<?> parent,View v, int pos, long id) 
        	{	if(srvOK==1){
        			autoTxtSearch.setText(typedLetters);
            		autoTxtSearch.setSelection(autoTxtSearch.getText().length());
            		mlActual = mlActuals[pos]; 
            		tvInfoMsg.setTextColor(Color.DKGRAY);
            		tvInfoMsg.setTextSize(tx1);
            		String jxs = JxMLTR.getRenderedMLText(mlActual.toCharArray(),true);
                	jxs = MmR.getRenderedMLText(jxs.toCharArray());
                	tvInfoMsg.setText(jxs);
                	tvInfoMsg.setContentDescription(mlActual);
                	tvInfoMsg.setTypeface(tfx);
            		searchDict(mlActual);
        		}
        	}
        });
        // Call order per edit: beforeTextChanged clears candidates and snapshots text and cursor,
        // onTextChanged may suppress the lookup, and afterTextChanged sends only the first word,
        // so "amma veedu" requests "amma".
        TextWatcher textChecker = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().equals("")){
					mlActual = "";
				}				
				if(shouldAutoComplete){
					if(selML && srvOK==1)
						jxTranz(s.toString().trim().split(" ")[0]);
				}else{
					shouldAutoComplete = true;
				}
				// Any edit forgets the chosen candidate, so the search button then falls back to
				// the box text.
				tvInfoMsg.setContentDescription("");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				autoCompleteAdapter.clear();
				typedLetters = autoTxtSearch.getText().toString();
				cPos = autoTxtSearch.getSelectionEnd();
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				try {
					// In word-by-word mode, a non-blank edit whose element of split("") at start
					// is not a space sets shouldAutoComplete false, so afterTextChanged skips that
					// lookup; an out-of-range index is swallowed.
					if(tzByWord && !s.toString().trim().equals("") && !s.toString().split("")[start].equals(" ")){					
						shouldAutoComplete = false;						
					}	
				}catch(Exception e){}
			}
		};
        autoTxtSearch.addTextChangedListener(textChecker);
		
        ImageView logo = findViewById(R.id.logo);
        logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoPopup();
			}
		});
        
        
        ImageView btnClear = findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Set before setText("") so the cleared text does not trigger a transliteration
				// request.
				shouldAutoComplete = false;
				autoCompleteAdapter.clear();
				autoTxtSearch.setText("");
				tvInfoMsg.setText("");
				// Sets the content description to the now-empty text, so a later search reads the
				// box instead of an old candidate.
				tvInfoMsg.setContentDescription(tvInfoMsg.getText());
				mlActual = "";
				resultsLayout.removeAllViews();
			}
		});
        
    
        ImageView btnHelp = findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				helpPopup();
			}
		});
        
        ImageView btnInfo = findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				infoPopup();
			}
		});
        
        ImageView btnConfig = findViewById(R.id.btnConfig);
        btnConfig.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				configPopup();
			}
		});
        ImageView btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In Manglish mode the chosen Malayalam from tvInfoMsg's content description wins;
				// otherwise the trimmed box text is used, and nothing is sent for an empty query
				// or while srvOK is not 1.
				String q = "";
				if(selML && tvInfoMsg.getContentDescription()!=null)
					q=tvInfoMsg.getContentDescription().toString().trim();
					
				if(!selML || q=="")
					q=customTrim(autoTxtSearch.getText().toString());
				
				if(!q.equals("") && srvOK == 1)
					searchDict(q);					
			}
		});
     
        //AdView
        this.adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        RelativeLayout layout = findViewById(R.id.relativeLayout1);
        layout.addView(adView);
        
        
        //config options
        checkConfig();
        
        //some text color and  other attribs
        TextView ht1 = findViewById(R.id.ht1);
        TextView ht2 = findViewById(R.id.ht2);
        TextView ht3 = findViewById(R.id.ht3);
        TextView ht4 = findViewById(R.id.ht4);
        ht1.setTextSize(19);
        ht1.setTextColor(Color.parseColor("#533313"));
        // Each header label goes through JxMLTR then MmR and is shown in tfx, the same pipeline
        // used for all Malayalam text.
        String s1 = JxMLTR.getRenderedMLText("മായ്ക്കുക".toCharArray(),true);
        s1 = MmR.getRenderedMLText(s1.toCharArray());
        ht1.setText("  - "+s1);
        ht1.setTypeface(tfx);
        
        ht2.setTextSize(19);
        ht2.setTextColor(Color.parseColor("#533313"));
        s1 = JxMLTR.getRenderedMLText("സഹായം".toCharArray(),true);
        s1 = MmR.getRenderedMLText(s1.toCharArray());
        ht2.setText("  - "+s1);
        ht2.setTypeface(tfx);
        
        ht3.setTextSize(19);
        ht3.setTextColor(Color.parseColor("#533313"));
        s1 = JxMLTR.getRenderedMLText("വിവരണം".toCharArray(),true);
        s1 = MmR.getRenderedMLText(s1.toCharArray());
        ht3.setText("  - "+s1);
        ht3.setTypeface(tfx);
        
        ht4.setTextSize(19);
        ht4.setTextColor(Color.parseColor("#533313"));
        s1 = JxMLTR.getRenderedMLText("ഓപ്ഷനുകള്\u200d".toCharArray(),true);
        s1 = MmR.getRenderedMLText(s1.toCharArray());
        ht4.setText("  - "+s1);
        ht4.setTypeface(tfx);      
        
        TextView tvPlay = findViewById(R.id.tvPlay);
        tvPlay.setTextSize(20);
        tvPlay.setTextColor(Color.parseColor("#533313"));        
        // Opens the app's store page; any exception from startActivity is ignored.
        tvPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{ 
					 Intent goToMarket = new Intent(Intent.ACTION_VIEW) 
					    .setData(Uri.parse("market://details?id=com.garsavel.scm")); 
					 startActivity(goToMarket); 
				}catch(Exception e){}
			}
		});
       
    }
    
    /**
     * True only when an active network exists and reports itself connected; a null active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
	public void onBackPressed() {
	    // An open popup is closed through its own close view, so the shared dismiss-and-null
	    // handler runs and the next back press reaches the activity.
	    if(pw_pop != null){
	    	TextView tvClose = pw_pop.getContentView().findViewById(R.id.tvClose);
	        tvClose.performClick();
	    	
    	}else super.onBackPressed();
    }
    
    @Override
	public void onDestroy(){
		this.adView.destroy();
		super.onDestroy();
    }
    
    /**
     * Reads cfg.jx character by character: a first character '0' turns rendering off in both
     * renderers and selects tF, and a second character '1' enables word mode, so "01" means plain
     * font with word mode.
     */
    private void checkConfig(){
        String fln = "cfg.jx",cfg="10";
        try {
	        FileInputStream fis = openFileInput(fln);
	        StringBuilder sb = new StringBuilder();
	        int ch;
	        while((ch = fis.read()) != -1){
	            sb.append((char)ch);
	        }
	        fis.close();
	        if(sb.toString().toCharArray()[0] == '0'){
	        	JxMLTR.render= MmR.render=render = false;
	        	tfx = tF;
	        }
	        if(sb.toString().toCharArray()[1] == '1')
	        	tzByWord = true;
        }catch(Exception e){
        	try {
	            FileOutputStream fos = openFileOutput(fln, Context.MODE_PRIVATE);
	            fos.write(cfg.getBytes());
	            fos.close();
	        } catch (Exception ex) {
	        	AlertDialog.Builder jx =  new AlertDialog.Builder(this);
        		jx.setTitle("Eeshwaraa :(");
    			jx.setMessage("Seems internal storage is not writable.. and Why is that..?!");
    			jx.show();
	        }
        	
        }
    }
    
    /**
     * Builds a full-screen settings popup whose checkboxes start from the current render and
     * tzByWord values; only one popup is tracked, in pw_pop.
     */
    @SuppressLint("InflateParams") private void configPopup(){
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( dm );
        
    	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
    	final View pop = layoutInflater.inflate(R.layout.settings_panel, null, false);
    	pw_pop = new PopupWindow(pop, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
    	
    	TextView tvClose = pop.findViewById(R.id.tvClose);
    	tvClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_pop.dismiss();  
				pw_pop = null;
			}
		});
    	
    	final CheckBox chkRender = pop.findViewById(R.id.chkRender);
    	chkRender.setChecked(render);
    	
    	final CheckBox chkTzOpt = pop.findViewById(R.id.chkTzOpt);
    	chkTzOpt.setChecked(tzByWord);
    	
    	Button btnSave = pop.findViewById(R.id.btnSave);
    	btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is rewritten only when a checkbox differs from the current state;
				// render off with word mode on writes "01", and the fields change only after the
				// write succeeds.
				if(chkRender.isChecked() != render || chkTzOpt.isChecked() != tzByWord){
					String cfg = chkRender.isChecked() ? "1":"0";
						cfg += chkTzOpt.isChecked() ? "1":"0";
					try {
				        FileOutputStream fos = openFileOutput("cfg.jx", Context.MODE_PRIVATE);
				        fos.write(cfg.getBytes());
				        fos.close();
				        JxMLTR.render= MmR.render=render = chkRender.isChecked();
				        tfx = render ? tfm : tF;
				        tx1 = render ? 21 : tx2;
				        tzByWord = chkTzOpt.isChecked();
				    } catch (Exception ex) {
				    	AlertDialog.Builder jx =  new AlertDialog.Builder(ShabdaCosam.this);
		        		jx.setTitle("Eeshwaraa :(");
		    			jx.setMessage("Seems internal storage is not writable.. and Why the hell is that..?!\nbtw, Why don't you try again ?!");
		    			jx.show();
				    }
				}
				pw_pop.dismiss();
				pw_pop = null;
			}
		});
    	
    	pw_pop.setBackgroundDrawable(new BitmapDrawable()); //to dismiss when touched outside
    	pw_pop.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 10);
    	
    }
    
  /**
   * Shows the help panel full-screen; its close view dismisses it and nulls pw_pop so back presses
   * reach the activity again.
   */
  @SuppressLint("InflateParams") public void helpPopup(){
    	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
    	final View pop = layoutInflater.inflate(R.layout.help_panel, null, false);
    	pw_pop = new PopupWindow(pop, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
    	
    	TextView tvClose = pop.findViewById(R.id.tvClose);
    	tvClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_pop.dismiss();  
				pw_pop = null;
			}
		});
    	
    	pw_pop.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
    }
    
    /**
     * Shows the info panel with a store link and a close view that dismisses it and nulls pw_pop.
     */
    @SuppressLint("InflateParams") public void infoPopup(){
    	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
    	final View pop = layoutInflater.inflate(R.layout.info_panel, null, false);
    	pw_pop = new PopupWindow(pop, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
    	
    	TextView tvPlay = pop.findViewById(R.id.tvPlay);
        
        tvPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{ 
					 Intent goToMarket = new Intent(Intent.ACTION_VIEW) 
					    .setData(Uri.parse("market://details?id=com.garsavel.scm")); 
					 startActivity(goToMarket); 
				}catch(Exception e){}
			}
		});
        
        TextView tvClose = pop.findViewById(R.id.tvClose);
    	tvClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_pop.dismiss();
				pw_pop = null;
			}
		});
    	
    	pw_pop.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 10);
    }
    
    public void jxTranz(String q){
		// s1 stays "error" only if UTF-8 encoding fails; newlines become spaces, and URLEncoder
		// turns spaces into '+'.
		String in,s1 ="error";
		try {
			in = q.replaceAll("\n", " ");
			s1 = URLEncoder.encode(in, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// A fresh HTTP/1.1 client, GET and handler are stored in the tz fields on every call,
		// replacing those of any earlier lookup.
		tzHC = new DefaultHttpClient(params);
				
		tzHG = new HttpGet(transzURL+ s1);
		tzHG.addHeader("deviceId", deviceId);
        // Create a response handler
		tzRH = new ResponseHandler<String>() {
        	public String handleResponse(HttpResponse response) throws HttpResponseException, IOException {
                StatusLine statusLine = response.getStatusLine();
                // Any status of 300 or above becomes an HttpResponseException; otherwise the body
                // is decoded as UTF-8, or null when there is no entity.
                if(statusLine.getStatusCode() >= 300) {
                        throw new HttpResponseException(statusLine.getStatusCode(),statusLine.getReasonPhrase());
                }

                HttpEntity entity = response.getEntity();
                return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        	}
        };
        // Cancelling the previous task before starting a new one keeps only the latest keystroke's
        // lookup running.
        if(tzd!=null)
			tzd.cancel(true);
        
        tzd = new TZdaemon(this);
        tzd.execute();
     

	}
	
	/**
	 * Turns the first object's "hws" string in tzArr into up to six drop-down candidates, each
	 * stored raw in mlActuals, in JxMLTR form in mlJxs, and fully rendered in the adapter.
	 */
	public void displayTzOptions(){
		String tzStr = "";
		try{			
			// A null tzArr means no response is pending; it is nulled after reading so the same
			// response is not shown twice.
			if(tzArr==null)
				return;
			
			JSONObject mlarrobj = tzArr.getJSONObject(0);
        	tzStr = mlarrobj.getString("hws");
        	tzStr = tzStr.replace("[", "");
        	tzArr = null;
		}catch (Exception e) {}
		try{
	        // The string, with '[' removed, is split on commas and its last piece dropped; if
	        // parsing failed, tzStr is "" and the single empty piece is removed, leaving an empty
	        // drop-down.
	        ArrayList<String> mlList= new ArrayList<String>(Arrays.asList(tzStr.split(",")));
			if(mlList.size()>0){
				mlList.remove(mlList.size()-1);				
				String jxs = "",m = "";
				int i =0;
				autoCompleteAdapter.clear();
				for(String s : mlList){
					if(i==mlActuals.length)
						break;
					// Quotes are stripped before storage, so mlActuals holds bare words ready for
					// searchDict.
					m = s.replace("\"", "");
					mlActuals[i++] = m;
					
					jxs = JxMLTR.getRenderedMLText(m.toCharArray(),true);
					mlJxs[i-1] = jxs;
					
					jxs = MmR.getRenderedMLText(jxs.toCharArray());
					autoCompleteAdapter.add(jxs);
				}
			}
			// An empty filter rebuilds the adapter's filtered list to include every newly added
			// item before the drop-down is shown.
			autoCompleteAdapter.getFilter().filter("");
			autoTxtSearch.showDropDown();
		}catch(Exception e){}
	}

	/**
	 * Cancels any pending transliteration and clears candidates, restores the info line in
	 * Manglish mode or collapses and blanks it otherwise, then starts a definition fetch.
	 */
	public void searchDict(String q) {
		
		if(tzd!=null)
			tzd.cancel(true);
		autoCompleteAdapter.clear();
		
		if(selML){
			if(infHeight != 0)
				tvInfoMsg.setHeight(infHeight);
			autoTxtSearch.setHint("Manglish!");
		}else{
			tvInfoMsg.setHeight(0);
			tvInfoMsg.setText(null);
			autoTxtSearch.setHint("Malayalam/English");
		}

		String s1 = q.replaceAll("\n", " ");
		try {
			// Spaces become %20 instead of '+', so "red rose" is sent as "red%20rose".
			s1 = URLEncoder.encode(s1, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {}
		
		resultsLayout.removeAllViews();
		
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpclient = new DefaultHttpClient(params);
				
		// The millisecond timestamp makes every request URL distinct.
		request = new HttpGet(sURL + s1 + "&timestampajax="+Long.toString(System.currentTimeMillis()));
		request.addHeader("deviceId", deviceId);
        // Create a response handler
		handler = new ResponseHandler<String>() {
        	public String handleResponse(HttpResponse response) throws HttpResponseException, IOException {
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() >= 300) {
                        throw new HttpResponseException(statusLine.getStatusCode(),statusLine.getReasonPhrase());
                }

                HttpEntity entity = response.getEntity();
                return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        	}
        };
        // Only the newest definition fetch is kept; an earlier one still running is cancelled.
        if(dsd!=null)
			dsd.cancel(true);
        
        dsd = new DSdaemon(this);
        dsd.execute();
     		
	}
    
  /**
   * Parses the page held in result into headword, note and definition lines plus a similar-words
   * list, adding views to resultsLayout; nothing happens when result is empty.
   */
  public void displayResults(){
	 if(tzd!=null)
			tzd.cancel(true);
	  autoCompleteAdapter.clear();
	  if(result !=""){			
			// The keyboard is hidden only when some view has focus, since its window token is
			// required.
			if(getCurrentFocus() != null){
	    	    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    	    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			resultsLayout.removeAllViews();

			TextView gnTx = new TextView(this);
			
			String[] rs;
			String jxs,ms,ns;
			// Non-breaking-space entities become spaces, and the page is cut into one piece per
			// entry at each paragraph-and-rule boundary.
			String rArr[] = result.replaceAll("&nbsp;"," ").split("<br /></p><hr>");
			for(int i=0;i<rArr.length;i++){
				ms="";ns = "";
				rs = new String[]{ "", "","","","" };
				// The headword ms is the text between the first <b> and </b>; "::" is rewritten to
				// a line break plus link marker first, so it also splits the lines below.
				String[] r1 = rArr[i].split("<b>");
				if(r1.length>1){
					// Text before the first link marker, when it holds no span, is kept as the
					// note ns with italics and breaks removed.
					String[] r2=r1[1].replaceAll("::", "<br /> <a href").split("</b>");
					ms=r2[0].trim();
					String[] r21 = r2[1].split("<a href");
					if(r21.length>1 && !r21[0].contains("span"))
						ns=r21[0].replaceAll("<br />","").replaceAll("<i>", "").replaceAll("</i>", "").trim();
					String[] r3 = r2[1].split("<br />"); 
					if(r3.length>1){
						// Replaces that italic entity sequence with പര്യായം; an italic first line
						// becomes the note, otherwise it becomes rs[0].
						r3[1] = r3[1].replaceAll("(<i>&#3370;&#3376;&#3405;&#3375;&#3390;&#3375;&#3330;</i>)", "പര്യായം").replaceAll("<a href","").trim();
						if(r3[1].contains("<i>"))
							ns=r3[1].replaceAll("<i>","").replaceAll("</i>","").trim();
						else
							rs[0]=r3[1].replaceAll("<i>","").replaceAll("</i>","").trim();
					}
					// The third line is split on ':' into a label and a value, so "noun : flower"
					// gives rs[1] "noun : " and rs[2] "flower"; this and the later lines are
					// skipped when the third line contains the excluded link text.
					if(r3.length>2 && !r3[2].contains("http://olam.in/")){
						r3[2] = r3[2].replaceAll("(<i>&#3370;&#3376;&#3405;&#3375;&#3390;&#3375;&#3330;</i>)", "പര്യായം").trim();
						String[] rs2 = r3[2].replaceAll("<i>","").replaceAll("</i>","").split(":");
						if(rs2.length>1){
							rs[1]=rs2[0].trim()+" : ";
							rs[2]=rs2[1].trim();
						}else
							rs[1]=r3[2].trim();
					}
					// For the fourth line, rs[3] ends up as the part after the first ':' when
					// there is one, otherwise the whole line.
					if(r3.length>3 && !r3[2].contains("http://olam.in/")){
						r3[3] = r3[3].replaceAll("(<i>&#3370;&#3376;&#3405;&#3375;&#3390;&#3375;&#3330;</i>)", "പര്യായം").trim();
						String[] rs3 = r3[3].replaceAll("<i>","").replaceAll("</i>","").split(":");
						if(rs3.length>0)
							rs[3]=rs3[0].trim();
						if(rs3.length>1)
							rs[3]=rs3[1].trim();
					}
					if(r3.length>4 && !r3[2].contains("http://olam.in/")){
						rs[4] = r3[4].replaceAll("(<i>&#3370;&#3376;&#3405;&#3375;&#3390;&#3375;&#3330;</i>)", "പര്യായം").trim();
					}
			    }
				
				if(!ms.equals("")){
					TextView gnTx1 = new TextView(this);
					gnTx1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					gnTx1.setTextColor(Color.BLACK);
					// Script is chosen from the first character's Unicode block: non-Latin
					// headwords are rendered and sized tx1, Latin ones are bold at tx2.
					if(Character.UnicodeBlock.of(  ms.charAt(0)) != Character.UnicodeBlock.BASIC_LATIN){
						gnTx1.setTextSize(tx1);
						jxs = JxMLTR.getRenderedMLText(ms.toCharArray(),true);
						ms = MmR.getRenderedMLText(jxs.toCharArray());
						gnTx1.setTypeface(tfm, Typeface.BOLD);
						// The note is rendered only when its second character is non-Latin, so a
						// note that starts with punctuation is still detected.
						if(ns.length()>1 && Character.UnicodeBlock.of(  ns.charAt(1)) != Character.UnicodeBlock.BASIC_LATIN){
							jxs = JxMLTR.getRenderedMLText(ns.toCharArray(),true);
							ns = MmR.getRenderedMLText(jxs.toCharArray());
						}
					}else{					
						gnTx1.setTypeface(null, Typeface.BOLD);
						gnTx1.setTextSize(tx2);
					}
					
					if(ns!=null && !ns.trim().equals(""))
						ns = " - "+ ns.trim();
					// Headword and note share one underlined span, as in "word - note".
					SpannableString content = new SpannableString(ms + ns);
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				    gnTx1.setText(content);
					resultsLayout.addView(gnTx1);
					// After the view is added, rendered headwords switch from tfm to tfx bold.
					if(Character.UnicodeBlock.of(  ms.charAt(0)) != Character.UnicodeBlock.BASIC_LATIN)
						gnTx1.setTypeface(tfx, Typeface.BOLD);
				}
				
				for(int j=0;j<rs.length;j++){
					if(!rs[j].equals("")){
						gnTx = new TextView(this);
						gnTx.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
						// Lines holding a ':' get the blue label colour, and the rest are black.
						if(rs[j].indexOf(":")>-1)
							gnTx.setTextColor(Color.parseColor("#0B2161"));
						else
							gnTx.setTextColor(Color.BLACK);
						// Each line's script is tested at its second character, as with the note,
						// and Malayalam lines are rendered and sized tx1.
						if(rs[j].length()>1 && Character.UnicodeBlock.of(  rs[j].charAt(1)) != Character.UnicodeBlock.BASIC_LATIN){
							gnTx.setTypeface(tfx);
							gnTx.setTextSize(tx1);
							jxs = JxMLTR.getRenderedMLText(rs[j].toCharArray(),true);
							rs[j] = MmR.getRenderedMLText(jxs.toCharArray());							
						}else
							gnTx.setTextSize(tx2);
						gnTx.setText(rs[j]);						
						resultsLayout.addView(gnTx);
						if(rs[j].length()>1 && Character.UnicodeBlock.of(  rs[j].charAt(1)) != Character.UnicodeBlock.BASIC_LATIN)
							gnTx.setTypeface(tfx);
					}
				}
				
			}
			// Fewer than two pieces after the entry split is shown as a failed search, with
			// messages in Malayalam and English.
			if(rArr.length<2){
				TextView gnTx1 = new TextView(this);				
				gnTx1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				gnTx1.setTextColor(Color.DKGRAY);
				gnTx1.setTextSize(tx1);
				jxs = JxMLTR.getRenderedMLText(" പണി പാളി ! തിരച്ചില്\u200d പരാജയം ! ".toCharArray(),true);
				jxs = MmR.getRenderedMLText(jxs.toCharArray());
				gnTx1.setText(jxs);		                     
				resultsLayout.addView(gnTx1);
				gnTx1.setTypeface(tfx);
		
				TextView gnTx2 = new TextView(this);
				gnTx2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				gnTx2.setTextColor(Color.DKGRAY);
				gnTx2.setText(" Search Failed... :( ");
				gnTx2.setTextSize(18);
				resultsLayout.addView(gnTx2);
			}
			
			// The similar-words list is the text between "> <option>" and "</option></select>";
			// for "> <option>cat</option><option>cot</option></select>..." the remaining <option>
			// tags are removed and the split gives "cat" and "cot".
			String[] simils1 = result.split("> <option>");
			
			if(simils1.length>1)
				simils1 = simils1[1].split("</option></select>");
			
			if(simils1.length>1){
				simils1 = simils1[0].split("</option></select>");
				simils1[0] = simils1[0].replace("<option>", "");
				String[] simils = simils1[0].split("</option>");
				// A heading and the words are shown only when there are at least two; each heading
				// is chosen by the script of the first word.
				if(simils.length>1){
					FlowLayout simwl = new FlowLayout(this);
					gnTx = new TextView(this);
					gnTx.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					gnTx.setTextColor(Color.parseColor("#0B3B0B"));
					if(Character.UnicodeBlock.of(  simils[0].trim().charAt(0)) != Character.UnicodeBlock.BASIC_LATIN){ 
						gnTx.setTextSize(tx1);
						jxs = JxMLTR.getRenderedMLText("സമാന പദങ്ങള്\u200d ".toCharArray(),true);
						jxs = MmR.getRenderedMLText(jxs.toCharArray());
					}else{
						gnTx.setTypeface(null, Typeface.BOLD);
						gnTx.setTextSize(tx2);
						jxs = "Matching Words";
					}
					SpannableString content = new SpannableString(jxs);
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
					gnTx.setText(content);
					resultsLayout.addView(gnTx);
					if(Character.UnicodeBlock.of(  simils[0].trim().charAt(0)) != Character.UnicodeBlock.BASIC_LATIN)
						gnTx.setTypeface(tfx,Typeface.BOLD);
					for(int i=0;i<simils.length;i++){
						TextView gnTx1 = new TextView(this);
						gnTx1.setTextColor(Color.parseColor("#0B3B0B"));
						jxs = simils[i];
						if(Character.UnicodeBlock.of( simils[i].charAt(0)) != Character.UnicodeBlock.BASIC_LATIN){
							gnTx1.setTextSize(tx1);
							jxs = JxMLTR.getRenderedMLText(simils[i].toCharArray(),true);
							jxs = MmR.getRenderedMLText(jxs.toCharArray());
						}else
							gnTx1.setTextSize(tx2);
						// Every word but the last gets a trailing comma, so the list reads "cat ,
						// cot".
						if(i!=(simils.length-1))
							gnTx1.setText(jxs+" , ");
						else
							gnTx1.setText(jxs);
						// The raw word kept as content description is what the click handler
						// searches for, since the displayed text may be rendered.
						gnTx1.setContentDescription(simils[i]);
						if(Character.UnicodeBlock.of( simils[i].charAt(0)) != Character.UnicodeBlock.BASIC_LATIN)
							gnTx1.setTypeface(tfx);
						gnTx1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// A Malayalam word is shown in tvInfoMsg with the box cleared,
								// while a Latin word goes into the box; shouldAutoComplete is
								// lowered first so that setText does not start a transliteration.
								shouldAutoComplete = false;
								autoCompleteAdapter.clear();
								if(Character.UnicodeBlock.of(  v.getContentDescription().toString().charAt(0)) != Character.UnicodeBlock.BASIC_LATIN){
									autoTxtSearch.setText("");
									String jxs = JxMLTR.getRenderedMLText(v.getContentDescription().toString().toCharArray(),true);
									jxs = MmR.getRenderedMLText(jxs.toCharArray());
									tvInfoMsg.setText(jxs);
									tvInfoMsg.setContentDescription(v.getContentDescription());
									tvInfoMsg.setTypeface(tfx);
								}else{
									tvInfoMsg.setText("");
									autoTxtSearch.setText(v.getContentDescription());
				                }
								searchDict(""+v.getContentDescription());
							}
						});
							
						simwl.addView(gnTx1);					
					}
					resultsLayout.addView(simwl);
				}
			}
		 }
	}
	
	/**
	 * Null becomes "", so callers always get a trimmed non-null string.
	 */
	public String customTrim(String ip){
		ip = ip==null ? "" : ip;
		return ip.trim();
	}
 
	/**
	 * Fetches the status text off the UI thread, then on the UI thread sets srvOK, shows the
	 * status message, may make it a tappable link, and loads the banner ad.
	 */
	private class jSrvOk extends AsyncTask<String, Void, String> { 
		String linkURL = "market://details?id=com.garsavel.scm";
        protected String doInBackground(String... urls) {
        	String smt="1";
        	try{
        		// Jsoup fetch with a 10 second timeout; the body text loses its first character
        		// and is trimmed, and any failure leaves the default "1".
        		smt = Jsoup.connect(serverURL).timeout(10000).get().body().text().substring(1).trim();				
        	} catch(Exception e){}
        	if(smt == null || smt =="")
        		smt = "1";
        	return smt;
        }

        protected void onPostExecute(String result) {
       		String srvText="",fontColor = "#610B0B";
       		Typeface srvFont = null;
       		linkURL = "market://details?id=com.garsavel.scm";
       		// srvOK is set to 1 up front, so every path below ends with a value of 1, 2 or 3.
       		srvOK = 1;
       		if(result != null && result !=""){
       			// Fields are separated by ":#:"; "3:#:Maintenance" gives srvOK 3 and that message,
       			// keeping the default link.
       			String[] rsArr = result.split(":#:");
       			try{
	       			if(rsArr.length>1)
	       				srvText =rsArr[1].trim();
	       			if(rsArr.length>2)
	       				linkURL =rsArr[2].trim();
       			}catch(Exception e){
       				srvText ="";
       			}
       			try{
	       			// A bare code with no message gets a default text per code, so "2" alone shows
	       			// the update prompt.
	       			srvOK = Integer.parseInt(rsArr[0].trim());
	       			if(srvOK==1 && srvText.equals(""))
	       				srvText = "Server Ready! Carry On !!";
	       			else if(srvOK==2 && srvText.equals(""))
	       				srvText = "Please Update Shabda Sagaram! Tap Here!!";
	       			else if(srvOK==3 && srvText.equals(""))
	       				srvText = "Temporarily Down :( Fix is in progress!";
       			}catch(Exception e){
       				srvOK = 1;
       				srvText = "Server Ready! Carry On !!";
       			}
       			// Any code outside 1 to 3, or one that does not parse, is treated as ready with
       			// the default message.
       			if(srvOK !=1 && srvOK !=2 && srvOK !=3){
       				srvOK = 1;
       				srvText = "Server Ready! Carry On !!";
       			}
	       		// srvText is never empty by this point, so charAt(0) always has a character; a
	       		// non-Latin message is rendered and shown in tfm.
	       		if(Character.UnicodeBlock.of(  srvText.charAt(0)) != Character.UnicodeBlock.BASIC_LATIN){
	       			srvText = JxMLTR.getRenderedMLText(srvText.toCharArray(),true);
	       			srvText = MmR.getRenderedMLText(srvText.toCharArray()); 
	       			srvFont = tfm;	       			
	       		}
	       		
				if(srvOK == 1)
					fontColor = "#883330";
	       		tvInfoMsg.setText(srvText);
	       		tvInfoMsg.setTextColor(Color.parseColor(fontColor));
	       		tvInfoMsg.setTypeface(srvFont,Typeface.NORMAL);
	       		
	       		// The message opens linkURL on tap when the code is not 1, or when a ready message
	       		// contains "go".
	       		if(srvOK != 1 || (srvOK ==1 && srvText.contains("go"))){
	       			tvInfoMsg.setOnClickListener(new OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					try{ 
	    						Intent goToMarket = new Intent(Intent.ACTION_VIEW) 
	    							.setData(Uri.parse(linkURL)); 
	    						startActivity(goToMarket); 
	    					}catch(Exception e){}
	    				}
	    			});
	    		}
       		}else{
       			// An empty result is treated as ready, with the default message and plain font.
       			srvOK = 1;
       			tvInfoMsg.setTextColor(Color.parseColor("#883330"));
				tvInfoMsg.setText("Server Ready! Carry On !!");
				tvInfoMsg.setTypeface(null,Typeface.NORMAL);
       		}
       		//AdView
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            	// The ad request is built only on Gingerbread or later, after the status has been
            	// shown.
            	AdRequest jxad = new AdRequest.Builder().build();
                adView.loadAd(jxad);
            }
        }
    }

}

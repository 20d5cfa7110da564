/*
 * Robolectric tests of the ShabdaCosam activity against local HTTP servers. startStandIns starts
 * the dictionary, transliteration and status servers once per class. runTasksInPlace sets the
 * AsyncTask executor and resets the shared status answer before each test. start builds an
 * activity aimed at those URLs. The helpers drive the screen as a user would, and call idle() so
 * that pending main-looper work, task results included, reaches the views before they are read.
 * The static URLs and the StatusServer are shared by every test, so a test that changes them has
 * to put them back.
 */
package com.garsavel.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavel.scm.stubs.DictServer;
import com.garsavel.scm.stubs.StandInServer;
import com.garsavel.scm.stubs.StatusServer;
import com.garsavel.scm.stubs.TranslitServer;
import com.garsavel.scm.util.FlowLayout;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ShabdaCosamTest {
	
	/**
	 * Shared by all tests; runTasksInPlace resets its answer to "1" before each one.
	 */
	static final StatusServer status = new StatusServer();
	/**
	 * dictURL and tranzURL end with their query parameter name, ready for ShabdaCosam to append
	 * the value; statusURL takes no parameter.
	 */
	static String dictURL, tranzURL, statusURL;
	
	@BeforeClass
	public static void startStandIns() throws IOException {
		dictURL = new DictServer().start("/dict") + "?word=";
		tranzURL = new TranslitServer().start("/tranz") + "?text=";
		statusURL = status.start("/status");
	}
	
	/** Runs each AsyncTask's background part at once; its result waits for idle(). */
	@Before
	public void runTasksInPlace(){
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Tests set other status answers, so this reset keeps one test's answer from reaching the
		// next.
		status.status = "1";
	}
	
	static void idle(){
		// Runs everything queued on the paused main looper, which is how AsyncTask results and
		// posted UI updates get applied.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Builds ShabdaCosam, points it at the stand-ins and starts it. */
	static ShabdaCosam start(){
		ActivityController<ShabdaCosam> controller = Robolectric.buildActivity(ShabdaCosam.class);
		ShabdaCosam activity = controller.get();
		// The URLs go on the instance before setup(), because setup() runs the lifecycle steps
		// that already send the start-up status request.
		activity.sURL = dictURL;
		activity.transzURL = tranzURL;
		activity.serverURL = statusURL;
		controller.setup();
		// Lets the status result reach tvInfoMsg before the activity is handed back.
		idle();
		return activity;
	}
	
	static String rendered(ShabdaCosam activity, String ml){
		// Chains JxMLTR and then MmR, the same two passes whose output the assertions compare
		// against the views.
		return activity.MmR.getRenderedMLText(activity.JxMLTR.getRenderedMLText(ml.toCharArray(), true).toCharArray());
	}
	
	static String text(ShabdaCosam activity, int id){
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	/** Types the word and taps search, as a user does. */
	static void search(ShabdaCosam activity, String word){
		((TextView) activity.findViewById(R.id.autoTxtSearch)).setText(word);
		// performClick runs the listener at once; idle() then applies the lookup's result.
		activity.findViewById(R.id.btnSearch).performClick();
		idle();
	}
	
	/** The texts that resultsLayout shows, those of the matching words included. */
	static List<String> results(ShabdaCosam activity){
		List<String> texts = new ArrayList<String>();
		ViewGroup results = activity.findViewById(R.id.resultsLayout);
		for(int i=0; i<results.getChildCount(); i++){
			View child = results.getChildAt(i);
			// Matching words sit in a nested FlowLayout, so its TextViews are added in order. Any
			// other child must be a TextView, or the cast throws.
			if(child instanceof FlowLayout){
				for(int j=0; j<((FlowLayout) child).getChildCount(); j++){
					texts.add(((TextView) ((FlowLayout) child).getChildAt(j)).getText().toString());
				}
			}else{
				texts.add(((TextView) child).getText().toString());
			}
		}
		return texts;
	}
	
	@Test
	public void mainScreenOpensWithFontsAndAdBanner(){
		ShabdaCosam activity = start();
		// ht1 holds two spaces and a dash before the rendered word, which shows that rendering is
		// on by default.
		assertEquals("  - " + rendered(activity, "മായ്ക്കുക"), text(activity, R.id.ht1));
		assertNotNull(((TextView) activity.findViewById(R.id.ht4)).getTypeface());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb).getVisibility());
		assertTrue(((RelativeLayout) activity.findViewById(R.id.relativeLayout1)).getChildAt(0) instanceof AdView);
	}
	
	@Test
	public void popupsOpenAndCloseByTvCloseOrBackKey(){
		ShabdaCosam activity = start();
		// Each pair is a button that opens a popup and a view id found only in the panel that
		// button should open.
		int[][] buttonsAndPanelViews = {{R.id.btnHelp, R.id.tvClose}, {R.id.btnInfo, R.id.tvPlay}, {R.id.logo, R.id.tvPlay}, {R.id.btnConfig, R.id.btnSave}};
		for(int[] buttonAndView : buttonsAndPanelViews){
			// Each popup is opened twice, closed once through tvClose and once with the back key.
			for(boolean backKey : new boolean[]{false, true}){
				activity.findViewById(buttonAndView[0]).performClick();
				// Read after each click, because every opening sets a new popup that closing must
				// clear to null.
				PopupWindow popup = activity.pw_pop;
				assertTrue(popup.isShowing());
				assertNotNull(popup.getContentView().findViewById(buttonAndView[1]));
				if(backKey)
					activity.onBackPressed();
				else
					popup.getContentView().findViewById(R.id.tvClose).performClick();
				assertFalse(popup.isShowing());
				assertNull(activity.pw_pop);
			}
		}
	}
	
	@Test
	public void settingsSaveToCfgAndAreReadOnNextStart() throws IOException {
		ShabdaCosam activity = start();
		activity.findViewById(R.id.btnConfig).performClick();
		View panel = activity.pw_pop.getContentView();
		panel.findViewById(R.id.chkRender).performClick();
		panel.findViewById(R.id.chkTzOpt).performClick();
		panel.findViewById(R.id.btnSave).performClick();
		// cfg.jx holds one character for each setting. After unticking render and ticking
		// chkTzOpt, the first two bytes read "01".
		byte[] cfg = new byte[2];
		activity.openFileInput("cfg.jx").read(cfg);
		assertEquals("01", new String(cfg));
		// Saving applies the render setting to both renderers.
		assertFalse(activity.JxMLTR.render || activity.MmR.render);
		
		// by word: Manglish suggestions wait for a space
		activity.findViewById(R.id.cbML).performClick();
		TextView box = activity.findViewById(R.id.autoTxtSearch);
		// append types one letter at a time. With the by-word option on, no suggestions appear
		// until a space is typed.
		for(char letter : "nila".toCharArray()){
			box.append("" + letter);
		}
		idle();
		assertEquals(0, activity.autoCompleteAdapter.getCount());
		box.append(" ");
		idle();
		// Render is off, so the suggestion is the plain Malayalam text.
		assertEquals("നില", activity.autoCompleteAdapter.getItem(0));
		
		// The second activity can only get the setting by reading cfg.jx.
		ShabdaCosam next = start();
		assertFalse(next.JxMLTR.render || next.MmR.render);
		assertEquals("  - മായ്ക്കുക", text(next, R.id.ht1));
	}
	
	@Test
	public void clearEmptiesSearchAndPlayOpensStorePage(){
		ShabdaCosam activity = start();
		search(activity, "mother");
		activity.findViewById(R.id.btnClear).performClick();
		assertEquals("", text(activity, R.id.autoTxtSearch));
		assertEquals("", text(activity, R.id.tvInfoMsg));
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.resultsLayout)).getChildCount());
		
		activity.findViewById(R.id.tvPlay).performClick();
		// The shadow records the intent the click sent without starting anything.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.garsavel.scm", intent.getDataString());
	}
	
	@Test
	public void startShowsServerStatusOrMissingNetwork() throws IOException {
		assertEquals("Server Ready! Carry On !!", text(start(), R.id.tvInfoMsg));
		
		// an empty status page counts as ready
		String ready = statusURL;
		// An anonymous server on its own port that answers an empty body.
		statusURL = new StandInServer(){
			@Override
			protected String answer(Map<String, String> params){
				return "";
			}
		}.start("/empty");
		// finally restores the shared statusURL even if the assertion fails, since later starts
		// read it.
		try {
			assertEquals("Server Ready! Carry On !!", text(start(), R.id.tvInfoMsg));
		} finally {
			statusURL = ready;
		}
		
		// Status 2 with :#: fields shows the message, and tapping it opens the link.
		status.status = "2:#:Update the app:#:http://127.0.0.1/update";
		ShabdaCosam activity = start();
		assertEquals("Update the app", text(activity, R.id.tvInfoMsg));
		activity.findViewById(R.id.tvInfoMsg).performClick();
		assertEquals("http://127.0.0.1/update", shadowOf(activity).getNextStartedActivity().getDataString());
		
		status.status = "1";
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the activity reports no connection. The network is restored
		// before the tap, which retries the status check.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity = start();
		assertTrue(text(activity, R.id.tvInfoMsg).startsWith("No Internet Connection!"));
		shadowOf(cm).setActiveNetworkInfo(network);
		activity.findViewById(R.id.tvInfoMsg).performClick();
		idle();
		assertEquals("Server Ready! Carry On !!", text(activity, R.id.tvInfoMsg));
	}
	
	@Test
	public void statusAnswersDownUnknownAndMalayalam(){
		// After status 3 is shown, a lookup adds no results.
		status.status = "3";
		ShabdaCosam activity = start();
		assertEquals("Temporarily Down :( Fix is in progress!", text(activity, R.id.tvInfoMsg));
		search(activity, "mother");
		assertEquals(0, results(activity).size());
		
		// An unknown status number is treated as ready.
		status.status = "7:#:Whatever";
		assertEquals("Server Ready! Carry On !!", text(start(), R.id.tvInfoMsg));
		
		// A Malayalam message is shown through both renderers.
		status.status = "1:#:സ്വാഗതം";
		activity = start();
		assertEquals(rendered(activity, "സ്വാഗതം"), text(activity, R.id.tvInfoMsg));
	}
	
	@Test
	public void lookUpShowsEntriesAndMatchingWords(){
		ShabdaCosam activity = start();
		search(activity, "mother");
		// Expected order: headword with part of speech, each meaning, the Matching Words header,
		// then the matching words, each but the last followed by " , ".
		assertEquals(Arrays.asList("mother - noun", rendered(activity, "അമ്മ"), rendered(activity, "മാതാവ്"), "Matching Words", "mother , ", "moon , ", "milk"), results(activity));
		
		// Child 4 is the FlowLayout after the header; its child 1 is "moon , ", and tapping it
		// looks up moon without the separator.
		FlowLayout matching = (FlowLayout) ((ViewGroup) activity.findViewById(R.id.resultsLayout)).getChildAt(4);
		matching.getChildAt(1).performClick();
		idle();
		assertEquals("moon", text(activity, R.id.autoTxtSearch));
		assertEquals("moon - noun", results(activity).get(0));
		
		search(activity, "അമ്മ");
		// A Malayalam word shows its headword and part of speech rendered, followed by the English
		// meaning.
		assertEquals(Arrays.asList(rendered(activity, "അമ്മ") + " - " + rendered(activity, "നാമം"), "mother"), results(activity).subList(0, 2));
		
		// a failed request shows no entries of the one before
		activity.sURL = dictURL.replace("/dict", "/gone");
		search(activity, "mother");
		assertEquals(0, results(activity).size());
		activity.sURL = dictURL;
		
		// A word with no entry puts the failure line among the results.
		search(activity, "xyzzy");
		assertTrue(results(activity).contains(" Search Failed... :( "));
	}
	
	@Test
	public void manglishSuggestsRenderedWordsAndLooksUpThePicked(){
		ShabdaCosam activity = start();
		activity.findViewById(R.id.cbML).performClick();
		AutoCompleteTextView box = activity.findViewById(R.id.autoTxtSearch);
		// The whole word is set at once, and suggestions come without a space.
		box.setText("nila");
		idle();
		List<String> shown = new ArrayList<String>();
		for(int i=0; i<activity.autoCompleteAdapter.getCount(); i++){
			shown.add(activity.autoCompleteAdapter.getItem(i));
		}
		// The four candidates, rendered, in the order the transliteration answer lists them.
		assertEquals(Arrays.asList(rendered(activity, "നില"), rendered(activity, "നിള"), rendered(activity, "ണില"), rendered(activity, "ണിള")), shown);
		assertTrue(box.isPopupShowing());
		
		// Picking the first suggestion looks up its Malayalam form and shows it in tvInfoMsg,
		// while the box keeps the Latin text.
		box.setListSelection(0);
		box.performCompletion();
		idle();
		assertEquals(rendered(activity, "നില"), text(activity, R.id.tvInfoMsg));
		assertEquals("nila", box.getText().toString());
		// tvInfoMsg must have been laid out with a height above zero, not left collapsed.
		assertTrue(activity.findViewById(R.id.tvInfoMsg).getHeight() > 0);
		assertEquals(Arrays.asList(rendered(activity, "നില") + " - " + rendered(activity, "നാമം"), "state", "level"), results(activity).subList(0, 3));
	}
}

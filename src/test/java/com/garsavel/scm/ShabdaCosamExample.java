/*
 * Runs the app from a plain JUnit run under Robolectric, reusing ShabdaCosamTest's static helpers
 * for server start-up, activity start, search and result reading, then draws the whole window into
 * a bitmap.
 */
package com.garsavel.scm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric against the stand-ins, looks up each word of the system property
 * words (comma-separated), prints what the screen shows and writes it to target/screen.png. The
 * test command doesn't run it: mvn -q test -Dtest=ShabdaCosamExample -Dwords=mother,അമ്മ
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShabdaCosamExample {
	
	@Test
	public void lookUpWords() throws IOException {
		// JUnit runs ShabdaCosamTest's @BeforeClass and @Before methods only for that class, so
		// they are called by hand here. startStandIns must come before start, which reads the URLs
		// it sets.
		ShabdaCosamTest.startStandIns();
		new ShabdaCosamTest().runTasksInPlace();
		ShabdaCosam activity = ShabdaCosamTest.start();
		for(String word : System.getProperty("words", "mother").split(",")){
			ShabdaCosamTest.search(activity, word);
			System.out.println(word + ": " + ShabdaCosamTest.text(activity, R.id.tvInfoMsg));
			for(String text : ShabdaCosamTest.results(activity)){
				System.out.println("\t" + text);
			}
		}
		View screen = activity.getWindow().getDecorView();
		// Real pixels in the bitmap depend on the NATIVE graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; opening it throws an IOException if
		// target does not exist.
		try(FileOutputStream png = new FileOutputStream("target/screen.png")){
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}

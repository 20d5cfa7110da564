/*
 * Unit tests of the two Malayalam renderers on plain strings, with no activity involved. They
 * cover JxMLTextRenderer's moving of vowel signs and its chillu resolution, including that turning
 * render off returns the input unchanged. They also cover MmRenderer's mapping of letters and
 * conjuncts to single glyph characters.
 */
package com.garsavel.scm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RendererTest {
	
	static String jx(JxMLTextRenderer renderer, String ml){
		return renderer.getRenderedMLText(ml.toCharArray(), true);
	}
	
	@Test
	public void jxMLTextRendererReordersVowelSignsAndResolvesChillu(){
		JxMLTextRenderer renderer = new JxMLTextRenderer();
		// ka e: the left vowel sign moves before its consonant, and before a conjunct
		assertEquals("\u0D46\u0D15", jx(renderer, "\u0D15\u0D46"));
		assertEquals("\u0D46\u0D15\u0D4D\u0D37", jx(renderer, "\u0D15\u0D4D\u0D37\u0D46"));
		// ka o: the two-part sign splits round its consonant
		assertEquals("\u0D46\u0D15\u0D3E", jx(renderer, "\u0D15\u0D4A"));
		// a vowel sign with no consonant before it stays as it is
		assertEquals("\u0D46", jx(renderer, "\u0D46"));
		assertEquals("\u0D4A\u0D15", jx(renderer, "\u0D4A\u0D15"));
		// na virama ZWJ: the chillu sequence becomes the chillu
		assertEquals("\u0D05\u0D7B", jx(renderer, "\u0D05\u0D28\u0D4D\u200D"));
		// The same instance, with render turned off, returns its input untouched.
		renderer.render = false;
		assertEquals("\u0D15\u0D46", jx(renderer, "\u0D15\u0D46"));
	}
	
	@Test
	public void mmRendererMapsLettersAndConjunctsToGlyphs(){
		MmRenderer renderer = new MmRenderer();
		// ka ma
		assertEquals("\u00B5\u00CE", renderer.getRenderedMLText("\u0D15\u0D2E".toCharArray()));
		// ka virama ka
		assertEquals("A", renderer.getRenderedMLText("\u0D15\u0D4D\u0D15".toCharArray()));
		// ka virama ra: the ra sign moves before its consonant
		assertEquals("d\u00B5", renderer.getRenderedMLText("\u0D15\u0D4D\u0D30".toCharArray()));
	}
}

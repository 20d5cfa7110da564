/*
 * Converts Unicode Malayalam text into the character codes of a legacy font by table lookup. The
 * constructor fills legacyFontMap; getRenderedMLText then walks the input once, maps plain chars
 * directly and decides each virama from its neighbours before joining the glyph strings. Several
 * sources share one value, so the output can't always be traced back to a single Unicode spelling.
 */
package com.garsavel.scm.util;

import java.util.ArrayList;
import java.util.HashMap;

public class MmRenderer {
	/**
	 * Keys are Unicode strings of one char, or conjunct keys of consonant, U+0D4D, consonant;
	 * values are the legacy-font strings that replace them. An input char with no key is dropped
	 * from the output.
	 */
	private HashMap<String, String> legacyFontMap;
	
	/**
	 * When false, getRenderedMLText returns the input as a plain String with no mapping at all.
	 */
	public boolean render = true;	
	
	/**
	 * Fills the whole table once per instance; a later put with an existing key would replace the
	 * earlier value.
	 */
	public MmRenderer(){
		legacyFontMap = new HashMap<String, String>();		
				
		//Fonts
        legacyFontMap.put("\u0D05", "\u00A5");		//a         
        legacyFontMap.put("\u0D06", "\u00A6");		//aa        
        legacyFontMap.put("\u0D07", "\u00A7");		//i         
        legacyFontMap.put("\u0D08", "\u00A8");		//ii        
        legacyFontMap.put("\u0D09", "\u00A9");		//u         
        legacyFontMap.put("\u0D0A", "\u00AA");		//uu        
        legacyFontMap.put("\u0D0B", "\u00AB");		//r
        legacyFontMap.put("\u0D0C", "\u00D3");		//l         
        legacyFontMap.put("\u0D0E", "\u00AE");		//e         
        legacyFontMap.put("\u0D0F", "\u00AF");		//ee         
        legacyFontMap.put("\u0D10", "\u00B0");		//ai        
        legacyFontMap.put("\u0D12", "\u00B2");		//o        
        legacyFontMap.put("\u0D13", "\u00B3");		//oo
        legacyFontMap.put("\u0D14", "\u00B4");		//ou         
        legacyFontMap.put("\u0D15", "\u00B5");		//ka        
        legacyFontMap.put("\u0D16", "\u00B6");		//kha         
        legacyFontMap.put("\u0D17", "\u00B7");		//ga        
        legacyFontMap.put("\u0D18", "\u00B8");		//gha        
        legacyFontMap.put("\u0D19", "\u00B9");		//nga         
        legacyFontMap.put("\u0D1A", "\u00BA");		//cha        
        legacyFontMap.put("\u0D1B", "\u00BB");		//chha        
        legacyFontMap.put("\u0D1C", "\u00BC");		//ja        
        legacyFontMap.put("\u0D1D", "\u00BD");		//jha         
        legacyFontMap.put("\u0D1E", "\u00BE");		//nja        
        legacyFontMap.put("\u0D1F", "\u00BF");		//tta        
        legacyFontMap.put("\u0D20", "\u00C0");		//ttha        
        legacyFontMap.put("\u0D21", "\u00C1");		//dda        
        legacyFontMap.put("\u0D22", "\u00C2");		//ddha
        legacyFontMap.put("\u0D23", "\u00C3");		//nna         
        legacyFontMap.put("\u0D24", "\u00C4");		//ta        
        legacyFontMap.put("\u0D25", "\u00C5");		//tha        
        legacyFontMap.put("\u0D26", "\u00C6");		//da        
        legacyFontMap.put("\u0D27", "\u00C7");		//dha         
        legacyFontMap.put("\u0D28", "\u00C8");		//na        
        // Letters with no glyph of their own map to plain ASCII letters that also serve as
        // conjunct values below (H here, G for 0D3A), so their output can equal a conjunct's.
        legacyFontMap.put("\u0D29", "H");			//nnna        
        legacyFontMap.put("\u0D2A", "\u00C9");		//pa        
        legacyFontMap.put("\u0D2B", "\u00CB");		//pha
        legacyFontMap.put("\u0D2C", "\u00CC");		//ba         
        legacyFontMap.put("\u0D2D", "\u00CD");		//bha        
        legacyFontMap.put("\u0D2E", "\u00CE");		//ma        
        legacyFontMap.put("\u0D2F", "\u00CF");		//ya        
        legacyFontMap.put("\u0D30", "\u00F8");		//ra        
        legacyFontMap.put("\u0D31", "\u00F9");		//rra        
        legacyFontMap.put("\u0D32", "\u00DC");		//la        
        legacyFontMap.put("\u0D33", "{");			//lla
        legacyFontMap.put("\u0D34", "\u00DD");		//zha         
        legacyFontMap.put("\u0D35", "\u00D5");		//va        
        legacyFontMap.put("\u0D36", "\u00D6");		//sha        
        legacyFontMap.put("\u0D37", "\u00D7");		//ssa        
        legacyFontMap.put("\u0D38", "\u00D8");		//sa        
        legacyFontMap.put("\u0D39", "\u00D9");		//ha        
        legacyFontMap.put("\u0D3A", "G");			//ttta
                
        //Vowel Signs
        legacyFontMap.put("\u0D3E", "\u00DE");		//aa         
        legacyFontMap.put("\u0D3F", "\u00DF");		//i         
        legacyFontMap.put("\u0D40", "\u00E0");		//ii         
        legacyFontMap.put("\u0D41", "\u00E1");		//u         
        legacyFontMap.put("\u0D42", "\u00E2");		//uu        
        legacyFontMap.put("\u0D43", "\u00E3");		//r
        // Both vocalic r signs give the same glyph; the o and oo signs below likewise share one
        // value with vocalic l, vocalic ll and chillu k.
        legacyFontMap.put("\u0D44", "\u00E3");		//rr         
        legacyFontMap.put("\u0D46", "\u00E6");		//e         
        legacyFontMap.put("\u0D47", "\u00E7");		//ee         
        legacyFontMap.put("\u0D48", "\u00E8");		//ai
        legacyFontMap.put("\u0D4A", "\u00D3");		//o         
        legacyFontMap.put("\u0D4B", "\u00D3");		//oo        
        legacyFontMap.put("\u0D4C", "\u00EC");		//ou        
        legacyFontMap.put("\u0D4D", "\u00ED");		//virama
        // Same value as the ou sign above, so the length mark alone and the full ou sign render
        // alike.
        legacyFontMap.put("\u0D57", "\u00EC");		//au length mark
        legacyFontMap.put("\u0D60", "`");			//vocalic rr                
        legacyFontMap.put("\u0D61", "\u00D3"); 		//vocalic ll        
        legacyFontMap.put("\u0D7A", "Y");			//chillu nn         
        legacyFontMap.put("\u0D7B", "X");			//chillu n        
        legacyFontMap.put("\u0D7C", "V");			//chillu rr        
        legacyFontMap.put("\u0D7D", "W");			//chillu l
        legacyFontMap.put("\u0D7E", "Z");			//chillu ll         
        legacyFontMap.put("\u0D7F", "\u00D3"); 		//chillu k
        
        legacyFontMap.put("\u0D02", "\u00A2"); 		//anusvar        
        legacyFontMap.put("\u0D03", "\u00A3");		//visarga
        
        // Space, the listed punctuation and newline pass through as themselves; other ASCII
        // symbols and Latin letters have no key and are dropped.
        legacyFontMap.put(" ", " ");
        // A tab widens to three spaces, so output can be longer than input.
        legacyFontMap.put("\t", "   ");
        legacyFontMap.put(",", ",");
        legacyFontMap.put("'", "\'");
        legacyFontMap.put("\"", "\"");
        legacyFontMap.put(":", ":");
        legacyFontMap.put(";", ";");
        legacyFontMap.put("\n", "\n");        
        legacyFontMap.put(".", ".");
        legacyFontMap.put("(", "(");        
        legacyFontMap.put(")", ")");
        legacyFontMap.put("!", "!");
        
        //numbers
        legacyFontMap.put("0", "0");
        legacyFontMap.put("1", "1");
        legacyFontMap.put("2", "2");
        legacyFontMap.put("3", "3");
        legacyFontMap.put("4", "4");
        legacyFontMap.put("5", "5");
        legacyFontMap.put("6", "6");
        legacyFontMap.put("7", "7");
        legacyFontMap.put("8", "8");        
        legacyFontMap.put("9", "9");
        
      //conjuncts
        legacyFontMap.put("\u0D4D\u0D35", "b");		//va
        legacyFontMap.put("\u0D4D\u0D2F", "c");		//ya
        // Conjunct keys are previous char, virama, next char, exactly as getRenderedMLText
        // assembles them, so a new conjunct only needs one more put in this form.
        legacyFontMap.put("\u0D15\u0D4D\u0D15", "A");		//kka
        legacyFontMap.put("\u0D19\u0D4D\u0D19", "B");		//ngnga
        legacyFontMap.put("\u0D28\u0D4D\u0D15", "C");		//nka
        legacyFontMap.put("\u0D1E\u0D4D\u0D1E", "E");		//nnja
        legacyFontMap.put("\u0D1E\u0D4D\u0D1A", "F");		//nca
        legacyFontMap.put("\u0D15\u0D4D\u0D37", "f");		//kssa
        legacyFontMap.put("\u0D1A\u0D4D\u0D1A", "\u201A");		//cca
        legacyFontMap.put("\u0D1F\u0D4D\u0D1F", "G");		//tta
        legacyFontMap.put("\u0D26\u0D4D\u0D26", "g");		//dda
        legacyFontMap.put("\u0D23\u0D4D\u0D23", "H");		//nnnna
        legacyFontMap.put("\u0D26\u0D4D\u0D27", "i");		//ddha
        legacyFontMap.put("\u0D23\u0D4D\u0D1F", "I");		//ntta
        legacyFontMap.put("\u0D24\u0D4D\u0D25", "j");		//ttha
        legacyFontMap.put("\u0D24\u0D4D\u0D24", "J");		//tta
        legacyFontMap.put("\u0D23\u0D4D\u0D21", "m");		//nda
        legacyFontMap.put("\u0D28\u0D4D\u0D28", "K");		//nna
        legacyFontMap.put("\u0D17\u0D4D\u0D28", "o");		//gna
        legacyFontMap.put("\u0D28\u0D4D\u0D24", "L");		//nta
        legacyFontMap.put("\u0D23\u0D4D\u0D2E", "p");		//nma
        legacyFontMap.put("\u0D2A\u0D4D\u0D2A", "M");		//ppa
        legacyFontMap.put("\u0D24\u0D4D\u0D2D", "q");		//tbha
        legacyFontMap.put("\u0D2E\u0D4D\u0D2E", "N");		//mma
        legacyFontMap.put("\u0D24\u0D4D\u0D38", "r");		//tsa
        legacyFontMap.put("\u0D2E\u0D4D\u0D2A", "O");		//mpa
        legacyFontMap.put("\u0D28\u0D4D\u0D25", "s");		//ntha
        legacyFontMap.put("\u0D17\u0D4D\u0D17", "P");		//gga
        legacyFontMap.put("\u0D28\u0D4D\u0D27", "t");		//ndha
        legacyFontMap.put("\u0D38\u0D4D\u0D38", "T");		//ssa
        legacyFontMap.put("\u0D17\u0D4D\u0D2E", "u");		//gma
        legacyFontMap.put("\u0D33\u0D4D\u0D33", "U");		//lla
        legacyFontMap.put("\u0D24\u0D4D\u0D2E", "v");		//tma
        // Keyed on chillu n, so text whose chillu was already formed still fuses with a following
        // virama and rra, giving the same a as na, virama, rra.
        legacyFontMap.put("\u0D7B\u0D4D\u0D31", "a");		//n-rra
        legacyFontMap.put("\u0D28\u0D4D\u0D26", "w");		//nda
        legacyFontMap.put("\u0D31\u0D4D\u0D31", "x");		//rra
        legacyFontMap.put("\u0D24\u0D4D\u0D28", "y");		//tna
        legacyFontMap.put("\u0D28\u0D4D\u0D2E", "z");		//nma
        legacyFontMap.put("\u0D2E\u0D4D\u0D32", "|");		//mla
        // The la and lla spellings of the mla, hla, shla and bla pairs share one value, so either
        // spelling renders alike.
        legacyFontMap.put("\u0D2E\u0D4D\u0D33", "|");		//mla
        legacyFontMap.put("\u0D36\u0D4D\u0D36", "\u00DB");		//shsha
        legacyFontMap.put("\u0D28\u0D4D\u0D39", "\u2212");		//nha
        legacyFontMap.put("\u0D39\u0D4D\u0D32", "\u2026");		//hla
        legacyFontMap.put("\u0D39\u0D4D\u0D33", "\u2026");		//hla
        legacyFontMap.put("\u0D19\u0D4D\u0D15", "C");		//nka
        legacyFontMap.put("\u0D28\u0D4D\u0D31", "a");		//nrra
        legacyFontMap.put("\u0D36\u0D4D\u0D33", "\u2030");		//shla
        legacyFontMap.put("\u0D2C\u0D4D\u0D2C", "\u201E");		//bba
        legacyFontMap.put("\u0D36\u0D4D\u0D32", "\u2030");		//shla
        legacyFontMap.put("\u0D2C\u0D4D\u0D33", "\u2020");		//bla
        legacyFontMap.put("\u0D32\u0D4D\u0D32", "\u02C6");		//lla
        legacyFontMap.put("\u0D2F\u0D4D\u0D2F", "\u2021");		//yya
        legacyFontMap.put("\u0D35\u0D4D\u0D35", "\u0152");		//vva
        legacyFontMap.put("\u0D15\u0D4D\u0D32", "\u00D0");		//kla
        legacyFontMap.put("\u0D2C\u0D4D\u0D32", "\u2020");	//bla
	}
	
	/**
	 * A virama that is not the last char either appends a sign, inserts the ra sign before the
	 * last glyph, fuses with the previous glyph into a conjunct, or stands alone; in the first
	 * three cases it also consumes the next char.
	 */
	public String getRenderedMLText(char[] ipMLText){
		String result = "";
		ArrayList<String> ml;
		String tmp = "";

		if(render){					
			ml = new ArrayList<String>();
					
			for(int i=0; i<ipMLText.length; i++){											
				// A virama at the end fails the second test and reaches the single-char lookup
				// below, which gives the plain virama glyph. This branch reads ipMLText[i-1], so
				// it expects a char before the virama.
				if(ipMLText[i]=='\u0D4D' && i!=ipMLText.length-1){
					//conjuncts						
					if(ipMLText[i-1]!='\u0D35' && ipMLText[i+1]=='\u0D35'){	//va
						ml.add("b");
						i++;															
					}else if(ipMLText[i-1]!='\u0D2F' && ipMLText[i+1]=='\u0D2F'){	//ya
						ml.add("c");
						i++;										
					}else if(ipMLText[i+1]=='\u0D30'){	//ra
						tmp = ml.get(ml.size()-1);
						ml.remove(ml.size()-1);
						ml.add("d");
						ml.add(tmp);
						i++;										
					}else{
						// Example: ka, virama, ka forms the key whose value is A, which replaces
						// the glyph already added for the first ka, so the pair renders as A
						// alone.
						tmp = legacyFontMap.get(
								Character.toString(ipMLText[i-1])+
								Character.toString(ipMLText[i])+
								Character.toString(ipMLText[i+1]));
						
						if(tmp!=null){
							// ml's last entry is taken to be the glyph of ipMLText[i-1], and i++
							// skips the consonant now folded into the conjunct.
							ml.remove(ml.size()-1);
							ml.add(tmp);
							i++;
						}else{
							// With no conjunct known, the visible virama glyph is added and the
							// next consonant is mapped on its own in the next pass.
							ml.add("\u00ED");//virama
						}										
					}				
				}else{
					// Chars with no key, such as the zero width joiner, add nothing to ml.
					tmp = legacyFontMap.get(Character.toString(ipMLText[i]));	
					if(tmp!=null){
						ml.add(tmp);
					}				
				}		
			}
								
			// Joins the glyph strings in order; tab widening lengthens the result, while conjuncts
			// and dropped chars shorten it.
			StringBuilder sb = new StringBuilder();										
			for(String s: ml){
				sb.append(s);
			}													
			result = sb.toString();
		}else{
			result = new String(ipMLText);
		}
		return result;		
	}
}

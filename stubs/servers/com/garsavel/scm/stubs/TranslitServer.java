// Stand-in for the transliteration server at ShabdaCosam.transzURL: turns the Latin-letter word of
// the `text` parameter into at most five Malayalam candidates with a small table of its own, and
// answers the JSON array whose first object's "hws" displayTzOptions reads, its list ending in a
// comma as displayTzOptions expects. Test code only, not part of the app.
package com.garsavel.scm.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TranslitServer extends StandInServer {
	
	private static final String VIRAMA = "\u0D4D";
	// Latin letters to consonants, the likelier first.
	private static final String[][] CONSONANTS = {
		{"k", "ക"}, {"kh", "ഖ"}, {"g", "ഗ"}, {"gh", "ഘ"}, {"ng", "ങ"}, {"ch", "ച"}, {"chh", "ഛ"},
		{"j", "ജ"}, {"jh", "ഝ"}, {"nj", "ഞ"}, {"t", "ട", "ത"}, {"th", "ത", "ഥ"}, {"d", "ദ", "ഡ"},
		{"dh", "ധ", "ഢ"}, {"n", "ന", "ണ"}, {"p", "പ"}, {"ph", "ഫ"}, {"f", "ഫ"}, {"b", "ബ"},
		{"bh", "ഭ"}, {"m", "മ"}, {"y", "യ"}, {"r", "ര", "റ"}, {"l", "ല", "ള"}, {"v", "വ"},
		{"w", "വ"}, {"sh", "ശ", "ഷ"}, {"s", "സ"}, {"h", "ഹ"}, {"zh", "ഴ"}
	};
	// Latin letters to a vowel and its sign after a consonant.
	private static final String[][] VOWELS = {
		{"a", "അ", ""}, {"aa", "ആ", "ാ"}, {"i", "ഇ", "ി"}, {"ii", "ഈ", "ീ"}, {"ee", "ഈ", "ീ"},
		{"u", "ഉ", "ു"}, {"uu", "ഊ", "ൂ"}, {"oo", "ഊ", "ൂ"}, {"e", "എ", "െ"}, {"ai", "ഐ", "ൈ"},
		{"o", "ഒ", "ൊ"}, {"au", "ഔ", "ൌ"}
	};
	// Consonants that end a word as their chillu or the anusvara.
	private static final String[][] FINALS = {
		{"ണ", "ൺ"}, {"ന", "ൻ"}, {"ര", "ർ"}, {"റ", "ർ"}, {"ല", "ൽ"}, {"ള", "ൾ"}, {"മ", "ം"}
	};
	private final Map<String, String[]> consonants = table(CONSONANTS);
	private final Map<String, String[]> vowels = table(VOWELS);
	private final Map<String, String[]> finals = table(FINALS);
	
	private static Map<String, String[]> table(String[][] rows){
		Map<String, String[]> map = new HashMap<String, String[]>();
		for(String[] row : rows){
			String[] values = new String[row.length - 1];
			System.arraycopy(row, 1, values, 0, values.length);
			map.put(row[0], values);
		}
		return map;
	}
	
	@Override
	protected String answer(Map<String, String> params){
		List<String> candidates = transliterate(params.get("text").toLowerCase());
		String hws = candidates.isEmpty() ? "" : "\"" + String.join("\",\"", candidates) + "\",";
		return "[{\"hws\":[" + hws + "]}]";
	}
	
	private List<String> transliterate(String word){
		List<String> tokens = new ArrayList<String>();
		for(int i=0; i<word.length(); ){
			int len = 3;
			while(len > 0 && (i + len > word.length() || !consonants.containsKey(word.substring(i, i + len)) && !vowels.containsKey(word.substring(i, i + len)))){
				len--;
			}
			if(len > 0){
				tokens.add(word.substring(i, i + len));
			}
			i += Math.max(len, 1);
		}
		List<String> words = new ArrayList<String>();
		words.add("");
		for(int k=0; k<tokens.size(); k++){
			String t = tokens.get(k);
			List<String> options = new ArrayList<String>();
			if(vowels.containsKey(t)){
				options.add(vowels.get(t)[k > 0 && consonants.containsKey(tokens.get(k - 1)) ? 1 : 0]);
			}else{
				boolean doubled = k + 1 < tokens.size() && tokens.get(k + 1).equals(t);
				if(doubled){
					k++;
				}
				String next = k + 1 < tokens.size() ? tokens.get(k + 1) : null;
				for(String letter : consonants.get(t)){
					String last = letter;
					if(next == null){
						last = finals.containsKey(letter) ? finals.get(letter)[0] : letter + VIRAMA;
					}else if(consonants.containsKey(next)){
						last = letter + VIRAMA;
					}
					options.add((doubled ? letter + VIRAMA : "") + last);
				}
			}
			List<String> longer = new ArrayList<String>();
			for(String w : words){
				for(String option : options){
					longer.add(w + option);
				}
			}
			words = longer.stream().distinct().limit(5).collect(Collectors.toList());
		}
		words.remove("");
		return words;
	}
}

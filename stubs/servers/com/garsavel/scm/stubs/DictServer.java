// Stand-in for the dictionary server at ShabdaCosam.sURL: looks the word of the `word` parameter up
// in stubs/dict.txt (one entry a line: headword, part of speech, meanings, tab-separated) and
// answers in the shape that displayResults splits, with the headwords that begin like the word as
// the matching-words list. Test code only, not part of the app.
package com.garsavel.scm.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class DictServer extends StandInServer {
	
	private final List<String> entries;
	
	public DictServer() throws IOException {
		entries = Files.readAllLines(Paths.get("stubs/dict.txt"), StandardCharsets.UTF_8);
	}
	
	@Override
	protected String answer(Map<String, String> params){
		String word = params.get("word").trim().toLowerCase();
		StringBuilder found = new StringBuilder();
		StringBuilder matching = new StringBuilder();
		for(String entry : entries){
			String[] fields = entry.split("\t");
			if(fields[0].equals(word)){
				found.append("<p><b>").append(fields[0]).append("</b><br /><i>").append(fields[1]).append("</i>");
				for(int i=2; i<fields.length; i++){
					found.append("<br />").append(fields[i]);
				}
				found.append("<br /></p><hr>");
			}
			if(fields[0].charAt(0) == word.charAt(0)){
				matching.append("<option>").append(fields[0]).append("</option>");
			}
		}
		return "<div>" + found + "<select> " + matching + "</select></div>";
	}
}

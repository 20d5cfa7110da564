/*
 * Reorders Malayalam text from Unicode logical order into display order, with up to four passes
 * chained by getRenderedMLText. Left vowel signs move before their consonant or cluster, two-part
 * vowel signs split around it, virama plus rra merges into U+0D44, and consonant, next char and
 * zero width joiner can fold into one chillu letter. The paired arrays are matched by index, so
 * each pair must keep the same length and order.
 */
package com.garsavel.scm.util;

import java.util.ArrayList;
import java.util.List;

public class JxMLTextRenderer {
	
	public boolean render = true;
	
	private char[] _left_vowels = {'\u0D46','\u0D47','\u0D48'};
	private char[] _dual_vowels = {'\u0D4A','\u0D4B','\u0D4C'};
	private char[][] _dw_resolve = {{'\u0D46','\u0D3E'} ,{'\u0D47','\u0D3E'} ,{'\u0D46','\u0D57'}};
	private char[] _chillu_ip = {'\u0D23','\u0D28','\u0D30','\u0D32','\u0D33'};
	private char[] _chillu_resolve = {'\u0D7A','\u0D7B','\u0D7C','\u0D7D','\u0D7E'};
	
	public JxMLTextRenderer(){
		
	}
	
	public String getRenderedMLText(char[] ipMLText, Boolean renderChillu){ 
		String result = "";
		String tmp = "";
		
		if(!render){
			result = new String(ipMLText);
		}else{
			tmp = renderDV4MLText(renderLV4MLText(ipMLText));
			result = resolveSpecialVowelSign(tmp.toCharArray());
			
			// renderChillu is unboxed here, so it must not be null.
			if(renderChillu){
				result = renderChillu(result.toCharArray());
			}					
		}

		return result;
	}
	
	private char[] renderLV4MLText(char[] ipMLText){
		char[] opMLText = ipMLText.clone();
		
		//move left vowel signs
		for(int i=0; i<ipMLText.length; i++){
			for(int j=0; j<_left_vowels.length;j++){
				
				if(i>0 && ipMLText[i]==_left_vowels[j]){
					
					// With no virama two places back, the sign swaps with one consonant, so K, e
					// becomes e, K. With one, it moves past the cluster, so K1, virama, K2, e
					// becomes e, K1, virama, K2.
					if(((i-2)>=0 && ipMLText[i-2]!='\u0D4D') || (i-2)<0){						
					    opMLText[i-1] = _left_vowels[j];
					    opMLText[i] = ipMLText[i-1];
					}else{
						opMLText[i-3] = _left_vowels[j];
						opMLText[i-2] = ipMLText[i-3];
						opMLText[i-1] = ipMLText[i-2];
						opMLText[i] = ipMLText[i-1];						
					}
				}
			}
		}
		return opMLText;		
	}
	
	private String renderDV4MLText(char[] ipMLText){
		List<Character> ml = new ArrayList<Character>(); 		
		boolean skip = false;
		
		//move dual vowel signs
		for(int i=0; i<ipMLText.length; i++){			
			for(int j=0; j<_dual_vowels.length;j++){
				
				if(i>0 && ipMLText[i]==_dual_vowels[j]){
										
					if((i-2)<0 || (i-2)>=0 && ipMLText[i-2]!='\u0D4D'){
						// ml's last entry is the consonant just copied, so the left part goes
						// before it and the right part is appended: K, o becomes e, K, aa. The
						// cluster case inserts three back, before K1.
						ml.add(ml.size()-1, _dw_resolve[j][0]);
						ml.add(_dw_resolve[j][1]);
					}else{
						ml.add(ml.size()-3, _dw_resolve[j][0]);
						ml.add(_dw_resolve[j][1]);						
					}					
										
					skip = true;
					break;
				}
			}				
			if(!skip){
				ml.add(ipMLText[i]);
			}else{
				skip = false;
			}	
		}			
		
		StringBuilder sb = new StringBuilder();
		for(char c: ml){
			sb.append(c);
		}
		return sb.toString();
	}
	
	private String resolveSpecialVowelSign(char[] ipMLText){
		List<Character> ml = new ArrayList<Character>();
		
		//handle Special Sign for U+0D4D followed by U+0D31
		for(int i=0; i<ipMLText.length; i++){
			// Example: K, virama, rra becomes K, U+0D44. After na or rra the pair is kept as it
			// is.
			if((i+1)<ipMLText.length && ipMLText[i]=='\u0D4D' && ipMLText[i-1]!='\u0D28' && ipMLText[i+1]=='\u0D31' && ipMLText[i-1]!='\u0D31'){
				
				ml.add('\u0D44');
				i++;
				
			}else{
				ml.add(ipMLText[i]);
			}
		}
		
		StringBuilder sb = new StringBuilder();
		for(char c: ml){
			sb.append(c);
		}
		return sb.toString();
	}
	
	private String renderChillu(char[] ipMLText){
		List<Character> ml = new ArrayList<Character>();
		boolean c_in = false;
		
		for(int i=0;i<ipMLText.length;i++){
			for(int j=0;j<_chillu_ip.length;j++){
				// The char between consonant and joiner isn't checked; all three are replaced, so
				// na, virama, ZWJ becomes chillu n.
				if((i+2)<ipMLText.length && ipMLText[i]==_chillu_ip[j] && ipMLText[i+2]=='\u200D'){
					ml.add(_chillu_resolve[j]);
					c_in = true;
					break;
				}
			}
			if(c_in){
				i+=2;
				c_in = false;
			}else{
				ml.add(ipMLText[i]);
			}			
		}
		StringBuilder sb = new StringBuilder();
		for(char c: ml){
			sb.append(c);
		}
		return sb.toString();
	}

}

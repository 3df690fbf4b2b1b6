/*
 * Two static string helpers: a presence test that also rejects blank text and the literal words
 * null and two quote marks, and first-letter capitalisation.
 */
package com.obromex.tagmap.utils;

/*
 * 
 * Class implements the Utility functions to work with strings
 * 
 */

public class StringUtility{
	
	/**
	 * This method checks if the given string is Null or not
	 * @param {@link String} inputData ; Input String 
	 * @return boolean String is not null or Empty
	 */
	public static boolean isNotNullOrEmpty( String inputData) {
  
		// if inputdata is not null then
	    if (inputData != null){
	    	// trim input data
	    	inputData = inputData.trim();
	    	// check return the output according to conditions
	        return !(inputData.length() == 0 || inputData.equalsIgnoreCase("null") || inputData.equalsIgnoreCase("\"\""));
	     }
	     // Only reached for null; for example "  NULL " trims to "NULL" above and also gives
	     // false.
	     return false;
	}
	
	/**
	 * This method returns the string with First letter as capital
	 * @param word
	 * @return the word with its first letter in upper case, or an empty string for an empty word
	 */
	public static String FirstLetterInUpperCase(String word){
		String capWord="";
		// word must be non-null; "hello" becomes "Hello", and a one-letter word works since
		// substring(1, 1) is empty.
		if(word.length()>0){

			char c = word.charAt(0);
			String splitedString = word.substring(1,word.length());

			capWord=Character.toUpperCase(c)+splitedString;
		}
		return capWord;		
	}


}

/*
 * Static string helpers: XOR combines two strings byte by byte after stretching the second to the
 * byte length of the first with strResize, and MD5 returns the lowercase hex MD5 digest of a
 * string's UTF-8 bytes.
 */
package com.obmemex.java.string;

import java.security.MessageDigest;

@Deprecated
public class Encryption {

    public static String XOR(String word1, String word2) {
		try {
        	byte[] wordBytes1 = word1.getBytes();
        	// Repeats or truncates word2 so there is a byte of it for each byte of word1; a null
        	// word2 becomes a single space first.
        	word2 = strResize(word2, wordBytes1.length);
        	byte[] wordBytes2 = word2.getBytes();
        	StringBuffer result = new StringBuffer();
            for (int i = 0; i < wordBytes1.length; i++) {
                result.append((char) (wordBytes1[i] ^ wordBytes2[i]));
            }
			return result.toString();
		} catch(Exception ex) {
			ex.printStackTrace();
			System.out.println(ex);
		}
		// Reached only when an exception was caught above, so callers get an empty string instead
		// of an exception.
		return ""; 
    }

    public static String MD5(String word) {
		try {
	        byte[] defaultBytes = word.getBytes("UTF-8");
    	    MessageDigest algorithm = MessageDigest.getInstance("MD5");
        	algorithm.reset();
	        algorithm.update(defaultBytes);
            byte messageDigest[] = algorithm.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF gives the unsigned byte, so toHexString yields one or two
                // digits; a byte of 0x0a gives "a", padded to "0a", so the result is always 32
                // characters.
                String temp = Integer.toHexString(0xFF & messageDigest[i]);
                if (temp != null && temp.length() < 2) {
                    temp = '0' + temp;
                }
                hexString.append(temp);
            }
			return hexString.toString();
		} catch(Exception ex) {
			ex.printStackTrace();
			System.out.println(ex);
		}
		return null; 
    }

    private static String strResize(String str, int length) {
        str = str == null ? " " : str;
        int strlen= str.length();
        if (strlen >= length) {
            return str.substring(0, length);
        }
		StringBuffer result= new StringBuffer();
		// For str "ab" and length 5 this appends "ab" twice (5/2 = 2) and then the first 5%2 = 1
		// character, giving "ababa".
		for (int i=1;i<=length/strlen;i++) {
			result.append(str);
		}
        result.append(str.substring(0, (length)%strlen));
        return result.toString();
    }
}

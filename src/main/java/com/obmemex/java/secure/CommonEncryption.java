package com.obmemex.java.secure;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class CommonEncryption {

	/**
	 * Feeds the file to MD5 in 1024-byte blocks and returns the raw 16-byte digest.
	 */
	private static byte[] createFileMD5Checksum(File file) throws Exception {
		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;

		try (InputStream fis = new FileInputStream(file)) {
			while ((numRead = fis.read(buffer)) > 0) {
				complete.update(buffer, 0, numRead);
			}
		}
		return complete.digest();
	}

	public static String getFileMD5CheckSum(String filePath) {
		return getFileMD5CheckSum(new File(filePath));
	}

	/**
	 * Returns the digest as 32 lowercase hex characters, or null on any failure, such as a missing
	 * file.
	 */
	public static String getFileMD5CheckSum(File file) {
		try {
			// convert the byte to hex format
			byte[] digest = createFileMD5Checksum(file);
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF maps a signed byte to 0..255, so -1 becomes "ff". Values below
				// 16 get a leading zero, so 10 gives "0a".
				String temp = Integer.toHexString((0xFF & digest[i]));

				if (temp != null && temp.length() < 2) {
					temp = '0' + temp;
				}

				hexString.append(temp);
			}
			return hexString.toString();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * @param word1
	 * @param word2
	 * @return String Result of Xor
	 */
	public static String hashXOR(String word1, String word2) {
		try {
			// convert word to a byte array
			byte[] wordBytes1 = word1.getBytes();
			// if word2 is short then repeat it to fit word1's bytes
			// for short word1 but long word2 we simply discard extra letters.
			word2 = strResize(word2, wordBytes1.length);
			byte[] wordBytes2 = word2.getBytes();

			StringBuffer result = new StringBuffer();
			for (int i = 0; i < wordBytes1.length; i++) {
				result.append((char) (wordBytes1[i] ^ wordBytes2[i]));
			}
			return result.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(ex);
			return "";
		}
	}

	/**
	 * @param word
	 * @return String Hash value in hexadecimal format
	 */
	public static String hashMD5(String word) {
		try {

			// UTF-8 is fixed here, so the hash does not depend on the platform charset.
			byte[] defaultBytes = word.getBytes("UTF-8");
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(defaultBytes);
			byte messageDigest[] = algorithm.digest();

			// convert the byte to hex format
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String temp = Integer.toHexString((0xFF & messageDigest[i]));

				if (temp != null && temp.length() < 2) {
					temp = '0' + temp;
				}

				hexString.append(temp);
			}
			return hexString.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(ex);
			return null;
		}
	}

	/**
	 * Null becomes a single space. Example: ("abc", 7) gives 7/3 = 2 full copies plus the first
	 * 7%3 = 1 character, "abcabca". ("abcdef", 4) gives "abcd".
	 */
	private static String strResize(String str, int len) {
		// init str if null
		str = (str == null) ? " " : str;

		int strlen = str.length();
		if (strlen >= len) {
			return str.substring(0, len);
		}

		StringBuffer result = new StringBuffer();
		for (int i = 1; i <= len / strlen; i++) {
			result.append(str);
		}
		result.append(str.substring(0, len % strlen));

		return result.toString();
	}

}

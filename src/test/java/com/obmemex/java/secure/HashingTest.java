/*
 * Checks that CommonEncryption and Encryption give the same MD5 and XOR results, that a file's MD5
 * checksum matches that of its text, and that hashXOR with the same key undoes itself.
 */
package com.obmemex.java.secure;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obmemex.java.string.Encryption;

@SuppressWarnings("deprecation")
public class HashingTest {
	private static final String HELLO_MD5 = "5d41402abc4b2a76b9719d911017c592";

	@Test
	public void md5OfWordAndFile(@TempDir Path dir) throws Exception {
		assertEquals(HELLO_MD5, CommonEncryption.hashMD5("hello"));
		assertEquals(HELLO_MD5, Encryption.MD5("hello"));

		File file = dir.resolve("hello.txt").toFile();
		Files.write(file.toPath(), "hello".getBytes("UTF-8"));
		assertEquals(HELLO_MD5, CommonEncryption.getFileMD5CheckSum(file.getPath()));
		// A file that does not exist gives null instead of a checksum.
		assertNull(CommonEncryption.getFileMD5CheckSum(new File(dir.toFile(), "missing.txt")));
	}

	@Test
	public void xorTwiceGivesWordBack() {
		// Applying hashXOR again with the same key must restore the word.
		String hashed = CommonEncryption.hashXOR("password", "key");
		assertNotEquals("password", hashed);
		assertEquals("password", CommonEncryption.hashXOR(hashed, "key"));
		assertEquals(hashed, Encryption.XOR("password", "key"));
		assertEquals("password", Encryption.XOR(hashed, "key"));

		// one char per byte of the word, also where a char takes more than one byte
		int bytes = "caf\u00e9".getBytes().length;
		assertEquals(bytes, CommonEncryption.hashXOR("caf\u00e9", "k").length());
	}
}

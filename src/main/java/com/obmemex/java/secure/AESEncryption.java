package com.obmemex.java.secure;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps streams with AES/CBC encryption. The key is the SHA-256 digest of the key string, and a
 * random 16-byte IV is written ahead of the encrypted data.
 */
public class AESEncryption {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private static Cipher createCipher(int mode, String key, byte[] iv) throws Exception {
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * Writes a new IV to out and returns a stream that encrypts what is written to it. Closing the
	 * returned stream writes the last block and closes out.
	 * @param out stream that receives the encrypted data
	 * @param key encryption key
	 * @return stream to write the plain data to
	 * @throws Exception if the cipher cannot be set up or the IV cannot be written
	 */
	public static OutputStream encryptOutputStream(OutputStream out, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		out.write(iv);
		return new CipherOutputStream(out, createCipher(Cipher.ENCRYPT_MODE, key, iv));
	}

	/**
	 * Reads the IV from in and returns a stream that decrypts what is read from it.
	 * @param in stream written by encryptOutputStream
	 * @param key encryption key
	 * @return stream to read the plain data from
	 * @throws Exception if the cipher cannot be set up or the IV cannot be read
	 */
	public static InputStream decryptInputStream(InputStream in, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new DataInputStream(in).readFully(iv);
		return new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE, key, iv));
	}
}

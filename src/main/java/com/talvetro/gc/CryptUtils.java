/*
 * Turns the key text into an AES key once, in the constructor, and uses it for both directions.
 * Only text encrypted from the same key text decrypts back; any other key text yields null from
 * decrypt.
 */
package com.talvetro.gc;

import org.apache.commons.codec.binary.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short texts, such as the stored tokens, with AES-128 in CBC mode. The AES key is the
 * first 16 bytes of the SHA-256 digest of the key text. Each encryption draws a fresh IV, so the
 * same text encrypts differently each time; the result is Base64 of the IV followed by the
 * ciphertext.
 */
public class CryptUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * Serves as the AES block size, the IV length and the key length, since 16 bytes is AES-128.
	 */
	private static final int BLOCK = 16;

	private final SecretKeySpec mKey;
	private final SecureRandom mRandom = new SecureRandom();

	public CryptUtils(String key) {
		byte[] digest;
		try {
			// UTF-8 and SHA-256 are always present on Java, so a failure here is rethrown
			// unchecked instead of being returned.
			digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		mKey = new SecretKeySpec(Arrays.copyOf(digest, BLOCK), "AES");
	}

	/**
	 * @return the Base64 text of IV and ciphertext, or null when plain is null
	 */
	public String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			byte[] iv = new byte[BLOCK];
			// A fresh IV on every call is what makes two encryptions of one text differ.
			mRandom.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
			// Worked size: a 5-byte text pads to a 16-byte body, so out is 32 bytes, which Base64
			// turns into 44 characters.
			byte[] out = new byte[BLOCK + body.length];
			System.arraycopy(iv, 0, out, 0, BLOCK);
			System.arraycopy(body, 0, out, BLOCK, body.length);
			return new String(Base64.encodeBase64(out), "US-ASCII");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reverses encrypt.
	 *
	 * @return the plain text, or null when encrypted is null, is not such a text, or was made
	 *         with another key
	 */
	public String decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			byte[] in = Base64.decodeBase64(encrypted.getBytes("US-ASCII"));
			// Rejects input too short to hold an IV plus one block, or not made of whole blocks,
			// before the cipher sees it. For example, 16 bytes (an IV alone) gives null.
			if (in.length <= BLOCK || in.length % BLOCK != 0) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, BLOCK));
			// A wrong key or altered bytes usually break the padding check, which throws
			// GeneralSecurityException and so returns null.
			return new String(cipher.doFinal(in, BLOCK, in.length - BLOCK), "UTF-8");
		} catch (GeneralSecurityException e) {
			return null;
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
}

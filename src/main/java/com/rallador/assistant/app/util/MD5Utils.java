/*
 * Hashes strings with MD5 through one shared instance and returns the digest as 32 lower-case hex
 * digits.
 */
package com.rallador.assistant.app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5Utils {

	private static final MD5Utils INSTANCE = new MD5Utils();

	public static MD5Utils getInstance() {
		return INSTANCE;
	}

	/** The MD5 of the string's UTF-8 bytes, 32 hex digits. */
	public String getStringHash(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps a negative byte positive so %02x gives two digits: byte
				// -1 becomes ff, not ffffffff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

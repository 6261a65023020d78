/*
 * Hashes text to lowercase hexadecimal MD5. The digest is always 16 bytes, so the result is always
 * 32 characters.
 */
package com.jalrafen.entercrm.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * @return 文本 UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String MD5Encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte into 0 to 255, so -1 prints as "ff". %02x keeps
				// the leading zero, so 10 prints as "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}
}

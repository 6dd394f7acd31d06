package com.ralnoro.portlet.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helpers.
 */
public final class DigestUtils {

	private DigestUtils() {
	}

	/**
	 * A key for a portlet of a web application: the SHA-1 of "context/portlet" in hex. The same
	 * names always give the same key.
	 */
	public static String createKey(String webAppContextName, String portletName) {
		MessageDigest digest;
		try {
			// Every Java platform must provide SHA-1, so this branch is not expected to run.
			digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] hash = digest.digest((webAppContextName + "/" + portletName).getBytes(StandardCharsets.UTF_8));
		StringBuilder key = new StringBuilder();
		for (byte b : hash) {
			// Each byte becomes two lowercase hex digits, high nibble first, so 20 bytes give 40
			// characters. The mask turns byte -1 into "ff" rather than a negative digit.
			key.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return key.toString();
	}
}

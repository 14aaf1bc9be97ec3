/*
 * STAND-IN: replaces the maker's security library (com.ralbevex.security.util.CSRFUtility),
 * which no package registry serves. It encrypts the value with AES under a key drawn at random
 * when this class loads, so a token can be checked only inside the same JVM, as the stand-in
 * content server (com.ralbevex.cs.stub.ContentServerStub) does.
 */
package com.ralbevex.security.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class CSRFUtility {
	private static final SecretKey _key = newKey();

	private CSRFUtility() {
	}

	/**
	 * Encrypts the session id into the CSRF token sent with requests; the same id always gives the
	 * same token in one JVM.
	 */
	public static String encrypt(String sessionId) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, _key);
			byte[] token = cipher.doFinal(sessionId.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(token);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to encrypt the CSRF token", e);
		}
	}

	private static SecretKey newKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			return generator.generateKey();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES is not available", e);
		}
	}
}

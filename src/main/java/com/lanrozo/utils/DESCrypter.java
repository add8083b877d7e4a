/*
 * Encrypts and decrypts strings with DES in ECB mode, using a key that setPublicKey must set
 * first. Each call builds a new Cipher from that key, so a null key fails with a
 * NullPointerException. Text goes in and out as UTF-8, and decrypt trims its input before Base64
 * decoding.
 */
package com.lanrozo.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with an 8-character key. The cipher text is Base64 on one line, so it never holds whitespace.
 */
public class DESCrypter {
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private String publicKey;

	public void setPublicKey(String key) {
		publicKey = key;
	}

	public String encrypt(String plain) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	public String decrypt(String encrypted) throws Exception {
		byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted.trim()));
		return new String(out, StandardCharsets.UTF_8);
	}

	private Cipher cipher(int mode) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key and throws InvalidKeyException when fewer
		// than 8 are given.
		DESKeySpec spec = new DESKeySpec(publicKey.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}
}

package com.sm3.myCom.security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the 16-character key (ETmFileController.convertPassword) as the AES-128 key. PKCS5
 * padding lets data of any length round-trip: decryptB gives back what encryptB took.
 */
public class Crypto {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static byte[] encryptB(String key, String data) throws Exception {
		// Text is turned into bytes with the platform default charset, as decryptData reads it back.
		return encryptB(key, data.getBytes());
	}

	public static byte[] encryptB(String key, byte[] data) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decryptB(String key, byte[] data) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] doFinal(int mode, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher.doFinal(data);
	}
}

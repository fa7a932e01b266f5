/*
 * Encrypts and decrypts strings with triple DES. The text is handled as UTF-8 and the ciphertext
 * as Base64. A null or empty key falls back to the built-in key. Both directions build the key the
 * same way, so the same key string must be used for each.
 */
package com.sydabex.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES加解密，密文为Base64
 */
public class Des3Util {
	/** 没有密钥时（获取授权、注册）使用的内置密钥 */
	private final static String DEFAULT_KEY = "sydabex-gateway-default!";
	/**
	 * ECB mode with PKCS5 padding, so equal plaintext blocks give equal ciphertext blocks and no
	 * IV is needed.
	 */
	private final static String ALGORITHM = "DESede/ECB/PKCS5Padding";
	private final static String ENCODING = "UTF-8";

	public static String encode(String plainText, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		byte[] encryptData = cipher.doFinal(plainText.getBytes(ENCODING));
		// NO_WRAP keeps the Base64 text on one line, and decode expects the same.
		return Base64.encodeToString(encryptData, Base64.NO_WRAP);
	}

	public static String decode(String encryptText, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		byte[] decryptData = cipher.doFinal(Base64.decode(encryptText, Base64.NO_WRAP));
		return new String(decryptData, ENCODING);
	}

	private static Key getKey(String key) throws Exception {
		if (key == null || "".equals(key))
			key = DEFAULT_KEY;
		// DESedeKeySpec needs at least 24 key bytes and uses the first 24; a shorter key throws
		// InvalidKeyException.
		DESedeKeySpec spec = new DESedeKeySpec(key.getBytes(ENCODING));
		return SecretKeyFactory.getInstance("DESede").generateSecret(spec);
	}
}

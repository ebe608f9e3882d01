/*
 * Encrypts a string with AES in CBC mode under a fixed built-in key, puts a fresh 16-byte random
 * IV in front of the ciphertext and returns the whole as Base64 bytes; decryption takes that
 * Base64 text and reverses the steps.
 */
package com.ralronia.zxo2o.utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密(应用自己的key). 加密结果为Base64文本的字节(随机IV在密文前),
 * 解密时传入该文本, 返回明文的UTF-8字节
 * 
 */
public class AesEncrypt {

	private static final byte[] KEY = "zxo2o.app.aeskey".getBytes();

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static byte[] crypto(String text, boolean encrypt) throws Exception {

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		SecretKeySpec key = new SecretKeySpec(KEY, "AES");

		if (encrypt) {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(sealed, 0, out, iv.length, sealed.length);
			return Base64.encode(out, Base64.NO_WRAP);
		}

		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		// The first 16 decoded bytes are the IV written by encryption, and the rest is the
		// ciphertext; decoded input shorter than 16 bytes makes the IvParameterSpec constructor
		// throw.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
		return cipher.doFinal(in, 16, in.length - 16);
	}

}

/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes and returns it as 40 lowercase hex
 * characters.
 */
package com.ralrinex.piyue.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 描述: 接口签名用的加密
 * 
 */
public class Encrypter {

	/** 接口签名密钥，timeSign = 时间 + "-" + SHA1(时间 + HTTP_KEY) */
	public static final String HTTP_KEY = "piyue_http_key";

	/**
	 * SHA-1 加密，返回小写十六进制
	 */
	public static String encryptBySHA1(String str) {
		try {
			// Fixed UTF-8 makes the digest independent of the device's default charset.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff removes the sign, and %02x pads to two digits, so byte 0x0a
				// gives "0a", not "a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// Java requires every platform to provide SHA-1 and UTF-8, so this only wraps checked
			// exceptions that should not occur.
			throw new IllegalStateException(e);
		}
	}
}

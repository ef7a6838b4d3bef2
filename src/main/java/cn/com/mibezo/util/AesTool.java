/*
 * AES in ECB mode with PKCS5 padding, Base64 text on the outside, plus an MD5 hex helper.
 * Encryption can take any key, while decode always uses the built-in key; cipher turns a key
 * string into a 16-byte AES key.
 */
package cn.com.mibezo.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description AES(ECB/PKCS5Padding)加解密与MD5
 */
public class AesTool {

	private static final String KEY = "cn.com.mibezo.aes";

	public static String md5(String content) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
		// Padding to 32 hex digits puts back the leading zeros BigInteger drops.
		return String.format("%032x", new BigInteger(1, digest));
	}

	public static String encode(String content) throws Exception {
		return encode(content, KEY);
	}

	public static String encode(String content, String key) throws Exception {
		byte[] result = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes("UTF-8"));
		// NO_WRAP gives one line with no breaks; decode's DEFAULT flag reads that form too.
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decode(String content) throws Exception {
		byte[] result = cipher(Cipher.DECRYPT_MODE, KEY).doFinal(Base64.decode(content, Base64.DEFAULT));
		return new String(result, "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are cut or zero-padded to 16: the built-in key's 17 bytes lose the
		// last one, and "key" gets 13 zero bytes.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return cipher;
	}
}

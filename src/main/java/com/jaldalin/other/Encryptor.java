package com.jaldalin.other;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session's ciphers: AES under the session key PlatformDataHub.sEncryptKey, which goes to the
 * server sealed under its RSA public key PlatformDataHub.sPublicKey.
 */
public class Encryptor {
	/**
	 * A new session key: 16 random characters, an AES-128 key.
	 */
	public static String generateKey() {
		return RandomStringUtil.randomString(16);
	}

	/**
	 * AES/CBC under the session key; the random IV leads the result.
	 */
	public static byte[] encrypt(byte[] data) throws Exception {
		byte[] iv = new byte[16];
		// A new IV on each call makes equal data encrypt to different bytes.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PlatformDataHub.sEncryptKey.getBytes(), "AES"),
				new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(data);
		// E.g. 20 bytes pad to 32, so the result is 48 bytes: IV first, then ciphertext.
		byte[] result = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(sealed, 0, result, iv.length, sealed.length);
		return result;
	}

	/**
	 * The session key sealed under the server's public key; null before both are known.
	 */
	static String sealKey() throws Exception {
		if (PlatformDataHub.sPublicKey == null || PlatformDataHub.sEncryptKey == null) {
			// Returns null rather than throwing while either key is missing.
			return null;
		}
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(PlatformDataHub.sPublicKey, Base64.NO_WRAP)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Base64 of the RSA block.
		return Encoder.encode(cipher.doFinal(PlatformDataHub.sEncryptKey.getBytes()));
	}
}

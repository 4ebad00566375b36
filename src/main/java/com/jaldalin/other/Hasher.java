/*
 * Computes the SHA-256 digest of a byte array in one call and holds no state.
 */
package com.jaldalin.other;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest.
 */
public class Hasher {
	public static byte[] hash(byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("SHA-256").digest(data);
	}
}

/*
 * Computes MD5 and SHA-256 digests of a string's UTF-8 bytes and renders them as hexadecimal.
 */
package ru.quabenix.financialarchitect.util2;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digests {
	
	public static String toHex(byte[] messageDigest) {
		// Signum 1 reads the bytes as unsigned, so there is no minus sign; toString(16) drops
		// leading zero digits.
		BigInteger number = new BigInteger(1, messageDigest);
		String digest = number.toString(16);

		// left-pads with spaces to a width of half the byte count
		return String.format("%" + messageDigest.length / 2 + "s", digest);
	}

	public static String md5(String message) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// A null message throws NullPointerException here.
		md.update(message.getBytes("UTF-8"));
		byte[] messageDigest = md.digest();
		return toHex(messageDigest);
	}

	public static String sha256(String message) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(message.getBytes("UTF-8"));
		byte[] messageDigest = md.digest();
		return toHex(messageDigest);
	}
}

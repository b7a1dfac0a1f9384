/*
 * Stand-in: a pure Java replacement for the native crypto module (the JNI library) that is not to
 * be had. Only the members the project calls, doing the real work on javax.crypto: PBKDF2
 * (HmacSHA1), AES/CBC/PKCS5 with an HMAC-SHA1 over the ciphertext, Base64 and HMAC-SHA1.
 */
package com.lanmeVo.crypt.jni;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CPassNiCryptoJNI {
	private static final byte[] SALT = "PassNiApi.pkcs#5".getBytes();
	private static final int MAC_LEN = 20;

	public void InitializeAPI() {
	}

	public void FinalizeAPI() {
	}

	/** 68 bytes: 32 key, 16 iv, 20 mac key (the layout pkcs_5 splits). */
	public byte[] genPBKDF2MasterKey(String passwd, int n) {
		try {
			PBEKeySpec spec = new PBEKeySpec(passwd.toCharArray(), SALT, n, 68 * 8);
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** 136 bytes derived from both: HMAC-SHA1(svrDT, cliDT + counter), block after block. */
	public byte[] genMasterKey(byte[] svrDT, byte[] cliDT) {
		byte[] out = new byte[136];
		for (int pos = 0, counter = 1; pos < out.length; pos += MAC_LEN, counter++) {
			byte[] input = Arrays.copyOf(cliDT, cliDT.length + 1);
			input[cliDT.length] = (byte) counter;
			byte[] block = GenHMAC((byte) 0, input, svrDT);
			System.arraycopy(block, 0, out, pos, Math.min(MAC_LEN, out.length - pos));
		}
		return out;
	}

	/** Base64 text (as bytes) of AES/CBC ciphertext followed by its HMAC-SHA1. */
	public byte[] encAESbyMasterKey(byte[] data, byte[] key, byte[] iv, byte[] macKey) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] ct = cipher.doFinal(data);
			byte[] out = Arrays.copyOf(ct, ct.length + MAC_LEN);
			System.arraycopy(GenHMAC((byte) 0, ct, macKey), 0, out, ct.length, MAC_LEN);
			return Base64Encode(out).getBytes();
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The reverse of encAESbyMasterKey; null when the text is not Base64 or the MAC does not match. */
	public byte[] decAESbyMasterKey(byte[] text, byte[] key, byte[] iv, byte[] macKey) {
		byte[] raw;
		try {
			raw = Base64.getDecoder().decode(new String(text));
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (raw.length <= MAC_LEN)
			return null;
		byte[] ct = Arrays.copyOf(raw, raw.length - MAC_LEN);
		byte[] mac = Arrays.copyOfRange(raw, ct.length, raw.length);
		if (!MessageDigest.isEqual(mac, GenHMAC((byte) 0, ct, macKey)))
			return null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(ct);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	public String Base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** HMAC-SHA1 of data with key. */
	public byte[] GenHMAC(byte type, byte[] data, byte[] key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

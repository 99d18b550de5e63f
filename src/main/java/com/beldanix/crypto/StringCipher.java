package com.beldanix.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over the greeting store's values, as Base64 text. The same text always encrypts the same
 * way, so encrypted values can be looked up.
 */
public final class StringCipher {
	private SecretKeySpec key;
	private IvParameterSpec iv;

	/** key has 16 bytes; iv is zero-padded or cut to 16. */
	public final void init(byte[] key, byte[] iv) {
		this.key = new SecretKeySpec(Arrays.copyOf(key, 16), "AES");
		this.iv = new IvParameterSpec(Arrays.copyOf(iv, 16));
	}

	public final String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public final String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Splits one derived key of at least 68 bytes into three parts: a 32-byte encryption key, a
 * 16-byte IV and a 20-byte MAC key, which the three getters then return.
 */
package com.lanmeVo;

/*
	PBKDF2 로 만든 68byte 키를 암호화키(32), IV(16), MAC키(20)로 나눈다.
*/
public class pkcs_5 {
	private byte[] key;
	private byte[] iv;
	private byte[] mac;

	/**
	 * When dk is null or shorter than 68 bytes, this returns -1 and leaves the fields as they
	 * were, which is null before the first good call; bytes past 68 are ignored.
	 */
	public int PNA_genPBKDF2MasterKey(byte[] dk) {
		if (dk == null || dk.length < 68)
			return -1;
		key = new byte[32];
		iv = new byte[16];
		mac = new byte[20];
		System.arraycopy(dk, 0, key, 0, 32);
		System.arraycopy(dk, 32, iv, 0, 16);
		System.arraycopy(dk, 48, mac, 0, 20);
		return 0;
	}

	/**
	 * Returns the array itself, not a copy, so a change by the caller reaches this object.
	 */
	public byte[] key() {
		return key;
	}

	public byte[] iv() {
		return iv;
	}

	public byte[] mac() {
		return mac;
	}
}

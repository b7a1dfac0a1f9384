/*
 * Checks two things on a key that MasterkeybasedSNI derives from fixed server and client data:
 * that masterKey's text form gives the same six keys back, and that reverseKey swaps the read and
 * write halves.
 */
package com.lanmeVo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyTest {

	private static masterKey newKey() throws lanmeVoException {
		return new MasterkeybasedSNI().getMKey("server data".getBytes(), "client data".getBytes());
	}

	@Test
	public void masterKeyTextGivesTheSameKeysBack() throws lanmeVoException {
		masterKey mKey = newKey();
		masterKey copy = new masterKey();
		// set answers 1 when it reads the text from getmasterK, and all six parts must then equal
		// the original's.
		assertEquals(1, copy.set(mKey.getmasterK()));
		assertArrayEquals(mKey.getWriteKey(), copy.getWriteKey());
		assertArrayEquals(mKey.getWriteIV(), copy.getWriteIV());
		assertArrayEquals(mKey.getWriteMKey(), copy.getWriteMKey());
		assertArrayEquals(mKey.getReadKey(), copy.getReadKey());
		assertArrayEquals(mKey.getReadIV(), copy.getReadIV());
		assertArrayEquals(mKey.getReadMKey(), copy.getReadMKey());

		// set answers 0 both for text it cannot read and for a 135-byte array.
		assertEquals(0, copy.set("1,2,3"));
		assertEquals(0, copy.set(new byte[135]));
	}

	@Test
	public void reverseKeySwapsReadAndWriteHalves() throws lanmeVoException {
		masterKey mKey = newKey();
		masterKey client = new masterKey();
		client.set(new reverseKey(mKey).getmasterK());
		// The client's write MAC key equals the server's read MAC key, so whatever one side writes
		// the other can read.
		assertArrayEquals(mKey.getReadMKey(), client.getWriteMKey());

		MasterkeybasedSNI sni = new MasterkeybasedSNI();
		assertEquals("from the client", sni.dec(sni.enc("from the client", client), mKey));
		assertEquals("to the client", sni.dec(sni.enc("to the client", mKey), client));
		// A key reads only what the opposite side wrote: decrypting with the key that encrypted
		// gives "".
		assertEquals("", sni.dec(sni.enc("not for itself", mKey), mKey));
	}
}

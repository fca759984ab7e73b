/*
 * Checks BytesUtil's hex conversion, array merging and copying, byte search, random text, MD5 and
 * stream reading. One six-byte sample is shared by the conversion, copy and search checks, and one
 * search case is made to fail. OneByteAtATime returns a single byte per read, which shows that
 * readInputStream keeps reading until it has the full length. The other tests cover how bad hex
 * input and streams that end early are handled.
 */
package cn.jalbenex.utils.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

public class BytesUtilTest {

	private static final byte[] DATA = { 0x01, (byte) 0xAB, 0x3A, 0x0A, 0x3A, 0x0B };

	@Test
	public void convertsMergesCopiesSearchesAndDigests() throws Exception {
		// Hex output is lower case.
		assertEquals("01ab3a0a3a0b", BytesUtil.byteArray2HexStr(DATA));
		// Mixed-case input is accepted.
		assertArrayEquals(DATA, BytesUtil.hexStr2BtyeArray("01AB3a0A3a0b"));

		assertArrayEquals(new byte[] { 1, 2, 3 }, BytesUtil.merge2bytes(new byte[] { 1 }, new byte[] { 2, 3 }));
		// The third argument limits how much of the second array is taken: one byte here, so {1,
		// 2}.
		assertArrayEquals(new byte[] { 1, 2 }, BytesUtil.merge2bytes(new byte[] { 1 }, new byte[] { 2, 3 }, 1));
		// A null or empty array in the list adds nothing.
		assertArrayEquals(new byte[] { 1, 2, 3 }, BytesUtil.mergeBytes(new byte[] { 1 }, null, new byte[0], new byte[] { 2, 3 }));
		// The length is cut at the end of the data: offset 3 with a requested 10 leaves only 3
		// bytes.
		assertArrayEquals(new byte[] { 0x0A, 0x3A, 0x0B }, BytesUtil.copyBytes(DATA, 3, 10));
		// With no offset the copy starts at 0, so this takes the first 2 bytes.
		assertArrayEquals(new byte[] { 0x01, (byte) 0xAB }, BytesUtil.copyBytes(DATA, 2));

		// The first match is at index 2.
		assertEquals(2, BytesUtil.searchIndex(DATA, ':'));
		// The two-byte pattern first matches at index 4, because the match at index 2 is followed
		// by 0x0A, not 0x0B.
		assertEquals(4, BytesUtil.searchIndex(DATA, new char[] { ':', 0x0B }));
		// No such pair occurs, which gives -1.
		assertEquals(-1, BytesUtil.searchIndex(DATA, new byte[] { 0x3A, 0x0C }));

		byte[] random = BytesUtil.randomArray(32);
		// Random bytes are drawn from upper-case letters and digits only.
		assertTrue(new String(random).matches("[A-Z0-9]{32}"));
		// The MD5 digest of "abc", returned as lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", BytesUtil.MD5("abc", "UTF-8"));

		assertArrayEquals(DATA, BytesUtil.readInputStream(new OneByteAtATime(DATA), DATA.length, true));
	}

	@Test
	public void rejectsOddLengthAndNonHexInput() {
		for (String hex : new String[] { "abc", "zz" }) {
			try {
				BytesUtil.hexStr2BtyeArray(hex);
				fail(hex);
			} catch (RuntimeException e) {
				// "abc" fails because of its odd length, and "zz" because it contains non-hex
				// characters.
				assertTrue(e.getMessage().startsWith("wrong hex"));
			}
		}
	}

	@Test
	public void aStreamThatEndsEarlyGivesWhatCameOrThrowsWithCheckLen() throws Exception {
		// Without checkLen, a stream that ends early gives the bytes that did arrive, 2 of the 4
		// requested.
		assertArrayEquals(new byte[] { 1, 2 }, BytesUtil.readInputStream(new ByteArrayInputStream(new byte[] { 1, 2 }), 4, false));
		try {
			BytesUtil.readInputStream(new ByteArrayInputStream(new byte[] { 1, 2 }), 4, true);
			fail();
		} catch (IOException e) {
			// With checkLen the same early end throws an IOException.
			assertEquals("输入流异常结束", e.getMessage());
		}
	}

	/** Hands out one byte per read, as a slow socket may. */
	private static class OneByteAtATime extends FilterInputStream {
		OneByteAtATime(byte[] data) {
			super(new ByteArrayInputStream(data));
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// Caps each read at one byte, so the caller has to loop.
			return super.read(b, off, Math.min(len, 1));
		}
	}
}

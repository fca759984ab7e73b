/*
 * Byte-array helpers for hex encoding and decoding, joining, slicing and searching arrays, random
 * alphanumeric bytes, MD5 digests, and reading an exact number of bytes from a stream. Non-null
 * array results are freshly allocated, never the caller's array. Several methods turn null or
 * out-of-range arguments into an empty result or -1 instead of throwing. The only shared state is
 * the static lookup tables and the logger, which readInputStream uses to dump partial data before
 * failing.
 */
package cn.jalbenex.utils.bytes;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BytesUtil {

	/**
	 * Lowercase digits, so encoded output is lowercase hex.
	 */
	private final static String[] HEX_DIGITS = { "0", "1", "2", "3", "4",
			"5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/**
	 * 36 symbols, uppercase letters then digits, that randomArray draws from.
	 */
	private static final char[] SEED_ARRAY = { 'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
			'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9' };

	private static Logger logger = LoggerFactory.getLogger(BytesUtil.class);

	/**
	 * 转换字节数组为16进制字符串
	 * 
	 * @param bytes
	 *            字节数组
	 * @return 16进制字符串
	 */
	public static final String byteArray2HexStr(byte[] bytes) {
		if (bytes == null)
			return null;
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sBuffer.append(byte2Hex(bytes[i]));
		}
		return sBuffer.toString();
	}

	/**
	 * 把字节转换为16进制字符串
	 * 
	 * @param bt
	 *            字节
	 * @return 16进制字符串
	 */
	private static final String byte2Hex(byte bt) {
		// The byte is sign-extended to int before shifting, so both 0x0f masks are needed:
		// (byte)0xA5 gives indexes 10 and 5, which produce "a5".
		return new StringBuilder(
				HEX_DIGITS[(bt >>> 4) & 0x0f]).append(
				HEX_DIGITS[bt & 0x0f]).toString();
	}

	/**
	 * 16进制表示的字符串转换为字节数组
	 * 
	 * @param hexStr
	 *            16进制表示的字符串
	 * @return byte[] 字节数组
	 */
	public static byte[] hexStr2BtyeArray(String hexStr) {
		// 两个字符表示一个字节，所以字节数组长度是字符串长度除以2
		int len = hexStr.length();
		// Odd-length input is rejected here, and a non-hex character fails in hex2Byte; both throw
		// RuntimeException.
		if ((len & 1) != 0)// 如果字符串长度不是偶数
			throw new RuntimeException(new StringBuilder("wrong hex String:")
					.append(hexStr).toString());
		byte[] out = new byte[len >> 1];
		// 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
		for (int i = 0, j = 0; j < len; i++) {
			// Each pair of characters forms one byte, high nibble first, and j advances two
			// characters per output byte: "0aFF" decodes to {0x0a, (byte)0xff}, since
			// Character.digit accepts both cases.
			int f = hex2Byte(hexStr.charAt(j++)) << 4;
			f = f | hex2Byte(hexStr.charAt(j++));
			out[i] = (byte) (f & 0xFF);
		}
		return out;
	}

	/**
	 * 将16进制字符转换为数值
	 * 
	 * @param c
	 * @return 16进制字符所表示的数值
	 */
	private static final int hex2Byte(char c) {
		int digit = Character.digit(c, 16);
		if (digit == -1) {
			throw new RuntimeException(new StringBuilder("wrong hex char:")
					.append(c).toString());
		}
		return digit;
	}

	/**
	 * 合并字节数组
	 * 
	 * @param old
	 * @param add
	 * @return byte[]
	 */
	public static byte[] merge2bytes(byte[] old, byte[] add) {
		// When one side is null the other is copied. Null is returned only when both are null.
		if (old == null) {
			return add == null ? null : copyBytes(add, add.length);
		}
		if (add == null) {
			return copyBytes(old, old.length);
		}
		byte[] res = new byte[old.length + add.length];
		System.arraycopy(old, 0, res, 0, old.length);
		System.arraycopy(add, 0, res, old.length, add.length);
		return res;
	}
	
	/**
	 * Two passes: the first sums the lengths to size the result, and the second copies. Null and
	 * empty arrays are skipped, so calling with no arguments gives an empty array.
	 */
	public static byte[] mergeBytes(byte[]... bytesArray) {
		int totalLen = 0;
		for (byte[] bytes : bytesArray) {
			if (bytes == null || bytes.length == 0) {
				continue;
			}
			totalLen+=bytes.length;
		}
		byte[] result = new byte[totalLen];
		int currIndex = 0;
		for (byte[] bytes : bytesArray) {
			if (bytes == null || bytes.length == 0) {
				continue;
			}
			System.arraycopy(bytes, 0, result, currIndex, bytes.length);
			currIndex += bytes.length;
		}
		return result;
	}

	/**
	 * 合并字节数组，最多追加add的前copyLen个字节
	 * 
	 * @param old
	 * @param add
	 * @param copyLen
	 * @return byte[]
	 */
	public static byte[] merge2bytes(byte[] old, byte[] add, int copyLen) {
		// With old null, add is copied in full and copyLen is not applied.
		if (old == null) {
			return add == null ? null : copyBytes(add, add.length);
		}
		if (add == null) {
			return copyBytes(old, old.length);
		}
		// Appends at most copyLen bytes: with a 10-byte add and copyLen 4, 4 bytes are appended.
		int actLen = copyLen > add.length ? add.length : copyLen;
		byte[] res = new byte[old.length + actLen];
		System.arraycopy(old, 0, res, 0, old.length);
		System.arraycopy(add, 0, res, old.length, actLen);
		return res;
	}

	/**
	 * 截取字节数组的部分，部分与原数组值不同是一个新数组
	 * 
	 * @param src
	 * @param copyLen
	 * @return byte[]
	 */
	public static byte[] copyBytes(byte[] src, int copyLen) {
		// A null source gives an empty array, and copyLen is capped at the source length.
		if (src == null) {
			return new byte[0];
		}
		if (copyLen > src.length) {
			copyLen = src.length;
		}

		byte[] res = new byte[copyLen];
		System.arraycopy(src, 0, res, 0, copyLen);
		return res;
	}

	/**
	 * 获取字节数组中的部分
	 * 
	 * @param src
	 *            原数组
	 * @param index
	 *            起始索引，正数，0-(n-1)
	 * @param copyLen
	 *            要截取的长度
	 * @return byte[]
	 */
	public static byte[] copyBytes(byte[] src, int index, int copyLen) {
		// A negative index moves to 0, and the length is clipped to the bytes left: a 5-byte
		// source with index 3 and copyLen 4 yields 2 bytes.
		if (src == null || copyLen <= 0) {
			return new byte[0];
		}
		if (index < 0) {
			index = 0;
		}
		if (index + copyLen > src.length) {
			copyLen = src.length - index;
		}
		byte[] res = new byte[copyLen];
		System.arraycopy(src, index, res, 0, copyLen);
		return res;
	}

	/**
	 * 在字节数组中查找指定值(ASCII码)，查找到的第<b>一个</b>位置
	 * 
	 * @param bytes
	 * @param key
	 *            Ascii
	 * @return
	 */
	public static int searchIndex(byte[] bytes, int key) {
		if (bytes == null || bytes.length <= 0) {
			return -1;
		}
		for (int i = 0; i < bytes.length; i++) {
			// bytes[i] is signed, so only keys in -128..127 can match. ASCII codes work directly,
			// but 200 never matches.
			if (key == bytes[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 在字节数组中查找指定的字符，查找到的第<b>一个</b>位置
	 * 
	 * @param bytes
	 * @param key
	 * @return
	 */
	public static int searchIndex(byte[] bytes, char key) {
		return searchIndex(bytes, (int) key);
	}

	/**
	 * 在字节数组中查找指定的字符数组, 匹配到第<b>全部</b>字符，返回开始索引位置
	 * 
	 * @param bytes
	 * @param keys
	 * @return
	 */
	public static int searchIndex(byte[] bytes, char[] keys) {
		if (keys == null || keys.length == 0) {
			return -1;
		}

		if (keys.length == 1) {
			return searchIndex(bytes, keys[0]);
		}

		// 转化keys 为byte
		byte[] intKeys = new byte[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// The cast keeps the low 8 bits of each char, so the match is exact only for chars up
			// to 0xFF.
			intKeys[i] = (byte) keys[i];
		}
		return searchIndex(bytes, intKeys);
	}

	/**
	 * 在字节数组中查找指定的字节数组
	 * 
	 * @param bytes
	 * @param keys
	 * @return
	 */
	public static int searchIndex(byte[] bytes, byte[] keys) {
		// 空检查
		if (bytes == null || bytes.length == 0) {
			return -1;
		}
		if (keys == null || keys.length == 0) {
			return -1;
		}
		// 模式长度的检查
		if (keys.length > bytes.length) {
			return -1;
		}
		if (keys.length == 1) {
			return searchIndex(bytes, keys[0]);
		}

		// 查找
		for (int i = 0; i <= bytes.length - keys.length; i++) {
			if (bytes[i] == keys[0]) {
				for (int j = 1; j < keys.length; j++) {
					if (keys[j] != bytes[i + j]) {
						break;
					}

					// 最后一个满足，则返回
					if (j == keys.length - 1) {
						return i;
					}
				}
			}
		}

		return -1;
	}

	public static byte[] randomArray(int length) {
		StringBuffer sb = new StringBuffer(length);
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			char c = SEED_ARRAY[random.nextInt(SEED_ARRAY.length)];
			sb.append(c);
		}
		// Every seed symbol is ASCII, so with an ASCII-compatible default charset the result has
		// exactly length bytes.
		return sb.toString().getBytes();
	}

	public static byte[] MD5(byte[] plain) throws NoSuchAlgorithmException {
		// A new MessageDigest is created per call, so callers share no digest state. The digest is
		// 16 bytes.
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(plain);
		return messageDigest.digest();
	}

	public static String MD5(String plainText, String encoding)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] plain = null;
		// A null or empty encoding falls back to the platform default charset. The result is 32
		// lowercase hex characters.
		if (null != encoding && !"".equals(encoding)) {
			plain = plainText.getBytes(encoding);
		} else {
			plain = plainText.getBytes();
		}

		return byteArray2HexStr(MD5(plain));
	}

	public static byte[] readInputStream(InputStream inputStream, int length,
			boolean checkLen) throws IOException {
		byte[] bytes = new byte[length];
		int readLen = 0;
		int currentLen=-1;
		// read may return fewer bytes than requested, so the loop keeps filling from readLen until
		// length bytes have arrived or the stream ends. A length of 0 returns an empty array
		// without reading.
		while (readLen < length) {
			currentLen =inputStream.read(bytes, readLen, length - readLen);
			// If the stream ends early and checkLen is true, the partial bytes are logged in hex
			// and an IOException is thrown. Otherwise the partial bytes are returned in a shorter
			// array.
			if(currentLen == -1){
				byte[] readBytes = copyBytes(bytes, 0, readLen);
				if (checkLen) {
					logger.error(
							"输入流异常结束=>>预期长度:{}, 实际长度:{}, 数据0x:{}",
							length, readLen, byteArray2HexStr(readBytes));
					throw new IOException("输入流异常结束");
				}
				return readBytes;
			}
			readLen += currentLen;
		}
		return bytes;
	}

}

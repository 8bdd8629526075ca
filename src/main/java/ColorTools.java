/**
 * 改PNG调色板(PLTE块)的颜色, 用于变色、变亮、变灰. 只对索引色(颜色类型3)的PNG有效,
 * 其他PNG原样复制. 总是返回新数组, 传入的数组不变(它可能是Pool中共用的).
 */
public class ColorTools {
	/**
	 * Modes for edit: SET writes value, BRIGHT adds value to each channel, and GRAY ignores value.
	 */
	private static final int SET = 0;
	private static final int BRIGHT = 1;
	private static final int GRAY = 2;

	/**
	 * Built on the first CRC computation and reused afterwards.
	 */
	private static int[] crcTable;

	/** 调色板中颜色在srcColors中(null为全部)的项改成newColor */
	public static byte[] changePalette(byte[] png, int[] srcColors, int newColor) {
		return edit(png, srcColors, SET, newColor);
	}

	/** 调色板各项的R,G,B都加amount(限制在0..255) */
	public static byte[] changeBright(byte[] png, int amount) {
		return edit(png, null, BRIGHT, amount);
	}

	/** 调色板中颜色在colors中(null为全部)的项变成灰度 */
	public static byte[] toGray(byte[] png, int[] colors) {
		return edit(png, colors, GRAY, 0);
	}

	private static byte[] edit(byte[] png, int[] colors, int mode, int value) {
		// Copying first means every return path, including the non-palette one, gives back a fresh
		// array.
		byte[] b = new byte[png.length];
		System.arraycopy(png, 0, b, 0, png.length);
		// 8字节签名后是IHDR块, 数据第9字节(文件第25字节)是颜色类型
		if (b.length < 26 || b[25] != 3) {
			return b;
		}
		// 块: 长度(4) 类型(4) 数据 CRC(4)
		for (int p = 8; p + 12 <= b.length;) {
			// A chunk is 12 bytes of length, type and CRC wrapped around len data bytes, so p
			// jumps by 12+len to reach the next chunk.
			int len = readInt(b, p);
			if (b[p + 4] == 'P' && b[p + 5] == 'L' && b[p + 6] == 'T' && b[p + 7] == 'E') {
				// Entries are three bytes each, and a trailing partial entry is skipped.
				for (int i = p + 8; i + 3 <= p + 8 + len; i += 3) {
					int rgb = (b[i] & 0xff) << 16 | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff);
					if (colors == null || Tools.intArrContain(colors, rgb)) {
						if (mode == SET) {
							rgb = value;
						} else if (mode == BRIGHT) {
							rgb = clamp((rgb >> 16) + value) << 16 | clamp((rgb >> 8 & 0xff) + value) << 8 | clamp((rgb & 0xff) + value);
						} else {
							// The weights 77+150+29 = 256 approximate luminance in integer math.
							// Pure red 0xFF0000 becomes (255*77)>>8 = 76 on every channel.
							int gray = ((rgb >> 16) * 77 + (rgb >> 8 & 0xff) * 150 + (rgb & 0xff) * 29) >> 8;
							rgb = gray << 16 | gray << 8 | gray;
						}
						b[i] = (byte) (rgb >> 16);
						b[i + 1] = (byte) (rgb >> 8);
						b[i + 2] = (byte) rgb;
					}
				}
				// The CRC covers type and data but not length. It has to be rewritten after
				// editing, or decoders reject the chunk.
				int crc = crc(b, p + 4, len + 4);
				b[p + 8 + len] = (byte) (crc >> 24);
				b[p + 9 + len] = (byte) (crc >> 16);
				b[p + 10 + len] = (byte) (crc >> 8);
				b[p + 11 + len] = (byte) crc;
				// Only the first PLTE chunk is edited.
				break;
			}
			p += 12 + len;
		}
		return b;
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : c > 255 ? 255 : c;
	}

	private static int readInt(byte[] b, int p) {
		return (b[p] & 0xff) << 24 | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | (b[p + 3] & 0xff);
	}

	/** 标准CRC-32(多项式0xEDB88320) */
	private static int crc(byte[] b, int off, int len) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		int c = 0xffffffff;
		for (int i = off; i < off + len; i++) {
			c = crcTable[(c ^ b[i]) & 0xff] ^ (c >>> 8);
		}
		return ~c;
	}
}

/*
 * Checks ColorTools palette edits on a real PNG encoded in memory. png() builds a two-pixel
 * indexed image, each ColorTools call gets those bytes, pixels() decodes the result back to RGB,
 * and assertPlteCrc checks that the rewritten palette chunk still carries a matching CRC. Each
 * test starts from fresh bytes, or from a kept copy, so that it can also show the input array is
 * left as it was.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** ColorTools 在真实的索引色PNG上改调色板 */
public class ColorToolsTest {
	@BeforeClass
	public static void device() {
		FontDevice.install();
	}

	/** 2x1 索引色PNG: 像素0为0xFFF220, 像素1为0x204060 */
	static byte[] png() throws Exception {
		// A 1-bit model with two palette entries; every sample starts at 0, so pixel 0 takes entry
		// 0 until the setSample below points pixel 1 at entry 1.
		IndexColorModel cm = new IndexColorModel(1, 2, new byte[] { (byte) 0xFF, 0x20 },
				new byte[] { (byte) 0xF2, 0x40 }, new byte[] { 0x20, 0x60 });
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_BINARY, cm);
		img.getRaster().setSample(1, 0, 0, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static int[] pixels(byte[] png) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
		// The alpha byte is masked off so results compare as plain 0xRRGGBB.
		return new int[] { img.getRGB(0, 0) & 0xffffff, img.getRGB(1, 0) & 0xffffff };
	}

	/** 检查PLTE块的CRC */
	static void assertPlteCrc(byte[] b) {
		// Starts at 8 to skip the PNG signature, then reads each chunk as a 4-byte big-endian
		// length, a 4-byte type, the data and a 4-byte CRC, hence the step of 12 + len.
		for (int p = 8; p < b.length;) {
			int len = (b[p] & 0xff) << 24 | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | (b[p + 3] & 0xff);
			if (new String(b, p + 4, 4).equals("PLTE")) {
				CRC32 crc = new CRC32();
				// The PNG CRC covers the type and the data, not the length field, so it starts at
				// p + 4 and runs len + 4 bytes.
				crc.update(b, p + 4, len + 4);
				int stored = (b[p + 8 + len] & 0xff) << 24 | (b[p + 9 + len] & 0xff) << 16
						| (b[p + 10 + len] & 0xff) << 8 | (b[p + 11 + len] & 0xff);
				assertEquals((int) crc.getValue(), stored);
				return;
			}
			p += 12 + len;
		}
		fail("no PLTE");
	}

	@Test
	public void changePaletteRecoloursOnlyListedColoursOnACopy() throws Exception {
		byte[] src = png();
		byte[] before = src.clone();
		byte[] out = ColorTools.changePalette(src, new int[] { 0xFFF220 }, 0xFFC820);
		assertArrayEquals(new int[] { 0xFFC820, 0x204060 }, pixels(out));
		assertPlteCrc(out);
		assertArrayEquals("输入不变", before, src);
		// With a null colour list every palette entry is replaced, so both pixels come back white.
		assertArrayEquals(new int[] { 0xFFFFFF, 0xFFFFFF }, pixels(ColorTools.changePalette(src, null, 0xffffff)));
	}

	@Test
	public void brightAndGrayEditEveryEntry() throws Exception {
		byte[] bright = ColorTools.changeBright(png(), 60);
		// Each channel gains 60 and stops at 0xFF: 0xF2 + 60 = 302 stays at 0xFF, 0x20 + 60 =
		// 0x5C, 0x40 + 60 = 0x7C, 0x60 + 60 = 0x9C.
		assertArrayEquals(new int[] { 0xFFFF5C, 0x5C7C9C }, pixels(bright));
		assertPlteCrc(bright);
		int[] gray = pixels(ColorTools.toGray(png(), null));
		for (int i = 0; i < 2; i++) {
			// A pixel counts as gray when its red and green bytes both equal its blue byte.
			assertTrue((gray[i] >> 16) == (gray[i] & 0xff) && (gray[i] >> 8 & 0xff) == (gray[i] & 0xff));
		}
	}
}

/*
 * Reads the map file of one scene and checks its size, the obstacle rectangles, the image built
 * from its layers and the clearing of it all.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Map 读 /map/m3.map（20x20格16像素；池塘 48,64,64,48 既是障碍又是水；树干障碍 196,144,24,16） */
public class MapTest {
	@BeforeClass
	public static void device() {
		FontDevice.install();
	}

	@Test
	public void readsSizeBlocksAndChecksObstacles() {
		Map m = new Map();
		m.readFile("/map/m3.map");
		assertEquals(320, m.getMapWidth());
		assertEquals(320, m.getMapHeight());
		assertArrayEquals(new short[] {48, 64, 64, 48}, m.getBlockArr(2));
		// checkBlock takes groups of four values x, y, w, h; a 4x4 box at 50,70 lies inside the
		// pond, which spans x 48 to 112 and y 64 to 112.
		assertTrue(m.checkBlock(new short[] {50, 70, 4, 4}));
		assertFalse(m.checkBlock(new short[] {0, 0, 16, 16}));
		// The groups are checked together: the first misses, but 200,150 falls inside the trunk,
		// which spans x 196 to 220 and y 144 to 160.
		assertTrue("第二组碰到树干", m.checkBlock(new short[] {0, 0, 4, 4, 200, 150, 4, 4}));
		m.clear();
		assertEquals(0, m.getMapWidth());
		assertNull(m.getBlockArr(1));
	}

	@Test
	public void imageByMapHasBackAndFrontLayers() {
		Image img = Tools.getImageByMap("/map/m3.map");
		assertEquals(320, img.getWidth());
		int[] rgb = new int[3];
		// MIDP getRGB(data, offset, scanlength, x, y, w, h) reads one pixel into each slot of rgb:
		// 60,80 lies in the pond, and 200,136 lies just above the trunk.
		img.getRGB(rgb, 0, 1, 1, 1, 1, 1); // 草地
		img.getRGB(rgb, 1, 1, 60, 80, 1, 1); // 水
		img.getRGB(rgb, 2, 1, 200, 136, 1, 1); // 前景层的树冠
		assertEquals(0x3C8C3C, rgb[0] & 0xffffff);
		assertEquals(0x3060C0, rgb[1] & 0xffffff);
		assertEquals(0x1E5A1E, rgb[2] & 0xffffff);
		assertNull(Tools.getImageByMap("/map/none.map"));
	}
}

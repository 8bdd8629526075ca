/*
 * Tests Animate on one fixed animation file. It covers loading with the picture directory given
 * with or without a trailing slash, or by number, plus picture-name substitution and recolouring.
 * It also covers the rules for stepping through acts and frames, collision boxes shifted to the
 * current position, and painting with a flipped reflection. A font device is installed once before
 * the tests run, and pixel reads single ARGB values so the pictures can be checked.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Animate/AvData 读 /sys/box01.av（宝箱：动作0三帧，动作1两帧，碰撞框 -8,-8,16,8） */
public class AnimateTest {
	static final String AV = "/sys/box01.av";

	@BeforeClass
	public static void device() {
		FontDevice.install();
	}

	static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		// getRGB returns packed ARGB, so callers mask with 0xffffff for the colour or shift by 24
		// for the alpha.
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	@Test
	public void readFileFormsKeepStateAndLoadPictures() {
		Animate a = new Animate();
		a.setPosition(100, 200);
		a.hMirror = true;
		a.readFile(AV, "/sys/pics/", 0);
		assertEquals(AV, a.av.filepath);
		assertEquals(2, a.getActLength());
		assertEquals(3, a.getFrameLength(0));
		assertEquals(2, a.getFrameLength(1));
		// Loading keeps the mirror flag and the position that were set before readFile.
		assertTrue(a.hMirror);
		assertEquals(100, a.xPosition);
		assertEquals(200, a.yPosition);
		assertNotNull(a.av.imgs[0]);
		// The directory without a trailing slash still finds the same picture.
		a.readFile(AV, "/sys/pics", 0);
		assertNotNull(a.av.imgs[0]);
		a.readFile(AV, 1); // 图片目录 = /sys/pics
		assertNotNull(a.av.imgs[0]);
		// 换图：box01.gf 改读 none.gf（不存在）
		a.readFile(AV, "/sys/pics", new String[] {"box01.gf"}, new String[] {"none.gf"}, 0);
		assertNull(a.av.imgs[0]);
		// 全部颜色变白，透明保持透明
		a.readFile(AV, "/sys/pics", null, null, null, new int[] {0xffffff}, 1);
		assertEquals(0xffffffff, pixel(a.av.imgs[0], 4, 12));
		// After recolouring, a pixel with alpha 0 keeps alpha 0.
		assertEquals(0, pixel(a.av.imgs[0], 0, 0) >>> 24);
		a.readFile("/sys/none.av", 0);
		// A missing file leaves av null, and getActLength then reports 0 instead of failing.
		assertNull(a.av);
		assertEquals(0, a.getActLength());
	}

	@Test
	public void actAndFrameRules() {
		Animate a = new Animate();
		a.readFile(AV, "/sys/pics", 0);
		a.setFrame(2);
		a.setAct(0); // 同一动作：帧不变
		assertEquals(2, a.getFrame());
		a.setAct(1);
		assertEquals(1, a.getActID());
		assertEquals(0, a.getFrame());
		a.setAct(-3); // 不存在的动作不变
		a.setAct(5);
		assertEquals(1, a.getActID());
		// Act 1 has two frames, so two non-looping steps stop at frame 1, and a looping step wraps
		// to 0.
		a.nextFrame(false);
		a.nextFrame(false);
		assertEquals(1, a.getFrame()); // 停在最后一帧
		a.nextFrame(true);
		assertEquals(0, a.getFrame());
		a.setAct(0);
		a.playTo(1, -1); // 从0向后退，在动作内绕到最后一帧
		assertEquals(2, a.getFrame());
		a.playTo(1, -1);
		a.playTo(1, -1);
		assertEquals(1, a.getFrame());
		// A frame past the end is clamped to the act's last frame, which is 2 in act 0.
		a.setFrame(9);
		assertEquals(2, a.getFrame());
	}

	@Test
	public void blocksAreFreshAndInPositionCoordinates() {
		Animate a = new Animate();
		a.readFile(AV, "/sys/pics", 0);
		a.setPosition(100, 200);
		short[] b = a.getBlockByFrame(0, 1);
		// The frame box (-8,-8,16,8) is shifted by the position (100,200), giving 92,192 with the
		// size unchanged.
		assertArrayEquals(new short[] {92, 192, 16, 8}, b);
		b[0] = 0;
		// The test expects each call to return a new array, so editing b leaves later results
		// unchanged.
		assertArrayEquals(new short[] {92, 192, 16, 8}, a.getBlock(1));
		assertNull(a.getBlock(2));
		// getMaxSize reports the raw extent and is not shifted by the position.
		assertArrayEquals(new short[] {-8, -16, 16, 16}, a.getMaxSize());
		MyLayer l = new MyLayer();
		l.type = 1;
		l.ani = a;
		l.setPosition(50, 60);
		// A type 1 MyLayer answers through its ani but uses its own position: 50 - 8 = 42 and 60 -
		// 8 = 52.
		assertArrayEquals(new short[] {42, 52, 16, 8}, l.getBlock(1));
	}

	@Test
	public void paintDrawsAtAnchorAndFlippedBelowWithoutAdvancing() {
		Animate a = new Animate();
		a.readFile(AV, "/sys/pics", 0);
		Image img = Image.createImage(16, 32);
		Graphics g = img.getGraphics();
		a.setPosition(8, 16);
		a.paint(g);
		// Painting the reflection after the normal paint leaves the frame at 0, so painting never
		// advances the animation.
		a.paint(g, false, true);
		assertEquals(0, a.getFrame());
		// 第0帧：第4行为箱盖(棕)，第8行为深色线；倒影中第r行画在 31-r
		assertEquals(0x8B5A2B, pixel(img, 8, 4) & 0xffffff);
		assertEquals(0x4A2F14, pixel(img, 8, 8) & 0xffffff);
		assertEquals(0x8B5A2B, pixel(img, 8, 27) & 0xffffff);
		assertEquals(0x4A2F14, pixel(img, 8, 23) & 0xffffff);
		a.av.createAlphaPics(60, 1);
		// An alpha of 60 percent gives 255 * 0.6 = 153 in the water pictures.
		assertEquals(153, pixel(a.av.imgInWater[0], 8, 4) >>> 24);
	}
}

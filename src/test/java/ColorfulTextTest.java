/*
 * Checks how ColorfulText turns markup into rows at a fixed width and how it pages through those
 * rows. The row helper reads the internal rows Vector directly, so the tests compare each laid-out
 * element and its colour, not the pixels drawn. Paging is set up by setSize and addText and then
 * setTextPageCount, and only after that do upDownByPage and isLastPage apply.
 */
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** ColorfulText: 标记排成行, 按页翻看 */
public class ColorfulTextTest {
	@BeforeClass
	public static void device() {
		FontDevice.install();
	}

	/** 一行的元素: 文字写成 "文字/颜色", 图片写成 "[img]", 以空格分开 */
	static String row(ColorfulText ct, int r) {
		// Each row is a pair of Vectors: element i of row[0] is a String or an image, and element
		// i of row[1] is an int[] whose index 2 holds that element's colour.
		Vector[] row = (Vector[]) ct.rows.elementAt(r);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < row[0].size(); i++) {
			Object o = row[0].elementAt(i);
			sb.append(i > 0 ? " " : "").append(o instanceof String
					? o + "/" + Integer.toHexString(((int[]) row[1].elementAt(i))[2]) : "[img]");
		}
		return sb.toString();
	}

	@Test
	public void markupIsLaidIntoRowsAtTheWidth() {
		int cw = Tools.myFont.charWidth('一');
		Image pic = Pool.getImageFromPool("/sys/arrow01.png");
		// The expected rows assume the picture is wider than one character but shares a
		// 4-character row with one more, so the test is skipped on any other font or image.
		assumeTrue(pic != null && pic.getWidth() > cw && pic.getWidth() + cw <= 4 * cw);
		ColorfulText ct = new ColorfulText();
		ct.setPosotion(0, 0);
		ct.setSize(4 * cw, 100);
		// At a width of four characters, "|" forces a break, "<1>…</>" switches to
		// Artifacts.color1[1] and back, and the image goes inline; a second addText keeps its
		// leading spaces and breaks at the newline.
		ct.addText("一二<1>三四五</>六|七八九<img>/sys/arrow01.png</>十", "|", 0x373737);
		ct.addText("  甲\n乙", null, 0xff);
		String c1 = Integer.toHexString(Artifacts.color1[1]);
		String[] rows = { "一二/373737 三四/" + c1, "五/" + c1 + " 六/373737", "七八九/373737",
				"[img] 十/373737", "  甲/ff", "乙/ff" };
		assertEquals(rows.length, ct.getTextTotalRows());
		for (int r = 0; r < rows.length; r++) {
			assertEquals(rows[r], row(ct, r));
		}
		// Every row adds FONT_ROW_SPACE, and the picture adds however much it is taller than one
		// row.
		assertEquals(rows.length * Tools.FONT_ROW_SPACE + Math.max(0, pic.getHeight() - Tools.FONT_ROW_SPACE), ct.getTextH());
	}

	@Test
	public void pagesHoldWhatFitsAndOnlyUpAndDownTurnThem() {
		ColorfulText ct = new ColorfulText();
		ct.setPosotion(0, 0);
		ct.setSize(200, Tools.FONT_ROW_SPACE * 3);
		ct.addText("1|2|3|4|5|6|7", "|", 0);
		ct.setTextPageCount();
		assertFalse(ct.isLastPage());
		// Values other than 6 and 1 must leave the page alone, which the assertions after them
		// show.
		int[] ignored = { 2, 5, 8, 0, -1 };
		for (int i = 0; i < ignored.length; i++) {
			ct.upDownByPage(ignored[i]);
		}
		ct.upDownByPage(6);
		assertFalse("3 pages: rows 1-3, 4-6, 7", ct.isLastPage());
		ct.upDownByPage(6);
		assertTrue(ct.isLastPage());
		ct.upDownByPage(6);
		ct.upDownByPage(1);
		// Trace: 6, 6 reach page 3 of 3; a further 6 stays there, and 1 goes back to page 2.
		assertFalse("no page past the last", ct.isLastPage());
		ct.upDownByPage(1);
		ct.upDownByPage(1);
		ct.upDownByPage(6);
		ct.upDownByPage(6);
		// 1, 1 go from page 2 to page 1 and then hold there, so 6, 6 land on page 3; had 1 gone
		// below the first page, this would end on page 2.
		assertTrue("no page before the first", ct.isLastPage());

		ColorfulText one = new ColorfulText();
		one.setSize(200, Tools.FONT_ROW_SPACE * 3);
		one.addText("1|2|3", "|", 0);
		one.setTextPageCount();
		// Three rows fill exactly one page of three rows, so the first page is already the last.
		assertTrue(one.isLastPage());
	}
}

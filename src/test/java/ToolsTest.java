/*
 * Feeds the text-table parser and the array helpers with strings shaped like the game's data
 * files. It checks tag matching, key lookup, row parsing and the rules for removing and adding.
 * The font device is installed once before the tests.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tools 的文本表读取与数组工具, 用数据文件的格式 */
public class ToolsTest {
	@BeforeClass
	public static void device() {
		FontDevice.install();
	}

	// team.txt 式的嵌套块, CRLF 行尾
	static final String TEAM = "money=500\r\ndefault=3,1\r\ndefaultChapter=2\r\n"
			+ "role1:\r\nbaseInfo:\r\nlv=1\r\nexp=0\r\nhp=120\r\nend\r\n"
			+ "attack:\r\nactStep:\r\n1=1,3,0\r\nactStepEnd\r\npic=legend.png\r\nattackEnd\r\n"
			+ "equipBag:\r\n1=101,102\r\n2=\r\nend\r\nrole1end\r\n"
			+ "role:\r\n3\t店小二\t\tface03\r\n\r\n4\t掌柜\r\nroleEnd\r\n";

	@Test
	public void blocksMatchWholeTagsAtLineStart() {
		// The result runs from just after the start tag to just before the end tag, and the CRLFs
		// are kept.
		String role = Tools.getSubString(TEAM, "role1:", "role1end");
		// "end" 不匹配 "actStepEnd"/"attackEnd"/"legend.png"
		String attack = Tools.getSubString(role, "attack:", "attackEnd");
		assertEquals("\r\nactStep:\r\n1=1,3,0\r\nactStepEnd\r\npic=legend.png\r\n", attack);
		// Tag matching is case-sensitive. A missing tag or null text gives null.
		assertNull("大小写不同的结束标签不算", Tools.getSubString(TEAM, "role1:", "role1End"));
		assertNull(Tools.getSubString(TEAM, "role2:", "role2end"));
		assertNull(Tools.getSubString(null, "role1:", "role1end"));
	}

	@Test
	public void propertiesMatchWholeKeys() {
		// "default" must not match "defaultChapter", and the value is split at commas into shorts.
		assertArrayEquals(new short[] { 3, 1 }, Tools.getShortArrProperty(TEAM, "default"));
		assertEquals(2, Tools.getByteProperty(TEAM, "defaultChapter"));
		assertEquals(500, Tools.getIntProperty(TEAM, "money"));
		// "pic" sits inside a nested block and is still found, so lookup scans the whole text. A
		// null text gives 0 for a byte value.
		assertEquals("legend.png", Tools.getStrProperty(TEAM, "pic"));
		assertNull(Tools.getShortArrProperty(TEAM, "skill"));
		assertEquals(0, Tools.getByteProperty(null, "amount"));
	}

	@Test
	public void lineArraysDropLabelsAndKeepRowShape() {
		String role = Tools.getSubString(TEAM, "role1:", "role1end");
		// The label before "=" on each line is dropped, and the value becomes one element.
		assertArrayEquals(new int[] { 1, 0, 120 }, Tools.getIntLineArrEx(role, "baseInfo:", "end", "="));
		short[][] bag = Tools.getShortLineArrEx2(role, "equipBag:", "end", "=");
		assertArrayEquals(new short[] { 101, 102 }, bag[0]);
		// The line "2=" has no value. It becomes a null row but still counts, so the length is 2.
		assertEquals("空值行是null行", 2, bag.length);
		assertNull(bag[1]);
		assertArrayEquals(new byte[] { 1, 3, 0 }, Tools.getByteLineArrEx2(role, "actStep:", "actStepEnd", "=")[0]);
		// TAB 行: 中间的空列保留, 空行跳过, 行长可不同
		String[][] rows = Tools.getStrLineArrEx2(TEAM, "role:", "roleEnd", null, "\t");
		assertArrayEquals(new String[] { "3", "店小二", "", "face03" }, rows[0]);
		assertArrayEquals(new String[] { "4", "掌柜" }, rows[1]);
		assertEquals(2, rows.length);
		// This form yields one value per line, here the text after the first tab.
		assertArrayEquals(new String[] { "店小二", "掌柜" },
				Tools.getStrLineArrEx("role:\r\n3\t店小二\r\n4\t掌柜\r\nend", "role:", "end", "\t", null));
		assertNull(Tools.getShortLineArrEx2(role, "itemBag:", "end", "="));
	}

	@Test
	public void removeByIndexTrimsFromEndAndEmptiesToNull() {
		short[] a = { 5, 6, 7 };
		// Removal by int index trims from the end when the index is past the end, and it returns a
		// new array. Removing the last element gives null. The short overload removes by value,
		// and an absent value returns the same contents.
		assertArrayEquals(new short[] { 5, 6 }, Tools.removeOneFromShortArr(a, 9));
		assertArrayEquals(new short[] { 6, 7 }, Tools.removeOneFromShortArr(a, 0));
		assertArrayEquals("原数组不变", new short[] { 5, 6, 7 }, a);
		assertNull(Tools.removeOneFromStrArr(new String[] { "x" }, 0));
		assertArrayEquals(new short[] { 5, 7 }, Tools.removeOneFromShortArr(a, (short) 6));
		assertArrayEquals(new short[] { 5, 6, 7 }, Tools.removeOneFromShortArr(a, (short) 9));
	}

	@Test
	public void clipsOfAnImageWhoseHeightIsNotWholeCellsStopAtTheLastWholeRow() {
		// 40x50 切 20x20: 两行共4格, 下面10像素不成格
		Image[] cells = MyTools.getImageOfClip(Image.createImage(40, 50), 20, 20, new short[] { 4, 1 });
		assertNotNull(cells);
		assertEquals(20, cells[0].getHeight());
	}

	@Test
	public void removeByValueAndContain() {
		// Every copy of the value is removed, and an empty result is null. A null array contains
		// nothing.
		assertArrayEquals(new byte[] { 0, 2, 3 }, Tools.removeNumberFromByteArr(new byte[] { 0, 1, 2, 3 }, 1));
		assertNull(Tools.removeNumberFromIntArr(new int[] { 4, 4 }, 4));
		assertFalse(Tools.intArrContain((int[]) null, 0));
		assertTrue(Tools.intArrContain(new short[] { 3, 9 }, 9));
		// Adding a null row to a null array still gives one row.
		short[][] rows = Tools.addToShortArr2(null, null);
		assertEquals("null行也要追加", 1, rows.length);
	}
}

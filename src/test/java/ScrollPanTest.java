/*
 * Checks how ScrollPan moves the selection with up, down, left and right, with or without
 * wrap-around, in a one-column list and in a three-column grid. It also checks that paint brings
 * topRow into line with a selectedIndex written from outside. pan() adds n items with ids starting
 * at 100 and then sizes the cells and the area; walk records the selection after each key.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** ScrollPan: 选中项在列表和网格中移动、首尾相接, 滚动位置跟随外部设置的selectedIndex */
public class ScrollPanTest {
	@BeforeClass
	public static void device() {
		FontDevice.install();
	}

	static ScrollPan pan(int n, int columnW, int panW, int panH) {
		ScrollPan p = new ScrollPan();
		for (int i = 0; i < n; i++) {
			p.addItem("项" + i, null, 0, 0, 0, 100 + i, 1, 0);
		}
		// With 20-wide cells in a 65-wide area the grid holds the three columns shown below; with
		// 60 in 60 it is a single-column list.
		p.setRowH_ColumnW(columnW, 10);
		p.setPanArea(0, 0, panW, panH);
		return p;
	}

	/** 从from起依次按键(u d l r), 返回每步后的选中项 */
	static String walk(ScrollPan p, int from, String keys, boolean loop) {
		// The start is written straight into selectedIndex, as other code would set it, before any
		// move.
		p.selectedIndex = (short) from;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < keys.length(); i++) {
			char k = keys.charAt(i);
			if (k == 'u') p.upItem(loop);
			if (k == 'd') p.downItem(loop);
			if (k == 'l') p.leftItem(loop);
			if (k == 'r') p.rightItem(loop);
			sb.append(p.selectedIndex).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void selectionMovesAndWrapsOverListAndGrid() {
		ScrollPan list = pan(5, 60, 60, 100);
		// List trace from 2: down gives 3, then 4, then wraps to 0, and up wraps back to 4.
		assertEquals("3 4 0 4", walk(list, 2, "dddu", true));
		assertEquals("4 4", walk(list, 3, "dd", false));
		// 7项3列: 0 1 2 / 3 4 5 / 6
		ScrollPan grid = pan(7, 20, 65, 100);
		// Grid trace from 1: down gives 4; below 4 there is no item 7, so it lands on 6, the last;
		// down wraps to 0 and up wraps to 6.
		assertEquals("4 6 0 6", walk(grid, 1, "dddu", true));
		// Going up from 2 wraps to 5, the lowest item in that column, since the last row has no
		// third item.
		assertEquals("5 2", walk(grid, 2, "uu", true));
		assertEquals("6 0 6", walk(grid, 0, "lrl", true));
		assertEquals("0 0", walk(grid, 0, "lu", false));
		assertEquals("6 6", walk(grid, 6, "rd", false));
		grid.clearItem();
		// With no items, every move leaves index 0, and the selected id reads -1.
		assertEquals("0 0 0 0", walk(grid, 0, "udlr", true));
		assertEquals(-1, grid.getSelectedItemId());
	}

	@Test
	public void paintScrollsToASelectionSetFromOutside() {
		ScrollPan p = pan(10, 60, 60, 40);
		p.showSelect = false;
		Image screen = Image.createImage(80, 60);
		int[] sel = { 7, 5, 1, 2, 9 };
		// Rows of 10 in a 40-high area show four rows, and the view scrolls only as far as needed:
		// 7 puts the top at 4, 5 is visible already, 1 moves it to 1, 2 stays, and 9 puts it at 6.
		int[] top = { 4, 4, 1, 1, 6 };
		for (int i = 0; i < sel.length; i++) {
			p.selectedIndex = (short) sel[i];
			p.paint(screen.getGraphics());
			assertEquals("selected " + sel[i], top[i], p.topRow);
		}
	}
}

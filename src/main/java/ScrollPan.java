/*
 * A selectable list or grid of icon-plus-name items, stored in three parallel Vectors. Items are
 * laid out in as many columns as panW / columnW allows. The up, down, left and right methods move
 * selectedIndex with optional wrapping. paint derives topRow from the selection so the selected
 * row is always visible, clips drawing to the panel, and adds a scrollbar when there are more rows
 * than fit.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 可选择的列表/网格面板: 每项为 图标+名称(+数量), 列宽小于面板宽时按行排成网格, 行多时滚动.
 */
final class ScrollPan {
	static int scrollBarBackColor = 0x6F5B47;
	static int scrollBarFaceColor = 0xFBEFEB;

	/** 当前选中项, 调用者可直接改写; paint时据此算出滚动位置 */
	short selectedIndex;
	/** 是否画选中框 */
	boolean showSelect = true;
	/** >1: 画图标和名称, 否则只画名称 */
	byte showtype = Config.pansShowType;
	/** 0: 只画名称; 1: 名称右侧再画数量 */
	byte type;
	/** 名称在列中水平居中 */
	boolean isHCENTER;
	/** 行不满面板时, 所有行在面板中垂直居中 */
	boolean isVCENTER;
	/** 战斗中的技能/道具面板 */
	boolean special;

	private Vector names = new Vector();
	private Vector icons = new Vector();
	/** 每项 {clipW, clipH, clipIndex, id, count, color} */
	private Vector datas = new Vector();
	private int columnW, rowH = Tools.FONT_ROW_SPACE;
	private int panX, panY, panW, panH;
	/** 第一个可见行 */
	int topRow;

	/**
	 * @param icon 图标图片(按clipW x clipH切格), 为null时不画图标
	 * @param clipIndex 图标格号, 从0开始
	 * @param id getSelectedItemId()返回的值
	 * @param count type为1时显示的数量
	 * @param color 名称颜色
	 */
	void addItem(String name, Image icon, int clipW, int clipH, int clipIndex, int id, int count, int color) {
		names.addElement(name);
		icons.addElement(icon);
		datas.addElement(new int[] { clipW, clipH, clipIndex, id, count, color });
	}

	/** 只清除各项, 选中项和面板设置不变 */
	void clearItem() {
		names.removeAllElements();
		icons.removeAllElements();
		datas.removeAllElements();
	}

	int getSize() {
		return names.size();
	}

	/** 选中项的id, 无选中项时为-1 */
	short getSelectedItemId() {
		return selectedIndex >= 0 && selectedIndex < getSize() ? (short) ((int[]) datas.elementAt(selectedIndex))[3] : -1;
	}

	/** 选中项的名称, 无选中项时为"" */
	String getSelectedItemName() {
		return selectedIndex >= 0 && selectedIndex < getSize() ? (String) names.elementAt(selectedIndex) : "";
	}

	/** 注意参数顺序: 先列宽, 后行高 */
	void setRowH_ColumnW(int columnW, int rowH) {
		this.columnW = columnW;
		this.rowH = rowH;
	}

	void setPanArea(int x, int y, int w, int h) {
		panX = x;
		panY = y;
		panW = w;
		panH = h;
	}

	/** 列数, 由最近一次设置的面板宽和列宽得出 */
	private int columns() {
		// With no column width, or one not smaller than the panel, the list is a single column; a
		// 150-wide panel with 48-wide columns gives 3 columns.
		return columnW > 0 && panW > columnW ? panW / columnW : 1;
	}

	/** 上移一行; isLoop: 在首行时转到末行的同一列 */
	void upItem(boolean isLoop) {
		// i is computed before the empty check, but it is used only when there are items.
		int n = getSize(), cols = columns(), i = selectedIndex - cols;
		if (n == 0) {
			return;
		}
		if (i < 0) {
			if (!isLoop) {
				return;
			}
			// On wrap the target is the same column in the last row, or the row above if that cell
			// is empty: with 10 items in 4 columns, index 1 goes to 9 and index 3 goes to 7.
			i = (n - 1) / cols * cols + selectedIndex % cols;
			if (i >= n) {
				i -= cols;
			}
		}
		selectedIndex = (short) i;
	}

	/** 下移一行; 下一行在此列无项时到最后一项; isLoop: 在末行时转到首行的同一列 */
	void downItem(boolean isLoop) {
		int n = getSize(), cols = columns(), i = selectedIndex + cols;
		if (n == 0) {
			return;
		}
		if (i >= n) {
			// From a row above the last, a missing cell below falls back to the last item: with 10
			// items in 4 columns, index 7 goes to 9. From the last row, isLoop sends 9 to 1.
			if (selectedIndex / cols < (n - 1) / cols) {
				i = n - 1;
			} else if (isLoop) {
				i = selectedIndex % cols;
			} else {
				return;
			}
		}
		selectedIndex = (short) i;
	}

	/** 前移一项; isLoop: 在第一项时转到最后一项 */
	void leftItem(boolean isLoop) {
		int n = getSize();
		if (n > 0 && (selectedIndex > 0 || isLoop)) {
			selectedIndex = (short) ((selectedIndex - 1 + n) % n);
		}
	}

	/** 后移一项; isLoop: 在最后一项时转到第一项 */
	void rightItem(boolean isLoop) {
		int n = getSize();
		if (n > 0 && (selectedIndex < n - 1 || isLoop)) {
			selectedIndex = (short) ((selectedIndex + 1) % n);
		}
	}

	/**
	 * 在面板区域内画可见的行, 先按selectedIndex调整topRow使选中行可见; 多出的宽度平分给各列; 行超出时在面板右边外侧画滚动条
	 */
	void paint(Graphics g) {
		int n = getSize();
		if (n == 0 || rowH <= 0) {
			return;
		}
		int cols = columns();
		// Integer division spreads the extra width across the columns: a 150-wide panel in 3
		// columns gives 50-wide cells.
		int cw = panW / cols;
		int rows = (n + cols - 1) / cols;
		int vis = Math.max(1, panH / rowH);
		int selRow = selectedIndex / cols;
		if (selRow < topRow) {
			topRow = selRow;
		} else if (selRow >= topRow + vis) {
			topRow = selRow - vis + 1;
		}
		// The clamp keeps the last page full; when all rows fit, rows - vis is negative and topRow
		// becomes 0.
		topRow = Math.max(0, Math.min(topRow, rows - vis));
		int y0 = panY;
		if (isVCENTER && rows < vis) {
			y0 += (panH - rows * rowH) / 2;
		}
		// The caller's clip is saved and restored after drawing, so the panel clip does not affect
		// later drawing.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(panX, panY, panW, panH);
		for (int i = topRow * cols; i < n && i < (topRow + vis) * cols; i++) {
			int x = panX + i % cols * cw;
			int y = y0 + (i / cols - topRow) * rowH;
			int[] d = (int[]) datas.elementAt(i);
			Image icon = (Image) icons.elementAt(i);
			String name = (String) names.elementAt(i);
			int iconW = showtype > 1 && icon != null && d[0] > 0 ? d[0] + 2 : 0;
			int tx = x + 2;
			if (isHCENTER) {
				tx = x + (cw - iconW - Tools.myFont.stringWidth(name)) / 2;
			}
			if (iconW > 0) {
				Tools.drawClipImg(g, icon, d[0], d[1], d[2], tx, y + rowH / 2, Graphics.LEFT | Graphics.VCENTER, 0);
			}
			int ty = y + (rowH - Tools.FONT_ROW_SPACE) / 2;
			g.setColor(d[5]);
			g.drawString(name, tx + iconW, ty, Graphics.LEFT | Graphics.TOP);
			if (type == 1) {
				g.drawString(String.valueOf(d[4]), x + cw - 2, ty, Graphics.RIGHT | Graphics.TOP);
			}
			if (showSelect && i == selectedIndex) {
				SystemPan.drawSelectedFrame(g, x, y, cw, rowH, true, false);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
		if (rows > vis) {
			// Thumb size is the visible share of the rows, and its position is topRow as a
			// percentage of the largest topRow; rows > vis keeps the divisor above zero.
			MyTools.drawScrollBar(g, panX + panW, panY, panH, scrollBarBackColor, scrollBarFaceColor, vis * 100 / rows, topRow * 100 / (rows - vis), 3);
		}
	}
}

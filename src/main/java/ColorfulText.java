/*
 * Lays out marked-up text and images as a list of rows, then draws them clipped to a view
 * rectangle, either one page at a time or as a slow auto-scroll. Elements collect in the three
 * temp vectors, which always grow together, and addOneRow moves them into rows as one row and
 * records its height in rowH. setTextPageCount splits rows into pages by heightOfView; it must run
 * again after rows are added and before drawTextByPage or upDownByPage. Wrapping reads width while
 * text is added, so setSize comes first.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 彩色图文: 文字按宽度折行, 可夹带颜色段和图片, 按页翻看或自动上下滚动.
 * <p>
 * addText中的标记: "&lt;n&gt;文字&lt;/&gt;" 用 Artifacts.color1[n] 画这段文字, "&lt;img&gt;路径&lt;/&gt;" 插入一张图片.
 * 每行由若干元素组成(文字、图片、图片数组、切格图片、空白), 行高取 FONT_ROW_SPACE 与最高元素的大者.
 */
final class ColorfulText {
	static final byte STR = 0, IMG = 1, IMG_ARR = 2, IMG_BLOCK = 3, SPACE = 4;

	int x, y;
	/** 折行宽度 */
	int width;
	/** 显示区域高度 */
	int heightOfView;
	/** 正在拼的一行: 元素, 元素信息 int[]{宽, 高, 颜色或格宽}, 元素类型 Byte */
	Vector tempVc = new Vector(), tempNewInfos = new Vector(), tempDrawTypes = new Vector();
	/** 已完成的行, 每行 Vector[]{元素, 信息, 类型} */
	Vector rows = new Vector();
	private int[] rowH;
	/** 各页的首行 */
	private int[] pageStart;
	private int page;
	/** drawScrollText的上移量和停顿计数 */
	private int scrollY, scrollDelay;

	void setPosotion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** w 折行宽度, h 显示高度 */
	void setSize(int w, int h) {
		width = w;
		heightOfView = h;
	}

	/**
	 * 把一段文字加成一行或多行(总是另起一行). 超宽折行, 遇到lineSep或"\n"强制换行.
	 * @param lineSep 换行标记, null 表示只按宽度折行
	 * @param color 文字颜色, 也是"&lt;/&gt;"恢复的颜色
	 */
	void addText(String text, String lineSep, int color) {
		StringBuffer sb = new StringBuffer();
		int c = color;
		int rowW = 0;
		int i = 0;
		while (i < text.length()) {
			char ch = text.charAt(i);
			// A newline or lineSep always ends the current row, even an empty one, so two
			// separators in a row leave a blank line.
			if (ch == '\n' || lineSep != null && text.startsWith(lineSep, i)) {
				endRow(sb, c);
				rowW = 0;
				i += ch == '\n' ? 1 : lineSep.length();
				continue;
			}
			// Only a '<' followed somewhere by '>' is tried as a tag. Any other tag falls through,
			// and its '<' is drawn as ordinary text.
			int e = ch == '<' ? text.indexOf('>', i) : -1;
			if (e > 0) {
				String tag = text.substring(i + 1, e);
				if (tag.equals("img")) {
					int end = text.indexOf("</>", e);
					Image img = Pool.getImageFromPool(text.substring(e + 1, end));
					if (img != null) {
						// An image that would overflow starts a new row unless the row is empty,
						// so an image wider than width is still placed.
						if (rowW > 0 && rowW + img.getWidth() > width) {
							endRow(sb, c);
							rowW = 0;
						}
						// Pending text is flushed first so that it keeps its position and color
						// ahead of the image.
						addStr(sb, c);
						addElementOfImage(img);
						rowW += img.getWidth();
					}
					i = end + 3;
					continue;
				} else if (tag.equals("/") || tag.length() == 1 && Character.isDigit(tag.charAt(0))) {
					addStr(sb, c);
					int n = tag.charAt(0) - '0';
					// A digit past the end of the color table, such as 7, falls back to the
					// caller's color, as the closing tag does.
					c = tag.equals("/") || n >= Artifacts.color1.length ? color : Artifacts.color1[n];
					i = e + 1;
					continue;
				}
			}
			// Carriage returns are dropped and take no width.
			if (ch != '\r') {
				int w = Tools.myFont.charWidth(ch);
				// Wrapping is per character. With width 100 and 12-pixel glyphs, the ninth
				// character (96+12 > 100) starts a new row.
				if (rowW > 0 && rowW + w > width) {
					endRow(sb, c);
					rowW = 0;
				}
				sb.append(ch);
				rowW += w;
			}
			i++;
		}
		// The final endRow means every call ends its own row, so consecutive addText calls never
		// share a row.
		endRow(sb, c);
	}

	/** 每个字符串各成一行(或多行) */
	void addText(String[] lines, String lineSep, int color) {
		for (int i = 0; i < lines.length; i++) {
			addText(lines[i], lineSep, color);
		}
	}

	/** 把sb中的文字作为一个元素加入当前行 */
	private void addStr(StringBuffer sb, int color) {
		if (sb.length() > 0) {
			addElementOfStr(sb.toString(), color);
			sb.setLength(0);
		}
	}

	private void endRow(StringBuffer sb, int color) {
		addStr(sb, color);
		addOneRow(tempVc, tempNewInfos, tempDrawTypes);
	}

	private void addElement(Object o, int[] info, byte type) {
		tempVc.addElement(o);
		tempNewInfos.addElement(info);
		tempDrawTypes.addElement(new Byte(type));
	}

	void addElementOfStr(String s, int color) {
		addElement(s, new int[] { Tools.myFont.stringWidth(s), Tools.FONT_ROW_SPACE, color }, STR);
	}

	/** 图片为null(未能读入)时不加 */
	void addElementOfImage(Image img) {
		if (img != null) {
			addElement(img, new int[] { img.getWidth(), img.getHeight() }, IMG);
		}
	}

	/** 一排紧挨着的图片(如切好的数字) */
	void addElementOfImageArr(Image[] imgs) {
		if (imgs != null) {
			int w = 0, h = 0;
			for (int i = 0; i < imgs.length; i++) {
				// The widths add up because the images are drawn side by side; the height is the
				// tallest image.
				w += imgs[i].getWidth();
				h = Math.max(h, imgs[i].getHeight());
			}
			addElement(imgs, new int[] { w, h }, IMG_ARR);
		}
	}

	/** 一排紧挨着的格子, 取自图片sheet(每格cellW x cellH), cells为从1开始的格号 */
	void addElementOfImageBlock_Arr(Image sheet, int cellW, int cellH, short[] cells) {
		// info[2] carries the cell width for drawWord, and the element is as wide as all its cells
		// together.
		addElement(new Object[] { sheet, cells }, new int[] { cells.length * cellW, cellH, cellW }, IMG_BLOCK);
	}

	/** px像素宽的空白 */
	void addElementOfSpace(int px) {
		addElement(null, new int[] { px, 0 }, SPACE);
	}

	/** 把元素组成一行加到末尾, 之后temp*换成新的空容器 */
	void addOneRow(Vector elems, Vector infos, Vector types) {
		int h = Tools.FONT_ROW_SPACE;
		for (int i = 0; i < infos.size(); i++) {
			h = Math.max(h, ((int[]) infos.elementAt(i))[1]);
		}
		// The temp vectors themselves become the stored row. They are then replaced rather than
		// cleared, because the row still refers to them.
		rows.addElement(new Vector[] { elems, infos, types });
		rowH = Tools.addToIntArr(rowH, h);
		tempVc = new Vector();
		tempNewInfos = new Vector();
		tempDrawTypes = new Vector();
	}

	/** 所有行的总高 */
	int getTextH() {
		return sumH(0, rows.size());
	}

	int getTextTotalRows() {
		return rows.size();
	}

	private int sumH(int from, int to) {
		int h = 0;
		for (int i = from; i < to; i++) {
			h += rowH[i];
		}
		return h;
	}

	/** 按heightOfView分页(每页至少一行), 回到第一页; 在最后一次addText之后调用 */
	void setTextPageCount() {
		pageStart = new int[] { 0 };
		page = 0;
		int h = 0;
		for (int i = 0; i < rows.size(); i++) {
			// A row that does not fit starts the next page unless the page is still empty, so a
			// row taller than heightOfView gets a page to itself. With heightOfView 50 and
			// 20-pixel rows, pages start at rows 0, 2 and 4.
			if (h > 0 && h + rowH[i] > heightOfView) {
				pageStart = Tools.addToIntArr(pageStart, i);
				h = 0;
			}
			h += rowH[i];
		}
	}

	/** 画当前页; vAnchor含Graphics.VCENTER时, 不满一屏的内容在显示区域中垂直居中 */
	void drawTextByPage(Graphics g, int vAnchor) {
		// A page's rows run up to the next page start, or to the end on the last page.
		drawRows(g, pageStart[page], isLastPage() ? rows.size() : pageStart[page + 1], vAnchor, 0);
	}

	/** 1(上)翻到上一页, 6(下)翻到下一页, 到头为止; 其他键不理 */
	void upDownByPage(int key) {
		if (key == 1 && page > 0) {
			page--;
		} else if (key == 6 && !isLastPage()) {
			page++;
		}
	}

	boolean isLastPage() {
		// Before setTextPageCount has run, pageStart is null and every page counts as the last.
		return pageStart == null || page >= pageStart.length - 1;
	}

	/**
	 * 画全部行, 超出显示高度时自动上下滚动, 节奏同MyTools.drawScrollText:
	 * 停15次, 每次上移1像素直到末行露出, 再停15次后回到顶部. 每个对象各自计时.
	 * @param type 同MyTools.drawScrollText的type, 只用0(普通文字)
	 */
	void drawScrollText(Graphics g, int type, int vAnchor) {
		drawRows(g, 0, rows.size(), vAnchor, scrollY);
		// Text that fits leaves scrollY at 0.
		int over = getTextH() - heightOfView;
		if (over > 0) {
			if (scrollDelay < 15) {
				scrollDelay++;
			} else if (scrollY < over) {
				scrollY++;
				if (scrollY == over) {
					scrollDelay = 0;
				}
			} else {
				scrollY = 0;
				scrollDelay = 0;
			}
		}
	}

	/** 在(x, y, width, heightOfView)内从上移offY处画第from到to-1行, 每个元素在行内垂直居中 */
	private void drawRows(Graphics g, int from, int to, int vAnchor, int offY) {
		int h = sumH(from, to);
		int ry = y - offY;
		if ((vAnchor & Graphics.VCENTER) != 0 && h < heightOfView) {
			ry += (heightOfView - h) >> 1;
		}
		// The caller's clip is saved and restored afterwards, because clipRect only narrows the
		// current clip.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, width, heightOfView);
		for (int r = from; r < to; r++) {
			// Rows lying wholly above or below the view are skipped, but they still advance ry.
			if (ry < y + heightOfView && ry + rowH[r] > y) {
				Vector[] row = (Vector[]) rows.elementAt(r);
				int ex = x;
				for (int i = 0; i < row[0].size(); i++) {
					Object o = row[0].elementAt(i);
					int[] info = (int[]) row[1].elementAt(i);
					// Each element is centred vertically in its row: a 12-pixel string in a
					// 24-pixel row is drawn 6 pixels down.
					int ey = ry + ((rowH[r] - info[1]) >> 1);
					byte type = ((Byte) row[2].elementAt(i)).byteValue();
					if (type == STR) {
						g.setColor(info[2]);
						g.drawString((String) o, ex, ey, Graphics.LEFT | Graphics.TOP);
					} else if (type == IMG) {
						g.drawImage((Image) o, ex, ey, Graphics.LEFT | Graphics.TOP);
					} else if (type == IMG_ARR) {
						Image[] imgs = (Image[]) o;
						for (int k = 0, kx = ex; k < imgs.length; kx += imgs[k].getWidth(), k++) {
							g.drawImage(imgs[k], kx, ey, Graphics.LEFT | Graphics.TOP);
						}
					} else if (type == IMG_BLOCK) {
						Tools.drawWord(g, (Image) ((Object[]) o)[0], info[2], info[1], (short[]) ((Object[]) o)[1], ex, ey, 0, Graphics.LEFT | Graphics.TOP);
					}
					ex += info[0];
				}
			}
			ry += rowH[r];
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}

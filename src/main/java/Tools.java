/*
 * Static helpers shared across the game, starting with reading UTF-8 text tables: readUTFFile
 * feeds getSubString (through findTag) and getLineValues, whose lines are then split and converted
 * to byte, short or int arrays. Other helpers look up key=value properties, append to and remove
 * from arrays (always building a new array and returning null for an empty result), and test
 * rectangles for intersection. The drawing helpers draw image cells, bitmap-font rows, number
 * images, outlined text and a whole map as one image. null stands for nothing throughout, and each
 * conversion step passes it on instead of failing, so a missing file or block ends as a null
 * result.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 通用工具: 文本表读取、字符串拆分、数组增删、图片切块绘制、描边文字
 * <p>
 * 所有 /bin/*.txt 表格的格式(UTF-8, 行尾 CRLF 或 LF):
 * <pre>
 * key=value             属性, getXxxProperty(text,"key")
 * key=1,2,3             数组属性(逗号分隔), getXxxArrProperty
 * name:                 块开始, 标签独占一行
 * 1=5,3                 块中的行: "标签=值" (keySep "=" 时标签丢弃) 或 a⇥b⇥c (TAB 分列)
 * nameEnd 或 end        块结束, 区分大小写, 标签独占一行
 * </pre>
 */
public class Tools {
	public static final byte MIDP10 = 0;
	public static final byte MIDP20 = 1;
	public static final byte NOKIA = 2;

	public static byte regionType = MIDP20;

	/** 游戏字体 */
	public static Font myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** 一行文字的高度 */
	public static int FONT_ROW_SPACE = myFont.getHeight();
	/** 一个汉字的宽度 */
	public static int FONT_W = myFont.charWidth('国');

	/*************************** 读文件 ***************************/

	/** 读取整个UTF-8文本资源(跳过BOM), 文件不存在返回null */
	public static String readUTFFile(String path) {
		byte[] b = Package.getBytes(path);
		if (b == null) {
			return null;
		}
		try {
			String s = new String(b, "UTF-8");
			// A leading U+FEFF byte-order mark is removed so that the first key or tag can still
			// sit at the start of a line; a decoding failure gives null, like a missing file.
			return s.length() > 0 && s.charAt(0) == '\uFEFF' ? s.substring(1) : s;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 在text中from之后找标签. 标签必须在行首(前面只可有空白);
	 * wholeLine时其后还必须是行尾或空白, 这样 "end" 不会匹配 "attackEnd" 或 "ending.mid"
	 * @return 标签位置, 没有返回-1
	 */
	private static int findTag(String text, String tag, int from, boolean wholeLine) {
		// Each occurrence of tag is checked in turn: walk back over spaces and tabs, then require
		// the start of the text or a newline before them.
		for (int i = text.indexOf(tag, from); i >= 0; i = text.indexOf(tag, i + 1)) {
			int j = i;
			while (j > 0 && (text.charAt(j - 1) == ' ' || text.charAt(j - 1) == '\t')) {
				j--;
			}
			int e = i + tag.length();
			if ((j == 0 || text.charAt(j - 1) == '\n')
					&& (!wholeLine || e >= text.length() || text.charAt(e) <= ' ')) {
				return i;
			}
		}
		return -1;
	}

	/** 取start标签与其后第一个end标签之间的文本; text为null或找不到任一标签返回null */
	public static String getSubString(String text, String start, String end) {
		if (text == null) {
			return null;
		}
		// The search for end starts after the start tag, so the first end after it wins. For
		// "a:\n1\nend" with start "a:", the result is "\n1\n".
		int s = findTag(text, start, 0, true);
		if (s < 0) {
			return null;
		}
		s += start.length();
		int e = findTag(text, end, s, true);
		return e < 0 ? null : text.substring(s, e);
	}

	/*************************** 属性 key=value ***************************/

	/** key=value 行中的 value(去掉两端空白), 没有返回null */
	public static String getStrProperty(String text, String key) {
		if (text == null) {
			return null;
		}
		// Not whole-line, but "hp=" must still begin a line, so it does not match inside
		// "maxhp=5".
		int s = findTag(text, key + "=", 0, false);
		if (s < 0) {
			return null;
		}
		s += key.length() + 1;
		int e = text.indexOf('\n', s);
		// The value runs to the end of the line, and trim also drops a trailing CR. An empty value
		// gives "", which the number getters turn into 0.
		return text.substring(s, e < 0 ? text.length() : e).trim();
	}

	public static byte getByteProperty(String text, String key) {
		return str2byte(getStrProperty(text, key));
	}

	public static short getShortProperty(String text, String key) {
		return str2short(getStrProperty(text, key));
	}

	public static int getIntProperty(String text, String key) {
		return str2int(getStrProperty(text, key));
	}

	public static byte[] getByteArrProperty(String text, String key) {
		// An empty value gives null here rather than {0}, because splitStrToIntArr treats an empty
		// string as nothing.
		return splitStrToByteArr(getStrProperty(text, key), ",");
	}

	public static short[] getShortArrProperty(String text, String key) {
		return splitStrToShortArr(getStrProperty(text, key), ",");
	}

	public static int[] getIntArrProperty(String text, String key) {
		return splitStrToIntArr(getStrProperty(text, key), ",");
	}

	/*************************** 块中的行 ***************************/

	/**
	 * 块中每个非空行的值: keySep不为null且在行中时, 去掉它和它之前的标签; 否则整行是值.
	 * 值按行的顺序排列(标签不决定下标). 没有块或没有行返回null
	 */
	private static String[] getLineValues(String text, String start, String end, String keySep) {
		String[] lines = splitStr(getSubString(text, start, end), "\n");
		String[] values = null;
		for (int i = 0; lines != null && i < lines.length; i++) {
			String line = lines[i];
			// The CR of a CRLF ending is stripped before the blank check and before the value is
			// kept.
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			if (line.trim().length() == 0) {
				continue;
			}
			int k = keySep == null ? -1 : line.indexOf(keySep);
			// Only the first keySep splits the line: "1=5,3" with "=" gives "5,3", and a line
			// without keySep is kept whole.
			values = addToStrArr(values, k < 0 ? line : line.substring(k + keySep.length()));
		}
		return values;
	}

	public static String[] getStrLineArrEx(String text, String start, String end, String keySep) {
		return getLineValues(text, start, end, keySep);
	}

	/** valueSep: 现有调用都传null, 不用 */
	public static String[] getStrLineArrEx(String text, String start, String end, String keySep, String valueSep) {
		return getLineValues(text, start, end, keySep);
	}

	public static byte[] getByteLineArrEx(String text, String start, String end, String keySep) {
		return toByteArr(getIntLineArrEx(text, start, end, keySep));
	}

	public static short[] getShortLineArrEx(String text, String start, String end, String keySep) {
		return toShortArr(getIntLineArrEx(text, start, end, keySep));
	}

	public static int[] getIntLineArrEx(String text, String start, String end, String keySep) {
		return toIntArr(getLineValues(text, start, end, keySep));
	}

	/** 每行一组, 值按逗号分列 */
	public static String[][] getStrLineArrEx2(String text, String start, String end, String keySep) {
		return getStrLineArrEx2(text, start, end, keySep, ",");
	}

	/** 每行一组, 值按fieldSep分列(保留中间的空列); 值为空的行得到null */
	public static String[][] getStrLineArrEx2(String text, String start, String end, String keySep, String fieldSep) {
		String[] v = getLineValues(text, start, end, keySep);
		if (v == null) {
			return null;
		}
		String[][] r = new String[v.length][];
		for (int i = 0; i < v.length; i++) {
			// Blank lines were already dropped by getLineValues, so a null row comes only from a
			// line whose text after keySep is blank, such as "3=". Empty columns are kept, so two
			// adjacent separators give an empty string between them.
			r[i] = v[i].trim().length() == 0 ? null : splitStr(v[i], fieldSep);
		}
		return r;
	}

	public static byte[][] getByteLineArrEx2(String text, String start, String end, String keySep) {
		String[][] v = getStrLineArrEx2(text, start, end, keySep);
		if (v == null) {
			return null;
		}
		byte[][] r = new byte[v.length][];
		for (int i = 0; i < v.length; i++) {
			// Each column becomes a number (0 when it is not numeric) and is then narrowed, so 300
			// becomes 44 as a byte.
			r[i] = toByteArr(toIntArr(v[i]));
		}
		return r;
	}

	public static short[][] getShortLineArrEx2(String text, String start, String end, String keySep) {
		String[][] v = getStrLineArrEx2(text, start, end, keySep);
		if (v == null) {
			return null;
		}
		short[][] r = new short[v.length][];
		for (int i = 0; i < v.length; i++) {
			r[i] = toShortArr(toIntArr(v[i]));
		}
		return r;
	}

	/*************************** 拆分与数字 ***************************/

	/** 去掉空白后转成数字, null/空/非数字得0 */
	public static int str2int(String s) {
		try {
			// A null string throws inside the try and also gives 0, as does a value outside the
			// int range.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static short str2short(String s) {
		// Narrowing keeps the low 16 bits, so 70000 becomes 4464.
		return (short) str2int(s);
	}

	public static byte str2byte(String s) {
		return (byte) str2int(s);
	}

	/** 按sep拆分(保留空段), s为null返回null */
	public static String[] splitStr(String s, String sep) {
		if (s == null) {
			return null;
		}
		Vector v = new Vector();
		int from = 0;
		// Each match closes a piece, and the text after the last separator is always added: "a,,b"
		// gives {"a","","b"}, "a," gives {"a",""} and "" gives {""}.
		for (int k = s.indexOf(sep); k >= 0; k = s.indexOf(sep, from)) {
			v.addElement(s.substring(from, k));
			from = k + sep.length();
		}
		v.addElement(s.substring(from));
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/** 按sep拆分, 去掉空段, 每段再按宽度maxWidth折行 */
	public static String[] splitStr(String s, String sep, int maxWidth) {
		String[] p = splitStr(s, sep);
		String[] r = null;
		for (int i = 0; p != null && i < p.length; i++) {
			// Empty pieces are dropped before wrapping, so "x||y" yields lines only for x and y;
			// null input gives null.
			if (p[i].length() > 0) {
				String[] w = splitStringByWidth(p[i], maxWidth);
				for (int j = 0; j < w.length; j++) {
					r = addToStrArr(r, w[j]);
				}
			}
		}
		return r;
	}

	/** 按myFont逐字折行, 每行不超过maxWidth像素(至少一个字); 空串得到一个空行 */
	public static String[] splitStringByWidth(String s, int maxWidth) {
		String[] r = null;
		int start = 0;
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			int cw = myFont.charWidth(s.charAt(i));
			// Breaks before the character that would pass maxWidth, but never on an empty line, so
			// a character wider than maxWidth still gets a line of its own. With every character
			// 10 wide and maxWidth 25, "abcde" gives "ab", "cd", "e".
			if (w + cw > maxWidth && i > start) {
				r = addToStrArr(r, s.substring(start, i));
				start = i;
				w = 0;
			}
			w += cw;
		}
		return addToStrArr(r, s.substring(start));
	}

	/** "5,6" -> {5,6}; null或空串返回null */
	public static int[] splitStrToIntArr(String s, String sep) {
		// The empty-string check matters because splitStr("") gives {""}, which would otherwise
		// become {0}.
		return s == null || s.length() == 0 ? null : toIntArr(splitStr(s, sep));
	}

	public static short[] splitStrToShortArr(String s, String sep) {
		return toShortArr(splitStrToIntArr(s, sep));
	}

	public static byte[] splitStrToByteArr(String s, String sep) {
		return toByteArr(splitStrToIntArr(s, sep));
	}

	/** 各段转成数字; null得null */
	private static int[] toIntArr(String[] p) {
		if (p == null) {
			return null;
		}
		int[] r = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			r[i] = str2int(p[i]);
		}
		return r;
	}

	private static short[] toShortArr(int[] v) {
		if (v == null) {
			return null;
		}
		short[] r = new short[v.length];
		for (int i = 0; i < v.length; i++) {
			r[i] = (short) v[i];
		}
		return r;
	}

	private static byte[] toByteArr(int[] v) {
		if (v == null) {
			return null;
		}
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			r[i] = (byte) v[i];
		}
		return r;
	}

	/** "1,5|2,30" -> {{1,5},{2,30}} */
	public static int[][] splitStrToIntArr2(String s, String rowSep, String colSep) {
		String[] p = splitStr(s, rowSep);
		if (p == null) {
			return null;
		}
		int[][] r = new int[p.length][];
		for (int i = 0; i < p.length; i++) {
			// Each row is split again on colSep, and an empty row, such as the middle one of
			// "1,5||2", becomes null.
			r[i] = splitStrToIntArr(p[i], colSep);
		}
		return r;
	}

	public static short[][] splitStrToShortArr2(String s, String rowSep, String colSep) {
		String[] p = splitStr(s, rowSep);
		if (p == null) {
			return null;
		}
		short[][] r = new short[p.length][];
		for (int i = 0; i < p.length; i++) {
			r[i] = splitStrToShortArr(p[i], colSep);
		}
		return r;
	}

	/** 数字的字符数(含负号), 与drawNumberImage画出的格数一致 */
	public static int getNumberLength(int n) {
		// -120 gives 4, matching the four cells drawn for '-', '1', '2' and '0'.
		return String.valueOf(n).length();
	}

	/*************************** 数组 ***************************/

	public static short[] addToShortArr(short[] a, int v) {
		int n = a == null ? 0 : a.length;
		short[] r = new short[n + 1];
		if (a != null) {
			// Each add copies the whole array into a new one that is one longer; the array passed
			// in is never changed, so callers must keep the return value.
			System.arraycopy(a, 0, r, 0, n);
		}
		r[n] = (short) v;
		return r;
	}

	public static byte[] addToByteArr(byte[] a, int v) {
		int n = a == null ? 0 : a.length;
		byte[] r = new byte[n + 1];
		if (a != null) {
			System.arraycopy(a, 0, r, 0, n);
		}
		r[n] = (byte) v;
		return r;
	}

	public static int[] addToIntArr(int[] a, int v) {
		int n = a == null ? 0 : a.length;
		int[] r = new int[n + 1];
		if (a != null) {
			System.arraycopy(a, 0, r, 0, n);
		}
		r[n] = v;
		return r;
	}

	public static String[] addToStrArr(String[] a, String v) {
		int n = a == null ? 0 : a.length;
		String[] r = new String[n + 1];
		if (a != null) {
			System.arraycopy(a, 0, r, 0, n);
		}
		r[n] = v;
		return r;
	}

	/** 追加一行(可以是null) */
	public static short[][] addToShortArr2(short[][] a, short[] v) {
		int n = a == null ? 0 : a.length;
		short[][] r = new short[n + 1][];
		if (a != null) {
			System.arraycopy(a, 0, r, 0, n);
		}
		r[n] = v;
		return r;
	}

	public static byte[][] addToByteArr2(byte[][] a, byte[] v) {
		int n = a == null ? 0 : a.length;
		byte[][] r = new byte[n + 1][];
		if (a != null) {
			System.arraycopy(a, 0, r, 0, n);
		}
		r[n] = v;
		return r;
	}

	/**
	 * removeOneFromXxxArr 的共同部分(规则同 MyTools.removeOneFromAniArr): 把a中除下标index外的元素
	 * 拷到r(长度len=a.length-1). index超出末尾时去掉最后一个. 调用者在a为null或只有一个元素时返回null
	 */
	private static Object cutOut(Object a, Object r, int index, int len) {
		// An index past the end removes the last element: for length 4, len is 3 and index 9
		// becomes 3, so a[0..2] is copied and nothing after it.
		if (index > len) {
			index = len;
		}
		System.arraycopy(a, 0, r, 0, index);
		System.arraycopy(a, index + 1, r, index, len - index);
		return r;
	}

	/** 删掉下标index(超出末尾则删最后一个); 删空返回null; 原数组不变 */
	public static short[] removeOneFromShortArr(short[] a, int index) {
		// An int argument selects this index overload; removing by value needs a short argument,
		// because Java picks the int version for int expressions.
		return a == null || a.length <= 1 ? null : (short[]) cutOut(a, new short[a.length - 1], index, a.length - 1);
	}

	/** 删掉第一个等于value的元素(没有则原样返回); 删空返回null */
	public static short[] removeOneFromShortArr(short[] a, short value) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == value) {
				return removeOneFromShortArr(a, i);
			}
		}
		return a;
	}

	public static byte[] removeOneFromByteArr(byte[] a, int index) {
		return a == null || a.length <= 1 ? null : (byte[]) cutOut(a, new byte[a.length - 1], index, a.length - 1);
	}

	public static String[] removeOneFromStrArr(String[] a, int index) {
		return a == null || a.length <= 1 ? null : (String[]) cutOut(a, new String[a.length - 1], index, a.length - 1);
	}

	public static short[][] removeOneFromShortArr2(short[][] a, int index) {
		return a == null || a.length <= 1 ? null : (short[][]) cutOut(a, new short[a.length - 1][], index, a.length - 1);
	}

	/** 删掉所有等于value的元素; 删空返回null */
	public static int[] removeNumberFromIntArr(int[] a, int value) {
		// Builds the result by appending the survivors, so every match is removed, and null comes
		// back when none remain or a is null.
		int[] r = null;
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] != value) {
				r = addToIntArr(r, a[i]);
			}
		}
		return r;
	}

	public static short[] removeNumberFromShortArr(short[] a, int value) {
		short[] r = null;
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] != value) {
				r = addToShortArr(r, a[i]);
			}
		}
		return r;
	}

	public static byte[] removeNumberFromByteArr(byte[] a, int value) {
		byte[] r = null;
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] != value) {
				r = addToByteArr(r, a[i]);
			}
		}
		return r;
	}

	/** 数组中是否有v; 数组为null时false */
	public static boolean intArrContain(int[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean intArrContain(short[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean intArrContain(byte[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	/*************************** 碰撞 ***************************/

	/** 两个矩形是否相交(边相接不算) */
	public static boolean checkBoxInter(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Edges that only touch do not count: boxes at x 0 with width 10 and at x 10 fail because
		// 10 < 10 is false.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** 同上, 参数为 {x,y,w,h} */
	public static boolean checkBoxInter(short[] a, short[] b) {
		return checkBoxInter(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
	}

	/*************************** 绘制 ***************************/

	/** 画图片的一块区域(原在MyTools中) */
	public static void drawRegion(Graphics g, Image src, int x_src,int y_src,int clipW,int clipH, int transform, int x_dest, int y_dest, int anchor) {
		try {
			if(regionType == MIDP10){
			}
			else if(regionType == MIDP20){
				// Only the MIDP20 setting reaches Graphics.drawRegion here; exceptions from a bad
				// region are printed and swallowed, so the rest of the frame still draws.
				g.drawRegion(src, x_src, y_src, clipW, clipH, transform, x_dest, y_dest, anchor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 画图片中的第index格(从0开始, 按行排列, 每格cellW x cellH); img为null或格子不存在时不画
	 * @param transform Sprite.TRANS_*
	 */
	public static void drawClipImg(Graphics g, Image img, int cellW, int cellH, int index, int x, int y, int anchor, int transform) {
		if (img == null) {
			return;
		}
		// Cells are counted row by row: a 64x32 image of 16x16 cells has 4 columns and 8 cells,
		// and index 5 is drawn from (16,16).
		int cols = img.getWidth() / cellW;
		if (index < 0 || index >= cols * (img.getHeight() / cellH)) {
			return;
		}
		drawRegion(g, img, index % cols * cellW, index / cols * cellH, cellW, cellH, transform, x, y, anchor);
	}

	/**
	 * 用字库图画一排字, cells是从1开始的格子号(同MyTools.getImageOfClip); anchor作用于整排
	 * @param gap 字间距
	 */
	public static void drawWord(Graphics g, Image font, int cellW, int cellH, short[] cells, int x, int y, int gap, int anchor) {
		// The total width is cells*(cellW+gap)-gap, so 3 cells 8 wide with gap 2 are 28 wide.
		// RIGHT or HCENTER shifts the start by that width, and BOTTOM or VCENTER by the cell
		// height.
		int w = cells.length * (cellW + gap) - gap;
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= cellH;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= cellH / 2;
		}
		for (int i = 0; i < cells.length; i++) {
			// cells are 1-based, so cell 1 draws image index 0; a 0 entry gives -1, which
			// drawClipImg skips.
			drawClipImg(g, font, cellW, cellH, cells[i] - 1, x + i * (cellW + gap), y, Graphics.LEFT | Graphics.TOP, 0);
		}
	}

	/** 数字图片(0-9, 第10格为'-')的格子号, 从1开始(原在MyTools中) */
	public static short[] getNumberClipArr(int num){
		String numStr = String.valueOf(num);
		short[] s = new short[numStr.length()];
		for(int i=0;i<numStr.length();i++){
			char c = numStr.charAt(i);
			// '-' is three below '0' in character code, giving pos -3.
			byte pos = (byte) (c-'0');
			if(pos >= 0 && pos <= 9){
				// The indices are 1-based for getImageOfClip: digit d maps to d+1 and '-' to 11,
				// so -7 gives {11, 8}.
				s[i] = (short)(pos+1);
			}
			// '-' 号
			else if(pos == -3){
				s[i] = (short)11;
			}
		}
		return s;
	}

	/** 用数字图片画数字, 各位紧挨, 总宽 getNumberLength(number)*cellW */
	public static void drawNumberImage(Graphics g, int number, int x, int y, Image strip, int cellW, int cellH, int anchor) {
		drawWord(g, strip, cellW, cellH, getNumberClipArr(number), x, y, 0, anchor);
	}

	/** 描边字: 四周1像素shadowColor, 中间textColor */
	public static void drawFontWithShadow(Graphics g, String s, int x, int y, int textColor, int shadowColor, int anchor) {
		g.setColor(shadowColor);
		// The four offset copies form the outline before the text colour is set and the text is
		// drawn on top.
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(s, x, y, anchor);
	}

	/** 投影字: 右下1像素shadowColor, 再画textColor */
	public static void drawFontWithShadow2(Graphics g, String s, int x, int y, int textColor, int shadowColor, int anchor) {
		g.setColor(shadowColor);
		g.drawString(s, x + 1, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(s, x, y, anchor);
	}

	/** 把整张.map画成一张图片(战斗背景), 图块在 .map所在目录/pics; 地图不存在返回null */
	public static Image getImageByMap(String mapPath) {
		Map map = new Map();
		map.readFile(mapPath);
		if (map.getMapWidth() <= 0 || map.getMapHeight() <= 0) {
			return null;
		}
		// Tiles come from a pics folder beside the map, so "/map/a.map" uses "/map/pics".
		map.loadImages(mapPath.substring(0, mapPath.lastIndexOf('/') + 1) + "pics");
		Image img = Image.createImage(map.getMapWidth(), map.getMapHeight());
		// The back layers and then the front layers go onto one mutable image, so the result is
		// the whole map with nothing drawn between the layers.
		map.paintBackLayers(img.getGraphics(), 0, 0);
		map.paintFrontLayers(img.getGraphics(), 0, 0);
		return img;
	}
}

/*
 * Holds a scene's ground sprites, flying sprites and building placements, and draws and
 * collision-tests them together. getBuildingFromDatFile loads building definitions (plain images
 * or animations, optionally recoloured) and every placement from a text file. refreshPlaces then
 * filters those placements by the current phase and finished events into spLayer, kept in
 * ascending foot y, and frontLayer. paint merges spLayer with a y-sorted copy of the visible
 * ground sprites so lower objects overdraw higher ones, and checkBlock tests collision boxes
 * against the same placements and sprites. setCurrentPhase and setFinishedEvent refilter at once,
 * and the sprite arrays are replaced on every change rather than resized in place.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 场景精灵层：地面精灵(人物、宝箱)与建筑按脚下y排序绘制，另有飞行层和前景建筑层.
 */
public class SpriteLayer {

	public static SpriteLayer self;
	/** 建筑中表示镜子区域的碰撞框类型 */
	public static int mirrorBlockType;

	/**
	 * Slots may be null after removeSprite until clearDeleted runs; every reader skips null slots.
	 */
	public MyLayer[] sprites; //地面层(MySprite, Box)
	public MyLayer[] flySprites; //飞行层
	public Building[] buildings; //建筑定义
	/**
	 * Rebuilt by every refreshPlaces call; paint depends on the ascending y order to interleave
	 * buildings with sprites.
	 */
	public short[][] spLayer; //地面建筑摆放 {建筑下标, x, y}, 按y升序
	public MySprite[] teamRoles;

	private short[][] frontLayer; //前景建筑摆放 {建筑下标, x, y}
	/**
	 * Indexed like the place rows of the file, so entry i lines up with placePhases[i] and
	 * placeEvents[i]; rejected rows stay null.
	 */
	private short[][] places; //.dat中全部摆放 {建筑下标, x, y, 前景}
	private short[][] placePhases; //每个摆放的剧本阶段, {0}为任何阶段
	private int[][] placeEvents; //每个摆放需要先完成的事件, {0}为不需要
	private int phase;
	private int[] finishedEvent;
	private int viewX, viewY;
	private MyLayer[] paintBuf; //绘制时排序用, 不改变sprites的顺序

	private String datPath, avFolder, picsFolder; //reloadBuildings用
	private String[] oldPics, newPics, colorPicNames;
	private int[][] srcColors, objColors;
	private int pool;

	public SpriteLayer() {
		self = this;
	}

	public static void setMirrorBlockType(int t) {
		mirrorBlockType = t;
	}

	/** 墙上镜子里的动作：前后对调(下0<->上1, 站下4<->站上5)，左右不变 */
	public static int getMirrorAct(int act) {
		switch (act) {
			case 0: return 1;
			case 1: return 0;
			case 4: return 5;
			case 5: return 4;
		}
		return act;
	}

	public void setFinishedEvent(int[] e) {
		// The array reference is stored as it is, so later in-place edits only take effect after
		// another setFinishedEvent or setCurrentPhase call rebuilds the layers.
		finishedEvent = e;
		refreshPlaces();
	}

	public void setCurrentPhase(int p) {
		phase = p;
		refreshPlaces();
	}

	public void setTeamRoles(MySprite[] r) {
		teamRoles = r;
	}

	public void getBuildingFromDatFile(String dat, String avFolder, String pics) {
		getBuildingFromDatFile(dat, avFolder, pics, null, null, null, null, null, -1, 0);
	}

	/**
	 * 读建筑文件(文本, UTF-8). 没有文件即没有建筑.
	 * <pre>
	 * building:                        每行一个建筑, 第几行即建筑号(从1开始)
	 * fangzi01.av                      .av为动画(avFolder下, 图片在pics), 其它为图片(avFolder下)
	 * shu01.png[TAB]-20,-8,40,8        TAB后可给碰撞框 x,y,w,h(可多组), 相对脚下(底部中点)
	 * buildingEnd
	 * place:                           每行一个摆放, 各列以TAB分隔:
	 * 1[TAB]120[TAB]200                建筑号, x, y(脚下, 地图坐标)
	 * 2[TAB]300[TAB]180[TAB]1[TAB]3,4[TAB]12,15
	 *                                  [前景 1=画在地图前景层之上][阶段, 0=任何][需完成的事件, 0=不需要]
	 * placeEnd
	 * </pre>
	 * oldPics/newPics: 同Animate.readFile的换图(现只传null).
	 * colorPicNames[k]图片的颜色srcColors[k][j]换成objColors[k][j]; objColors为null不换色.
	 * a: 未用(传-1); b: 图片缓存类型.
	 */
	public void getBuildingFromDatFile(String dat, String avFolder, String pics, String[] oldPics, String[] newPics,
			String[] colorPicNames, int[][] srcColors, int[][] objColors, int a, int b) {
		datPath = dat;
		this.avFolder = avFolder;
		picsFolder = pics;
		this.oldPics = oldPics;
		this.newPics = newPics;
		this.colorPicNames = colorPicNames;
		this.srcColors = srcColors;
		this.objColors = objColors;
		pool = b;
		// Cleared before reading so that a missing file or missing block leaves no buildings or
		// placements from the previous load.
		buildings = null;
		places = null;
		String text = Tools.readUTFFile(dat);
		// With keySep null each non-blank line is the whole value, split on TAB; a missing file
		// makes text null and both arrays null.
		String[][] defs = Tools.getStrLineArrEx2(text, "building:", "buildingEnd", null, "\t");
		String[][] rows = Tools.getStrLineArrEx2(text, "place:", "placeEnd", null, "\t");
		if (defs != null) {
			// 换色后的图片
			Image[] colorImgs = null;
			if (colorPicNames != null && objColors != null) {
				colorImgs = new Image[colorPicNames.length];
				for (int k = 0; k < colorPicNames.length; k++) {
					if (objColors[k] == null) {
						continue;
					}
					byte[] png = Pool.getFileBytesFromPool((pics.endsWith("/") ? pics : pics + "/") + colorPicNames[k], b);
					// Colours are replaced one pair at a time, for as many pairs as the shorter of
					// srcColors[k] and objColors[k] holds, so {A,B} against {C} only turns A into
					// C. A null result ends the loop and no image is made.
					for (int j = 0; png != null && j < srcColors[k].length && j < objColors[k].length; j++) {
						png = ColorTools.changePalette(png, new int[] {srcColors[k][j]}, objColors[k][j]);
					}
					if (png != null) {
						colorImgs[k] = Image.createImage(png, 0, png.length);
					}
				}
			}
			// Index i is the building's position among non-blank lines, because blank lines are
			// dropped while reading, so building number n in a place row refers to buildings[n-1].
			buildings = new Building[defs.length];
			for (int i = 0; i < defs.length; i++) {
				if (defs[i] == null) {
					continue;
				}
				String name = defs[i][0].trim();
				short[] block = defs[i].length > 1 ? Tools.splitStrToShortArr(defs[i][1].trim(), ",") : null;
				if (name.toLowerCase().endsWith(".av")) {
					Animate ani = new Animate();
					ani.readFile(avFolder + name, pics, oldPics, newPics, b);
					// If the animation cannot be read, buildings[i] stays null and every placement
					// of it is dropped below.
					if (ani.av != null) {
						for (int k = 0; colorImgs != null && k < colorImgs.length; k++) {
							if (colorImgs[k] != null) {
								ani.av.replaceImages(new String[] {colorPicNames[k]}, new Image[] {colorImgs[k]});
							}
						}
						buildings[i] = new Building(ani, block);
					}
				} else {
					Image img = Pool.getImageFromPool(avFolder + name, b);
					if (img != null) {
						buildings[i] = new Building(img, block);
					}
				}
				if (buildings[i] != null) {
					buildings[i].filename = name;
				}
			}
		}
		if (rows != null) {
			places = new short[rows.length][];
			placePhases = new short[rows.length][];
			placeEvents = new int[rows.length][];
		}
		for (int i = 0; rows != null && i < rows.length; i++) {
			String[] r = rows[i];
			// Building numbers in the file start at 1, so a row beginning with 2 gives def 1. Rows
			// with fewer than three columns get -1 and are dropped.
			int def = r == null || r.length < 3 ? -1 : Tools.str2int(r[0]) - 1;
			// 建筑没有读到的摆放不要, 本类的checkBlock和paint不检查null
			if (buildings == null || def < 0 || def >= buildings.length || buildings[def] == null) {
				continue;
			}
			places[i] = new short[] {(short) def, Tools.str2short(r[1]), Tools.str2short(r[2]),
					(short) (r.length > 3 ? Tools.str2int(r[3]) : 0)};
			// Missing phase or event columns give null, which refreshPlaces treats the same as 0.
			placePhases[i] = r.length > 4 ? Tools.splitStrToShortArr(r[4].trim(), ",") : null;
			placeEvents[i] = r.length > 5 ? Tools.splitStrToIntArr(r[5].trim(), ",") : null;
		}
		refreshPlaces();
	}

	/** 按当前阶段和已完成事件(同人物和宝箱的规则)选出要显示的摆放 */
	private void refreshPlaces() {
		spLayer = null;
		frontLayer = null;
		for (int i = 0; places != null && i < places.length; i++) {
			if (places[i] == null) {
				continue;
			}
			short[] ph = placePhases[i];
			// Null or {0} passes any phase; otherwise the list must contain the current phase, so
			// {3,4} hides the placement in phase 5.
			if (ph != null && !(ph.length == 1 && ph[0] == 0) && !Tools.intArrContain(ph, phase)) {
				continue;
			}
			int[] ev = placeEvents[i];
			boolean show = true;
			// Every listed event must be finished; while finishedEvent is null, any required event
			// hides the placement.
			for (int k = 0; ev != null && !(ev.length == 1 && ev[0] == 0) && k < ev.length; k++) {
				if (!Tools.intArrContain(finishedEvent, ev[k])) {
					show = false;
					break;
				}
			}
			if (!show) {
				continue;
			}
			short[] row = new short[] {places[i][0], places[i][1], places[i][2]};
			// Only the value 1 sends a placement to the front layer, which keeps file order; any
			// other value goes to the ground layer.
			if (places[i][3] == 1) {
				frontLayer = Tools.addToShortArr2(frontLayer, row);
			} else {
				// 插入并保持y升序
				int n = spLayer == null ? 0 : spLayer.length;
				short[][] t = new short[n + 1][];
				int j = n;
				// Entries with a larger y shift one slot right, and an equal y stays in front of
				// the new row, so ties keep file order. With ys {100,200} and a new 150, j stops
				// at 1, giving {100,150,200}.
				while (j > 0 && spLayer[j - 1][2] > row[2]) {
					t[j] = spLayer[j - 1];
					j--;
				}
				if (j > 0) {
					System.arraycopy(spLayer, 0, t, 0, j);
				}
				t[j] = row;
				spLayer = t;
			}
		}
	}

	/** 重新读建筑(释放图片之后) */
	public void reloadBuildings() {
		if (datPath != null) {
			getBuildingFromDatFile(datPath, avFolder, picsFolder, oldPics, newPics, colorPicNames, srcColors, objColors, -1, pool);
		}
	}

	public void clearBuildings() {
		buildings = null;
		spLayer = null;
		frontLayer = null;
		places = null;
	}

	/** 建筑动画播放下一帧(循环) */
	public void playAnimate() {
		for (int i = 0; buildings != null && i < buildings.length; i++) {
			if (buildings[i] != null) {
				buildings[i].playAnimate();
			}
		}
	}

	private static int indexOf(MyLayer[] arr, MyLayer s) {
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] == s) {
				return i;
			}
		}
		return -1;
	}

	static MyLayer[] append(MyLayer[] arr, MyLayer s) {
		int n = arr == null ? 0 : arr.length;
		MyLayer[] t = new MyLayer[n + 1];
		if (n > 0) {
			System.arraycopy(arr, 0, t, 0, n);
		}
		t[n] = s;
		return t;
	}

	/** 去掉s和空位, 没有剩下的返回null */
	private static MyLayer[] compact(MyLayer[] arr, MyLayer s) {
		// Works in two passes: count the survivors, then copy them in order. {a,null,b} with s=b
		// gives {a}; null is returned instead of an empty array, and every reader treats null as
		// an empty layer.
		int n = 0;
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] != null && arr[i] != s) {
				n++;
			}
		}
		if (n == 0) {
			return null;
		}
		MyLayer[] t = new MyLayer[n];
		n = 0;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null && arr[i] != s) {
				t[n++] = arr[i];
			}
		}
		return t;
	}

	/** 加入地面层; 已在飞行层的(飞行中的主角)不再加 */
	public void addSprite(MyLayer s) {
		if (s != null && indexOf(flySprites, s) < 0) {
			sprites = append(sprites, s);
		}
	}

	/** 移除(留下空位, 由clearDeleted清除) */
	public void removeSprite(MyLayer s) {
		// The arrays keep their length; paint, checkBlock and sortedCopy skip null slots until
		// clearDeleted compacts them.
		int i = indexOf(sprites, s);
		if (i >= 0) {
			sprites[i] = null;
		}
		i = indexOf(flySprites, s);
		if (i >= 0) {
			flySprites[i] = null;
		}
	}

	public void clearDeleted() {
		sprites = compact(sprites, null);
		flySprites = compact(flySprites, null);
	}

	/** 地面层按脚下y升序排列, 空位在后 */
	public void sortSprite() {
		sortSprite(sprites, 0);
	}

	/**
	 * 按脚下y排序(稳定), 空位在后
	 * @param mode 0升序; 1降序(镜中倒影由远到近)
	 */
	public void sortSprite(MyLayer[] arr, int mode) {
		// Insertion sort in which a null slot counts as larger than everything and a null itself
		// never moves left. Mode 0 on ys {50,null,30} gives {30,50,null}, and the strict
		// comparisons keep equal ys in their old order.
		for (int i = 1; arr != null && i < arr.length; i++) {
			MyLayer s = arr[i];
			int j = i;
			while (j > 0 && s != null && (arr[j - 1] == null
					|| (mode == 1 ? arr[j - 1].yPosition < s.yPosition : arr[j - 1].yPosition > s.yPosition))) {
				arr[j] = arr[j - 1];
				j--;
			}
			arr[j] = s;
		}
	}

	public void moveGroundToFlyLayer(MySprite s) {
		// compact also drops any slots left null by removeSprite, doing part of clearDeleted's
		// work.
		sprites = compact(sprites, s);
		if (indexOf(flySprites, s) < 0) {
			flySprites = append(flySprites, s);
		}
	}

	public void moveFlyToGroundLayer(MySprite s) {
		flySprites = compact(flySprites, s);
		if (indexOf(sprites, s) < 0) {
			sprites = append(sprites, s);
		}
	}

	public boolean checkBlock(short[] b, MyLayer exclude, int type) {
		return checkBlock(b, new MyLayer[] {exclude}, type);
	}

	/** blockArr的任一框是否碰到建筑, 或地面层中可见且不在exclude中的精灵 */
	public boolean checkBlock(short[] b, MyLayer[] exclude, int type) {
		if (b == null) {
			return false;
		}
		// Only ground placements block; front-layer buildings never do, and neither do sprites
		// with visible false.
		for (int i = 0; spLayer != null && i < spLayer.length; i++) {
			if (hit(b, buildings[spLayer[i][0]].getBlock(spLayer[i][1], spLayer[i][2], type))) {
				return true;
			}
		}
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			MyLayer sp = sprites[i];
			if (sp == null || !sp.visible || indexOf(exclude, sp) >= 0) {
				continue;
			}
			// 先用第一个框粗测最大区域
			short[] size = sp.getMaxSize();
			if (size != null && Tools.checkBoxInter(b[0], b[1], b[2], b[3],
					size[0] + sp.xPosition, size[1] + sp.yPosition, size[2], size[3])
					&& hit(b, sp.getBlock(type))) {
				return true;
			}
		}
		return false;
	}

	/** a的任一框{x,y,w,h}碰到b的任一框 */
	static boolean hit(short[] a, short[] b) {
		// Both arrays are flat {x,y,w,h} groups, and j < length-3 ignores a trailing incomplete
		// group, so length 8 gives boxes at 0 and 4. A null b hits nothing.
		for (int j = 0; b != null && j < a.length - 3; j += 4) {
			for (int k = 0; k < b.length - 3; k += 4) {
				if (Tools.checkBoxInter(a[j], a[j + 1], a[j + 2], a[j + 3], b[k], b[k + 1], b[k + 2], b[k + 3])) {
					return true;
				}
			}
		}
		return false;
	}

	/** 视窗左上角(地图坐标); 宽高不用 */
	public void setViewWindow(int x, int y, int w, int h) {
		viewX = x;
		viewY = y;
	}

	/** 画地面层：建筑和可见精灵按脚下y合并绘制, 视窗左上角画在屏幕(x, y) */
	public void paint(Graphics g, int x, int y) {
		// Shifts the origin so that map point (viewX, viewY) lands on screen point (x, y); the
		// matching translate at the end restores the caller's origin.
		g.translate(x - viewX, y - viewY);
		int n = sortedCopy(sprites);
		int b = 0;
		for (int i = 0; i < n; i++) {
			// Buildings whose foot y is at most the sprite's y go first, so at equal y the sprite
			// is drawn over the building. Buildings below the last sprite are drawn by the loop
			// after this one.
			for (; spLayer != null && b < spLayer.length && spLayer[b][2] <= paintBuf[i].yPosition; b++) {
				buildings[spLayer[b][0]].paint(g, spLayer[b][1], spLayer[b][2]);
			}
			paintBuf[i].paint(g);
		}
		for (; spLayer != null && b < spLayer.length; b++) {
			buildings[spLayer[b][0]].paint(g, spLayer[b][1], spLayer[b][2]);
		}
		g.translate(viewX - x, viewY - y);
	}

	/** 画前景建筑(地图前景层之上) */
	public void paintFrontLayer(Graphics g, int x, int y) {
		g.translate(x - viewX, y - viewY);
		for (int i = 0; frontLayer != null && i < frontLayer.length; i++) {
			buildings[frontLayer[i][0]].paint(g, frontLayer[i][1], frontLayer[i][2]);
		}
		g.translate(viewX - x, viewY - y);
	}

	/** 画飞行层 */
	public void paintFlyLayer(Graphics g, int x, int y) {
		g.translate(x - viewX, y - viewY);
		int n = sortedCopy(flySprites);
		for (int i = 0; i < n; i++) {
			paintBuf[i].paint(g);
		}
		g.translate(viewX - x, viewY - y);
	}

	/** 把arr中可见的层按y排序放进paintBuf, 返回个数 */
	private int sortedCopy(MyLayer[] arr) {
		int n = 0;
		// paintBuf is shared by paint and paintFlyLayer; it grows to the largest layer seen and
		// never shrinks.
		if (arr != null && (paintBuf == null || paintBuf.length < arr.length)) {
			paintBuf = new MyLayer[arr.length];
		}
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] != null && arr[i].visible) {
				paintBuf[n++] = arr[i];
			}
		}
		// Slots past n are nulled so that sortSprite leaves them at the end and sprites left over
		// from the previous call are not drawn.
		for (int i = n; paintBuf != null && i < paintBuf.length; i++) {
			paintBuf[i] = null;
		}
		sortSprite(paintBuf, 0);
		return n;
	}

	/** 调试：画碰撞框(g已是地图坐标) */
	public void paintBlock(Graphics g) {
		for (int i = 0; spLayer != null && i < spLayer.length; i++) {
			buildings[spLayer[i][0]].paintBlock(g, spLayer[i][1], spLayer[i][2]);
		}
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] != null) {
				sprites[i].paintBlock(g);
			}
		}
	}
}

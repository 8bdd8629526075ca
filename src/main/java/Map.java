/*
 * Loads a tile map from a text file and draws it. readFile parses the sizes, the per-layer image
 * names and front flags, the tile grids, and the block and water rectangles, then sets the view to
 * the whole map. loadImages fetches the layer images through Pool; clearImages and loadImages()
 * drop and reload them using the remembered folder. The view window set by setViewWindow limits
 * which tiles paintBackLayers and paintFrontLayers draw, with the sprites drawn between the two
 * calls. The blocks arrays answer collision queries.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 场景地图：若干层图块和障碍、水区域.
 *
 * .map 是UTF-8文本，用Tools的表格方法读取：
 * <pre>
 * tileW=16                 图块宽高（像素）
 * tileH=16
 * cols=20                  列数、行数；地图宽 = cols*tileW，高 = rows*tileH
 * rows=15
 * layers=tile01.gf,tree.gf 每层用的图块图片（一层一张），name.gf = 图片目录/name.png
 * front=0,1                每层是否画在精灵上面（1），可省略（全为0）
 * layer0:                  第0层，一行一排图块，用逗号隔开；
 * 0,0,1,-1                 值 = 图片中的格子序号（从左到右、从上到下，从0起），-1为空
 * layer0End
 * block1:                  障碍区域，一行一个 x,y,w,h（地图像素），可省略
 * 0,0,320,16
 * block1End
 * block2:                  水区域（倒影），同上，可省略
 * block2End
 * </pre>
 */
public class Map {
	private short tileW, tileH, cols, rows;
	private String[] picNames;
	private byte[] front;
	private short[][][] cells; //[层][行][列]
	private short[][] blocks = new short[3][]; //[类型] {x,y,w,h}*，1障碍 2水
	private Image[] imgs;
	private String folder;
	private int viewX, viewY, viewW, viewH;

	/** 读入地图，可视窗口设为整张地图 */
	public void readFile(String path) {
		String text = Tools.readUTFFile(path);
		if (text == null) {
			return;
		}
		tileW = Tools.getShortProperty(text, "tileW");
		tileH = Tools.getShortProperty(text, "tileH");
		cols = Tools.getShortProperty(text, "cols");
		rows = Tools.getShortProperty(text, "rows");
		picNames = Tools.splitStr(Tools.getStrProperty(text, "layers"), ",");
		if (picNames == null) {
			picNames = new String[0];
		}
		front = Tools.getByteArrProperty(text, "front");
		cells = new short[picNames.length][][];
		for (int l = 0; l < cells.length; l++) {
			// A layer without its block gives a null grid; paintLayers skips such layers.
			cells[l] = Tools.getShortLineArrEx2(text, "layer" + l + ":", "layer" + l + "End", null);
		}
		// Index 0 of blocks is never filled: type 1 is obstacles and type 2 is water.
		for (int t = 1; t < blocks.length; t++) {
			short[][] b = Tools.getShortLineArrEx2(text, "block" + t + ":", "block" + t + "End", null);
			blocks[t] = null;
			for (int i = 0; b != null && i < b.length; i++) {
				for (int j = 0; b[i] != null && j < b[i].length; j++) {
					blocks[t] = Tools.addToShortArr(blocks[t], b[i][j]);
				}
			}
		}
		// The view covers the whole map until the caller narrows it.
		setViewWindow(0, 0, getMapWidth(), getMapHeight());
	}

	/** 从folder读入各层图片 */
	public void loadImages(String folder) {
		this.folder = folder;
		// A trailing slash is added only if missing, so "a" and "a/" both give "a/".
		String dir = folder.endsWith("/") ? folder : folder + "/";
		imgs = new Image[picNames == null ? 0 : picNames.length];
		for (int l = 0; l < imgs.length; l++) {
			imgs[l] = Pool.getImageFromPool(dir + picNames[l], 0); //Pool把.gf换成.png
		}
	}

	/** clearImages后重新读入图片 */
	public void loadImages() {
		if (folder != null) {
			loadImages(folder);
		}
	}

	public void clearImages() {
		imgs = null;
	}

	public void clear() {
		tileW = tileH = cols = rows = 0;
		picNames = null;
		front = null;
		cells = null;
		// A fresh three-slot array is created, not null, because readFile, checkBlock and
		// getBlockArr index it directly.
		blocks = new short[3][];
		imgs = null;
		folder = null;
	}

	public short getMapWidth() {
		return (short) (cols * tileW);
	}

	public short getMapHeight() {
		return (short) (rows * tileH);
	}

	/** 可视窗口（地图坐标） */
	public void setViewWindow(int x, int y, int w, int h) {
		viewX = x;
		viewY = y;
		viewW = w;
		viewH = h;
	}

	/** 在屏幕(x,y)画出可视窗口内精灵下面的层 */
	public void paintBackLayers(Graphics g, int x, int y) {
		paintLayers(g, x, y, 0);
	}

	/** 在屏幕(x,y)画出可视窗口内精灵上面的层 */
	public void paintFrontLayers(Graphics g, int x, int y) {
		paintLayers(g, x, y, 1);
	}

	private void paintLayers(Graphics g, int x, int y, int isFront) {
		if (imgs == null || cells == null || tileW <= 0 || tileH <= 0) {
			return;
		}
		// The visible tile range is found by rounding the view down at its start and up at its
		// end. With viewX = 20, viewW = 100 and tileW = 16, c0 = 1 and c1 = min(cols, 135/16 = 8),
		// so columns 1 to 7 are drawn.
		int c0 = Math.max(0, viewX / tileW);
		int r0 = Math.max(0, viewY / tileH);
		int c1 = Math.min(cols, (viewX + viewW + tileW - 1) / tileW);
		int r1 = Math.min(rows, (viewY + viewH + tileH - 1) / tileH);
		for (int l = 0; l < imgs.length; l++) {
			// Layers without a front flag count as back layers (0).
			int f = front != null && l < front.length ? front[l] : 0;
			if (f != isFront || imgs[l] == null || cells[l] == null) {
				continue;
			}
			for (int r = r0; r < r1 && r < cells[l].length; r++) {
				short[] row = cells[l][r];
				for (int c = c0; row != null && c < c1 && c < row.length; c++) {
					if (row[c] >= 0) {
						// Subtracting viewX and viewY puts the view's top-left map corner at
						// screen (x, y).
						Tools.drawClipImg(g, imgs[l], tileW, tileH, row[c], x + c * tileW - viewX, y + r * tileH - viewY,
								Graphics.TOP | Graphics.LEFT, 0);
					}
				}
			}
		}
	}

	/** boxes中任一{x,y,w,h}（地图坐标）碰到障碍区域 */
	public boolean checkBlock(short[] boxes) {
		// Only type 1 (obstacles) is tested; water areas never block movement here.
		return boxes != null && SpriteLayer.hit(boxes, blocks[1]);
	}

	/** type类型（1障碍 2水）的区域{x,y,w,h}*，地图坐标；没有为null. 只读 */
	public short[] getBlockArr(int type) {
		return type >= 0 && type < blocks.length ? blocks[type] : null;
	}

	/** 调试：画出障碍（红）和水（蓝）区域，地图坐标 */
	public void paintBlock(Graphics g) {
		for (int t = 1; t < blocks.length; t++) {
			g.setColor(t == 1 ? 0xff0000 : 0x0000ff);
			// The step of 4 walks the flattened {x,y,w,h} groups.
			for (int i = 0; blocks[t] != null && i < blocks[t].length; i += 4) {
				g.drawRect(blocks[t][i], blocks[t][i + 1], blocks[t][i + 2], blocks[t][i + 3]);
			}
		}
	}
}

/*
 * Parses a .av text file into an image list plus, for each act and frame, flat arrays of clips and
 * collision boxes, then loads the images through Pool with optional palette recoloring. read
 * computes the union of every clip's drawn rectangle once, and getMaxSize hands out copies of it.
 * paint draws one frame's clips around an anchor using the image set chosen by useWhichImg. rects
 * returns that frame's boxes, offset by the anchor and optionally mirrored. createAlphaPics fills
 * the translucent sets that useWhichImg 1 and 2 select, and replaceImages discards them again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * .av 动画数据：图片表，动作→帧→切片和碰撞框（Animate.av）.
 *
 * .av 是UTF-8文本，用Tools的表格方法读取：
 * <pre>
 * pics=hero01.gf,hero02.gf     图片表，name.gf = 图片目录/name.png，下面用序号0,1...
 * frames=4,4,1                 每个动作的帧数，个数即动作数
 * act0:                        动作0的切片，一行一个：
 * 0,0,0,0,16,24,-8,-24,0       帧,图片序号,源x,源y,源宽,源高,dx,dy,变换
 * act0End                      dx,dy = 绘制后切片左上角相对锚点(脚下)；变换 = Sprite.TRANS_*
 * box0:                        动作0的碰撞框(可省略)，一行一个：
 * 0,1,-8,-8,16,8               帧,类型,x,y,w,h (相对锚点；1身体/碰撞 2头顶/镜面)
 * box0End
 * </pre>
 * 动作1用 act1:/act1End、box1:/box1End，以此类推。没有切片的帧是空帧。
 */
public class AvData {
	public String filepath; //readFile时给的路径
	String[] picNames;
	Image[] imgs;
	public Image[] imgInWater, imgInMirror; //透明副本
	public int useWhichImg; //0正常 1水中 2镜中
	short[][][] clips; //[动作][帧] {图,sx,sy,sw,sh,dx,dy,变换}*
	short[][][] boxes; //[动作][帧] {类型,x,y,w,h}*
	private short[] maxSize;

	/** 读入文件和图片，文件不存在返回null. objColors非空时图片调色板换色：srcColors为null则所有颜色变为objColors[0]，否则srcColors[k]变为objColors[k] */
	static AvData read(String path, String pics, String[] oldPics, String[] newPics, int[] srcColors, int[] objColors, int pool) {
		String text = Tools.readUTFFile(path);
		if (text == null) {
			return null;
		}
		AvData av = new AvData();
		av.filepath = path;
		// With no pics line the split yields null, which becomes an empty array so loadPics builds
		// an empty image table.
		av.picNames = Tools.splitStr(Tools.getStrProperty(text, "pics"), ",");
		if (av.picNames == null) {
			av.picNames = new String[0];
		}
		short[] frames = Tools.getShortArrProperty(text, "frames");
		// The number of entries in frames sets the number of acts. An act without act/box blocks
		// gets all-null frames, which draw as nothing.
		int acts = frames == null ? 0 : frames.length;
		av.clips = new short[acts][][];
		av.boxes = new short[acts][][];
		int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		boolean first = true;
		for (int a = 0; a < acts; a++) {
			// rows drops the leading frame number, so each clip record becomes 8 shorts and each
			// box record 5. These are the strides used below, in paint and in rects.
			av.clips[a] = rows(Tools.getShortLineArrEx2(text, "act" + a + ":", "act" + a + "End", null), frames[a], 9);
			av.boxes[a] = rows(Tools.getShortLineArrEx2(text, "box" + a + ":", "box" + a + "End", null), frames[a], 6);
			for (int f = 0; f < frames[a]; f++) {
				short[] c = av.clips[a][f];
				for (int i = 0; c != null && i < c.length; i += 8) {
					// Transforms 4..7 turn the source by 90 degrees, so source height becomes
					// drawn width. A 16x24 clip with transform 5 at dx -12 covers -12..12
					// horizontally.
					boolean rot = c[i + 7] >= 4; //旋转90度时宽高互换
					int l = c[i + 5], t = c[i + 6];
					int r = l + (rot ? c[i + 4] : c[i + 3]);
					int b = t + (rot ? c[i + 3] : c[i + 4]);
					// The first clip seeds the bounds so that an anchor no clip touches is not
					// pulled into them. With no clips at all, the size stays {0,0,0,0}.
					if (first) {
						x1 = l; y1 = t; x2 = r; y2 = b;
						first = false;
					}
					x1 = Math.min(x1, l);
					y1 = Math.min(y1, t);
					x2 = Math.max(x2, r);
					y2 = Math.max(y2, b);
				}
			}
		}
		av.maxSize = new short[] {(short) x1, (short) y1, (short) (x2 - x1), (short) (y2 - y1)};
		av.loadPics(pics, oldPics, newPics, srcColors, objColors, pool);
		return av;
	}

	/** 按首列(帧号)把行分到各帧，每帧合成一个扁平数组（去掉帧号） */
	private static short[][] rows(short[][] lines, int frameCount, int n) {
		short[][] r = new short[frameCount][];
		for (int i = 0; lines != null && i < lines.length; i++) {
			short[] l = lines[i];
			// Lines shorter than n, or whose frame number falls outside 0..frameCount-1, are
			// dropped. Columns beyond n are ignored.
			if (l != null && l.length >= n && l[0] >= 0 && l[0] < frameCount) {
				short[] old = r[l[0]] == null ? new short[0] : r[l[0]];
				// Each accepted line appends n-1 values to its frame, so two clip lines for frame
				// 0 give a 16-short array.
				short[] arr = new short[old.length + n - 1];
				System.arraycopy(old, 0, arr, 0, old.length);
				System.arraycopy(l, 1, arr, old.length, n - 1);
				r[l[0]] = arr;
			}
		}
		return r;
	}

	/** oldPics[k]的图片改用newPics[k]的文件 */
	private void loadPics(String pics, String[] oldPics, String[] newPics, int[] srcColors, int[] objColors, int pool) {
		String dir = pics.endsWith("/") ? pics : pics + "/";
		imgs = new Image[picNames.length];
		for (int k = 0; k < picNames.length; k++) {
			String name = picNames[k];
			for (int j = 0; oldPics != null && j < oldPics.length; j++) {
				if (oldPics[j].equals(name)) {
					// If a name appears more than once in oldPics, the last match wins.
					name = newPics[j];
				}
			}
			// Without recoloring, images come straight from Pool. With recoloring, the raw bytes
			// are fetched and edited through ColorTools, which works on a copy so the pooled bytes
			// stay as they were.
			if (objColors == null) {
				imgs[k] = Pool.getImageFromPool(dir + name, pool); //Pool把.gf换成.png
			}
			else {
				byte[] b = Pool.getFileBytesFromPool(dir + name, pool);
				if (b != null) {
					if (srcColors == null) {
						b = ColorTools.changePalette(b, null, objColors[0]);
					}
					// Each source color gets its own pass, so a later pair can re-match a color
					// written by an earlier pair. objColors needs at least as many entries as
					// srcColors.
					for (int j = 0; srcColors != null && j < srcColors.length; j++) {
						b = ColorTools.changePalette(b, new int[] {srcColors[j]}, objColors[j]);
					}
					imgs[k] = Image.createImage(b, 0, b.length);
				}
			}
		}
	}

	/** 所有帧所有切片的并集{x,y,w,h}，相对锚点，新数组 */
	public short[] getMaxSize() {
		return new short[] {maxSize[0], maxSize[1], maxSize[2], maxSize[3]};
	}

	/** 指定动作帧中类型为type的框，偏移(x,y)，新数组；没有返回null */
	public short[] getRectBox(int act, int frame, int x, int y, int type) {
		return rects(act, frame, x, y, type, false);
	}

	/** 同上，type为-1时取所有类型，hMirror时左右翻转 */
	short[] rects(int act, int frame, int x, int y, int type, boolean hMirror) {
		if (act < 0 || act >= boxes.length || frame < 0 || frame >= boxes[act].length || boxes[act][frame] == null) {
			return null;
		}
		short[] b = boxes[act][frame];
		short[] r = new short[0];
		for (int i = 0; i < b.length; i += 5) {
			if (type == -1 || b[i] == type) {
				short[] t = new short[r.length + 4];
				System.arraycopy(r, 0, t, 0, r.length);
				// Mirroring reflects the box about the anchor's vertical line. x=0, w=10 becomes
				// -10, while x=-8, w=16 stays at -8 because it is centred.
				t[r.length] = (short) (x + (hMirror ? -b[i + 1] - b[i + 3] : b[i + 1]));
				t[r.length + 1] = (short) (y + b[i + 2]);
				t[r.length + 2] = b[i + 3];
				t[r.length + 3] = b[i + 4];
				r = t;
			}
		}
		// An empty result is reported as null, the same as a frame without boxes.
		return r.length == 0 ? null : r;
	}

	/** 建立透明度为alphaPercent%的图片副本，which 1存入imgInWater，2存入imgInMirror */
	public void createAlphaPics(int alphaPercent, int which) {
		Image[] a = new Image[imgs.length];
		for (int k = 0; k < imgs.length; k++) {
			if (imgs[k] != null) {
				int w = imgs[k].getWidth();
				int h = imgs[k].getHeight();
				int[] rgb = new int[w * h];
				imgs[k].getRGB(rgb, 0, w, 0, 0, w, h);
				for (int i = 0; i < rgb.length; i++) {
					// Only the alpha byte is scaled. An opaque pixel at 50% gets 255*50/100 = 127,
					// and fully transparent pixels stay 0.
					rgb[i] = ((rgb[i] >>> 24) * alphaPercent / 100 << 24) | (rgb[i] & 0xffffff);
				}
				a[k] = Image.createRGBImage(rgb, w, h, true);
			}
		}
		if (which == 1) {
			imgInWater = a;
		}
		else {
			// Any which other than 1 stores into imgInMirror.
			imgInMirror = a;
		}
	}

	/** 运行中把名为names[j]的图片换成newImgs[j]，透明副本作废 */
	public void replaceImages(String[] names, Image[] newImgs) {
		for (int j = 0; j < names.length; j++) {
			for (int k = 0; k < picNames.length; k++) {
				if (picNames[k].equals(names[j])) {
					imgs[k] = newImgs[j];
				}
			}
		}
		imgInWater = null;
		imgInMirror = null;
	}

	/** 在(x,y)绘制指定动作帧 */
	public void paint(Graphics g, int act, int frame, int x, int y, boolean hMirror) {
		paint(g, act, frame, x, y, hMirror, false);
	}

	/** vFlip: 以锚点横线上下翻转（水中倒影） */
	void paint(Graphics g, int act, int frame, int x, int y, boolean hFlip, boolean vFlip) {
		if (act < 0 || act >= clips.length || frame < 0 || frame >= clips[act].length) {
			return;
		}
		// If the chosen translucent set has not been created yet, drawing falls back to the normal
		// images.
		Image[] set = useWhichImg == 1 ? imgInWater : useWhichImg == 2 ? imgInMirror : null;
		if (set == null) {
			set = imgs;
		}
		short[] c = clips[act][frame];
		for (int i = 0; c != null && i < c.length; i += 8) {
			Image img = set[c[i]];
			if (img != null) {
				int t = c[i + 7];
				// w and h are the drawn size, swapped for rotating transforms, and the flips below
				// reflect around them.
				int w = t < 4 ? c[i + 3] : c[i + 4];
				int h = t < 4 ? c[i + 4] : c[i + 3];
				int dx = c[i + 5];
				int dy = c[i + 6];
				if (hFlip) {
					dx = -dx - w;
					t = t < 4 ? t ^ 2 : t ^ 1; //再左右镜像后的变换
				}
				if (vFlip) {
					// Reflects across the anchor's horizontal line. A clip drawn from -24 to 0
					// lands at 0..24, below the feet.
					dy = -dy - h;
					t = t < 4 ? t ^ 1 : t ^ 2; //再上下镜像后的变换
				}
				MyTools.drawRegion(g, img, c[i + 1], c[i + 2], c[i + 3], c[i + 4], t, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}

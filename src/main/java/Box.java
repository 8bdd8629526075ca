/*
 * A map layer for one treasure chest, plus static parallel columns that hold every chest row of
 * /bin/box.txt, indexed by row. A chest is built from an animation, a still image or only a size
 * for a hidden chest. setDirection chooses the animation act, and setState shows the first frame
 * for closed or the last frame for open. getBlock and getMaxSize fall back to an area standing on
 * the anchor when the animation gives none. readBoxData fills all columns together, and clearData
 * drops them.
 */
import javax.microedition.lcdui.Image;

/**
 * 宝箱: 地图上的图层(layerType 12), 以及全部宝箱的数据表.
 */
public class Box extends MyLayer {

	/* 宝箱表, 下标 = 表中的行, readBoxData读入, clearData释放 */
	static short[] boxSceneNo, boxId, boxMoney;
	static byte[] boxSmsType, boxVisible, boxDir;
	static short[][] boxPos;
	static short[][][] boxItems, boxMats, boxEquips;
	static byte[][] boxArtifacts, boxPhases;
	static int[][] boxPreEvent;
	/** 整个游戏的宝箱数(含隐藏宝箱), clearData后仍保留 */
	static int allSceneBoxAmount;

	byte smsType;// 0 普通, 1 需开启"天山折梅手"
	byte state;// 0 未开 1 已开
	short money;
	short[][] items, equips, mats;// {编号,数量[,品质]}
	byte[] artifacts;
	private short w, h;// 无图片时的触碰区域大小

	public Box(Animate ani) {
		this.ani = ani;
		// type 1 marks an animated chest, and the image constructor sets 0.
		type = 1;
	}

	public Box(Image img) {
		roleImg = img;
		type = 0;
	}

	/** 隐藏宝箱: 只有w*h的触碰区域 */
	public Box(int w, int h) {
		this.w = (short) w;
		this.h = (short) h;
	}

	/** 方向 = 动画的动作 */
	public void setDirection(byte dir) {
		currentDirect = dir;
		if (ani != null) {
			ani.setAct(dir);
		}
	}

	/** 0 关闭(第一帧), 1 打开(最后一帧) */
	public void setState(int s) {
		state = (byte) s;
		if (ani != null) {
			// For an act with no frames this passes -1, which Animate.setFrame clamps back to 0.
			ani.setFrame(s == 0 ? 0 : ani.getFrameLength() - 1);
		}
	}

	/** 动画没有该类型的框时, 用整个宝箱的区域; 每次返回新数组 */
	public short[] getBlock(int blockType) {
		short[] b = super.getBlock(blockType);
		if (b == null) {
			short[] s = getMaxSize();
			// The fallback is moved into map coordinates by adding the anchor, as animation boxes
			// are.
			b = new short[] {(short) (s[0] + xPosition), (short) (s[1] + yPosition), s[2], s[3]};
		}
		return b;
	}

	public short[] getMaxSize() {
		short[] s = super.getMaxSize();
		// The area is centred horizontally on the anchor and stands on it: w=20, h=16 gives
		// {-10,-16,20,16}.
		return s != null ? s : new short[] {(short) -(w / 2), (short) -h, w, h};
	}

	/**
	 * 读宝箱表 /bin/box.txt. 块 box: ... end, 每行一个宝箱, 以TAB分列:
	 * id, 场景, x,y, 方向, 可见(1/0), smsType(0/1), 银两, 道具 n,c|n,c, 装备 n,c[,品质]|...,
	 * 材料 n,c|..., 神器 a,b, 阶段 a,b, 前置事件 a,b. 列表列写0表示没有; 阶段0=任意, 前置事件0=无.
	 * 例: 1	3	220,140	0	1	0	100	1,1	2,1,1	0	0	0	0
	 */
	static void readBoxData() {
		String[][] rows = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/box.txt"), "box:", "end", null, "\t");
		if (rows == null) {
			return;
		}
		int n = rows.length;
		// Every column is sized from the same row count, so index i means the same chest in each.
		allSceneBoxAmount = n;
		boxId = new short[n];
		boxSceneNo = new short[n];
		boxPos = new short[n][];
		boxDir = new byte[n];
		boxVisible = new byte[n];
		boxSmsType = new byte[n];
		boxMoney = new short[n];
		boxItems = new short[n][][];
		boxEquips = new short[n][][];
		boxMats = new short[n][][];
		boxArtifacts = new byte[n][];
		boxPhases = new byte[n][];
		boxPreEvent = new int[n][];
		for (int i = 0; i < n; i++) {
			String[] r = rows[i];
			boxId[i] = Tools.str2short(r[0]);
			boxSceneNo[i] = Tools.str2short(r[1]);
			boxPos[i] = Tools.splitStrToShortArr(r[2], ",");
			boxDir[i] = Tools.str2byte(r[3]);
			boxVisible[i] = Tools.str2byte(r[4]);
			boxSmsType[i] = Tools.str2byte(r[5]);
			boxMoney[i] = Tools.str2short(r[6]);
			boxItems[i] = list(r[7]);
			boxEquips[i] = list(r[8]);
			boxMats[i] = list(r[9]);
			// An artifact column of "0" leaves boxArtifacts[i] null. The phase and pre-event
			// columns are always parsed, "0" included.
			if (!"0".equals(r[10].trim())) {
				boxArtifacts[i] = Tools.splitStrToByteArr(r[10], ",");
			}
			boxPhases[i] = Tools.splitStrToByteArr(r[11], ",");
			boxPreEvent[i] = Tools.splitStrToIntArr(r[12], ",");
		}
	}

	/** "n,c|n,c" -> {{n,c},{n,c}}; "0" -> null */
	static short[][] list(String s) {
		return "0".equals(s.trim()) ? null : Tools.splitStrToShortArr2(s.trim(), "|", ",");
	}

	/** 释放表, 保留allSceneBoxAmount */
	static void clearData() {
		boxSceneNo = boxId = boxMoney = null;
		boxSmsType = boxVisible = boxDir = null;
		boxPos = null;
		boxItems = boxMats = boxEquips = null;
		boxArtifacts = boxPhases = null;
		boxPreEvent = null;
	}
}

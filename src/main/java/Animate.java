/*
 * Holds one loaded AvData together with a single sprite's playback state: the current act and
 * frame, an anchor position, the mirror flag and visibility. Every readFile overload ends in the
 * seven-argument one, which replaces av and rewinds to act 0, frame 0, so one of them must run
 * before anything is drawn. setFrame, nextFrame and playTo keep frame inside the current act. The
 * paint and box calls hand act, frame and the anchor to AvData, which offsets clips and rectangles
 * by the anchor and mirrors them when hMirror is set.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 动画：一个.av文件（见AvData）加上当前动作、帧和锚点位置.
 */
public class Animate {
	public short xPosition, yPosition; //锚点（脚下位置）
	public boolean visible = true;
	public boolean hMirror; //左右翻转绘制
	public AvData av; //动画数据，读取失败时为null
	private int act;
	private int frame;

	/** 图片目录为 .av所在目录 + "pics" */
	public void readFile(String path, int pool) {
		// A path without '/' gives lastIndexOf -1, so the prefix is empty and the directory is
		// just "pics". For "/npc/a.av" the directory is "/npc/pics".
		readFile(path, path.substring(0, path.lastIndexOf('/') + 1) + "pics", pool);
	}

	public void readFile(String path, String pics) {
		readFile(path, pics, 0);
	}

	public void readFile(String path, String pics, int pool) {
		readFile(path, pics, null, null, null, null, pool);
	}

	/** 图片oldPics[k]改用newPics[k]的文件 */
	public void readFile(String path, String pics, String[] oldPics, String[] newPics, int pool) {
		readFile(path, pics, oldPics, newPics, null, null, pool);
	}

	/** 换色读取：srcColors为null时所有颜色变为objColors[0]，否则srcColors[k]变为objColors[k]. 位置、hMirror、visible保持不变 */
	public void readFile(String path, String pics, String[] oldPics, String[] newPics, int[] srcColors, int[] objColors, int pool) {
		av = AvData.read(path, pics, oldPics, newPics, srcColors, objColors, pool);
		act = 0;
		frame = 0;
	}

	/** 换动作并回到第0帧；同一动作或不存在的动作不变 */
	public void setAct(int a) {
		if (a != act && a >= 0 && a < getActLength()) {
			act = a;
			frame = 0;
		}
	}

	public int getActID() {
		return act;
	}

	public int getActLength() {
		return av == null ? 0 : av.clips.length;
	}

	public int getFrame() {
		return frame;
	}

	public int getFrameLength() {
		return getFrameLength(act);
	}

	public int getFrameLength(int a) {
		return av == null || a < 0 || a >= av.clips.length ? 0 : av.clips[a].length;
	}

	public void setFrame(int f) {
		// Clamps into 0..length-1. For an act with no frames the upper bound is -1, and the outer
		// max makes frame 0.
		frame = Math.max(0, Math.min(f, getFrameLength() - 1));
	}

	/** 下一帧；到最后一帧时loop回到0，否则停在最后一帧 */
	public void nextFrame(boolean loop) {
		if (frame < getFrameLength() - 1) {
			frame++;
		}
		else if (loop) {
			frame = 0;
		}
	}

	/** 每次调用向target走一帧（dir为±1），在动作内循环 */
	public void playTo(int target, int dir) {
		int len = getFrameLength();
		if (frame != target && len > 0) {
			// Adding len before the modulo keeps the result non-negative when dir is -1: frame 0
			// of a 4-frame act goes to (0-1+4)%4 = 3.
			frame = (frame + dir + len) % len;
		}
	}

	public void setPosition(int x, int y) {
		xPosition = (short) x;
		yPosition = (short) y;
	}

	/** 在锚点绘制当前帧（不换帧） */
	public void paint(Graphics g) {
		paint(g, xPosition, yPosition);
	}

	public void paint(Graphics g, int x, int y) {
		if (visible && av != null) {
			av.paint(g, act, frame, x, y, hMirror, false);
		}
	}

	/** 翻转绘制，vFlip以锚点横线上下翻转（水中倒影） */
	public void paint(Graphics g, boolean hFlip, boolean vFlip) {
		if (visible && av != null) {
			// Because of the XOR, an explicit hFlip on a sprite that is already mirrored draws it
			// facing its unmirrored way.
			av.paint(g, act, frame, xPosition, yPosition, hMirror ^ hFlip, vFlip);
		}
	}

	/** 调试：画出当前帧所有碰撞框 */
	public void paintBlock(Graphics g) {
		short[] b = av == null ? null : av.rects(act, frame, xPosition, yPosition, -1, hMirror);
		for (int i = 0; b != null && i < b.length; i += 4) {
			g.drawRect(b[i], b[i + 1], b[i + 2], b[i + 3]);
		}
	}

	/** 当前帧type类型的框，按位置偏移，新数组；没有返回null */
	public short[] getBlock(int type) {
		return getBlockByFrame(frame, type);
	}

	/** 当前动作第f帧type类型的框，按位置偏移，新数组；没有返回null */
	public short[] getBlockByFrame(int f, int type) {
		return av == null ? null : av.rects(act, f, xPosition, yPosition, type, hMirror);
	}

	/** 最大区域{x,y,w,h}，相对锚点 */
	public short[] getMaxSize() {
		if (av == null) {
			return null;
		}
		short[] s = av.getMaxSize();
		if (hMirror) {
			// Reflects the box about the anchor's vertical line. A box at x=-8, w=20 spans -8..12,
			// and becomes x = 8-20 = -12, spanning -12..8.
			s[0] = (short) (-s[0] - s[2]);
		}
		return s;
	}
}

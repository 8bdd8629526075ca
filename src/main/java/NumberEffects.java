/*
 * A short-lived text that floats above a target. The constructor stores the word and start point,
 * and one of the two init overloads chooses between drawing with a digit image and drawing with
 * outlined font text. Each paint draws the text, moves it one step further along, and hides it
 * once LIFE steps have passed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗中头顶飘起的数字("-123"、"+45"、"闪避")：每画一次上升一点，停留片刻后消失.
 */
public class NumberEffects {
	private static final int RISE_STEPS = 8; //上升的步数
	private static final int RISE = 2; //每步上升像素
	private static final int LIFE = 16; //总步数

	public boolean visible = true;
	private String word;
	private int x, y;
	private int step;
	private Image img; //字图: 12格, 0-9, '-', '+'; 其它字用它在word中的序号作格子
	private short[] cells; //从1开始的格子号
	private int imgW, imgH, imgSpace;
	private int fontColor, borderColor;

	/** (x, y)为目标头顶; showType现只有1(上飘) */
	public NumberEffects(String word, int x, int y, int showType) {
		this.word = word;
		this.x = x;
		this.y = y;
	}

	/** 用字图画 */
	public void init(Image img, int imgW, int imgH, int imgSpace) {
		this.img = img;
		this.imgW = imgW;
		this.imgH = imgH;
		this.imgSpace = imgSpace;
		cells = new short[word.length()];
		for (int i = 0; i < cells.length; i++) {
			char c = word.charAt(i);
			// Cells are 1-based: "-12" becomes {11, 2, 3}. Any other character uses 1 + its own
			// position in the word.
			cells[i] = (short) (1 + (c >= '0' && c <= '9' ? c - '0' : c == '-' ? 10 : c == '+' ? 11 : i));
		}
	}

	/** 用描边文字画 */
	public void init(int fontColor, int borderColor) {
		this.fontColor = fontColor;
		this.borderColor = borderColor;
	}

	/** 画并前进一步，到时隐藏 */
	public void paint(Graphics g, int anchor) {
		if (!visible) {
			return;
		}
		// The text rises 2 pixels per step for the first 8 steps, up to 16 pixels, then stays
		// still until the 16th paint hides it.
		int dy = y - RISE * Math.min(step, RISE_STEPS);
		if (img != null) {
			Tools.drawWord(g, img, imgW, imgH, cells, x, dy, imgSpace, anchor);
		}
		else {
			Tools.drawFontWithShadow(g, word, x, dy, fontColor, borderColor, anchor);
		}
		if (++step >= LIFE) {
			visible = false;
		}
	}
}

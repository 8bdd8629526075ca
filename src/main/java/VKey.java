/*
 * Draws the game screen with the touch pad on top, and turns touches on the pad into key presses
 * and releases sent to SceneCanvas.self. The static field pressed is shared between drawing, which
 * highlights the held button, and the pointer handlers. A press and a drag both hit-test through
 * find. Any key already held is released before a new one is pressed, so the canvas sees at most
 * one pad key down at a time. A hidden button is neither drawn nor hit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The on-screen pad for touch screens: four directions at the bottom left, OK and cancel at the
 * bottom right. Touches on it become key presses and releases of the canvas.
 */
public class VKey {

	/** 屏幕缓冲大小(画布建立前就要知道) */
	static int fullScreenWidth = 480;
	/**
	 * fullScreenWidth is read only once, when POS is initialised at class load, so the OK and
	 * cancel x positions (480 - 53 = 427 and 480 - 27 = 453) stay fixed after that;
	 * fullScreenHeight is not read by this pad.
	 */
	static int fullScreenHeight = 320;

	/** 最大音量 */
	static final byte maxVolume = 100;

	/**
	 * isShown ties indices 0 to 3 to showFour_Direction, 4 to show_ok and 5 to show_cancel, so
	 * each flag hides its buttons for drawing and for touches alike.
	 */
	static boolean showFour_Direction = true;
	static boolean show_ok = true;
	static boolean show_cancel = true;

	/** 按钮边长 */
	private static final int SIZE = 26;
	/** 按钮: 上 下 左 右 确定 取消 的左上角坐标 */
	private static final int[][] POS = { { 27, 223 }, { 27, 275 }, { 1, 249 },
			{ 53, 249 }, { fullScreenWidth - 53, 249 },
			{ fullScreenWidth - 27, 210 } };
	/** 按钮对应的键: 1上 6下 2左 5右 8确定, 取消为右软键 */
	private static final int[] CODE = { 1, 6, 2, 5, 8, 0 };

	/** 当前按住的按钮, -1 为无 */
	private static int pressed = -1;

	/**
	 * The game image is drawn at the origin first, so the buttons always end up on top of it.
	 */
	static void drawVKpad(Graphics g, Image gameScreen) {
		g.drawImage(gameScreen, 0, 0, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < POS.length; i++) {
			if (isShown(i)) {
				int x = POS[i][0];
				int y = POS[i][1];
				// The held button is drawn in yellow and the rest in white; the same colour is
				// used for the outline and the label.
				int color = i == pressed ? 0xffe951 : 0xffffff;
				// 黑色阴影使按钮在浅色画面上也看得见
				g.setColor(0);
				g.drawRoundRect(x + 1, y + 1, SIZE - 1, SIZE - 1, 8, 8);
				g.setColor(color);
				g.drawRoundRect(x, y, SIZE - 1, SIZE - 1, 8, 8);
				// Indices 0 to 3 take one character each from the four-character string, and the
				// other two indices use fixed labels; each label is centred horizontally and sits
				// 5 pixels below the button's top.
				Tools.drawFontWithShadow(g, i < 4 ? "上下左右".substring(i, i + 1)
						: (i == 4 ? "确" : "返"), x + SIZE / 2, y + 5, color, 0,
						Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	private static boolean isShown(int i) {
		return i < 4 ? showFour_Direction : (i == 4 ? show_ok : show_cancel);
	}

	/** 触点所在的显示中的按钮, 没有为 -1 */
	private static int find(int x, int y) {
		// The hit box is half-open: the up button at (27,223) covers x 27..52 and y 223..248, so a
		// touch at (53,249) misses it and lands on the right button instead.
		for (int i = 0; i < POS.length; i++) {
			if (isShown(i) && x >= POS[i][0] && x < POS[i][0] + SIZE
					&& y >= POS[i][1] && y < POS[i][1] + SIZE) {
				return i;
			}
		}
		return -1;
	}

	private static int code(int i) {
		// The cancel button sends Key.RIGHT_SOFT rather than a value taken from CODE.
		return i == 5 ? Key.RIGHT_SOFT : CODE[i];
	}

	static void pointerPressed(int x, int y) {
		// A press is handled as a drag onto the touched point, so a press outside every button
		// does nothing when no key is held.
		pointerDragged(x, y);
	}

	/** 滑到另一个按钮时松开原来的键, 按下新的键 */
	static void pointerDragged(int x, int y) {
		int i = find(x, y);
		// Moving within the same button changes nothing; moving to another button, or off the pad,
		// first releases the held key (pointerReleased ignores its coordinates) and then presses
		// the new one if there is one.
		if (i != pressed) {
			pointerReleased(x, y);
			if (i >= 0) {
				pressed = i;
				SceneCanvas.self.keyPressedEx(code(i));
			}
		}
	}

	static void pointerReleased(int x, int y) {
		// Releasing with nothing held does nothing; clearing pressed lets the next touch press
		// again.
		if (pressed >= 0) {
			SceneCanvas.self.keyReleasedEx(code(pressed));
			pressed = -1;
		}
	}
}

/*
 * Maps raw key codes to MIDP game-action numbers: arrow codes -1 to -5 and digits 2/8/4/6/5 become
 * UP, DOWN, LEFT, RIGHT and FIRE. Soft-key codes and all other codes pass through unchanged, so
 * callers compare them with LEFT_SOFT and RIGHT_SOFT.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Turns the handset's key codes into the numbers the game compares: 1/6/2/5/8 for
 * up/down/left/right/OK (arrows and digits 2/8/4/6/5 alike), the soft keys, and the raw code of
 * every other key.
 */
public class Key {

	static int LEFT_SOFT = -6;
	static int RIGHT_SOFT = -7;

	static int getGameKey(int keyCode) {
		switch (keyCode) {
		case -1:
		case Canvas.KEY_NUM2:
			return Canvas.UP;
		case -2:
		case Canvas.KEY_NUM8:
			return Canvas.DOWN;
		case -3:
		case Canvas.KEY_NUM4:
			return Canvas.LEFT;
		case -4:
		case Canvas.KEY_NUM6:
			return Canvas.RIGHT;
		case -5:
		case Canvas.KEY_NUM5:
			return Canvas.FIRE;
		}
		return keyCode;
	}
}

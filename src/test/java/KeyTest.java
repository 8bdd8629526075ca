/*
 * Checks Key.getGameKey: MicroEmulator's arrow and select codes and the digits 2, 8, 4, 6 and 5
 * give the same Canvas directions, the soft keys map to Key's own constants, and any other key
 * code comes back unchanged.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KeyTest {

	@Test
	public void arrowsAndDigitsGiveTheSameDirectionsOthersStayRaw() {
		// MicroEmulator: arrows -1..-4, select -5, soft keys -6/-7
		int[][] same = { { -1, '2', Canvas.UP }, { -2, '8', Canvas.DOWN }, { -3, '4', Canvas.LEFT },
				{ -4, '6', Canvas.RIGHT }, { -5, '5', Canvas.FIRE } };
		// Each row holds a MicroEmulator code, then a digit character, then the direction that
		// both must give.
		for (int i = 0; i < same.length; i++) {
			assertEquals(same[i][2], Key.getGameKey(same[i][0]));
			assertEquals(same[i][2], Key.getGameKey(same[i][1]));
		}
		assertEquals(Key.LEFT_SOFT, Key.getGameKey(-6));
		assertEquals(Key.RIGHT_SOFT, Key.getGameKey(-7));
		// Keys outside the mapping come back as their own code.
		int[] raw = { '0', '1', '3', '7', '9', '*', '#' };
		for (int i = 0; i < raw.length; i++) {
			assertEquals(raw[i], Key.getGameKey(raw[i]));
		}
	}
}

/*
 * Checks SpriteLayer's depth sort, the building list it reads from a data file and filters by
 * phase and finished events, and how a sprite moves between the ground and flying arrays. The font
 * device is installed once before any test runs.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteLayerTest {

	@BeforeClass
	public static void device() {
		FontDevice.install();
	}

	/**
	 * Builds a bare layer whose only set field is y, the key the sort in the first test orders by.
	 */
	private static MyLayer at(int y) {
		MyLayer l = new MyLayer();
		l.yPosition = (short) y;
		return l;
	}

	/** 摆放的x(测试数据里各摆放x不同) */
	private static String xs(short[][] rows) {
		StringBuffer sb = new StringBuffer();
		// A null array gives an empty string. Column 1 of each row is read, so every row must hold
		// at least two values.
		for (int i = 0; rows != null && i < rows.length; i++) {
			sb.append(rows[i][1]).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void sortsByFeetNullsLastAndMirrorModeDescending() {
		SpriteLayer sl = new SpriteLayer();
		MyLayer a = at(30), b = at(10), c = at(20);
		// a, b and c sit at y 30, 10 and 20 with a null slot between them. The expected order is
		// ascending y (10, 20, 30) with the null moved to the end.
		sl.sprites = new MyLayer[] {a, null, b, c};
		sl.sortSprite();
		assertArrayEquals(new MyLayer[] {b, c, a, null}, sl.sprites);
		MyLayer[] team = {b, a, c};
		// With mode 1 the same three roles come out in descending y: 30, 20, 10.
		sl.sortSprite(team, 1);
		assertArrayEquals(new MyLayer[] {a, c, b}, team);
	}

	@Test
	public void buildingsShownByPhaseAndFinishedEventsSortedByY() {
		SpriteLayer sl = new SpriteLayer();
		sl.setFinishedEvent(new int[] {7});
		sl.setCurrentPhase(2);
		sl.getBuildingFromDatFile("/building/sltest.dat", "/sltest/", "/sltest/pics");
		// 阶段0=任何, 事件0=不需要; 前景(60)不在地面层; 不存在的建筑9(70)丢掉
		assertEquals("30 20 10", xs(sl.spLayer));
		// Finishing event 8 adds the building at x 50. Phase 3 then adds 40, and phase 1 drops 40
		// and 20 again.
		sl.setFinishedEvent(new int[] {8, 7});
		assertEquals("50 30 20 10", xs(sl.spLayer));
		sl.setCurrentPhase(3);
		assertEquals("50 40 30 20 10", xs(sl.spLayer));
		sl.setCurrentPhase(1);
		assertEquals("50 30 10", xs(sl.spLayer));

		// A file that yields nothing leaves both the building table and the ground layer null,
		// which clears the list built above.
		sl.getBuildingFromDatFile("/building/null.dat", "/sltest/", "/sltest/pics");
		assertNull(sl.buildings);
		assertNull(sl.spLayer);
	}

	@Test
	public void flyingLeadIsNotAddedTwice() {
		SpriteLayer sl = new SpriteLayer();
		MySprite lead = new MySprite(new Animate());
		MyLayer npc = at(5);
		sl.addSprite(npc);
		// The lead is already in the flying array when addSprite runs, and the asserts expect
		// addSprite to skip it. Moving it back appends it after the npc and turns the emptied
		// flying array into null.
		sl.moveGroundToFlyLayer(lead); // startFly在载入场景时先于addSprite
		sl.addSprite(lead);
		assertArrayEquals(new MyLayer[] {npc}, sl.sprites);
		assertArrayEquals(new MyLayer[] {lead}, sl.flySprites);
		sl.moveFlyToGroundLayer(lead);
		assertArrayEquals(new MyLayer[] {npc, lead}, sl.sprites);
		assertNull(sl.flySprites);
	}
}

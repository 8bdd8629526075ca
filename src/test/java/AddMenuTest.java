/*
 * Boots from a descriptor that defines an extra title-menu entry and drives the menu with
 * simulated keys. After each selection it reads MeteoroidActivity.self.lastUrl to see which
 * address was offered. It then sets SmsConfig.addMenu at run time and reopens the menu, showing
 * that the new label becomes the last of seven items and opens its own address.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.meteoroid.core.MeteoroidActivity;

/**
 * The title menu's extra item (descriptor property addMenu, src/test/resources/addMenu.jad) and,
 * for addMenu "QQ游戏中心", the recommendations list: each offers its address through
 * MeteoroidActivity.
 */
public class AddMenuTest {

	@Test
	public void extraItemAndRecommendationsOfferTheirUrls() {
		GameHarness.boot("/addMenu.jad");
		Menu m = StartAndMenuTest.toMenu(GameHarness.SOFT2);
		GameHarness.key(GameHarness.UP);
		GameHarness.key(GameHarness.UP);
		GameHarness.key(GameHarness.FIRE);// QQ游戏中心
		assertEquals("http://qqgame.example/", MeteoroidActivity.self.lastUrl);
		// Opening the link leaves the menu in state 3 rather than leaving it.
		assertEquals(3, m.state);

		GameHarness.key(GameHarness.DOWN);
		// The helper waits for state 12, which is the recommendations list; one DOWN then picks
		// its second entry.
		StartAndMenuTest.keyAndWaitMenuState(GameHarness.FIRE, 12);// 精品推荐
		GameHarness.key(GameHarness.DOWN);
		GameHarness.key(GameHarness.FIRE);
		assertEquals("http://tj.example/2", MeteoroidActivity.self.lastUrl);
		// Backing out returns the menu to state 3 and clears SystemPan.listPan.
		StartAndMenuTest.keyAndWaitMenuState(GameHarness.SOFT2, 3);
		assertNull(SystemPan.listPan);

		// another addMenu: its own link, no recommendations
		SmsConfig.addMenu = "更多游戏";
		m = StartAndMenuTest.toMenu(GameHarness.SOFT2);
		String[] items = (String[]) GameHarness.get(m, "usedMenu");
		assertEquals("更多游戏", items[items.length - 1]);
		assertEquals(7, items.length);
		// Here a single UP from the opening selection reaches the added item, where the first menu
		// needed two.
		GameHarness.key(GameHarness.UP);
		GameHarness.key(GameHarness.FIRE);// 更多游戏
		assertEquals("http://more.example/games", MeteoroidActivity.self.lastUrl);
	}
}

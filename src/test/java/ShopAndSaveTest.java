/*
 * Plays the running game through the harness, with each test driving real menus by key presses
 * from the walking state that start() reaches. Game data is seeded, and sometimes changed
 * mid-test, while holding the SceneCanvas.self monitor; the results are then read from GameData
 * once the UI has settled. The tests share one Game in g, and each one finishes back in the
 * walking state so the next can begin from there.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** 存档读档, 商店, 锻造, 右软键的选择菜单(超值服务 / 随身商店 / 礼包奖励), 在运行的游戏中 */
public class ShopAndSaveTest {
	static final int F = GameHarness.FIRE, B = GameHarness.SOFT2;
	static Game g;

	@BeforeClass
	public static void start() {
		GameHarness.boot();
		GameHarness.newGame();
		walking();
	}

	static void walking() {
		g = SceneCanvas.self.game;
		// The scene counts as ready only when the game is playing, no fade is running, it is in
		// walk mode and no message box is open.
		GameHarness.waitFor("scene", () -> g.state == Game.STATE_GAMEING && !g.fadeeffect.inFading()
				&& g.gameState == Game.GAME_WALK && !SceneCanvas.self.showMeg);
	}

	/** 等提示(alert)消失 */
	static void clearMessages() {
		GameHarness.waitFor("alert gone", () -> !SceneCanvas.self.showAlert);
	}

	/** 钱、队伍、位置、道具、开过的宝箱、完成的事件 */
	static String snapshot() {
		// Built from one line of values so that a save followed by a load can be compared in a
		// single assertEquals.
		MySprite lead = GameData.teamRoles[0];
		return GameData.money + " " + java.util.Arrays.toString(GameData.teamIds) + " " + GameData.sceneNum + "@"
				+ lead.xPosition + "," + lead.yPosition + " " + GameData.getItemCount(2) + " "
				+ java.util.Arrays.toString(GameData.openedBox) + " " + GameData.isFinishedEvent(302);
	}

	@Test
	public void saveAndLoadInGameAndFromTitleContinue() {
		// All of these are written under the lock before saving, so the saved record holds every
		// one of them.
		synchronized (SceneCanvas.self) {
			GameData.money = 4321;
			GameData.addItem(2, 4);
			GameData.openedBox = new short[] { 1 };
			GameData.addFinishedEvent(302);
			GameData.addTeamRole(21, null);// 脚本 join,21
			GameData.teamRoles[0].setPosition(213, 151);
			// 未知编号在包里留下空格: 存成0号, 读回仍是空格
			GameData.realEquipInBag[1] = GameData.createRealEquipInBag(new short[][] { { 99, 2 } })[0];
		}
		String saved = snapshot();
		GameHarness.key(GameHarness.SOFT1);// 状态面板
		GameHarness.key(GameHarness.LEFT);// 系统
		GameHarness.key(F);
		GameHarness.key(F);// 储存记录
		GameHarness.key(F);// 第1个记录
		// The save confirms itself with a message box, which the next FIRE closes.
		GameHarness.waitFor("saved", () -> SceneCanvas.self.showMeg);
		GameHarness.key(F);
		synchronized (SceneCanvas.self) {
			// Changed after saving, so that a matching snapshot after loading proves the values
			// came from the record.
			GameData.money = 1;
			GameData.openedBox = null;
		}
		GameHarness.key(B);
		GameHarness.key(GameHarness.DOWN);
		GameHarness.key(F);// 读取记录
		GameHarness.key(F);// 第1个记录
		walking();
		assertEquals(saved, snapshot());

		// 返回标题, 再续情缘(版权检查通过后)
		synchronized (SceneCanvas.self) {
			GameData.clearAllData();
			Main.self.showMenu();
		}
		Menu m = SceneCanvas.self.menu;
		GameHarness.waitFor("menu", () -> m.state == 3);
		synchronized (SceneCanvas.self) {
			// Refreshes the record list that the title menu reads, and sets the menu state that
			// the copy-check comment describes as passed, so FIRE continues the save.
			GameData.updateRmsInfo();
			m.state = 10;
		}
		GameHarness.key(F);
		walking();
		assertEquals(saved, snapshot());
	}

	static void key(int... codes) {
		for (int c : codes) {
			GameHarness.key(c);
		}
	}

	/** 脚本 shop,act,1 所做 */
	static void shop(String act) {
		synchronized (SceneCanvas.self) {
			g.enterShop(act, 1, "");
		}
	}

	/** 确认框出现后按确定, 等它关闭 */
	static void confirm() {
		GameHarness.waitFor("question", () -> SceneCanvas.self.showMeg);
		key(F);
		// The answer counts as done only once both the question box and any alert that follows it
		// are gone.
		GameHarness.waitFor("answered", () -> !SceneCanvas.self.showMeg && !SceneCanvas.self.showAlert);
	}

	/** 按确定翻页直到信息框关闭 */
	static void closeMessage() {
		// Pages through at most five times, then asserts the box is closed.
		for (int i = 0; i < 5 && SceneCanvas.self.showMeg; i++) {
			key(F);
		}
		assertFalse(SceneCanvas.self.showMeg);
	}

	@Test
	public void shopBuysAndSellsItemsEquipmentAndMaterialsAndRefusesWhenMoneyIsShort() {
		final int R = GameHarness.RIGHT;
		synchronized (SceneCanvas.self) {
			GameData.money = 500;
			GameData.teamItems = null;
			GameData.realEquipInBag = null;
			GameData.stuff = new short[3][][];
			GameData.addStuff(1, 2);// 劣质矿石 x2
		}
		shop("买道具");
		key(F, R, F);// 金创药 x2, 每个20
		confirm();
		// 500 less two at 20 each gives 460.
		assertEquals(460, GameData.money);
		assertEquals(2, GameData.getItemCount(1));
		key(B);
		assertEquals(Game.GAME_WALK, g.gameState);

		shop("买装备");
		key(R, R, F, F);// 铁剑 300
		confirm();
		// 460 less 300 gives 160; a second sword at 300 is refused, so money stays 160 and one
		// piece of equipment remains.
		assertEquals(160, GameData.money);
		key(F, F);// 再买一把: 银两不够, 不买
		GameHarness.waitFor("refusal", () -> SceneCanvas.self.showMeg);
		key(B);
		assertEquals(160, GameData.money);
		assertEquals(1, GameData.getEquipSum());
		key(B, B);

		// 铁匠铺(事件303, 站在门前面朝上): 不强化, 不买, 卖东西 -> 卖装备, 关了接着卖道具
		synchronized (SceneCanvas.self) {
			GameData.teamRoles[0].setPosition(260, 72);
			GameData.teamRoles[0].changeDirect(1);
		}
		// The lead is put before the smithy door facing it, and the event starts only on the FIRE
		// that follows; the three answers are B, B, F.
		GameHarness.waitFor("manual event", () -> g.eventManager.inManualEvent);
		key(F);
		for (int answer : new int[] { B, B, F }) {
			GameHarness.waitFor("question", () -> SceneCanvas.self.showMeg);
			key(answer);
		}
		GameHarness.waitFor("sell equipment", () -> g.gameState == Game.GAME_SHOP);
		key(F, F);
		confirm();// 劣质铁剑 150/2
		// Selling the sword gives half of 150, so 160 + 75 = 235.
		assertEquals(235, GameData.money);
		assertEquals(0, GameData.getEquipSum());
		key(B);

		GameHarness.waitFor("sell items", () -> g.gameState == Game.GAME_SHOP && g.shop.tradeType == 2);
		// 金创药 x2 每个10, 劣质矿石 x2 每个10/2
		key(R);
		assertTrue(((ScrollPan) GameHarness.get(g.shop, "tradePans")).getSelectedItemName().endsWith("(劣质)"));
		key(F, R, F);
		confirm();
		// Two ores at 10/2 each add 10, giving 245; one medicine then adds 10 more, giving 255 and
		// leaving one.
		assertEquals(245, GameData.money);
		assertEquals(0, GameData.getStuffCount(1));
		key(F, F);
		confirm();
		assertEquals(255, GameData.money);
		assertEquals(1, GameData.getItemCount(1));
		key(B);
		GameHarness.waitFor("event end", () -> g.eventManager.eventObj == null);
	}

	@Test
	public void forgingRaisesAWeaponWithThreeMaterialsAndMoney() {
		final int D = GameHarness.DOWN;
		synchronized (SceneCanvas.self) {
			GameData.money = 500;
			GameData.realEquipInBag = null;
			GameData.addEquipToBag(1, 2);// 木剑
			GameData.stuff = new short[3][][];
			GameData.addStuff(2, 3);// 普通矿石 x3
			g.enterUpEQUIP("升级装备", 1);// 脚本 upgrade,1
		}
		// Kept so the test can show that forging raises this same object in place.
		Equip sword = GameData.realEquipInBag[0][0];
		key(F, F);// 选背包中的木剑
		for (int i = 0; i < 3; i++) {
			key(D, F, F);// 放入一块矿石
		}
		assertEquals(0, GameData.getStuffCount(2));
		key(D, F);// 锻造: (0+2+2+2)*20银两
		GameHarness.waitFor("question", () -> SceneCanvas.self.showMeg);
		key(F);
		GameHarness.waitFor("forged", () -> sword.level == 1);
		// (0 + 2 + 2 + 2) × 20 = 120, so 500 falls to 380.
		assertEquals(380, GameData.money);
		assertEquals(18, sword.addEqAtk);
		closeMessage();// 结果
		key(B);
		assertEquals(Game.GAME_WALK, g.gameState);
		assertSame(sword, GameData.realEquipInBag[0][0]);
	}

	/** 在右软键的选择菜单中选一项 */
	static void choose(String name) {
		assertEquals(Game.GAME_CHOOSE, g.gameState);
		// Moves down at most three times looking for the name, then presses FIRE whether or not it
		// was found.
		for (int i = 0; i < 3 && !SystemPan.listPan.getSelectedItemName().equals(name); i++) {
			key(GameHarness.DOWN);
		}
		key(F);
	}

	@Test
	public void choiceListPaidServicesStayUnpaidMoneyShopAndGifts() {
		synchronized (SceneCanvas.self) {
			GameData.money = 50;
			GameData.teamItems = null;
			SmsPan.payedTotal = 0;
		}
		key(B);// 选择菜单
		choose("超值服务");
		SmsPan sms = g.smsPan;
		assertEquals(Game.GAME_SMSBOARD, g.gameState);
		// The paid-service list holds two entries here.
		assertEquals(2, ((ScrollPan) GameHarness.get(sms, "menuPan")).getSize());
		key(F);// 金创药: 计费方答未付
		GameHarness.waitForAlert("购买失败");
		assertEquals(0, GameData.getItemCount(1));
		assertEquals(0, SmsPan.payedTotal);
		clearMessages();
		key(GameHarness.DOWN);
		synchronized (SceneCanvas.self) {
			g.smsPan.keyPressed(8);// 还魂丹: 计费请求
			// The waiting listener is taken from MMPay and the field emptied before the test
			// answers with result 0, which the assertions after it treat as paid.
			PayListener l = (PayListener) GameHarness.get(MMPay.getInstance(), "waiting");
			GameHarness.set(MMPay.getInstance(), "waiting", null);
			l.chargeResult(0, "");// 测试自己作为计费方答已付
		}
		assertEquals(2, GameData.getItemCount(3));
		assertEquals(2, SmsPan.payedTotal);
		key(B, B);// 成功页, 菜单

		choose("随身商店");// 金创药30银两
		key(F, F);
		// 50 less 30 gives 20.
		GameHarness.waitFor("bought", () -> GameData.money == 20);
		assertEquals(1, GameData.getItemCount(1));
		key(B, F, F);// 再买: 银两不够, 便捷购买银两
		GameHarness.waitFor("offer", () -> SceneCanvas.self.showMeg);
		key(F);
		assertTrue(g.isbuyMoney);
		// Pages until the purchase alert appears, at most five times; money stays 20 because the
		// payment is not made.
		for (int i = 0; i < 5 && !SceneCanvas.self.showAlert; i++) {
			key(F);// 翻到最后一页后购买: 未付
		}
		assertTrue(SceneCanvas.self.showAlert);
		assertEquals(20, GameData.money);
		clearMessages();
		key(B, B, B);// 购买银两, 说明页, 菜单

		choose("礼包奖励");// 累计支付2元的一档
		key(F);
		// With 2 paid in total, the first tier grants 2000 money and 5 medicines, taking the count
		// from 1 to 6.
		GameHarness.waitFor("claimed", () -> GameData.money == 2020);
		assertEquals(6, GameData.getItemCount(1));
		closeMessage();
		// A second claim of the same tier changes nothing, and neither does the next tier down,
		// which is not yet reached.
		key(F);// 已领取
		assertEquals(2020, GameData.money);
		closeMessage();
		key(GameHarness.DOWN, F);// 未达到
		assertEquals(2020, GameData.money);
		closeMessage();
		key(B);
		assertEquals(Game.GAME_WALK, g.gameState);
	}
}

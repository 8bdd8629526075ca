/*
 * Each test starts a new game and waits until the lead walks with no event pending. goTo changes
 * scene under the canvas lock, waits for the fade to begin and then for walking, so no test acts
 * mid-transition. Raw key codes 51, 55 and 57 are the characters '3', '7' and '9'. scrollEnding
 * cuts the ending scroll short and then checks the frame it leaves.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** 地图查看、御剑飞行、表情/跳入/瞬移/boss白光、结局, 经运行中的游戏(数据: s1e.txt 事件101/102, s4e.txt 事件401) */
public class WorldSightsTest {
	static Game game;

	@BeforeClass
	public static void boot() {
		GameHarness.boot();
	}

	@Before
	public void newGame() {
		game = GameHarness.newGame();
		waitWalking();
	}

	private static void waitWalking() {
		GameHarness.waitFor("walking", () -> game.state == Game.STATE_GAMEING && game.gameState == Game.GAME_WALK
				&& !game.fadeeffect.inFading() && game.eventManager != null && !game.eventManager.toExecuteEvent);
	}

	private static void goTo(int scene, int entry) {
		synchronized (SceneCanvas.self) {
			game.changeScene((short) scene, (byte) entry);
		}
		// Waiting for the fade first keeps the walking check from passing on the old scene.
		GameHarness.waitFor("scene " + scene, () -> GameData.sceneNum == scene && game.fadeeffect.inFading());
		waitWalking();
	}

	private static MySprite lead() {
		return GameData.teamRoles[GameData.firstRoleIndex];
	}

	/** 结局文字滚完(跳过滚动), 返回时 storyEnd */
	private static void scrollEnding() {
		GameHarness.waitFor("ending", () -> game.state == Game.STATE_ENDING);
		assertFalse("结局文字先滚动", (Boolean) GameHarness.get(game, "storyEnd"));
		// Moving the text far up ends the scroll without waiting for it.
		GameHarness.set(game, "endingStrY", -200);
		GameHarness.waitFor("story end", () -> (Boolean) GameHarness.get(game, "storyEnd"));
		int step = SceneCanvas.self.threadStep;// 再画两帧: 提示出现
		// threadStep wraps at 127, so the difference is taken modulo 127 and +127 keeps it
		// non-negative. For example, 125 then 1 gives (1 - 125 + 127) % 127 = 3.
		GameHarness.waitFor("two frames", () -> (SceneCanvas.self.threadStep - step + 127) % 127 >= 2);
		synchronized (SceneCanvas.self) {
			int[] px = new int[1];
			// Pixel (2, 318) near the bottom-left corner must stay black once the alpha is masked
			// off.
			SceneCanvas.self.gameScreenImg.getRGB(px, 0, 1, 2, 318, 1, 1);
			assertEquals("提示后面仍是黑底", 0, px[0] & 0xffffff);
		}
	}

	@Test
	public void mapViewShowsExitsAndFlyingNeedsPurchaseOrDebug() {
		goTo(3, 1);
		// '7' toggles free map scrolling.
		GameHarness.key(55);// 7 查看地图
		assertTrue(Config.freeScroll);
		Image img = Image.createImage(480, 320);
		// The exit notes are drawn onto a spare image, and the pixel at the east exit is expected
		// to be yellow.
		game.eventManager.paintComeAndGoNote(img.getGraphics());// Game.drawComeAndGoNote 在查看地图时画
		int[] px = new int[1];
		img.getRGB(px, 0, 1, 308, 120, 1, 1);// 东出口 308,120 -> 村外野地
		assertEquals(0xffff00, px[0] & 0xffffff);
		GameHarness.key(55);
		assertFalse(Config.freeScroll);

		// '9' without a purchase opens the SMS board. The failed purchase returns to walking and
		// leaves the flight count at 0.
		GameHarness.key(57);// 9 御剑飞行: 未购买
		assertEquals(Game.GAME_SMSBOARD, game.gameState);
		GameHarness.key(GameHarness.FIRE);// 购买 -> 计费替身答未付
		GameHarness.waitForAlert("购买失败");
		GameHarness.waitFor("back to walk", () -> game.gameState == Game.GAME_WALK);
		GameHarness.waitFor("alert gone", () -> !SceneCanvas.self.showAlert);
		assertEquals(0, SmsPan.buyFlyTimes);
		assertFalse(Game.inTaroma);

		// Debug allows flight without buying. The finally block resets it so later tests are not
		// affected.
		Config.debug = true;
		try {
			GameHarness.key(57);// 青石村 allowFly=0
			// A scene that forbids flight shows a message instead, and FIRE closes it.
			assertTrue(SceneCanvas.self.showMeg);
			assertFalse(Game.inTaroma);
			GameHarness.key(GameHarness.FIRE);
			goTo(1, 2);// 世界地图 allowFly=1
			GameHarness.key(57);
			// Flying sets all three flags, and pressing '9' again lands and clears them.
			assertTrue(Game.inTaroma && lead().inSky && lead().canCrossBlock);
			GameHarness.key(57);// 降落
			assertFalse(Game.inTaroma || lead().inSky || lead().canCrossBlock);
		} finally {
			Config.debug = false;
		}
	}

	@Test
	public void endingTwoKeepsPlayingWithJumpEmotionTeleportThenEndingOneReturnsToMenu() {
		// Entry 2 of scene 1 lies inside event 102's area. After this ending, play continues.
		goTo(1, 2);// 事件102的区域
		GameHarness.waitFor("manual event", () -> game.eventManager.inManualEvent);
		GameHarness.key(GameHarness.FIRE);
		scrollEnding();
		GameHarness.key(GameHarness.FIRE);
		assertEquals(Game.STATE_GAMEING, game.state);
		assertEquals(Game.GAME_WALK, game.gameState);
		// 脚本继续: 阿福跳入, 主角头顶表情, 对话
		GameHarness.waitFor("chat", () -> game.inChating);
		// The script has sprite 21 jump to (100, 70), shows an emotion over the lead, and then
		// teleports the lead to (240, 270) as visible.
		MySprite afu = game.getSprite((short) 21);
		assertEquals(100, afu.xPosition);
		assertEquals(70, afu.yPosition);
		assertSame(lead(), ((Emotion) game.emotionLayer.layers[0]).owner);
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("teleported", () -> !game.eventManager.toExecuteEvent);
		assertEquals(240, lead().xPosition);
		assertEquals(270, lead().yPosition);
		assertTrue(lead().visible);

		goTo(1, 6);// 事件101在入口6之北
		// UP is held until the event area is reached and then released, so the lead stops inside
		// it.
		GameHarness.midlet().getDisplayAccess().keyPressed(GameHarness.UP);
		GameHarness.waitFor("manual event", () -> game.eventManager.inManualEvent);
		GameHarness.midlet().getDisplayAccess().keyReleased(GameHarness.UP);
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("question", () -> SceneCanvas.self.showMeg);
		// Yes leads to the ending that returns to the title menu.
		GameHarness.key(GameHarness.FIRE);// 是
		scrollEnding();
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("menu", () -> SceneCanvas.state == SceneCanvas.STATE_MENU);
	}

	@Test
	public void debugKey3OpensTheCheatFormWhoseCodeLeadsToWorldMapEntry6() {
		// '3' does nothing until alowDebug is set. With it, a Form replaces the canvas.
		GameHarness.key(51);// 发行版: 无事
		assertSame(SceneCanvas.self, Main.disp.getCurrent());
		Config.alowDebug = true;
		try {
			GameHarness.key(51);
			GameHarness.waitFor("form", () -> Main.disp.getCurrent() instanceof javax.microedition.lcdui.Form);
		} finally {
			Config.alowDebug = false;
		}
		synchronized (SceneCanvas.self) {// 输入秘籍, 按"确定"
			((javax.microedition.lcdui.TextField) GameHarness.get(SceneCanvas.self, "text")).setString("moonic");
			// Command type 4 is Command.OK. The code sends the lead to scene 1 at (240, 90) and
			// gives the display back to the canvas.
			SceneCanvas.self.commandAction(new javax.microedition.lcdui.Command("确定", 4, 1), null);
		}
		GameHarness.waitFor("scene 1", () -> GameData.sceneNum == 1);
		waitWalking();
		assertSame(SceneCanvas.self, Main.disp.getCurrent());
		assertEquals(240, lead().xPosition);
		assertEquals(90, lead().yPosition);
	}

	@Test
	public void bossFlashesWhiteThenIsGoneForGood() {
		goTo(4, 1);
		MySprite boss = game.getSprite((short) 30);
		assertNotNull(boss);
		// A one-step script naming boss 30 is run by hand. The sprite leaves the scene as the
		// flash starts, and the id is recorded as killed once the script resumes.
		Event e = new Event();// 事件401赢了之后的一步
		e.script = new String[][] { { "boss", "30" } };
		synchronized (SceneCanvas.self) {
			game.eventManager.startEvent(e);
		}
		GameHarness.waitFor("flash", () -> GameHarness.get(game, "eceBoss") != null);
		assertNull(game.getSprite((short) 30));
		GameHarness.waitFor("script resumed", () -> GameHarness.get(game, "eceBoss") == null && game.eventManager.eventObj == null);
		assertTrue(Tools.intArrContain(GameData.killedBossRoleId, 30));
	}
}

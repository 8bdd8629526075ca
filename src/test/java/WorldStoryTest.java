/*
 * Boots once, starts one new game, and runs the tests in name order because scene, task and event
 * state carries from one to the next. put moves the lead and team under the canvas lock and then
 * sends key code 0. The chat helpers press FIRE whenever a chat is open, so scripts move on
 * between the steps the tests check.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 世界: 剧情事件(自动、手动、特殊自动)及其脚本步骤, 宝箱, 任务 — 在运行中的游戏里 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)// e_ 交的任务1由 a_ 的事件301接下
public class WorldStoryTest {
	static Game g;

	@BeforeClass
	public static void start() {
		GameHarness.boot();
		g = GameHarness.newGame();
		inScene(3);
	}

	static void inScene(int scene) {
		GameHarness.waitFor("scene " + scene, () -> GameData.sceneNum == scene && g.state == Game.STATE_GAMEING
				&& g.gameState == Game.GAME_WALK && !g.fadeeffect.inFading() && g.eventManager != null);
	}

	/** 把主角放到(x,y), 面朝dir */
	static void put(int x, int y, int dir) {
		// All four calls run under one lock, so the game thread never sees the lead half-moved.
		synchronized (SceneCanvas.self) {
			MySprite lead = GameData.teamRoles[0];
			lead.setPosition(x, y);
			lead.changeDirect(dir);
			lead.initFollowCoord();
			GameData.updateTeamPosition();
		}
		GameHarness.key(0);
	}

	/** 读完所有对话直到事件结束 */
	static void chatToEnd() {
		readChat();
		pressUntil("event end", () -> g.eventManager.eventObj == null, 0);
	}

	/** 按确定直到对话关闭 */
	static void readChat() {
		GameHarness.waitFor("chat", () -> g.inChating);
		pressUntil("chat closed", () -> !g.inChating, GameHarness.FIRE);
	}

	/** 按键(对话中按确定)直到cond, 最多10秒 */
	static void pressUntil(String what, java.util.function.BooleanSupplier cond, int code) {
		// waitFor calls the lambda again and again, and each call presses one key before it tests
		// the condition.
		GameHarness.waitFor(what, () -> {
			GameHarness.key(g.inChating ? GameHarness.FIRE : code);
			return cond.getAsBoolean();
		});
	}

	@Test
	public void a_autoEventRunsOnceThenHandsOverToTheSpecialAutoEvent() {
		goTo(3, 1);
		// Standing at (260, 140) facing direction 1 starts auto event 301.
		put(260, 140, 1);
		EventManager em = g.eventManager;
		GameHarness.waitFor("event 301", () -> em.eventObj != null && em.eventObj.id == 301);
		readChat();
		GameHarness.waitFor("camera", () -> g.customFocus && g.customFocusComplete);
		readChat();
		GameHarness.waitFor("walk", () -> g.inChating);
		MySprite afu = g.getSprite((short) 21);
		// A delta of 2 allows for the walk ending up to one step short of the target.
		assertEquals(260, afu.xPosition, 2);// 走到目标一步之内
		assertEquals(170, afu.yPosition, 2);
		assertEquals(1, GameData.tasks[0].number);
		readChat();
		// The check counts on a new game's 500 money and 3 of item 1 before the script's rewards.
		GameHarness.waitFor("money +50", () -> GameData.money == 500 + 50);// 脚本每隔几帧走一步
		assertEquals(3 + 2, GameData.getItemCount(1));
		assertTrue(GameData.isFinishedEvent(310));
		// 最后一步 auto,1: 到场景4播放特殊自动事件1, 对话、震屏、黑屏文字后回到场景3入口1
		GameHarness.waitFor("scene 4", () -> GameData.sceneNum == 4);
		GameHarness.waitFor("cut-scene", () -> g.eventManager.eventObj == EventManager.specialAutoEvents[0]);
		readChat();
		GameHarness.waitFor("shake and sleep screen", () -> g.cityShock && g.sleeping);
		inScene(3);
		assertFalse(g.cityShock);
		MySprite lead = GameData.teamRoles[0];
		assertEquals(160, lead.xPosition);
		assertEquals(200, lead.yPosition);
		assertTrue(GameData.isFinishedEvent(301) && GameData.isFinishedEvent(501));
		// Standing in the same place again must not start event 301 a second time.
		put(260, 140, 1);// 只触发一次
		GameHarness.key(0);
		assertNull(g.eventManager.eventObj);
	}

	@Test
	public void b_manualEventStartsOnOkAndItsYesLeadsToAnotherScene() {
		goTo(3, 1);
		// In event 302's area the manual flag is set, but nothing starts before FIRE.
		put(35, 250, 2);// 事件302的区域
		GameHarness.waitFor("manual event", () -> g.eventManager.inManualEvent);
		assertNull(g.eventManager.eventObj);
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("notice", () -> SceneCanvas.self.showMeg);
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("question", () -> SceneCanvas.self.showMeg);
		GameHarness.key(GameHarness.FIRE);// 是
		inScene(1);
		// Yes leads to scene 1, entry 6, at (240, 90).
		assertEquals(240, GameData.teamRoles[0].xPosition);// 入口6
		assertEquals(90, GameData.teamRoles[0].yPosition);
	}

	@Test
	public void c_storyBattleLostJumpsToItsLabel() {
		goTo(4, 1);
		MySprite lead = GameData.teamRoles[0];
		// With 1 HP the story battle is expected to be lost. The result is -1, the phase stays 1
		// and event 410 is not finished.
		lead.statusData[MySprite.STATUS_HP] = 1;
		put(555, 200, 3);// 事件401: 视角到boss, 对话, 剧情战
		GameHarness.waitFor("camera on boss", () -> g.customFocusType == 1 && g.customFocusComplete);
		readChat();
		GameHarness.waitFor("battle", () -> {
			Battle b = g.battle;
			return b != null && b.battleState == 1;
		});
		assertTrue(g.eventManager.storyBattle);
		pressUntil("lost and closed", () -> g.battle == null, GameHarness.FIRE);
		readChat();// 输了: 跳到标签lose的对话
		GameHarness.waitFor("event end", () -> g.eventManager.eventObj == null);
		assertEquals(-1, g.eventManager.battleResult);
		assertEquals(1, GameData.phase);
		assertFalse(GameData.isFinishedEvent(410));
	}

	static Box box(int id) {
		// A linear search over the ground sprites. instanceof skips null slots, and null is
		// returned when no box has that id.
		for (int i = 0; i < g.spriteLayer.sprites.length; i++) {
			if (g.spriteLayer.sprites[i] instanceof Box && ((Box) g.spriteLayer.sprites[i]).id == id) {
				return (Box) g.spriteLayer.sprites[i];
			}
		}
		return null;
	}

	static void waitForBox(int id) {
		GameHarness.waitFor("box " + id, () -> {
			Box b = g.treasureBox;
			return g.inTreasureBoxArea && b != null && b.id == id;
		});
	}

	@Test
	public void d_freeBoxGivesItsContentsOnceAndStaysOpenPaidBoxStaysShutUnpaid() {
		goTo(3, 1);
		int money = GameData.money, potions = GameData.getItemCount(1);
		// Standing below box 1 and facing up puts the lead in its area.
		put(160, 112, 1);// 宝箱1下方, 面朝上
		waitForBox(1);
		GameHarness.key(GameHarness.FIRE);
		assertTrue(SceneCanvas.self.showMeg);
		assertEquals(money + 100, GameData.money);
		assertEquals(potions + 1, GameData.getItemCount(1));
		assertEquals(1, box(1).state);
		GameHarness.key(GameHarness.FIRE);
		// The game is saved to slot 0, the opened list is cleared and then loaded again, so the
		// open state has to come from the save.
		GameData.updateRmsInfo();// 同系统面板存档前
		GameData.save(0);
		GameData.openedBox = null;
		assertTrue(GameData.load(0));
		goTo(3, 1);
		assertEquals("存档后仍开着", 1, box(1).state);
		put(160, 112, 1);
		// An opened box no longer counts as a box area, and FIRE adds no money.
		assertFalse(g.inTreasureBoxArea);
		GameHarness.key(GameHarness.FIRE);
		assertEquals(money + 100, GameData.money);

		// After a failed purchase, paid box 3 stays shut, no money is added and its id is not
		// recorded.
		put(60, 112, 1);// 付费宝箱3
		waitForBox(3);
		GameHarness.key(GameHarness.FIRE);// 短信购买直接发出 -> 计费替身答未付
		GameHarness.waitForAlert("购买失败");
		GameHarness.waitFor("back to walk", () -> g.gameState == Game.GAME_WALK);
		assertFalse(SmsPan.buy_openBox);
		assertEquals(0, box(3).state);
		assertEquals(money + 100, GameData.money);
		assertFalse(Tools.intArrContain(GameData.openedBox, 3));

		// Hidden box 2 in scene 4 adds two of material 1.
		goTo(4, 1);// 隐藏宝箱2: 银两、道具和材料
		int mats = GameData.getStuffCount(1);
		put(600, 72, 1);
		waitForBox(2);
		GameHarness.key(GameHarness.FIRE);
		assertEquals(mats + 2, GameData.getStuffCount(1));
		pressUntil("message closed", () -> !SceneCanvas.self.showMeg, GameHarness.FIRE);
	}

	/** 走到NPC旁对话(NPC会走动, 找到可对话为止) */
	static void talkTo(int id) {
		MySprite npc = g.getSprite((short) id);
		GameHarness.waitFor("next to " + id, () -> {
			// The NPC walks about, so each poll puts the lead 14 pixels below it, facing up, until
			// it is the chat target.
			put(npc.xPosition, npc.yPosition + 14, 1);
			return g.inChatArea && g.chatSprite == npc;
		});
		GameHarness.key(GameHarness.FIRE);
	}

	static int sign(int npc) {
		// The sign's act id means 0 takeable, 1 in progress and 2 ready to hand in, as the asserts
		// use it.
		return g.getSprite((short) npc).taskSignAni.getActID();
	}

	@Test
	public void e_tasksAreTakenFromNpcsProgressByItemsAndKillsAndPayOnTurnIn() {
		goTo(3, 1);
		assertEquals("任务1进行中(事件301接的)", 1, sign(20));
		assertEquals("可接的支线任务2", 0, sign(21));
		talkTo(21);
		chatToEnd();// 接任务, 还差药材
		assertEquals(1, sign(21));
		int money = GameData.money;
		synchronized (SceneCanvas.self) {
			// Adding the item under the lock is enough to raise the completion message.
			GameData.addItem(2, 1);// 又得到一个药材, 够两个
		}
		GameHarness.waitFor("completion notice", () -> SceneCanvas.self.showMeg);
		assertEquals(2, sign(21));
		GameHarness.key(GameHarness.FIRE);
		talkTo(21);
		chatToEnd();
		assertEquals(money + 150, GameData.money);
		assertEquals(0, GameData.getItemCount(2));
		assertTrue(Tools.intArrContain(Task.finishedTaskNums, 2));

		// 任务1: 击败一个山贼
		synchronized (SceneCanvas.self) {
			g.doBattle(new String[] { "1" }, 0);
		}
		GameHarness.waitFor("battle", () -> {
			Battle b = g.battle;
			return b != null && b.battleState == 1;
		});
		// The enemy's first base value is set to 1 before pressing through the battle, which the
		// test then expects to win.
		g.battle.enemySprite[0].enemy.enBaseData[0] = 1;
		pressUntil("won and closed", () -> g.battle == null, GameHarness.FIRE);
		GameHarness.waitFor("completion notice", () -> SceneCanvas.self.showMeg);
		assertEquals(2, sign(20));
		GameHarness.key(GameHarness.FIRE);
		money = GameData.money;
		int potions = GameData.getItemCount(1);
		talkTo(20);
		chatToEnd();
		assertEquals(money + 100, GameData.money);
		assertEquals(potions + 2, GameData.getItemCount(1));
		// With both tasks handed in, the task list is null.
		assertNull(GameData.tasks);
	}

	@Test
	public void f_specialAreaAlertsOnEveryEntryAndIsNeverFinished() {
		goTo(4, 1);
		// Entering the area twice alerts both times. Stepping out to y 250 in between is needed
		// for a fresh entry, and the event is never recorded as finished.
		for (int i = 0; i < 2; i++) {
			put(240, 330, 0);// 事件402的区域
			GameHarness.waitForAlert("草丛里好像有东西在动……");
			put(240, 250, 0);
			GameHarness.waitFor("alert gone", () -> !SceneCanvas.self.showAlert);
		}
		assertFalse(GameData.isFinishedEvent(402));
	}

	static void goTo(int scene, int entry) {
		synchronized (SceneCanvas.self) {
			g.changeScene((short) scene, (byte) entry);
		}
		GameHarness.waitFor("fade", () -> GameData.sceneNum == scene && g.fadeeffect.inFading());
		inScene(scene);
	}
}

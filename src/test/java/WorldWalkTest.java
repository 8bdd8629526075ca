/*
 * Drives the running game through the emulator's display access to check walking on the map. Each
 * test starts from a fresh new game, then moves the lead sprite with held keys, touch presses or
 * direct placement, and polls the game until a condition holds. The game is reached through the
 * static g, the shared GameData fields and SceneCanvas.self. Changes to position and game setup
 * are made under the SceneCanvas.self lock. g and lead are replaced whenever a new game or scene
 * is entered, so tests read them again after such a step.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;

/**
 * 地图上行走, 在游戏中运行: 新游戏进入场景3的入口, 方向键和触摸方向键行走, 镜头跟随, NPC在范围内
 * 走动, 障碍挡路, 与NPC对话, 走到切换点淡出进入场景4的入口.
 */
public class WorldWalkTest {
	/**
	 * Reassigned by newGame and inside tests; the polling lambdas read it at call time, so they
	 * see the newest game.
	 */
	static Game g;
	/**
	 * Cached teamRoles[0]; place and the scene-change test read it again rather than trusting this
	 * copy.
	 */
	static MySprite lead;

	/** 回到标题时游戏所清的, 再做 Menu 在版权检查通过后开始新游戏所做的; 等场景载入且淡入结束 */
	static void newGame() {
		// The game is booted once and then reused by every later test.
		if (!GameHarness.running()) {
			GameHarness.boot();
		}
		synchronized (SceneCanvas.self) {
			// Only a game already played has data to clear; the first new game after boot skips
			// this.
			if (SceneCanvas.self.game != null) {
				GameData.clearAllData();
			}
			g = GameHarness.newGame();
		}
		// Waiting for the fade to end as well as the state keeps the tests from acting during the
		// fade-in.
		GameHarness.waitFor("scene", () -> g.state == Game.STATE_GAMEING && !g.fadeeffect.inFading());
		lead = GameData.teamRoles[0];
	}

	@Before
	public void start() {
		newGame();
	}

	/** 按住键 ms 毫秒 */
	static void hold(int code, long ms) {
		// After the release, a 100 ms pause gives the game time to handle it before the test reads
		// positions.
		DisplayAccess d = GameHarness.midlet().getDisplayAccess();
		d.keyPressed(code);
		sleep(ms);
		d.keyReleased(code);
		sleep(100);
	}

	static void sleep(long ms) {
		try {
			// An interrupt is swallowed, so the sleep may end early.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static void place(int x, int y, int dir) {
		// Position and direction are changed together under the same lock newGame uses.
		synchronized (SceneCanvas.self) {
			lead = GameData.teamRoles[0];
			lead.setPosition(x, y);
			lead.changeDirect(dir);
		}
	}

	static MySprite npc(int id) {
		// Returns the first type-1 layer with this id, or null if none matches; the cast assumes
		// such layers are MySprite.
		for (int i = 0; i < g.spriteLayer.sprites.length; i++) {
			MyLayer l = g.spriteLayer.sprites[i];
			if (l != null && l.layerType == 1 && l.id == id) {
				return (MySprite) l;
			}
		}
		return null;
	}

	@Test
	public void newGameOpensTheDefaultSceneWithThePartyAtItsEntry() {
		// gameSet.txt: default=3,1, 无章节, 无开场事件; sceneChange.txt S3P 第1行 160,200,0
		assertEquals(3, GameData.sceneNum);
		assertEquals(Game.GAME_WALK, g.gameState);
		assertEquals(1, GameData.teamRoles.length);
		assertEquals(160, lead.xPosition);
		assertEquals(200, lead.yPosition);
		assertEquals(0, lead.currentDirect % 4);
		assertNull(g.chapter);

		// 设定开始章节时先显示章节画面, 按键后进入章节的场景(chapter.txt 第1章: 3,1)
		GameData.defaultChapter = 1;// gameSet.txt 已读过, 不再读
		// Moving the lead away first means the later check of x 160 proves the new game placed it
		// at the entry again.
		place(40, 40, 0);
		g = GameHarness.newGame();
		GameHarness.waitFor("chapter", () -> g.state == Game.STATE_CHAPTER && !g.fadeeffect.inFading());
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("scene", () -> g.state == Game.STATE_GAMEING && !g.fadeeffect.inFading());
		assertEquals(3, GameData.sceneNum);
		assertEquals(160, GameData.teamRoles[0].xPosition);
		// The chapter setting is used up, so later new games go straight to the scene.
		assertEquals(0, GameData.defaultChapter);

		// 设定开场事件时先载入事件的场景(autoEvent.txt 事件1: 场景4), 演完回到场景3入口1
		GameData.defaultAutoEvent = 1;
		place(40, 40, 0);
		g = GameHarness.newGame();
		// Waits for the chat in scene 4 rather than for the fade to end, since the event runs
		// before the entry scene.
		GameHarness.waitFor("opening chat", () -> g.state == Game.STATE_GAMEING && g.inChating);
		assertEquals(4, GameData.sceneNum);
		assertEquals("30:听说青石村来了个愣头青？", g.chatBoard.chatArr[0]);
		GameHarness.waitFor("back in scene 3", () -> {
			if (g.inChating) {
				GameHarness.key(GameHarness.FIRE);// 脚本隔几帧走一步, 对话出现才翻
			}
			return GameData.sceneNum == 3 && g.state == Game.STATE_GAMEING && !g.fadeeffect.inFading();
		});
		assertEquals(160, GameData.teamRoles[0].xPosition);
	}

	@Test
	public void keysAndTouchPadWalkTheLeadAndBlocksStopIt() {
		hold(GameHarness.RIGHT, 300);
		assertTrue(lead.xPosition > 160);
		assertEquals(200, lead.yPosition);
		assertEquals(3, lead.currentDirect % 4);
		// 触摸方向键"下"(左下角的方向键)
		short x = lead.xPosition;
		DisplayAccess d = GameHarness.midlet().getDisplayAccess();
		d.pointerPressed(40, 288);
		sleep(300);
		d.pointerReleased(40, 288);
		sleep(100);
		assertTrue(lead.yPosition > 200);
		assertEquals(x, lead.xPosition);
		// b3.dat 房子的碰撞框 (228,44)-(292,60): 脚下框上沿停在60
		place(260, 100, 1);
		hold(GameHarness.UP, 800);
		assertEquals(70, lead.yPosition);
		// m3.map 障碍块 196,144,24,16
		place(208, 200, 1);
		hold(GameHarness.UP, 800);
		assertEquals(170, lead.yPosition);
	}

	@Test
	public void npcWandersOnlyInItsRange() {
		MySprite n = npc(21);// s3r.txt: 范围 200,220,80,60
		int moves = 0;
		short lastX = n.xPosition, lastY = n.yPosition;
		for (int i = 0; i < 40; i++) {
			sleep(100);
			short[] b = n.getBlock(1);
			// The range 200,220,80,60 gives x from 200 to 280 and y from 220 to 280; the whole
			// block must stay inside.
			assertTrue(b[0] >= 200 && b[0] + b[2] <= 280 && b[1] >= 220 && b[1] + b[3] <= 280);
			if (n.xPosition != lastX || n.yPosition != lastY) {
				moves++;
			}
			lastX = n.xPosition;
			lastY = n.yPosition;
		}
		// At least 6 of the 40 samples, about 4 s, must show movement, so an NPC that stands still
		// fails.
		assertTrue(moves > 5);
	}

	static void waitChatArea(int id) {
		GameHarness.waitFor("chat area of " + id, () -> {
			MySprite s = g.chatSprite;
			return g.inChatArea && s != null && s.id == id;
		});
	}

	@Test
	public void talkingToAnNpcPagesItsPhaseLinesThenItWalksOn() {
		// 村长(20)在阶段1说 group1 的话, 再问要不要买药(不买)
		place(100, 180, 0);
		waitChatArea(20);
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("chat", () -> g.inChating);
		assertEquals("20:山贼就在村东野地，多加小心。", g.chatBoard.chatArr[0]);
		// The first FIRE pages past the line; SOFT2 then answers the question with no.
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("question", () -> SceneCanvas.self.showMeg);
		GameHarness.key(GameHarness.SOFT2);
		GameHarness.waitFor("event end", () -> g.eventManager.eventObj == null);
		assertFalse(g.inChating);
		GameData.phase = 2;// 阶段2: group2 的话
		waitChatArea(20);
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("phase 2 chat", () -> g.inChating);
		assertEquals("20:多亏了你，村子太平了。", g.chatBoard.chatArr[0]);
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("question", () -> SceneCanvas.self.showMeg);
		GameHarness.key(GameHarness.SOFT2);
		GameHarness.waitFor("event end", () -> g.eventManager.eventObj == null);
		// Phase 1 is restored so the rest of the test and later tests see the first dialog.
		GameData.phase = 1;

		// 阿福(21)在走动: 转向主角说话, 说完继续走
		MySprite n = npc(21);
		// The NPC keeps walking, so each try puts the lead 10 px above its current spot; the loop
		// stops once an event starts or after 20 tries.
		for (int i = 0; i < 20 && g.eventManager.eventObj == null; i++) {
			place(n.xPosition, n.yPosition - 10, 0);
			sleep(80);
			GameHarness.key(GameHarness.FIRE);
		}
		GameHarness.waitFor("chat", () -> g.inChating);
		assertTrue(n.inEvent);
		assertEquals(1, n.currentDirect % 4);// 面向上方的主角
		assertEquals("21:我需要两颗回气丹，你能帮我吗？", g.chatBoard.chatArr[0]);
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("second line", () -> g.inChating
				&& "21:凑够两颗再来找我吧。".equals(g.chatBoard.chatArr[0]));
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("event end", () -> g.eventManager.eventObj == null);
		assertFalse(n.inEvent);
		// Moving the lead away leaves the NPC free to walk again.
		place(100, 300, 0);// 让开
		short x = n.xPosition, y = n.yPosition;
		GameHarness.waitFor("walks on", () -> n.xPosition != x || n.yPosition != y);
	}

	@Test
	public void changePointFadesIntoTheTargetEntryAndTheCameraFollows() {
		// 场景3东边 308,120,12,80 -> 场景4 入口1 (40,200,右)
		place(290, 160, 3);
		DisplayAccess d = GameHarness.midlet().getDisplayAccess();
		d.keyPressed(GameHarness.RIGHT);
		GameHarness.waitFor("change point", () -> GameData.sceneNum == 4);
		// Fading is checked right after the switch, while the key is still held.
		assertTrue(g.fadeeffect.inFading());
		d.keyReleased(GameHarness.RIGHT);
		GameHarness.waitFor("scene 4", () -> g.state == Game.STATE_GAMEING && !g.fadeeffect.inFading());
		lead = GameData.teamRoles[0];
		assertEquals(40, lead.xPosition);
		assertEquals(200, lead.yPosition);
		assertEquals(0, g.windowX);
		// m4.map 640 宽: 镜头跟着主角, 使其在屏幕中间
		d.keyPressed(GameHarness.RIGHT);
		GameHarness.waitFor("walk right", () -> lead.xPosition > 300);
		d.keyReleased(GameHarness.RIGHT);
		// Moving 40 to past 300 must scroll the view: windowX equals x minus 240, so x 320 gives
		// windowX 80.
		GameHarness.waitFor("camera", () -> g.windowX == lead.xPosition - 240);
		assertTrue(g.windowX > 0);
	}
}

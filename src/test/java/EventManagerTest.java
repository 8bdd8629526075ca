import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class EventManagerTest {
	private Game game;
	private EventManager em;

	@BeforeClass
	public static void boot() {
		GameHarness.boot();
	}

	@Before
	public void setUp() {
		game = new Game();
		game.fadeeffect = new FadeEffect();
		SceneCanvas.self.game = game;
		SceneCanvas.self.meg = null;
		SceneCanvas.self.showMeg = false;
		em = new EventManager();
		game.eventManager = em;
		GameData.money = 0;
		GameData.phase = 1;
		GameData.finishedEvent = null;
	}

	@After
	public void dropSceneChangeLib() {
		GameData.allSceneConnect = null;
		GameData.allChangeSceneNum = null;
		GameData.allSceneChangeArea = null;
		GameData.allScenefirstRolePosDir = null;
	}

	private static Event event(String[] lines) {
		Event e = new Event();
		e.script = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			e.script[i] = Tools.splitStr(lines[i], ",");
		}
		return e;
	}

	private static final String[] STORY = { "chat,你好", "ask,打吗？,no", "battle,1,lost,5", "money,10", "stop",
			"label,lost", "money,20", "stop", "label,no", "money,40" };

	/** 对话关闭, 回答问题, 战斗结束(battleFrom 0=不打), 返回脚本给的钱 */
	private int play(int answerKey, int battleFrom) {
		GameData.money = 0;
		em.startEvent(event(STORY));
		em.executeEvent();
		assertTrue(game.inChating);
		game.chatBoard.keyPressed(8);// GameController把键交给Chat, 最后一句后nextScript(0,18)
		em.executeEvent();
		assertTrue(SceneCanvas.self.showMeg);
		SceneCanvas.self.meg.keyPressed(answerKey);// 确定21 / 取消22
		em.executeEvent();
		if (battleFrom > 0) {
			assertTrue(em.storyBattle);
			em.nextScript(0, 19);// 别处的回调(商店关闭)不结束战斗的等待
			em.executeEvent();
			assertEquals(0, GameData.money);
			em.nextScript(0, battleFrom);// BattleController: 赢25 输26
			em.executeEvent();
		}
		assertNull(em.eventObj);
		assertFalse(em.inEventAutoPlay || em.toExecuteEvent);
		return GameData.money;
	}

	@Test
	public void dialogueQuestionAndBattleResumeOnTheirCallbacks() {
		assertEquals(10, play(Canvas.FIRE, 25));
		assertEquals(20, play(Canvas.FIRE, 26));
		assertEquals(40, play(Key.RIGHT_SOFT, 0));
	}

	@Test
	public void nextScriptWithNothingWaitingIsIgnored() {
		em.nextScript(0, 25);// 随机遇敌结束
		em.nextScript(2, 3);
		em.startEvent(event(new String[] { "money,5" }));
		em.executeEvent();
		assertEquals(5, GameData.money);
		assertNull(em.eventObj);
	}

	@Test
	public void autoEventFiresOnceInItsArea() {
		em.readFile("/bin/s901e.txt", GameData.phase);
		short[] in = { 5, 5, 4, 4 }, out = { 50, 50, 4, 4 };
		em.checkAutoEvent(out);
		assertNull(em.eventObj);
		em.checkAutoEvent(in);
		assertTrue(em.toExecuteEvent && em.inEventAutoPlay);
		em.executeEvent();
		assertEquals(1, GameData.money);
		assertTrue(GameData.isFinishedEvent(11));
		em.checkAutoEvent(in);
		em.checkAutoEvent(out);
		em.checkAutoEvent(in);
		assertNull(em.eventObj);
	}

	@Test
	public void phaseAndPreEventGateAnEvent() {
		em.readFile("/bin/s901e.txt", GameData.phase);
		short[] at12 = { 105, 5, 4, 4 };
		GameData.phase = 2;
		em.checkAutoEvent(at12);// 需先完成11
		assertNull(em.eventObj);
		GameData.finishedEvent = new int[] { 11 };
		GameData.phase = 1;
		em.checkAutoEvent(at12);// 阶段2-3
		assertNull(em.eventObj);
		GameData.phase = 3;
		em.checkAutoEvent(at12);
		em.executeEvent();
		assertEquals(2, GameData.money);
	}

	@Test
	public void sceneChangePointMovesToItsTargetEntry() {
		GameData.allSceneConnect = new short[][] { { 3, 4 } };
		GameData.allChangeSceneNum = new short[] { 3 };
		GameData.allSceneChangeArea = new short[][][] { { { 300, 80, 20, 60, 4, 2 } } };
		GameData.allScenefirstRolePosDir = new short[][][] { { { 60, 120, 3 } } };
		GameData.sceneNum = 3;
		em.readSceneChangeFile((short) 3);
		em.checkSceneChangeEvent(new short[] { 200, 90, 8, 8 });
		assertEquals(3, GameData.sceneNum);
		em.checkSceneChangeEvent(new short[] { 305, 90, 8, 8 });
		assertEquals(4, GameData.sceneNum);
		assertEquals(2, Game.nextRolePos);
		assertNotNull(em.newSceneChangeEvent);
		assertTrue(game.fadeeffect.inFading());
	}
}

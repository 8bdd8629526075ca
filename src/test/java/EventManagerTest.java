/*
 * Drives EventManager directly over hand-built scripts and over the event file for one scene.
 * setUp gives every test a fresh Game and EventManager, puts them on SceneCanvas.self and zeroes
 * money, phase and the finished events, because both tests read those globals. Each script row is
 * a command name followed by its arguments.
 */
import static org.junit.Assert.*;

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

	private static Event event(String[] lines) {
		Event e = new Event();
		e.script = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			// Every line becomes one script row, split on commas, such as {"money", "10"}.
			e.script[i] = Tools.splitStr(lines[i], ",");
		}
		return e;
	}

	/** 对话、问答、剧情战的续接在游戏中走过(WorldStoryTest, BattleJobsTest); 这里只查等待的来源 */
	@Test
	public void nextScriptIsIgnoredUnlessTheScriptWaitsForThatSource() {
		// These callbacks arrive before any event has started, so they must do nothing.
		em.nextScript(0, 25);// 随机遇敌结束, 没有事件在等
		em.nextScript(2, 3);
		em.startEvent(event(new String[] { "battle,1,lost,5", "money,10", "stop", "label,lost", "money,20" }));
		em.executeEvent();
		assertTrue(em.storyBattle);
		// The battle command waits for one source only; a callback with the same first argument
		// but 19 must not resume it.
		em.nextScript(0, 19);// 别处的回调(商店关闭)不结束战斗的等待
		em.executeEvent();
		assertEquals(0, GameData.money);
		em.nextScript(0, 25);// BattleController: 赢
		em.executeEvent();
		// A win resumes after the battle line, so money 10 runs and stop ends the event before the
		// lost label; the event object is then cleared.
		assertEquals(10, GameData.money);
		assertNull(em.eventObj);
	}

	@Test
	public void phaseAndPreEventGateAnEvent() {
		// The event at at12 needs event 11 to be finished and the phase to be 2 or 3; each check
		// below breaks one of these conditions until the last, which meets both.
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
}

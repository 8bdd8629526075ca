import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** 任务、宝箱、章节, 按游戏自己的调用路径(测试数据: src/test/resources/bin/task.txt, box.txt, chapter.txt) */
public class StoryTest {
	static Game game;

	@BeforeClass
	public static void start() {
		GameHarness.boot();
		game = new Game();
		SceneCanvas.self.game = game;
	}

	@Test
	public void taskNeedsKillsAndItemsAndIsTurnedInOnce() throws Exception {
		GameData.tasks = null;
		GameData.teamItems = null;
		GameData.money = 0;
		Task.clearData();
		assertTrue(Task.acceptTask(91)); // 脚本 task,91
		assertFalse("已在身上", Task.acceptTask(91));
		Task.updataKillEnemyAmount(7); // 战斗中击败敌人7
		// 存档读档保留击杀进度
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Task.save(new DataOutputStream(bos));
		Task.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		Task t = GameData.tasks[0];
		assertEquals(1, t.state);
		assertFalse("还缺两块矿石", t.isComplete());
		assertFalse(Task.submitTask(91));
		GameData.addItem(5, 3);
		Task.completeTask(91); // Game.run 每帧的检查
		assertEquals(2, t.state);
		assertTrue(Task.submitTask(91)); // 脚本 taskDone,91
		assertEquals(1, GameData.getItemCount(5));
		assertEquals(100, GameData.money);
		assertNull(GameData.tasks);
		assertTrue(Tools.intArrContain(Task.finishedTaskNums, 91));
		assertFalse(Task.submitTask(91));
		assertEquals(100, GameData.money);
	}

	@Test
	public void boxGivesItsMoneyOnceAlsoAfterReload() throws Exception {
		GameData.sceneNum = 99;
		GameData.openedBox = null;
		GameData.money = 0;
		GameData.finishedEvent = null;
		Method load = Game.class.getDeclaredMethod("loadSceneBox");
		load.setAccessible(true);
		Box box = ((Box[]) load.invoke(game))[0];
		assertEquals("表已释放, 总数保留", 2, Box.allSceneBoxAmount);
		assertArrayEquals("隐藏宝箱的16x16触碰区", new short[] {92, 84, 16, 16}, box.getBlock(1));
		game.state = Game.STATE_GAMEING;
		game.gameState = Game.GAME_WALK;
		game.eventManager = new EventManager();
		game.inTreasureBoxArea = true;
		game.treasureBox = box;
		GameController.keyPressed(8);
		GameController.keyPressed(8);
		assertEquals(50, GameData.money);
		assertArrayEquals(new short[] {91}, GameData.openedBox);
		box = ((Box[]) load.invoke(game))[0];
		assertEquals(1, box.state);
		assertEquals(0, box.money);
	}

	@Test
	public void missingChapterLeavesTheGameAsItIs() {
		game.state = Game.STATE_GAMEING;
		game.loadStartChapter((byte) 2);
		assertNull(game.chapter);
		assertEquals(Game.STATE_GAMEING, game.state);
		assertFalse(new Chapter().readFromFile("/bin/none.txt", (byte) 1));
		game.loadStartChapter((byte) 1);
		assertEquals(Game.STATE_CHAPTER, game.state);
	}
}

/*
 * Calls task, box and chapter code directly instead of through keys. After the boot, a Game made
 * here is installed as the canvas game so that game code finds it. Task data is static, so the
 * first test clears it before use.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** 任务、宝箱、章节, 按游戏自己的调用路径(主数据 /bin/task.txt, box.txt, chapter.txt) */
public class StoryTest {
	static Game game;

	@BeforeClass
	public static void start() {
		GameHarness.boot();
		game = new Game();
		SceneCanvas.self.game = game;
	}

	/** 接、进度、交任务在游戏中走过(WorldStoryTest.e_); 这里查重复接、进度存档读档、重复交 */
	@Test
	public void killProgressSurvivesSaveAndLoadAndATaskIsTurnedInOnce() throws Exception {
		GameData.tasks = null;
		Task.clearData();
		assertTrue(Task.acceptTask(1)); // 脚本 task,1
		assertFalse("已在身上", Task.acceptTask(1));
		Task.updataKillEnemyAmount(1); // 战斗中击败山贼
		// The kill count goes through save and load. The reloaded task must already be complete,
		// and it can then be handed in once only.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Task.save(new DataOutputStream(bos));
		Task.load(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertTrue(GameData.tasks[0].isComplete());
		assertTrue(Task.submitTask(1)); // 脚本 taskDone,1
		assertFalse(Task.submitTask(1));
	}

	@Test
	public void hiddenBoxIsA16x16TouchArea() throws Exception {
		GameData.sceneNum = 4;
		GameData.openedBox = null;
		// loadSceneBox is reached by reflection and run on the installed game.
		Method load = Game.class.getDeclaredMethod("loadSceneBox");
		load.setAccessible(true);
		Box box = ((Box[]) load.invoke(game))[0];
		assertEquals("表已释放, 总数保留", 3, Box.allSceneBoxAmount);
		assertFalse(box.visible);
		// Block 1 of the hidden box is x 592, y 44 and a 16x16 size.
		assertArrayEquals(new short[] {592, 44, 16, 16}, box.getBlock(1));
	}

	@Test
	public void missingChapterLeavesTheGameAsItIs() {
		game.state = Game.STATE_GAMEING;
		// Chapter 3 has no data. The chapter stays null and the running state is untouched.
		game.loadStartChapter((byte) 3);
		assertNull(game.chapter);
		assertEquals(Game.STATE_GAMEING, game.state);
	}
}

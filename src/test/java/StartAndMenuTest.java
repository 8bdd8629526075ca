/*
 * Drives the running game with simulated keys and reads its static state to check each step.
 * toMovie and toMenu bring a fresh boot to a known point, and most tests start from one of them.
 * waitFor polls a condition because the game advances on its own thread. An assertion made
 * straight after a key relies on that key having been handled before GameHarness.key returns. The
 * Menu.state values used here are 2 start movie, 3 main menu, 4 help, 5 settings, 7 story scroll,
 * 8 story end, 9 about and 10 save list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/**
 * Start-up and title menu, run through the game in MicroEmulator: logo, music question, menu
 * loading, the start movie, menu pages, the refused copy check, the story and save list behind
 * it, exit, and pause/resume.
 */
public class StartAndMenuTest {

	/**
	 * Short names for the two direction keys the menu tests press most.
	 */
	static final int U = GameHarness.UP, D = GameHarness.DOWN;

	/** Boots, skips the logo with a key, answers the music question; returns the menu once loaded. */
	static Menu toMovie(int answer) {
		GameHarness.boot();
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("music question", () -> SceneCanvas.state == SceneCanvas.STATE_SOUND);
		// answer is the key sent to the music question: FIRE means yes and SOFT2 means no, as the
		// first test shows.
		GameHarness.key(answer);
		GameHarness.waitFor("start movie", () -> SceneCanvas.state == SceneCanvas.STATE_MENU
				&& SceneCanvas.self.menu.state == 2);
		return SceneCanvas.self.menu;
	}

	/** The same, then past the start movie (skipped when seen before, else played out). */
	static Menu toMenu(int answer) {
		Menu m = toMovie(answer);
		// One FIRE either skips the movie at once or is ignored while it plays. The wait covers
		// both cases.
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitFor("menu", () -> m.state == 3);
		return m;
	}

	static byte menuIndex(Menu m) {
		// Read by reflection and unboxed as a Byte, so this only works while the field's type
		// stays byte.
		return (Byte) GameHarness.get(m, "menuIndex");
	}

	static void keyAndWaitMenuState(int code, int state) {
		GameHarness.key(code);
		GameHarness.waitFor("menu state " + state, () -> SceneCanvas.self.menu.state == state);
	}

	@Test
	public void logoLeadsToMusicQuestionWhoseAnswerSetsVolumeAndLoadsMenu() {
		GameHarness.boot();
		// the logo moves on by itself
		GameHarness.waitFor("music question", () -> SceneCanvas.state == SceneCanvas.STATE_SOUND);
		GameHarness.key(GameHarness.SOFT2);// 否
		GameHarness.waitFor("menu loaded", () -> SceneCanvas.state == SceneCanvas.STATE_MENU
				&& SceneCanvas.self.menu.state == 2);// 片头动画
		// Answering no leaves the volume at 0, and no music player is created.
		assertEquals(0, Config.musicVolumn);
		assertNull(Main.musicMaster);

		toMenu(GameHarness.FIRE);// 是
		// Answering yes sets the volume to half of VKey.maxVolume and starts the title tune.
		assertEquals(VKey.maxVolume / 2, Config.musicVolumn);
		assertTrue(Main.musicMaster.musicURL.endsWith("title.mid"));
	}

	@Test
	public void startMovieSkipsOnlyOnceSeen() throws Exception {
		Menu m = toMovie(GameHarness.SOFT2);
		try {// a phone that never played it
			// Deleting the movie record makes the game treat the movie as unseen. The catch covers
			// a record that was never written.
			RecordStore.deleteRecordStore(GameData.movsave);
		} catch (RecordStoreNotFoundException e) {
		}
		GameHarness.key(GameHarness.FIRE);
		// The first FIRE must not skip an unseen movie, so the state is still 2 right after the
		// key.
		assertEquals(2, m.state);
		GameHarness.waitFor("movie played out", () -> m.state == 3);

		Menu next = toMovie(GameHarness.SOFT2);
		GameHarness.key(GameHarness.FIRE);
		// The played-out movie was recorded, so on the next boot a single FIRE goes straight to
		// state 3.
		assertEquals(3, next.state);
	}

	@Test
	public void menuWrapsAndOpensHelpAboutAndSettings() {
		Menu m = toMenu(GameHarness.SOFT2);
		// Up from the first entry wraps to index 5, and down wraps back to 0, so the menu has six
		// entries.
		GameHarness.key(U);
		assertEquals(5, menuIndex(m));
		GameHarness.key(D);
		assertEquals(0, menuIndex(m));

		// Two downs from index 0 reach help at index 2.
		GameHarness.key(D);
		GameHarness.key(D);
		keyAndWaitMenuState(GameHarness.FIRE, 4);// 游戏帮助
		GameHarness.waitFor("help text", () -> GameHarness.get(m, "colortext") != null);
		Object text = GameHarness.get(m, "colortext");
		// Inside help, down and up turn the pages of the text object.
		GameHarness.key(D);
		assertEquals(1, GameHarness.get(text, "page"));
		GameHarness.key(U);
		assertEquals(0, GameHarness.get(text, "page"));
		keyAndWaitMenuState(GameHarness.SOFT2, 3);

		GameHarness.key(D);
		keyAndWaitMenuState(GameHarness.FIRE, 5);// 游戏设置
		// Each RIGHT adds 15, so two steps from 0 reach 30. The expected bar counts are 6 at 30
		// and 3 at 15, one bar per 5 of volume.
		GameHarness.key(GameHarness.RIGHT);
		GameHarness.key(GameHarness.RIGHT);
		// the first step starts the music (slow without a sound device); 20 bars at full volume
		GameHarness.waitFor("30, 6 bars", () -> Config.musicVolumn == 30 && Menu.curH != null && Menu.curH.length == 6);
		GameHarness.key(GameHarness.LEFT);
		GameHarness.waitFor("15, 3 bars", () -> Config.musicVolumn == 15 && Menu.curH.length == 3 && Menu.objH.length == 3);
		keyAndWaitMenuState(GameHarness.SOFT2, 3);

		GameHarness.key(D);
		// After settings at index 3, one more down reaches about at index 4.
		keyAndWaitMenuState(GameHarness.FIRE, 9);// 关于我们
		keyAndWaitMenuState(GameHarness.SOFT2, 3);
	}

	@Test
	public void newGameAndContinueAreRefusedByTheCopyCheckAndAnyKeyEndsTheGame() {
		toMenu(GameHarness.SOFT2);
		// New Game at index 0 enters the copy-check state at once, and any key there ends the
		// MIDlet.
		GameHarness.key(GameHarness.FIRE);// 初涉江湖
		assertEquals(SceneCanvas.STATE_CHECK_PC, SceneCanvas.state);
		GameHarness.key(GameHarness.KEY5);
		GameHarness.waitFor("end", () -> !GameHarness.running());

		toMenu(GameHarness.SOFT2);
		GameHarness.key(D);
		GameHarness.key(GameHarness.FIRE);// 再续情缘
		assertEquals(SceneCanvas.STATE_CHECK_PC, SceneCanvas.state);
		// SOFT1 also ends it. Continue at index 1 takes the same path.
		GameHarness.key(GameHarness.SOFT1);
		GameHarness.waitFor("end", () -> !GameHarness.running());
	}

	@Test
	public void behindTheCheckTheStoryStartsANewGameAndContinueListsTheSlots() {
		Menu m = toMenu(GameHarness.SOFT2);
		// what Menu does for Continue after a passed check
		synchronized (SceneCanvas.self) {
			GameData.updateRmsInfo();
			m.state = 10;
		}
		assertEquals(3, GameData.rmsInfo.length);
		// With three slots, up from slot 0 wraps to slot 2, which is empty.
		GameHarness.key(U);
		assertEquals((byte) 2, GameHarness.get(m, "loadIndex"));
		GameHarness.key(GameHarness.FIRE);// 空存档
		GameHarness.waitForAlert("没有存档数据");
		assertEquals(10, m.state);
		// The alert must be gone before SOFT2 is pressed to return to the menu.
		GameHarness.waitFor("alert gone", () -> !SceneCanvas.self.showAlert);
		keyAndWaitMenuState(GameHarness.SOFT2, 3);

		// what Menu does for New Game after a passed check
		synchronized (SceneCanvas.self) {
			// These fields prepare the scroll: speed 1, start at the screen bottom, and a target
			// that puts every line above the top. For example, 20 lines at a 16-pixel font give a
			// target of -320.
			Main.self.isnewGame = true;
			String[] story = (String[]) GameHarness.get(m, "storyArr");
			GameHarness.set(m, "storySpeed", (byte) 1);
			GameHarness.set(m, "storyX", (short) 10);
			GameHarness.set(m, "storyY", (short) SceneCanvas.self.height);
			GameHarness.set(m, "targetY", (short) -(story.length * Tools.myFont.getHeight()));
			m.state = 7;
		}
		// the lines show while they scroll: left of storyX is background, some text pixel differs
		GameHarness.waitFor("story on screen", () -> (Short) GameHarness.get(m, "storyY") < SceneCanvas.self.height / 2);
		synchronized (SceneCanvas.self) {
			assertEquals(7, m.state);
			// The 480x320 frame is copied out. Every pixel is compared with index 2, which lies in
			// the top row left of storyX 10 and so is background. Any pixel that differs counts as
			// text.
			int[] px = new int[480 * 320];
			SceneCanvas.self.gameScreenImg.getRGB(px, 0, 480, 0, 0, 480, 320);
			boolean text = false;
			for (int i = 0; i < px.length; i++) {
				text |= px[i] != px[2];
			}
			assertTrue("故事文字可见", text);
		}
		GameHarness.waitFor("story end", () -> m.state == 8);
		// KEY5 at the story end switches to play at once. The new-game flag is expected to be
		// clear once the game has loaded.
		GameHarness.key(GameHarness.KEY5);
		assertEquals(SceneCanvas.STATE_PLAY, SceneCanvas.state);
		Game g = SceneCanvas.self.game;
		assertNotNull(g);
		GameHarness.waitFor("game loaded", () -> g.state == Game.STATE_GAMEING);
		assertFalse(Main.self.isnewGame);
	}

	@Test
	public void exitEndsAndResumeShowsPress5UntilOk() {
		toMenu(GameHarness.SOFT2);
		// Up from index 0 wraps to exit at index 5.
		GameHarness.key(U);
		GameHarness.key(GameHarness.FIRE);// 归隐山林
		GameHarness.waitFor("end", () -> !GameHarness.running());

		Menu m = toMenu(GameHarness.FIRE);
		GameHarness.key(D);
		// With music on, pausing must drop the player. After resume and KEY5, the menu keeps index
		// 1 from before the pause and the music is created again.
		GameHarness.midlet().pauseApp();
		assertNull(Main.musicMaster);
		resume();
		GameHarness.key(GameHarness.KEY5);
		backToMenu();
		assertEquals(1, menuIndex(m));
		assertNotNull(Main.musicMaster);
		// the pad's OK button does the same (a fade left by an earlier test in this JVM may hide it)
		VKey.show_ok = true;
		GameHarness.midlet().pauseApp();
		resume();
		// The test expects the pad's OK button at (440, 262).
		GameHarness.tap(440, 262);
		backToMenu();
	}

	/** OK restarts the music (slow to open without a sound device), then the menu comes back */
	static void backToMenu() {
		GameHarness.waitFor("menu back", () -> SceneCanvas.state == SceneCanvas.STATE_MENU);
	}

	static void resume() {
		try {
			GameHarness.midlet().startApp();
		} catch (Exception e) {
			// startApp declares a checked exception, and it is rethrown unchecked so callers need
			// no throws clause.
			throw new RuntimeException(e);
		}
		// After a resume the game waits in the external state, remembers the menu as its previous
		// state, and a key other than OK leaves it there.
		assertEquals(SceneCanvas.STATE_EXTERNAL, SceneCanvas.state);
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.preState);
		GameHarness.key(GameHarness.DOWN);
		assertEquals(SceneCanvas.STATE_EXTERNAL, SceneCanvas.state);
	}
}

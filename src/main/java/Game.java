/*
 * Runs the in-scene game as two state machines: `state` picks loading, playing, ending or chapter
 * screens, and `gameState` picks the sub-screen while playing (walking, status panel, battle,
 * shop, upgrade, choice list, SMS board, gift). start() switches to loading, and loading() either
 * shows a start chapter or calls loadRes. loadRes picks the scene, reads its colour, battle
 * background and music through getSceneData, and builds map, events, buildings, sprites and boxes
 * in loadScene. Each frame run() updates events, NPCs, input and the camera while walking, steps
 * battle transitions and effects, then paint() draws the screen gameState selects. Much state is
 * shared through static GameData, SceneCanvas.self and EventManager, and many timed effects hand
 * control back to event scripts through eventManager.nextScript.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {

	// ↓ state
	static final byte STATE_NONE = 0;
	/**
	 * Together with STATE_NONE these are the values of `state`; paint picks the whole screen from
	 * them, and STATE_NONE is set when an ending of type 1 returns to the menu.
	 */
	static final byte STATE_LOADING = 1;
	static final byte STATE_GAMEING = 2;
	static final byte STATE_ENDING = 3;
	static final byte STATE_CHAPTER = 4;

	// ↓ gameState
	static final byte GAME_WALK = 0;
	/**
	 * With GAME_WALK these are the values of `gameState`, which decides both what paint draws and
	 * which handler keyPressed forwards to while state is STATE_GAMEING.
	 */
	static final byte GAME_STATUS = 1;
	static final byte GAME_BATTLE = 2;
	static final byte GAME_SHOP = 3;
	static final byte GAME_UP_EQUIP = 4;
	static final byte GAME_CHOOSE = 5;
	static final byte GAME_SMSBOARD = 6;
	static final byte GAME_GIFT = 7;

	byte state;

	byte gameState;

	/**
	 * While `sleeping` is set, paint covers the screen in black with sleepStr centred; once
	 * sleepTime milliseconds have passed since sleepStartTime it clears all four fields and
	 * resumes the script with nextScript(0, 6), so the 1500 default holds only until the first
	 * sleep ends.
	 */
	boolean sleeping;
	long sleepStartTime;
	String sleepStr;
	long sleepTime = 1500;

	/**
	 * Map file of the last fully loaded scene; it is cleared by clearData and by the debug reload
	 * key.
	 */
	String lastSceneFilepath;

	/**
	 * Teleport flow: drawTeleport and locateWindow use these flags with loadSpriteData to play the
	 * disappear animation, pan the camera to the target, then play appearAni or place the sprite
	 * directly.
	 */
	boolean teleport;
	/**
	 * Offsets that centre a map smaller than the screen; loadScene sets each to half the spare
	 * width or height, and paint translates by them before drawing anything in map space.
	 */
	short offSenceX;
	short offSenceY;

	// 瞬移定位区域
	boolean allowAppear;
	Animate disappearAni;
	private Animate appearAni;
	boolean disappearIng;
	private boolean appearIng;
	/**
	 * Read by index 0 to 3 for teleports and 0 to 4 after loadAni; paint only uses it after
	 * loadAni when it holds exactly five values.
	 */
	short[] loadSpriteData;
	private short appearPosOff;

	// 自定义视角
	boolean customFocus;
	/**
	 * When customFocus is set the camera targets customFocusX/Y (type 0) or focusSprite (type 1)
	 * instead of the lead team member; customFocusComplete is false only while a scripted pan is
	 * under way, and locateWindow sets it back once both axes reach the target.
	 */
	short customFocusX;
	short customFocusY;
	byte customFocusType;// 0为地图坐标，1为人物
	MyLayer focusSprite;
	private short initFocusRoleId;
	boolean customFocusComplete = true;

	/**
	 * Optional camera spec {type, x, y} or {type, roleId}, built from defaultScene entries from
	 * index 2 on; initFocus consumes it once and nulls it.
	 */
	short[] initFocusData;
	Map map;
	/**
	 * Map size in pixels, read after each map load; camera clamping uses ground size minus screen
	 * size as the largest window position.
	 */
	short groundWidth;
	short groundHeight;
	Animate loadAni;
	/**
	 * Top-left of the view in map pixels; every clamp keeps it in 0 to ground size minus screen
	 * size, or at 0 when the map is smaller than the screen.
	 */
	short windowX;
	short windowY;

	private Loading loading;

	/**
	 * isDemoTips replaces the whole frame with a message and makes any key return to the menu;
	 * inSky and inTaroma make loadTeamRoles and changeBody use the flying body instead of the
	 * walking one.
	 */
	static boolean isDemoTips;
	static boolean inSky;
	static boolean inTaroma;

	/**
	 * Blink state for the free-scroll label: colorTimeCount counts to 10, then colorIndex flips
	 * between 0 and 1, so the outline colour changes every 11 frames.
	 */
	private int colorIndex;
	private int colorTimeCount;

	/**
	 * Cloud animations for scenes whose naturalEffect entry is 1; loadOther sizes and places a
	 * group and drawOther moves each 3 pixels left per frame.
	 */
	private Animate[] cloudAni;
	private short cloudOffXY;
	private short cloudMaxW;
	private short cloudMaxH;

	/************** 震屏 *******************/
	boolean cityShock;
	/**
	 * While cityShock is set, run makes this 4 on every fourth frame and 0 otherwise, and paint
	 * passes it as the Y offset of the map and sprite layers, which jolts the scene down and back.
	 */
	byte mapYOffset;
	/************** Boss闪烁 ****************/
	private boolean showBossFlash;
	/**
	 * While showBossFlash is set, run counts bossFlashCounter down every second frame, toggling
	 * flashBoss visibility until it reaches 0.
	 */
	private byte bossFlashCounter;
	private MySprite flashBoss;
	private EcEffect eceBoss;// 白光闪烁
	/**
	 * One-shot map animations and their remaining play counts share indexes; drawMapEffect replays
	 * each until its count is 1, then drops it, and nulls both arrays once all are gone.
	 */
	Animate[] mapAniArr;
	byte[] mapAniPlayCountArr;

	/************** 手动拖动地图浏览 **************/
	private int mouseStartX;
	/**
	 * Press and release points, in map coordinates outside the panels; the pointer handlers fill
	 * them and debugPaint draws the rectangle between them with its x, y, w, h.
	 */
	private int mouseStartY;
	private int mouseEndX;
	private int mouseEndY;

	/**
	 * Hit rectangles {x, y, w, h} rebuilt by drawTouch7And9 each time it draws the top buttons;
	 * pointerPressed turns a touch inside one into a key press.
	 */
	int[] areaOf7;
	// ↓ 飞行按钮区域
	int[] areaOf9;
	int[] areaMenu;
	int[] areaOfShop;

	/************** 开始菜单 **************/
	String[] MainMenu;
	/**
	 * Same timed black-screen scheme as sleeping, but drawn only when blankScreenStr is set, and
	 * it resumes the script with nextScript(0, 7).
	 */
	long blankScreenStartTime;
	long blankScreenTime = 1500;
	String blankScreenStr;
	boolean blankScreen;

	/**
	 * Toggled on each battle-transition step for boss battles or with Config.unloadBeforeBattle,
	 * so paint flashes a white screen until battleCounter runs out.
	 */
	private boolean fullwhite;
	byte battleCounter;

	/**
	 * Bounds passed to MyTools.getRandInt when drawMovePoint picks each point's horizontal and
	 * vertical speed.
	 */
	private static byte xMaxSpeed = 2;
	private static byte yMaxSpeed = 1;

	/**
	 * Per-point state for drawMovePoint, shared by all callers: allocated on its first call with
	 * that call's count and kept until clearMovePoint, so later calls with another count or area
	 * reuse the same set.
	 */
	private static Image[] point;
	private static byte[] xSpeed;
	private static byte[] ySpeed;
	private static short[] xPos;
	private static short[] yPos;

	/**
	 * Encounter zones from showType 0 rows in /bin/enemyarea.txt: rows of enemy numbers, chances
	 * and {x, y, w, h} rectangles at matching indexes; loadScene resets them and the index to -1
	 * before each map load.
	 */
	byte sceneEnemyAreaIndex;
	short[][] sceneEnemyArea;
	short[][] sceneEnemys;
	short[][] sceneEnemyRnd;

	// ↓ test
	private short debugSceneIndex;
	/************** 调试信息 *******************/

	static short[][] firstRolePosDir;

	/**
	 * 1-based entry-point index into the scene's firstRolePosDir table; 0 or less means no entry
	 * point, and loadScene resets it to -1 after each load.
	 */
	static byte nextRolePos;
	boolean isChapterChangeSence;

	boolean isIngore;
	boolean isbuyMoney;

	/**
	 * Ending crawl: loadGameWinRes splits the text into lines and starts endingStrY below the
	 * screen, and drawGameEnd scrolls it up by storySpeed every second frame until storyEnd.
	 */
	private Image endingBack;
	private String endingContent;
	private String[] endingContentArr;
	private int endingStrY;
	byte endingType;
	byte endingNum;
	private boolean storyEnd;
	private byte storySpeed = 1;
	private int endingStrX;

	/**
	 * Set by gotoBattle; a non-null list also makes enterBattle use the white-flash transition
	 * instead of the encounter animation.
	 */
	short[] battleEnemys;// 战斗ID，若不为空则为bossBattle标记
	byte shopEquipRank = 1;

	/**
	 * Set by clearRes when Config.unloadBeforeBattle frees map images; the next loadScene then
	 * keeps the current map, sprites, camera and player position, only reloads images and
	 * buildings, and clears the flag.
	 */
	boolean notLoadPlayPosition;

	Chapter chapter;

	// ↓ 以下为图片资源
	private Image img_back;

	boolean doExecBattle;

	private Image img_fly;
	private Image img_shopIcon;

	// ↓ 以下为组件
	MyLayerManager emotionLayer;
	MySprite chatSprite;
	MySprite sceneEnemySp;
	Animate chatani;
	// ↓ 以下为座上对象
	Gift gift;
	Shop shop;
	UpEquip upequip;

	private Animate smsav;
	Animate battleAni;
	Battle battle;
	Chat chatBoard;
	SystemPan systemPan;
	SmsPan smsPan;
	EventManager eventManager;
	Box treasureBox;
	SpriteLayer spriteLayer;
	BuyMoney buymoney;

	/**
	 * Created once in loading(); while it is fading, run skips the walking update and input, and
	 * paint hides the virtual keys.
	 */
	FadeEffect fadeeffect;
	PayCenter smsservice;

	/**
	 * Filled by getSceneData: fill colour behind the map, battle background image path, and battle
	 * background animation paths with their {x, y} positions.
	 */
	int sceneBgCor;
	String bBgPath;
	String[] bBgAvImgPath;
	short[][] bBgAvImgPos;
	boolean noDrawPoint;

	/**
	 * inChating blocks input while the chat board is open; inTreasureBoxArea and inChatArea report
	 * each walking frame whether the lead stands next to an unopened box or a talkable NPC;
	 * inBattleLoading blocks keys from gotoBattle until the battle starts.
	 */
	boolean inChating;
	boolean inTreasureBoxArea;
	boolean inBattleLoading;
	boolean inChatArea;

	/**
	 * Switches to STATE_LOADING, so paint shows the Loading screen, and hands over to
	 * Loading.start; other methods call this to rebuild the scene from scratch.
	 */
	public void start() {
		loading = new Loading();
		state = STATE_LOADING;
		loading.start();
	}

	/**
	 * Sets loading.loadingPercent as it goes for the progress display. A new game with
	 * defaultChapter set shows that chapter first and clears defaultChapter, so the next load of
	 * the new game takes the loadRes path; every other case loads the scene and enters walking.
	 */
	public void loading() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		// Drop keys held during the load so they do not move the player once the scene appears.
		SceneCanvas.self.pressedKey = null;
		if (fadeeffect == null) {
			fadeeffect = new FadeEffect();
		}

		// Scene tables are read before loadRes, which looks up scene indexes in them.
		GameData.readSceneData();

		if (Main.self.isnewGame) {
			if (GameData.defaultChapter > 0) {
				loading.loadingPercent = 20;
				loadStartChapter(GameData.defaultChapter);
				loading.loadingPercent = 60;
				GameData.defaultChapter = 0;
				loading.loadingPercent = 100;
			} else {
				loadRes();
				state = STATE_GAMEING;
				gameState = GAME_WALK;
			}
		} else {
			loadRes();
			state = STATE_GAMEING;
			gameState = GAME_WALK;
		}
		// The Loading object is released only after loadRes and loadScene have finished writing
		// its percent.
		loading = null;
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	/**
	 * Picks the scene to enter, then builds it. Music is stopped first only when the playing track
	 * differs from the current gameMusic, so an unchanged track keeps playing across the load. A
	 * new game reads new-game data and a continued game loads save slot loadIndex; both flags are
	 * cleared so later loads take the plain path.
	 */
	private void loadRes() {
		try {
			if (Main.musicMaster != null) {
				if (Main.musicMaster.musicURL != null
						&& GameData.gameMusic != null) {
					if (!Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) {
						Main.self.stopMusic();
					}
				}
			}

			loading.loadingPercent = 8;
			if (Main.self.isnewGame) {
				GameData.readNewGameData();
				// With isChapterChangeSence set, the scene chosen before this load is kept instead
				// of defaultScene[0]; the flag is cleared after loadScene.
				if (!isChapterChangeSence) {
					GameData.sceneNum = GameData.defaultScene[0];
				}
				if (GameData.defaultAutoEvent > 0) {
					GameData.autoEventNo = GameData.defaultAutoEvent;
					if (EventManager.specialAutoEvents == null) {
						EventManager.readSpecialAutoEvents();
					}
					// Auto events are numbered from 1 and focus[0] holds the scene to open in;
					// loadAutoEventScene makes loadTeamRoles leave the team out on this load.
					GameData.sceneNum = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[0];
					EventManager.loadAutoEventScene = true;
					GameData.defaultAutoEvent = 0;
				} else if (GameData.defaultScene != null
						&& GameData.defaultScene.length >= 3) {
					// Entries from index 2 on become initFocusData, e.g. a defaultScene of {5, 1,
					// 0, 300, 200} gives {0, 300, 200}: a camera fixed on map point (300, 200).
					for (byte i = 2; i < GameData.defaultScene.length; i++) {
						initFocusData = Tools.addToShortArr(initFocusData,
								GameData.defaultScene[i]);
					}
				}
				Main.self.isnewGame = false;
			} else if (Main.self.iscontinueGame) {
				GameData.continueGame(Main.self.loadIndex);
				Main.self.iscontinueGame = false;
			}
			getSceneData(GameData.sceneNum);// 载入场景背景色、战斗背景和音乐
			loading.loadingPercent = 20;
			loadScene();
			isChapterChangeSence = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the scene for GameData.sceneNum in a fixed order: map, events, buildings, then roles,
	 * enemies and boxes into the sprite layer, followed by camera, emotion layer, task markers and
	 * music. With notLoadPlayPosition set it only reloads the images clearRes dropped. An unknown
	 * scene number leaves everything cleared, and exceptions are printed and swallowed, so a
	 * failed load can leave fields null.
	 */
	private void loadScene() {
		try {
			if (!notLoadPlayPosition) {
				clearResource();// 清空场景资源
				// 显示视角状态置空
				customFocus = false;
				focusSprite = null;
				windowX = 0;
				windowY = 0;
			}

			// The emotion animation is created once and kept across scenes, so only the first
			// scene with emotions loads it.
			if (GameData.emotions != null && chatani == null) { // 表情动画
				chatani = new Animate();
				chatani.readFile("/emotion/em.av", "/emotion/pics", 0);
				chatani.visible = false;
			}

			short sceneNumberIndex = GameData
					.getSceneNumberIndex(GameData.sceneNum);
			if (sceneNumberIndex >= 0) {
				if (!notLoadPlayPosition) {
					// 加载地图
					String mapPath = "/map/"
							+ GameData.sceneFilepath[sceneNumberIndex];// 得到地图路径
					// The Map object is reused across scenes; clearing it first releases the old
					// scene's data before the new file is read.
					if (map == null) {
						map = new Map();
					} else {
						map.clear();
						if (Config.moreSleep) {
							try {
								System.gc();
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					map.readFile(mapPath);
					map.loadImages("/map/pics");
					lastSceneFilepath = GameData.sceneFilepath[sceneNumberIndex];
					loading.loadingPercent = 40;
					groundWidth = map.getMapWidth();
					groundHeight = map.getMapHeight();

					// Shift binds looser than minus, so this is (screen - map) / 2, e.g. a
					// 176-wide map on a 240-wide screen gives 32.
					offSenceX = 0;
					if (groundWidth < SceneCanvas.self.width) {
						offSenceX = (short) (SceneCanvas.self.width - groundWidth >> 1);
					}
					offSenceY = 0;
					if (groundHeight < SceneCanvas.self.height) {
						offSenceY = (short) (SceneCanvas.self.height - groundHeight >> 1);
					}

					// 加载事件
					eventManager = new EventManager();
					eventManager.readFile("/bin/s" + GameData.sceneNum + "e.txt", GameData.phase);
					eventManager.readSceneChangeFile(GameData.sceneNum);// 场景切换点
					// loadSceneRoles appends to these with addToShortArr2, so they start empty for
					// each new map.
					sceneEnemyArea = null;
					sceneEnemys = null;
					sceneEnemyRnd = null;
					sceneEnemyAreaIndex = -1;

					loading.loadingPercent = 60;

					// 加载地图设施
					spriteLayer = new SpriteLayer();
					SpriteLayer.setMirrorBlockType(2);
					// Scenes with an empty building name get no buildings; otherwise finished
					// events and phase are set on the layer before the .dat file is read.
					if (!"".equals(GameData.sceneBuilding[sceneNumberIndex])) {
						spriteLayer.setFinishedEvent(GameData.finishedEvent);
						spriteLayer.setCurrentPhase(GameData.phase);

						// With Config.useImgColorTable, the building image named in
						// changeColorPicName has its seven source colours passed along with seven
						// replacements; only scenes 16, 31 and 58 supply a replacement table,
						// others pass null.
						if (Config.useImgColorTable) {
							String[] changeColorPicName = { "fangzi01.gf" };
							int[][] srcColor = { { 0xF9DE72, 0xF7C95A,
									0xF4A431, 0xDC9630, 0xC27D1A, 0x8E5313,
									0x462C11 } };
							int[][] objColor = null;
							if (GameData.sceneNum == 16 || GameData.sceneNum == 31) {// 场景16和31
								objColor = new int[][] { { 0x9EEEFF, 0x73E7FF,
										0x48CEEE, 0x3BBCDF, 0x279DC3, 0x066C8F,
										0x013543 } };
							} else if (GameData.sceneNum == 58) {
								objColor = new int[][] { { 0xFFEF72, 0xFFE815,
										0xEED601, 0xE3CB01, 0xCEB401, 0x9D8501,
										0x564701 } };
							}
							spriteLayer
									.getBuildingFromDatFile(
											"/building/"
													+ GameData.sceneBuilding[sceneNumberIndex]
													+ ".dat", "/sprite/",
											"/sprite/pics", null, null,
											changeColorPicName, srcColor,
											objColor, -1, 0);
						} else {
							spriteLayer
									.getBuildingFromDatFile("/building/"
											+ GameData.sceneBuilding[sceneNumberIndex]
											+ ".dat", "/sprite/",
											"/sprite/pics");
						}
					}
					loading.loadingPercent = 70;
					// 加载场景人物
					MySprite[] roles = loadSceneRoles();
					for (short i = 0; roles != null && i < roles.length; i++) {
						spriteLayer.addSprite(roles[i]);
					}
					spriteLayer.setTeamRoles(GameData.teamRoles);
					Box[] boxs = loadSceneBox();
					for (short i = 0; boxs != null && i < boxs.length; i++) {
						spriteLayer.addSprite(boxs[i]);
					}
				} else {// 重新加载图片；
					// Reload path after clearRes: images and buildings go back into the existing
					// map and layer, leaving every sprite where it was.
					map.loadImages();
					spriteLayer.reloadBuildings();
					Pool.clear((byte) 0);
				}
				loading.loadingPercent = 90;
				// Wandering is started for every non-team NPC and every enemy in the ground layer,
				// on both load paths.
				startAllNpcAutoWalk();
				if (!notLoadPlayPosition) {
					// initFocus must run before initViewWindow, which reads the fields it sets.
					initFocus();// 初始化视角字段
					initViewWindow();// 根据视角字段设定窗口位置
				}
				if (GameData.emotions != null) {// 表情状态
					emotionLayer = new MyLayerManager();
				}
				// The entry point is consumed; a later load without a new value falls back to
				// roleScenePosition or the default scene entry.
				nextRolePos = -1;

				// 任务
				Task.readInitData();
				// Task marker images are built once: the base PNG at index 0 and two copies at 1
				// and 2, each with one palette colour replaced.
				if (Task.taskImg == null) {
					Task.taskImg = new Image[3];
					byte[] imgArr = Pool
							.getFileBytesFromPool("/av/pics/renwu01.png", (byte) 0);
					Task.taskImg[0] = Image.createImage(imgArr, 0, imgArr.length);
					byte[] imgArr1 = ColorTools
							.changePalette(
									imgArr,
									new int[] { 0xFFF220 },
									0xFFC820);
					Task.taskImg[1] = Image.createImage(imgArr1, 0,
							imgArr1.length);
					byte[] imgArr2 = ColorTools
							.changePalette(
									imgArr,
									new int[] { 0xFFF220 },
									0xFF7E20);
					Task.taskImg[2] = Image.createImage(imgArr2, 0,
							imgArr2.length);
				}
				// Markers are refreshed for bonus tasks and for every task the player holds, now
				// that the NPC sprites exist for getSprite to find.
				updataBonusTask();
				for (short i = 0; GameData.tasks != null
						&& i < GameData.tasks.length; i++) {
					updataTaskSign(GameData.tasks[i].number);
				}

				//音乐状态
				if (Main.musicMaster != null) {
					if (Main.musicMaster.musicURL != null
							&& GameData.gameMusic != null) {
						if (!Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) {
							Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
						}
					}
				} else {
					Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
				}

				// Fade in with a random style now that the scene is ready.
				setFadeEffect((byte) 0);

				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Clear the reload-only flag so the next load is a full one.
				notLoadPlayPosition = false;
				loading.loadingPercent = 100;

				if (Config.isClearPool) {
					Pool.clearAll();
				}
				Package.clearCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the team, the NPCs listed in /bin/s<scene>r.txt and the visible enemies from
	 * /bin/enemyarea.txt into one array. For each NPC the first group whose phase and prerequisite
	 * events match supplies position, facing and walking; team members and killed bosses are
	 * skipped. Encounter-zone rows are appended to sceneEnemys, sceneEnemyRnd and sceneEnemyArea
	 * instead of becoming sprites.
	 */
	private MySprite[] loadSceneRoles() {
		Vector vc = new Vector();
		// 队员
		vc = loadTeamRoles(vc);
		// 读场景人物站位表
		String sceneRoleFile = Tools
				.readUTFFile("/bin/s" + GameData.sceneNum + "r.txt");
		// The roles list indexes the role blocks; an id without a matching role<id>: ...
		// role<id>End block is skipped.
		short[] roles = Tools.getShortArrProperty(sceneRoleFile, "roles");
		byte i = 0;
		// 加载场景人物
		for (i = 0; roles != null && i < roles.length; i++) {
			// 例如：role23: ... role23End
			String roleContent = Tools.getSubString(sceneRoleFile,
					"role" + roles[i] + ":", "role" + roles[i] + "End");
			if (roleContent != null) {
				short id = roles[i];
				boolean loadRole = false;
				short[] rolePos = null;
				// Defaults: a standing NPC (walk {-1}) with no range and no auto-play unless a
				// matching group says otherwise.
				byte[] walk = new byte[] { -1 };
				byte autoPlay = 0; // 1=自动播放,0=不自动播放
				short[] range = null;
				// 此人物立在此场景有多少位置
				byte groupAmount = Tools.getByteProperty(roleContent,
						"amount");
				// Groups are tried as group1, group2 and so on, and the first allowed one wins, so
				// earlier groups take priority when several match.
				for (byte j = 0; j < groupAmount; j++) {
					String groupContent = Tools.getSubString(roleContent,
							"group" + (j + 1) + ":", "group" + (j + 1) + "End");
					if (groupContent != null) {
						short[] usePhase = EventManager.getShortArrPropertyEx(
								groupContent, "phase");
						int[] preEvent = Tools.getIntArrProperty(groupContent,
								"preEvent");
						// A phase list of just 0 means any phase, and a prerequisite list of just
						// 0 means none; with phase 3, a list {2, 3} passes and {4} fails.
						if (usePhase != null && usePhase.length == 1
								&& usePhase[0] == 0) {
							usePhase = null;
						}
						boolean allowAdd = true;
						// usePhase代码段不为空并且否存在与当前进度需要的phase段名
						if (usePhase != null
								&& !Tools.intArrContain(usePhase,
										GameData.phase)) {
							allowAdd = false;
						}
						if (preEvent != null && preEvent.length == 1
								&& preEvent[0] == 0) {
							preEvent = null;
						}
						// Every listed prerequisite event must be finished; one missing event
						// rejects the group.
						if (allowAdd && preEvent != null) {
							for (int k = 0; k < preEvent.length; k++) {
								if (!Tools.intArrContain(GameData.finishedEvent,
										preEvent[k])) {
									allowAdd = false;
									break;
								}
							}
						}
						if (allowAdd) {
							loadRole = true;
							rolePos = Tools.getShortArrProperty(groupContent,
									"pos");
							byte[] walk1 = Tools.getByteArrProperty(
									groupContent, "walk");
							if (walk1 != null) {
								walk = walk1;
							}
							// autoPlay and range come from the role block rather than the group,
							// so every group of a role shares them.
							autoPlay = Tools
									.getByteProperty(roleContent, "autoPlay");
							range = Tools.getShortArrProperty(roleContent,
									"range");
							break;
						}
					}
				}
				if (loadRole) {
					// Team members were already added by loadTeamRoles, and killed bosses stay out
					// until reliveRoleId removes them, so neither is created here.
					if (Tools.intArrContain(GameData.teamIds, id)) {
						continue;
					}
					if (Tools.intArrContain(GameData.killedBossRoleId, id)) {// 已标记为boss
						continue;
					}
					short roleNumberIndex = GameData.getRoleNumberIndex(id);
					if (roleNumberIndex >= 0) {
						String body = GameData.roleBodys[roleNumberIndex];
						if (body != null) {// 相关人物数据
							MySprite role;
							// A .av body becomes an animated sprite, anything else a single image;
							// a bare file name is looked up under /role/, while a path with '/'
							// uses its own directory plus pics, e.g. /npc/a.av reads images from
							// /npc/pics.
							if (body.toLowerCase().endsWith(".av")) {
								Animate ani = new Animate();
								if (body != null && body.indexOf("/") < 0) {
									ani.readFile("/role/" + body,
											"/role/pics", 1);
								} else {
									String dirPath = body.substring(0, body
											.lastIndexOf('/') + 1);
									ani.readFile(body, dirPath + "pics",
											1);
								}
								role = new MySprite(ani);
							} else {
								if (body != null && body.indexOf("/") < 0) {
									body = "/role/" + body;
								}
								role = new MySprite(Pool.getImageFromPool(
										body), body);
							}
							role.id = id;
							// 设置该人物显示层
							role.layerType = 1;
							// 设置大类型
							role.spriteType = 2;
							// 名称
							role.name = GameData.roleNames[roleNumberIndex];
							// rolePos is {x, y, direction}; walk[0] == 1 lets the NPC move inside
							// range, and walk[1], when given, replaces the default speed of 2.
							role.setPosition(rolePos[0], rolePos[1]);
							role.changeDirect(rolePos[2]);
							if (walk[0] == 1) {
								role.canMove = true;
								role.range = range;
							} else {
								role.canMove = false;
							}
							role.autoPlay = autoPlay == 1;
							// 设置动作
							for (int j = 0; GameData.spriteAct != null
									&& j < GameData.spriteAct.length; j++) {
								if (GameData.spriteAct[j] != null
										&& GameData.spriteAct[j][0] == id) {
									role.ani.setAct(GameData.spriteAct[j][1]);
									break;
								}
							}
							role.speed = 2;
							if (walk.length > 1) {
								role.speed = walk[1];
							}
							role.canCrossBlock = false;
							vc.addElement(role);
						}
					}
				}
			}
		}
		// 加载地图怪物区域数据
		String sceneEnemyFile = Tools.readUTFFile("/bin/enemyarea.txt");
		// Rows between scene<N>: and scene<N>End are tab-separated in the column order noted
		// below, and fields inside a column are comma-separated.
		String[][] allEnemyData = Tools.getStrLineArrEx2(sceneEnemyFile,
				"scene" + GameData.sceneNum + ":", "scene" + GameData.sceneNum
						+ "End", null, "\t");
		for (i = 0; allEnemyData != null && i < allEnemyData.length; i++) {
			// 显示类型 动画类型 怪物编号 出现概率 区域 是否走动 出现阶段 需要事件
			byte showType = Tools.str2byte(allEnemyData[i][0]);
			byte avType = Tools.str2byte(allEnemyData[i][1]);
			short[] enemyNums = Tools
					.splitStrToShortArr(allEnemyData[i][2], ",");
			short[] enemyRnd = Tools.splitStrToShortArr(allEnemyData[i][3], ",");
			if (enemyRnd != null && enemyRnd.length == 1 && enemyRnd[0] == 0) {
				enemyRnd = null;
			}
			short[] range = Tools.splitStrToShortArr(allEnemyData[i][4], ",");
			// showType 0 rows only define encounter zones; other rows become visible enemies, and
			// only avType 1 has an animation, so rows of any other type are skipped.
			if (showType == 0) {
				sceneEnemys = Tools.addToShortArr2(sceneEnemys, enemyNums);
				sceneEnemyRnd = Tools.addToShortArr2(sceneEnemyRnd, enemyRnd);
				sceneEnemyArea = Tools.addToShortArr2(sceneEnemyArea, range);
			} else {// 地图上显示的怪物
				String aniPath = null;
				if (avType == 1) {
					aniPath = "/sys/mingguai.av";
				}
				if (aniPath != null) {
					byte walk = Tools.str2byte(allEnemyData[i][5]);
					short[] usePhase = Tools.splitStrToShortArr(
							allEnemyData[i][6], ",");
					if (usePhase != null && usePhase.length == 1
							&& usePhase[0] == 0) {
						usePhase = null;
					}
					boolean allowAdd = true;
					if (usePhase != null
							&& !Tools.intArrContain(usePhase, GameData.phase)) {
						allowAdd = false;
					}
					int[] preEvent = Tools.splitStrToIntArr(allEnemyData[i][7],
							",");
					if (preEvent != null && preEvent.length == 1
							&& preEvent[0] == 0) {
						preEvent = null;
					}
					if (allowAdd && preEvent != null) {
						for (int k = 0; k < preEvent.length; k++) {
							if (!Tools.intArrContain(GameData.finishedEvent,
									preEvent[k])) {
								allowAdd = false;
								break;
							}
						}
					}
					if (allowAdd) {
						// Enemy ids are the row index plus one and use spriteType 3, which
						// getSprite's player and NPC search (types 1 and 2) does not match.
						short id = (short) (i + 1);
						short[] pos = new short[2];
						// Spawn at the centre of the range {x, y, w, h}: {100, 40, 60, 20} gives
						// (130, 50); the facing is a random direction 0 to 3.
						pos[0] = (short) (range[0] + range[2] / 2);
						pos[1] = (short) (range[1] + range[3] / 2);
						Animate ani = new Animate();
						ani.readFile(aniPath, "/sys/pics", 1);
						MySprite enemy = new MySprite(ani);
						enemy.id = id;
						enemy.layerType = 1;
						enemy.spriteType = 3;
						enemy.setPosition(pos[0], pos[1]);
						enemy.srcPos = new short[] { pos[0], pos[1] };
						byte dir = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 4);
						enemy.changeDirect(dir);
						enemy.speed = 1;
						enemy.canCrossBlock = false;
						enemy.range = range;
						enemy.canMove = walk == 1;
						enemy.enemyNums = enemyNums;
						enemy.enemyRnd = enemyRnd;
						vc.addElement(enemy);
					}
				}
			}
		}

		// Returns null rather than an empty array; loadScene checks for null before adding.
		MySprite[] returnRoles = null;
		if (vc.size() > 0) {
			returnRoles = new MySprite[vc.size()];
			vc.copyInto(returnRoles);
		}
		return returnRoles;
	}

	/**
	 * Positions the lead and appends the whole team to vc. Position order: saved position right
	 * after loading a save, then the entry point nextRolePos, then roleScenePosition, then the
	 * default scene's entry. When an auto event opened the scene, the flag is consumed and the
	 * team is not added at all; with notLoadPlayPosition the current position is kept.
	 */
	private Vector loadTeamRoles(Vector vc) {
		if (EventManager.loadAutoEventScene) {
			EventManager.loadAutoEventScene = false;
		} else {
			// 读场景位置,或进入游戏时读档位置
			if (!notLoadPlayPosition) {
				RoleData roleData = GameData
						.getRoleDataById(GameData.teamRoles[GameData.firstRoleIndex].id);
				// afterLoad marks the first scene after loading a save; clearing it makes later
				// scene changes use entry points.
				if (roleData != null && GameData.afterLoad) {// 存档数据
					GameData.teamRoles[GameData.firstRoleIndex].setPosition(
							roleData.xPosition, roleData.yPosition);
					GameData.teamRoles[GameData.firstRoleIndex]
							.changeDirect(roleData.currentDirect);
					GameData.afterLoad = false;
				} else {// 场景数据
					// Entry points are 1-based: nextRolePos 2 selects firstRolePosDir[1], an {x,
					// y, direction} triple that also becomes roleScenePosition.
					if (nextRolePos > 0) {
						GameData.getSceneChangeLib();
						if (GameData.allSceneConnect != null) {
							int sceneNumberIndex = GameData
									.getChangeSceneNumberIndex(GameData.sceneNum);
							if (sceneNumberIndex >= 0) {
								firstRolePosDir = GameData.allScenefirstRolePosDir[sceneNumberIndex];
								GameData.roleScenePosition = firstRolePosDir[nextRolePos - 1];
							}
						}
					}
					if (GameData.roleScenePosition != null) {
						GameData.teamRoles[GameData.firstRoleIndex].setPosition(
								GameData.roleScenePosition[0],
								GameData.roleScenePosition[1]);
						GameData.teamRoles[GameData.firstRoleIndex]
								.changeDirect(GameData.roleScenePosition[2]);
					} else {
						int sceneNumberIndex = GameData
								.getChangeSceneNumberIndex(GameData.defaultScene[0]);
						if (sceneNumberIndex >= 0) {
							short[][] scenefirstRolePosDir = GameData.allScenefirstRolePosDir[sceneNumberIndex];
							short[] defaultPosDir = scenefirstRolePosDir[0];
							// defaultScene[1] is a 1-based entry index; with fewer than two
							// entries the first entry is used.
							if (GameData.defaultScene != null
									&& GameData.defaultScene.length >= 2) {
								defaultPosDir = scenefirstRolePosDir[GameData.defaultScene[1] - 1];
							}
							GameData.teamRoles[GameData.firstRoleIndex]
									.setPosition(defaultPosDir[0],
											defaultPosDir[1]);
							GameData.teamRoles[GameData.firstRoleIndex]
									.changeDirect(defaultPosDir[2]);
						}
					}
				}
			}
			// 改变人物样式
			if (!inTaroma && !inSky) {
				changeBody(GameData.teamRoles[GameData.firstRoleIndex].xPosition,
						GameData.teamRoles[GameData.firstRoleIndex].yPosition,
						GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
			} else {
				if (inSky) {
					GameData.teamRoles[GameData.firstRoleIndex].inSky = true;
				}
				GameData.teamRoles[GameData.firstRoleIndex]
						.startFly(GameData.teamRoles[GameData.firstRoleIndex].xPosition,
								GameData.teamRoles[GameData.firstRoleIndex].yPosition,
								GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
			}
			for (byte j = 0; j < GameData.teamRoles.length; j++) {
				vc.addElement(GameData.teamRoles[j]);
			}
		}
		return vc;
	}

	/**
	 * Builds the scene's Box sprites from the static tables Box.readBoxData fills, using the same
	 * phase and prerequisite rules as NPCs, then releases those tables. Boxes whose id is in
	 * GameData.openedBox start in state 1 with no contents; others get money, items, equipment,
	 * artifacts and materials. Invisible boxes are plain 16x16 boxes without an image. Returns
	 * null when none apply.
	 */
	private Box[] loadSceneBox() {
		Box[] returnBoxs = null;
		Box.readBoxData();
		if (Box.boxSceneNo != null) {
			Vector vc = new Vector();
			for (short i = 0; i < Box.boxSceneNo.length; i++) {
				if (Box.boxSceneNo[i] == GameData.sceneNum) {
					byte[] usePhase = null;
					if (Box.boxPhases != null) {
						usePhase = Box.boxPhases[i];
					}
					if (usePhase != null && usePhase.length == 1
							&& usePhase[0] == 0) {
						usePhase = null;
					}
					boolean allowAdd = true;
					if (usePhase != null
							&& !Tools.intArrContain(usePhase, GameData.phase)) {
						allowAdd = false;
					}
					int[] preEvent = null;
					if (Box.boxPreEvent != null) {
						preEvent = Box.boxPreEvent[i];
					}
					if (preEvent != null && preEvent.length == 1
							&& preEvent[0] == 0) {
						preEvent = null;
					}
					if (allowAdd && preEvent != null) {
						for (int j = 0; j < preEvent.length; j++) {
							if (!Tools.intArrContain(GameData.finishedEvent,
									preEvent[j])) {
								allowAdd = false;
								break;
							}
						}
					}
					if (allowAdd) {
						short id = Box.boxId[i];
						byte smsType = Box.boxSmsType[i];
						short[] position = Box.boxPos[i];
						boolean visible;
						if (Box.boxVisible[i] == 1) {
							visible = true;
						} else {
							visible = false;
						}
						byte dir = Box.boxDir[i];
						short money = Box.boxMoney[i];
						short[][] items = Box.boxItems[i];
						short[][] mats = Box.boxMats[i];
						short[][] equips = Box.boxEquips[i];
						byte[] artifacts = null;
						if (Box.boxArtifacts != null) {
							artifacts = Box.boxArtifacts[i];
						}

						Box box;
						if (visible) {
							String boxPath = null;
							// smsType 0 and 1 select the two box animations.
							if (smsType == 0) {
								boxPath = "/sys/box01.av";
							} else if (smsType == 1) {
								boxPath = "/sys/box02.av";
							}
							if (boxPath.endsWith("av")) {
								Animate ani = new Animate();
								ani.readFile(boxPath, "/sys/pics", 0);
								box = new Box(ani);
							} else {
								box = new Box(Pool.getImageFromPool(boxPath,
										(byte) 0));
							}
						} else {
							box = new Box(16, 16);
						}
						box.smsType = smsType;
						box.visible = visible;
						box.id = id;
						box.setDirection(dir);

						// 设置为已拥有
						if (Tools.intArrContain(GameData.openedBox, id)) {
							box.setState(1);
						} else {
							box.setState(0);
							box.money = money;
							box.items = items;
							box.equips = equips;
							box.artifacts = artifacts;
							box.mats = mats;
						}
						box.setPosition(position[0], position[1]);
						// layerType 12 is what getTouchedTreasureBox looks for when finding a box
						// next to the player.
						box.layerType = 12;
						vc.addElement(box);
					}
				}
			}
			if (vc.size() > 0) {
				returnBoxs = new Box[vc.size()];
				vc.copyInto(returnBoxs);
			}
			Box.clearData();
		}
		return returnBoxs;
	}

	/**
	 * Resets and refills background colour, battle background and music for the scene from
	 * GameData tables. battleBgNo and musicNo are 1-based, so battleBgNo 0 means no battle
	 * background. Column 1 of the battle map row is a comma list whose first entry is the image;
	 * column 2 is -1, 0, or '|'-separated path,x,y entries, e.g. a.png,10,20|b.png,30,40 gives two
	 * paths at {10, 20} and {30, 40}.
	 */
	private void getSceneData(int sceneNum) {
		try {
			sceneBgCor = 0;
			bBgPath = null;
			bBgAvImgPath = null;
			bBgAvImgPos = null;
			GameData.gameMusic = null;
			short sceneNumberIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
			if (sceneNumberIndex >= 0) {
				// 场景背景色
				sceneBgCor = GameData.sceneBgCor[sceneNumberIndex];
				// 战斗地图
				if (GameData.allBattleMap != null && GameData.battleBgNo != null) {
					if (GameData.battleBgNo[sceneNumberIndex] > 0) {
						int index = GameData.battleBgNo[sceneNumberIndex] - 1;
						bBgPath = Tools.splitStr(
								GameData.allBattleMap[index][1], ",")[0];
						if (!(GameData.allBattleMap[index][2].equals("-1")
								|| GameData.allBattleMap[index][2].equals("0"))) {
							String[] bBgAvStr = Tools.splitStr(
									GameData.allBattleMap[index][2], "|");
							if (bBgAvStr != null) {
								bBgAvImgPath = new String[bBgAvStr.length];
								bBgAvImgPos = new short[bBgAvStr.length][];
								for (int k = 0; k < bBgAvStr.length; k++) {
									String[] bBgAvArr = Tools.splitStr(
											bBgAvStr[k], ",");
									bBgAvImgPath[k] = bBgAvArr[0];
									bBgAvImgPos[k] = new short[] {
											Tools.str2short(bBgAvArr[1]),
											Tools.str2short(bBgAvArr[2]) };
								}
							}
						}
					}
				}
				// 地图音乐
				if (GameData.allSceneMusic != null && GameData.musicNo != null) {
					GameData.gameMusic = GameData.allSceneMusic[GameData.musicNo[sceneNumberIndex] - 1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the current scene before a full load: stops wandering, ends the lead's scripted
	 * walk, and drops clouds, sprites, buildings, battle, chat board, status panel and map; the
	 * static SpriteLayer.self is nulled together with the field.
	 */
	private void clearResource() {
		stopAllNpcAutoWalk();

		// 清空跟随者
		if (GameData.teamRoles != null
				&& GameData.teamRoles[GameData.firstRoleIndex] != null) {
			GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk = false;
		}
		// 清空天气效果
		cloudAni = null;
		// 清除spriteLayer
		if (spriteLayer != null) {
			spriteLayer.sprites = null;
			spriteLayer.clearBuildings();
			spriteLayer = null;
			SpriteLayer.self = null;
		}
		// 战斗
		battle = null;
		// 对话窗口
		chatBoard = null;

		systemPan = null;
		if (map != null) {
			map.clear();
			map = null;
		}
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns to walking after a battle or sub-screen. With Config.unloadBeforeBattle the scene
	 * goes through start() again, and since clearRes set notLoadPlayPosition, loadScene only
	 * reloads images; otherwise music is restored if needed and gameState goes straight to
	 * GAME_WALK. The closing 400 ms sleep blocks the calling thread.
	 */
	public void returnScene() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (Config.unloadBeforeBattle) {
			start();
		} else {
			// 音乐状态
			if (Main.musicMaster != null) {
				if (Main.musicMaster.musicURL != null
						&& GameData.gameMusic != null) {
					if (!Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) {
						Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
					}
				}
			} else {
				Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
			}
			gameState = GAME_WALK;
		}

		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Per-frame update followed by paint. While walking and not fading it checks chat and box
	 * proximity and, when no event runs and no battle is starting, auto, manual, scene-change and
	 * area events plus finished tasks. Animation, NPC movement and input follow, event scripts
	 * advance every fourth frame, and the camera follows even during fades. Battle transition,
	 * shake and boss flashing run in every gameState.
	 */
	public final void run(Graphics g) {
		try {
			if (state == STATE_GAMEING) {
				if (gameState == GAME_WALK) {

					// During a fade the whole update block is skipped, but locateWindow below
					// still runs.
					if (fadeeffect == null || !fadeeffect.inFading()) {

						if (eventManager != null && !eventManager.toExecuteEvent
								&& !doExecBattle) {
							checkNpcChat();// 检测是否有可对话NPC
							checkTreasureBox();// 检测是否有可对话箱子
							// A pending special auto event runs once, then the number is cleared
							// so it does not fire again next frame.
							if (GameData.autoEventNo > 0) {
								eventManager
										.checkSpecialAutoEvent(GameData.autoEventNo);
								GameData.autoEventNo = 0;
							}
							// Auto, manual and area checks use teamRoles[0]'s block, while the
							// scene-change check uses the lead at firstRoleIndex.
							eventManager.checkAutoEvent(GameData.teamRoles[0]
									.getBlock(1));
							eventManager.checkManualEvent(GameData.teamRoles[0]
									.getBlock(1));
							eventManager.checkSceneChangeEvent(GameData.teamRoles[GameData.firstRoleIndex]
									.getBlock(1));// 场景切换
							eventManager.checkSpecialArea(GameData.teamRoles[0]
									.getBlock(1));

							if (GameData.tasks != null) {
								boolean isHaveComplete = false;
								// Only accepted tasks (state 1) are tested; one message is shown
								// however many complete in the same frame.
								for (short i = 0; i < GameData.tasks.length; i++) {
									if (GameData.tasks[i].state == 1) {
										if (GameData.tasks[i].isComplete()) {
											Task.completeTask(GameData.tasks[i].number);
											isHaveComplete = true;
										}
									}
								}
								if (isHaveComplete) {
									SceneCanvas.self.showMeg("有任务完成！", Message.SHOW_INFO, 0);
								}
							}

							updataBonusTask();
						}
						// With frame skipping on, SceneCanvas.time is forced to 2, so layer
						// animation here and drawing in paint run every second frame.
						if (Config.allowUseFrameSkip) {
							SceneCanvas.self.time = 2;
						}
						if (SceneCanvas.self.threadStep % SceneCanvas.self.time == 0) {
							if (spriteLayer != null) {
								spriteLayer.playAnimate();
							}
							// 自动播放动画
							for (short i = 0; spriteLayer != null
									&& spriteLayer.sprites != null
									&& i < spriteLayer.sprites.length; i++) {
								// Auto-play applies to type-1 role sprites with autoPlay set, on
								// frames that are multiples of GameData.frameStep. autoPlayData[0]
								// == 1 loops; otherwise the act plays to its last frame and
								// restarts while autoPlayData[1] is above 1, decrementing it, so a
								// count of 3 gives three plays in all.
								if (spriteLayer.sprites[i] != null
										&& spriteLayer.sprites[i].layerType == 1
										&& ((MySprite) spriteLayer.sprites[i]).type == 1
										&& ((MySprite) spriteLayer.sprites[i]).autoPlay
										&& SceneCanvas.self.threadStep
												% GameData.frameStep == 0) {
									if (((MySprite) spriteLayer.sprites[i]).autoPlayData[0] == 1) {// 循环播放
										((MySprite) spriteLayer.sprites[i])
												.nextFrame(true);
									} else if (((MySprite) spriteLayer.sprites[i]).ani
											.getFrame() < ((MySprite) spriteLayer.sprites[i]).ani
											.getFrameLength(((MySprite) spriteLayer.sprites[i]).ani
													.getActID()) - 1) {
										((MySprite) spriteLayer.sprites[i]).ani
												.nextFrame(false);
									} else {
										// 按剩余次数重播
										if (((MySprite) spriteLayer.sprites[i]).autoPlayData[1] > 1) {
											((MySprite) spriteLayer.sprites[i]).autoPlayData[1]--;
											((MySprite) spriteLayer.sprites[i]).ani
													.setFrame(0);
										}
									}
								}
							}
						}
						// Scripted walks and acts run before free NPC movement and before the
						// player's input.
						commandWalk();
						commandActPlay();
						// NPCs Move
						npcWalk();
						// Event scripts advance on every fourth frame only.
						if (eventManager != null
								&& SceneCanvas.self.threadStep % 4 == 0) {
							eventManager.executeEvent();
						}

						// 输入控制
						input();
					}

					// 锁定焦点
					locateWindow();
				}
				// Battle transitions step every second frame, so battleCounter 5 lasts about ten
				// frames.
				if (SceneCanvas.self.threadStep % 2 == 0) {
					enterBattle();
				}

				// 震屏
				if (cityShock) {
					if (SceneCanvas.self.threadStep % 4 == 0) {
						mapYOffset = 4;
					} else {
						mapYOffset = 0;
					}
				} else {
					mapYOffset = 0;
				}

				// Boss消失时闪烁
				if (showBossFlash) {
					// Each second frame the counter drops by one and the boss visibility flips
					// while it stays above 0; at 0 the sprite is removed, the layer resorted and
					// purged, and the script resumed with nextScript(0, 2).
					if (SceneCanvas.self.threadStep % 2 == 0) {
						bossFlashCounter--;
						if (bossFlashCounter > 0) {
							flashBoss.visible = !flashBoss.visible;
						} else {
							flashBoss.visible = false;
							if (spriteLayer != null) {
								spriteLayer.removeSprite(flashBoss);
								spriteLayer.sortSprite();
								spriteLayer.clearDeleted();
							}
							flashBoss = null;

							showBossFlash = false;
							eventManager.nextScript(0, 2);
						}
					}
				}
			}
			// Drawing runs every frame, including loading, ending and chapter screens where no
			// update runs above.
			paint(g);

			if (emotionLayer != null) {
				emotionLayer.clearDeleted();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绘制场景、各类界面及特效
	 *
	 * @param g
	 */
	private void paint(Graphics g) {
		// Walking layers go back to front: fill, map back layers, sprites, map front layers,
		// sprite front layer, then effects in map space, the fly layer and screen-space UI. The
		// origin is shifted by offSenceX/Y and then by -windowX/-windowY; each translate is paired
		// with its reverse, and an unpaired one would shift everything drawn after it.
		try {
			// The demo notice replaces every other screen.
			if (isDemoTips) {
				g.setColor(0);
				g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				g.setColor(0xffffff);
				String[] arr = Tools.splitStringByWidth("demo版演示结束，需要正式版请联系示例游戏公司。",
						SceneCanvas.self.width - 40);
				if (arr != null) {
					// Vertical centring: with 3 lines at a row spacing of 16 on a 320-high screen
					// the first line starts at 160 - 24 = 136.
					int y = SceneCanvas.self.height / 2 - (arr.length * Tools.FONT_ROW_SPACE)
							/ 2;
					for (byte i = 0; i < arr.length; i++) {
						g.drawString(arr[i], SceneCanvas.self.width / 2,
								y + i * Tools.FONT_ROW_SPACE, Graphics.TOP
										| Graphics.HCENTER);
					}
				}
			} else if (state == STATE_LOADING) {
				if (loading != null) {
					loading.drawLoading(g);
				}
			} else if (state == STATE_GAMEING) {
				if (Config.allowUseFrameSkip) {
					SceneCanvas.self.time = 2;
				}
				// On frames that are not a multiple of SceneCanvas.time, none of the playing
				// screen is drawn by this method.
				if (SceneCanvas.self.threadStep % SceneCanvas.self.time == 0) {
					g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					if (img_back == null) {
						img_back = Pool.getImageFromPool("/sys/back.jpg", (byte) 0);
					}
					if (img_back != null) {
						g.drawImage(img_back, SceneCanvas.self.width >> 1,
								SceneCanvas.self.height >> 1, Graphics.VCENTER
										| Graphics.HCENTER);
					}

					// The map is also drawn under an open status panel, unless unloadBeforeBattle
					// has freed its images.
					if (gameState == GAME_WALK
							|| (gameState == GAME_STATUS
							&& systemPan != null && !Config.unloadBeforeBattle)) {
						// A map smaller than the screen is clipped to its own area and filled with
						// sceneBgCor; the clip goes back to the full screen further down.
						boolean isClipArea = false;
						if (map != null) {
							short clipW = SceneCanvas.self.width;
							short clipH = SceneCanvas.self.height;
							if (map.getMapWidth() < SceneCanvas.self.width) {
								clipW = map.getMapWidth();
								isClipArea = true;
							}
							if (map.getMapHeight() < SceneCanvas.self.height) {
								clipH = map.getMapHeight();
								isClipArea = true;
							}
							if (isClipArea) {
								g.setClip(offSenceX, offSenceY, clipW, clipH);
							}
							g.setColor(sceneBgCor);
							g.fillRect(offSenceX, offSenceY, clipW, clipH);
						}
						g.translate(offSenceX, offSenceY);
						if (map != null) {
							map.paintBackLayers(g, 0, mapYOffset);
						}
						if (spriteLayer != null) {
							spriteLayer.paint(g, 0, mapYOffset);
						}
						if (map != null) {
							map.paintFrontLayers(g, 0, mapYOffset);
						}
						if (spriteLayer != null) {
							spriteLayer.paintFrontLayer(g, 0, mapYOffset);
						}
						// Switch to map coordinates for overlays placed at map positions.
						g.translate(-windowX, -windowY);
						// Scenes 2 and 10 get rising points inside fixed {x, y, w, h} rectangles;
						// the point arrays are static and sized on the first call, so the count of
						// whichever scene draws first stays until clearMovePoint.
						if ((GameData.sceneNum == 2 || GameData.sceneNum == 10)
								&& !fadeeffect.inFading() && !noDrawPoint) {
							short[] area = { 159, 90, 131, 104 };
							byte count = 30;
							if (GameData.sceneNum == 10) {
								area = new short[]{141, 15, 40, 97};
								count = 15;
							}
							drawMovePoint(g, area[0], area[1], area[2], area[3], count, 0, 0);
						}
						// The chat bubble is skipped while the chat target has an emotion in
						// emotionLayer.
						if (chatani != null && chatBoard != null) {
							if (!spriteShowEmotion(chatBoard.id)) {
								chatani.paint(g);// 绘制聊天
								if (SceneCanvas.self.threadStep % 2 == 0) {
									chatani.nextFrame(true);
								}
							}
						}

						// Emotions are drawn without the window offset, since emotionLayer gets
						// its own view window in locateWindow.
						g.translate(windowX, windowY);
						if (emotionLayer != null) {
							emotionLayer.paint(g, 0, 0);
						}
						g.translate(-windowX, -windowY);

						// 绘制地图上特效动画
						drawMapEffect(g);

						// 跳转动画
						if (loadAni != null) {
							loadAni.paint(g);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								// The transition animation plays once; at its last frame it may
								// spawn a sprite from the five loadSpriteData values, then resumes
								// the script with nextScript(0, 4).
								if (loadAni.getFrame() < loadAni.getFrameLength() - 1) {
									loadAni.nextFrame(false);
								} else {
									loadAni = null;
									if (loadSpriteData != null
											&& loadSpriteData.length == 5) {
										eventManager.loadSpriteByOrder(
												loadSpriteData[0],
												loadSpriteData[1],
												loadSpriteData[2],
												loadSpriteData[3],
												loadSpriteData[4]);
										loadSpriteData = null;
									}
									eventManager.nextScript(0, 4);
								}
							}
						}

						// 战斗胜利闪烁boss
						if (eceBoss != null) {
							// The boss light effect runs until it turns itself invisible, then
							// hands back to the script with nextScript(0, 5).
							eceBoss.paint(g);
							eceBoss.move();
							if (!eceBoss.visible) {
								eceBoss = null;
								eventManager.nextScript(0, 5);
							}
						}

						drawTeleport(g);// 瞬移云
						drawOther(g);// 地图上云彩特效

						// The fly layer is drawn after the map effects, back in offset-only
						// coordinates, so flying sprites cover them.
						g.translate(windowX, windowY);

						if (spriteLayer != null) {
							spriteLayer.paintFlyLayer(g, 0, 0);
						}

						g.translate(-offSenceX, -offSenceY);

						if (isClipArea) {
							g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						}

						drawComeAndGoNote(g);

						debugPaint(g);

						drawSceneNameEtc(g);

						// 画触屏按键
						if (!SceneCanvas.self.showMeg
								&& !inChating
								&& (fadeeffect == null || !fadeeffect
								.inFading())
								&& (eventManager == null || !eventManager.inEventAutoPlay)) {
							if (gameState == GAME_WALK
									|| (gameState == GAME_STATUS
									&& systemPan != null && SystemPan.opState == 1)) {
								drawTouch7And9(g);
							}
						}
					} else if (gameState == GAME_BATTLE) {
						if (battle != null) {
							battle.paint(g);
						}
					} else if (gameState == GAME_CHOOSE) {
						drawGameChoose(g);
					} else if (gameState == GAME_SMSBOARD) {
						if (smsPan != null) {
							smsPan.paint(g);
						}
					} else if (gameState == GAME_GIFT) {
						if (gift != null) {
							gift.paint(g);
						}
					} else if (gameState == GAME_SHOP) {
						if (shop != null) {
							shop.paint(g);
						}
					} else if (gameState == GAME_UP_EQUIP) {
						if (upequip != null) {
							upequip.paint(g);
						}
					}

					// The status panel is centred on top of whatever was drawn, including the map.
					if (gameState == GAME_STATUS && systemPan != null) {
						g.translate((SceneCanvas.self.width - SystemPan.width) / 2,
								(SceneCanvas.self.height - SystemPan.height) / 2);
						systemPan.paint(g);
						g.translate(-((SceneCanvas.self.width - SystemPan.width) / 2),
								-((SceneCanvas.self.height - SystemPan.height) / 2));
					}

					// 聊天窗口绘制在人物之上

					if (inChating && chatBoard != null && chatBoard.visible) {
						chatBoard.paint(g);
					}

					// While fading, the virtual direction, cancel and OK keys are hidden.
					if (fadeeffect != null && fadeeffect.inFading()) {
						VKey.showFour_Direction = false;
						VKey.show_cancel = false;
						VKey.show_ok = false;
						fadeeffect.paint(g);
					}

					// 休眠
					if (sleeping) {
						g.setColor(0);
						g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						g.setColor(0x00ffffff);
						String[] arr = Tools.splitStringByWidth(sleepStr,
								SceneCanvas.self.width - 40);
						if (arr != null) {
							int y = SceneCanvas.self.height / 2 - (arr.length * Tools.FONT_ROW_SPACE)
									/ 2;
							for (byte i = 0; i < arr.length; i++) {
								g
										.drawString(arr[i], SceneCanvas.self.width / 2, y
												+ i * Tools.FONT_ROW_SPACE, Graphics.TOP
												| Graphics.HCENTER);
							}
						}
						// The timer is only checked here, so it advances only while this screen is
						// painted.
						if (System.currentTimeMillis() - sleepStartTime >= sleepTime) {
							sleeping = false;
							eventManager.nextScript(0, 6);
							sleepStartTime = 0;
							sleepTime = 0;
							sleepStr = null;
						}
					}
					// 战斗切换画面
					if (doExecBattle) {
						if (battleAni != null) {
							g.translate(offSenceX, offSenceY);
							g.translate(-windowX, -windowY);
							battleAni.paint(g);
							g.translate(windowX, windowY);
							g.translate(-offSenceX, -offSenceY);
						} else {
							if (fullwhite) {
								g.setColor(0xffffff);
								g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
							}
						}
					}

					// 黑屏
					if (blankScreen && blankScreenStr != null) {
						g.setColor(0);
						g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						g.setColor(0xffffff);
						String[] arr = Tools.splitStringByWidth(blankScreenStr,
								SceneCanvas.self.width - 40);
						if (arr != null) {
							int y = SceneCanvas.self.height / 2 - (arr.length * Tools.FONT_ROW_SPACE)
									/ 2;
							for (byte i = 0; i < arr.length; i++) {
								g
										.drawString(arr[i], SceneCanvas.self.width / 2, y
												+ i * Tools.FONT_ROW_SPACE, Graphics.TOP
												| Graphics.HCENTER);
							}
						}
						// blankScreenTime is zeroed after use, so a later blank screen ends on the
						// next painted frame unless its time is set again.
						if (System.currentTimeMillis() - blankScreenStartTime >= blankScreenTime) {
							blankScreen = false;
							blankScreenStartTime = 0;
							blankScreenTime = 0;
							blankScreenStr = null;
							eventManager.nextScript(0, 7);
						}
					}
					g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				}
			} else if (state == STATE_ENDING) {
				g.setColor(0);
				g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				drawGameEnd(g);
			} else if (state == STATE_CHAPTER) {
				if (chapter != null) {
					chapter.paint(g);
				}
				if (fadeeffect != null) {
					fadeeffect.paint(g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 指定ID的Npc是否处于表情状态
	 *
	 * @param id NPC_ID
	 * @return
	 */
	private boolean spriteShowEmotion(int id) {
		// Linear scan of emotionLayer; each layer is cast to Emotion, so the layer must hold only
		// Emotion objects.
		if (emotionLayer != null) {
			for (int i = 0; emotionLayer.layers != null
					&& i < emotionLayer.layers.length; i++) {
				if (((Emotion) emotionLayer.layers[i]).owner.id == id) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 调试相关，绘制调试信息
	 *
	 * @param g
	 */
	private void debugPaint(Graphics g) {
		// Only with Config.debug: draws map, sprite and event blocks, entry points as crosses
		// numbered from 1, encounter zones in blue, the drag rectangle with its x, y, w, h label,
		// and the scene number and phase.
		try {
			if (Config.debug) {
				// 地图块显示
				g.translate(-windowX, -windowY);
				g.translate(offSenceX, offSenceY);
				if (map != null) {
					map.paintBlock(g);
				}
				if (spriteLayer != null) {
					spriteLayer.paintBlock(g);
				}
				if (eventManager != null) {
					eventManager.paintEventBlock(g);
				}
				if (firstRolePosDir != null) {
					g.setColor(0x00ff00);
					for (byte i = 0; i < firstRolePosDir.length; i++) {
						if (firstRolePosDir[i] != null) {
							g.drawLine(firstRolePosDir[i][0] - 10,
									firstRolePosDir[i][1],
									firstRolePosDir[i][0] + 10,
									firstRolePosDir[i][1]);
							g.drawLine(firstRolePosDir[i][0],
									firstRolePosDir[i][1] - 10,
									firstRolePosDir[i][0],
									firstRolePosDir[i][1] + 10);

							g.drawString(String.valueOf(i + 1),
									firstRolePosDir[i][0] + 1,
									firstRolePosDir[i][1] - 1, Graphics.BOTTOM
											| Graphics.LEFT);
						}
					}
				}
				if (sceneEnemyArea != null) {
					g.setColor(0x0000ff);
					for (int i = 0; i < sceneEnemyArea.length; i++) {
						if (sceneEnemyArea[i] != null) {
							short[] area = sceneEnemyArea[i];
							g.drawRect(area[0], area[1], area[2], area[3]);
						}
					}
				}
				g.translate(-offSenceX, -offSenceY);
				g.translate(windowX, windowY);
				g.setColor(0xffffff);
				// Normalise the drag so width and height are never negative, e.g. start (50, 80)
				// and end (20, 30) give (20, 30, 30, 50).
				int startX;
				if (mouseStartX < mouseEndX) {
					startX = mouseStartX;
				} else {
					startX = mouseEndX;
				}
				int startY;
				if (mouseStartY < mouseEndY) {
					startY = mouseStartY;
				} else {
					startY = mouseEndY;
				}
				int endX;
				if (mouseEndX > mouseStartX) {
					endX = mouseEndX;
				} else {
					endX = mouseStartX;
				}
				int endY;
				if (mouseEndY > mouseStartY) {
					endY = mouseEndY;
				} else {
					endY = mouseStartY;
				}
				g.translate(-windowX, -windowY);
				g.translate(offSenceX, offSenceY);
				g.drawRect(startX, startY, endX - startX, endY - startY);
				// The label is drawn twice, one pixel apart, to give it a shadow.
				g.setColor(0);
				g.drawString("(" + startX + "," + startY + ","
						+ (endX - startX) + "," + (endY - startY) + ")",
						startX + 1, endY + 1, Graphics.TOP
								| Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString("(" + startX + "," + startY + ","
						+ (endX - startX) + "," + (endY - startY) + ")",
						startX, endY, Graphics.TOP | Graphics.LEFT);
				g.translate(-offSenceX, -offSenceY);
				g.translate(windowX, windowY);
				g.setColor(0x0000ff);
				g.drawString("场景" + GameData.sceneNum, SceneCanvas.self.width / 2,
						SceneCanvas.self.height / 2, Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xff0000);
				g.drawString("阶段：" + GameData.phase, 5, SceneCanvas.self.height / 2,
						Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 为各个视角字段赋值
	 */
	private void initFocus() {
		// customFocusType; 自定义视角类型[0=坐标点,1=人物]
		if (initFocusData != null) {
			// initFocusData wins over a pending auto event's focus. The auto event's focus is read
			// from index 1 on because index 0 holds its scene number, and autoEventNo stays set
			// for run to execute later.
			byte type = (byte) initFocusData[0];
			if (type == 0) {
				customFocusX = initFocusData[1];
				customFocusY = initFocusData[2];
				customFocusType = 0;
			} else if (type == 1) {
				initFocusRoleId = initFocusData[1];
				customFocusType = 1;
			}
			customFocus = true;
			initFocusData = null;
		} else if (GameData.autoEventNo > 0) {
			if (EventManager.specialAutoEvents == null) {
				EventManager.readSpecialAutoEvents();
			}
			short type = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[1];
			if (type == 0) {
				customFocusX = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[2];
				customFocusY = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[3];
				customFocusType = 0;
			} else if (type == 1) {
				initFocusRoleId = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[2];
				customFocusType = 1;
			}
			customFocus = true;
		}
	}

	/***
	 * 由场景坐标转换为windowX, Y
	 */
	private void initViewWindow() {// 初始化窗口
		// Centres the view on the focus and clamps it: a lead at x 100 on a 240-wide screen gives
		// -20, clamped to 0; on an 800-wide map the largest windowX is 560, so a lead at 700 gives
		// 580, cut to 560. A map narrower than the screen leaves windowX at 0.
		if (customFocus) {// 查看视角状态
			if (customFocusType == 0) {
				windowX = (short) (customFocusX - SceneCanvas.self.width / 2);
				windowY = (short) (customFocusY - SceneCanvas.self.height / 2);
			} else if (customFocusType == 1) {
				// An id not found in the layer leaves focusSprite null and the window at its
				// previous value.
				focusSprite = getSprite(initFocusRoleId);// 特定NPC
				if (focusSprite != null) {
					windowX = (short) (focusSprite.xPosition - SceneCanvas.self.width / 2);
					windowY = (short) (focusSprite.yPosition - SceneCanvas.self.height / 2);
				}
			}
		} else {
			// 跟随主队员坐标进行转换
			if (GameData.teamRoles[GameData.firstRoleIndex] != null) {
				windowX = (short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition - SceneCanvas.self.width / 2);
				windowY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition - SceneCanvas.self.height / 2);
			}
		}
		if (windowX < 0) {
			windowX = 0;
		} else if (windowX > groundWidth - SceneCanvas.self.width) {// 地图应该比窗口宽
			windowX = (short) (groundWidth - SceneCanvas.self.width);
			if (windowX < 0) {
				windowX = 0;
			}
		}
		if (windowY < 0) {
			windowY = 0;
		} else if (windowY > groundHeight - SceneCanvas.self.height) {
			windowY = (short) (groundHeight - SceneCanvas.self.height);
			if (windowY < 0) {
				windowY = 0;
			}
		}
	}

	/**
	 * Moves the view toward its target by freeScrollSpeed per frame instead of jumping, then
	 * passes the view rectangle to map, sprite and emotion layers. The target is computed and
	 * clamped as in initViewWindow. In free-scroll mode the target logic is skipped and only the
	 * rectangle is passed on.
	 */
	private void locateWindow() {
		if (!Config.freeScroll) {// 无卷轴推动状态
			short toWindowX = 0;
			short toWindowY = 0;// 跟随
			// Scroll speed follows the lead's walking speed, so the view keeps pace with the
			// player.
			Config.freeScrollSpeed = GameData.teamRoles[GameData.firstRoleIndex].speed;// 设置卷轴速度为人物移动速度
			if (customFocus) {
				if (customFocusType == 0) {
					toWindowX = (short) (customFocusX - SceneCanvas.self.width / 2);
					toWindowY = (short) (customFocusY - SceneCanvas.self.height / 2);
				} else if (customFocusType == 1) {
					toWindowX = (short) (focusSprite.xPosition - SceneCanvas.self.width / 2);
					toWindowY = (short) (focusSprite.yPosition - SceneCanvas.self.height / 2);
				}
			} else {
				toWindowX = (short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition - SceneCanvas.self.width / 2);
				toWindowY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition - SceneCanvas.self.height / 2);
			}

			if (toWindowX < 0) {
				toWindowX = 0;
			} else if (toWindowX > groundWidth - SceneCanvas.self.width) {
				toWindowX = (short) (groundWidth - SceneCanvas.self.width);
				if (toWindowX < 0) {
					toWindowX = 0;
				}
			}
			if (toWindowY < 0) {
				toWindowY = 0;
			} else if (toWindowY > groundHeight - SceneCanvas.self.height) {
				toWindowY = (short) (groundHeight - SceneCanvas.self.height);
				if (toWindowY < 0) {
					toWindowY = 0;
				}
			}

			boolean xScrollComplete = false;
			boolean yScrollComplete = false;

			// Each step is capped at the target: windowX 95, target 100 and speed 6 give 101,
			// which is cut back to 100.
			if (windowX < toWindowX && windowX < groundWidth - SceneCanvas.self.width) {
				windowX += Config.freeScrollSpeed;
				if (windowX > toWindowX) {
					windowX = toWindowX;
				}
			} else if (windowX > toWindowX && windowX > 0) {
				windowX -= Config.freeScrollSpeed;
				if (windowX < toWindowX) {
					windowX = toWindowX;
				}
			} else {
				xScrollComplete = true;
			}


			if (windowY < toWindowY && windowY < groundHeight - SceneCanvas.self.height) {
				windowY += Config.freeScrollSpeed;
				if (windowY > toWindowY) {
					windowY = toWindowY;
				}
			} else if (windowY > toWindowY && windowY > 0) {
				windowY -= Config.freeScrollSpeed;
				if (windowY < toWindowY) {
					windowY = toWindowY;
				}
			} else {
				yScrollComplete = true;
			}

			// customFocusComplete is false only during a scripted pan, so this runs once per pan:
			// a teleport continues, anything else resumes the script with nextScript(0, 8).
			if (xScrollComplete && yScrollComplete && !customFocusComplete) {
				customFocusComplete = true;
				if (teleport) {
					// After panning to a teleport target, the appear animation starts if one is
					// loaded, otherwise the sprite is placed at once.
					if (allowAppear) {
						if (appearAni != null) {
							appearIng = true;
						} else if (loadSpriteData != null) {
							eventManager.appearSpriteOfTeleport(
									loadSpriteData[0], loadSpriteData[1],
									loadSpriteData[2], loadSpriteData[3]);
							loadSpriteData = null;
						}
					}
				} else {
					eventManager.nextScript(0, 8);
				}
			}
		}

		// A map smaller than the screen gets a view of its own size.
		int windowW;
		if (SceneCanvas.self.width <= groundWidth) {
			windowW = SceneCanvas.self.width;
		} else {
			windowW = groundWidth;
		}
		short height;
		if (SceneCanvas.self.height <= groundHeight) {
			height = SceneCanvas.self.height;
		} else {
			height = groundHeight;
		}
		if (map != null) {
			map.setViewWindow(windowX, windowY, windowW, height);
		}
		if (spriteLayer != null) {
			spriteLayer.setViewWindow(windowX, windowY, windowW, height);
		}
		if (emotionLayer != null) {
			emotionLayer.setViewWindow(windowX, windowY, SceneCanvas.self.width, SceneCanvas.self.height);
		}
	}

	/**
	 * Polls held keys once per frame; blocked during demo tips, battle start, auto events, chat,
	 * messages and fades. In free-scroll mode key codes 2, 5, 1 and 6 pan the view; otherwise,
	 * when walking with the normal camera, they turn and move the lead in directions 2, 3, 1 and
	 * 0, tested in that order so one applies per frame, and no key means standing.
	 */
	private void input() {
		if (!isDemoTips && !doExecBattle
				&& (eventManager == null || !eventManager.inEventAutoPlay)
				&& !inBattleLoading && !inChating && !SceneCanvas.self.showMeg
				&& (fadeeffect == null || !fadeeffect.inFading())) {
			if (Config.freeScroll) {
				// Free scroll only works on an axis where the map is at least screen-sized; each
				// bound check also snaps the window back into range.
				if (map.getMapWidth() >= SceneCanvas.self.width) {
					if (windowX > 0) {
						if (Tools
								.intArrContain(SceneCanvas.self.pressedKey, 2)) {
							windowX -= Config.freeScrollSpeed;
						}
					} else {
						windowX = 0;
					}
				}

				if (map.getMapWidth() >= SceneCanvas.self.width) {
					if (windowX < map.getMapWidth() - SceneCanvas.self.width) {
						if (Tools.intArrContain(SceneCanvas.self.pressedKey,
								5)) {
							windowX += Config.freeScrollSpeed;
						}
					} else {
						windowX = (short) (map.getMapWidth() - SceneCanvas.self.width);
					}
				}

				if (map.getMapHeight() >= SceneCanvas.self.height) {
					if (windowY > 0) {
						if (Tools
								.intArrContain(SceneCanvas.self.pressedKey, 1)) {
							windowY -= Config.freeScrollSpeed;
						}
					} else {
						windowY = 0;
					}
				}

				if (map.getMapHeight() >= SceneCanvas.self.height) {
					if (windowY < map.getMapHeight() - SceneCanvas.self.height) {
						if (Tools.intArrContain(SceneCanvas.self.pressedKey,
								6)) {
							windowY += Config.freeScrollSpeed;
						}
					} else {
						windowY = (short) (map.getMapHeight() - SceneCanvas.self.height);
					}
				}

				// 初始化人物站姿
				teamStand();
			} else if (state == STATE_GAMEING && !customFocus
					&& customFocusComplete) {
				if (gameState == GAME_WALK) {
					// 行走
					if (Tools.intArrContain(SceneCanvas.self.pressedKey, 2)) {
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(2);
						GameData.teamRoles[GameData.firstRoleIndex].move();
					} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 5)) {
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(3);
						GameData.teamRoles[GameData.firstRoleIndex].move();
					} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 1)) {
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(1);
						GameData.teamRoles[GameData.firstRoleIndex].move();
					} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 6)) {
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(0);
						GameData.teamRoles[GameData.firstRoleIndex].move();
					} else {
						// 初始化人物站姿
						teamStand();
					}
				}
			}
		}
	}

	/**
	 * Routes one key press by state. Demo tips end the game on any key. In free scroll, key 7
	 * leaves it and any non-direction key shows a hint. While playing, debug keys 1, 3 and 0
	 * (Config.alowDebug, walking only) reload, open the set form, or cycle scenes; other keys go
	 * to the current gameState's handler.
	 */
	protected void keyPressed(int gameAction) {
		if (isDemoTips) {
			GameData.clearAllData();
			Main.self.stopMusic();
			Main.self.showMenu();
			isDemoTips = false;
		} else if (!inBattleLoading && (fadeeffect == null || !fadeeffect.inFading())) {
			if (Config.freeScroll) {
				if (gameAction == Canvas.KEY_NUM7) {
					Config.freeScroll = false;
				} else if (gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT
						&& gameAction != Canvas.UP && gameAction != Canvas.DOWN) {
					String note = "点<1>查看地图标志</>取消查看地图状态";
					SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 0);
				}
			} else if (state == STATE_GAMEING) {
				if (Config.alowDebug) {
					if (gameAction == Canvas.KEY_NUM1) {
						if (gameState == GAME_WALK) {
							// Debug reload: forget the entry point and last map, then rebuild the
							// current scene from scratch.
							nextRolePos = -1;
							lastSceneFilepath = null;
							inChating = false;
							Pool.clearAll();
							start();
							return;
						}
					} else if (gameAction == Canvas.KEY_NUM3) {
						if (gameState == GAME_WALK) {
							SceneCanvas.self.goToSetForm();// 秘籍输入
							return;
						}
					} else if (gameAction == Canvas.KEY_NUM0) {
						if (gameState == GAME_WALK) {
							// Debug scene cycle: debugSceneIndex wraps to 0 after the last entry
							// of sceneNumbers, and entry point 1 is used.
							nextRolePos = -1;
							if (debugSceneIndex < GameData.sceneNumbers.length - 1) {
								debugSceneIndex++;
							} else {
								debugSceneIndex = 0;
							}
							GameData.sceneNum = GameData.sceneNumbers[debugSceneIndex];
							changeScene(GameData.sceneNum, (byte) 1);
							inChating = false;
							return;
						}
					}
				}
				if (gameState == GAME_STATUS) {//状态
					SystemPanController.keyPressed(gameAction);
				} else if (gameState == GAME_BATTLE) {//战斗
					BattleController.keyPressed(gameAction);
				} else if (gameState == GAME_CHOOSE) {//选择
					if (SystemPan.listPan != null
							&& SystemPan.listPan.getSize() > 0) {
						// FIRE and the left soft key confirm the selection; UP and DOWN move, and
						// the right soft key closes the list and returns to the scene.
						if (gameAction != Canvas.FIRE && gameAction != Key.LEFT_SOFT) {
							if (gameAction == Canvas.UP) {
								SystemPan.listPan.upItem(true);
							} else if (gameAction == Canvas.DOWN) {
								SystemPan.listPan.downItem(true);
							} else if (gameAction == Key.RIGHT_SOFT) {
								startAllNpcAutoWalk();
								returnScene();
								SystemPan.listPan = null;
							}
						} else {
							// Map images are freed before a sub-screen opens when
							// Config.unloadBeforeBattle is set.
							clearRes();
							if (Config.isClearPool) {
								Pool.clearAll();
							}
							// 获取选择菜单
							if (SystemPan.listPan.getSelectedItemName().equals(
									"超值服务")) {
								// The three entries open the SMS board with buyType 1 and
								// /bin/smsmenu.txt, the SMS board with buyType 2 and
								// /bin/buybymoney.txt, or a new Gift screen.
								if (SceneCanvas.self.game.smsPan == null) {
									SceneCanvas.self.game.smsPan = new SmsPan();
								}
								smsPan.buyType = 1;
								smsPan.readData("/bin/smsmenu.txt");
								gameState = GAME_SMSBOARD;
							} else if (SystemPan.listPan.getSelectedItemName()
									.equals(
											"随身商店")) {
								if (SceneCanvas.self.game.smsPan == null) {
									SceneCanvas.self.game.smsPan = new SmsPan();
								}
								smsPan.buyType = 2;
								smsPan.readData("/bin/buybymoney.txt");
								gameState = GAME_SMSBOARD;
							} else if (SystemPan.listPan.getSelectedItemName()
									.equals(
											"礼包奖励")) {
								gift = new Gift();
								gift.init();
								gameState = GAME_GIFT;
							}
						}
					}
				} else if (gameState == GAME_SMSBOARD) {//SMS请求
					if (smsPan != null) {
						smsPan.keyPressed(gameAction);
					}
				} else if (gameState == GAME_GIFT) {//礼包中心
					if (gift != null) {
						gift.keyPressed(gameAction);
					}
				} else if (gameState == GAME_SHOP) {//商店
					if (shop != null) {
						shop.keyPressed(gameAction);
					}
				} else if (gameState == GAME_UP_EQUIP) {//升级装备
					if (upequip != null) {
						upequip.keyPressed(gameAction);
					}
				} else {
					GameController.keyPressed(gameAction);
				}
			} else if (state == STATE_ENDING) {
				// Ending type 1 returns to the main menu and clears all game data; type 2 resumes
				// walking in the current scene. Before the crawl finishes, a key raises storySpeed
				// from 1 to 2.
				if (storyEnd) {
					if (endingType == 1) {
						SceneCanvas.state = SceneCanvas.STATE_NONE;
						endingBack = null;
						state = STATE_NONE;
						GameData.clearAllData();
						Main.self.showMenu();
					} else if (endingType == 2) {
						SceneCanvas.state = SceneCanvas.STATE_PLAY;
						state = STATE_GAMEING;
						gameState = GAME_WALK;
						endingBack = null;
					}

				} else {
					storySpeed = 2;
				}
			} else if (state == STATE_CHAPTER) {
				if (chapter != null) {
					chapter.keyPressed(gameAction);
				}
			}
		}
	}

	/**
	 * While the pay centre is waiting (SMS board or buy-money state 3) it gets every touch.
	 * Otherwise the status panel and battle get the raw point, and elsewhere a touch on a top
	 * button becomes key code 55 or 57 (the codes keyPressed compares with KEY_NUM7 and KEY_NUM9),
	 * the left soft key or the right soft key.
	 */
	public void pointerPressed(int x, int y) {
		if (smsservice != null
				&& ((smsPan != null && smsPan.state == 3) || (buymoney != null && buymoney.state == 3))) {
			smsservice.pointerPressed(x, y);
		} else {
			if (gameState == GAME_STATUS) {
				mouseStartX = x;
				mouseStartY = y;
				SystemPanController.pointerPressed(x, y);
			} else if (gameState == GAME_BATTLE) {
				mouseStartX = x;
				mouseStartY = y;
				BattleController.pointerPressed(x, y);
			} else {
				if (areaOf7 != null && Tools.checkBoxInter(areaOf7[0], areaOf7[1], areaOf7[2], areaOf7[3], x, y, 1, 1)) {
					keyPressed(55);
				} else if (areaOf9 != null && Tools.checkBoxInter(areaOf9[0], areaOf9[1], areaOf9[2], areaOf9[3], x, y, 1, 1)) {
					keyPressed(57);
				} else if (areaMenu != null && Tools.checkBoxInter(areaMenu[0], areaMenu[1], areaMenu[2], areaMenu[3], x, y, 1, 1)) {
					keyPressed(Key.LEFT_SOFT);
				} else if (areaOfShop != null && Tools.checkBoxInter(areaOfShop[0], areaOfShop[1], areaOfShop[2], areaOfShop[3], x, y, 1, 1)) {
					keyPressed(Key.RIGHT_SOFT);
				}

				// Stored in map coordinates: screen x 100 with windowX 300 and offSenceX 0 gives
				// 400.
				mouseStartX = windowX + x - offSenceX;
				mouseStartY = windowY + y - offSenceY;
			}

			mouseEndX = mouseStartX;
			mouseEndY = mouseStartY;
			System.out.println("按下(" + mouseStartX + "," + mouseStartY + ")");
		}

	}

	/**
	 * Stores the release point in map coordinates and prints the normalised x, y, w, h of the
	 * drag.
	 */
	public void pointerReleased(int x, int y) {
		mouseEndX = windowX + x - offSenceX;
		mouseEndY = windowY + y - offSenceY;

		int startX;
		if (mouseStartX < mouseEndX) {
			startX = mouseStartX;
		} else {
			startX = mouseEndX;
		}
		int startY;
		if (mouseStartY < mouseEndY) {
			startY = mouseStartY;
		} else {
			startY = mouseEndY;
		}
		int endX;
		if (mouseEndX > mouseStartX) {
			endX = mouseEndX;
		} else {
			endX = mouseStartX;
		}
		int endY;
		if (mouseEndY > mouseStartY) {
			endY = mouseEndY;
		} else {
			endY = mouseStartY;
		}
		System.out
				.println("(" + startX + "," + startY + "," + (endX - startX)
						+ "," + (endY - startY) + ")");
	}

	public void pointerDragged(int x, int y) {
		mouseEndX = windowX + x - offSenceX;
		mouseEndY = windowY + y - offSenceY;
	}

	/**
	 * Refreshes treasureBox and inTreasureBoxArea each walking frame unless an event auto-plays or
	 * the lead can cross events; in those cases the previous values stay.
	 */
	private void checkTreasureBox() {
		if ((eventManager == null || !eventManager.inEventAutoPlay)
				&& gameState == GAME_WALK
				&& GameData.teamRoles[GameData.firstRoleIndex] != null
				&& !GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
			treasureBox = getTouchedTreasureBox(GameData.teamRoles[GameData.firstRoleIndex]);
			if (treasureBox != null) {
				inTreasureBoxArea = true;
			} else {
				inTreasureBoxArea = false;
			}
		}
	}

	/**
	 * Returns the first unopened box (state 0) whose block, grown by the lead's speed on each
	 * side, overlaps the lead's chat area; speed 5 turns block {100, 100, 16, 16} into {95, 95,
	 * 26, 26}.
	 */
	private Box getTouchedTreasureBox(MySprite mainRole) {
		try {
			short[] mainRoleBox = mainRole.getChatArea();
			for (int i = 0; mainRoleBox != null && spriteLayer.sprites != null
					&& i < spriteLayer.sprites.length; i++) {
				if (spriteLayer.sprites[i] != null
						&& mainRole != spriteLayer.sprites[i]
						&& spriteLayer.sprites[i].layerType == 12) {
					short[] block = spriteLayer.sprites[i]
							.getBlock(1);
					if (block != null) {
						block[0] -= mainRole.speed;
						block[1] -= mainRole.speed;
						block[2] += mainRole.speed * 2;
						block[3] += mainRole.speed * 2;
						if (Tools.checkBoxInter(mainRoleBox[0], mainRoleBox[1],
								mainRoleBox[2], mainRoleBox[3], block[0], block[1],
								block[2], block[3])) {
							if (((Box) spriteLayer.sprites[i]).state == 0) {
								return (Box) spriteLayer.sprites[i];
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same proximity test for NPCs through getCanChatRole; a hit that is a team member is
	 * discarded, and inChatArea mirrors whether a talkable NPC remains.
	 */
	private void checkNpcChat() {
		if ((eventManager == null || !eventManager.inEventAutoPlay)
				&& gameState == GAME_WALK
				&& GameData.teamRoles[GameData.firstRoleIndex] != null
				&& !GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
			chatSprite = null;
			chatSprite = getCanChatRole(GameData.teamRoles[GameData.firstRoleIndex]);
			boolean inTeam = false;
			for (byte i = 0; GameData.teamRoles != null
					&& i < GameData.teamRoles.length; i++) {
				if (chatSprite == GameData.teamRoles[i]) {
					inTeam = true;
				}
			}
			if (inTeam) {
				chatSprite = null;
			}
			if (chatSprite != null) {
				inChatArea = true;
			} else {
				inChatArea = false;
			}
		}
	}

	/**
	 * Returns the first NPC in layer order whose grown block overlaps, not the nearest one.
	 */
	private MySprite getCanChatRole(MySprite mainRole) {
		try {
			short[] mainRoleBox = mainRole.getChatArea();
			for (short i = 0; mainRoleBox != null && spriteLayer.sprites != null
					&& i < spriteLayer.sprites.length; i++) {
				if (spriteLayer.sprites[i] != null
						&& mainRole != spriteLayer.sprites[i]
						&& spriteLayer.sprites[i].layerType == 1
						&& ((MySprite) spriteLayer.sprites[i]).spriteType == 2) {
					short[] block = spriteLayer.sprites[i]
							.getBlock(1);
					if (block != null) {
						block[0] -= mainRole.speed;
						block[1] -= mainRole.speed;
						block[2] += mainRole.speed * 2;
						block[3] += mainRole.speed * 2;
						if (Tools.checkBoxInter(mainRoleBox[0], mainRoleBox[1],
								mainRoleBox[2], mainRoleBox[3], block[0], block[1],
								block[2], block[3])) {
							return (MySprite) spriteLayer.sprites[i];
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Steps every role sprite under a scripted walk, in both the ground and fly layers.
	 */
	private void commandWalk() {
		short i;
		for (i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1) {
				if (((MySprite) spriteLayer.sprites[i]).inCommandWalk) {
					((MySprite) spriteLayer.sprites[i]).commandWalk();
				}
			}
		}
		for (i = 0; spriteLayer != null && spriteLayer.flySprites != null
				&& i < spriteLayer.flySprites.length; i++) {
			if (spriteLayer.flySprites[i] != null
					&& spriteLayer.flySprites[i].layerType == 1) {
				if (((MySprite) spriteLayer.flySprites[i]).inCommandWalk) {
					((MySprite) spriteLayer.flySprites[i]).commandWalk();
				}
			}
		}
	}

	/**
	 * Steps scripted act playback; only ground-layer sprites are checked.
	 */
	private void commandActPlay() {
		for (short i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1) {
				if (((MySprite) spriteLayer.sprites[i]).inActPlaying) {
					((MySprite) spriteLayer.sprites[i]).actPlay();
				}
			}
		}
	}

	/**
	 * Non-team NPCs wander through autoMove. Enemies act only when no event auto-plays; a dead
	 * enemy's slot is set to null in place, which every loop over sprites skips.
	 */
	private void npcWalk() {
		for (short i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1) {
				byte spriteType = ((MySprite) spriteLayer.sprites[i]).spriteType;
				if (spriteType == 2) {
					if (!GameData.roleInTeam(spriteLayer.sprites[i])) {
						((MySprite) spriteLayer.sprites[i]).autoMove();
					}
				} else if (spriteType == 3) {
					if (eventManager != null && !eventManager.inEventAutoPlay) {
						if (((MySprite) spriteLayer.sprites[i]).actState == MySprite.ACT_DIE) {
							spriteLayer.sprites[i] = null;
						} else {
							((MySprite) spriteLayer.sprites[i]).enemyAI();
						}
					}
				}
			}
		}
	}

	/**
	 * 进行对话，初始化Chat
	 *
	 * @param script
	 * @param startIndex
	 */
	public void doChat(String[] script, int startIndex) {
		// Starts a chat from script lines startIndex onward; with no lines left, chatArr is null.
		// The target comes from the current event object, and stopChatSprite turns it toward the
		// lead before the board opens.
		if (chatBoard == null) {
			chatBoard = new Chat();
		}
		Vector vc = new Vector();
		String[] chatContent = null;
		for (int j = startIndex; j < script.length; j++) {
			vc.addElement(script[j]);
		}
		if (vc.size() > 0) {
			chatContent = new String[vc.size()];
			vc.copyInto(chatContent);
		}
		chatBoard.chatSprite = eventManager.eventObj.chatSprite;
		chatBoard.chatArr = chatContent;
		chatBoard.msgPoint = 0;
		stopChatSprite();
		chatBoard.init();
		chatBoard.visible = true;
		inChating = true;
	}

	/**
	 * 关闭对话框
	 */
	public void closeChat() {
		if (chatBoard != null) {
			chatBoard.close();
			chatBoard = null;
		}
		chatSprite = null;
		inChatArea = false;
		inChating = false;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止对话，或者事件发起的Sprite
	 */
	public void stopChatSprite() {
		// Freezes the event's sprite and marks it as in an event. For spriteType 2 or less it
		// saves the original facing once (prevDirect below 0 means none saved) and faces the lead
		// along the larger axis: lead 10 right and 40 below gives direction 0, lead 50 left and 20
		// above gives direction 2.
		if (eventManager.eventObj != null
				&& eventManager.eventObj.chatSprite != null) {
			eventManager.eventObj.chatSprite.stopAutoMove();
			eventManager.eventObj.chatSprite.inEvent = true;
			if (eventManager.eventObj.chatSprite.spriteType <= 2) {// 使NPC面向主Sprite
				if (eventManager.eventObj.chatSprite.prevDirect < 0) {
					eventManager.eventObj.chatSprite.prevDirect = eventManager.eventObj.chatSprite.currentDirect;
				}
				int yOffset = GameData.teamRoles[GameData.firstRoleIndex].yPosition
						- eventManager.eventObj.chatSprite.yPosition;
				int xOffset = GameData.teamRoles[GameData.firstRoleIndex].xPosition
						- eventManager.eventObj.chatSprite.xPosition;
				if (Math.abs(yOffset) > Math.abs(xOffset)) {
					if (yOffset < 0) {
						eventManager.eventObj.chatSprite.changeDirect(1);
					} else {
						eventManager.eventObj.chatSprite.changeDirect(0);
					}
				} else {
					if (xOffset < 0) {
						eventManager.eventObj.chatSprite.changeDirect(2);
					} else {
						eventManager.eventObj.chatSprite.changeDirect(3);
					}
				}
			}
		}
	}

	/**
	 * 进行战斗准备工作
	 */
	private void enterBattle() {
		// Runs every second frame while doExecBattle is set. Boss and unload transitions flash
		// white for battleCounter steps; random encounters play /sys/yudi.av at the lead until its
		// last frame. Then it frees the map if configured, stops music and starts a Battle with
		// the enemy list, null for random ones, and the battle team.
		if (doExecBattle) {
			boolean gotoBattle = false;
			// Held keys are dropped on every step, so the player cannot act during the transition.
			SceneCanvas.self.pressedKey = null;
			if (Config.unloadBeforeBattle || battleEnemys != null) {
				fullwhite = !fullwhite;
				// gotoBattle starts the counter at 5, so the flash toggles five times.
				battleCounter--;
				if (battleCounter <= 0) {
					gotoBattle = true;
				}
			} else {
				if (battleAni == null) {
					battleAni = new Animate();
					battleAni.readFile("/sys/yudi.av", "/sys/pics", 1);
					battleAni.setPosition(
							GameData.teamRoles[GameData.firstRoleIndex].xPosition,
							GameData.teamRoles[GameData.firstRoleIndex].yPosition);
				} else {
					battleAni.nextFrame(true);
					if (battleAni.getFrame() == battleAni.getFrameLength() - 1) {
						gotoBattle = true;
					}
				}
			}
			if (gotoBattle) {
				doExecBattle = false;
				fullwhite = false;
				battleAni = null;

				battle = null;
				clearRes();// 清除地图相关数据
				if (Config.isClearPool) {
					Pool.clearAll();
				}

				Main.self.stopMusic();
				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				battle = new Battle();
				battle.enemyIds = battleEnemys;
				battle.roles = GameData.getBattleTeam();
				if (battleEnemys != null) {
					battle.bossBattle = true;
				}
				battle.menuIndex = 2;
				gameState = GAME_BATTLE;
				battle.start();
				inBattleLoading = false;
			}
		}
	}

	/**
	 * 设置doBattle相关字段
	 *
	 * @param script
	 * @param startIndex
	 */
	public void doBattle(String[] script, int startIndex) {
		// Script entries from startIndex on are enemy ids: {"x", "12", "15"} with startIndex 1
		// gives {12, 15}; a non-null list makes a boss battle.
		short[] enemyIds = new short[script.length - startIndex];
		for (byte j = 0; j < enemyIds.length; j++) {
			enemyIds[j] = Tools.str2short(script[j + startIndex]);
		}
		gotoBattle(enemyIds);
	}

	public void gotoBattle() {
		gotoBattle(null);
	}

	/**
	 * 前进至战斗。
	 *
	 * @param enemys
	 */
	private void gotoBattle(short[] enemys) {
		// Only sets flags; enterBattle does the work on later frames.
		inBattleLoading = true;// 标记 正在切换战斗
		battleEnemys = enemys;
		battleCounter = 5;
		doExecBattle = true;// 标记 执行战斗bool
	}

	/**
	 * 结束战斗
	 */
	public void endBattle() {
		// A battleResult of -1 lands the lead and clears flight. After a story or must-lose
		// battle, battle members get HP and MP (statusData 3 and 5) restored to their shown
		// maximum. Any battle member still at 0 HP or less is given 20; then the battle is closed
		// and returnScene runs.
		SceneCanvas.self.pressedKey = null;
		if (eventManager.battleResult == -1) {
			GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
			inTaroma = false;
			inSky = false;
		}
		if (eventManager.storyBattle || eventManager.mustLose) {
			for (byte i = 0; i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].battleRole) {
					GameData.teamRoles[i].statusData[3] = GameData.teamRoles[i]
							.getShowTotalHPMax();
					GameData.teamRoles[i].statusData[5] = GameData.teamRoles[i]
							.getShowTotalMPMax();
				}
			}
			eventManager.storyBattle = false;
			eventManager.mustLose = false;
		}
		for (byte i = 0; i < GameData.teamRoles.length; i++) {
			if (GameData.teamRoles[i].battleRole
					&& GameData.teamRoles[i].statusData[3] <= 0) {
				GameData.teamRoles[i].statusData[3] = 20;
			}
		}
		Main.self.stopMusic();
		battle.close();
		battle = null;
		returnScene();
	}

	/**
	 * Replaces every occurrence of strIn, resuming the search after each inserted text so a
	 * replacement that contains strIn is not replaced again: replace("aXbX", "X", "XX") gives
	 * "aXXbXX".
	 */
	public static String replace(String str, String strIn, String strRep) {
		int startCheckIndex = 0;
		while (true) {
			int startIndex = str.indexOf(strIn, startCheckIndex);
			if (startIndex == -1) {
				return str;
			}
			int strInLength = strIn.length();
			str = str.substring(0, startIndex)
					+ strRep
					+ str.substring(startIndex + strInLength, str.length());
			// 跳过已替换的内容继续查找
			startCheckIndex = startIndex + strRep.length();
		}
	}

	/**
	 * boss死时移除该NPC并播放闪光效果
	 */
	public void bossFlash(short bossRoleId, int flashType) {
		// Records the boss id as killed once, so loadSceneRoles will not place it again, then
		// starts the light effect on its sprite and removes the sprite; paint resumes the script
		// when the effect ends. Without the sprite the script resumes at once with nextScript(0,
		// 9).
		if (!Tools.intArrContain(GameData.killedBossRoleId, bossRoleId)) {
			GameData.killedBossRoleId = Tools.addToShortArr(
					GameData.killedBossRoleId, bossRoleId);
		}

		MySprite boss = getSprite(bossRoleId);
		if (boss != null) {
			eceBoss = new EcEffect(boss, true);
			spriteLayer.removeSprite(boss);
			spriteLayer.sortSprite();
			spriteLayer.clearDeleted();
		} else {
			eventManager.nextScript(0, 9);
		}
	}

	public void reliveRoleId(int RoleId) {
		// Removing the id lets loadSceneRoles place that role again on the next scene load.
		GameData.killedBossRoleId = Tools.removeNumberFromShortArr(
				GameData.killedBossRoleId, RoleId);
		eventManager.nextScript(0, 10);
	}

	/**
	 * Starts wandering for non-team NPCs and every enemy in the ground layer.
	 */
	public void startAllNpcAutoWalk() {
		for (int j = 0; spriteLayer != null && spriteLayer.sprites != null
				&& j < spriteLayer.sprites.length; j++) {
			if (spriteLayer.sprites[j] != null
					&& spriteLayer.sprites[j].layerType == 1) {
				byte spriteType = ((MySprite) spriteLayer.sprites[j]).spriteType;
				if (spriteType == 2) {
					if (!Tools.intArrContain(GameData.teamIds,
							((MySprite) spriteLayer.sprites[j]).id)) {
						((MySprite) spriteLayer.sprites[j]).startAutoMove();
					}
				} else if (spriteType == 3) {
					((MySprite) spriteLayer.sprites[j]).startAutoMove();
				}
			}
		}
	}

	private void stopAllNpcAutoWalk() {
		for (int j = 0; spriteLayer != null && spriteLayer.sprites != null
				&& j < spriteLayer.sprites.length; j++) {
			if (spriteLayer.sprites[j] != null
					&& spriteLayer.sprites[j].layerType == 1) {
				if (((MySprite) spriteLayer.sprites[j]).spriteType == 2) {
					((MySprite) spriteLayer.sprites[j]).stopAutoMove();
				} else if (((MySprite) spriteLayer.sprites[j]).spriteType == 3) {
					((MySprite) spriteLayer.sprites[j]).stopAutoMove();
				}
			}
		}
	}

	/**
	 * Opens the upgrade screen. For the upgrade action eType is shopNum - 1: 0 gives upEuipType 0,
	 * 1 to 3 or 6 give 1, anything else 2, so shopNum 4 gives eType 3 and type 1.
	 */
	public void enterUpEQUIP(String act, int shopNum) {
		clearRes();
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		upequip = new UpEquip();
		if (act.equals("升级装备")) {
			upequip.eType = (byte) (shopNum - 1);

			if (upequip.eType == 0) {
				upequip.upEuipType = 0;
			} else if (upequip.eType > 0
					&& upequip.eType <= 3
					|| upequip.eType == 6) {
				upequip.upEuipType = 1;
			} else {
				upequip.upEuipType = 2;
			}
		}
		upequip.init();
		gameState = GAME_UP_EQUIP;
	}

	/**
	 * The four action strings select tradeType 1 to 4 and a default title; a non-empty shopName
	 * replaces the title, and an unmatched action leaves tradeType at its default.
	 */
	public void enterShop(String act, int shopNum, String shopName) {
		clearRes();
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		shop = new Shop();
		shop.shopNum = (byte) shopNum;
		if (act.equals("买道具")) {
			shop.tradeType = 1;
			shop.title = "买道具";
		} else if (act.equals("卖道具")) {
			shop.tradeType = 2;
			shop.title = "卖道具";
		} else if (act.equals("买装备")) {
			shop.tradeType = 3;
			shop.title = "买装备";
		} else if (act.equals("卖装备")) {
			shop.tradeType = 4;
			shop.title = "卖装备";
		}
		if (shopName != null && !shopName.equals("")) {
			shop.title = shopName;
		}
		shop.init();
		gameState = GAME_SHOP;
	}

	/**
	 * Loads ending endingNum from /bin/story.txt: the text between end<N>Story: and
	 * end<N>StoryEnd, split at line breaks and wrapped to the screen width minus 15 pixels each
	 * side, plus an optional end<N>Back image. The crawl starts 5 pixels below the screen at speed
	 * 1.
	 */
	public void loadGameWinRes() {
		String storyFile = Tools.readUTFFile("/bin/story.txt");
		endingContent = Tools.getSubString(storyFile, "end" + endingNum
				+ "Story:", "end" + endingNum + "StoryEnd");
		String backpath = Tools.getStrProperty(storyFile, "end" + endingNum
				+ "Back");
		if (backpath != null && !backpath.equals("")) {
			endingBack = Pool.getImageFromPool(backpath);
		}
		endingStrX = 15;
		endingContentArr = Tools.splitStr(endingContent, "\r\n",
				SceneCanvas.self.width - endingStrX * 2);
		endingContent = null;
		endingStrY = SceneCanvas.self.height + 5;
		storyEnd = false;// 第二次结局也要滚动
		storySpeed = 1;
	}

	/**
	 * 绘制文字游戏完结界面
	 *
	 * @param g
	 */
	private void drawGameEnd(Graphics g) {
		// The background sits at the top and the text scrolls in the area below, clipped from 10
		// pixels under the image. Lines are bottom-anchored at endingStrY plus i rows, and
		// scrolling stops once endingStrY plus the full text height is at most wordY - 10; the
		// text is then dropped and a prompt shown.
		int wordY = 0;
		int wordH = SceneCanvas.self.height;
		if (endingBack != null) {
			g.drawImage(endingBack, SceneCanvas.self.width / 2, 0, Graphics.TOP
					| Graphics.HCENTER);
			wordY = endingBack.getHeight();
			wordH = SceneCanvas.self.height - endingBack.getHeight();
		}
		g.setClip(0, wordY + 10, SceneCanvas.self.width, wordH);

		for (int i = 0; endingContentArr != null && i < endingContentArr.length; i++) {
			Tools.drawFontWithShadow(g, endingContentArr[i], endingStrX,
					endingStrY + i * Tools.FONT_ROW_SPACE, 0x00000000,
					0x00ffffff, Graphics.LEFT | Graphics.BOTTOM);
		}
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if (!storyEnd) {
			if (SceneCanvas.self.threadStep % 2 == 0) {
				if (endingStrY + Tools.FONT_ROW_SPACE * (endingContentArr.length) > wordY
						- 10) {
					endingStrY -= storySpeed;
				} else {
					storyEnd = true;
					endingContentArr = null;
				}
			}
		} else {
			Tools.drawFontWithShadow(g, "按任意键返回",SceneCanvas.self.width / 2, 
					SceneCanvas.self.height - Tools.FONT_ROW_SPACE, 0xFFE951, 0x00212121,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * If the chapter file has chapter num, fade in and switch to STATE_CHAPTER; otherwise chapter
	 * stays null and state is unchanged.
	 */
	public void loadStartChapter(byte num) {
		chapter = new Chapter();
		if (chapter.readFromFile("/bin/chapter.txt", num)) {
			setFadeEffect((byte) 0);
			state = STATE_CHAPTER;
		} else {
			chapter = null;
		}
	}

	/**
	 * Spawns a random cloud group of 0 to maxCount - 1 clouds: 0 to 2, or 0 to 4 in scene 1, which
	 * picks between two other animations. The first starts right of the map within appearPosOff;
	 * the rest scatter within plus or minus cloudOffXY of it. An empty group makes drawOther call
	 * this again next frame.
	 */
	private void loadOther() {
		byte maxCount = 3;
		cloudOffXY = 100;
		cloudMaxW = 160;
		cloudMaxH = 50;
		appearPosOff = 160;
		if (GameData.sceneNum == 1) {
			maxCount = 5;
			cloudOffXY = 60;
			cloudMaxW = 80;
			cloudMaxH = 90;
			appearPosOff = 80;
		}
		int count = Math.abs(SceneCanvas.ran.nextInt()) % maxCount;
		cloudAni = new Animate[count];
		for (byte i = 0; i < count; i++) {
			cloudAni[i] = new Animate();
			if (GameData.sceneNum == 1) {
				int type = Math.abs(SceneCanvas.ran.nextInt()) % 2;
				if (type == 0) {
					cloudAni[i].readFile("/sys/bm17.av", "/sys/pics", 1);
				} else {
					cloudAni[i].readFile("/sys/bm18.av", "/sys/pics", 1);
				}
			} else {
				cloudAni[i].readFile("/sys/yun01.av", "/sys/pics", 1);
			}
			int xpos;
			int ypos;
			if (i == 0) {
				xpos = groundWidth
						+ Math.abs(SceneCanvas.ran.nextInt()) % appearPosOff;
				ypos = Math.abs(SceneCanvas.ran.nextInt()) % groundHeight;
			} else {
				xpos = cloudAni[0].xPosition
						+ SceneCanvas.ran.nextInt() % cloudOffXY;
				ypos = cloudAni[0].yPosition
						+ SceneCanvas.ran.nextInt() % cloudOffXY;
			}
			cloudAni[i].setPosition(xpos, ypos);
		}
	}

	/**
	 * Only scenes whose naturalEffect entry is 1 have clouds. Each frame every cloud is drawn and
	 * moved 3 pixels left; once all are left of -appearPosOff / 2 (-80 normally, -40 in scene 1) a
	 * new group is spawned.
	 */
	private void drawOther(Graphics g) {
		if (GameData.naturalEffect != null) {
			short sceneNumberIndex = GameData
					.getSceneNumberIndex(GameData.sceneNum);
			if (sceneNumberIndex >= 0) {
				byte type = GameData.naturalEffect[sceneNumberIndex];
				if (type == 1) {
					boolean allCloudOutside = true;
					if (cloudAni != null) {
						for (byte i = 0; i < cloudAni.length; i++) {
							cloudAni[i].paint(g);

							if (SceneCanvas.self.threadStep % 2 == 0) {
								cloudAni[i].nextFrame(true);
							}

							cloudAni[i].xPosition -= 3;
							if (cloudAni[i].xPosition > -appearPosOff / 2) {
								allCloudOutside = false;
							}
						}
						if (allCloudOutside) {
							cloudAni = null;
							loadOther();
						}
					} else {
						loadOther();
					}
				}
			}
		}
	}

	/**
	 * Type 0 fades in and type 1 fades out, each with a random style from 0 to COUNT - 1; nothing
	 * happens without a fadeeffect.
	 */
	private void setFadeEffect(byte type) {
		if (fadeeffect != null) {
			int rnd = Math.abs(SceneCanvas.ran.nextInt()) % FadeEffect.COUNT;
			if (type == 0) {
				fadeeffect.setType(rnd);
				fadeeffect.setFadeIn();
			} else if (type == 1) {
				fadeeffect.setType(rnd);
				fadeeffect.setFadeOut();
			}
		}
	}

	/**
	 * In free-scroll mode, draws the event manager's scene-change notes in map coordinates and a
	 * centred label whose outline alternates between two colours.
	 */
	private void drawComeAndGoNote(Graphics g) {
		if (Config.freeScroll) {
			if (eventManager != null) {
				g.translate(offSenceX, offSenceY);
				g.translate(-windowX, -windowY);
				eventManager.paintComeAndGoNote(g);
				g.translate(windowX, windowY);
				g.translate(-offSenceX, -offSenceY);
			}
			int outColor;
			if (colorIndex == 0) {
				outColor = 0xF9963E;
			} else {
				outColor = 0x000000;
			}
			if (colorTimeCount < 10) {
				colorTimeCount++;
			} else {
				colorTimeCount = 0;
				colorIndex++;
				if (colorIndex >= 2) {
					colorIndex = 0;
				}
			}

			Tools.drawFontWithShadow(g, "查看地图中", SceneCanvas.self.width / 2,
					SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE, 0xB51707,
					outColor, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * The first call only loads the animation 13 pixels in from the bottom-right corner; it is
	 * drawn from the next call on.
	 */
	private void drawSmsAni(Graphics g) {
		if (smsav == null) {
			smsav = new Animate();
			smsav.readFile("/sys/smsav.av", "/sys/pics", 1);
			smsav.setPosition(SceneCanvas.self.width - 13, SceneCanvas.self.height - 13);
		} else {
			smsav.paint(g);
			if (SceneCanvas.self.threadStep % 2 == 0) {
				smsav.nextFrame(true);
			}
		}
	}

	/**
	 * Draws the full-screen choice list: title near the top, a list ten characters wide centred
	 * below it with rows of FONT_ROW_SPACE + 8, and OK and return buttons unless a message is
	 * shown.
	 */
	private void drawGameChoose(Graphics g) {
		// 外容器
		SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width,
				SceneCanvas.self.height);
		SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width,
				SceneCanvas.self.height);

		Tools.drawFontWithShadow(g, "超级体验", SceneCanvas.self.width >> 1, 8,
				0xB51707, 0xFFFEF0, Graphics.TOP | Graphics.HCENTER);
		// 列表选择区域
		int listY = Tools.FONT_ROW_SPACE + 8 + 8;
		int listW = Tools.FONT_W * 10;// 组件定宽
		int listX = (SceneCanvas.self.width - listW) >> 1;// 组件居中
		SystemPan.drawSelecteList(g, listX, listY, listW, SceneCanvas.self.height
				- listY * 2, Tools.FONT_ROW_SPACE + 8);

		// ↓ 绘制下部的选择按钮
		if (!SceneCanvas.self.showMeg) {
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3,
					SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
		}
	}

	/**
	 * Finds a player or NPC sprite (spriteType 1 or 2) by id in the ground layer, then in the fly
	 * layer only if nothing was found; the loop does not stop, so the last match in a layer wins.
	 */
	public MySprite getSprite(short id) {
		MySprite role = null;
		short i;
		for (i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1
					&& (((MySprite) spriteLayer.sprites[i]).spriteType == 1 || ((MySprite) spriteLayer.sprites[i]).spriteType == 2)
					&& ((MySprite) spriteLayer.sprites[i]).id == id) {
				role = (MySprite) spriteLayer.sprites[i];
			}
		}
		if (role == null) {
			for (i = 0; spriteLayer != null && spriteLayer.flySprites != null
					&& i < spriteLayer.flySprites.length; i++) {
				if (spriteLayer.flySprites[i] != null
						&& spriteLayer.flySprites[i].layerType == 1
						&& (((MySprite) spriteLayer.flySprites[i]).spriteType == 1 || ((MySprite) spriteLayer.flySprites[i]).spriteType == 2)
						&& ((MySprite) spriteLayer.flySprites[i]).id == id) {
					role = (MySprite) spriteLayer.flySprites[i];
				}
			}
		}
		return role;
	}

	/**
	 * Returns the first team member of spriteType 1, which need not be the lead at firstRoleIndex.
	 */
	public MySprite getMainRole() {
		for (byte i = 0; GameData.teamRoles != null
				&& i < GameData.teamRoles.length; i++) {
			if (GameData.teamRoles[i].spriteType == 1) {
				return GameData.teamRoles[i];
			}
		}
		return null;
	}

	public MySprite getTeamMemberRole(short id) {
		for (byte i = 0; GameData.teamRoles != null
				&& i < GameData.teamRoles.length; i++) {
			if (GameData.teamRoles[i].id == id) {
				return GameData.teamRoles[i];
			}
		}
		return null;
	}

	/**
	 * Renders a w by h snapshot around the lead into an off-screen image and returns its pixels
	 * row by row. The area is centred on the lead, or starts at its top when flying: lead at (400,
	 * 300) with window (280, 200) and a 80 by 60 area gives origin (80, 70).
	 */
	public int[] getFirstRoleArea(int w, int h, int bgColor) {
		int[] rgb = new int[w * h];
		// 生成Image
		Image snapImage = Image.createImage(w, h);
		Graphics g = snapImage.getGraphics();

		// 用指定色彩填充Image
		g.setColor(bgColor);
		g.fillRect(0, 0, w, h);
		short curClipX = (short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition - windowX - w / 2);
		short curClipY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition - windowY - h / 2);
		if (GameData.teamRoles[GameData.firstRoleIndex].inSky) {
			curClipY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition
					- GameData.teamRoles[GameData.firstRoleIndex].height - windowY);
		}
		g.translate(-curClipX, -curClipY);
		// 画地图最底层
		if (map != null) {
			map.paintBackLayers(g, 0, 0);
		}
		// 画地图精灵
		if (spriteLayer != null) {
			spriteLayer.paint(g, 0, 0);
		}
		// 画地图最高层以上的部分
		if (map != null) {
			map.paintFrontLayers(g, 0, 0);
		}
		if (spriteLayer != null) {
			spriteLayer.paintFlyLayer(g, 0, 0);
		}
		g.translate(curClipX, curClipY);
		// 取得该Image中的RGB值
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				snapImage.getRGB(rgb, i * w + j, w, j, i, 1, 1);
			}
		}
		return rgb;
	}

	/**
	 * Draws and moves the static point set inside {startX, startY, width, height}. The first call
	 * only creates points: image 1 or 2, a random spot, y speed from 1 to yMaxSpeed, x speed by
	 * x_speedType (0 none, 1 either way, 2 leftward, 3 rightward). Later calls move points up
	 * (type 0) or down (type 1) every frame and sideways every second frame, respawning them when
	 * they leave the box.
	 */
	public static void drawMovePoint(Graphics g, int startX, int startY,
									 int width, int height, int count, int type, int x_speedType) {
		if (point == null) {
			point = new Image[count];
			xSpeed = new byte[count];
			ySpeed = new byte[count];
			xPos = new short[count];
			yPos = new short[count];
			for (short i = 0; i < point.length; i++) {
				byte imgIndex = (byte) (Math
						.abs((SceneCanvas.ran.nextInt()) % 2) + 1);
				point[i] = Pool.getImageFromPool(
						"/sys/guangqiu" + imgIndex + ".png", (byte) 0);
				// x is startX + width minus 0 to width - 1, so it falls from startX + 1 to startX
				// + width.
				xPos[i] = (short) (startX + width - Math
						.abs(SceneCanvas.ran.nextInt() % width));
				yPos[i] = (short) (startY + height - Math
						.abs(SceneCanvas.ran.nextInt() % height));
				if (x_speedType == 0) {
					xSpeed[i] = 0;
				} else if (x_speedType == 1) {
					xSpeed[i] = (byte) (MyTools.getRandInt(-xMaxSpeed, xMaxSpeed));
				} else if (x_speedType == 2) {
					xSpeed[i] = (byte) (MyTools.getRandInt(-xMaxSpeed, -1));
				} else if (x_speedType == 3) {
					xSpeed[i] = (byte) (MyTools.getRandInt(1, xMaxSpeed));
				}
				ySpeed[i] = (byte) (MyTools.getRandInt(1, yMaxSpeed));
			}
		} else {
			for (short i = 0; i < point.length; i++) {
				g.drawImage(point[i], xPos[i], yPos[i], Graphics.TOP
						| Graphics.LEFT);
				if (type == 0) {
					yPos[i] -= ySpeed[i];
				} else if (type == 1) {
					yPos[i] += ySpeed[i];
				}
				if (SceneCanvas.self.threadStep % 2 == 0) {
					xPos[i] += xSpeed[i];
				}
				if (type == 0) {
					if (xPos[i] < startX || xPos[i] > startX + width
							|| yPos[i] < startY) {
						if (x_speedType == 0) {
							xSpeed[i] = 0;
							xPos[i] = (short) (Math.abs((SceneCanvas.ran
									.nextInt())
									% width) + startX);
							yPos[i] = (short) (startY + height);
						} else if (x_speedType == 1) {
							xSpeed[i] = (byte) (MyTools.getRandInt(-xMaxSpeed,
									xMaxSpeed));
							xPos[i] = (short) (Math.abs((SceneCanvas.ran
									.nextInt())
									% width) + startX);
							// Points re-enter at the bottom edge staggered by 0 to 19 pixels.
							yPos[i] = (short) (startY + height + Math
									.abs((SceneCanvas.ran.nextInt()) % 20));
						} else if (x_speedType == 2) {
							xSpeed[i] = (byte) (MyTools.getRandInt(-xMaxSpeed,
									-1));
							// Sideways types re-enter from the bottom edge about half the time and
							// from the side they drift away from otherwise.
							if (Math.abs((SceneCanvas.ran.nextInt()) % 100) < 50) {
								xPos[i] = (short) (Math.abs((SceneCanvas.ran
										.nextInt())
										% width) + startX);
								yPos[i] = (short) (startY + height + Math
										.abs((SceneCanvas.ran.nextInt()) % 20));
							} else {
								xPos[i] = (short) (startX + width);
								yPos[i] = (short) (Math.abs((SceneCanvas.ran
										.nextInt())
										% height) + startY);
							}
						} else if (x_speedType == 3) {
							xSpeed[i] = (byte) (MyTools
									.getRandInt(1, xMaxSpeed));
							if (Math.abs((SceneCanvas.ran.nextInt()) % 100) < 50) {
								xPos[i] = (short) (Math.abs((SceneCanvas.ran
										.nextInt())
										% width) + startX);
								yPos[i] = (short) (startY + height + Math
										.abs((SceneCanvas.ran.nextInt()) % 20));
							} else {
								xPos[i] = (short) (startX);
								yPos[i] = (short) (Math.abs((SceneCanvas.ran
										.nextInt())
										% height) + startY);
							}
						}
						ySpeed[i] = (byte) (MyTools.getRandInt(1, yMaxSpeed));
					}
				} else if (type == 1) {
					if (xPos[i] < startX || xPos[i] > startX + width
							|| yPos[i] > startY + height) {
						if (x_speedType == 0) {
							xSpeed[i] = 0;
							xPos[i] = (short) (Math.abs((SceneCanvas.ran
									.nextInt())
									% width) + startX);
							yPos[i] = (short) (startY - Math
									.abs((SceneCanvas.ran.nextInt()) % 20));
						} else if (x_speedType == 1) {
							xSpeed[i] = (byte) (MyTools.getRandInt(-xMaxSpeed,
									xMaxSpeed));
							xPos[i] = (short) (Math.abs((SceneCanvas.ran
									.nextInt())
									% width) + startX);
							yPos[i] = (short) (startY - Math
									.abs((SceneCanvas.ran.nextInt()) % 20));
						} else if (x_speedType == 2) {
							xSpeed[i] = (byte) (MyTools.getRandInt(-xMaxSpeed,
									-1));
							if (Math.abs((SceneCanvas.ran.nextInt()) % 100) < 50) {
								xPos[i] = (short) (Math.abs((SceneCanvas.ran
										.nextInt())
										% width) + startX);
								yPos[i] = (short) (startY - Math
										.abs((SceneCanvas.ran.nextInt()) % 20));
							} else {
								xPos[i] = (short) (startX + width);
								yPos[i] = (short) (Math.abs((SceneCanvas.ran
										.nextInt())
										% height) + startY);
							}
						} else if (x_speedType == 3) {
							xSpeed[i] = (byte) (MyTools
									.getRandInt(1, xMaxSpeed));
							if (Math.abs((SceneCanvas.ran.nextInt()) % 100) < 50) {
								xPos[i] = (short) (Math.abs((SceneCanvas.ran
										.nextInt())
										% width) + startX);
								yPos[i] = (short) (startY - Math
										.abs((SceneCanvas.ran.nextInt()) % 20));
							} else {
								xPos[i] = (short) (startX);
								yPos[i] = (short) (Math.abs((SceneCanvas.ran
										.nextInt())
										% height) + startY);
							}
						}
						ySpeed[i] = (byte) (MyTools.getRandInt(1, yMaxSpeed));
					}
				}
			}
		}
	}

	/**
	 * Drops the point set so the next drawMovePoint call rebuilds it with its own area and count.
	 */
	public static void clearMovePoint() {
		point = null;
		xSpeed = null;
		ySpeed = null;
		xPos = null;
		yPos = null;
	}

	/**
	 * Flight is allowed everywhere when allowFly is absent; otherwise only in known scenes whose
	 * entry is 1.
	 */
	public boolean checkStartFly() {
		boolean allowed = true;
		if (GameData.allowFly != null) {
			short sceneNumberIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
			if (sceneNumberIndex < 0) {
				allowed = false;
			} else {
				if (GameData.allowFly[sceneNumberIndex] != 1) {
					allowed = false;
				}
			}
		}
		return allowed;
	}

	/**
	 * Landing is allowed only when the lead's block does not collide at its current spot.
	 */
	public boolean checkEndFly() {
		return !GameData.teamRoles[GameData.firstRoleIndex]
				.checkBoxCollision(GameData.teamRoles[GameData.firstRoleIndex]
										   .getBlock(1));
	}

	/**
	 * Opens the SMS board for a purchase requested from elsewhere, storing type, origin state, buy
	 * type, price and text before building the info text.
	 */
	public void externalSms(int smstype, String smsInfo, int money, byte fromState, byte buyType) {
		if (smsPan == null) {
			smsPan = new SmsPan();
		}
		gameState = GAME_SMSBOARD;

		smsPan.type = (byte) smstype;
		smsPan.fromState = fromState;
		smsPan.buyType = buyType;
		smsPan.needMoney = money;
		smsPan.external = smsInfo;
		smsPan.getBuyInfotext(smsPan.type);
	}

	/**
	 * In inTaroma flight only the lead is animated. Otherwise roles with at most four acts reset
	 * to frame 0, and the rest turn walking directions 0 to 3 into acts 4 to 7 and animate on
	 * frameStep frames.
	 */
	private void teamStand() {
		if (inTaroma) {
			if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
				GameData.teamRoles[GameData.firstRoleIndex].nextFrame(true);
			}
		} else {
			for (byte i = 0; GameData.teamRoles != null
					&& i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].ani.getActLength() <= 4) {
					GameData.teamRoles[i].setFrame(0);
				} else {
					// 行走方向切换为对应的站立动作
					if (GameData.teamRoles[i].currentDirect == 0) {
						GameData.teamRoles[i].changeDirect(4);
					} else if (GameData.teamRoles[i].currentDirect == 1) {
						GameData.teamRoles[i].changeDirect(5);
					} else if (GameData.teamRoles[i].currentDirect == 2) {
						GameData.teamRoles[i].changeDirect(6);
					} else if (GameData.teamRoles[i].currentDirect == 3) {
						GameData.teamRoles[i].changeDirect(7);
					}
					if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
						GameData.teamRoles[i].nextFrame(true);
					}
				}
			}
		}
	}

	/**
	 * 更新任务状态
	 *
	 * @param taskNum
	 */
	public void updataTaskSign(int taskNum) {
		// Shows a marker over the task's NPC (Task.types[index][1], ids above 0 only). The marker
		// act is the task's state in GameData.tasks, or 0 if the player does not hold it; each
		// sprite's marker animation is created once.
		Task.readInitData();
		short numIndex = Task.getTaskNumberIndex(taskNum);
		if (numIndex >= 0 && Task.types != null && Task.types[numIndex] != null
				&& Task.types[numIndex].length >= 2) {
			short taskNpcID = Task.types[numIndex][1];
			if (taskNpcID > 0) {
				MySprite role = getSprite(taskNpcID);
				if (role != null) {
					byte taskState = 0;
					short taskIndex = Task.isHaveTask(GameData.tasks, taskNum);
					if (taskIndex >= 0) {
						taskState = GameData.tasks[taskIndex].state;
					}
					// 创建展现效果
					if (role.taskSignAni == null) {
						role.taskSignAni = new Animate();
						role.taskSignAni.readFile("/av/renwu01.av",
								"/av/pics", 1);
					}
					if (role.taskSignAni != null) {
						role.taskSignAni.setAct(taskState);
					}
				}
			}
		}
	}

	/**
	 * 绘制瞬移云
	 *
	 * @param g
	 */
	private void drawTeleport(Graphics g) {
		// Plays disappearAni once, then sets a map-point focus on loadSpriteData[1] and [2] and
		// loads appearAni there; locateWindow pans and sets appearIng, the appear animation plays
		// once, and the sprite is placed through appearSpriteOfTeleport. With neither animation
		// running, the focus is simply moved to the target.
		if (teleport && allowAppear) {
			if (disappearIng && disappearAni != null) {// 消失
				disappearAni.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					if (disappearAni.getFrame() < disappearAni.getFrameLength() - 1) {
						disappearAni.nextFrame(false);
					} else {
						disappearIng = false;
						disappearAni = null;
						if (loadSpriteData != null) {
							customFocusX = loadSpriteData[1];
							customFocusY = loadSpriteData[2];
							customFocusType = 0;
							customFocusComplete = false;
							customFocus = true;
							appearAni = new Animate();
							appearAni.readFile("/sys/appear.av", "/sys/pics", 1);
							appearAni.setPosition(loadSpriteData[1],
									loadSpriteData[2]);
						}
					}
				}
			} else if (appearIng && appearAni != null) {// 出现
				appearAni.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					if (appearAni.getFrame() < appearAni.getFrameLength() - 1) {
						appearAni.nextFrame(false);
					} else {
						appearIng = false;
						appearAni = null;
						if (loadSpriteData != null) {
							eventManager
									.appearSpriteOfTeleport(loadSpriteData[0],
											loadSpriteData[1], loadSpriteData[2],
											loadSpriteData[3]);
							loadSpriteData = null;
						}
					}
				}
			} else {// 视角移动
				customFocusX = loadSpriteData[1];
				customFocusY = loadSpriteData[2];
				customFocusType = 0;
				customFocusComplete = false;
				customFocus = true;
			}
		}
	}

	/**
	 * Each finished animation resumes the script with nextScript(2, 3); the arrays are dropped on
	 * the frame after the last one ends, when the loop finds none left.
	 */
	private void drawMapEffect(Graphics g) {
		boolean mapAniNotNull = false;
		for (byte i = 0; mapAniArr != null && i < mapAniArr.length; i++) {
			if (mapAniArr[i] != null) {
				mapAniArr[i].paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					if (mapAniArr[i].getFrame() < mapAniArr[i]
							.getFrameLength() - 1) {
						mapAniArr[i].nextFrame(false);
					} else {
						if (mapAniPlayCountArr[i] <= 1) {
							mapAniArr[i].visible = false;
							mapAniArr[i] = null;
							eventManager.nextScript(2, 3);
						} else {
							mapAniPlayCountArr[i]--;
							mapAniArr[i].setFrame(0);
						}
					}
				}
				mapAniNotNull = true;
			}
		}
		if (mapAniArr != null && !mapAniNotNull) {
			mapAniPlayCountArr = null;
			mapAniArr = null;
		}
	}

	/**
	 * Lays out four equal cells centred at the top: menu, button 7, fly (frame 3, or frame 7 when
	 * flight is not allowed or none are bought) and shop. Cell width is the larger of a quarter of
	 * the fly sheet and the shop icon, plus 10: a 160-wide sheet and 30-wide icon give 50, so on a
	 * 240 screen x_left is 20.
	 */
	private void drawTouch7And9(Graphics g) {
		if (img_fly == null) {
			img_fly = Pool.getImageFromPool("/sys/button05.png", (byte) 0);
		}
		if (img_shopIcon == null) {
			img_shopIcon = Pool.getImageFromPool("/sys/shopbutton.png",
					(byte) 0);
		}

		if (img_fly != null && img_shopIcon != null) {
			int space_x;
			int h_icon;
			space_x = img_fly.getWidth() / 4 > img_shopIcon.getWidth() ?
					img_fly.getWidth() / 4 : img_shopIcon.getWidth();
			space_x = space_x + 10;
			h_icon = img_fly.getHeight() / 2 > img_shopIcon.getHeight() ?
					img_fly.getHeight() / 2 : img_shopIcon.getHeight();
			int x_left = (SceneCanvas.self.width - space_x * 4) / 2;
			int y_top = 10;

			MyTools.drawClipImg(g, img_fly, img_fly.getWidth() / 4,
					img_fly.getHeight() / 2, 0, x_left, y_top, Graphics.TOP
							| Graphics.LEFT, 0);
			// Touch areas are rebuilt on every draw, so they follow the layout of the last frame
			// drawn.
			areaMenu = new int[]{x_left, y_top, space_x, h_icon};
			MyTools.drawClipImg(g, img_fly, img_fly.getWidth() / 4,
					img_fly.getHeight() / 2, 2, x_left + space_x, y_top,
					Graphics.TOP | Graphics.LEFT, 0);
			areaOf7 = new int[]{x_left + space_x, y_top, space_x, h_icon};
			if (checkStartFly() && SmsPan.buyFlyTimes > 0) {
				// 绘制飞行按钮
				MyTools.drawClipImg(g, img_fly, img_fly.getWidth() / 4,
						img_fly.getHeight() / 2, 3, x_left + space_x * 2, y_top,
						Graphics.TOP | Graphics.LEFT, 0);
			} else {
				// 绘制不能飞行按钮
				MyTools.drawClipImg(g, img_fly, img_fly.getWidth() / 4,
						img_fly.getHeight() / 2, 7, x_left + space_x * 2, y_top,
						Graphics.TOP | Graphics.LEFT, 0);
			}
			areaOf9 = new int[]{space_x * 2 + x_left, y_top, space_x, h_icon};
			// 绘制商店按钮
			g.drawImage(img_shopIcon, space_x * 3 + x_left, y_top,
					Graphics.TOP | Graphics.LEFT);
			areaOfShop = new int[]{space_x * 3 + x_left, y_top, space_x, h_icon};
		}
	}

	/**
	 * Scene name at top-left and the nearby NPC's name at top-right, both 10 pixels in; empty
	 * names are skipped.
	 */
	private void drawSceneNameEtc(Graphics g) {
		byte off = 10;
		short sceneNumberIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
		if (sceneNumberIndex >= 0) {
			String str = GameData.sceneName[sceneNumberIndex];
			if (!"".equals(str)) {
				Tools.drawFontWithShadow(g, str, off, off, 0xFFEB8B,
						0xDB5A0C, Graphics.LEFT | Graphics.TOP);
			}
		}
		if (inChatArea && chatSprite != null) {
			short roleNumberIndex = GameData
					.getRoleNumberIndex(chatSprite.id);
			if (roleNumberIndex >= 0) {
				String str = GameData.roleNames[roleNumberIndex];
				if (!"".equals(str)) {
					Tools.drawFontWithShadow(g, str,
							SceneCanvas.self.width - off, off, 0x245E83,
							0xE5F6FF, Graphics.RIGHT | Graphics.TOP);
				}
			}
		}
	}

	/**
	 * 更改主人物与队员的动作资源
	 *
	 * @param x 主人物x坐标
	 * @param y 主人物y坐标
	 * @param dir 主人物朝向
	 */
	public void changeBody(int x, int y, int dir) {
		// Reloads walking bodies, then places the lead at (x, y) facing dir and lines the team up
		// behind. On foot, scene 1 uses each role's smallBodyPath at speed 3 and other scenes the
		// role body at speed 5; an animation is re-read only when its path changes or
		// unloadBeforeBattle is set. Flying swaps only the lead's body and hides the others.
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		if (!inTaroma) {
			for (byte i = 0; GameData.teamRoles != null && i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i] != null) {
					String oldAvPath = null;
					if (GameData.teamRoles[i].ani != null
							&& GameData.teamRoles[i].ani.av != null) {
						oldAvPath = GameData.teamRoles[i].ani.av.filepath;
					}
					String newAvPath;
					String imgPath;
					if (GameData.sceneNum == 1) {
						// 取数据

						newAvPath = GameData.teamRoles[i].smallBodyPath;
						imgPath = "/av/pics";

						if (newAvPath != null && newAvPath.indexOf("/") >= 0) {
							String dirPath = newAvPath.substring(0, newAvPath
									.lastIndexOf('/') + 1);
							imgPath = dirPath + "pics";
						}
						GameData.teamRoles[i].speed = 3;
					} else {
						// 取数据
						short roleNumberIndex = GameData
								.getRoleNumberIndex(GameData.teamRoles[i].id);
						// A team member without a role entry ends the whole method, so the lead is
						// not repositioned either.
						if (roleNumberIndex < 0) {
							return;
						}
						imgPath = "/role/pics";
						String body = GameData.roleBodys[roleNumberIndex];
						if (body != null && body.indexOf("/") < 0) {
							newAvPath = "/role/" + body;
						} else {
							newAvPath = body;
							String dirPath = body.substring(0, body
									.lastIndexOf('/') + 1);
							imgPath = dirPath + "pics";
						}
						GameData.teamRoles[i].speed = 5;
					}
					Print.printStr("newAvPath=" + newAvPath);
					if (newAvPath != null && !newAvPath.equals(oldAvPath)
							|| Config.unloadBeforeBattle) {
						GameData.teamRoles[i].ani.readFile(newAvPath, imgPath, 0);
						GameData.teamRoles[i].updateSize();
					}
					GameData.teamRoles[i].setFrame(0);

					if (i != GameData.firstRoleIndex) {
						GameData.teamRoles[i].visible = true;
					}
				}
			}
		} else {
			// Entry numbers: flying uses 5 to 8 in scene 1 and 1 to 4 elsewhere, by team makeup
			// (id 1 alone; 1 and 2; 1 and 3; three members); not flying uses 10 in scene 1 and 9
			// elsewhere. An unmatched team keeps 0, and an entry number with no index ends the
			// method.
			byte changeNum = 0;
			if (GameData.teamRoles[GameData.firstRoleIndex].inSky) {
				if (GameData.teamRoles.length == 1) {
					if (GameData.teamRoles[0].id == 1) {
						if (GameData.sceneNum == 1) {
							changeNum = 5;
						} else {
							changeNum = 1;
						}
					}
				} else if (GameData.teamRoles.length == 2) {
					if (GameData.teamRoles[0].id == 1
							&& GameData.teamRoles[1].id == 2) {
						if (GameData.sceneNum == 1) {
							changeNum = 6;
						} else {
							changeNum = 2;
						}
					} else if (GameData.teamRoles[0].id == 1
							&& GameData.teamRoles[1].id == 3) {
						if (GameData.sceneNum == 1) {
							changeNum = 8;
						} else {
							changeNum = 4;
						}
					}
				} else if (GameData.teamRoles.length == 3) {
					if (GameData.sceneNum == 1) {
						changeNum = 7;
					} else {
						changeNum = 3;
					}
				}
			} else {
				if (GameData.sceneNum == 1) {
					changeNum = 10;
				} else {
					changeNum = 9;
				}
			}
			byte changeNumIndex = GameData.getChangeBodyIndex(changeNum);
			if (changeNumIndex < 0) {
				return;
			}
			String oldAvPath = null;
			if (GameData.teamRoles[GameData.firstRoleIndex].ani != null
					&& GameData.teamRoles[GameData.firstRoleIndex].ani.av != null) {
				oldAvPath = GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath;
			}
			GameData.teamRoles[GameData.firstRoleIndex].ani.readFile(
					GameData.changeBody[changeNumIndex][1], "/av/pics", 0);
			GameData.teamRoles[GameData.firstRoleIndex].speed = 6;
			if (GameData.sceneNum == 1) {
				GameData.teamRoles[GameData.firstRoleIndex].speed = 4;
			}
			GameData.teamRoles[GameData.firstRoleIndex]
					.changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect % 4);
			GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
			if (!GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath
					.equals(oldAvPath)) {
				GameData.teamRoles[GameData.firstRoleIndex].updateSize();
			}
			for (byte i = 0; i < GameData.teamRoles.length; i++) {
				if (i != GameData.firstRoleIndex) {
					GameData.teamRoles[i].visible = false;
				}
			}
		}
		GameData.teamRoles[GameData.firstRoleIndex].setPosition(x, y);
		GameData.teamRoles[GameData.firstRoleIndex].changeDirect(dir);
		GameData.teamRoles[GameData.firstRoleIndex].initFollowCoord();
		GameData.updateTeamPosition();
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	/**
	 * Only with Config.unloadBeforeBattle: resets gameState to GAME_WALK, frees map images and
	 * buildings, and sets notLoadPlayPosition so the next loadScene only reloads them.
	 */
	public void clearRes() {
		if (Config.unloadBeforeBattle) {
			gameState = GAME_WALK;
			map.clearImages();
			spriteLayer.clearBuildings();
			notLoadPlayPosition = true;
		}
	}

	/**
	 * Switches to sceneNum at 1-based entry pos. The lead lands and loses block and event
	 * crossing; unless the event manager holds a new scene-change event, roleScenePosition is
	 * taken from the entry table. With a fade a fade-out starts, otherwise start() reloads at
	 * once; pending battle and flight flags are cleared.
	 */
	public void changeScene(short sceneNum, byte pos) {
		GameData.sceneNum = sceneNum;
		if (GameData.teamRoles != null) {
			GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
			GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
		}
		if (eventManager == null || eventManager.newSceneChangeEvent == null) {
			if (pos > 0) {
				GameData.getSceneChangeLib();
				if (GameData.allSceneConnect != null) {
					int sceneNumberIndex = GameData.getChangeSceneNumberIndex(sceneNum);
					if (sceneNumberIndex >= 0) {
						firstRolePosDir = GameData.allScenefirstRolePosDir[sceneNumberIndex];
						if (firstRolePosDir != null) {
							GameData.roleScenePosition = firstRolePosDir[pos - 1];
						}
					}
				}
			}
		}
		if (Config.isClearPool) {
			Pool.clearAll();
		}

		if (fadeeffect != null) {
			setFadeEffect((byte) 1);
		} else {
			start();
		}
		doExecBattle = false;
		inBattleLoading = false;

		inTaroma = false;
		inSky = false;
	}

	/**
	 * 更新奖励任务的标记状态
	 */
	private void updataBonusTask() {
		// Refreshes markers for tasks of type 2 that may be accepted, when the type entry has a
		// third value other than 0 or the task is not yet finished.
		Task.readInitData();
		for (short k = 0; Task.numbers != null && k < Task.numbers.length; k++) {
			if (Task.types != null
					&& Task.types[k] != null
					&& Task.types[k][0] == 2
					&& ((Task.types[k].length >= 3
					&& (Task.types[k].length < 3 || Task.types[k][2] != 0))
					|| !Tools.intArrContain(Task.finishedTaskNums,
					Task.numbers[k]))
					&& Task.isAllowAccept(Task.numbers[k])) {
				updataTaskSign(Task.numbers[k]);
			}
		}
	}

	/**
	 * Resets this object and SystemPan's static images and list for a fresh game, dropping every
	 * sub-screen, the map and the sprite layer along with its team reference.
	 */
	public void clearData() {
		nextRolePos = -1;
		inSky = false;
		inTaroma = false;
		notLoadPlayPosition = false;

		firstRolePosDir = null;
		lastSceneFilepath = null;

		SystemPan.listPan = null;
		SystemPan.roles = null;
		SystemPan.bg3 = null;
		SystemPan.bg2 = null;
		SystemPan.bg1 = null;
		SystemPan.menubg06 = null;
		SystemPan.menubg05 = null;
		SystemPan.menubg04 = null;
		SystemPan.biankuang = null;
		SystemPan.arrow06 = null;
		SystemPan.arrow03 = null;
		SystemPan.levelup01 = null;

		systemPan = null;
		battle = null;
		smsPan = null;
		gift = null;
		shop = null;
		upequip = null;
		buymoney = null;
		map = null;

		if (SpriteLayer.self != null) {
			SpriteLayer.self.teamRoles = null;
		}
		SpriteLayer.self = null;
		spriteLayer = null;
	}
}

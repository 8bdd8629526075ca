/*
 * Runs one turn-based battle, from its loading screen to the victory or defeat summary. start
 * shows a Loading screen, and loading() calls init, which builds the enemies from scene tables,
 * reads positions from /bin/bpos.txt, loads the role animations and sorts every fighter by speed
 * into queue. In STATE_COMMAND an order is gathered for each living role in cmdRoleQueue order.
 * startBattle then walks queue one actor at a time, loading that actor's script and entering the
 * player-act or enemy-act state. paint both draws and drives the battle: every second threadStep
 * turnTimer raises attackStep, the attack painters apply damage at steps the script names, and
 * once attackStep passes maxStep with phaseDone set the next actor starts; after the last actor,
 * round-end recovery and revives run before newTurn, and win or lose fill battleOverInfo.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
public final class Battle{	
   
	/**
	 * Menu item ids 0 through 5. They fill the first and third columns of menuTable, and menuIndex
	 * holds one of them; setMenuAniMovingId passes menuIndex straight to menuBackAni.setAct, so
	 * each value must match an act in /battle/battlemenu.av.
	 */
	public static final byte TAOPAO = 0;
	public static final byte JINENG = 1;
	public static final byte GONGJI = 2;
	public static final byte WUPIN = 3;
	public static final byte SHANGDIAN = 4;
	public static final byte ZIDONG = 5;
	/**
	 * Action codes. The rest of this class tests playerNextAct against the plain literals instead:
	 * 0 is a normal attack, 1 a skill, 2 an item, and 3 makes startBattle skip the role's action
	 * for this round.
	 */
	static final byte ACT_ATTACK = 0;
	static final byte ACT_USESKILL = 1;
	static final byte ACT_USEITEM = 2;
	static final byte ACT_DEFENCE = 3;

	/**
	 * Values of state. While it is ST_LOADING, paint draws only the loading bar; loading()
	 * switches it to ST_GAMEING once init has run.
	 */
	static final byte ST_LOADING = 0;
	static final byte ST_GAMEING = 1;
	
	/**
	 * Values of battleState, which paint switches on. COMMAND gathers orders, PLAYERACT and
	 * ENEMYACT animate one actor, ContinueEffect shows round-end recovery numbers before newTurn,
	 * and WIN and LOSE show battleOverInfo. No value is 0, so before init sets STATE_COMMAND none
	 * of these branches match.
	 */
	static final byte STATE_COMMAND = 1;
	static final byte STATE_PLAYERACT = 2;
	static final byte STATE_ENEMYACT = 3;
	static final byte STATE_WIN = 4;
	static final byte STATE_LOSE = 5;
	static final byte STATE_ContinueEffect = 6;
	/**
	 * Sub-states of STATE_COMMAND held in commandState. drawBattleInfo picks what to draw and
	 * which message to build from them: the main menu, an enemy pointer for an attack, the skill
	 * or item list, the target pointer for a skill or item, or the shop.
	 */
	static final byte CMD_MENU_CHOOSING = 0;
	static final byte CMD_ATK_CHOOSING = 1;
	static final byte CMD_SKILL_CHOOSESKILL = 2;
	static final byte CMD_SKILL_CHOOSESKILL_CHOOSETARGET = 3;
	static final byte CMD_ITEM_CHOOSEITEM = 4;
	static final byte CMD_ITEM_CHOOSEITEM_CHOOSETARGET = 5;
	static final byte CMD_ENTER_SHOP = 6;
	/**
	 * Rows are {menu item, key, next menu item}. Each of the keys UP, DOWN, LEFT and RIGHT has one
	 * row for every menu item, 0 through 5. Values must fit in a byte.
	 */
	static byte menuTable[][]={
		//菜单项,状态,下一状态
		{
		TAOPAO,Canvas.UP,ZIDONG},
		{
		JINENG,Canvas.UP,TAOPAO},
		{
		GONGJI,Canvas.UP,SHANGDIAN},
		{
		WUPIN,Canvas.UP,SHANGDIAN},
		{
		SHANGDIAN,Canvas.UP,WUPIN},
		{
		ZIDONG,Canvas.UP,JINENG},
		{
		TAOPAO,Canvas.DOWN,JINENG},
		{
		JINENG,Canvas.DOWN,ZIDONG},
		{
		GONGJI,Canvas.DOWN,ZIDONG},
		{
		WUPIN,Canvas.DOWN,SHANGDIAN},
		{
		SHANGDIAN,Canvas.DOWN,WUPIN},
		{
		ZIDONG,Canvas.DOWN,TAOPAO},
		{
		TAOPAO,Canvas.LEFT,SHANGDIAN},
		{
		JINENG,Canvas.LEFT,TAOPAO},
		{
		GONGJI,Canvas.LEFT,JINENG},
		{
		WUPIN,Canvas.LEFT,GONGJI},
		{
		SHANGDIAN,Canvas.LEFT,TAOPAO},
		{
		ZIDONG,Canvas.LEFT,WUPIN},
		{
		TAOPAO,Canvas.RIGHT,SHANGDIAN},
		{
		JINENG,Canvas.RIGHT,GONGJI},
		{
		GONGJI,Canvas.RIGHT,WUPIN},
		{
		WUPIN,Canvas.RIGHT,ZIDONG},
		{
		SHANGDIAN,Canvas.RIGHT,TAOPAO},
		{
		ZIDONG,Canvas.RIGHT,GONGJI},
	};

	/**
	 * Size of the battle area. init sets the largest enemy group from height: 3 at 240 or more, 2
	 * at 204 or more, otherwise 1, so the default 270 allows 3. The shop branch of drawBattleInfo
	 * centers this area inside SceneCanvas.self's size.
	 */
	static int width = 480, height = 270;
	/**
	 * msgBy is the y of the top message line; offH only adds to the height of the command banner
	 * that paint draws behind that line.
	 */
	int msgBy = 2;
	int offH = 3;
	private Image[] battlefaceImg;
	private Image mpNum;
	private byte mpNumW,mpNumH;
	private Image hitHpNum;
	private byte hitHpNumW,hitHpNumH;
	private Image bigHpNum;
	private byte bigHpNumW,bigHpNumH;
	/**
	 * Effect animation named by the current action script's actEffect. loadRoleResource and
	 * loadEnemyResource set it to null first, so an action whose script names no .av file draws no
	 * effect, since drawEffect returns at once.
	 */
	private Animate battleEffectAni;
	/**
	 * Width of the small HP and MP bars of roles that are not shown with the big face;
	 * drawRoleInfo also uses it to space the small faces.
	 */
	private short barLength = 70;
	private Animate menuBackAni;
	/**
	 * Set by loading() after init. paint draws the battle only when it is true, and close clears
	 * it.
	 */
	private boolean visible = false;
	/**
	 * Number of enemies in this battle. init ends each branch that fills enemyIds by setting it to
	 * enemyIds.length, and queue, effectDamage and skillEffectAni use it for their sizes.
	 */
	byte enemyCount = 0;
	
	/**
	 * Enemy numbers for this battle. If they are set before init they are used as given; otherwise
	 * init rolls them from the scene lists.
	 */
	short [] enemyIds;              //敌方*_Ids
	/**
	 * Turn order. Each row is {actor id, speed}; an id below 10 is a role index and 10 + n is
	 * enemy slot n. init sorts it by speed, highest first, and battleIndex walks it once per
	 * round.
	 */
	private short [][] queue;
	/**
	 * Touch rectangles {x, y, width, height} of the OK and return buttons, rebuilt every time
	 * drawBattleInfo paints the skill or item list.
	 */
	short [] okArea;
	short [] returnArea;
	private Image [] battleNameImg;
	private Image [] backOtherImg;
	private Image backImg;
	private Image[] bigBattlefaceImg;
	private NumberEffects[] numEffect;
	private NumberEffects[] numEffect2;
	/**
	 * Vertical bob of the pointer arrow. fingerShock flips it between 0 and 3, and it is
	 * subtracted from the arrow's y.
	 */
	private byte shock;
	/**
	 * Position in queue of the actor now moving. When it reaches queue.length, startBattle runs
	 * the round-end checks instead of another action.
	 */
	private byte battleIndex;
	private Image[] bloodEnemyImg;
	private Animate[] bloodEnemy;
	/**
	 * Slot of the acting enemy, taken as its queue id minus 10 in startBattle.
	 */
	private byte enemyIndex;
	
	/**
	 * Height of the bottom status strip, set by drawInfoBack and read by drawRoleInfo and the list
	 * layout in drawBattleInfo. Until drawInfoBack first runs it is 0.
	 */
	private short stateBgHeight;
	/**
	 * Background overlay animations, used when the first overlay path ends in .av; backOtherImg
	 * holds plain images instead.
	 */
	private Animate [] backAni;
	Loading loading;
	byte state;
	/**
	 * Frame counter within one actor's action. turnTimer raises it on every second threadStep, and
	 * the script tables actStep, effectStep, damageFlash and phaseEffectShow all key their entries
	 * to its value.
	 */
	private byte attackStep;
	byte battleState;
	/**
	 * Rows of the acting role's script {step, act, frame, x percent, x offset, y percent, y
	 * offset}, read by drawPlayerBody to move the role toward its target.
	 */
	private byte [][] actStep;
	/**
	 * One disappear animation per enemy slot, created at the hide step of a player action for each
	 * enemy that has just dropped to 0 HP.
	 */
	private Animate[] disappearAni; 
	/**
	 * Role hit by the current enemy action, chosen at random in startBattle and moved to the first
	 * living role if the pick is dead.
	 */
	private byte beatRoleIndex;
	/**
	 * Position in cmdRoleQueue of the role now giving orders.
	 */
	byte cmdRoleIndex; 
	/**
	 * Role indexes only, in the same speed order as queue; orders are gathered in this order.
	 */
	byte[] cmdRoleQueue;
	byte commandState;
	/**
	 * Role that is commanding or acting; startBattle sets it from queue, and the command phase
	 * sets it from cmdRoleQueue.
	 */
	byte roleIndex;
	private boolean isBigSkill;
	/**
	 * Set when the crit roll succeeds at a role's damage step and cleared by startBattle before
	 * the next actor. Normal attacks and attack skills both add critAdd percent when it is set,
	 * and paint uses it for the red flash.
	 */
	private boolean isCrit;
	private byte whoTurn;
	private static byte PLAYERTURN = 1;
	private static byte ENEMYTURN= 2; 
	
	/**
	 * Role that drawRoleInfo draws with the big face and full bars; every other role gets a small
	 * face.
	 */
	byte drawBigFaceIndex;
	/**
	 * True on frames where isCrit is set and attackStep is listed in damageFlash; paint then fills
	 * the screen red instead of the background and draws the crit label.
	 */
	private boolean critSplash;

	/**
	 * Percent added to damage on a critical hit; 100 doubles it, so 272 becomes 544.
	 */
	private byte critAdd = 100;
	/**
	 * attackStep must pass this before turnTimer ends an action. A script with a
	 * moveBloodDisappear entry sets it to that entry's [3] plus 6; otherwise the previous value
	 * stays.
	 */
	private byte maxStep = 20;

	/**
	 * Per-action guards, reset in startBattle: haveDoAct keeps the damage step from running twice
	 * while attackStep stays on it, and haveDoHide does the same for the hide step.
	 */
	private boolean haveDoAct; 
	private boolean haveDoHide;
	/**
	 * Set once skillEffeDamage has applied the pending side effects; createSkillEffectData clears
	 * it whenever new ones are queued.
	 */
	private boolean haveEffectDamage;
	ColorfulText battleOverInfo;

	/**
	 * autoBattle is the requested mode; newTurn copies it into inAutoBattle at the start of a
	 * round, so a change takes effect from the next round. While inAutoBattle is set, startBattle
	 * gives every living role a normal attack.
	 */
	boolean autoBattle;
	boolean inAutoBattle;
	/**
	 * In a boss battle init skips the elite roll, and lose takes no money or experience.
	 */
	boolean bossBattle;
	/**
	 * Rows of GameData.teamItems whose battleItem flag is 1, with [0] the item number and [1] the
	 * count. The rows are the same arrays GameData holds, so count changes made there show here.
	 */
	short[][] canUsedItems;
	/**
	 * continueEffectShowTime counts up on every second threadStep once the round-end numbers are
	 * gone; at 15 paint calls newTurn. continueEffectType picks the label: 1 or 2 for recovery, 3
	 * for a revive, 0 for none.
	 */
	private byte continueEffectShowTime;
	private byte continueEffectType;
	/**
	 * attackStep values from the action script on which the struck enemy is drawn with its white
	 * flash copy and, on a crit, the screen flashes red.
	 */
	private byte[] damageFlash;
	private Image dodgeImg;
	/**
	 * Role indexes in the order drawRole paints them, read from bpos.txt; a single role uses {0},
	 * and with more than three roles it stays null and no role is drawn.
	 */
	private byte[] drawRoleOrder;
	/**
	 * One row per target slot {kind, amount, extra}, filled by createSkillEffectData and applied
	 * by skillEffeDamage. Kind 0 means nothing pending; drawSkillEffect sets it back to 0 once the
	 * status animation has played.
	 */
	private int[][] effectDamage;
	/**
	 * Rows {step, frame, x percent, x offset, y percent, y offset} that place the effect
	 * animation; see drawEffect.
	 */
	private byte[][] effectStep;
	private byte enemyChoosedSkillNum;
	/**
	 * Enemy's choice for this action: 0 normal attack, 1 the skill in enemyChoosedSkillNum.
	 */
	private byte enemyNextAct;
	MySprite[] enemySprite;
	private Image finger;
	byte itemIndex;
	byte menuIndex;
	/**
	 * Set by paint when the number popups and disappear animations it tracks are done; turnTimer
	 * will not end an action until it is true.
	 */
	private boolean phaseDone;
	/**
	 * The script's moveBloodDisappear entry. For a player action [0] to [1] is the target shake,
	 * [1] the damage step, side effects apply after [2], and [3] is the hide step for defeated
	 * enemies; for an enemy action [0], [1] and [2] are the hit start, damage and hit end steps.
	 */
	private byte[] phaseEffectShow;
	MySprite[] roles;
	/**
	 * Status animation per target slot, sized like effectDamage and placed next to the affected
	 * fighter by drawSkillEffect.
	 */
	private Animate[] skillEffectAni;
	byte skillIndex;
	ScrollPan skillOrItemPans;
	private Image star;
	/**
	 * True while an actor's action is running; startPlayerAct and startEnemyAct set it, and
	 * turnTimer clears it when the action ends.
	 */
	private boolean turnTimerOn;
	private int fontCor = 0xFF0000;
	private int fontOverCor = 0xFFFFFF;
	private int hpfontColor = 0xF15500;
	private int hpboardColor = 0x721509;
	private int mpfontColor = 0x1481DD;
	private int mpboardColor = 0x142153;

	/**
	 * Creates the loading screen and puts the battle in ST_LOADING, so paint draws only the
	 * loading bar until loading() has run init.
	 */
	public void start() {
		loading = new Loading();
		state = ST_LOADING;
		loading.start();
	
	}


	/**
	 * Builds everything a battle needs and returns true on success. roles must be set before the
	 * call, because positions, faces, skills and the turn queue all read it. Any exception is
	 * printed and makes the method return false, with fields left as far as they got;
	 * loadingPercent rises in steps for the bar.
	 */
	public boolean init() {
		try {
			if (Config.isClearPool) {
				Pool.clearAll();
			}

			// With Config.moreSleep set, a garbage collection and a 200 ms pause run before
			// loading; the same pair appears in close and the two script loaders.
			if (Config.moreSleep) {
				try {
					System.gc();
					Thread.sleep(200);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}

			loadCommandResource();
			loading.loadingPercent = 20;

			// A path ending in .map is built through Tools.getImageByMap; any other non-empty path
			// is loaded as one image. With neither, backImg stays null and drawBack fills a flat
			// color.
			if (SceneCanvas.self.game.bBgPath != null
					&& !SceneCanvas.self.game.bBgPath.equals("")) {
				if (SceneCanvas.self.game.bBgPath.endsWith(".map")) {
					backImg = Tools.getImageByMap(SceneCanvas.self.game.bBgPath);
				} else {
					backImg = Pool.getImageFromPool(
							SceneCanvas.self.game.bBgPath, 0);
				}
			}

			// The first overlay path decides the type of all of them: if it ends in .av every
			// entry is read as an animation at its bBgAvImgPos position, otherwise every entry is
			// loaded as an image, and drawBack draws those at the same positions.
			if (SceneCanvas.self.game.bBgAvImgPath != null) {
				if (SceneCanvas.self.game.bBgAvImgPath[0].endsWith(".av")) {
					backAni = new Animate[SceneCanvas.self.game.bBgAvImgPath.length];
					for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
						backAni[i] = new Animate();
						backAni[i].readFile(
								SceneCanvas.self.game.bBgAvImgPath[i],
								1);
						backAni[i]
								.setPosition(SceneCanvas.self.game.bBgAvImgPos[i][0],
										SceneCanvas.self.game.bBgAvImgPos[i][1]);
						backAni[i].visible = true;
					}
				} else {
					backOtherImg = new Image[SceneCanvas.self.game.bBgAvImgPath.length];
					for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
						backOtherImg[i] = Pool.getImageFromPool(
								SceneCanvas.self.game.bBgAvImgPath[i],
								1);
					}
				}
			}
			loading.loadingPercent = 30;

			// Pointer arrow drawn by drawFinger; only the bottom half of this image is used.
			finger = Pool.getImageFromPool("/sys/arrow02.png",
					0);

			// 读取战斗坐标文件
			final String battlePosFile = Tools.readUTFFile("/bin/bpos.txt");
			// bpos.txt holds a team block and an enemy block. Inside each, an amountN section
			// gives x and y arrays for N fighters, and the team sections for two and three roles
			// also give a drawOrder.
			final String teamPos = Tools.getSubString(battlePosFile, "team:",
					"teamEnd");
			final String enemyPos = Tools.getSubString(battlePosFile,
					"enemy:", "enemyEnd");

			// 角色和敌人初始坐标数组
			short[] roleX = new short[roles.length];
			short[] roleY = new short[roles.length];

			// Role positions come from the section that matches the party size. With more than
			// three roles roleX and roleY stay all zero and drawRoleOrder stays null.
			drawRoleOrder = null;
			if (roles.length == 1) {
				final String pos = Tools.getSubString(teamPos, "amount1:",
						"amount1End");

				roleX[0] = Tools.getShortProperty(pos, "x");
				roleY[0] = Tools.getShortProperty(pos, "y");
				// A new byte[1] holds 0, the index of the only role.
				drawRoleOrder = new byte[1];
			} else if (roles.length == 2) {
				final String pos = Tools.getSubString(teamPos, "amount2:",
						"amount2End");

				roleX = Tools.getShortArrProperty(pos, "x");
				roleY = Tools.getShortArrProperty(pos, "y");
				drawRoleOrder = Tools.getByteArrProperty(pos, "drawOrder");
			} else if (roles.length == 3) {
				final String pos = Tools.getSubString(teamPos, "amount3:",
						"amount3End");

				roleX = Tools.getShortArrProperty(pos, "x");
				roleY = Tools.getShortArrProperty(pos, "y");
				drawRoleOrder = Tools.getByteArrProperty(pos, "drawOrder");
			}

			// 产生怪物
			if (enemyIds == null) {
				// 根据屏幕高度决定最多产生的怪物数量
				byte maxCount = 1;
				// Example: the default height of 270 gives maxCount 3, and a height of 220 gives
				// 2.
				if (height >= 240) {
					maxCount = 3;
				} else if (height >= 204) {
					maxCount = 2;
				}
				short[] sceneEnemyNums = null;
				short[] enemyRnd = null;
				{
					// A scene enemy sprite's own lists take priority. Otherwise the lists of the
					// current enemy area are used, and only if that area entry is set; if neither
					// applies both stay null and no enemy is rolled.
					if (SceneCanvas.self.game.sceneEnemySp != null) {
						sceneEnemyNums = SceneCanvas.self.game.sceneEnemySp.enemyNums;
						enemyRnd = SceneCanvas.self.game.sceneEnemySp.enemyRnd;
					} else {
						final int sceneEnemyAreaIndex = SceneCanvas.self.game.sceneEnemyAreaIndex;
						if (SceneCanvas.self.game.sceneEnemyArea != null
								&& SceneCanvas.self.game.sceneEnemyArea[sceneEnemyAreaIndex] != null) {
							sceneEnemyNums = SceneCanvas.self.game.sceneEnemys[sceneEnemyAreaIndex];
							enemyRnd = SceneCanvas.self.game.sceneEnemyRnd[sceneEnemyAreaIndex];
						}
					}
				}
				// A roll of 0 to 99 picks the count: 81 to 99 gives maxCount, 41 to 80 one fewer,
				// 11 to 40 two fewer, and 0 to 10 maxCount again. A drop that would go below 1
				// falls back to maxCount. With maxCount 3, a roll of 50 gives 2 and a roll of 20
				// gives 1; with maxCount 2, a roll of 20 gives 2.
				final int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
				if (rnd > 80) {
					enemyCount = maxCount;
				} else if (rnd > 40) {
					if (maxCount > 1) {
						enemyCount = (byte) (maxCount - 1);
					} else {
						enemyCount = maxCount;
					}
				} else if (rnd > 10) {
					if (maxCount > 2) {
						enemyCount = (byte) (maxCount - 2);
					} else {
						enemyCount = maxCount;
					}
				} else {
					enemyCount = maxCount;
				}

				// In debug builds the rolled count is replaced by a fixed count from GameData.
				if (Config.debug) {
					enemyCount = GameData.debugEnemyCount;
				}

				// One roll of 0 to 99 is shared by all entries: scene enemy k is allowed when the
				// roll is at most enemyRnd[k], so larger values appear more often. With enemyRnd
				// {30, 100}, a roll of 50 allows only the second enemy.
				if (sceneEnemyNums != null) {
					if (enemyRnd != null) {
						byte k;
						short[] allowAppearEnemyNums = null;
						final int ernd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
						for (k = 0; k < enemyRnd.length; k++) {
							if (ernd <= enemyRnd[k]) {
								allowAppearEnemyNums = Tools
										.addToShortArr(allowAppearEnemyNums,
												sceneEnemyNums[k]);
							}
						}
						if (allowAppearEnemyNums != null) {//若有允许出现的类型
							// Pads the allowed list from the end of the scene list, or trims it
							// from its own end, toward enemyCount. The index check stops padding
							// once the scene list runs out. Because enemyCount is then reset from
							// the result, the final count can still differ from the earlier roll.
							int value = allowAppearEnemyNums.length
									- enemyCount;//怪物类型数量与怪物数量差
							if (value < 0) {//怪物类型数量小于怪物数量情况
								// Example: allowed {4}, enemyCount 3 and scene list {4, 7, 9}.
								// value is -2, so 9 and then 7 are appended, giving {4, 9, 7}; a
								// number already allowed can be appended a second time.
								for (k = 0; k < Math.abs(value); k++) {//差值取绝对值,大小为怪物数量--怪物类型数量
									if (sceneEnemyNums.length - 1 - k >= 0
											&& sceneEnemyNums.length - 1 - k < sceneEnemyNums.length) {
										//从场景怪物列表末尾开始依次补充怪物
										allowAppearEnemyNums = Tools
												.addToShortArr(
														allowAppearEnemyNums,
														sceneEnemyNums[sceneEnemyNums.length
																- 1 - k]);
									}
								}
							} else if (value > 0) {//怪物类型数大于怪物数量情况
								// Example: allowed {4, 7, 9} and enemyCount 1. value is 2, so the
								// last entry is dropped twice, leaving {4}.
								for (k = 0; k < Math.abs(value); k++) {
									if (sceneEnemyNums.length - 1 - k >= 0
											&& sceneEnemyNums.length - 1 - k < sceneEnemyNums.length) {
										//去掉从最后一个怪物开始若干个怪物，直至怪物类型与怪物数量一致（怪物种类数量剪怪物数量）
										allowAppearEnemyNums = Tools
												.removeOneFromShortArr(
														allowAppearEnemyNums,
														allowAppearEnemyNums.length - 1);
									}
								}
							}
							enemyIds = allowAppearEnemyNums;
							enemyCount = (byte) enemyIds.length;//敌人数量为将要产生的敌人数量
						}
					}

					// Reached when enemyRnd is null or no type passed its roll. Each of the
					// enemyCount slots takes a uniformly picked scene entry, and the same enemy
					// may fill several slots.
					if (enemyIds == null) {
						for (byte i = 0; i < enemyCount; i++) {
							final byte eIndex = (byte) (Math
									.abs(SceneCanvas.ran.nextInt()) % sceneEnemyNums.length);
							enemyIds = Tools.addToShortArr(enemyIds,
									sceneEnemyNums[eIndex]);
						}
					}
				}
			} else {
				enemyCount = (byte) enemyIds.length;//如果外部给出敌方Ids那么敌方数量直接为Ids[]的数量
			}

			// 敌方坐标数组
			short[] enemyX = null;
			short[] enemyY = null;

			// Enemy positions come from the section matching the final enemy count; enemyX[i] and
			// enemyY[i] later place slot i.
			if (enemyCount == 1) {//根据敌人数量不同获取不同位置信息
				final String pos = Tools.getSubString(enemyPos, "amount1:",
						"amount1End");

				enemyX = Tools.getShortArrProperty(pos, "x");
				enemyY = Tools.getShortArrProperty(pos, "y");
			} else if (enemyCount == 2) {
				final String pos = Tools.getSubString(enemyPos, "amount2:",
						"amount2End");

				enemyX = Tools.getShortArrProperty(pos, "x");
				enemyY = Tools.getShortArrProperty(pos, "y");
			} else if (enemyCount == 3) {
				final String pos = Tools.getSubString(enemyPos, "amount3:",
						"amount3End");

				enemyX = Tools.getShortArrProperty(pos, "x");
				enemyY = Tools.getShortArrProperty(pos, "y");
			}

			loading.loadingPercent = 40;

			// Loads the enemy tables used by the loop below; Enemy.clearData near the end of init
			// is the matching call.
			Enemy.readEnemyData();
			enemySprite = new MySprite[enemyIds.length];
			// Flash copies exist only when Config.useEnemyFlash is on; drawEnemy checks the same
			// flag before it reads these arrays.
			if (Config.useEnemyFlash) {
				bloodEnemy = new Animate[enemyIds.length];
				bloodEnemyImg = new Image[enemyIds.length];
			}
			loading.loadingPercent = 50;

			for (byte i = 0; i < enemyIds.length; i++) {
				enemySprite[i] = null;
				// 若当前敌人索引号不为-1才可能生成怪物
				final short enemyNumberIndex = Enemy.getEnNumberIndex(enemyIds[i]);
				if (enemyNumberIndex >= 0) {
					final String path = "/enemy/"
                        + Enemy.enBodyPathArr[enemyNumberIndex];
					// An .av body is an animation read with the pics folder beside it; any other
					// path is a single image.
					if (path.endsWith(".av")) {
						final Animate body = new Animate();
						final String folderPath = path.substring(0,
								path.lastIndexOf('/') + 1);
						body.readFile(path, folderPath + "pics/", 0);
						enemySprite[i] = new MySprite(body);

						// Each animated enemy starts at a random frame, so several of the same
						// enemy start out of step.
						final int startFrame = Math.abs(SceneCanvas.ran
								.nextInt())
                            % enemySprite[i].ani.getFrameLength();
						enemySprite[i].setFrame(startFrame);
						enemySprite[i].id = enemyIds[i];
						// Block 1 of frame 0 gives the hit box; [2] is used as the battle width
						// and [3] as the height, for pointer, bar and popup positions.
						final short[] box = enemySprite[i].ani
								.getBlockByFrame(0, 1);
						if (box != null) {
							enemySprite[i].battleWidth = box[2];
							enemySprite[i].battleHeight = box[3];
						}

						// The flash copy reads the same animation again with an extra color array
						// holding 0xffffff; drawEnemy paints this copy on damageFlash steps.
						if (Config.useEnemyFlash) {
							bloodEnemy[i] = new Animate();
							bloodEnemy[i].readFile(path, folderPath + "pics/",
									null, null, null,
									new int[] { 0xffffff }, 1);
						}
					} else {
						// For an image body the battle size is the image size, and the flash copy
						// is the same file bytes passed through ColorTools.changePalette with
						// 0xffffff.
						enemySprite[i] = new MySprite(Pool.getImageFromPool(path,
								0), path);
						enemySprite[i].battleWidth = (short) enemySprite[i].roleImg
								.getWidth();
						enemySprite[i].battleHeight = (short) enemySprite[i].roleImg
								.getHeight();
						if (Config.useEnemyFlash) {
							byte[] imgArr = Pool.getFileBytesFromPool(path,
									0);
							imgArr = ColorTools.changePalette(imgArr, null,
									0xffffff);
							bloodEnemyImg[i] = Image.createImage(imgArr, 0,
									imgArr.length);
						}
					}
					enemySprite[i].name = Enemy.enNameArr[enemyNumberIndex];
					enemySprite[i].id = enemyIds[i];// 图片敌人也要编号(任务击杀计数)
					// 敌人初始化信息
					enemySprite[i].enemy = new Enemy();
					enemySprite[i].enemy.enBodyPath = path;
					// enBaseData is copied into a new array, so the elite boosts below change only
					// this enemy. From its uses in this class: [0] HP, [1] HP max, [2] MP, [3] MP
					// max, [4] attack, [5] defence, [6] speed, [7] exp, [8] money, [9] level, [10]
					// elite flag.
					enemySprite[i].enemy.enBaseData = new int[Enemy.enDataLen];
					byte r = 0;
					for (r = 0; r < Enemy.enDataLen; r++) {
						enemySprite[i].enemy.enBaseData[r] = Enemy.enBaseDataArr[enemyNumberIndex][r];
					}
					// hpLast and mpLast are the baselines that createHeadNum compares against to
					// make damage and heal popups; startBattle refreshes them before every action.
					enemySprite[i].hpLast = enemySprite[i].enemy.enBaseData[0];// 敌人初始化血量
					enemySprite[i].mpLast = enemySprite[i].enemy.enBaseData[2];// 敌人初始化魔法值

					// Item, equipment, stuff and skill drop tables are copied entry by entry in
					// parallel arrays of the same length, so the chance boosts below stay per
					// enemy.
					if (Enemy.enItArr[enemyNumberIndex] != null) {
						final int itemLen = Enemy.enItArr[enemyNumberIndex].length;
						enemySprite[i].enemy.enIt = new short[itemLen];
						enemySprite[i].enemy.enItRnd = new short[itemLen];
						enemySprite[i].enemy.enItType = new byte[itemLen];
						for (r = 0; r < itemLen; r++) {
							enemySprite[i].enemy.enIt[r] = Enemy.enItArr[enemyNumberIndex][r];
							enemySprite[i].enemy.enItRnd[r] = Enemy.enItRndArr[enemyNumberIndex][r];
							enemySprite[i].enemy.enItType[r] = Enemy.enItTypeArr[enemyNumberIndex][r];
						}
					}
					if (Enemy.enEqArr[enemyNumberIndex] != null) {
						final int equipLen = Enemy.enEqArr[enemyNumberIndex].length;
						enemySprite[i].enemy.enEq = new short[equipLen];
						enemySprite[i].enemy.enEqRnd = new short[equipLen];
						enemySprite[i].enemy.enEqType = new byte[equipLen];
						for (r = 0; r < equipLen; r++) {
							enemySprite[i].enemy.enEq[r] = Enemy.enEqArr[enemyNumberIndex][r];
							enemySprite[i].enemy.enEqRnd[r] = Enemy.enEqRndArr[enemyNumberIndex][r];
							enemySprite[i].enemy.enEqType[r] = Enemy.enEqTypeArr[enemyNumberIndex][r];
						}
					}
					if (Enemy.enStArr[enemyNumberIndex] != null) {
						final int stuffLen = Enemy.enStArr[enemyNumberIndex].length;
						enemySprite[i].enemy.enSt = new short[stuffLen];
						enemySprite[i].enemy.enStRnd = new short[stuffLen];
						for (r = 0; r < stuffLen; r++) {
							enemySprite[i].enemy.enSt[r] = Enemy.enStArr[enemyNumberIndex][r];
							enemySprite[i].enemy.enStRnd[r] = Enemy.enStRndArr[enemyNumberIndex][r];
						}
					}
					if (Enemy.enSkArr[enemyNumberIndex] != null) {
						final int skillLen = Enemy.enSkArr[enemyNumberIndex].length;
						enemySprite[i].enemy.enSk = new short[skillLen][];
						for (r = 0; r < skillLen; r++) {
							final int len = Enemy.enSkArr[enemyNumberIndex][r].length;
							enemySprite[i].enemy.enSk[r] = new short[len];
							for (byte p = 0; p < len; p++) {
								enemySprite[i].enemy.enSk[r][p] = Enemy.enSkArr[enemyNumberIndex][r][p];
							}
						}
					}

					// Enemy numbers listed in GameData.enemyUpId get the elite flag set even if
					// their data leaves it at 0.
					if (Tools.intArrContain(GameData.enemyUpId,
							enemyIds[i])) {
						enemySprite[i].enemy.enBaseData[10] = 1;
					}

					// Only flagged enemies outside boss battles that have a strength row can be
					// promoted. The row holds three 1-based indexes: [0] into Enemy.strong, [1]
					// into Enemy.addProperty and [2] into Enemy.outRnd.
					if (enemySprite[i].enemy.enBaseData[10] == 1 && !bossBattle) {
						final byte[] jianghuadu = Enemy.enStrongArr[enemyNumberIndex];
						if (jianghuadu != null) {
							//区域怪，开始计算几率
							//根据怪物需求和精英几率表精英类型，并设定属性
							star = Pool.getImageFromPool("/battle/star.png",
									1);

							//随机取一个0~1000之间的数
							final short whoEliteEnemy = (short) (Math.abs(SceneCanvas.ran.nextInt() % 1000));
							short rndtotal = 0;
							byte upIndex = 0;

							// The outRnd row is a list of bucket widths. The loop adds them until
							// the running total reaches the roll, and upIndex is that bucket's
							// number. Example: widths {700, 100, 100, 100} and a roll of 750: 700
							// is below 750 and 800 is not, so upIndex is 1. A roll past the total,
							// or one that lands in bucket 0, leaves upIndex 0 and no promotion.
							byte outindex = (byte) (jianghuadu[2] - 1);
							for (byte k = 0; outindex < Enemy.outRnd.length
                                    && k < Enemy.outRnd[outindex].length; k++) {
								//根据区域取得范围和
								rndtotal += Enemy.outRnd[outindex][k];
								//根据随机数查找在哪个分段内，k为分段序号
								if (whoEliteEnemy <= rndtotal) {
									upIndex = k;
									break;
								}
							}
							// upIndex 1 to 3 gives enType 1 and level +5, 4 to 6 gives enType 2
							// and +10, and 7 or above gives enType 3 and +20. drawEnemy draws
							// enType stars above the enemy.
							if (upIndex != 0) {
								if (upIndex < 4) {//1，2，3 精锐
									enemySprite[i].enemy.enType = 1;
									enemySprite[i].enemy.enBaseData[9] += 5;
								} else if (upIndex < 7) {//4，5，6 精英
									enemySprite[i].enemy.enType = 2;
									enemySprite[i].enemy.enBaseData[9] += 10;
								} else {//首领
									enemySprite[i].enemy.enType = 3;
									enemySprite[i].enemy.enBaseData[9] += 20;
								}

								// addProperty gives one percent per enType column. HP, attack,
								// defence, exp and money all rise by it, and [1] is reset to the
								// new [0]. Example: HP 200 at 30 percent becomes 260, and HP max
								// becomes 260.
								final byte addindex = (byte) (jianghuadu[1] - 1);
								if (addindex < Enemy.addProperty.length) {
									//取得属性提升百分比
									final int addPropertyPercent = Enemy.addProperty[addindex][enemySprite[i].enemy.enType - 1];
									//提升HPMAX，HPLAST提升
									enemySprite[i].enemy.enBaseData[0] += enemySprite[i].enemy.enBaseData[0]
                                            * addPropertyPercent / 100;
									enemySprite[i].enemy.enBaseData[1] = enemySprite[i].enemy.enBaseData[0];
									enemySprite[i].enemy.enBaseData[4] += enemySprite[i].enemy.enBaseData[4]
                                            * addPropertyPercent / 100;
									enemySprite[i].enemy.enBaseData[5] += enemySprite[i].enemy.enBaseData[5]
                                            * addPropertyPercent / 100;
									enemySprite[i].enemy.enBaseData[7] += enemySprite[i].enemy.enBaseData[7]
                                            * addPropertyPercent / 100;
									enemySprite[i].enemy.enBaseData[8] += enemySprite[i].enemy.enBaseData[8]
                                            * addPropertyPercent / 100;

									// Item and equipment drop chances rise by the same percent; a
									// chance of 50 at 30 percent becomes 65. Stuff chances are
									// left as they are.
									short k;
									for (k = 0; enemySprite[i].enemy.enItRnd != null
                                            && k < enemySprite[i].enemy.enItRnd.length; k++) {
										enemySprite[i].enemy.enItRnd[k] += enemySprite[i].enemy.enItRnd[k]
                                                * addPropertyPercent / 100;
									}
									for (k = 0; enemySprite[i].enemy.enEqRnd != null
                                            && k < enemySprite[i].enemy.enEqRnd.length; k++) {
										enemySprite[i].enemy.enEqRnd[k] += enemySprite[i].enemy.enEqRnd[k]
                                                * addPropertyPercent / 100;
									}
								}
								// The Enemy.strong percent is applied by bucket: 1 HP, 2 attack
								// and 3 defence, each adding a stat-name prefix; 4 HP and attack,
								// 5 HP and defence, 6 attack and defence, and 7 all three. A
								// bucket above 7 keeps enType 3 and the addProperty raise but gets
								// nothing here.
								final byte strongindex = (byte) (jianghuadu[0] - 1);
								if (strongindex < Enemy.strong.length) {
									//取得提升类型，并提升相应属性,并改名
									final int strongPercent = Enemy.strong[strongindex];
									if (upIndex == 1) {
										enemySprite[i].enemy.enBaseData[0] += enemySprite[i].enemy.enBaseData[0]
												* strongPercent / 100;
										enemySprite[i].enemy.enBaseData[1] = enemySprite[i].enemy.enBaseData[0];
										enemySprite[i].name = "("
												+ MySprite.PR_NAME[0] + "强化)"
												+ enemySprite[i].name;
									} else if (upIndex == 2) {
										enemySprite[i].enemy.enBaseData[4] += enemySprite[i].enemy.enBaseData[4]
												* strongPercent / 100;
										enemySprite[i].name = "("
												+ MySprite.PR_NAME[2] + "强化)"
												+ enemySprite[i].name;
									} else if (upIndex == 3) {
										enemySprite[i].enemy.enBaseData[5] += enemySprite[i].enemy.enBaseData[5]
												* strongPercent / 100;
										enemySprite[i].name = "("
												+ MySprite.PR_NAME[3] + "强化)"
												+ enemySprite[i].name;
									} else if (upIndex == 4) {
										enemySprite[i].enemy.enBaseData[0] += enemySprite[i].enemy.enBaseData[0]
												* strongPercent / 100;
										enemySprite[i].enemy.enBaseData[1] = enemySprite[i].enemy.enBaseData[0];
										enemySprite[i].enemy.enBaseData[4] += enemySprite[i].enemy.enBaseData[4]
												* strongPercent / 100;
										enemySprite[i].name = "(精英)"
												+ enemySprite[i].name;
									} else if (upIndex == 5) {
										enemySprite[i].enemy.enBaseData[0] += enemySprite[i].enemy.enBaseData[0]
												* strongPercent / 100;
										enemySprite[i].enemy.enBaseData[1] = enemySprite[i].enemy.enBaseData[0];
										enemySprite[i].enemy.enBaseData[5] += enemySprite[i].enemy.enBaseData[5]
												* strongPercent / 100;
										enemySprite[i].name = "(精英)"
												+ enemySprite[i].name;
									} else if (upIndex == 6) {
										enemySprite[i].enemy.enBaseData[4] += enemySprite[i].enemy.enBaseData[4]
												* strongPercent / 100;
										enemySprite[i].enemy.enBaseData[5] += enemySprite[i].enemy.enBaseData[5]
												* strongPercent / 100;
										enemySprite[i].name = "(精英)"
												+ enemySprite[i].name;
									} else if (upIndex == 7) {
										enemySprite[i].enemy.enBaseData[0] += enemySprite[i].enemy.enBaseData[0]
												* strongPercent / 100;
										enemySprite[i].enemy.enBaseData[1] = enemySprite[i].enemy.enBaseData[0];
										enemySprite[i].enemy.enBaseData[4] += enemySprite[i].enemy.enBaseData[4]
												* strongPercent / 100;
										enemySprite[i].enemy.enBaseData[5] += enemySprite[i].enemy.enBaseData[5]
												* strongPercent / 100;
										enemySprite[i].name = "(首领)"
												+ enemySprite[i].name;
									}
								}
							}
						}
					}
					// Positions are indexed by enemy slot, matching the count section read above.
					enemySprite[i].xPosition = enemyX[i];
					enemySprite[i].yPosition = enemyY[i];
					enemySprite[i].visible = true;
				}
			}
			loading.loadingPercent = 70;

			// Face images are found by role id: id plus b.png is the small face, id plus a.png the
			// big face, and the name image sits under /sys.
			battlefaceImg = new Image[roles.length];
			bigBattlefaceImg = new Image[roles.length];
			battleNameImg = new Image[roles.length];
			for (byte i = 0; i < roles.length; i++) {
				// 读取头像信息
				battlefaceImg[i] = Pool.getImageFromPool("/face/"
						+ roles[i].id + "b.png",
						0);
				bigBattlefaceImg[i] = Pool.getImageFromPool("/face/"
						+ roles[i].id + "a.png",
						1);
				battleNameImg[i] = Pool.getImageFromPool("/sys/name0"
						+ roles[i].id + ".png",
						0);

				try {
					Thread.sleep(200);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				roles[i].type = 1;
				roles[i].battleani = new Animate();
				final String avPath = roles[i].battleAniPath;
				final String folderPath = avPath.substring(0,
						avPath.lastIndexOf('/') + 1);
				roles[i].battleani.readFile(avPath, folderPath
						+ "pics", 0);

				roles[i].battleani.setAct(0);
				// bxPosition and byPosition are the battle positions; xoff and yoff are the moving
				// offsets that actions set and reset.
				roles[i].bxPosition = roleX[i];
				roles[i].byPosition = roleY[i];
				roles[i].yoff = roles[i].xoff = 0;
				roles[i].visible = true; // 已经出现在战斗中

				// 筛选可在战斗中使用的技能
				final Vector usableSkills = new Vector();//可出战技能类型
				// Only learned skills whose number exists and whose battleSkArr flag is 1 go into
				// battleRealSkill, in learned order. With none it stays null, which drawBattleInfo
				// shows as no skills learned.
				roles[i].battleRealSkill = null;//出战技能
				for (byte j = 0; roles[i].skill != null
                        && j < roles[i].skill.length; j++) {
					final short skillNumberIndex = Skill
							.getSkNumberIndex(roles[i].skill[j].number);
					if (skillNumberIndex >= 0//技能是否存在
							&& Skill.battleSkArr[skillNumberIndex] == 1) {
						//技能是否可以战斗中使用
						usableSkills.addElement(roles[i].skill[j]);
					}
				}
				if (usableSkills.size() > 0) {
					roles[i].battleRealSkill = new Skill[usableSkills.size()];
					for (byte j = 0; j < roles[i].battleRealSkill.length; j++) {
						roles[i].battleRealSkill[j] = (Skill) usableSkills
								.elementAt(j);
					}
				}
			}
			loading.loadingPercent = 80;

			{
				// Roles take ids 0 to n-1 with their battle speed, and enemy i takes id 10 + i
				// with enBaseData[6]. Example: role speeds 30 and 50 and one enemy at 40 sort to
				// {1, 50}, {10, 40}, {0, 30}. The split at 10 needs fewer than 10 roles.
				queue = new short[enemyCount + roles.length][2];
				for (byte i = 0; i < roles.length; i++) {
					queue[i][0] = i;
					queue[i][1] = (short) roles[i]
							.getBattleTotalSpeed();
				}
				final int enemyStartIndex = roles.length;
				for (byte i = 0; i < enemyCount; i++) {
					queue[enemyStartIndex + i][0] = (short) (10 + i);
					queue[enemyStartIndex + i][1] = (short) enemySprite[i].enemy.enBaseData[6];
				}
				sort(queue, (byte) 1);// 判断成员的轮序

				// Keeps only role ids, in queue order; the example above gives {1, 0}.
				cmdRoleQueue = new byte[roles.length];
				int index = 0;
				for (int q = 0; q < queue.length; q++) {
					if (queue[q][0] < 10) {
						cmdRoleQueue[index] = (byte) queue[q][0];
						index++;
					}
				}

				cmdRoleIndex = 0;
				roleIndex = cmdRoleQueue[cmdRoleIndex];// 初始化时，出手角色为队列中的第一个角色
				//如果首个出手角色战斗前为死亡状态，找一个未死亡的
				if (roles[roleIndex].statusData[3] <= 0) {
					// If every role is dead no match is found and the first role in the queue
					// stays selected.
					for (int q = 0; q < cmdRoleQueue.length; q++) {
						if (roles[cmdRoleQueue[q]].statusData[3] > 0) {
							cmdRoleIndex = (byte) q;
							roleIndex = cmdRoleQueue[cmdRoleIndex];
							break;
						}
					}
				}
			}
			loading.loadingPercent = 90;

			// Builds the battle item list before the first command phase; newTurn rebuilds it at
			// the start of each round.
			updateCanUsedItems();
			autoBattle = false;
			inAutoBattle = false;
			// The enemy tables are no longer needed, since each enemy now holds its own copies.
			Enemy.clearData();
			battleState = STATE_COMMAND;

			if (menuBackAni != null) {
				menuBackAni.setFrame(0);
			}

			Main.self.playMusic(GameData.BATTLE_MUSIC, -1,
					Config.musicVolumn);

			loading.loadingPercent = 100;

			if (Config.isClearPool) {
				Pool.clearAll();
			}
			Package.clearCache();
			return true;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * 让手指抖动
	 */
	private void fingerShock() {
		// Called by paint on every second threadStep, so the arrow moves 3 pixels up and back at
		// that rate.
		if (shock == 0) {
			shock = 3;
		} else {
			shock = 0;
		}
	}


	public void updateCanUsedItems() {
		// Loads the item tables before reading battleItem, itemNote and itemLib.
		GameData.readItemData();
		short itemNumberIndex;
		Vector usable = new Vector();
		for (int i = 0; GameData.teamItems != null
				&& i < GameData.teamItems.length; i++) {
			itemNumberIndex = GameData
					.getItemNumberIndex(GameData.teamItems[i][0]);
			if (itemNumberIndex >= 0) {
				if (GameData.battleItem[itemNumberIndex] == 1) {
					usable.addElement(GameData.teamItems[i]);
				}
			}
		}
		// Vector.copyInto copies the row references, so each canUsedItems row is the same array as
		// in GameData.teamItems.
		if (usable.size() > 0) {
			canUsedItems = new short[usable.size()][];
			usable.copyInto(canUsedItems);
		} else {
			canUsedItems = null;
		}
		// itemIndex is clamped to the last usable item, or set to 0 when none is left. Example:
		// itemIndex 4 with three usable items becomes 2.
		if (canUsedItems != null) {
			if (itemIndex > canUsedItems.length - 1) {
				itemIndex = (byte) (canUsedItems.length - 1);
			}
		} else {
			itemIndex = 0;
		}
	}


	public void close() {
		// Tears the battle down: per-role battle fields are cleared, roles and enemies are
		// dropped, and the virtual keys that the action states hid are shown again. roles ends as
		// null, so a new roles array must be set before the next init.
		visible = false;
		for (byte i = 0; roles != null && i < roles.length; i++) {
			roles[i].battleani = null;
			roles[i].playerNextAct = 0;
			roles[i].targetIndex = null;
			roles[i].choosedSkill = 0;
			roles[i].choosedItem = 0;
			roles[i].battleRealSkill = null;
			roles[i].yoff = 0;
			roles[i].xoff = 0;
		}
		roles = null;
		enemySprite = null;
		battlefaceImg = null;
		bigBattlefaceImg = null;
		battleNameImg = null;
		SceneCanvas.self.game.shop = null;
		Enemy.enAtkScript = null;
		if (Config.isClearPool) {
			MyTools.clearNumImg();
			Pool.clearAll();
		}
		Package.clearCache();
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		VKey.showFour_Direction = true;
		VKey.show_cancel = true;
		VKey.show_ok = true;
	}


	public void paint(Graphics g) {
		try {
			// While loading, only the loading bar is drawn; after that nothing is drawn until
			// loading() sets visible.
			if (state == ST_LOADING) {
				if (loading != null) {
					loading.drawLoading(g);
				}
			} else if (visible) {
				// The battle clock: turnTimer and fingerShock run on every second threadStep, so
				// game progress depends on paint being called.
				byte interTime = 2;
				if (SceneCanvas.self.threadStep % interTime == 0) {
					turnTimer();
					fingerShock();
				}
				// On a crit, attackStep values listed in damageFlash replace the background with
				// solid red. isCrit stays set until startBattle clears it, so the flash repeats
				// for every listed step.
				if (isCrit) {// 产生暴击
					if (damageFlash != null) {
						boolean isRed = false;
						for (byte k = 0; k < damageFlash.length; k++) {
							if (attackStep == damageFlash[k]) {
								isRed = true;
							}
						}
						if (isRed) {
							critSplash = true;
						} else {
							critSplash = false;
						}
					} else {
						critSplash = false;
					}
					if (critSplash) {
						g.setColor(0xff0000);
						g.fillRect(0, 0, width, height);
					} else {
						drawBack(g);
					}
				} else {
					drawBack(g);
				}
				// The top banner behind the command message is sized from the font row height plus
				// msgBy, offH and 4.
				if (battleState == STATE_COMMAND) {
					SystemPan.drawBG1(g, 0, 0, width, Tools.FONT_ROW_SPACE + msgBy
							+ offH + 4);
					SystemPan.drawFrame1(g, 0, 0, width, Tools.FONT_ROW_SPACE + msgBy
							+ offH + 4);
				}
				// During an enemy action the enemies are drawn after the roles, so an enemy moving
				// toward its target is painted over them; otherwise roles are painted over
				// enemies.
				if (battleState == STATE_ENEMYACT) {
					drawRole(g);
					drawEnemy(g);
				} else {
					drawEnemy(g);
					drawRole(g);
				}

				// Each flag starts true, so without a phaseEffectShow entry the popups are neither
				// drawn nor counted and only the disappear animations decide phaseDone.
				boolean isPhaseDone1 = true;
				boolean isPhaseDone2 = true;
				boolean isPhaseDone3 = true;
				// Side effects apply once attackStep passes phaseEffectShow[2]; skillEffeDamage
				// stops repeats through haveEffectDamage.
				if (phaseEffectShow != null) {
					if (attackStep > phaseEffectShow[2]) {
						skillEffeDamage();
					}
					drawSkillEffect(g);
					isPhaseDone2 = drawNumEffect2(g);
					isPhaseDone1 = drawNumEffect1(g);
				}
				// 怪物是否完全消失
				if (isPhaseDone1 && isPhaseDone2) {
					// Disappear animations are only advanced once both popup lists are finished,
					// so a defeated enemy fades after its damage numbers.
					isPhaseDone3 = drawDeadEnemyDisappearAni(g);
				}
				if (isPhaseDone1 && isPhaseDone2 && isPhaseDone3) {
					phaseDone = true;
				} else {
					phaseDone = false;
				}
				if (battleState == STATE_ContinueEffect) {// 如果player或者enemy攻击后
					drawInfoBack(g);
					drawRoleInfo(g);
					drawBigFaceIndex = 0;
					// 造成的效果显示结束开始下次行动
					boolean continueEffectShowOver = true;
					// 是否还有效果在显示
					if (numEffect != null) {
						// Round-end popups are painted here with Graphics.HCENTER |
						// Graphics.BOTTOM.
						byte j;
						// The array is dropped only once every entry has become invisible.
						for (j = 0; j < numEffect.length; j++) {
							if (numEffect[j] != null) {
								if (numEffect[j].visible) {
									numEffect[j].paint(g, Graphics.HCENTER
											| Graphics.BOTTOM);
									continueEffectShowOver = false;
								} else {
									numEffect[j] = null;
								}
							}
						}
						if (continueEffectShowOver) {
							numEffect = null;
						}
						// The label shown follows continueEffectType; a revive sets 3 after
						// recovery sets 1 or 2, so the revive label wins when both happen.
						String note = null;
						if (continueEffectType == 1
								|| continueEffectType == 2) {
							note = "回复中";
						} else if (continueEffectType == 3) {
							note = "神器复活";
						}
						if (note != null) {
							Tools.drawFontWithShadow(g, note, width / 2,
									height / 2 - Tools.FONT_ROW_SPACE, hpfontColor,
									hpboardColor, Graphics.HCENTER
											| Graphics.TOP);
						}
					} else {
						// Runs once every popup has finished and numEffect is null; 15 ticks at
						// half rate is about 30 threadSteps before newTurn.
						if (SceneCanvas.self.threadStep % interTime == 0) {
							continueEffectShowTime++;
						}
						if (continueEffectShowTime >= 15) {
							numEffect = null;
							continueEffectShowTime = 0;
							continueEffectType = 0;
							newTurn();
						}
					}
				} else if (battleState == STATE_COMMAND) {
					// The virtual keys follow the phase: during commands the direction and cancel
					// keys show, during actions both are hidden, and on the end screens directions
					// show but cancel does not.
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;

					drawBattleInfo(g);
				} else if (battleState == STATE_PLAYERACT) {
					VKey.showFour_Direction = false;
					VKey.show_cancel = false;

					drawInfoBack(g);
					drawRoleInfo(g);
					drawBigFaceIndex = roleIndex;
					drawPlayerAttack(g);
				} else if (battleState == STATE_ENEMYACT) {
					VKey.showFour_Direction = false;
					VKey.show_cancel = false;
					drawInfoBack(g);
					drawRoleInfo(g);
					drawBigFaceIndex = 0;
					drawEnemyAttack(g);
				} else if (battleState == STATE_WIN || battleState == STATE_LOSE) {
					VKey.showFour_Direction = true;
					VKey.show_cancel = false;

					drawInfoBack(g);
					drawRoleInfo(g);
					drawBigFaceIndex = 0;
					// The summary box is 16 pixels taller than the text view so the text sits
					// inside its frame; setBattleOverInfo may shrink the view to the text.
					if (battleOverInfo != null) {
						SystemPan.drawBG1(g, 0, 0, width,
								battleOverInfo.heightOfView + 16);
						SystemPan.drawFrame1(g, 0, 0, width,
								battleOverInfo.heightOfView + 16);
						battleOverInfo.drawTextByPage(g, 2);
					}
				}
				// Drawn last so the crit label sits on top of everything else.
				if (critSplash) {
					Tools.drawFontWithShadow(g, "暴 击", width / 2, height / 2
							- Tools.FONT_ROW_SPACE, hpfontColor, hpboardColor,
							Graphics.HCENTER | Graphics.TOP);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * 设置菜单动画的动作
	 */
	private void setMenuAniMovingId() {
		// The menu animation has one act per menu item, so changing menuIndex changes the
		// highlighted picture.
		menuBackAni.setAct(menuIndex);
	}


	/**
	 * 画战斗菜单
	 * 
	 * @param g
	 */
	private void drawMenu(Graphics g) {
		// The menu is centered on the battle area, and its frames loop, advancing on every second
		// threadStep.
		int menuX = width / 2;
		int menuY = height / 2;
		setMenuAniMovingId();
		menuBackAni.setPosition(menuX, menuY);
		menuBackAni.paint(g);
		if (SceneCanvas.self.threadStep % 2 == 0) {
			menuBackAni.nextFrame(true);
		}
	}


	/**
	 * 加载攻击时判定项
	 */
	private void loadRoleResource() {
		// Reads the acting role's script: attackStr for an attack, the skill's block from /bin/sk
		// plus its file number plus .txt for a skill, and GameData.itemScript for an item. From
		// the script come the effect animation and the tables actStep, effectStep, damageFlash and
		// phaseEffectShow.
		battleEffectAni = null;
		String script = null;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (roles[roleIndex].playerNextAct == 0) {// attack
			script = roles[roleIndex].attackStr;

		} else if (roles[roleIndex].playerNextAct == 1) {// magic
			// The skill block sits between the markers skill plus its file number plus a colon and
			// skill plus its file number plus End.
			short skillNumberIndex = Skill
					.getSkNumberIndex(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].number);
			if (skillNumberIndex >= 0) {

				String fileContent = Tools
						.readUTFFile("/bin/sk"
								+ Skill.skFileArr[skillNumberIndex] + ".txt");
				script = Tools.getSubString(fileContent, "skill"
						+ Skill.skFileArr[skillNumberIndex] + ":", "skill"
						+ Skill.skFileArr[skillNumberIndex] + "End");
			}
		} else if (roles[roleIndex].playerNextAct == 2) {// use item
			short itemId = canUsedItems[itemIndex][0];
			script = GameData.itemScript;
		}
		String actEffect = Tools.getStrProperty(script, "actEffect");
		// For a skill, skDirArr 1 leaves the effect as drawn and any other value mirrors it. A
		// normal attack or an item leaves hMirror at the value a new Animate has.
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			battleEffectAni = new Animate();
			if (roles[roleIndex].playerNextAct == 1) {
				short skillNumberIndex = Skill
						.getSkNumberIndex(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].number);

				if (skillNumberIndex >= 0) {
					if (Skill.skDirArr[skillNumberIndex] == 1) {
						battleEffectAni.hMirror = false;
					} else {
						battleEffectAni.hMirror = true;
					}
				}
			}
			// A bare file name is read from /skill/ with /skill/pics; a path is read with the pics
			// folder beside it.
			if (actEffect != null && actEffect.indexOf("/") < 0) {
				battleEffectAni.readFile("/skill/" + actEffect, "/skill/pics",
						0);
			} else {
				String folderPath = actEffect.substring(0,
						actEffect.lastIndexOf('/') + 1);
				battleEffectAni.readFile(actEffect, folderPath + "pics", 0);
			}
		}
		// Each table keeps its old value if the script has no script at all; a script without a
		// given table sets it from what the Tools getter returns.
		if (script != null) {
			actStep = Tools.getByteLineArrEx2(script, "actStep:", "actStepEnd",
					"=");
			effectStep = Tools.getByteLineArrEx2(script, "effectStep:",
					"effectStepEnd", "=");
			damageFlash = Tools.getByteArrProperty(script, "damageFlash");
			phaseEffectShow = Tools.getByteArrProperty(script,
					"moveBloodDisappear");
			// maxStep is a byte, so phaseEffectShow[3] must stay at or below 121 for the sum to
			// fit. Example: 30 gives 36.
			if (phaseEffectShow != null) {
				maxStep = (byte) (phaseEffectShow[3] + 6);
			}
		}
	}


	/**
	 * 加载怪物的效果以及属性
	 */
	private void loadEnemyResource() {
		// Loads the acting enemy's script: Enemy.enAtkScript for a normal attack or the skill
		// block for a skill. Only effectStep and phaseEffectShow are reloaded; actStep and
		// damageFlash keep the last player script's values, and both are read only in the
		// player-act state.
		battleEffectAni = null;
		String script = null;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// enemyNextAct comes from startBattle: 0 for a normal attack, 1 for the skill in
		// enemyChoosedSkillNum.
		if (enemyNextAct == 0) {
			script = Enemy.enAtkScript;

		} else if (enemyNextAct == 1) {
			short skillNumberIndex = Skill
					.getSkNumberIndex(enemyChoosedSkillNum);
			if (skillNumberIndex >= 0) {

				String info = Tools.readUTFFile("/bin/sk"
						+ Skill.skFileArr[skillNumberIndex] + ".txt");
				script = Tools.getSubString(info, "skill"
						+ Skill.skFileArr[skillNumberIndex] + ":", "skill"
						+ Skill.skFileArr[skillNumberIndex] + "End");
			}
		}
		String actEffect = Tools.getStrProperty(script, "actEffect");
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			battleEffectAni = new Animate();
			// An enemy's normal attack effect is never mirrored; a skill is mirrored only when
			// skDirArr is 2, the reverse of the role rule.
			if (enemyNextAct == 0) {

				battleEffectAni.hMirror = false;
			} else if (enemyNextAct == 1) {
				short skillNumberIndex = Skill
						.getSkNumberIndex(enemyChoosedSkillNum);
				if (skillNumberIndex >= 0) {
					if (Skill.skDirArr[skillNumberIndex] == 2) {
						battleEffectAni.hMirror = true;
					} else {
						battleEffectAni.hMirror = false;
					}
				}
			}
			if (actEffect != null && actEffect.indexOf("/") < 0) {
				battleEffectAni.readFile("/skill/" + actEffect, "/skill/pics",
						0);
			} else {
				String folderPath = actEffect.substring(0,
						actEffect.lastIndexOf('/') + 1);
				battleEffectAni.readFile(actEffect, folderPath + "pics", 0);
			}
			// The effect starts at the beaten role, 8 pixels above its feet, until drawEffect
			// moves it along its steps.
			battleEffectAni.xPosition = roles[beatRoleIndex].bxPosition;
			battleEffectAni.yPosition = (short) (roles[beatRoleIndex].byPosition - 8);
		}
		// These read script even when it is null, as when the skill number is not found.
		effectStep = Tools.getByteLineArrEx2(script, "effectStep:", "effectStepEnd",
				"=");
		phaseEffectShow = Tools.getByteArrProperty(script,
				"moveBloodDisappear");
		if (phaseEffectShow != null) {
			maxStep = (byte) (phaseEffectShow[3] + 6);
		}
	}


	/**
	 * 加载战斗菜单和数字图片
	 */
	private void loadCommandResource() {
		// Each resource loads only while its field is null, so the menu and digit images stay
		// loaded from one battle to the next.
		if (menuBackAni == null) {
			menuBackAni = new Animate();
			menuBackAni.readFile("/battle/battlemenu.av", "/battle/pics/", 0);
		}
		if (hitHpNum == null) {
			hitHpNum = Pool.getImageFromPool("/battle/hpNum1.png", 0);
			// The digit strips are split into 12 equal cells, so each glyph is the image width
			// divided by 12; a strip 240 wide gives 20. The byte cast needs widths and heights
			// below 128.
			hitHpNumW = (byte) (hitHpNum.getWidth() / 12);
			hitHpNumH = (byte) hitHpNum.getHeight();
		}
		if (bigHpNum == null) {
			bigHpNum = Pool.getImageFromPool("/battle/hpNum2.png", 0);
			bigHpNumW = (byte) (bigHpNum.getWidth() / 12);
			bigHpNumH = (byte) bigHpNum.getHeight();
		}
		if (mpNum == null) {
			mpNum = Pool.getImageFromPool("/battle/num08.png", 0);
			mpNumW = (byte) (mpNum.getWidth() / 12);
			mpNumH = (byte) mpNum.getHeight();
		}
		MyTools.loadNumberImg(2);
		MyTools.loadNumberImg(3);
		MyTools.loadNumberImg(4);
	}


	/**
	 * 尝试复活所有阵亡的人物
	 */
	private boolean revive() {
		// For each role at 0 HP or below, HP is set to exactly 0 and, if its artifact gives a
		// revive percent, a roll of 0 to 99 at or below that percent restores full HP and MP.
		// Example: a percent of 30 succeeds on 31 of 100 rolls, 0 through 30.
		boolean isLive = false;// 是否存在复活的人
		// 尝试复活
		for (byte i = 0; i < roles.length; i++) {
			if (roles[i].statusData[3] <= 0) {
				roles[i].statusData[3] = 0;
				short relivePercent = Artifacts.getArRelive(roles[i].id);
				if (relivePercent > 0) {
					int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
					if (rnd <= relivePercent) {
						roles[i].statusData[3] = roles[i]
								.getBattleTotalHPMax();
						roles[i].statusData[5] = roles[i]
								.getBattleTotalMPMax();
						isLive = true;
					}
				}
			}
		}
		// True only when at least one role was revived.
		return isLive;
	}


	public void startBattle() {
		// Starts the next actor in queue or ends the round. It first checks for defeat and
		// victory, then resets per-action flags and records hpLast and mpLast as popup baselines.
		// A dead, stunned or skipped actor goes to nextMover, which calls back in with battleIndex
		// + 1, so recursion is at most queue.length deep.
		SceneCanvas.self.game.inBattleLoading = false;
		isCrit = false;
		critSplash = false;
		isBigSkill = false;
		phaseDone = false;
		commandState = CMD_MENU_CHOOSING;// 初始化指令为攻击状态
		skillIndex = 0;
		effectDamage = null;
		skillEffectAni = null;
		// 判断人物和怪物是否全部死完
		int roleTotalHP = 0;
		// HP is clamped at 0 when it is lowered, so a positive total means at least one role is
		// alive.
		for (byte i = 0; i < roles.length; i++) {
			roleTotalHP += roles[i].statusData[3];
		}
		if (roleTotalHP > 0) {
			int enemyTotalHP = 0;
			for (byte i = 0; i < enemySprite.length; i++) {
				// A defeated enemy loses its image or animation, by sprite type, and is hidden;
				// its slot stays in enemySprite so indexes do not shift.
				if (enemySprite[i].enemy.enBaseData[0] <= 0) {
					if (enemySprite[i].type == 0) {
						enemySprite[i].roleImg = null;
					} else {
						enemySprite[i].ani = null;
					}
					enemySprite[i].visible = false;
				}
				enemyTotalHP += enemySprite[i].enemy.enBaseData[0];
			}
			// Victory. In a non-story battle, if any role is at the level cap without the cap
			// purchase, a purchase prompt is shown and the state becomes STATE_WIN without calling
			// win, so no rewards are given on that path.
			if (enemyTotalHP <= 0) {
				// 判断当前战斗中是否有人等级已经满级
				StringBuffer bf = new StringBuffer();
				boolean isOutLVLimit = false;
				if (!SceneCanvas.self.game.eventManager.storyBattle) {
					for (byte i = 0; i < roles.length; i++) {
						if (roles[i].statusData[0] >= SmsPan.lvLimit && !SmsPan.isBuyLvLimit) {
							bf.append(roles[i].name + " ");
							isOutLVLimit = true;
						}
					}
				}
				if (isOutLVLimit) {
					bf.append("已达" + SmsPan.lvLimit + "级上限，未开启“等级上限”功能将无法获得经验");
					bf.append("，开启此功能后，将取消此上限，可无限升级，是否开启？");
					SceneCanvas.self.game.externalSms(SmsPan.smsAllType[18][0], bf.toString(), 2, (byte) 2, (byte) 1);
					autoBattle = false;
					battleState = STATE_WIN;
					commandState = CMD_MENU_CHOOSING;
					return;
				}
				win();
				return;
			}
			// Fresh guards for the next actor's damage and hide steps.
			haveDoAct = false;
			haveDoHide = false;
			enemyChoosedSkillNum = 0;
			// 设置剩余的血和魔法值
			for (int i = 0; i < enemySprite.length; i++) {
				// Popups compare against these baselines, so any change between here and
				// createHeadNum shows as a number.
				enemySprite[i].hpLast = enemySprite[i].enemy.enBaseData[0];
				enemySprite[i].mpLast = enemySprite[i].enemy.enBaseData[2];
			}
			for (int i = 0; i < roles.length; i++) {
				roles[i].hpLast = roles[i].statusData[3];
				roles[i].mpLast = roles[i].statusData[5];
				roles[i].dodgeSuccess = false;
			}
			// Reaching queue.length means every actor has moved; the round-end block below runs
			// instead.
			if (battleIndex < queue.length) {
				attackStep = 0;
				// Ids below 10 are roles, everything else an enemy slot plus 10.
				if (queue[battleIndex][0] < 10) {// 人物行动次序
					// 行动之前，检测是否死亡
					roleIndex = (byte) queue[battleIndex][0];
					// Dead roles and roles with a stun count above 0 fall through to nextMover.
					if (roles[roleIndex].statusData[3] > 0) {
						// 是否存活，行动被禁止
						if (roles[roleIndex].goAround_stop_act <= 0) {
							// Auto battle gives every living role a normal attack on enemy slot 0;
							// the dead-target check below moves it to a living enemy.
							if (inAutoBattle) {
								roles[roleIndex].playerNextAct = 0;
								roles[roleIndex].targetIndex = new byte[] { 10 };
							}
							// A role with no target and no skip order gets the same default
							// attack.
							if (roles[roleIndex].targetIndex == null && roles[roleIndex].playerNextAct != 3) {
								roles[roleIndex].playerNextAct = 0;
								roles[roleIndex].targetIndex = new byte[] { 10 };
							}
							if (roles[roleIndex].playerNextAct != 3) {
								// 普通攻击只针对单个怪物
								if (roles[roleIndex].playerNextAct == 0) {
									// A normal attack hits exactly one enemy: a multi-target list
									// or a role target becomes enemy slot 0.
									if (roles[roleIndex].targetIndex.length > 1) {
										roles[roleIndex].targetIndex = new byte[] { 10 };
									}
									if (roles[roleIndex].targetIndex.length == 1 && roles[roleIndex].targetIndex[0] < 10) {
										roles[roleIndex].targetIndex[0] = 10;
									}
								}
								// 处理一个人攻击对象死亡，其它人也选择了死亡的对象时，改为攻击存活的怪物
								if (roles[roleIndex].targetIndex.length == 1 && roles[roleIndex].targetIndex[0] >= 10
										&& enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
									// There is no break, so the last living enemy wins. Example:
									// enemy 0 dead and 1 and 2 alive gives target 12.
									for (byte i = 0; i < enemyCount; i++) {
										if (enemySprite[i].enemy.enBaseData[0] > 0) {
											roles[roleIndex].targetIndex[0] = (byte) (i + 10);
										}
									}
								}
								// 去掉已死亡的攻击对象
								if (roles[roleIndex].targetIndex.length >= 1 && roles[roleIndex].targetIndex[0] >= 10) {
									// Only lists whose first entry is an enemy are filtered. If
									// every listed enemy is dead the loop leaves target null.
									byte[] target = null;
									for (byte j = 0; j < roles[roleIndex].targetIndex.length; j++) {
										if (enemySprite[roles[roleIndex].targetIndex[j] - 10].enemy.enBaseData[0] > 0) {
											target = Tools.addToByteArr(target, roles[roleIndex].targetIndex[j]);
										}
									}
									roles[roleIndex].targetIndex = target;
								}

								// 判断魔法是否够
								boolean isEnterBattle = true;
								// The skill's MP cost is checked here but deducted later by
								// roleUseSkill. If the role cannot pay, an alert is shown and its
								// action for this round is skipped.
								if (roles[roleIndex].playerNextAct == 1) {
									Skill sk = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill];
									int totalLostMP = Skill.getMpOfUse(roles[roleIndex] , sk.number, sk.level, (byte) 1);
									if (roles[roleIndex].statusData[5] < totalLostMP) {
										SceneCanvas.self.showAlert("使用技能失败，灵力不够", true, false, 110);
										isEnterBattle = false;
									}
								}

								// The script is loaded before the state changes, so the first
								// paint in STATE_PLAYERACT already has its tables.
								if (isEnterBattle) {
									loadRoleResource();
									battleState = STATE_PLAYERACT;
									startPlayerAct();
									return;
								}
								nextMover();
								return;
							}
							nextMover();
							return;
						}
						nextMover();
						return;
					}
					nextMover();
					return;
				}
				// Enemy branch: slot is id minus 10, and dead or stunned enemies are skipped.
				enemyIndex = (byte) (queue[battleIndex][0] - 10);
				if (enemySprite[enemyIndex].enemy.enBaseData[0] > 0) {
					if (enemySprite[enemyIndex].goAround_stop_act <= 0) {
						// 从角色中随机取得被打击的角色索引
						beatRoleIndex = 0;
						// 选择的角色是死亡的，直接取存活的第一个
						beatRoleIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % roles.length);
						// If the random pick is dead, the first living role is taken instead; if
						// none is alive the dead pick stays.
						if (roles[beatRoleIndex].statusData[3] <= 0) {
							for (byte i = 0; i < roles.length; i++) {
								if (roles[i].statusData[3] > 0) {
									beatRoleIndex = i;
									break;
								}
							}
						}
						// With skills, a random skill row {number, chance} is picked, and a roll
						// of 0 to 99 at or below the chance uses it. Example: a chance of 40
						// succeeds on 41 of 100 rolls.
						if (enemySprite[enemyIndex].enemy.enSk != null) {
							// 怪物有技能的话
							byte enemySkillIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % enemySprite[enemyIndex].enemy.enSk.length);
							byte rnd = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
							short skillRate = enemySprite[enemyIndex].enemy.enSk[enemySkillIndex][1];
							if (rnd <= skillRate) {
								enemyChoosedSkillNum = (byte) enemySprite[enemyIndex].enemy.enSk[enemySkillIndex][0];
								// 判断魔法值是不是够
								if (enemySprite[enemyIndex].enemy.enBaseData[2] >= Skill.skMPArr[Skill.getSkNumberIndex(enemyChoosedSkillNum)][0]) {
									// The skill is used only if current MP covers skMPArr[..][0];
									// otherwise the enemy falls back to a normal attack.
									enemyNextAct = 1;// 可以行动，并使用技能
								} else {
									enemyNextAct = 0;
								}
							} else {
								enemyNextAct = 0;// 普通攻击
							}
						} else {
							enemyNextAct = 0;// 普通攻击
						}
						loadEnemyResource();
						battleState = STATE_ENEMYACT;
						startEnemyAct();
						return;
					}
					nextMover();
					return;
				}
				nextMover();
				return;
			}
			// Round end. Each living role recovers the percent of its max HP and MP given by its
			// artifact. Example: 5 percent of a 400 HP max is 20.
			boolean isGotoContinueEffect = false;
			// 所有角色行动完毕，检测血和魔法回复
			for (byte j = 0; j < roles.length; j++) {
				if (roles[j].statusData[3] > 0) {
					int returnHP = Artifacts.getArRevertHP(roles[j].id) * roles[j].getBattleTotalHPMax() / 100;
					int returnMP = Artifacts.getArRevertMP(roles[j].id) * roles[j].getBattleTotalMPMax() / 100;
					if (returnHP > 0) {
						continueEffectType = 1;
						isGotoContinueEffect = true;
						addHP(roles[j], returnHP);
						numEffect = addHeadNum(numEffect, "+" + returnHP,
								roles[j].bxPosition, roles[j].byPosition - roles[j].battleHeight, hitHpNum, hitHpNumW, hitHpNumH, 0);
					}
					if (returnMP > 0) {
						continueEffectType = 2;
						isGotoContinueEffect = true;
						addMP(roles[j], returnMP);
						// When both HP and MP recover, the MP number is raised 15 pixels so the
						// two popups do not overlap.
						numEffect = addHeadNum(numEffect, "+" + returnMP,
								roles[j].bxPosition, roles[j].byPosition - roles[j].battleHeight - (returnHP != 0 ? 15 : 0), mpNum, mpNumW,
								mpNumH, 0);
					}
				}
			}
			// Revives are tried after recovery, so a revived role does not also recover this
			// round.
			if (revive()) {
				continueEffectType = 3;
				isGotoContinueEffect = true;
			}
			// With anything to show, the ContinueEffect state displays it and calls newTurn when
			// done; otherwise the next round starts at once.
			if (isGotoContinueEffect) {
				battleState = STATE_ContinueEffect;
				return;
			}
			newTurn();
			return;
		}
		// 看是否有复活效果
		if (revive()) {
			// Defeat. A revive gives the party another round through the ContinueEffect state.
			continueEffectType = 3;
			battleState = STATE_ContinueEffect;
		} else {
			// In a battle that must be lost, lose runs at once; otherwise a revive purchase prompt
			// is shown and the battle waits in the command state with auto battle off.
			if (SceneCanvas.self.game.eventManager.mustLose) {
				lose();
			} else {
				SceneCanvas.self.game.externalSms(SmsPan.smsAllType[0][0], "是否立即复活全体人物，附送1000银两？", 2, (byte) 2, (byte) 1);
				autoBattle = false;
				battleState = STATE_COMMAND;
				commandState = CMD_MENU_CHOOSING;
			}
		}
	}


	private void nextMover() {
		// Moves to the next queue entry and starts it at once; a chain of skipped actors is walked
		// in one call.
		battleIndex++;
		attackStep = 0;
		startBattle();
	}


	private void changeTurnEffect() {
		// Counts down round-based effects, called by newTurn once per round. For living enemies:
		// stun, attack change and defence change; for roles also skill cooldowns and the dodge
		// change. When a counter reaches 0 its temporary value is cleared. Example:
		// goAround_attOff 2 lasts through two newTurn calls, then attOff_temporary returns to 0.
		for (byte i = 0; enemySprite != null && i < enemySprite.length; i++) {
			if (enemySprite[i].enemy.enBaseData[0] > 0) {
				if (enemySprite[i].goAround_stop_act > 0) {
					enemySprite[i].goAround_stop_act--;
				}
				if (enemySprite[i].goAround_attOff > 0) {
					enemySprite[i].goAround_attOff--;
					if (enemySprite[i].goAround_attOff <= 0) {
						enemySprite[i].attOff_temporary = 0;
					}
				}
				if (enemySprite[i].goAround_defOff > 0) {
					enemySprite[i].goAround_defOff--;
					if (enemySprite[i].goAround_defOff <= 0) {
						enemySprite[i].defOff_temporary = 0;
					}
				}
			}
		}

		// Dead roles still count down, unlike dead enemies, whose counters freeze.
		for (byte i = 0; roles != null && i < roles.length; i++) {
			for (byte j = 0; roles[i].battleRealSkill != null && j < roles[i].battleRealSkill.length; j++) {
				if (roles[i].battleRealSkill[j].curStopTime > 0) {
					roles[i].battleRealSkill[j].curStopTime--;
				}
			}
			if (roles[i].goAround_stop_act > 0) {
				roles[i].goAround_stop_act--;
			}
			if (roles[i].goAround_attOff > 0) {
				roles[i].goAround_attOff--;
				if (roles[i].goAround_attOff <= 0) {
					roles[i].attOff_temporary = 0;
				}
			}
			if (roles[i].goAround_defOff > 0) {
				roles[i].goAround_defOff--;
				if (roles[i].goAround_defOff <= 0) {
					roles[i].defOff_temporary = 0;
				}
			}
			if (roles[i].goAround_dodgeOff > 0) {
				roles[i].goAround_dodgeOff--;
				if (roles[i].goAround_dodgeOff <= 0) {
					roles[i].dodgeOff_temporary = 0;
				}
			}
		}
	}


	private void turnTimer() {
		// Only runs during an action. Example: with maxStep 20 the action ends once attackStep
		// reaches 21 with phaseDone set, at least 42 threadSteps after it began.
		if (turnTimerOn) {
			// Ending an action does what nextMover does, and also stops the timer so the next
			// actor can start its own.
			if (attackStep > maxStep && phaseDone) {
				turnTimerOn = false;
				attackStep = 0;
				battleIndex++;
				startBattle();
			} else {
				attackStep++;
			}
		}
	}


	private void startPlayerAct() {
		// A role that died before its turn skips straight to the next actor.
		if (roles[roleIndex].statusData[3] > 0) {
			attackStep = 0;
			turnTimerOn = true;
		} else {
			nextMover();
		}
	}


	private void startEnemyAct() {
		// Same rule for the acting enemy.
		if (enemySprite[enemyIndex].enemy.enBaseData[0] > 0) {
			attackStep = 0;
			turnTimerOn = true;
		} else {
			nextMover();
		}
	}


	private void drawBack(Graphics g) {
		if (backImg != null) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the background starts at the top-left
			// corner.
			g.drawImage(backImg, 0, 0, 20);
		} else {
			g.setColor(0xC4DF9B);
			g.fillRect(0, 0, width, height);
		}
		// Overlay animations loop, advancing on every second threadStep; image overlays are
		// static.
		if (backAni != null) {
			for (byte i = 0; i < backAni.length; i++) {
				if (backAni[i] != null) {
					backAni[i].paint(g);
					if (SceneCanvas.self.threadStep % 2 == 0) {
						backAni[i].nextFrame(true);
					}
				}
			}
		} else if (backOtherImg != null) {
			for (byte i = 0; i < backOtherImg.length; i++) {
				if (backOtherImg[i] != null) {
					g.drawImage(backOtherImg[i], SceneCanvas.self.game.bBgAvImgPos[i][0], SceneCanvas.self.game.bBgAvImgPos[i][1], 20);
				}
			}
		}
	}


	private void drawInfoBack(Graphics g) {
		// With face images the strip is 30 pixels high; otherwise it is one font row plus 22.
		if (battlefaceImg != null) {
			stateBgHeight = 30;
		} else {
			stateBgHeight = (short) (Tools.FONT_ROW_SPACE + 16 + 6);
		}
		short boxY = (short) (height - stateBgHeight);
		// The box is drawn 10 pixels taller than the strip, so its bottom edge lies below the
		// screen.
		SystemPan.drawBG1(g, 0, boxY, width, stateBgHeight + 10);
		SystemPan.drawFrame1(g, 0, boxY, width, stateBgHeight + 10, false);
	}


	private void drawRoleInfo(Graphics g) {
		// The strip is drawn here as well, so callers get it even if they do not draw it
		// themselves.
		drawInfoBack(g);
		byte x = 5;// 左边距
		byte bigImgW = 110;
		byte count = 0;
		for (byte i = 0; i < roles.length; i++) {
			if (battlefaceImg != null && bigBattlefaceImg != null) {
				// The role in drawBigFaceIndex gets the big face at the left with full HP and MP
				// bars; every other role gets a small face with short bars to the right.
				if (i == drawBigFaceIndex) {
					// 全图
					if (bigBattlefaceImg[i] != null) {
						short frameW = 160;
						SystemPan.drawHPMPBar(g, roles[i], frameW, -2, height - stateBgHeight - 12, MyTools.num2, MyTools.num2, MyTools.num2W,
								MyTools.num2H, 0, 2);
						int imgW = bigBattlefaceImg[i].getWidth() >> 1;
						// Anchor 36 is Graphics.LEFT | Graphics.BOTTOM; the image is shifted left
						// so its middle sits 53 pixels from the left edge.
						g.drawImage(bigBattlefaceImg[i], 0 - (imgW - 53), height, 36);
						// The name image is left out when enemy number 36 is in the battle.
						if (battleNameImg != null && battleNameImg[i] != null && !Tools.intArrContain(enemyIds, 36)) {
							g.drawImage(battleNameImg[i], bigImgW, height - stateBgHeight - 8, 36);
						}
						SystemPan.drawHPMPBar(g, roles[i], bigImgW, x, height - stateBgHeight + MyTools.num2H, MyTools.num2, MyTools.num2, MyTools.num2W,
								MyTools.num2H, 1, 1);
						SystemPan.drawHPMPBar(g, roles[i], bigImgW, x, height - stateBgHeight / 2 + MyTools.num2H, MyTools.num3, MyTools.num3, MyTools.num3W,
								MyTools.num3H, 2, 1);
					}
				} else {
					// 其他角色的小头像
					if (battlefaceImg[i] != null) {
						// Free space is split evenly. Example: width 480, big face 110, bar 70 and
						// small faces 30 pixels wide with three roles: space is (480 - 10 - 110 -
						// 100 * 2) / 2 = 80, so the first small face is at 195 with bars at 225,
						// and the second at 375 with bars at 405.
						int space = (width - 10 - bigImgW - (barLength + battlefaceImg[i].getWidth()) * (roles.length - 1)) >> 1;
						short tempX = (short) (space + 115);
						short HPMPBarX = (short) (tempX + battlefaceImg[i].getWidth());
						// count only separates the first small face from the rest, which places at
						// most two small faces, as with three roles.
						if (count == 0) {
							g.drawImage(battlefaceImg[i], tempX, height, 36);
						} else {
							// After the first small face, the next is shifted by one slot (bar
							// plus face) plus the spacing.
							g.drawImage(battlefaceImg[i], tempX + barLength + battlefaceImg[i].getWidth() + space, height, 36);
							HPMPBarX = (short) (tempX + barLength + battlefaceImg[i].getWidth() * 2 + space);
						}
						SystemPan.drawHPMPBar(g, roles[i], barLength, HPMPBarX, height - 16, MyTools.num2, MyTools.num2, MyTools.num2W, MyTools.num2H, 1, 2);
						SystemPan.drawHPMPBar(g, roles[i], barLength, HPMPBarX, height - 8, MyTools.num3, MyTools.num3, MyTools.num3W, MyTools.num3H, 2, 2);
						count++;
					}
				}
			}
		}
	}


	private void drawBattleInfo(Graphics g)
	{
		// Draws the command phase for the current commandState and builds the top message. Some
		// branches also fix up targetIndex, moving a dead target to a living enemy, so painting
		// can change the chosen target.
		StringBuffer bf = new StringBuffer();

		if (commandState == CMD_MENU_CHOOSING)
		{
			drawRoleInfo(g);
			drawBigFaceIndex = roleIndex;
			// The arrow hovers over the commanding role, bobbing by shock.
			drawFinger(g, roles[roleIndex].bxPosition, roles[roleIndex].byPosition - roles[roleIndex].battleHeight - shock);
			drawMenu(g);
			fontCor = 0xff0000;
			bf.append(roles[roleIndex].name);
			// The message shows the role's level while it can act, and a stopped or dead note
			// otherwise.
			if (roles[roleIndex].goAround_stop_act <= 0)
			{
				if (roles[roleIndex].statusData[3] > 0)
				{
					bf.append(" [LV:" + roles[roleIndex].statusData[0] + "] 行动中");
				}
				else
				{
					bf.append(" 死亡");
				}
			}
			else
			{
				bf.append(" 暂停行动");
			}
		}
		else if (commandState == CMD_ATK_CHOOSING)
		{
			drawRoleInfo(g);
			drawBigFaceIndex = roleIndex;
			fontCor = 0xff0000;
			if (roles[roleIndex].statusData[3] > 0)
			{
				// If the chosen enemy is dead, the first living enemy becomes the target; with
				// none alive, nothing is drawn for the target.
				boolean haveLive = true;
				if (roles[roleIndex].targetIndex != null)
					if (roles[roleIndex].targetIndex[0] >= 10)
					{
						if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] <= 0)
						{
							haveLive = false;
							for (int i = 0; i < enemySprite.length; i++)
							{
								if (enemySprite[i].enemy.enBaseData[0] > 0)
								{
									roles[roleIndex].targetIndex[0] = (byte) (i + 10);
									haveLive = true;
									break;
								}
							}
						}
						if (haveLive)
						{
							// The target's name takes the color of its elite rank, using the same
							// colors as equipment ranks; a normal enemy is black.
							if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 1)
								fontCor = Equip.wordsColor[0];
							else if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 2)
								fontCor = Equip.wordsColor[1];
							else if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 3)
								fontCor = Equip.wordsColor[2];
							else fontCor = 0x000000;
							bf.append(enemySprite[roles[roleIndex].targetIndex[0] - 10].name);
							// Level and HP are shown only when an artifact allows it.
							if (Artifacts.isArLookEnemyLvHp())
								bf.append("[LV:").append(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[9] + "][HP:").append(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] + "]");
							drawFinger(g, enemySprite[roles[roleIndex].targetIndex[0] - 10].xPosition,
									enemySprite[roles[roleIndex].targetIndex[0] - 10].yPosition - enemySprite[roles[roleIndex].targetIndex[0] - 10].battleHeight - shock - 5);

						}
					}
			}
		}
		else if (commandState == CMD_SKILL_CHOOSESKILL || commandState == CMD_ITEM_CHOOSEITEM)
		{
			drawRoleInfo(g);
			drawBigFaceIndex = roleIndex;
			// The list box is 60 pixels narrower than the screen and centered. Example: width 480
			// gives a box 420 wide at x 30; with height 270 and a 30 pixel status strip it is 170
			// tall.
			final short topAndBottomSpace = 20;
			final short bgY = 50;
			final short bgW = (short) (width - topAndBottomSpace * 3);
			final short bgX = (short) ((width - bgW) >> 1);
			final short bgH = (short) (height - bgY - stateBgHeight - topAndBottomSpace);

			SystemPan.drawBG2(g, bgX, bgY, bgW, bgH);
			SystemPan.drawFrame1(g, bgX, bgY, bgW, bgH);

			final byte off = 3;
			int okX = bgX + off;
			int okY = bgY + bgH - off;
			int returnX = bgX + bgW - off;
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, okX, okY, returnX, okY);

			// Each touch area is half the OK and return image wide, matching the drawn buttons at
			// the box's bottom corners.
			okArea = new short[] { (short) okX, (short) (okY - MyTools.imgOkAndReturn.getHeight()), (short) (MyTools.imgOkAndReturn.getWidth() / 2), (short) MyTools.imgOkAndReturn.getHeight() };
			returnArea = new short[] { (short) (returnX - MyTools.imgOkAndReturn.getWidth() / 2), (short) (okY - MyTools.imgOkAndReturn.getHeight()), (short) (MyTools.imgOkAndReturn.getWidth() / 2),
					(short) MyTools.imgOkAndReturn.getHeight() };
			if (Config.debug)
			{
				g.setColor(0xff0000);
				g.drawRect(okArea[0], okArea[1], okArea[2], okArea[3]);
				g.drawRect(returnArea[0], returnArea[1], returnArea[2], returnArea[3]);
			}

			final byte space = 4;
			int titleY = (bgY + space);
			int titleH = Tools.FONT_ROW_SPACE;
			// On the first frame the font image is only loaded and no titles are drawn; the titles
			// appear from the next frame on.
			if (GameData.fontLib1 == null)
			{
				GameData.fontLib1 = Pool.getImageFromPool("/sys/wenzi16.png", 1);
			}
			else
			{
				short[] wordIndex1 = new short[] { 59, 60 };
				short[] wordIndex2 = new short[] { 61, 62 };
				if (commandState == CMD_SKILL_CHOOSESKILL)
				{
					wordIndex1 = new short[] { 56, 57 };
					wordIndex2 = new short[] { 17, 18 };
				}
				Tools.drawWord(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, wordIndex1, bgX + bgW / 4, titleY, 0, 17);
				Tools.drawWord(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, wordIndex2, bgX + bgW - bgW / 4, titleY, 0, 17);
				titleH = GameData.fontLib1H;
			}

			// The divider sits under the titles, and the scroll pan fills the space between it and
			// the buttons.
			int lineY = titleY + titleH + space;
			SystemPan.drawSpecialLine(g, bgX + 8, lineY, width - (bgX + 8) * 2);

			short panY = (short) (lineY + 2 + space);
			short panX = (short) (bgX + 3);
			short panW = (short) (width - panX * 2);
			short panH = (short) (bgY + bgH - panY - MyTools.imgOkAndReturn.getHeight() - 3);
			skillOrItemPans.special = true;
			skillOrItemPans.setRowH_ColumnW(panW, Tools.FONT_ROW_SPACE + 2);
			skillOrItemPans.setPanArea(panX, panY, panW, panH);
			fontCor = 0xff0000;
			// The message explains the selected skill or item, or says that there is none.
			if (commandState == CMD_SKILL_CHOOSESKILL)
			{
				if (roles[roleIndex].battleRealSkill != null)
				{
					skillOrItemPans.paint(g);
					bf.append(roles[roleIndex].battleRealSkill[skillIndex].getSkInfo(roles[roleIndex], false));
				}
				else bf.append("未学习任何技能");
			}
			else
			{
				if (canUsedItems != null)
				{
					skillOrItemPans.paint(g);
					short itemNumberIndex = GameData.getItemNumberIndex(canUsedItems[itemIndex][0]);
					if (itemNumberIndex >= 0) bf.append(GameData.itemNote[itemNumberIndex]);
				}
				else bf.append("没有任何道具");
			}
		}
		else if (commandState == CMD_SKILL_CHOOSESKILL_CHOOSETARGET)
		{
			// Type [0] 1 skills point at enemies, type 2 skills at roles.
			drawRoleInfo(g);
			fontCor = 0xff0000;
			if (roles[roleIndex].battleRealSkill != null)
			{
				byte skillNum = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].number;
				short skillNumberIndex = Skill.getSkNumberIndex(skillNum);
				if (skillNumberIndex >= 0)
				{
					if (Skill.getSkillType(skillNum)[0] == 1)
					{
						drawBigFaceIndex = roleIndex;
						if (roles[roleIndex].statusData[3] > 0)
						{
							// A single target is shown by name; with several targets the message
							// says the skill hits all of them, and an arrow is drawn over each.
							if (roles[roleIndex].targetIndex.length == 1)
							{
								if (roles[roleIndex].targetIndex[0] >= 10)
								{
									if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] <= 0)
									{
										for (int i = 0; i < enemySprite.length; i++)
										{
											if (enemySprite[i].enemy.enBaseData[0] > 0)
											{
												roles[roleIndex].targetIndex[0] = (byte) (i + 10);
												break;
											}
										}

									}
								}

								if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 1)
									fontCor = Equip.wordsColor[0];
								else if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 2)
									fontCor = Equip.wordsColor[1];
								else if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 3)
									fontCor = Equip.wordsColor[2];
								else fontCor = 0x000000;
								bf.append(enemySprite[roles[roleIndex].targetIndex[0] - 10].name);
								if (Artifacts.isArLookEnemyLvHp())
									bf.append("[LV:").append(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[9] + "][HP:").append(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] + "]");
							}
							else bf.append("攻击全体");
							for (byte i = 0; i < roles[roleIndex].targetIndex.length; i++)
							{
								drawFinger(g, enemySprite[roles[roleIndex].targetIndex[i] - 10].xPosition,
										enemySprite[roles[roleIndex].targetIndex[i] - 10].yPosition - enemySprite[roles[roleIndex].targetIndex[i] - 10].battleHeight - shock - 5);
							}
						}

					}
					else if (Skill.getSkillType(skillNum)[0] == 2)
					{
						// For a role target the big face switches to that role, unless the skill
						// hits several roles.
						if (roles[roleIndex].targetIndex.length > 1)
						{
							drawBigFaceIndex = roleIndex;
						}
						else drawBigFaceIndex = roles[roleIndex].targetIndex[0];
						for (byte i = 0; i < roles[roleIndex].targetIndex.length; i++)
						{
							drawFinger(g, roles[roles[roleIndex].targetIndex[i]].bxPosition,
									roles[roles[roleIndex].targetIndex[i]].byPosition - roles[roles[roleIndex].targetIndex[i]].battleHeight - shock - 5);
						}
						bf.append(Skill.skNoteArr[skillNumberIndex]);//技能说明
					}
				}
			}

		}
		else if (commandState == CMD_ITEM_CHOOSEITEM_CHOOSETARGET)
		{
			drawRoleInfo(g);
			fontCor = 0xff0000;
			//道具
			if (roles[roleIndex].targetIndex[0] < 10)
			{
				// Items on roles show the target's face and arrow along with the item's note; item
				// targets on enemies only keep the user's face.
				if (roles[roleIndex].targetIndex.length > 1)
				{
					drawBigFaceIndex = roleIndex;
				}
				else drawBigFaceIndex = roles[roleIndex].targetIndex[0];
				for (byte i = 0; i < roles[roleIndex].targetIndex.length; i++)
				{
					drawFinger(g, roles[roles[roleIndex].targetIndex[i]].bxPosition, roles[roles[roleIndex].targetIndex[i]].byPosition - roles[roles[roleIndex].targetIndex[i]].battleHeight - shock);
				}
				short itemNumberIndex = GameData.getItemNumberIndex(canUsedItems[itemIndex][0]);
				if (itemNumberIndex >= 0) bf.append(GameData.itemNote[itemNumberIndex]);
			}
			else
			{
				if (roles[roleIndex].targetIndex[0] >= 10) drawBigFaceIndex = roleIndex;
			}

		}
		//商店画面
		else if (commandState == CMD_ENTER_SHOP)
		{
			if (SceneCanvas.self.game.shop != null)
			{
				// The shop paints in full canvas coordinates, so the origin is shifted by the
				// centering offset and shifted back after. Example: a 640 by 360 canvas gives an
				// offset of 80 and 45.
				g.translate(-((SceneCanvas.self.width - width) / 2), -((SceneCanvas.self.height - height) / 2));
				SceneCanvas.self.game.shop.paint(g);
				g.translate((SceneCanvas.self.width - width) / 2, (SceneCanvas.self.height - height) / 2);
			}
		}
		String msg = bf.toString();
		if (msg != null && !msg.equals(""))
		{
			// A message wider than the screen minus 24 pixels scrolls; a shorter one is centered
			// at msgBy.
			if (Tools.myFont.stringWidth(msg) > width - 6 * 4) MyTools.drawScrollText(g, msg, 6 * 2, msgBy, width - 6 * 4, Tools.FONT_ROW_SPACE, 8, 1, fontCor);
			else
			{
				g.setColor(fontCor);
				g.drawString(msg, width / 2 + 0, msgBy, Graphics.TOP | Graphics.HCENTER);
			}
		}

	}


	/**
	 * 是否需要根据行动的顺序来画？
	 */
	private void drawPlayerBody(Graphics g)
	{

		// Sets each role's animation act for the state. On a win, living roles stand and dead ones
		// show death. In the player-act state the acting role follows actStep, and every other
		// role gets its stand pose.
		if (visible)
		{
			if (battleState == STATE_WIN)
			{
				for (byte i = 0; drawRoleOrder != null && i < drawRoleOrder.length; i++)
				{
					if (roles[drawRoleOrder[i]] != null)
					{
						if (roles[drawRoleOrder[i]].battleani != null)
						{
							if (roles[drawRoleOrder[i]].statusData[3] > 0)
							{
								roles[drawRoleOrder[i]].battleani.setAct(MySprite.STAND);
							}
							else
							{
								roles[drawRoleOrder[i]].battleani.setAct(MySprite.DEATH);
							}
						}
					}
				}
			}
			else
			{
				for (byte i = 0; drawRoleOrder != null && i < drawRoleOrder.length; i++)
				{
					//当前正在行动的人员 
					if (battleState == STATE_PLAYERACT) 
					{

						if (drawRoleOrder[i] == roleIndex) 
						{
							for (byte j = 0; actStep != null && j < actStep.length; j++)
							{

								// Every row whose step equals attackStep applies. Acts 0, 1 and 2
								// only set the stand or hurt pose; any other act sets that act and
								// frame and moves the role part of the way toward its target.
								if (actStep[j][0] == attackStep)
								{
									//动作，帧，镜头x，人物xoff，镜头y，人物yoff
									int act = actStep[j][1];
									int frame = actStep[j][2];
									int xPos = actStep[j][3];
									int xPosOff = actStep[j][4];
									int yPos = actStep[j][5];
									int yPosOff = actStep[j][6];

									if (act == 0 || act == 1 || act == 2)
									{
										drawPlayerStand(g, drawRoleOrder[i]);
									}
									else
									{
										int fromX, fromY, toX, toY;
										// Target 0 to 9 is a role, so the move heads for that
										// role; otherwise it heads for the enemy's center.
										if (roles[roleIndex].targetIndex[0] < 10)
										{
											fromX = roles[roleIndex].bxPosition;
											fromY = roles[roleIndex].byPosition;
											toX = roles[roles[roleIndex].targetIndex[0]].bxPosition;
											toY = roles[roles[roleIndex].targetIndex[0]].byPosition;
										}
										else
										{
											fromX = roles[roleIndex].bxPosition;
											fromY = roles[roleIndex].byPosition;
											toX = enemySprite[roles[roleIndex].targetIndex[0] - 10].xPosition + enemySprite[roles[roleIndex].targetIndex[0] - 10].battleWidth / 2;
											toY = enemySprite[roles[roleIndex].targetIndex[0] - 10].yPosition;
										}
										if (roles[drawRoleOrder[i]].battleani != null)
										{
											roles[drawRoleOrder[i]].battleani.setAct(act);
											roles[drawRoleOrder[i]].battleani.setFrame(frame);
											// Example: from x 100 to x 300 with 50 percent and
											// offset -20 gives xoff (200 * 50 / 100) - 20 = 80.
											roles[drawRoleOrder[i]].xoff = (short) ((toX - fromX) * xPos / 100 + xPosOff);
											roles[drawRoleOrder[i]].yoff = (short) ((toY - fromY) * yPos / 100 + yPosOff);
										}
									}
								}
							}
							// Once attackStep passes the step of the last row, the role snaps back
							// to its place, so the rows must be listed with that step last.
							if (actStep != null)
							{
								if (attackStep > (actStep[actStep.length - 1][0]))
								{
									roles[drawRoleOrder[i]].xoff = 0;
									roles[drawRoleOrder[i]].yoff = 0;
									drawPlayerStand(g, drawRoleOrder[i]);
								}
							}
							else
							{
								drawPlayerStand(g, drawRoleOrder[i]);
							}
						}
						else
						{
							drawPlayerStand(g, drawRoleOrder[i]);
						}
					}
					else
					{
						drawPlayerStand(g, drawRoleOrder[i]);
					}
				}
			}
		}

	}


	private void drawPlayerStand(Graphics g, int roleNum)
	{
		// A living role at or below half its battle HP max shows the HURT act, otherwise STAND.
		// Example: max 301 and HP 150 gives 301 / 2 = 150, so HURT. Either way the battle size is
		// taken from block 1 of the current act.
		if (roles[roleNum] != null)
		{
			if (roles[roleNum].battleani != null)
			{
				if (roles[roleNum].statusData[3] > 0)
				{
					if (roles[roleNum].statusData[3] <= roles[roleNum].getBattleTotalHPMax() / 2)
					{
						roles[roleNum].battleani.setAct(MySprite.HURT);
						short[] box = roles[roleNum].battleani.getBlock(1);
						if (box != null)
						{
							roles[roleNum].battleWidth = box[2];
							roles[roleNum].battleHeight = box[3];
						}
						box = null;
					}
					else
					{
						roles[roleNum].battleani.setAct(MySprite.STAND);
						short[] box = roles[roleNum].battleani.getBlock(1);
						if (box != null)
						{
							roles[roleNum].battleWidth = box[2];
							roles[roleNum].battleHeight = box[3];
						}
					}
					// -1 marks a role that died; once its HP is above 0 again it becomes 3, which
					// startBattle reads as skip until a new order is given.
					if (roles[roleNum].playerNextAct == -1)
					{
						roles[roleNum].playerNextAct = 3;
					}
				}
				else
				{
					roles[roleNum].battleani.setAct(MySprite.DEATH);
					short[] box = roles[roleNum].battleani.getBlock(1);
					if (box != null)
					{
						roles[roleNum].battleWidth = box[2];
						roles[roleNum].battleHeight = box[3];
					}
					box = null;
					// Death clears the role's order and target.
					roles[roleNum].playerNextAct = -1;
					roles[roleNum].targetIndex = null;
				}
			}
		}
	}


	private void drawPlayerAttack(Graphics g)
	{

		// Runs the acting role's action from paint: draws the effect toward the target, at
		// phaseEffectShow[1] applies the action's result once, and at phaseEffectShow[3] starts
		// disappear animations for enemies it defeated.
		if (visible && roles[roleIndex].statusData[3] > 0)
		{
			short x1 = roles[roleIndex].bxPosition;
			short y1 = roles[roleIndex].byPosition;
			short x2, y2;
			if (roles[roleIndex].targetIndex[0] < 10)
			{
				x2 = roles[roles[roleIndex].targetIndex[0]].bxPosition;
				y2 = roles[roles[roleIndex].targetIndex[0]].byPosition;
				// An area skill (sRange 2) aims the effect at the screen center; for other
				// actions, several role targets do the same.
				if (roles[roleIndex].playerNextAct == 1)
				{
					if (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].sRange == 2)
					{
						x2 = (short) (width >> 1);
						y2 = (short) (height >> 1);
					}
				}
				else
				{
					if (roles[roleIndex].targetIndex.length > 1)
					{
						x2 = (short) (width >> 1);
						y2 = (short) (height >> 1);
					}
				}
				if (battleState != STATE_COMMAND)
				{
					drawEffect(g, x1, y1, x2, y2);
				}
			}
			else
			{
				//震屏
				if (phaseEffectShow != null && attackStep >= phaseEffectShow[0] && attackStep <= phaseEffectShow[1])
				{
					// Between phaseEffectShow[0] and [1] the targeted enemies jump 7 pixels left
					// on every even step, giving a shake.
					short xoff = 0;
					if ((attackStep - phaseEffectShow[0]) % 2 == 0)
					{
						xoff = -7;
					}
					for (byte j = 0; j < roles[roleIndex].targetIndex.length; j++)
					{
						enemySprite[roles[roleIndex].targetIndex[j] - 10].xoff = xoff;
					}
				}

				x2 = enemySprite[roles[roleIndex].targetIndex[0] - 10].xPosition;
				y2 = enemySprite[roles[roleIndex].targetIndex[0] - 10].yPosition;
				if (roles[roleIndex].playerNextAct == 1)
				{
					if (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].sRange == 2)
					{
						x2 = (short) (width >> 1);
						y2 = (short) (height >> 1);
					}
				}
				if (battleState != STATE_COMMAND)
				{
					drawEffect(g, x1, y1, x2, y2);
				}
			}
			//镜头播放完毕，判定伤害
			if (phaseEffectShow != null && attackStep == phaseEffectShow[1])
			{
				if (!haveDoAct)
				{
					// The crit chance is the crit stat divided by 10, capped at 60 percent.
					// Example: crit 250 gives 25 percent.
					int critOdds = roles[roleIndex].getBattleTotalCrit();
					byte percent = getCritpercent(critOdds);
					if (percent > 0)
					{
						// random is 0..99 and the test is <, so a percent of 20 hits on 20 values
						// out of 100.
						int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
						if (random < percent) isCrit = true;
					}
					//攻击
					if (roles[roleIndex].playerNextAct == 0)
					{
						// Attack is multiplied by SmsPan.add_atk_def, and the defence gets a
						// random 0 to 9 added. Example: attack 300 against defence 205 gives 300 *
						// 2000 / 2205 = 272, and 544 on a crit.
						int offset = Math.abs(SceneCanvas.ran.nextInt()) % (10);
						int totalAttack = roles[roleIndex].getBattleTotalAtk();
						totalAttack*=SmsPan.add_atk_def;
						int enemyDEF = enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[5] + enemySprite[roles[roleIndex].targetIndex[0] - 10].defOff_temporary + offset;
						int totalDamage = getTotalDamage(totalAttack, enemyDEF);
						if (totalDamage <= 0)
						{
							// Damage of 0 or less is replaced by half the role's level plus 1, so
							// a hit always does some damage.
							totalDamage = roles[roleIndex].statusData[0] / 2 + 1;
						}
						if (isCrit)
						{
							totalDamage = totalDamage + critAdd * totalDamage / 100;
						}
						int enemyHP = enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0];
						enemyHP -= totalDamage;
						if (enemyHP < 0) enemyHP = 0;
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] = enemyHP;
					}
					//技能
					else if (roles[roleIndex].playerNextAct == 1)
					{
						//释放技能
						roleUseSkill(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]);
					}
					//道具  
					else if (roles[roleIndex].playerNextAct == 2)
					{
						// Items are used only on role targets, with a valid choosedItem row whose
						// count is above 0.
						if (roles[roleIndex].targetIndex[0] < 10 && canUsedItems != null && roles[roleIndex].choosedItem < canUsedItems.length && canUsedItems[roles[roleIndex].choosedItem][1] > 0)
						{
							MySprite[] sprites = getTargetOfItem();
							if (sprites != null) GameData.useItem(sprites, canUsedItems[roles[roleIndex].choosedItem][0]);
						}
					}
					// Popups come from comparing HP and MP with the baselines stored in
					// startBattle, so all changes this action made are shown.
					createHeadNum(g, 1);
					haveDoAct = true;
				}
			}
			// The hide step runs once per action; the array is created once and kept, with
			// finished entries set to null by drawDeadEnemyDisappearAni.
			if (phaseEffectShow != null && attackStep == phaseEffectShow[3] && !haveDoHide)
			{
				if (disappearAni == null)
				{
					disappearAni = new Animate[enemySprite.length];
				}
				for (byte j = 0; j < enemySprite.length; j++)
				{
					// Only enemies that lost HP during this action and are now at 0 fade out and
					// count as kills.
					if (enemySprite[j].enemy.enBaseData[0] < enemySprite[j].hpLast)
					{
						if (enemySprite[j].enemy.enBaseData[0] <= 0)
						{
							disappearAni[j] = new Animate();
							disappearAni[j].readFile("/battle/disapper.av", "/battle/pics", 0);
							disappearAni[j].xPosition = enemySprite[j].xPosition;
							disappearAni[j].yPosition = enemySprite[j].yPosition;
							Task.updataKillEnemyAmount(enemySprite[j].id); //杀怪处理
						}
					}
				}
				haveDoHide = true;
				return;
			}

		}
	}


    private void drawEffect(Graphics g, int fromX, int fromY, int toX, int toY) {
        // Draws only on steps that have an effectStep row, so the effect appears just on the
        // listed steps.
        if (battleEffectAni == null) {
            return;
        }
        for (short i = 0; effectStep != null && i < effectStep.length; i++) {
            if (effectStep[i][0] == attackStep) {
                byte frame = effectStep[i][1];
                byte recX = effectStep[i][2];
                byte xOffX = effectStep[i][3];
                byte recY = effectStep[i][4];
                byte yOffY = effectStep[i][5];
                battleEffectAni.setFrame(frame);
                // Each row of effectStep is {step, frame, x percent, x offset, y percent, y
                // offset}. The position is a percentage across the rectangle plus a pixel offset.
                // For example, fromX=10, toX=110, recX=50, xOff=5 gives (100*50/100+10)+5 = 65.
                // The result is narrowed to short, so values outside -32768..32767 wrap.
                battleEffectAni.xPosition = (short) ((toX - fromX) * recX / 100 + fromX + xOffX);
                battleEffectAni.yPosition = (short) ((toY - fromY) * recY / 100 + fromY + yOffY);
                battleEffectAni.paint(g);
            }
        }
    }


    private void drawSkillEffect(Graphics g) {
        // Plays each pending status animation next to its target: beside the enemy while a role
        // acts, to the left of the role while an enemy acts. After the last frame the animation is
        // dropped and the row's kind is set to 0.
        if (effectDamage == null) {
            return;
        }
        for (byte i = 0; i < effectDamage.length; i++) {
            if (effectDamage[i] == null || effectDamage[i][0] == 0) {
                continue;
            }
            if (battleState == STATE_PLAYERACT) {
                short enemyX = (short) (enemySprite[i].xPosition + enemySprite[i].battleWidth + 20);
                short enemyY = (short) (enemySprite[i].yPosition - enemySprite[i].battleHeight - 10);
                skillEffectAni[i].setPosition(enemyX, enemyY);
            } else {
                short roleX = (short) (roles[i].bxPosition - roles[i].battleWidth - 20);
                short roleY = (short) (roles[i].byPosition - roles[i].battleHeight);
                skillEffectAni[i].setPosition(roleX, roleY);
            }
            boolean isDone = false;
            if (skillEffectAni[i].getFrame() >= skillEffectAni[i].getFrameLength() - 1) {
                isDone = true;
                skillEffectAni[i] = null;
            } else {
                skillEffectAni[i].paint(g);
                if (SceneCanvas.self.threadStep % 2 == 0) {
                    skillEffectAni[i].nextFrame(false);
                }
            }
            if (isDone) {
                effectDamage[i][0] = 0;
            }
        }
    }


    private void skillEffeDamage() {
        if (effectDamage == null) {
            return;
        }
        if (haveEffectDamage) {
            return;
        }
        // createSkillEffectData fills effectDamage with new int[n][3], so no row is null. In one
        // call every row is applied and the flag ends true, blocking later calls until new effects
        // are queued.
        for (byte i = 0; i < effectDamage.length; i++) {
            if (haveEffectDamage) {
                haveEffectDamage = false;
            }
            if (effectDamage[i] == null) {
                continue;
            }
            if (haveEffectDamage) {
                continue;
            }
            // Popup positions for the acting role, used by draining effects.
            short selfX = (short) (roles[roleIndex].bxPosition - roles[roleIndex].battleWidth / 2 + 10);
            short selfY = (short) (roles[roleIndex].byPosition - roles[roleIndex].battleHeight);

            if (battleState == STATE_PLAYERACT) {
                short enemyX = (short) (enemySprite[i].xPosition + enemySprite[i].battleWidth + 20);
                short enemyY = (short) (enemySprite[i].yPosition - enemySprite[i].battleHeight + 10);
                // Kind 1 is extra damage. changeValue only changes HP that is above 0 and clamps
                // it to between 0 and the max.
                if (effectDamage[i][0] == 1) {
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0],
                                enemySprite[i].enemy.enBaseData[1], -effectDamage[i][1]);
                        if (effectDamage[i][1] > 0) {
                            numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                    enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        }
                    }
                }
                else if (effectDamage[i][0] == 2) {
                    // Kind 2 drains: the role heals by the amount while the enemy loses the same.
                    addHP(roles[roleIndex], effectDamage[i][1]);
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0],
                                enemySprite[i].enemy.enBaseData[1], -effectDamage[i][1]);
                    }
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY,
                                hitHpNum, hitHpNumW, hitHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 3) {
                    // Kind 3 turns the amount into MP for the role and damage to the enemy.
                    addMP(roles[roleIndex], effectDamage[i][1]);
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0],
                                enemySprite[i].enemy.enBaseData[1], -effectDamage[i][1]);
                    }
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY, mpNum, mpNumW, mpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 4) {
                    // Kind 4 drains both: the role gains the amount as HP and MP, and the enemy
                    // loses it from both.
                    addHP(roles[roleIndex], effectDamage[i][1]);
                    addMP(roles[roleIndex], effectDamage[i][1]);
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0],
                                enemySprite[i].enemy.enBaseData[1], -effectDamage[i][1]);
                        enemySprite[i].enemy.enBaseData[2] = changeValue(enemySprite[i].enemy.enBaseData[2],
                                enemySprite[i].enemy.enBaseData[3], -effectDamage[i][1]);
                    }
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX - 20, selfY + 15, mpNum, mpNumW, mpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                enemyX - 20, enemyY + 15, mpNum, mpNumW, mpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 5) {
                    // Kind 5 lowers the enemy's attack for [1] rounds by [2]. The change is
                    // subtracted, so repeated hits stack until the counter runs out and
                    // changeTurnEffect resets it to 0.
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        enemySprite[i].goAround_attOff = (byte) effectDamage[i][1];
                        enemySprite[i].attOff_temporary -= (short) effectDamage[i][2];
                    }
                } else if (effectDamage[i][0] == 6) {
                    // Kind 6 trades HP: the role pays [1] and the enemy loses [2].
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        roles[roleIndex].statusData[3] = changeValue(roles[roleIndex].statusData[3],
                                roles[roleIndex].getBattleTotalHPMax(), -effectDamage[i][1]);
                        enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0],
                                enemySprite[i].enemy.enBaseData[1], -effectDamage[i][2]);
                        if (effectDamage[i][1] > 0) {
                            numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                    selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                        }
                        if (effectDamage[i][2] > 0) {
                            numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][2]),
                                    enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        }
                    }
                } else if (effectDamage[i][0] == 7) {
                    // Kind 7 kills: the popup shows all remaining HP before it is set to 0.
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(enemySprite[i].enemy.enBaseData[0])
                                , enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        enemySprite[i].enemy.enBaseData[0] = 0;
                    }
                } else if (effectDamage[i][0] == 8) {
                    // Kind 8 stuns the enemy for [1] rounds.
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        enemySprite[i].goAround_stop_act = (byte) effectDamage[i][1];
                    }
                }
            } else {
                // Enemy side: the acting enemy is the drain source, and i is a role slot.
                selfX = (short) (enemySprite[enemyIndex].xPosition + enemySprite[enemyIndex].battleWidth - 10);
                selfY = (short) (enemySprite[enemyIndex].yPosition - enemySprite[enemyIndex].battleHeight - 10);
                short roleX = (short) (roles[i].bxPosition - roles[i].battleWidth / 2 - 35);
                short roleY = (short) (roles[i].byPosition - roles[i].battleHeight + 25);
                if (effectDamage[i][0] == 1) {
                    if (roles[i].statusData[3] > 0) {
                        roles[i].statusData[3] = changeValue(roles[i].statusData[3],
                                roles[i].getBattleTotalHPMax(), -effectDamage[i][1]);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                roleX, roleY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                    }
                }
                else if (effectDamage[i][0] == 2) {
                    if (roles[i].statusData[3] > 0) {
                        roles[i].statusData[3] = changeValue(roles[i].statusData[3],
                                roles[i].getBattleTotalHPMax(), -effectDamage[i][1]);
                    }
                    // A drain heals the enemy by the amount, even when the role was already dead.
                    enemySprite[enemyIndex].enemy.enBaseData[0] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[0],
                            enemySprite[enemyIndex].enemy.enBaseData[1], effectDamage[i][1]);
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                roleX, roleY,
                                bigHpNum, bigHpNumW, bigHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 3) {
                    if (roles[i].statusData[3] > 0) {
                        roles[i].statusData[3] = changeValue(roles[i].statusData[3],
                                roles[i].getBattleTotalHPMax(), -effectDamage[i][1]);
                    }
                    enemySprite[enemyIndex].enemy.enBaseData[2] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[2],
                            enemySprite[enemyIndex].enemy.enBaseData[3], effectDamage[i][1]);
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                roleX, roleY,
                                bigHpNum, bigHpNumW, bigHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY, mpNum, mpNumW, mpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 4) {
                    if (roles[i].statusData[3] > 0) {
                        roles[i].statusData[3] = changeValue(roles[i].statusData[3],
                                roles[i].getBattleTotalHPMax(), -effectDamage[i][1]);
                        roles[i].statusData[5] = changeValue(roles[i].statusData[5],
                                roles[i].getBattleTotalMPMax(), -effectDamage[i][1]);
                    }
                    enemySprite[enemyIndex].enemy.enBaseData[0] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[0],
                            enemySprite[enemyIndex].enemy.enBaseData[1], effectDamage[i][1]);
                    enemySprite[enemyIndex].enemy.enBaseData[2] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[2],
                            enemySprite[enemyIndex].enemy.enBaseData[3], effectDamage[i][1]);
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                roleX, roleY,
                                bigHpNum, bigHpNumW, bigHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                roleX + 20, roleY + 20, mpNum, mpNumW, mpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX + 20, selfY + 20, mpNum, mpNumW, mpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 5) {
                    // The role's attack change is subtracted as well, so it stacks in the same
                    // way.
                    if (roles[i].statusData[3] > 0) {
                        roles[i].goAround_attOff = (byte) effectDamage[i][1];
                        roles[i].attOff_temporary -= effectDamage[i][2];
                    }
                } else if (effectDamage[i][0] == 6) {
                    if (roles[i].statusData[3] > 0) {
                        enemySprite[enemyIndex].enemy.enBaseData[0] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[0],
                                enemySprite[enemyIndex].enemy.enBaseData[1], -effectDamage[i][1]);
                        roles[i].statusData[3] = changeValue(roles[i].statusData[3],
                                roles[i].getBattleTotalHPMax(), -effectDamage[i][2]);
                        if (effectDamage[i][1] > 0) {
                            numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                    selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                        }
                        if (effectDamage[i][2] > 0) {
                            numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][2]),
                                    roleX, roleY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        }
                    }
                } else if (effectDamage[i][0] == 7) {
                    if (roles[i].statusData[3] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(roles[i].statusData[3])
                                , roleX, roleY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        roles[i].statusData[3] = 0;
                    }
                } else if (effectDamage[i][0] == 8) {
                    if (roles[i].statusData[3] > 0) {
                        roles[i].goAround_stop_act = (byte) effectDamage[i][1];
                    }
                }
            }
            // Marks the pass done; together with the row layout this ends the call with the flag
            // set.
            haveEffectDamage = true;
        }
    }


    private void createHeadNum(Graphics g, int mType) {
        // Type 1 follows a player action: enemy losses show in the big digits on a crit, and role
        // gains and losses show in the small ones. MP popups sit 15 pixels higher when HP also
        // changed. Example: hpLast 120 and HP 85 gives the text -35, with the minus coming from
        // String.valueOf.
        if (mType == 1) {
            for (byte j = 0; j < enemySprite.length; j++) {
                int hpChangeNum = enemySprite[j].enemy.enBaseData[0] - enemySprite[j].hpLast;
                if (hpChangeNum < 0) {
                    if (isCrit) {
                        numEffect = addHeadNum(numEffect, String.valueOf(hpChangeNum),
                                enemySprite[j].xPosition,
                                enemySprite[j].yPosition - enemySprite[j].battleHeight - 10,
                                bigHpNum, bigHpNumW, bigHpNumH, 0);
                    } else {
                        numEffect = addHeadNum(numEffect, String.valueOf(hpChangeNum),
                                enemySprite[j].xPosition,
                                enemySprite[j].yPosition - enemySprite[j].battleHeight - 10,
                                hitHpNum, hitHpNumW, hitHpNumH, 0);
                    }
                }
                int mpChangeNum = enemySprite[j].enemy.enBaseData[2] - enemySprite[j].mpLast;
                if (mpChangeNum < 0) {
                    numEffect = addHeadNum(numEffect, String.valueOf(mpChangeNum),
                            enemySprite[j].xPosition, enemySprite[j].yPosition - enemySprite[j].battleHeight - 10 - (hpChangeNum != 0 ? 15 : 0),
                            mpNum, mpNumW, mpNumH, 0);
                }
            }
            for (byte j = 0; j < roles.length; j++) {
                int hpChangeNum = roles[j].statusData[3] - roles[j].hpLast;
                if (hpChangeNum > 0) {
                    if (isCrit) {
                        numEffect = addHeadNum(numEffect, "+" + hpChangeNum,
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight,
                                bigHpNum, bigHpNumW, bigHpNumH, 0);
                    } else {
                        numEffect = addHeadNum(numEffect, "+" + hpChangeNum,
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight,
                                hitHpNum, hitHpNumW, hitHpNumH, 0);
                    }
                } else if (hpChangeNum < 0) {
                    numEffect = addHeadNum(numEffect, String.valueOf(hpChangeNum),
                            roles[j].bxPosition,
                            roles[j].byPosition - roles[j].battleHeight,
                            hitHpNum, hitHpNumW, hitHpNumH, 0);
                }

                int mpChangeNum = roles[j].statusData[5] - roles[j].mpLast;
                if (mpChangeNum > 0) {
                    numEffect = addHeadNum(numEffect, "+" + mpChangeNum,
                            roles[j].bxPosition,
                            roles[j].byPosition - roles[j].battleHeight - (hpChangeNum != 0 ? 15 : 0),
                            mpNum, mpNumW, mpNumH, 0);
                }
            }
        }
        // Type 2 follows an enemy action: enemy gains, and for each role either the dodge image or
        // its HP and MP changes.
        if (mType == 2) {
            for (byte j = 0; j < enemySprite.length; j++) {
                int hpChangeNum = enemySprite[j].enemy.enBaseData[0] - enemySprite[j].hpLast;
                if (hpChangeNum > 0) {
                    numEffect = addHeadNum(numEffect, "+" + hpChangeNum,
                            enemySprite[j].xPosition,
                            enemySprite[j].yPosition - enemySprite[j].battleHeight - 10,
                            hitHpNum, hitHpNumW, hitHpNumH, 0);
                }
                int mpChangeNum = enemySprite[j].enemy.enBaseData[2] - enemySprite[j].mpLast;
                if (mpChangeNum > 0) {
                    numEffect = addHeadNum(numEffect, "+" + mpChangeNum,
                            enemySprite[j].xPosition, enemySprite[j].yPosition - enemySprite[j].battleHeight - 10 - (hpChangeNum != 0 ? 15 : 0),
                            mpNum, mpNumW, mpNumH, 0);
                }
            }
            for (byte j = 0; j < roles.length; j++) {
                if (roles[j].dodgeSuccess && roles[j].statusData[3] > 0) {
                    if (dodgeImg == null) {
                        dodgeImg = Pool.getImageFromPool("/battle/miss.png", 1);
                    }
                    if (dodgeImg != null) {
                        // The label is passed as text together with the dodge image, whose glyph
                        // width is half the image width.
                        numEffect = addHeadNum(numEffect, "\u95ea\u907f",
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight,
                                dodgeImg, dodgeImg.getWidth() / 2, dodgeImg.getHeight(), 0);
                    }
                } else {
                    int hpChangeNum = roles[j].statusData[3] - roles[j].hpLast;
                    if (hpChangeNum > 0) {
                        numEffect = addHeadNum(numEffect, "+" + hpChangeNum,
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight,
                                hitHpNum, hitHpNumW, hitHpNumH, 0);
                    } else if (hpChangeNum < 0) {
                        numEffect = addHeadNum(numEffect, String.valueOf(hpChangeNum),
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight,
                                hitHpNum, hitHpNumW, hitHpNumH, 0);
                    }

                    int mpChangeNum = roles[j].statusData[5] - roles[j].mpLast;
                    if (mpChangeNum > 0) {
                        numEffect = addHeadNum(numEffect, "+" + mpChangeNum,
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight - (hpChangeNum != 0 ? 15 : 0),
                                mpNum, mpNumW, mpNumH, 0);
                    } else if (mpChangeNum < 0) {
                        numEffect = addHeadNum(numEffect, String.valueOf(mpChangeNum),
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight - (hpChangeNum != 0 ? 15 : 0),
                                mpNum, mpNumW, mpNumH, 0);
                    }
                }
            }
        }
    }


    private NumberEffects[] addHeadNum(NumberEffects[] numEffect, String word, int x, int y, Image img,
            int imgW, int imgH, int imgSpace) {
        // Digit-image popups; this form passes zero colors.
        return addHeadNum(numEffect, word, x, y, img, imgW, imgH, imgSpace, 0, 0);
    }


    private NumberEffects[] addHeadNum(NumberEffects[] numEffect, String word, int x, int y, int fontColor, int boardColor) {
        // Font popups, with no image.
        return addHeadNum(numEffect, word, x, y, null, 0, 0, 0, fontColor, boardColor);
    }


	

	/** 增加新的头上的数字 */
	private NumberEffects[] addHeadNum(NumberEffects[] numEffect, String word, int x, int y, Image img, int imgW, int imgH, int imgSpace, int fontColor, int boardColor){
		// 获得长度
		NumberEffects[] temp;
		// Returns a new array rather than changing the old one, so callers must store the result.
		// Non-null entries keep their order and the new effect goes last; a null or all-empty
		// input gives a one-element array. Example: {a, null, b} plus c gives {a, b, c}.
		byte showType = 1;
		if(numEffect != null){
			int len = 0;
			for(byte i=0; i<numEffect.length; i++){
				if(numEffect[i] != null){
					len++;
				}
			}
			if(len == 0){
				temp = new NumberEffects[1];
				temp[0] = new NumberEffects(word, x, y, showType);
				if(img != null){
					temp[0].init(img, imgW, imgH, imgSpace);
				}else{
					temp[0].init(fontColor, boardColor);
				}
				return temp;
			}else{
				NumberEffects[] newTemp = new NumberEffects[len];
				int index = 0;
				for(byte i=0; numEffect != null&& i<numEffect.length; i++){
					if(numEffect[i] != null){
						newTemp[index] = numEffect[i];
						index++;
					}
				}
				temp = new NumberEffects[newTemp.length+1];
				System.arraycopy(newTemp, 0, temp, 0, newTemp.length);
				temp[temp.length-1] = new NumberEffects(word, x, y, showType);
				if(img != null){
					temp[temp.length-1].init(img, imgW, imgH, imgSpace);
				}else{
					temp[temp.length-1].init(fontColor, boardColor);
				}
				return temp;
			}
		}else{
			temp = new NumberEffects[1];
			temp[0] = new NumberEffects(word, x, y, showType);
			if(img != null){
				temp[0].init(img, imgW, imgH, imgSpace);
			}else{
				temp[0].init(fontColor, boardColor);
			}
			return temp;
		}
		
	}


	private void drawEnemyAttack(Graphics g){
		// Runs the acting enemy's action from paint. Without a script table the steps default to
		// hit start 5, damage 10 and hit end 13.
		if(!visible){
			return;
		}
		if(enemySprite[enemyIndex].enemy.enBaseData[0] <= 0){
			return;
		}
		int hitStartStep = 5;
		int bloodStep = 10;
		int hitEndStep = 13;
		if(phaseEffectShow != null){
			hitStartStep = phaseEffectShow[0];
			bloodStep = phaseEffectShow[1];
			hitEndStep = phaseEffectShow[2];
		}
		if(enemyNextAct == 0){
			// 攻击

			byte hitOffset = 4;
			// Step 1 moves the enemy 35 pixels left of the target, step hitStart nudges it 4
			// further, hitEnd takes the nudge back, and hitEnd + 2 resets every offset.
			if(attackStep == 1){
				enemySprite[enemyIndex].xoff = (short)(roles[beatRoleIndex].bxPosition - enemySprite[enemyIndex].xPosition - 35);
				enemySprite[enemyIndex].yoff = (short)(roles[beatRoleIndex].byPosition - enemySprite[enemyIndex].yPosition);
			}else if(attackStep == hitStartStep){
				enemySprite[enemyIndex].xoff += hitOffset;
			}else if(attackStep == bloodStep && !haveDoAct){
				// 闪躲
				int dodge = roles[beatRoleIndex].getBattleTotalDodge();
				// The dodge chance is the dodge stat divided by 10, capped at 60 percent. With a
				// chance of 0 the flag keeps the false value set in startBattle.
				byte percent = getCritpercent(dodge);
				if(percent > 0){
					// 计算百分比
					int random = Math.abs(SceneCanvas.ran.nextInt())%100;
					roles[beatRoleIndex].dodgeSuccess = false;
					// random is 0..99 and the test is <, so a percent of p succeeds on p of the
					// 100 values.
					if(random < percent){
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}

				if(!roles[beatRoleIndex].dodgeSuccess){
					// 未闪躲，扣血
					int offset = Math.abs(SceneCanvas.ran.nextInt())%5;
					// Damage uses the enemy's attack plus its temporary change against defence
					// multiplied by SmsPan.add_atk_def, then adds 0 to 4. Example: attack 200
					// against defence 100 gives 200 * 2000 / 2100 = 190, plus the random part.
					int enemyAtk = enemySprite[enemyIndex].enemy.enBaseData[4]+enemySprite[enemyIndex].attOff_temporary;
					int roleDef = roles[beatRoleIndex].getBattleTotalDef()*SmsPan.add_atk_def;
					int reduceHP = getTotalDamage(enemyAtk,roleDef) + offset;
					// Damage of 0 or less becomes a third of the enemy's level plus 1.
					if(reduceHP <= 0){
						reduceHP = enemySprite[enemyIndex].enemy.enBaseData[9]/3 +1;
					}
					roles[beatRoleIndex].statusData[3] -= reduceHP;
					if(roles[beatRoleIndex].statusData[3] < 0){
						roles[beatRoleIndex].statusData[3] = 0;

					}
				}
				createHeadNum(g, 2);
				haveDoAct = true;
			}else if(attackStep == hitEndStep){
				enemySprite[enemyIndex].xoff -= hitOffset;
			}else if(attackStep == hitEndStep+2){
				enemySprite[enemyIndex].xoff = 0;
				enemySprite[enemyIndex].yoff = 0;
				roles[beatRoleIndex].xoff = 0;
				roles[beatRoleIndex].yoff = 0;
				haveDoHide = true;
			}

			// A target that did not dodge shakes 7 pixels on even steps from hitStart to the
			// damage step, and the effect is drawn toward it.
			if(!roles[beatRoleIndex].dodgeSuccess){
				if(attackStep >= hitStartStep && attackStep <= bloodStep){
					byte xoff;
					if(((attackStep-hitStartStep)%2) == 0){
						xoff = 7;
					}else{
						xoff = 0;
					}
					roles[beatRoleIndex].xoff = xoff;
				}
				drawEffect(g,enemySprite[enemyIndex].xPosition,enemySprite[enemyIndex].yPosition,roles[beatRoleIndex].bxPosition,roles[beatRoleIndex].byPosition);
			}
		}else if(enemyNextAct == 1){

			// For a skill the enemy leans 5 pixels forward at step 1, uses the skill at the damage
			// step and returns at hitEnd.
			if((attackStep == 1) && !haveDoAct){
				enemySprite[enemyIndex].xoff = 5;
			}
			if((attackStep == bloodStep) && !haveDoAct){
				enemyUseSkill(enemyChoosedSkillNum);
				haveDoAct = true;
				createHeadNum(g, 2);
			}else if(attackStep == (hitEndStep)){
				enemySprite[enemyIndex].xoff = 0;
				roles[beatRoleIndex].xoff = 0;
				roles[beatRoleIndex].yoff = 0;
				haveDoHide = true;
			}

			if(enemyChoosedSkillNum > 0){
				short skillNumberIndex = Skill.getSkNumberIndex(enemyChoosedSkillNum);
				if(skillNumberIndex>=0){
					short enemyX = enemySprite[enemyIndex].xPosition;
					short enemyY = enemySprite[enemyIndex].yPosition;
					short roleX = roles[beatRoleIndex].bxPosition;
					short roleY = roles[beatRoleIndex].byPosition;
					// A single-target skill shakes only the beaten role; any other range shakes
					// every role that did not dodge and aims the effect at the screen center.
					if(Skill.skRangeArr[skillNumberIndex] == 1){
						// 单体
						if(!roles[beatRoleIndex].dodgeSuccess){
							if(attackStep >= hitStartStep && attackStep <= bloodStep){
								byte xoff;
								if(((attackStep-hitStartStep)%2) == 0){
									xoff = 7;
								}else{
									xoff = 0;
								}
								roles[beatRoleIndex].xoff = xoff;
							}
						}
					}else{
						// 群攻，都震
						for(byte i=0; roles != null && i<roles.length; i++){
							if(!roles[i].dodgeSuccess){
								if(attackStep >= hitStartStep && attackStep <= bloodStep){
									byte xoff;
									if(((attackStep-hitStartStep)%2) == 0){
										xoff = 7;
									}else{
										xoff = 0;
									}
									roles[i].xoff = xoff;
								}
							}
						}
						roleX = (short)(width>>1);
						roleY = (short)(height>>1);
					}
					drawEffect(g,enemyX,enemyY,roleX,roleY);
				}
			}
		}
	}
	
	
	public void battleRecover(){
		// Clears cooldowns and every round-based effect on the roles, so none carries into the
		// next battle; win and lose both call it. Enemies are not touched.
		for(byte i=0; roles != null && i<roles.length; i++){
			for(byte j=0; roles[i].battleRealSkill != null && j<roles[i].battleRealSkill.length; j++){
				roles[i].battleRealSkill[j].curStopTime = 0;
			}
			
			roles[i].goAround_stop_act = 0;
			roles[i].attOff_temporary = 0;
			roles[i].goAround_attOff = 0;
			
			roles[i].goAround_defOff = 0;
			roles[i].defOff_temporary = 0;
			
			roles[i].goAround_dodgeOff = 0;
			roles[i].dodgeOff_temporary = 0;
		}
	}

	
	public void win(){
		// Story battles only show the victory text. Otherwise experience is given per role, money
		// is pooled, drops are rolled, and artifacts gain points.
		battleRecover();
		Main.self.playMusic(GameData.BATTLE_WIN, 1, Config.musicVolumn);
		battleOverInfo = new ColorfulText();
		battleOverInfo.setPosotion(8, 8);
		battleOverInfo.setSize(width-battleOverInfo.x*2, height/2-battleOverInfo.y*2);
		if(SceneCanvas.self.game.eventManager.storyBattle){
			battleOverInfo.addText("战斗胜利", null, Artifacts.color1[0]);
			setBattleOverInfo();
			battleState = STATE_WIN;
			return;
		}
		// 人物经验
		int money = 0;
		// levelRan sums a percent for each pair of earning role and enemy; it scales every drop
		// chance below.
		short levelRan = 0;
		boolean isOutLVLimit = false;// 是否有人物达到等级上限
		// Artifact bonus percent, applied to both experience and money.
		short addMoneyExpPercent = Artifacts.getArAddMoneyExp();
		// A role earns only below the level cap, or at or above it once the cap is bought, and
		// only if alive or dbTraining is set.
		for(byte i=0; i<roles.length; i++){
			//超上限判断
			if((SmsPan.isBuyLvLimit && (roles[i].statusData[0]>=SmsPan.lvLimit))
					||(roles[i].statusData[0]<SmsPan.lvLimit)){
				if(roles[i].statusData[3] > 0 || SmsPan.dbTraining){
					int exp = 0;
					if(!SmsPan.isNoAmerce){
						for(byte j=0; enemySprite != null && j<enemySprite.length; j++){
							// 比较等级
							if(roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9] < -3){
								// 敌人等级高，+20%
								exp += enemySprite[j].enemy.enBaseData[7] * 120 / 100;
								// With diff = role level minus enemy level: below -3 gives 120
								// percent, -3 to 3 gives 100, 4 to 5 gives 80, 6 to 8 gives 50,
								// and above 8 gives 1 exp and 1 money. Example: level 10 against
								// 15 with exp 100 gives 120.
								money += enemySprite[j].enemy.enBaseData[8] * 120 / 100;
								levelRan += 120;
								continue;
							}
							if((roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9]>=-3) && (roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9]<=3)){
								exp += enemySprite[j].enemy.enBaseData[7];
								money += enemySprite[j].enemy.enBaseData[8];
								levelRan += 100;
								continue;   
							}
							if((roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9]>3) && (roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9]<=5)){
								// 人物等级高，-20%
								exp += enemySprite[j].enemy.enBaseData[7] * 80 / 100;
								money += enemySprite[j].enemy.enBaseData[8] * 80 / 100;
								levelRan += 80;
								continue;
							}
							if((roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9]>5) && (roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9]<=8)){
								// 人物等级高，减半
								exp += enemySprite[j].enemy.enBaseData[7] /2;
								money += enemySprite[j].enemy.enBaseData[8] / 2;
								levelRan += 50;
								continue;
							}
							if(roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9] > 8){
								// 等级差过大，只加1
								exp += 1;
								money += 1;
								levelRan += 50;
								continue;
							}
						}
					}else{
						// With isNoAmerce, a higher-level role takes no cut: anything not below -3
						// gives full rewards.
						for(byte j=0; enemySprite != null && j<enemySprite.length; j++){
							// 比较等级
							if(roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9] < -3){
								// 敌人等级高，+20%
								exp += enemySprite[j].enemy.enBaseData[7] * 120 / 100;
								money += enemySprite[j].enemy.enBaseData[8] * 120 / 100;
								levelRan += 120;
							}else{
								exp += enemySprite[j].enemy.enBaseData[7];
								money += enemySprite[j].enemy.enBaseData[8];
								levelRan += 100;
							}
						}
					}
	
					if(exp > 0){
						if(SmsPan.dbExp[2] > 1){
							//收益
							exp = exp * SmsPan.dbExp[2];
							// The experience multiplier applies first, then the artifact bonus.
							// Example: 100 at double with a 10 percent bonus gives 220.
							exp += exp * addMoneyExpPercent / 100;
							battleOverInfo.addText(roles[i].name+"获得"+SmsPan.dbExp[2]+"倍经验"+exp, null, Artifacts.color1[2]);
						}else{
							//收益
							exp += exp * addMoneyExpPercent / 100;
							battleOverInfo.addText(roles[i].name+"获得经验"+exp, null, Artifacts.color1[2]);
						}
					
						roles[i].statusData[1] += exp;
						short lvUpBeforeLV = (short)roles[i].statusData[0];
						// statusData[1] is current exp, [2] the exp needed and [0] the level. The
						// loop can raise several levels and keeps the remainder. Example: level 10
						// needs getNextExp(10) = 1140.
						while(roles[i].statusData[1] >= roles[i].statusData[2]){
							roles[i].statusData[0]++;
							roles[i].statusData[1] -= roles[i].statusData[2];
							roles[i].statusData[2] = getNextExp(roles[i].statusData[0]);
						}
						byte vary = (byte)(roles[i].statusData[0] - lvUpBeforeLV);
						// vary is how many levels were gained; 0 when none.
						Task.roleUpDate3(roles[i], vary, battleOverInfo,0);
					}
				}			
				
			}else{
				battleOverInfo.addText(roles[i].name+"已达"+SmsPan.lvLimit+"级上限，无法升级", null, 0xff0000);
				isOutLVLimit = true;
			}
		}
		if(isOutLVLimit){
			battleOverInfo.addText("请开启等级上限功能", null, 0xff0000);
		}
		GameData.updateRoleData(roles);
		//钱
		money /= roles.length;
		// Money was added once per earning role, and the sum is divided by the full party size.
		// Example: two roles each adding 50 from one enemy gives 100 / 2 = 50.
		if(money > 0){
			if(SmsPan.dbCimelia[2] > 1){
				money = money * SmsPan.dbCimelia[2];
				money += money *addMoneyExpPercent/100;
				battleOverInfo.addText("获得"+SmsPan.dbCimelia[2]+"倍银两"+money, null, Artifacts.color1[2]);
			}else{
				money += money * addMoneyExpPercent / 100;
				battleOverInfo.addText("获得银两"+money, null, Artifacts.color1[2]);
			}
		}
		GameData.money += money;
		
		// 装备
		GameData.readItemData();
		// levelRan becomes an average over every pair of enemy and role. Example: 2 roles, 1
		// enemy, 120 and 100 gives 110.
		levelRan /= enemySprite.length*roles.length;
		boolean pointOutEquipOverStep = false;
		for(byte i=0; enemySprite != null && i<enemySprite.length; i++){
			for(byte j=0; enemySprite[i].enemy.enEq != null && j<enemySprite[i].enemy.enEq.length; j++){
				// 装备格满了则不能再添加装备
				if(GameData.getEquipSum() < GameData.equipBoxSum){
					// 随机
					boolean addEquip = false;
					// Without a chance row, no equipment drops.
					if(enemySprite[i].enemy.enEqRnd != null && j < enemySprite[i].enemy.enEqRnd.length){
						// 有随即几率数据，是否达到可添参数
						byte equipType = 0;
						if(enemySprite[i].enemy.enEqType != null && j < enemySprite[i].enemy.enEqType.length){
							equipType = enemySprite[i].enemy.enEqType[j];
						}
						// The enemy's rank must reach the entry's type, so a type 2 entry needs at
						// least an elite of type 2.
						if(enemySprite[i].enemy.enType >= equipType){
							// Chances are per thousand: the base rises by the artifact percent,
							// then percentToAmend, then levelRan percent, and a roll of 0 to 999
							// at or below the result drops it. Example: base 50, no bonus,
							// levelRan 110 gives 55, so 56 of 1000 rolls succeed.
							int gl = enemySprite[i].enemy.enEqRnd[j];
							short add = Artifacts.getArAddCimelia();
							gl += gl*add/100;
							gl = percentToAmend(gl);
							int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 1000;
							gl = gl * levelRan / 100;
							if(rnd <= gl){
								addEquip = true;
							}else{
								addEquip = false;
							}
						}
					}
					if(addEquip){
						short equipNumberIndex = Equip.getEqNumberIndex(enemySprite[i].enemy.enEq[j]);
						if(equipNumberIndex >= 0){
								// Rank rolls add 200 for each purchase counted in buyGTimes; eqPro
								// are percents times 10. Example: eqPro {70, 25, 5} gives rank 1
								// up to 700, 2 up to 950 and 3 up to 1000, and anything above
								// falls back to rank 1.
								int rand = MyTools.getRandInt(1, 1000);
								String tipInfo;
								byte rank;
								if(SmsPan.buyGTimes > 0){
									//收益
									rand += 20 * 10 * SmsPan.buyGTimes;
								}	
								if(rand <= Equip.eqPro[0]*10){
									rank = 1;
									tipInfo = "获得"+Equip.eqNameArr[equipNumberIndex]+"(普通)";
								}else if(rand <= (Equip.eqPro[0]+Equip.eqPro[1])*10){
									rank = 2;
									tipInfo = "获得"+Equip.eqNameArr[equipNumberIndex]+"(精致)";
								}else if(rand <= (Equip.eqPro[0]+Equip.eqPro[1]+Equip.eqPro[2])*10){
									rank = 3;
									tipInfo = "获得"+Equip.eqNameArr[equipNumberIndex]+"(天赐)";
								}else{
									rank = 1;
									tipInfo = "获得"+Equip.eqNameArr[equipNumberIndex]+"(普通)";
								}
								GameData.addEquipToBag(enemySprite[i].enemy.enEq[j], rank);
								battleOverInfo.addText(tipInfo, null, Equip.wordsColor[rank-1]);
						}
					}
				}else{
					// 格子不足,那么其他怪物的装备全都不会出现了
					if(!pointOutEquipOverStep){
						battleOverInfo.addText("包裹中装备格子不够，请及时清理", null, 0xff0000);
					}
					// break stops only this enemy's equipment; the flag keeps the warning to one
					// line across enemies.
					pointOutEquipOverStep = true;
					break;
				}
			}
			// 道具
			for(byte j=0; enemySprite[i].enemy.enIt != null && j<enemySprite[i].enemy.enIt.length; j++){
				short itemNumberIndex = GameData.getItemNumberIndex(enemySprite[i].enemy.enIt[j]);
				if(itemNumberIndex>=0){
					boolean isAllow = false;
					// Task items (type 4) drop only while an active task (state 1) asks for them
					// and fewer than needed are owned.
					if(GameData.itemType[itemNumberIndex] == 4){
						// 任务道具，看看有没任务
						for(byte k=0; GameData.tasks != null && k<GameData.tasks.length; k++){
							if(GameData.tasks[k].state == 1 && GameData.tasks[k].getItems != null){
								for(byte p=0; p<GameData.tasks[k].getItems.length; p++){
									if(GameData.tasks[k].getItems[p][0] == enemySprite[i].enemy.enIt[j]){
										if(GameData.getItemCount(GameData.tasks[k].getItems[p][0]) < GameData.tasks[k].getItems[p][1]){
											isAllow = true;
										}
									}
								}
							}
						}
					}else{
						isAllow = true;
					}
					
					if(isAllow){
						// 随机
						boolean addItem = false;
						if(enemySprite[i].enemy.enItRnd != null && j < enemySprite[i].enemy.enItRnd.length){
							// 有随即几率数据，是否达到可添参数
							byte itemType = 0;
							if(enemySprite[i].enemy.enItType != null && j < enemySprite[i].enemy.enItType.length){
								itemType = enemySprite[i].enemy.enItType[j];
							}
							if(enemySprite[i].enemy.enType >= itemType){
								int gl = enemySprite[i].enemy.enItRnd[j];
								short add = Artifacts.getArAddCimelia();
								gl += gl*add/100;
								gl = percentToAmend(gl);
								int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 1000;
								gl = gl * levelRan / 100;
								if(rnd <= gl){
									addItem = true;
								}else{
									addItem = false;
								}
							}
						}
						if(addItem){
							// Task items ignore the item bag limit.
							if(GameData.getItemSum() < GameData.itemBoxSum || GameData.itemType[itemNumberIndex] == 4){
								GameData.addItem(enemySprite[i].enemy.enIt[j], 1);
								battleOverInfo.addText("获得"+GameData.itemLib[itemNumberIndex], null, Artifacts.color1[3]);
							}
						}
					}
				}
			}
			// 特殊物品
			for(byte j=0; enemySprite[i].enemy.enSt != null && j<enemySprite[i].enemy.enSt.length; j++){
				// Special stuff drops unless a chance row exists and its roll fails.
				boolean addStuff = true;
				if(enemySprite[i].enemy.enStRnd != null && j < enemySprite[i].enemy.enStRnd.length){
					// 有随即几率数据，是否达到可添参数
					int gl = enemySprite[i].enemy.enStRnd[j];
					short add = Artifacts.getArAddCimelia();
					gl += gl*add/100;
					gl = percentToAmend(gl);
					int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 1000;
					gl = gl * levelRan / 100;
					if(rnd <= gl){
						addStuff = true;
					}else{
						addStuff = false;
					}
				}
				if(addStuff){
					GameData.addStuff(enemySprite[i].enemy.enSt[j], 1);
					// The stuff number divided by 10 picks the name and its last digit minus 1
					// picks the color. Example: 123 gives name 12 and color 2.
					battleOverInfo.addText("获得"+GameData.stuffLib[enemySprite[i].enemy.enSt[j]/10], null, Equip.wordsColor[enemySprite[i].enemy.enSt[j]%10-1]);
				}
			}
		}
		// 每次战斗胜利，出战人物的法宝加2点灵力点
		if(GameData.artifacts != null){
			// Each artifact owned by a role in this battle and below max level gains 2 points, and
			// update() may raise its level.
			byte count = (byte)GameData.artifacts.length;
			for(byte k=0; k<count;k++){
				if(GameData.artifacts[k] !=null){
					if(GameData.artifacts[k].isHave){
						if(GameData.artifacts[k].level < Artifacts.maxLevel){//最大等级
							// 法宝所属人物是否出战
							boolean ownerInBattle = false;
							for(byte i=0; i<roles.length; i++){
								if(GameData.artifacts[k].roleId == roles[i].id){
									ownerInBattle = true;
									break;
								}
							}
							if(ownerInBattle){
								//增加灵力点
								GameData.artifacts[k].curExp += 2;
								battleOverInfo.addText(GameData.artifacts[k].name+" 灵力点 +"+2, null, Artifacts.color1[2]);
								//判断是否要升级
								if(GameData.artifacts[k].update()){
									battleOverInfo.addText(GameData.artifacts[k].name+" 升到 "+GameData.artifacts[k].level+"级", null, Artifacts.color1[3]);
								}
							}
						}
					}
				}
			}
		}
		// An empty summary still gets one line.
		if(battleOverInfo.getTextTotalRows() <= 0){
			battleOverInfo.addText("战斗结束", null, Artifacts.color1[0]);
		}
		
		setBattleOverInfo();
		
		battleState = STATE_WIN;
	}


	private void setBattleOverInfo()
	{
		// Shrinks the view to the text when the text is shorter, then splits it into pages for
		// drawTextByPage.
		if (this.battleOverInfo != null)
		{
			if (this.battleOverInfo.getTextH() < this.battleOverInfo.heightOfView)
			{
				this.battleOverInfo.heightOfView = this.battleOverInfo.getTextH();
			}
			this.battleOverInfo.setTextPageCount();
		}
	}


	// Shell sort in descending order of the value at compIndex.
	private void sort(short[][] rows, byte compIndex)
	{
		if (rows != null)
		{
			int n = rows.length;
			// The gap halves each pass: for 4 rows the gaps are 2 and then 1, and the last pass
			// with gap 1 is an insertion sort that finishes the order. The row arrays are moved as
			// references.
			for (int step = n / 2; step != 0; step /= 2)
			{
				for (int i = step; i < n; i++)
				{
					short[] temp = rows[i];
					int pointer = i - step;
					for (short[] prev = rows[pointer]; (temp[compIndex] > prev[compIndex]) && (pointer >= 0) && (pointer < n);)
					{
						rows[pointer + step] = rows[pointer];
						pointer -= step;
						// The loop condition reads rows[pointer] before it checks the range, so
						// this break must stop the walk as soon as pointer leaves the array.
						if ((pointer < 0) || (pointer >= n))
						{
							break;
						}
						prev = rows[pointer];
					}

					// Drops the held row into the slot left by the shifts. With the strict '>' in
					// the loop condition, equal keys are never moved past each other within a
					// pass.
					rows[pointer + step] = temp;
				}

			}

		}

	}


	private void createSkillEffectData(byte effNum, byte skLevel, int totalAttack, int totalDamage, int totalDEF, byte type, byte SpIndex)
	{
		// Queues one side effect for target slot SpIndex. The array side follows the acting side:
		// a role actor gives enemyCount slots, an enemy actor roles.length. Pending popups are
		// dropped and haveEffectDamage cleared so skillEffeDamage applies the new rows once.
		short effIndex = Skill.getEffectIndex(effNum);
		if (effIndex >= 0)
		{
			this.haveEffectDamage = false;
			this.numEffect = null;
			if (this.effectDamage == null)
			{
				if (this.queue[this.battleIndex][0] < 10)
				{
					this.effectDamage = new int[this.enemyCount][3];
				}
				else
				{
					this.effectDamage = new int[this.roles.length][3];
				}

			}

			if (this.skillEffectAni == null)
			{
				if (this.queue[this.battleIndex][0] < 10)
				{
					this.skillEffectAni = new Animate[this.enemyCount];
				}
				else
				{
					this.skillEffectAni = new Animate[this.roles.length];
				}

			}
			// Each slot's status animation object is reused, and the file is read again and reset
			// to frame 0.
			if (this.skillEffectAni[SpIndex] == null)
			{
				this.skillEffectAni[SpIndex] = new Animate();
			}

			// When the table entry is not "0", readFile gets the extra name pair wenzi17.gf and
			// the entry plus .gf.
			if (!Skill.skSpAvArr[effIndex].equals("0"))
			{
				this.skillEffectAni[SpIndex].readFile("/battle/sktexiao01.av", "/battle/pics/", new String[] { "wenzi17.gf" }, new String[] { Skill.skSpAvArr[effIndex] + ".gf" }, 1);
			}
			else
			{
				this.skillEffectAni[SpIndex].readFile("/battle/sktexiao01.av", "/battle/pics/", 1);
			}

			this.skillEffectAni[SpIndex].setFrame(0);
			// Effect numbers map to kinds: 1, 2, 5, 7, 9 and 11 are extra damage (kind 1), 3
			// drains HP (2), 4 drains MP (3), 6 drains both (4), 8 lowers attack (5), 10 trades HP
			// (6), 12 stuns (8) and 13 kills (7). Effects 8 and 12 apply only when a role is
			// acting (type 1).
			if (effNum == 1)
			{
				this.effectDamage[SpIndex][0] = 1;
				this.effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel);
			}
			else if (effNum == 2)
			{
				// Percent of attack. Example: 20 with attack 300 gives 60.
				this.effectDamage[SpIndex][0] = 1;
				this.effectDamage[SpIndex][1] = (getEffectDamage(effNum, skLevel) * totalAttack / 100);
			}
			else if (effNum == 3)
			{
				this.effectDamage[SpIndex][0] = 2;
				this.effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel);
			}
			else if (effNum == 4)
			{
				this.effectDamage[SpIndex][0] = 3;
				this.effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel);
			}
			else if (effNum == 5)
			{
				this.effectDamage[SpIndex][0] = 1;
				// The table value lowers the defence by a percentage. The bonus is the difference between
				// damage at the lowered defence and the damage already dealt. For example, 25 with
				// totalDEF 200 gives def 150.
				int def = totalDEF - getEffectDamage(effNum, skLevel) * totalDEF / 100;
				int lowDefDamage = getTotalDamage(totalAttack, def);
				this.effectDamage[SpIndex][1] = Math.abs(lowDefDamage - totalDamage);
			}
			else if (effNum == 6)
			{
				this.effectDamage[SpIndex][0] = 4;
				this.effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel);
			}
			else if (effNum == 7)
			{
				this.effectDamage[SpIndex][0] = 1;
				// Percent of the damage just dealt. Example: 50 with damage 272 gives 136.
				this.effectDamage[SpIndex][1] = (getEffectDamage(effNum, skLevel) * totalDamage / 100);
			}
			else if ((effNum == 8) && (type == 1))
			{
				this.effectDamage[SpIndex][0] = 5;
				byte cycle = getEffectCycle(effNum, skLevel);
				// The attack cut is a percent of the enemy's base attack; it lasts getEffectCycle
				// rounds.
				int attack = this.enemySprite[SpIndex].enemy.enBaseData[4] * getEffectDamage(effNum, skLevel) / 100;
				this.effectDamage[SpIndex][1] = cycle;
				this.effectDamage[SpIndex][2] = attack;
			}
			else if (effNum == 9)
			{
				this.effectDamage[SpIndex][0] = 1;
				this.effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel);
			}
			else if (effNum == 10)
			{
				this.effectDamage[SpIndex][0] = 6;
				// Example: 20 percent of a 500 HP max gives 100 for the user to pay, and
				// getEffectDamage2 at 50 gives 50 damage to the target. When an enemy acts, its
				// own HP max is used.
				int HP = getEffectDamage(effNum, skLevel) * this.roles[this.roleIndex].getBattleTotalHPMax() / 100;
				if (type == 2)
				{
					HP = getEffectDamage(effNum, skLevel) * this.enemySprite[this.enemyIndex].enemy.enBaseData[1] / 100;
				}
				int dgeHp = getEffectDamage2(effNum, skLevel) * HP / 100;
				this.effectDamage[SpIndex][1] = HP;
				this.effectDamage[SpIndex][2] = dgeHp;
			}
			else if (effNum == 11)
			{
				this.effectDamage[SpIndex][0] = 1;
				if (type == 1)
				{
					// Percent of the target's current HP.
					this.effectDamage[SpIndex][1] = (getEffectDamage(effNum, skLevel) * this.enemySprite[SpIndex].enemy.enBaseData[0] / 100);
				}
				else
				{
					this.effectDamage[SpIndex][1] = (getEffectDamage(effNum, skLevel) * this.roles[SpIndex].statusData[3] / 100);
				}
			}
			else if ((effNum == 12) && (type == 1))
			{
				this.effectDamage[SpIndex][0] = 8;
				byte cycle = getEffectCycle(effNum, skLevel);
				this.effectDamage[SpIndex][1] = cycle;
			}
			else if (effNum == 13)
			{
				this.effectDamage[SpIndex][0] = 7;
			}
		}
	}


	private void roleUseSkill(Skill sk)
	{
		short skIndex = Skill.getSkNumberIndex(sk.number);
		if (skIndex >= 0)
		{
			// MP is spent here, after the check in startBattle.
			int consumeMP = Skill.getMpOfUse(this.roles[this.roleIndex], sk.number, sk.level, (byte) 1);
			this.roles[this.roleIndex].statusData[5] -= consumeMP;
			// The cooldown is set one higher because the newTurn that ends this round counts it
			// down once. Example: stopMaxTime 2 gives 3, so the skill is greyed in the next two
			// command phases and usable in the third.
			if (sk.stopMaxTime > 0)
			{
				sk.curStopTime = (byte) (sk.stopMaxTime + 1);
			}
			if (Skill.getSkillType(sk.number)[0] == 1)
			{
				// Attack skills use the skill's total attack multiplied by SmsPan.add_atk_def,
				// with the same defence formula, floor and crit as a normal attack, but no random
				// defence part.
				int totalAttack = Skill.getTotalAttack(this.roles[this.roleIndex], sk.number, sk.level, (byte) 1) * SmsPan.add_atk_def;
				if (Skill.skRangeArr[skIndex] == 1)
				{
					int enemyDEF = this.enemySprite[(this.roles[this.roleIndex].targetIndex[0] - 10)].enemy.enBaseData[5] + this.enemySprite[(this.roles[this.roleIndex].targetIndex[0] - 10)].defOff_temporary;
					int damage = getTotalDamage(totalAttack, enemyDEF);
					if (damage <= 0)
					{
						damage = this.roles[this.roleIndex].statusData[0] / 2 + 1;
					}
					if (this.isCrit)
					{
						damage += this.critAdd * damage / 100;
					}
					this.enemySprite[(this.roles[this.roleIndex].targetIndex[0] - 10)].enemy.enBaseData[0] -= damage;
					// A side effect is rolled only when the target survives and the skill has one.
					if (this.enemySprite[(this.roles[this.roleIndex].targetIndex[0] - 10)].enemy.enBaseData[0] <= 0)
					{
						this.enemySprite[(this.roles[this.roleIndex].targetIndex[0] - 10)].enemy.enBaseData[0] = 0;
					}
					else if (Skill.skSpArr[skIndex] > 0)
					{
						byte odds = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
						if (odds <= getEffectOdds(Skill.skSpArr[skIndex], sk.level))
						{
							createSkillEffectData(Skill.skSpArr[skIndex], sk.level, totalAttack, damage, enemyDEF, (byte) 1, (byte) (this.roles[this.roleIndex].targetIndex[0] - 10));
						}
					}
				}
				else
				{
					// Area attack skills hit every enemy slot, including dead ones, whose HP stays
					// at 0.
					for (byte i = 0; (this.enemySprite != null) && (i < this.enemySprite.length); i++)
					{
						int enemyDEF = this.enemySprite[i].enemy.enBaseData[5] + this.enemySprite[i].defOff_temporary;
						int damage = getTotalDamage(totalAttack, enemyDEF);
						if (damage <= 0)
						{
							damage = this.roles[this.roleIndex].statusData[0] / 2 + 1;
						}
						if (this.isCrit)
						{
							damage += this.critAdd * damage / 100;
						}
						this.enemySprite[i].enemy.enBaseData[0] -= damage;
						if (this.enemySprite[i].enemy.enBaseData[0] <= 0)
						{
							this.enemySprite[i].enemy.enBaseData[0] = 0;
						}
						else
						{
							// Each surviving enemy gets its own side effect roll.
							byte odds = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
							if (odds <= getEffectOdds(Skill.skSpArr[skIndex], sk.level))
							{
								createSkillEffectData(Skill.skSpArr[skIndex], sk.level, totalAttack, damage, enemyDEF, (byte) 1, i);
							}
						}
					}
				}
			}
			else if (Skill.getSkillType(sk.number)[0] == 2)
			{
				// Support skills use the skill's assist value times SmsPan.add_atk_def, and a crit
				// raises it too.
				int totalDamage = Skill.getTotalAssistant(this.roles[this.roleIndex], sk.number, sk.level) * SmsPan.add_atk_def;
				if (this.isCrit)
				{
					totalDamage += this.critAdd * totalDamage / 100;
				}
				byte cycle = Skill.getGoAround(this.roles[this.roleIndex], sk.number, sk.level);
				if (Skill.skRangeArr[skIndex] == 1)
				{
					if (Skill.getSkillType(sk.number)[1] == 1)
					{
						int roleHP = this.roles[this.roles[this.roleIndex].targetIndex[0]].statusData[3];
						// Healing only works on living targets, so a dead role stays at 0; the
						// result is capped at the battle max.
						if (roleHP > 0)
						{
							roleHP += totalDamage;
						}
						int HPMax = this.roles[this.roles[this.roleIndex].targetIndex[0]].getBattleTotalHPMax();
						if (roleHP > HPMax)
						{
							roleHP = HPMax;
						}
						this.roles[this.roles[this.roleIndex].targetIndex[0]].statusData[3] = roleHP;
					}
					else if (Skill.getSkillType(sk.number)[1] == 2)
					{
						int roleMP = this.roles[this.roles[this.roleIndex].targetIndex[0]].statusData[5];
						if (roleMP > 0)
						{
							roleMP += totalDamage;
						}
						int MaxMP = this.roles[this.roles[this.roleIndex].targetIndex[0]].getBattleTotalMPMax();
						if (roleMP > MaxMP)
						{
							roleMP = MaxMP;
						}
						this.roles[this.roles[this.roleIndex].targetIndex[0]].statusData[5] = roleMP;
					}
					else if (Skill.getSkillType(sk.number)[1] == 3)
					{
						if (this.roles[this.roles[this.roleIndex].targetIndex[0]].statusData[3] > 0)
						{
							// Attack and defence buffs replace the temporary value instead of
							// adding to it, and last cycle rounds.
							this.roles[this.roles[this.roleIndex].targetIndex[0]].attOff_temporary = (short) totalDamage;
							this.roles[this.roles[this.roleIndex].targetIndex[0]].goAround_attOff = cycle;
						}
					}
					else if ((Skill.getSkillType(sk.number)[1] == 4) && (this.roles[this.roles[this.roleIndex].targetIndex[0]].statusData[3] > 0))
					{
						this.roles[this.roles[this.roleIndex].targetIndex[0]].defOff_temporary = (short) totalDamage;
						this.roles[this.roles[this.roleIndex].targetIndex[0]].goAround_defOff = cycle;
					}
				}
				else if (Skill.getSkillType(sk.number)[1] == 1)
				{
					for (byte i = 0; (this.roles != null) && (i < this.roles.length); i++)
					{
						int roleHP = this.roles[i].statusData[3];
						if (roleHP > 0)
						{
							roleHP += totalDamage;
						}
						int HPMax = this.roles[i].getBattleTotalHPMax();
						if (roleHP > HPMax)
						{
							roleHP = HPMax;
						}
						this.roles[i].statusData[3] = roleHP;
					}
				}
				else if (Skill.getSkillType(sk.number)[1] == 2)
				{
					for (byte i = 0; (this.roles != null) && (i < this.roles.length); i++)
					{
						int roleMP = this.roles[i].statusData[5];
						if (roleMP > 0)
						{
							roleMP += totalDamage;
						}
						int MaxMP = this.roles[i].getBattleTotalMPMax();
						if (roleMP > MaxMP)
						{
							roleMP = MaxMP;
						}
						this.roles[i].statusData[5] = roleMP;
					}
				}
				else if (Skill.getSkillType(sk.number)[1] == 3)
				{
					for (byte i = 0; (this.roles != null) && (i < this.roles.length); i++)
					{
						if (this.roles[i].statusData[3] > 0)
						{
							this.roles[i].attOff_temporary = (short) totalDamage;
							this.roles[i].goAround_attOff = cycle;
						}
					}
				}
				else if (Skill.getSkillType(sk.number)[1] == 4)
				{
					for (byte i = 0; (this.roles != null) && (i < this.roles.length); i++)
					{
						if (this.roles[i].statusData[3] > 0)
						{
							this.roles[i].defOff_temporary = (short) totalDamage;
							this.roles[i].goAround_defOff = cycle;
						}
					}
				}
			}
		}
	}


	private void enemyUseSkill(short skillNum)
	{
		short skIndex = Skill.getSkNumberIndex(skillNum);
		if (skIndex >= 0)
		{
			// The enemy's skill level is its level divided by 10, capped at 6. Example: level 45
			// gives 4.
			byte skLv = (byte) (this.enemySprite[this.enemyIndex].enemy.enBaseData[9] / 10);
			if (skLv > 6)
			{
				skLv = 6;
			}
			int consumeMP = Skill.getMpOfUse(this.enemySprite[this.enemyIndex], skillNum, skLv, (byte) 2);
			this.enemySprite[this.enemyIndex].enemy.enBaseData[2] -= consumeMP;
			if (Skill.getSkillType(skillNum)[0] == 1)
			{
				int totalAttack = Skill.getTotalAttack(this.enemySprite[this.enemyIndex], (byte) skillNum, skLv, (byte) 2);
				if (Skill.skRangeArr[skIndex] == 1)
				{
					// Dodge works as in a normal attack; the flag resets only when the chance is
					// above 0.
					int dodge = this.roles[this.beatRoleIndex].getBattleTotalDodge();
					byte percent = getCritpercent(dodge);
					if (percent > 0)
					{
						int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
						this.roles[this.beatRoleIndex].dodgeSuccess = false;
						if (random < percent)
						{
							this.roles[this.beatRoleIndex].dodgeSuccess = true;
						}
					}
					if (!this.roles[this.beatRoleIndex].dodgeSuccess)
					{
						// An already dead target is marked as dodged, so createHeadNum shows the
						// dodge image instead of a number.
						if (this.roles[this.beatRoleIndex].statusData[3] > 0)
						{
							int roleDEF = this.roles[this.beatRoleIndex].getBattleTotalDef() * SmsPan.add_atk_def;
							int totalDamage = getTotalDamage(totalAttack, roleDEF);
							if (totalDamage <= 0)
							{
								// Same floor as the enemy's normal attack: a third of its level
								// plus 1.
								totalDamage = this.enemySprite[this.enemyIndex].enemy.enBaseData[9] / 3 + 1;
							}
							this.roles[this.beatRoleIndex].statusData[3] -= totalDamage;
							if (this.roles[this.beatRoleIndex].statusData[3] < 0)
							{
								this.roles[this.beatRoleIndex].statusData[3] = 0;
							}
							else
							{
								// A role that survives gets a side effect roll against
								// getEffectOdds.
								byte odds = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
								if (odds <= getEffectOdds(Skill.skSpArr[skIndex], skLv))
								{
									createSkillEffectData(Skill.skSpArr[skIndex], skLv, totalAttack, totalDamage, roleDEF, (byte) 2, this.beatRoleIndex);
								}
							}
						}
						else
						{
							this.roles[this.beatRoleIndex].dodgeSuccess = true;
						}
					}
				}
				else
				{
					// Area skills roll dodge and damage for every role in turn.
					for (byte i = 0; (this.roles != null) && (i < this.roles.length); i++)
					{
						int dodge = this.roles[i].getBattleTotalDodge();
						byte percent = getCritpercent(dodge);
						if (percent > 0)
						{
							int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
							this.roles[i].dodgeSuccess = false;
							if (random < percent)
							{
								this.roles[i].dodgeSuccess = true;
							}
						}
						if (!this.roles[i].dodgeSuccess)
						{
							if (this.roles[i].statusData[3] > 0)
							{
								int roleDEF = this.roles[i].getBattleTotalDef() * SmsPan.add_atk_def;
								int totalDamage = getTotalDamage(totalAttack, roleDEF);
								if (totalDamage <= 0)
								{
									totalDamage = this.enemySprite[this.enemyIndex].enemy.enBaseData[9] / 3 + 1;
								}
								this.roles[i].statusData[3] -= totalDamage;
								if (this.roles[i].statusData[3] < 0)
								{
									this.roles[i].statusData[3] = 0;
								}
								else
								{
									byte odds = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
									if (odds <= getEffectOdds(Skill.skSpArr[skIndex], skLv))
									{
										createSkillEffectData(Skill.skSpArr[skIndex], skLv, totalAttack, totalDamage, roleDEF, (byte) 2, i);
									}
								}
							}
							else
							{
								this.roles[i].dodgeSuccess = true;
							}
						}
					}
				}
			}
		}
	}


	public byte[] getLivedEnemysIndex()
	{
		// Returns the ids (slot plus 10) of the living enemies in slot order; with none alive the
		// array is empty.
		int liveCount = 0;
		int i;
		for (i = 0; i < this.enemySprite.length; i++)
		{
			if (this.enemySprite[i].enemy.enBaseData[0] > 0)
			{
				liveCount++;
			}
		}
		byte[] enemyIndexs = new byte[liveCount];
		int index = 0;
		for (i = 0; i < this.enemySprite.length; i++)
		{
			if (this.enemySprite[i].enemy.enBaseData[0] > 0)
			{
				enemyIndexs[index] = (byte) (i + 10);
				index++;
			}
		}
		return enemyIndexs;
	}


	public void loading()
	{
		// The result of init is not checked; the battle is shown either way.
		init();
		this.state = ST_GAMEING;
		this.visible = true;
		this.loading = null;
	}


	public void lose()
	{
		// Ordinary defeats cost money and experience; boss and story battles do not.
		battleRecover();
		Main.self.playMusic(GameData.BATTLE_LOSE, 1, Config.musicVolumn);
		this.battleOverInfo = new ColorfulText();
		this.battleOverInfo.setPosotion(8, 8);
		this.battleOverInfo.setSize(width - this.battleOverInfo.x * 2, height / 2 - this.battleOverInfo.y * 2);
		if ((!this.bossBattle) && (!SceneCanvas.self.game.eventManager.storyBattle))
		{
			int losemoney;
			// Above 2000 the loss is 1000, otherwise half. Example: 1500 loses 750.
			if (GameData.money > 2000)
			{
				losemoney = 1000;
			}
			else
			{
				losemoney = GameData.money / 2;
			}
			GameData.money -= losemoney;
			this.battleOverInfo.addText("战斗失败", null, Artifacts.color1[0]);
			this.battleOverInfo.addText("金钱损失 " + losemoney, null, Artifacts.color1[2]);
			boolean update = false;
			for (byte i = 0; (this.roles != null) && (i < this.roles.length); i++)
			{
				// Each role loses 5 percent of its current exp toward the next level, never its
				// level. Example: 400 loses 20.
				int loseExp = this.roles[i].statusData[1] * 5 / 100;
				if (loseExp > this.roles[i].statusData[1])
				{
					loseExp = this.roles[i].statusData[1];
				}
				if (loseExp > 0)
				{
					update = true;
					this.roles[i].statusData[1] -= loseExp;
					this.battleOverInfo.addText(this.roles[i].name + "掉经验" + loseExp, null, Artifacts.color1[2]);
				}
			}

			if (update)
			{
				GameData.updateRoleData(this.roles);
			}

			this.battleOverInfo.addText("回程", null, Artifacts.color1[0]);
		}
		else if (SceneCanvas.self.game.eventManager.mustLose)
		{
			// Battles that must be lost end with a neutral line.
			this.battleOverInfo.addText("战斗结束", null, Artifacts.color1[0]);
		}
		else
		{
			this.battleOverInfo.addText("战斗失败", null, Artifacts.color1[0]);
		}
		setBattleOverInfo();
		this.battleState = STATE_LOSE;
	}


	public void newTurn()
	{
		// Refreshes items and counts down effects before anything else, so cooldowns and buffs are
		// already updated for this round's menu.
		updateCanUsedItems();
		changeTurnEffect();
		if (this.autoBattle)
		{
			this.inAutoBattle = true;
		}
		else
		{
			this.inAutoBattle = false;
		}
		// Auto battle skips the command phase and starts the actions at once.
		if (this.inAutoBattle)
		{
			this.battleIndex = 0;
			this.attackStep = 0;
			startBattle();
		}
		else
		{
			// Command phase: counters go back to the start and the first living role in
			// cmdRoleQueue gives orders.
			this.battleState = STATE_COMMAND;
			this.commandState = CMD_MENU_CHOOSING;
			this.battleIndex = 0;
			this.attackStep = 0;
			this.cmdRoleIndex = 0;
			this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
			if (this.roles[this.roleIndex].statusData[3] <= 0)
			{
				// The first role in the command queue is dead: start with the first living one.
				for (byte i = 0; i < this.cmdRoleQueue.length; i++)
				{
					if (this.roles[this.cmdRoleQueue[i]].statusData[3] > 0)
					{
						this.cmdRoleIndex = i;
						this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
						break;
					}
				}

			}
			// Each round's menu starts on the attack item.
			this.menuIndex = GONGJI;
		}
	}


	public void initSkillPan() {
		// The pan is created once and then cleared for reuse between opens.
		if (this.skillOrItemPans == null) {
			this.skillOrItemPans = new ScrollPan();
			this.skillOrItemPans.showtype = Config.pansShowType;
		} else {
			this.skillOrItemPans.clearItem();
		}
		this.skillOrItemPans.type = 1;

		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		// The icon values carry over from the last entry when skIconArr is null.
		for (byte i = 0; (this.roles[this.roleIndex].battleRealSkill != null)
				&& (i < this.roles[this.roleIndex].battleRealSkill.length); i++) {
			short skillNumberIndex = Skill
					.getSkNumberIndex(this.roles[this.roleIndex].battleRealSkill[i].number);
			if (skillNumberIndex >= 0) {
				if (Skill.skIconArr != null) {
					byte iconNum = Skill.skIconArr[skillNumberIndex][0];
					icon = Equip.getIconImg(iconNum);
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					clipIndex = (byte) (Skill.skIconArr[skillNumberIndex][1] - 1);
				}

				// A skill the role cannot pay for, or one still cooling down, is listed in grey.
				int color = 0x373737;
				int totalLostMP = Skill.getMpOfUse(this.roles[this.roleIndex],
						this.roles[this.roleIndex].battleRealSkill[i].number,
						this.roles[this.roleIndex].battleRealSkill[i].level,
						(byte) 1);
				// grey out skills that lack MP or are still cooling down
				if ((this.roles[this.roleIndex].statusData[5] < totalLostMP)
						|| (this.roles[this.roleIndex].battleRealSkill[i].curStopTime > 0)) {
					color = 0xAAAAAA;
				}

				this.skillOrItemPans.addItem(Skill.skNameArr[skillNumberIndex],
						icon, clipw, cliph, clipIndex,
						this.roles[this.roleIndex].battleRealSkill[i].number,
						totalLostMP, color);
			}
		}

		if (this.skillOrItemPans.getSize() > 0) {
			this.skillOrItemPans.selectedIndex = 0;
			// The saved choice is clamped to the list. Example: choosedSkill 5 with three skills
			// becomes 2.
			if (this.roles[this.roleIndex].choosedSkill >= this.skillOrItemPans
					.getSize()) {
				this.roles[this.roleIndex].choosedSkill = (short) (this.skillOrItemPans
						.getSize() - 1);
			} else {
				this.skillOrItemPans.selectedIndex = this.roles[this.roleIndex].choosedSkill;
			}

			// The selection ends as the saved choice, and skillIndex follows it.
			this.skillOrItemPans.selectedIndex = this.roles[this.roleIndex].choosedSkill;
			this.skillIndex = (byte) this.skillOrItemPans.selectedIndex;
		}
	}


	public void initItemPan() {
		if (this.skillOrItemPans == null) {
			this.skillOrItemPans = new ScrollPan();
			this.skillOrItemPans.showtype = Config.pansShowType;
		} else {
			this.skillOrItemPans.clearItem();
		}
		this.skillOrItemPans.type = 1;

		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		// Every row shows its count, taken from canUsedItems[i][1].
		for (short i = 0; (this.canUsedItems != null)
				&& (i < this.canUsedItems.length); i++) {
			short itemNumberIndex = GameData
					.getItemNumberIndex(this.canUsedItems[i][0]);
			if (itemNumberIndex >= 0) {
				if (GameData.itemIcon != null) {
					byte iconNum = GameData.itemIcon[itemNumberIndex][0];
					icon = Equip.getIconImg(iconNum);
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					clipIndex = (byte) (GameData.itemIcon[itemNumberIndex][1] - 1);
				}

				this.skillOrItemPans.addItem(GameData.itemLib[itemNumberIndex],
						icon, clipw, cliph, clipIndex,
						this.canUsedItems[i][0], this.canUsedItems[i][1],
						0x373737);
			}
		}

		// Same clamping for the saved item choice.
		if (this.skillOrItemPans.getSize() > 0) {
			this.skillOrItemPans.selectedIndex = 0;
			if (this.roles[this.roleIndex].choosedItem >= this.skillOrItemPans
					.getSize()) {
				this.roles[this.roleIndex].choosedItem = (short) (this.skillOrItemPans
						.getSize() - 1);
			} else {
				this.skillOrItemPans.selectedIndex = this.roles[this.roleIndex].choosedItem;
			}

			this.skillOrItemPans.selectedIndex = this.roles[this.roleIndex].choosedItem;
			this.itemIndex = (byte) this.skillOrItemPans.selectedIndex;
		}
	}


	private void drawEnemyHPMPBar(Graphics g, int hp, int maxHp, int mp,
			int maxMp, int barW, int x, int y) {

		// A 6 pixel bar: rows 1 and 2 show HP and rows 3 and 4 MP, filled in proportion over the
		// inner width of barW - 2. Example: barW 32 gives 30 pixels.
		byte barH = 6;
		byte hpBarW = (byte) (barW - 2);
		byte hpPercent = (byte) MyTools.getPercent(hp, maxHp, hpBarW);
		byte mpPercent = (byte) MyTools.getPercent(mp, maxMp, hpBarW);

		g.setColor(0xF8EDE9);
		g.fillRect(x, y, barW, barH);
		g.setColor(0x323234);
		g.fillRect(x + 1, y + 1, hpBarW, 4);
		if (hpPercent > 0) {
			g.setColor(0xD5512E);
			g.drawLine(x + 1, y + 1, x + hpPercent, y + 1);
			g.setColor(0xBD3624);
			g.drawLine(x + 1, y + 2, x + hpPercent, y + 2);
		}
		if (mpPercent > 0) {
			g.setColor(0x597CC1);
			g.drawLine(x + 1, y + 3, x + mpPercent, y + 3);
			g.setColor(0x3D4C89);
			g.drawLine(x + 1, y + 4, x + mpPercent, y + 4);
		}

	}


	public void enterShop(int shopNum) {
		// Opens the potion shop inside the battle; drawBattleInfo paints it while commandState is
		// CMD_ENTER_SHOP.
		SceneCanvas.self.game.shop = new Shop();
		SceneCanvas.self.game.shop.shopNum = (byte) shopNum;
		SceneCanvas.self.game.shop.tradeType = 1;
		SceneCanvas.self.game.shop.title = "买药品";
		SceneCanvas.self.game.shop.init();
		this.commandState = CMD_ENTER_SHOP;
	}


	private void drawEnemy(Graphics g) {
		for (byte i = 0; (this.enemySprite != null)
				&& (i < this.enemySprite.length); i++) {
			if (this.enemySprite[i] != null) {
				// With flash enabled, during a role's action an enemy in its target list is drawn
				// from the white copy on damageFlash steps instead of its normal body.
				if ((Config.useEnemyFlash) && (this.battleState == STATE_PLAYERACT)
						&& (this.enemySprite[i].visible)) {
					boolean isfound = false;
					for (short k = 0; (this.damageFlash != null)
							&& (k < this.damageFlash.length); k++) {
						if (this.damageFlash[k] == this.attackStep) {
							for (byte j = 0; (this.roles[this.roleIndex].targetIndex != null)
									&& (j < this.roles[this.roleIndex].targetIndex.length); j++) {
								if (this.roles[this.roleIndex].targetIndex[j] >= 10) {
									int p = this.roles[this.roleIndex].targetIndex[j] - 10;
									if (p == i) {
										// Type 1 sprites use the flash animation and image sprites
										// use the flash image, both drawn at the enemy's moved
										// position.
										if (this.enemySprite[i].type == 1) {
											if (this.bloodEnemy[i] != null) {
												this.bloodEnemy[i]
														.paint(g,
																this.enemySprite[i].xPosition
																		+ this.enemySprite[i].xoff,
																this.enemySprite[i].yPosition
																		+ this.enemySprite[i].yoff);
											}
										} else if (this.bloodEnemyImg[i] != null) {
											g.drawImage(
													this.bloodEnemyImg[i],
													this.enemySprite[i].xPosition
															+ this.enemySprite[i].xoff,
													this.enemySprite[i].yPosition
															+ this.enemySprite[i].yoff,
													33);
										}
										isfound = true;
									}
								}
							}
						}
					}
					if (!isfound) {
						this.enemySprite[i].paint(g);
					}
				} else {
					this.enemySprite[i].paint(g);
				}
				// The acting enemy's frames are frozen during its own action; every other enemy
				// keeps looping on every second threadStep.
				if ((SceneCanvas.self.threadStep % 2 == 0)
						&& ((this.battleState != STATE_ENEMYACT) || ((this.battleState == STATE_ENEMYACT) && (this.enemyIndex != i)))) {
					this.enemySprite[i].nextFrame(true);
				}

				if (this.enemySprite[i].visible) {
					// One star is drawn per enType rank, so promoted enemies show 1 to 3 stars.
					if (this.star != null) {
						byte drawCount = this.enemySprite[i].enemy.enType;
						for (int k = 0; k < drawCount; k++) {
							g.drawImage(
									this.star,
									this.enemySprite[i].xPosition
											+ this.enemySprite[i].xoff - 10
											+ (this.star.getWidth() + 1) * k,
									this.enemySprite[i].yPosition
											+ this.enemySprite[i].yoff
											- this.enemySprite[i].battleHeight
											- 8, 36);
						}
					}

					int hp = this.enemySprite[i].enemy.enBaseData[0];
					int maxHp = this.enemySprite[i].enemy.enBaseData[1];
					int mp = this.enemySprite[i].enemy.enBaseData[2];
					int maxMp = this.enemySprite[i].enemy.enBaseData[3];
					byte barW = 32;
					// The HP and MP bar is 32 pixels wide, centered over the enemy, 6 pixels above
					// its hit box.
					short x = (short) (this.enemySprite[i].xPosition
							+ this.enemySprite[i].xoff - (barW >> 1));
					short y = (short) (this.enemySprite[i].yPosition
							+ this.enemySprite[i].yoff
							- this.enemySprite[i].battleHeight - 6);

					drawEnemyHPMPBar(g, hp, maxHp, mp, maxMp, barW, x, y);
				}

				if ((Config.debug) && (this.enemySprite[i].visible)) {
					this.enemySprite[i].paintBlock(g);
				}
			}
		}
	}


	private void drawRole(Graphics g) {
		// Roles are painted in drawRoleOrder order, so later entries overlap earlier ones.
		for (byte i = 0; (this.roles != null) && (this.drawRoleOrder != null)
				&& (i < this.drawRoleOrder.length); i++) {
			if (this.roles[this.drawRoleOrder[i]] != null) {
				this.roles[this.drawRoleOrder[i]].paint(g);
				if ((SceneCanvas.self.threadStep % 2 == 0)
						&& (this.roles[this.drawRoleOrder[i]].battleani != null)) {
					this.roles[this.drawRoleOrder[i]].battleani.nextFrame(true);
				}

				if (Config.debug) {
					this.roles[this.drawRoleOrder[i]].paintBlock(g);
				}
			}
		}


		// drawPlayerBody runs after the roles are painted, so the acts and offsets it sets show
		// from the next frame.
		drawPlayerBody(g);
	}


	private void drawFinger(Graphics g, int x, int y) {
		// Draws the bottom half of the arrow image; anchor 33 is Graphics.HCENTER |
		// Graphics.BOTTOM, so the tip lands on x, y.
		MyTools.drawRegion(g, this.finger, 0, this.finger.getHeight() >> 1,
				this.finger.getWidth(), this.finger.getHeight() >> 1, 0, x, y,
				33);
	}


	public void chooseSendCommanddByTurns() {
		// After the last role in cmdRoleQueue has its order, startBattle begins the round's
		// actions; newTurn leaves battleIndex at 0 for that.
		if (this.cmdRoleIndex >= this.cmdRoleQueue.length - 1) {
			startBattle();
		} else {
			this.cmdRoleIndex++;
			this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
			// Dead roles are skipped; if no living role is left the round starts at once.
			if (this.roles[this.roleIndex].statusData[3] <= 0) {
				// skip dead roles and hand the command to the next living one
				boolean haveLive = false;
				for (int i = this.cmdRoleIndex + 1; i < this.cmdRoleQueue.length; i++) {
					if (this.roles[this.cmdRoleQueue[i]].statusData[3] > 0) {
						this.cmdRoleIndex = (byte) i;
						this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
						haveLive = true;
						break;
					}
				}

				if (haveLive) {
					this.commandState = CMD_MENU_CHOOSING;
					this.menuIndex = GONGJI;
				} else {
					startBattle();
				}
			} else {
				this.commandState = CMD_MENU_CHOOSING;
				this.menuIndex = GONGJI;
			}
		}
	}


	public MySprite[] getTargetOfItem() {
		// Maps the acting role's targetIndex to role sprites; entries must be role indexes below
		// 10. Returns null when there is no target.
		MySprite[] sprites = null;
		Vector vc = new Vector();
		for (int i = 0; (this.roles[this.roleIndex].targetIndex != null)
				&& (i < this.roles[this.roleIndex].targetIndex.length); i++) {
			vc.addElement(this.roles[this.roles[this.roleIndex].targetIndex[i]]);
		}

		if (vc.size() > 0) {
			sprites = new MySprite[vc.size()];
			vc.copyInto(sprites);
		}
		return sprites;
	}



	private int percentToAmend(int gl) {
		// Drop chance multiplier by dbCimelia[2]: 2 doubles, 3 gives 2.5 times, 4 triples, 5 gives
		// 3.5 times; any other value leaves it unchanged. Example: 40 with 3 gives 100.
		if (SmsPan.dbCimelia[2] == 2)
			gl *= 2;
		else if (SmsPan.dbCimelia[2] == 3)
			gl = gl * 250 / 100;
		else if (SmsPan.dbCimelia[2] == 4)
			gl *= 3;
		else if (SmsPan.dbCimelia[2] == 5) {
			gl = gl * 350 / 100;
		}
		return gl;
	}


	public static int getNextExp(int lv) {
		// Experience needed to pass level lv. Example: lv 10 gives 19 * 10 * 6 = 1140.
		int nextExp = (lv + 9) * lv * 6;
		return nextExp;
	}


	private void addHP(MySprite sprite, int hp) {
		// Caps at the battle HP max; there is no lower bound, so this is meant for gains.
		sprite.statusData[3] += hp;
		if (sprite.statusData[3] > sprite.getBattleTotalHPMax()) {
			sprite.statusData[3] = sprite.getBattleTotalHPMax();
		}
	}


	private void addMP(MySprite role, int mp) {
		// Caps at the battle MP max in the same way.
		role.statusData[5] += mp;
		if (role.statusData[5] > role.getBattleTotalMPMax()) {
			role.statusData[5] = role.getBattleTotalMPMax();
		}
	}


	private short getEffectOdds(byte effectNumber, byte skillLevel) {
		// Chance in percent that a side effect triggers; callers roll 0 to 99 and test at or below
		// it.
		short odds = 0;
		short index = Skill.getEffectIndex(effectNumber);

		if (index >= 0) {
			// A known effect with no rate row, or a row of length 1, always triggers at 100.
			odds = 100;
			if ((Skill.skSpRateArr[index] != null)
					&& (Skill.skSpRateArr[index].length != 1)) {
				int num = Skill.skSpRateArr[index][0]
						+ Skill.skSpRateArr[index][1] * skillLevel;
				// Base plus per-level rate. Example: {20, 5} at level 3 gives 35, which succeeds
				// on 36 of 100 rolls; a negative sum becomes 100.
				if (num < 0)
					num = 100;
				odds = (short) num;
			}

		}

		return odds;
	}



	private short getEffectDamage(byte effectNumber, byte skillLevel) {
		// Base [0] plus per-level [1] times the level, as a short. Example: {10, 4} at level 3
		// gives 22. An unknown effect or a short row gives 0.
		short damage = 0;
		short index = Skill.getEffectIndex(effectNumber);
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 2)) {
			short base = Skill.skSpDamageArr[index][0];
			short perLevel = Skill.skSpDamageArr[index][1];

			damage = (short) (perLevel * skillLevel + base);
		}

		return damage;
	}


	private short getEffectDamage2(byte effectNumber, byte skillLevel) {
		// Second value from [2] and [3] in the same way, used for the HP trade effect.
		short damage = 0;
		short index = Skill.getEffectIndex(effectNumber);
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 4)) {
			short base = Skill.skSpDamageArr[index][2];
			short perLevel = Skill.skSpDamageArr[index][3];

			damage = (short) (perLevel * skillLevel + base);
		}

		return damage;
	}


	// defence reduces damage by the factor 2000 / (defence + 2000)
	private int getTotalDamage(int totalAttack, int totalDEF) {
		// Example: attack 300 against defence 2000 gives 150; integer division truncates, so small
		// results can reach 0 and trigger the callers' floor.
		return totalAttack * 2000 / (totalDEF + 2000);
	}


	private byte getEffectCycle(byte effectNumber, byte skillLevel) {
		// Duration in rounds: base [2] plus level divided by [3], so [3] must not be 0. Example:
		// base 1, divisor 2 at level 5 gives 3.
		byte cycle = 0;
		short index = Skill.getEffectIndex(effectNumber);
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 4)) {
			short base = Skill.skSpDamageArr[index][2];
			short divisor = Skill.skSpDamageArr[index][3];

			cycle = (byte) (skillLevel / divisor + base);
		}

		return cycle;
	}


	private byte getCritpercent(int num) {
		// Example: 250 gives 25, and anything from 600 up gives the cap of 60.
		int percent = num / 10;
		byte maxPercent = 60;
		if (percent > maxPercent) {
			percent = maxPercent;
		}

		return (byte) percent;
	}


	private boolean drawNumEffect1(Graphics g) {
		// Paints the visible popups with anchor 33 and drops finished ones; once none is visible
		// the array is dropped and true is returned.
		boolean allNumShowOver = true;
		for (byte j = 0; (this.numEffect != null)
				&& (j < this.numEffect.length); j++) {
			if (this.numEffect[j] != null) {
				if (this.numEffect[j].visible) {
					this.numEffect[j].paint(g, 33);
					allNumShowOver = false;
				} else {
					this.numEffect[j] = null;
				}

			}

		}

		if (allNumShowOver) {
			this.numEffect = null;
		}
		return allNumShowOver;
	}


	private boolean drawNumEffect2(Graphics g) {
		// Same for the side-effect popup list.
		boolean allNumShowOver = true;
		for (byte j = 0; (this.numEffect2 != null)
				&& (j < this.numEffect2.length); j++) {
			if (this.numEffect2[j] != null) {
				if (this.numEffect2[j].visible) {
					this.numEffect2[j].paint(g, 33);
					allNumShowOver = false;
				} else {
					this.numEffect2[j] = null;
				}

			}

		}

		if (allNumShowOver) {
			this.numEffect2 = null;
		}
		return allNumShowOver;
	}


	private boolean drawDeadEnemyDisappearAni(Graphics g) {
		// Returns true when no disappear animation is running. The array itself is kept; finished
		// entries are set to null.
		boolean allDeadEnemydisappearAniShowOver = true;

		if (this.disappearAni != null) {
			for (byte i = 0; i < this.disappearAni.length; i++) {
				if (this.disappearAni[i] != null) {
					if (this.disappearAni[i].getFrame() >= this.disappearAni[i]
							.getFrameLength() - 1) {
						this.disappearAni[i] = null;
					} else {
						// While its animation plays, the dead enemy's body is dropped and hidden
						// each frame, so only the fade shows.
						if (this.enemySprite[i].type == 0) {
							this.enemySprite[i].roleImg = null;
						} else {
							this.enemySprite[i].ani = null;
						}
						this.enemySprite[i].visible = false;
						this.disappearAni[i].paint(g);
						if (SceneCanvas.self.threadStep % 2 == 0) {
							this.disappearAni[i].nextFrame(false);
						}
						allDeadEnemydisappearAniShowOver = false;
					}
				}
			}

			return allDeadEnemydisappearAniShowOver;
		}

		return allDeadEnemydisappearAniShowOver;
	}


	private int changeValue(int srcValue, int maxValue, int changeValue) {
		// Only a value above 0 changes, so a defeated fighter is not healed or drained. The result
		// is clamped to between 0 and maxValue. Example: 50 with max 80 and change -70 gives 0.
		if (srcValue > 0) {
			srcValue += changeValue;
			if (srcValue < 0) {
				srcValue = 0;
			}
			if (srcValue > maxValue) {
				srcValue = maxValue;
			}
		}
		return srcValue;
	}
}

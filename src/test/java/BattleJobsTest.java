/*
 * Plays real battles through the booted game using key presses. One game is created before all
 * tests; its lead sprite and starting stats are kept, and every test first restores those stats
 * and reloads scene 4 through toWilds. Chance is pinned by replacing SceneCanvas.ran with a Random
 * whose nextInt always returns one value, and @After puts the game's own generator back. Helpers
 * hold and release keys, poll for conditions, play whole turns and page through result screens.
 * The tests share one game, so money, items and artifacts carry over from one test to the next.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 战斗, 经游戏自己的路径: 在村外野地(场景4)走进遇敌区或碰上地图怪, 用按键下指令(攻击、技能、道具、逃跑、自动、商店),
 * 敌人回合、暴击闪避、精英, 胜利奖励并回到地图, 战败复活计费(替身答未付)后回村, 剧情战按脚本, 等级上限计费被拒.
 * 偶然处用固定的 SceneCanvas.ran 或角色属性.
 */
public class BattleJobsTest {
	/**
	 * Short aliases for the harness key codes used in the key sequences below.
	 */
	static final int U = GameHarness.UP, D = GameHarness.DOWN, L = GameHarness.LEFT, R = GameHarness.RIGHT,
			OK = GameHarness.FIRE, BACK = GameHarness.SOFT2;
	static Game game;
	static MySprite lead;
	static Random gameRan;
	/**
	 * The stats are cloned, so later changes to lead.statusData do not alter the saved start
	 * values.
	 */
	static int[] startStatus;

	@BeforeClass
	public static void start() {
		GameHarness.boot();
		game = GameHarness.newGame();
		// The wait also covers the end of the fade, not only the switch to the playing state.
		GameHarness.waitFor("scene", () -> game.state == Game.STATE_GAMEING && !game.fadeeffect.inFading());
		lead = GameData.teamRoles[GameData.firstRoleIndex];
		gameRan = SceneCanvas.ran;
		startStatus = lead.statusData.clone();
	}

	@After
	public void restore() {
		// A pinned generator from one test would otherwise decide every roll in the tests that
		// follow.
		SceneCanvas.ran = gameRan;
	}

	/** 以后每次掷点都是 v */
	static void ran(final int v) {
		// Only nextInt is overridden; the other Random methods still behave normally.
		SceneCanvas.ran = new Random() {
			public int nextInt() {
				return v;
			}
		};
	}

	/** 主角属性回到开局, 经场景4西口的切换进村外野地(入口1, 40,200) */
	static void toWilds() {
		// The saved stats are copied into the existing array instead of assigning a new one, so
		// any code holding lead.statusData sees the reset.
		System.arraycopy(startStatus, 0, lead.statusData, 0, startStatus.length);
		// The scene change runs under SceneCanvas.self's monitor, so it cannot interleave with
		// code that synchronizes on the canvas.
		synchronized (SceneCanvas.self) {
			game.changeScene((short) 4, (byte) 1);
		}
		GameHarness.waitFor("scene 4", () -> game.state == Game.STATE_GAMEING && GameData.sceneNum == 4
				&& game.gameState == Game.GAME_WALK && !game.fadeeffect.inFading());
	}

	static void hold(int key) {
		// The key is pressed without a release, so the lead keeps walking until release is called.
		GameHarness.midlet().getDisplayAccess().keyPressed(key);
	}

	static void release(int key) {
		GameHarness.midlet().getDisplayAccess().keyReleased(key);
	}

	/** 向右走进遇敌区, 走到 x 后让计数只剩一步; 返回载入完的战斗 */
	static Battle walkIntoEncounter(int x) {
		hold(R);
		GameHarness.waitFor("in the area", () -> lead.xPosition >= x);
		// Setting enemyCounter to 1 makes the next step start an encounter instead of waiting out
		// the random count.
		GameHarness.set(lead, "enemyCounter", 1);
		GameHarness.waitFor("encounter animation", () -> game.battleAni != null);
		GameHarness.waitFor("battle", () -> game.gameState == Game.GAME_BATTLE);
		// The key is released only after the battle has started, so the walk cannot stop short of
		// the encounter.
		release(R);
		return loaded();
	}

	static Battle loaded() {
		GameHarness.waitFor("battle loaded", () -> {
			Battle b = game.battle;// 可能在两次读之间关闭
			// State 1 with battleState 1 means the battle has finished loading and is waiting for
			// a command.
			return b != null && b.state == 1 && b.battleState == 1;
		});
		return game.battle;
	}

	/** 按键下完指令, 等这一回合演完(回到指令, 或胜负) */
	static void turn(Battle b, int... keys) {
		for (int k : keys) {
			GameHarness.key(k);
		}
		if (keys.length > 0) {
			// This first waits for the turn to leave battleState 1; otherwise the next wait would
			// return at once on the old command state.
			GameHarness.waitFor("turn played", () -> b.battleState != 1);
		}
		// The tests treat battleState 4 as won and 5 as lost, so a turn also counts as over when
		// the fight ends.
		GameHarness.waitFor("turn over", () -> b.battleState == 1 || b.battleState == 4 || b.battleState == 5);
	}

	/** 结果页一页页确认到关闭 */
	static void closeResult(Battle b) {
		GameHarness.waitFor("result closed", () -> {
			// OK is pressed only while this battle is still open, so no stray key reaches the map
			// once it closes.
			if (game.battle == b) {
				GameHarness.key(OK);
			}
			return game.battle == null;
		});
	}

	/** 按确定(翻对话, 脚本隔几帧才走一步)直到 cond */
	static void pressOkUntil(String what, java.util.function.BooleanSupplier cond) {
		GameHarness.waitFor(what, () -> {
			// The condition is checked before pressing, so no extra OK is sent once it already
			// holds.
			if (!cond.getAsBoolean()) {
				GameHarness.key(OK);
			}
			return cond.getAsBoolean();
		});
	}

	static int hp(MySprite e) {
		// The tests use enBaseData[0] as the enemy's current HP.
		return e.enemy.enBaseData[0];
	}

	@Test
	public void encounterInTheAreaIsFoughtWithCritAndDodgeAndWonWithRewardsBackOnTheMap() {
		toWilds();
		ran(741);// 数量掷41: 2个; 均匀抽到野狼; 精英掷741: 第1段精锐
		Battle b = walkIntoEncounter(150);
		// The position is kept to check later that the party returns to the same spot after
		// winning.
		short x = lead.xPosition, y = lead.yPosition;
		assertFalse(b.bossBattle);
		assertEquals(2, b.enemyCount);
		MySprite wolf0 = b.enemySprite[0], wolf1 = b.enemySprite[1];
		assertEquals("精英名前缀", "(生命强化)野狼", wolf1.name);
		assertEquals("精锐", 1, wolf1.enemy.enType);
		// The elite gets a star image in the battle.
		assertNotNull("星", GameHarness.get(b, "star"));

		// 光标按 menuTable 走: 攻击2 上->商店4 下->道具3 左->攻击2
		GameHarness.key(U);
		assertEquals(4, b.menuIndex);
		GameHarness.key(D);
		assertEquals(3, b.menuIndex);
		GameHarness.key(L);
		assertEquals(2, b.menuIndex);

		// 攻击第二只狼; 狼的回合伤到主角(闪避0)
		int hp0 = hp(wolf0), hp1 = hp(wolf1), leadHp = lead.statusData[MySprite.STATUS_HP];
		GameHarness.key(OK);
		assertEquals(1, b.commandState);
		GameHarness.key(D);
		// DOWN moves the target from the first wolf to the second, which is recorded as 11 in
		// targetIndex[0].
		assertEquals(11, lead.targetIndex[0]);
		GameHarness.key(OK);
		GameHarness.waitFor("damage number", () -> GameHarness.get(b, "numEffect") != null);
		turn(b);
		// This single hit is the baseline that the crit hit below is compared with.
		int hit = hp1 - hp(wolf1);
		assertTrue(hit > 0);
		assertEquals(hp0, hp(wolf0));
		assertTrue(lead.statusData[MySprite.STATUS_HP] < leadHp);

		// 暴击翻倍(critAdd 100), 闪避后不掉血、显示 miss
		lead.statusData[MySprite.STATUS_Crit] = 600;
		lead.statusData[MySprite.STATUS_DODGE] = 600;
		leadHp = lead.statusData[MySprite.STATUS_HP];
		hp1 = hp(wolf1);
		turn(b, OK, OK);
		assertEquals(2 * hit, hp1 - hp(wolf1));
		assertEquals(leadHp, lead.statusData[MySprite.STATUS_HP]);
		assertNotNull(GameHarness.get(b, "dodgeImg"));

		// 自动战斗打完; 掷0: 掉落都中
		ran(0);
		// EXP one short of the next level makes the win level the lead to 2, which adds 20 to
		// HPMAX.
		lead.statusData[MySprite.STATUS_EXP] = lead.statusData[MySprite.STATUS_NEXTEXP] - 1;
		lead.statusData[MySprite.STATUS_ATTACK] += 100;// 快些打完
		int hpMax = lead.statusData[MySprite.STATUS_HPMAX], money = GameData.money, equips = GameData.getEquipSum(),
				pills = GameData.getItemCount(1);
		Artifacts jade = GameData.artifacts[3];
		jade.isHave = true;
		jade.roleId = 1;
		// DOWN from the item command at 3 reaches auto-battle at 5.
		GameHarness.key(D);
		assertEquals(5, b.menuIndex);
		GameHarness.key(OK);
		assertTrue(b.autoBattle);
		GameHarness.waitFor("won", () -> b.battleState == 4);
		assertEquals(2, lead.statusData[MySprite.STATUS_LV]);
		assertEquals(hpMax + 20, lead.statusData[MySprite.STATUS_HPMAX]);
		assertTrue(GameData.money > money);
		assertEquals(2, jade.curExp);
		assertEquals("每只狼掉金创药", pills + 2, GameData.getItemCount(1));
		assertEquals("精锐才掉的木剑", equips + 2, GameData.getEquipSum());
		closeResult(b);
		assertEquals(Game.GAME_WALK, game.gameState);
		assertEquals(4, GameData.sceneNum);
		// The lead comes back to the exact position where the encounter started.
		assertEquals(x, lead.xPosition);
		assertEquals(y, lead.yPosition);
	}

	@Test
	public void mapEnemyTouchedStartsItsFightWhereSkillItemShopAndEscapeWork() {
		toWilds();
		GameHarness.set(lead, "enemyCounter", 100000);// 这回不让暗雷遇敌
		MySprite foe = null;
		// If several sprites have spriteType 3, the last one in the layer is chosen.
		for (MyLayer l : game.spriteLayer.sprites) {
			if (l instanceof MySprite && ((MySprite) l).spriteType == 3) {
				foe = (MySprite) l;
			}
		}
		final MySprite enemy = foe;
		ran(0);// 3只普通野狼; 闪避600时必闪
		lead.statusData[MySprite.STATUS_DODGE] = 600;
		hold(R);
		// Walking stops beside the enemy, or earlier if a battle has already begun, and the lead
		// then walks up to touch it.
		GameHarness.waitFor("beside it", () -> lead.xPosition >= enemy.xPosition - 10 || game.gameState == Game.GAME_BATTLE);
		release(R);
		hold(U);
		GameHarness.waitFor("touched", () -> game.gameState == Game.GAME_BATTLE);
		release(U);
		Battle b = loaded();
		// The touched map sprite is recorded as game.sceneEnemySp, which the escape check at the
		// end relies on.
		assertSame(enemy, game.sceneEnemySp);
		assertEquals(3, b.enemyCount);
		assertEquals(0, b.enemySprite[0].enemy.enType);

		// 技能: 左->技能1, 破空斩打第一只, 扣法力
		Skill sk = lead.battleRealSkill[0];
		// The skill's MP cost is worked out before the turn, so the deduction can be checked
		// exactly.
		int mp = lead.statusData[MySprite.STATUS_MP], cost = Skill.getMpOfUse(lead, sk.number, sk.level, (byte) 1);
		int hp0 = hp(b.enemySprite[0]);
		GameHarness.key(L);
		assertEquals(1, b.menuIndex);
		GameHarness.key(OK);
		assertEquals(2, b.commandState);
		// commandState 2 is the skill list and 3 is target choice; the OK inside turn confirms the
		// target.
		GameHarness.key(OK);
		assertEquals(3, b.commandState);
		turn(b, OK);
		assertTrue(cost > 0);
		assertEquals(mp - cost, lead.statusData[MySprite.STATUS_MP]);
		assertTrue(hp(b.enemySprite[0]) < hp0);

		// 道具: 右->道具3, 金创药给自己 +50
		lead.statusData[MySprite.STATUS_HP] = 100;
		int pills = GameData.getItemCount(1);
		GameHarness.key(R);
		assertEquals(3, b.menuIndex);
		GameHarness.key(OK);
		assertEquals(4, b.commandState);
		// commandState 4 is the item list and 5 is the item's target.
		GameHarness.key(OK);
		assertEquals(5, b.commandState);
		turn(b, OK);
		assertEquals(150, lead.statusData[MySprite.STATUS_HP]);
		assertEquals(pills - 1, GameData.getItemCount(1));

		// 商店20: 买一瓶金创药(战斗中贵两成), 返回菜单
		int money = GameData.money;
		GameHarness.key(U);
		assertEquals(4, b.menuIndex);
		GameHarness.key(OK);
		assertEquals(6, b.commandState);
		assertNotNull(game.shop);
		GameHarness.key(OK);
		GameHarness.key(OK);
		GameHarness.key(OK);// 是否购买: 是
		assertEquals(money - 24, GameData.money);
		// The bought pill replaces the one just used, so the count is back to its value before the
		// turn.
		assertEquals(pills, GameData.getItemCount(1));
		// The purchase alert has to clear before BACK, so the key reaches the shop.
		GameHarness.waitFor("alert gone", () -> !(Boolean) GameHarness.get(SceneCanvas.self, "alertPause"));
		GameHarness.key(BACK);
		assertEquals(0, b.commandState);

		// 逃跑(商店4 左->0): 速度10不及狼12, 成功率33; 掷50失败(白失一回合), 掷0成功, 地图怪消失
		GameHarness.key(L);
		assertEquals(0, b.menuIndex);
		// A roll of 50 is above the 33 percent chance, so the escape fails and the enemy turn ends
		// back at command state 1.
		ran(50);
		turn(b, OK);
		assertEquals(1, b.battleState);
		ran(0);
		GameHarness.waitFor("alert gone", () -> !(Boolean) GameHarness.get(SceneCanvas.self, "alertPause"));
		// From escape at 0, UP goes to the shop at 4 and LEFT comes back to 0, so the menu is
		// reselected before the next attempt.
		GameHarness.key(U);
		GameHarness.key(L);
		GameHarness.key(OK);
		GameHarness.waitFor("escaped", () -> game.battle == null && game.sceneEnemySp == null);
		assertEquals(Game.GAME_WALK, game.gameState);
		// After escaping, the map enemy is hidden and set to its dying act.
		assertFalse(enemy.visible);
		assertEquals(MySprite.ACT_DIE, enemy.actState);
	}

	@Test
	public void lostFightsReviveOfferIsRefusedByBillingAndThePartyWakesInTheVillage() {
		toWilds();
		ran(0);// 3个山贼
		Battle b = walkIntoEncounter(150);
		// With 1 HP, the attack chosen by the two OKs is followed by an enemy turn that defeats
		// the lead.
		lead.statusData[MySprite.STATUS_HP] = 1;
		int money = GameData.money;
		GameHarness.key(OK);
		GameHarness.key(OK);
		// 复活全体的付费提示交给计费替身, 它答未付 -> battle.lose()
		GameHarness.waitForAlert("购买失败");
		GameHarness.waitFor("lost", () -> b.battleState == 5);
		assertEquals(Game.GAME_BATTLE, game.gameState);
		assertNull(game.smsPan);
		// Losing takes half the money, rounded down, so the odd coin stays: 101 becomes 101 - 50 =
		// 51.
		assertEquals(money - money / 2, GameData.money);
		closeResult(b);
		GameHarness.waitFor("village", () -> GameData.sceneNum == 3 && game.state == Game.STATE_GAMEING
				&& game.gameState == Game.GAME_WALK);
		// A loss leaves battleResult at -1 and revives the lead with 20 HP at the village
		// entrance.
		assertEquals(-1, game.eventManager.battleResult);
		assertEquals(20, lead.statusData[MySprite.STATUS_HP]);
		assertEquals("入口1", 160, lead.xPosition);
		assertEquals(200, lead.yPosition);
	}

	@Test
	public void storyBossFightUsesItsSkillAndItsWinRunsTheRestOfTheScript() {
		toWilds();
		GameHarness.set(lead, "enemyCounter", 100000);
		ran(0);// 山大王必出技能(30%)
		int exp = lead.statusData[MySprite.STATUS_EXP], money = GameData.money;
		// 事件401区(540,170): 镜头、对话, 然后剧情战 battle,1,lose,3
		hold(R);
		GameHarness.waitFor("event", () -> game.eventManager.inEventAutoPlay);
		release(R);
		pressOkUntil("battle", () -> game.gameState == Game.GAME_BATTLE);
		Battle b = loaded();
		assertTrue(game.eventManager.storyBattle);
		assertTrue(b.bossBattle);
		MySprite boss = b.enemySprite[0];
		assertEquals("山大王", boss.name);
		// 技能3(疾风刺)在技能表第3行耗6法, 在山大王自己的技能表里是第1个: 按技能表的行判断法力
		boss.enemy.enBaseData[2] = 5;
		int leadHp = lead.statusData[MySprite.STATUS_HP];
		turn(b, OK, OK);
		assertEquals("法力不够只普通攻击", 5, boss.enemy.enBaseData[2]);
		boss.enemy.enBaseData[2] = 60;
		turn(b, OK, OK);
		assertTrue("技能耗法", boss.enemy.enBaseData[2] < 60);
		assertTrue(lead.statusData[MySprite.STATUS_HP] < leadHp);

		// The extra attack makes the next turn win.
		lead.statusData[MySprite.STATUS_ATTACK] += 1000;
		turn(b, OK, OK);
		assertEquals(4, b.battleState);
		assertEquals("剧情战只有胜利", exp, lead.statusData[MySprite.STATUS_EXP]);
		closeResult(b);
		// 脚本接着走: 对话后给钱、物品, 进第二阶段
		pressOkUntil("phase 2", () -> GameData.phase == 2);
		assertEquals(1, game.eventManager.battleResult);
		// After the battle the script pays 200 money and gives one of item 3.
		assertEquals(money + 200, GameData.money);
		assertEquals(1, GameData.getItemCount(3));
	}

	@Test
	public void winAtTheLevelCapOffersTheUnlockWhichBillingRefusesSoNoExpOrMoney() {
		toWilds();
		ran(11);// 1个敌人; 野狼、山贼过了掷点, 多出的类型从允许列表尾部去掉: 1只野狼
		// These tables replace the scene's first encounter list, so the roll of 11 gives one wolf,
		// as the note above traces.
		game.sceneEnemys[0] = new short[] { 2, 1, 3 };
		game.sceneEnemyRnd[0] = new short[] { 99, 99, 0 };
		Battle b = walkIntoEncounter(150);
		assertEquals(1, b.enemyCount);
		// Putting the lead at lvLimit makes the win offer the level unlock.
		lead.statusData[MySprite.STATUS_LV] = SmsPan.lvLimit;
		lead.statusData[MySprite.STATUS_ATTACK] += 1000;
		int exp = lead.statusData[MySprite.STATUS_EXP], money = GameData.money;
		GameHarness.key(OK);
		GameHarness.key(OK);
		// 等级上限的付费提示 -> 计费替身答未付 -> 照常胜利, 但不得经验
		GameHarness.waitForAlert("购买失败");
		GameHarness.waitFor("won", () -> b.battleState == 4 && b.battleOverInfo != null && game.smsPan == null);
		assertEquals(exp, lead.statusData[MySprite.STATUS_EXP]);
		assertEquals(SmsPan.lvLimit, lead.statusData[MySprite.STATUS_LV]);
		assertEquals("上限时也不分银两", money, GameData.money);
		// Because the purchase was refused, isBuyLvLimit stays false.
		assertFalse(SmsPan.isBuyLvLimit);
		closeResult(b);
	}

	@Test
	public void mustLoseFightRefusesTheShopEndsWithoutBillingAndTheScriptTakesItsLoseLabel() {
		toWilds();
		GameHarness.set(lead, "enemyCounter", 100000);
		ran(11);// 1个敌人
		// 事件403区(20,300): battle,2,lost,1
		hold(D);
		GameHarness.waitFor("ambush", () -> game.gameState == Game.GAME_BATTLE);
		release(D);
		Battle b = loaded();
		assertTrue(game.eventManager.mustLose);
		int money = GameData.money;
		// From attack, UP selects the shop; in this battle OK only shows a message and the command
		// state stays 0.
		GameHarness.key(U);
		GameHarness.key(OK);
		assertEquals("此战不可进商店", 0, b.commandState);
		assertTrue(SceneCanvas.self.showMeg);
		GameHarness.key(OK);// 关提示
		lead.statusData[MySprite.STATUS_HP] = 1;
		// From the shop, DOWN goes to the item command and LEFT to attack at 2.
		GameHarness.key(D);
		GameHarness.key(L);
		assertEquals(2, b.menuIndex);
		turn(b, OK, OK);
		assertEquals("不问复活, 直接战败", 5, b.battleState);
		assertEquals(Game.GAME_BATTLE, game.gameState);
		// A must-lose defeat costs no money, unlike a normal loss.
		assertEquals(money, GameData.money);
		closeResult(b);
		// The script's lose branch pays 7 money, which shows it has run.
		GameHarness.waitFor("script", () -> GameData.money == money + 7);
		assertEquals(4, GameData.sceneNum);
		// After the fight the lead's HP is back at its full shown maximum.
		assertEquals(lead.getShowTotalHPMax(), lead.statusData[MySprite.STATUS_HP]);
	}
}

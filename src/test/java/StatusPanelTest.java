/*
 * Opens the status panel from the map, works each sub-menu with key presses, and checks the game
 * data the panel changes. Boot runs once. The @Before step makes sure each test starts walking in
 * a loaded scene with no panel or message open, and it starts a new game if an earlier test left
 * play. g is refreshed before every test because a new game creates a new Game. Each test sets its
 * own data first and ends with close(), so the next test finds the panel shut.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** 状态面板(地图上左软键)和信息框, 在运行的游戏中按键 */
public class StatusPanelTest {
	/**
	 * OK is the left soft key and B the right one, used as confirm and back.
	 */
	static final int F = GameHarness.FIRE, OK = GameHarness.SOFT1, B = GameHarness.SOFT2,
			D = GameHarness.DOWN, L = GameHarness.LEFT, R = GameHarness.RIGHT;
	static Game g;

	@BeforeClass
	public static void start() {
		GameHarness.boot();
	}

	/** 每个测试从地图上行走开始(返回标题后重开新游戏) */
	@Before
	public void walking() {
		if (SceneCanvas.state != SceneCanvas.STATE_PLAY) {
			GameHarness.newGame();
		}
		g = SceneCanvas.self.game;
		// A panel left open is closed here, because otherwise the walking wait below could never
		// be met.
		if (g != null && g.gameState == Game.GAME_STATUS) {
			close();
		}
		GameHarness.waitFor("scene", () -> g != null && g.state == Game.STATE_GAMEING && !g.fadeeffect.inFading()
				&& g.gameState == Game.GAME_WALK && !SceneCanvas.self.showMeg && !SceneCanvas.self.showAlert);
	}

	/** 等暂停按键的提示消失再按键 */
	static void k(int code) {
		GameHarness.waitFor("alert gone", () -> !SceneCanvas.self.showAlert);
		GameHarness.key(code);
	}

	/** 打开状态面板并进入第m个菜单(0状态 1技能 2装备 3物品 4神器 5任务 6系统) */
	static SystemPan open(int m) {
		k(OK);
		GameHarness.waitFor("panel", () -> g.gameState == Game.GAME_STATUS);
		SystemPan p = g.systemPan;
		// The sub-menus lie in a row, and each RIGHT moves one step. m counts from 0, as listed
		// above.
		for (int i = 0; i < m; i++) {
			k(R);
		}
		k(F);
		return p;
	}

	/** 返回到菜单后再关闭面板 */
	static void close() {
		// Backs out one level per key until the top menu list is reached. One more back closes the
		// panel, and after that the Game no longer holds a panel.
		while (SystemPan.opState != SystemPan.OP_CHOOSEMENU) {
			k(B);
		}
		k(B);
		assertEquals(Game.GAME_WALK, g.gameState);
		assertNull(g.systemPan);
	}

	static MySprite lead() {
		// The tests act on the first battle-team member and expect the panel to act on the same
		// role when nothing else is chosen.
		return GameData.getBattleTeam()[0];
	}

	@Test
	public void statusOpensMeridiansAndUpgradeRaisesAttack() {
		MySprite r = lead();
		// With 25 points and 15 left after one upgrade, the first level of this meridian costs 10.
		r.statusData[27] = 25;// 修为点
		open(0);
		assertEquals(SystemPan.OP_STATUS_VIEW, SystemPan.opState);
		k(F);
		assertEquals(SystemPan.OP_Nadis, SystemPan.opState);
		k(F);// 任脉信息
		assertEquals(SystemPan.view_nadis_note, SystemPan.viewTag);
		int atk = r.getShowTotalAtk();
		k(F);
		// The message type shows the upgrade question was raised. OK applies the upgrade, closes
		// it, and returns to the status view.
		assertEquals("问是否升级", Message.OPERATE_lvUpNadisTips, SceneCanvas.self.meg.operateType);
		k(OK);
		assertFalse(SceneCanvas.self.showMeg);
		assertEquals(1, r.nadis[0].level);
		assertEquals(15, r.statusData[27]);
		assertEquals("任脉每级攻击+3", atk + 3, r.getShowTotalAtk());
		assertEquals("回到状态界面显示变化", SystemPan.OP_STATUS_VIEW, SystemPan.opState);
		close();
	}

	@Test
	public void itemsAreUsedOnOneRoleOrOnAll() {
		MySprite r = lead();
		GameData.addItem(4, 1);
		// statusData[3] is set low so both heals show. Item 1 on one role brings it to 60, which
		// is +50. Item 4 on all roles then brings it to 100.
		r.statusData[3] = 10;
		int heals = GameData.getItemCount(1);
		SystemPan p = open(3);
		k(F);// 道具
		assertEquals(SystemPan.view_goods_item, SystemPan.viewTag);
		k(F);// 金创药: 使用/丢弃
		k(F);// 使用
		assertEquals(SystemPan.view_goods_choose_role_item, SystemPan.viewTag);
		assertEquals("单体", 1, p.targetRoleIndex.length);
		k(F);
		assertEquals(60, r.statusData[3]);
		assertEquals(heals - 1, GameData.getItemCount(1));
		assertEquals(SystemPan.view_goods_item, SystemPan.viewTag);
		// Steps right through the item list until item 4 is selected.
		while (p.itemPans.getSelectedItemId() != 4) {
			k(R);
		}
		k(F);
		k(F);
		// Item 4 targets every role in the panel, so the target array is as long as the role list.
		assertEquals("全体", SystemPan.roles.length, p.targetRoleIndex.length);
		k(F);
		assertEquals(100, r.statusData[3]);
		assertEquals(0, GameData.getItemCount(4));
		close();
	}

	@Test
	public void equipmentTakenOffAndPutOnChangesAttack() {
		MySprite r = lead();
		int atk = r.getShowTotalAtk();
		SystemPan p = open(2);
		assertEquals(SystemPan.view_equip, SystemPan.viewTag);
		k(F);// 木剑: 信息/脱下/丢弃
		// The weapon slot opens a three-entry menu, and DOWN selects the second entry, take off.
		k(D);
		k(F);// 脱下
		assertNull(r.equip[0]);
		assertTrue("木剑的攻击去掉", r.getShowTotalAtk() < atk);
		// The now-empty slot opens the bag's weapons. Wearing the only one empties that bag list
		// and restores the attack.
		k(F);// 空位: 到包中的武器
		assertEquals(SystemPan.view_equip_replacePan, SystemPan.viewTag);
		k(F);
		k(F);// 穿上
		assertEquals(1, r.equip[0].number);
		assertEquals(atk, r.getShowTotalAtk());
		assertEquals(0, p.bagEquipPans[0].getSize());
		close();
	}

	@Test
	public void equipmentAboveTheRoleIsWornByForceAndTheSaveNoticeStaysOpen() {
		MySprite r = lead();
		Equip sword = r.equip[0];
		// The original sword and bag array are kept so the end of the test can put them back.
		// Changes made under the lock keep the game thread from reading a half-changed bag.
		Equip[] weapons = GameData.realEquipInBag[0];
		synchronized (SceneCanvas.self) {
			SmsPan.force_use_equip = 1;// 已买到的一次强行装备机会
			GameData.addEquipToBag(3, 1);// 铁剑: 要2级
		}
		SystemPan p = open(2);
		k(F);
		k(D);
		k(F);// 脱下木剑
		k(F);// 包中的武器: 铁剑在前
		assertEquals(3, GameData.getEquip(p.bagEquipPans[0].getSelectedItemId()).number);
		k(F);
		// The role is below the required level. Because force_use_equip is 1, a question is asked
		// instead of a refusal.
		k(F);// 穿上: 能力不够, 问是否用机会
		assertEquals(Message.OPERATE_force_use_equip_note, SceneCanvas.self.meg.operateType);
		k(OK);
		assertEquals(3, r.equip[0].number);
		// After wearing, a save question follows. OK writes slot 0, then an info message with
		// operate type 0 appears, and F closes it.
		assertEquals(Message.OPERATE_equip_replace_save, SceneCanvas.self.meg.operateType);
		k(OK);
		GameHarness.waitFor("存到第1个记录", () -> GameData.rmsInfo != null && GameData.rmsInfo[0] != null);
		assertTrue("提示存储完成", SceneCanvas.self.showMeg && SceneCanvas.self.meg.operateType == 0);
		k(F);
		close();
		// 包里未知编号留下的空格不妨碍查找
		GameData.realEquipInBag[0] = GameData.createRealEquipInBag(new short[][] { { 99, 1 } })[0];
		assertTrue(GameData.haveEquip(r.id, 1, (byte) 2));
		r.equip[0] = sword;
		GameData.realEquipInBag[0] = weapons;
	}

	@Test
	public void skillsAreUpgradedWithPointsAndLearnedFromBooks() {
		MySprite r = lead();
		// One skill point. The upgrade spends it, so the count returns to 0.
		r.statusData[28] = 1;// 技能点
		GameData.addItem(5, 1);// 疾风刺秘籍
		// haveSkill returns an index into the skill array, and a negative value when the skill is
		// absent, as the later assert relies on.
		Skill sk = r.skill[GameData.haveSkill(r.skill, 1)];
		int lv = sk.level;
		open(1);
		k(F);// 破空斩
		k(F);
		assertEquals(Message.OPERATE_okUpSkill, SceneCanvas.self.meg.operateType);
		k(OK);
		assertEquals(lv + 1, sk.level);
		assertEquals(0, r.statusData[28]);
		// Two downs reach the skill taught by book 5. Learning it uses the book up.
		k(D);
		k(D);// 疾风刺
		k(F);
		k(F);
		assertEquals(Message.OPERATE_okLearnSkill, SceneCanvas.self.meg.operateType);
		k(OK);
		assertTrue(GameData.haveSkill(r.skill, 3) >= 0);
		assertEquals("秘籍用掉", 0, GameData.getItemCount(5));
		close();
	}

	@Test
	public void ownedArtifactIsWornAndTakenOff() {
		MySprite r = lead();
		int atk = r.getShowTotalAtk();
		GameData.artifacts[0].isHave = true;// 轩辕剑, 宝箱所得
		SystemPan p = open(4);
		assertEquals(SystemPan.view_artifacts_list, SystemPan.viewTag);
		k(F);
		assertEquals(SystemPan.view_artifacts_put_on, SystemPan.viewTag);
		k(F);
		// roleId becomes the lead's id while the artifact is worn and 0 once it is taken off.
		// Attack rises and then returns to its start.
		assertEquals(r.id, GameData.artifacts[0].roleId);
		assertTrue("攻击+10%", r.getShowTotalAtk() > atk);
		k(B);
		k(F);// 已附体: 脱离
		assertEquals(0, GameData.artifacts[0].roleId);
		assertEquals(atk, r.getShowTotalAtk());
		// 未获得的银两神器: 问是否获取, 否则无事, 是则付钱获得
		GameData.money = 3500;
		k(D);// 昆仑镜 3000两
		k(F);
		assertEquals(Message.OPERATE_artifacts_getNote, SceneCanvas.self.meg.operateType);
		k(B);
		assertFalse(SceneCanvas.self.showMeg);
		assertFalse(GameData.artifacts[1].isHave);
		k(F);
		k(OK);
		GameHarness.waitFor("存到第1个记录", () -> GameData.rmsInfo != null && GameData.rmsInfo[0] != null);
		assertTrue(GameData.artifacts[1].isHave);
		assertEquals(500, GameData.money);
		assertTrue("提示购买成功", SceneCanvas.self.showMeg && SceneCanvas.self.meg.operateType == 0);
		k(F);
		close();
	}

	@Test
	public void taskListShowsAcceptedTask() {
		// The task is accepted directly. The panel lists one entry under that name, and F opens
		// view 15.
		Task.acceptTask(1);
		SystemPan p = open(5);
		assertEquals(SystemPan.view_taskView, SystemPan.viewTag);
		assertEquals(1, p.taskPan.getSize());
		assertEquals("除掉山贼", p.taskPan.getSelectedItemName());
		k(F);
		assertEquals(15, SystemPan.viewTag);
		close();
	}

	@Test
	public void systemSettingsHelpAndBackToTitle() {
		open(6);
		assertEquals(SystemPan.view_setup_normal, SystemPan.viewTag);
		// Two downs reach game settings.
		k(D);
		k(D);// 游戏设置
		k(F);
		assertEquals(SystemPan.view_game_set, SystemPan.viewTag);
		int vol = Config.musicVolumn;
		k(R);// 第一步开音乐(无声卡时慢), 等它生效
		// One step up, capped at maxVolume, and one step down must bring the volume back to where
		// it was.
		GameHarness.waitFor("louder", () -> Config.musicVolumn == Math.min(VKey.maxVolume, vol + 15));
		k(L);
		GameHarness.waitFor("back to " + vol, () -> Config.musicVolumn == vol);
		k(B);
		k(D);// 游戏帮助
		k(F);
		k(F);
		assertEquals(SystemPan.view_setup_help, SystemPan.viewTag);
		// Two backs go from the help page to its list and then to the setup list.
		k(B);
		k(B);
		assertEquals(SystemPan.view_setup_normal, SystemPan.viewTag);
		// Steps down to the back-to-title entry. Choosing it leaves play and clears the team
		// roles.
		while (!"返回标题".equals(SystemPan.listPan.getSelectedItemName())) {
			k(D);
		}
		k(F);
		GameHarness.waitFor("title", () -> SceneCanvas.state == SceneCanvas.STATE_MENU);
		assertNull(GameData.teamRoles);
	}

	@Test
	public void infoBoxPagesAndYesNoBoxRunsOnlyOnYes() {
		synchronized (SceneCanvas.self) {
			// Eight lines joined with '|' form one info message. FIRE turns pages, so more than
			// one press is needed, and the cap of 10 ends the loop if the message never closes.
			SceneCanvas.self.showMeg("1|2|3|4|5|6|7|8", Message.SHOW_INFO, 0);
		}
		int pages = 0;
		while (SceneCanvas.self.showMeg && pages < 10) {
			k(F);
			pages++;
		}
		assertTrue("翻页后才关闭", pages > 1 && pages < 10);
		// 丢弃道具: 否(右软键)不丢, 是(左软键)丢
		int n = GameData.getItemCount(2);
		SystemPan p = open(3);
		k(F);
		while (p.itemPans.getSelectedItemId() != 2) {
			k(R);// 回气丹
		}
		k(F);
		k(D);
		k(F);// 丢弃
		assertEquals(Message.OPERATE_removeGoods, SceneCanvas.self.meg.operateType);
		// No on the discard question keeps the count. Yes then removes item 2 completely, whatever
		// n was.
		k(B);
		assertEquals(n, GameData.getItemCount(2));
		k(F);
		k(D);
		k(F);
		k(OK);
		assertEquals(0, GameData.getItemCount(2));
		close();
	}
}

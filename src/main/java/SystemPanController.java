/*
 * Turns key presses and pointer taps into state changes of the in-game system panel, whose state
 * sits in SceneCanvas.self.game.systemPan and in many static fields of SystemPan. keyPressed is
 * the single entry point. It first checks that the panel exists, hands input to the money-purchase
 * panel when that is active, and otherwise picks a handler by SystemPan.opState. Each handler then
 * branches on SystemPan.viewTag, and often on whether SystemPan.operateItemArr holds a popup, so
 * these fields together form a small state machine. Handlers move between sub-views, clear cached
 * text and layout objects, or open confirmations through showMeg or externalSms with an operate
 * code that is acted on elsewhere. Pointer taps on the star and pound hotspots become the matching
 * key codes and go back through keyPressed.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Holds no instance state; every member is static, so all state it reads or writes lives in
 * SystemPan, GameData, SmsPan and the game object reached through SceneCanvas.self.
 */
public final class SystemPanController {
	
	/**提升技能等级上限所需的道具编号*/
	static short skillUpItemNum = 50;
	
	/**
	 * Routes one key press to the handler for the current opState. Canvas.UP, DOWN, LEFT and RIGHT
	 * move, FIRE confirms like the left soft key, and KEY_STAR and KEY_POUND switch roles. Any
	 * exception is printed and swallowed, so a bad press never reaches the caller.
	 */
	public static void keyPressed(int keyCode){
		try {
			// A null panel means the board has been closed (closeSystemBoard nulls it), so a stray
			// key switches the game back to its walking state instead of being dispatched.
			if(SceneCanvas.self.game.systemPan == null){
				SceneCanvas.self.game.gameState = Game.GAME_WALK;
				return;
			}
			// While isbuyMoney is set, the purchase screen takes every key, even the keys that
			// would close the board. If buymoney is still null, the key is simply dropped.
			if(SceneCanvas.self.game.isbuyMoney){
				if(SceneCanvas.self.game.buymoney != null){
					SceneCanvas.self.game.buymoney.keyPressed(keyCode);
				}
				return;
			}
			// A hidden panel ignores keys but keeps all of its state, so it resumes where it was
			// once it is visible again.
			if(!SceneCanvas.self.game.systemPan.visible){
				return;
			}
			// Top-level menu: RIGHT_SOFT closes the board, LEFT and RIGHT step through the menu
			// choices, and confirm opens the chosen page, which sets a new opState for later keys.
			if (SystemPan.opState == SystemPan.OP_CHOOSEMENU) {//菜单
				if (keyCode == Key.RIGHT_SOFT) {
					// closeSystemBoard always returns true, so nextScript(0, 1) always runs, and
					// it runs only after the panel is torn down and the scene has been restored.
					if (SystemPanController.closeSystemBoard()) {
						SceneCanvas.self.game.eventManager.nextScript(0, 1);
					}
				} else if (keyCode == Canvas.LEFT) {
					SceneCanvas.self.game.systemPan.prevChoice();
				} else if (keyCode == Canvas.RIGHT) {
					SceneCanvas.self.game.systemPan.nextChoice();
				} else if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE){
					SceneCanvas.self.game.systemPan.chooseMenu();
				}
			} else if (SystemPan.opState == SystemPan.OP_STATUS_VIEW) {//人物状态
				// Any key pressed during the attribute-change animation cancels it by dropping its
				// arrays and clearing the flag. The same key is then still handled by the branches
				// below, so a confirm both skips the animation and leaves the page.
				if(SystemPan.isNumberChanging){//做人物属性变化动画
					SystemPan.isNumberChanging = false;
					SystemPan.tempAddNumber = null;
					SystemPan.addNumber = null;
					SystemPan.baseNumber = null;
					SystemPan.arrow3OffY = null;
					SystemPan.isNumChangingOver = null;
				}
				// Confirm moves from the status page to the Nadis page. scrollNoteText is dropped
				// first so no scrolling text from the status page is carried over, then init() is
				// called on the panel for the new state.
				if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
					SystemPan.scrollNoteText = null;
					SystemPan.opState = SystemPan.OP_Nadis;
					SceneCanvas.self.game.systemPan.init();
				} else if (keyCode == Key.RIGHT_SOFT) {
					// roleIndex is reset so the next page opened from the menu starts on the first
					// role.
					SceneCanvas.self.game.systemPan.returnChooseMenu();
					SystemPan.roleIndex = 0;
				} else if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
					SceneCanvas.self.game.systemPan.changeRole(keyCode);
				}
			} else if(SystemPan.opState == SystemPan.OP_Nadis){//脉穴
				logicOfNadis(keyCode);
			} else if (SystemPan.opState == SystemPan.OP_SKILL_CHOOSESKILL) {//技能
				logicOfSkill(keyCode);
			} else if (SystemPan.opState == SystemPan.OP_Goods) {//物品
				logicOfGoods(keyCode);
			} else if(SystemPan.opState == SystemPan.OP_EQUIP_CHOOSEEQUIP) {//装备
				logicOfEquip(keyCode);
			}else if(SystemPan.opState == SystemPan.OP_TASK_VIEW){//任务
				logicOfTask(keyCode);
			} else if(SystemPan.opState == SystemPan.OP_SETUP_CHOOSE){//系统设置
				logicOfSys(keyCode);
			}else if(SystemPan.opState == SystemPan.OP_Artifacts){//神器
				logicOfArtifacts(keyCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tears the board down. It resets the static cursors and lists in SystemPan, nulls the panel
	 * instance, restarts NPC auto-walking and returns to the scene. It also frees the number
	 * images and the pool when Config.isClearPool is set, and always clears Package's cache. The
	 * return value is always true.
	 */
	private static boolean closeSystemBoard(){
		SystemPan.viewTag = 0;
		SystemPan.roles = null;
		SystemPan.roleIndex = 0;
		SystemPan.useItemChooseRoleIndex = 0;
		SystemPan.goodsIndex = 0;
		// recoverOperateListData is the same reset the page handlers call when leaving an operate
		// popup. It runs here before listPan is nulled.
		SystemPan.recoverOperateListData();
		SystemPan.listPan = null;
		SystemPan.putOnArtifactsChooseRoleIndex = 0;
		// Nulling the panel is what makes keyPressed fall back to the walking state on the next
		// key, so it must stay before any code that could throw and skip it.
		SceneCanvas.self.game.systemPan = null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		if(Config.isClearPool){
			MyTools.clearNumImg();
			Pool.clearAll();
		}
		Package.clearCache();
		return true;
	}
	
	/**
	 * Handles the skill page, which has two views. view_skill_choose is the skill grid, where
	 * arrows move the cursor and confirm opens the note. view_skillNote is the note, where confirm
	 * decides whether the chosen skill can be learnt, upgraded or have its cap raised, and shows
	 * the matching prompt. The chosen skill is always the panel's curChoosedSkillNumber for
	 * SystemPan.roles[roleIndex].
	 */
	private static void logicOfSkill(int keyCode){
		// Called on every key before any view branch. The skill, equipment, goods, task and Nadis
		// handlers all do this, but the settings and artifact handlers do not.
		MyTools.updataOffSet();
		if(SystemPan.viewTag == SystemPan.view_skill_choose){
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {//"确定"键的操作
				// All cached line arrays of Skill are nulled together so the note view cannot show
				// lines left over from a skill chosen earlier.
				SceneCanvas.self.game.systemPan.noteText = null;
				Skill.noteLines = null;
				Skill.effectLines = null;
				Skill.bookNeedLines = null;
				Skill.seriesPointLines = null;
				Skill.upgradeCostLines = null;
				SystemPan.viewTag = SystemPan.view_skillNote;
			} else if (keyCode == Key.RIGHT_SOFT) {//"返回"键的操作
				SceneCanvas.self.game.systemPan.returnChooseMenu();
				SystemPan.roleIndex = 0;
				SceneCanvas.self.game.systemPan.noteText = null;
				SystemPan.scrollNoteText = null;
			} else if (keyCode == Canvas.UP || keyCode == Canvas.DOWN || 
					keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT) {//技能选择框的移动
				// getNextStateByAct maps the current skill number and the direction key through
				// Skill.opTable to the next number. Focus moves only when getSkPointPos returns a
				// position, so a null keeps the old focus point while the number still changes.
				SceneCanvas.self.game.systemPan.curChoosedSkillNumber = MyTools.getNextStateByAct(Skill.opTable, 
						SceneCanvas.self.game.systemPan.curChoosedSkillNumber, keyCode);
				short[] pos = Skill.getSkPointPos(SceneCanvas.self.game.systemPan.curChoosedSkillNumber);
				if (pos != null) {
					SceneCanvas.self.game.systemPan.focusX = pos[0];
					SceneCanvas.self.game.systemPan.focusY = pos[1];
				}
				SystemPan.scrollNoteText = null;
			} else if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {//切换角色
				// After changing role, initSkillChoosedPos re-places the cursor, because the grid
				// now belongs to a different role.
				SceneCanvas.self.game.systemPan.changeRole(keyCode);
				SceneCanvas.self.game.systemPan.initSkillChoosedPos();
			}
		} else if(SystemPan.viewTag == SystemPan.view_skillNote){
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				// showType 0 with operateType 0 is the default, an information-only message.
				// Branches that set showType 1 also pick the operateType code that the
				// confirmation handler acts on.
				byte showType = 0,operateType = 0;
				StringBuffer noteBf = new StringBuffer();
				// A non-negative index means the role already owns this skill, so the upgrade path
				// runs. A negative value leads to the learn path in the else branch.
				short skillIndex = GameData.haveSkill(SystemPan.roles[SystemPan.roleIndex].skill, SceneCanvas.self.game.systemPan.curChoosedSkillNumber);//该技能在现有技能中的编号
				if(skillIndex >= 0){
					//1.本系所有技能消耗的总点数是否达到升级本技能的要求
					short seriesNeedPoint = Skill.getSkNeedSeriesTotalSkPoint(SceneCanvas.self.game.systemPan.curChoosedSkillNumber);
					short seriesUsePoint = SystemPan.roles[SystemPan.roleIndex].skill[skillIndex].getSeriesTotalSkPoint(SystemPan.roles[SystemPan.roleIndex]);
					// A need of 0 or less means the skill has no series requirement. Example: need
					// 10 and used 6 shows the shortfall text and returns without offering an
					// upgrade; used 10 passes.
					if(seriesNeedPoint > 0 && seriesUsePoint < seriesNeedPoint){
						noteBf.append("升级此技能需此系所有技能消耗总点数达")
						.append(seriesNeedPoint).append("点（此系当前消耗").append(seriesUsePoint)
						.append("点），目前无法升级，请继续升级此系的其它技能！");
						SceneCanvas.self.showMeg(noteBf.toString(), showType, operateType);
						return;
					}
					//2.是否已达到级别上限
					if(!SystemPan.roles[SystemPan.roleIndex].skill[skillIndex].isReachLevelMax()){
						noteBf.append("升级“").append(SystemPan.roles[SystemPan.roleIndex].skill[skillIndex].sLib).append("”将消耗1个").append(MySprite.PR_NAME[12]);
						if(SystemPan.roles[SystemPan.roleIndex].statusData[28] >= 1){
							noteBf.append("，是否升级？");
							showType = 1;
							operateType = 7;
						}else{
							noteBf.append("，").append(MySprite.PR_NAME[12]).append("不够，无法升级！");
						}
					} else{
						// At the cap, the skill's maxLevel is compared with the table default
						// skMaxLvArr for its number. A larger maxLevel means the cap was already
						// raised, so only "highest level" is shown. A negative table index drops
						// the key with no message.
						short skillNumberIndex = Skill.getSkNumberIndex(SystemPan.roles[SystemPan.roleIndex].skill[skillIndex].number);
						if(skillNumberIndex < 0){ return;}
						if(SystemPan.roles[SystemPan.roleIndex].skill[skillIndex].maxLevel > Skill.skMaxLvArr[skillNumberIndex]){//上限已经提升过
							noteBf.append("已达最高等级！");
						}else{
							noteBf.append("该技能已达等级上限，");
							//提升技能上限的道具
							short skillItemIndex = GameData.getItemNumberIndex(skillUpItemNum);
							if(skillItemIndex >= 0){
								short itemCount = GameData.getItemCount(skillUpItemNum);
								if(itemCount > 0){
									noteBf.append("提升该技能上限到");
									// The first entry of getSkillType picks the wording: any value
									// other than 3 says 6 levels, and 3 says 24. Only the text
									// changes here.
									if(Skill.getSkillType(SceneCanvas.self.game.systemPan.curChoosedSkillNumber)[0] != 3){
										noteBf.append("6级");
									} else{
										noteBf.append("24级");
									}
									noteBf.append("需要消耗<1>").append(GameData.itemLib[skillItemIndex])
									.append("</>1个（当前有").append(itemCount).append("个）")
									.append("，是否提升该技能等级上限？");
									showType = 1;
									operateType = 14;
								} else{
									noteBf.append("需要消耗<1>").append(GameData.itemLib[skillItemIndex])
									.append("</>1个（当前有").append(itemCount).append("个，")
									//买道具
									.append(GameData.itemLib[skillItemIndex])
									.append(GameData.itemBuyPrice[skillItemIndex]).append("银两1个），");
									if(GameData.money >= GameData.itemBuyPrice[skillItemIndex]){
										noteBf.append("是否购买1个<1>").append(GameData.itemLib[skillItemIndex])
										.append("</>？");
										showType = 1;
										operateType = 15;
									} else{
										//没有钱则充值
										noteBf.append("当前银两不够，是否便捷购买银两？");
										showType = 1;
										operateType = 2;
									}
									noteBf.append("（当前有银两").append(GameData.money).append("）");
								}
							}
						}
					}
					// One showMeg call covers every upgrade outcome built above, using whatever
					// showType and operateType the chosen branch left.
					SceneCanvas.self.showMeg(noteBf.toString(), showType, operateType);
				} else{
					// Learn path: unless the cross-series unlock is already owned, a skill whose
					// series type differs from the role's id opens the purchase prompt through
					// externalSms and stops here.
					if(!SmsPan.learnOtherSeriesSkill){
						byte curSeries = Skill.getSeriesType(SceneCanvas.self.game.systemPan.curChoosedSkillNumber);
						if(curSeries != SystemPan.roles[SystemPan.roleIndex].id){
							String note = "该技能不是“" + SystemPan.roles[SystemPan.roleIndex].name + "”所能学习的技能系，是否开通“学习其它技能系”的功能（只需开通一次）？";
							SceneCanvas.self.game.externalSms(SmsPan.smsAllType[16][0], note, 2, (byte)1, (byte)1);
							return;
						}
					}
					//是否有该技能书
					short bookNum = Skill.getSkNeedBookNumber(SceneCanvas.self.game.systemPan.curChoosedSkillNumber);
					if(bookNum > 0){
						short bookIndex = GameData.getItemNumberIndex(bookNum);
						if(bookIndex >= 0){
							// getItemCount is read twice, once for the has/hasn't label and once
							// to decide whether to offer learning (operateType 12), so both always
							// agree within this key press.
							noteBf.append("学习需：").append(GameData.itemLib[bookIndex]).append(
									GameData.getItemCount(bookNum) > 0 ? "（有）":"（无）");
							if(GameData.getItemCount(bookNum) > 0){
								noteBf.append("，是否学习此技能？");
								showType = 1;
								operateType = 12;
							} else{
								noteBf.append("，无法学习此技能！");
								showType = 0;
							}
						}
					}
					SceneCanvas.self.showMeg(noteBf.toString(), showType, operateType);
				}
			} else if (keyCode == Key.RIGHT_SOFT) {
				// Going back to the grid resets the info scroll state (curInfoViewH, maxInfoH,
				// offInfoY) and the cached line arrays, so the next note starts at the top.
				SystemPan.viewTag = SystemPan.view_skill_choose;
				SystemPan.curInfoViewH = 0;
				SystemPan.maxInfoH = 0;
				SystemPan.offInfoY = 0;
				Skill.noteLines = null;
				Skill.effectLines = null;
				Skill.bookNeedLines = null;
				Skill.seriesPointLines = null;
				Skill.upgradeCostLines = null;
			} else if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {//上下
				// In the note view only UP and DOWN do anything, by scrolling the info area. Other
				// keys are ignored.
				SystemPan.upDownOfInfoPos(keyCode);
			}
		}
	}
	
	/**
	 * Handles the equipment page. An open operate popup (operateItemArr not null) takes priority
	 * over viewTag. Otherwise view_equip is the worn-equipment column, view_equip_replacePan is
	 * the bag column for the selected slot, and the two note views show details. equipIndex is the
	 * selected slot and indexes both bagEquipPans and the role's equip array.
	 */
	private static void logicOfEquip(int keyCode){
		MyTools.updataOffSet();
		if(SystemPan.operateItemArr != null){
			if(keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE){//确定键
				if(SystemPan.viewTag == SystemPan.view_equip){//该装备栏处于可操作状态
					// Popup actions are matched by their label text, so these labels must match
					// exactly the strings put into operateItemArr further down.
					if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("信息")){
						SceneCanvas.self.game.systemPan.noteText = null;
						SystemPan.scrollNoteText = null;
						SystemPan.viewTag = SystemPan.view_equip_note;
					} else if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("脱下")){
						SceneCanvas.self.game.systemPan.unloadEquip();
					} else if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("换装")){
						// initBagEquipPan rebuilds the bag list before its size is checked, so the
						// check sees the current slot. An empty bag shows an alert and keeps the
						// view.
						SceneCanvas.self.game.systemPan.initBagEquipPan();
						if(SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSize() > 0){
							SceneCanvas.self.game.systemPan.noteText = null;
							SystemPan.viewTag = SystemPan.view_equip_replacePan;
							SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].showSelect = true;
						} else{
							SceneCanvas.self.showAlert("包中无"+Equip.equipTypeNames[SceneCanvas.self.game.systemPan.equipIndex], true);
						}
					} else if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("丢弃")){
						String showNote = "是否丢弃该装备？";
						SceneCanvas.self.showMeg(showNote, Message.SHOW_OPERATE, Message.OPERATE_removeEquip);
					}
				} else if(SystemPan.viewTag == SystemPan.view_equip_replacePan){//可操作的背包属性栏
					if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("信息")){
						SceneCanvas.self.game.systemPan.noteText = null;
						SystemPan.scrollNoteText = null;
						SystemPan.viewTag = SystemPan.view_equip_replace_note;
					} else if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("穿上")){
						// When canUseOfEquip fails, a stored force-use count above 0 offers to
						// spend one. With no count left, a purchase prompt is opened through
						// externalSms instead.
						if(SceneCanvas.self.game.systemPan.canUseOfEquip()){
							// After equipping, focus returns to the worn column: the bag selection
							// is hidden and the worn selection is shown again.
							SceneCanvas.self.game.systemPan.replaceEquipOfSms();
							SystemPan.viewTag = SystemPan.view_equip;
							SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].showSelect = false;
							if(SceneCanvas.self.game.systemPan.curEquipPans != null){
								SceneCanvas.self.game.systemPan.curEquipPans.showSelect = true;
							}
							SystemPan.scrollNoteText = null;
						} else{
							String showNote;
							if (SmsPan.force_use_equip > 0) {
								showNote = "能力不够，您目前有" + SmsPan.force_use_equip+ "次强行装备的机会，是否使用1次机会穿上该装备？";
								SceneCanvas.self.showMeg(showNote, Message.SHOW_OPERATE, Message.OPERATE_force_use_equip_note);
							} else{
								showNote = "抱歉，能力不够，您目前没有强行装备的机会，本次购买您将获得3次强行装备的机会，是否购买？";
								SceneCanvas.self.game.externalSms(SmsPan.smsAllType[21][0], showNote, 2, (byte)1, (byte)1);
							}
						}
					} else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("丢弃")) {
						String showNote = "是否丢弃该装备？";
						SceneCanvas.self.showMeg(showNote, Message.SHOW_OPERATE, Message.OPERATE_removeEquip);
					}
				}
				// recoverOperateListData runs after every confirm in the popup, whichever action
				// matched, including when a confirmation dialog was just opened.
				SystemPan.recoverOperateListData();
			} else if(keyCode == Key.RIGHT_SOFT){//返回键
				SystemPan.recoverOperateListData();
			} else if(keyCode == Canvas.UP){//上
				// Wrap-around cursor. UP at 0 jumps to the last label, and DOWN past the last
				// returns to 0. With three labels, UP from 0 goes to 2 and DOWN from 2 goes to 0.
				SystemPan.operateChoosedIndex--;
				if(SystemPan.operateChoosedIndex < 0){
					SystemPan.operateChoosedIndex = (byte)(SystemPan.operateItemArr.length-1);
				}
			} else if(keyCode == Canvas.DOWN){
				SystemPan.operateChoosedIndex++;
				if(SystemPan.operateChoosedIndex > (SystemPan.operateItemArr.length-1)){
					SystemPan.operateChoosedIndex = 0;
				}
			}
		} else if(SystemPan.viewTag == SystemPan.view_equip){//当前装备栏
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				// A slot holds a real item only when it is not null and its number is above 0;
				// then the worn-item popup opens at its first entry. An empty slot goes straight
				// to the bag list for that slot, if the bag has matching items.
				if (SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex] != null &&
						SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex].number > 0){
					SystemPan.operateItemArr = new String[]{"信息","脱下","丢弃"};
					SystemPan.operateChoosedIndex = 0;
				}else{
					SceneCanvas.self.game.systemPan.initBagEquipPan();
					if(SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSize() > 0){
						SceneCanvas.self.game.systemPan.noteText = null;
						SystemPan.viewTag = SystemPan.view_equip_replacePan;
						SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].showSelect = true;
						if(SceneCanvas.self.game.systemPan.curEquipPans != null){
							SceneCanvas.self.game.systemPan.curEquipPans.showSelect = false;
						}
						SystemPan.scrollNoteText = null;
					} else{
						SceneCanvas.self.showAlert("包中无"+Equip.equipTypeNames[SceneCanvas.self.game.systemPan.equipIndex], true);
					}
				}
			} else if (keyCode == Key.RIGHT_SOFT) {//"返回"键的操作
				// Leaving the page resets the role, the slot, the note, the popup and the scroll
				// text, so the page reopens at its start.
				SceneCanvas.self.game.systemPan.returnChooseMenu();
				SystemPan.roleIndex = 0;
				SceneCanvas.self.game.systemPan.equipIndex = 0;
				SceneCanvas.self.game.systemPan.noteText = null;
				SystemPan.recoverOperateListData();
				SystemPan.scrollNoteText = null;
			} else if (keyCode == Canvas.UP) {//上移
				if (SceneCanvas.self.game.systemPan.curEquipPans != null) {
					// equipIndex follows the worn list's selectedIndex, narrowed to a byte. The
					// bag list is rebuilt for the new slot on every move, even when curEquipPans
					// is null.
					SceneCanvas.self.game.systemPan.curEquipPans.upItem(true);
					SceneCanvas.self.game.systemPan.equipIndex = (byte)SceneCanvas.self.game.systemPan.curEquipPans.selectedIndex;
				}
				SceneCanvas.self.game.systemPan.initBagEquipPan();
			} else if (keyCode == Canvas.DOWN) {//下移
				if (SceneCanvas.self.game.systemPan.curEquipPans != null) {
					SceneCanvas.self.game.systemPan.curEquipPans.downItem(true);
					SceneCanvas.self.game.systemPan.equipIndex = (byte)SceneCanvas.self.game.systemPan.curEquipPans.selectedIndex;
				}
				SceneCanvas.self.game.systemPan.initBagEquipPan();
			} else if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT) {//右或左
				// LEFT and RIGHT both switch focus to the bag column, but only when it holds items
				// for the current slot.
				if(SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSize() > 0){
					SystemPan.viewTag = SystemPan.view_equip_replacePan;
					SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].showSelect = true;
					if(SceneCanvas.self.game.systemPan.curEquipPans != null){
						SceneCanvas.self.game.systemPan.curEquipPans.showSelect = false;
					}
					SystemPan.scrollNoteText = null;
				}
			} else if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
				// The worn list is rebuilt after changing role so it shows the new role's
				// equipment.
				SceneCanvas.self.game.systemPan.changeRole(keyCode);
				SceneCanvas.self.game.systemPan.initCurEquipPan();
			}
		} else if((SystemPan.viewTag == SystemPan.view_equip_note || SystemPan.viewTag == SystemPan.view_equip_replace_note)){//信息
			// Back from a note returns to the view it was opened from. Any other key pages the
			// note text when it exists.
			if(keyCode == Key.RIGHT_SOFT){//返回键
				if(SystemPan.viewTag == SystemPan.view_equip_note){
					SystemPan.viewTag = SystemPan.view_equip;
				} else{
					SystemPan.viewTag = SystemPan.view_equip_replacePan;
				}
			}else {
				if(SceneCanvas.self.game.systemPan.noteText != null){
					SceneCanvas.self.game.systemPan.noteText.upDownByPage(keyCode);
					return;
				}
			}
		} else if(SystemPan.viewTag == SystemPan.view_equip_replacePan){//可操作的背包属性栏
			// Confirm in the bag column opens its popup, with equipping listed first, only when
			// the bag list for the slot is non-empty.
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				if (SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSize() > 0) {
					SystemPan.operateItemArr = new String[]{"穿上","信息","丢弃"};
				}
			} else if (keyCode == Key.RIGHT_SOFT) {//"返回"键的操作
				SceneCanvas.self.game.systemPan.returnChooseMenu();
				SystemPan.roleIndex = 0;
				SceneCanvas.self.game.systemPan.equipIndex = 0;
				SceneCanvas.self.game.systemPan.noteText = null;
				SystemPan.recoverOperateListData();
			} else if(keyCode == Canvas.UP){
				// Each move drops noteText so the details of the newly selected bag item are built
				// again.
				SceneCanvas.self.game.systemPan.noteText = null;
				SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].upItem(true);
			} else if(keyCode == Canvas.DOWN){
				SceneCanvas.self.game.systemPan.noteText = null;
				SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].downItem(true);
			} else if(keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT){
				// LEFT and RIGHT hand focus back to the worn column and swap which list draws its
				// selection.
				SystemPan.viewTag = SystemPan.view_equip;
				SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].showSelect = false;
				if(SceneCanvas.self.game.systemPan.curEquipPans != null){
					SceneCanvas.self.game.systemPan.curEquipPans.showSelect = true;
				}
				SystemPan.scrollNoteText = null;
			}
		}
	}
	
	/**
	 * Handles the settings page. It returns at once when the setup list is missing or empty, and
	 * this check comes before every view branch, including the save, load, settings and help
	 * views.
	 */
	private static void logicOfSys(int keyCode){
		if(SystemPan.listPan == null || SystemPan.listPan.getSize() <= 0){
			return;
		}
		if(SystemPan.viewTag == SystemPan.view_setup_normal){//系统主菜单
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				// Entries are matched by their shown labels: save record, load record, game
				// settings, game help and back to title.
				if(SystemPan.listPan.getSelectedItemName().equals("储存记录")){
					// Slot information is loaded only when thumbRgb is null. Both save and load
					// then start their cursor at slot 0.
					if(GameData.thumbRgb == null){
						GameData.updateRmsInfo();
					}
					SceneCanvas.self.game.systemPan.saveIndex = 0;
					SystemPan.viewTag = SystemPan.view_setup_save;
				}else if(SystemPan.listPan.getSelectedItemName().equals("读取记录")){
					if(GameData.thumbRgb == null){
						GameData.updateRmsInfo();
					}
					SceneCanvas.self.game.systemPan.saveIndex = 0;
					SystemPan.viewTag = SystemPan.view_setup_load;
				}else if(SystemPan.listPan.getSelectedItemName().equals("游戏设置")){
					SystemPan.viewTag = SystemPan.view_game_set;
				}else if(SystemPan.listPan.getSelectedItemName().equals("游戏帮助")){
					SceneCanvas.self.game.systemPan.readHelpData();
					SystemPan.viewTag = SystemPan.view_setup_helpItem;
				} else if(SystemPan.listPan.getSelectedItemName().equals("返回标题")){
					// Back to title clears all game data, optionally runs the garbage collector
					// and pauses 200 ms when Config.moreSleep is set, ignoring an interrupt, and
					// then stops music and shows the main menu.
					GameData.clearAllData();
					if(Config.moreSleep){
						try {
							System.gc();
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
					}
					Main.self.stopMusic();
					Main.self.showMenu();
				}
			} else if (keyCode == Key.RIGHT_SOFT) {//"返回"键的操作
				SceneCanvas.self.game.systemPan.returnChooseMenu();
				// Leaving settings resets viewTag to 0 and nulls listPan along with returning to
				// the menu.
				SystemPan.viewTag = 0;
				SystemPan.listPan = null;
			} else if(keyCode == Canvas.UP){
				SystemPan.listPan.upItem(true);
			} else if(keyCode == Canvas.DOWN){
				SystemPan.listPan.downItem(true);
			}
		} else if(SystemPan.viewTag == SystemPan.view_setup_save || SystemPan.viewTag == SystemPan.view_setup_load){//储存或读取
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				byte curIndex = SceneCanvas.self.game.systemPan.saveIndex;
				if (SystemPan.viewTag == SystemPan.view_setup_save) {
					// Slot 0 can always be saved. A higher slot needs SmsPan.buy_save, otherwise
					// an unlock prompt is shown. The note counts slots from 1, so index 2 reads as
					// record 3.
					if(!SmsPan.buy_save && curIndex > 0){
						String showNote = "该存档为附加存档，是否开通使用附加存档？";
						SceneCanvas.self.game.externalSms(SmsPan.smsAllType[20][0],showNote, 2, (byte)1, (byte)1);
					}else{
						GameData.save(curIndex);
						String showNote = "存储完成，已保存到第 "+(curIndex+1)+" 个记录，谢谢支持！";
						SceneCanvas.self.showMeg(showNote, Message.SHOW_INFO, 0);
					}
				} else{
					// Loading needs rmsInfo and an entry for the chosen slot. On success all data
					// is cleared and Main continues the game with iscontinueGame and loadIndex set
					// to that slot.
					if(GameData.rmsInfo == null || GameData.rmsInfo[curIndex] == null){
						SceneCanvas.self.showAlert("没有存档数据", true);
						return;
					}
					GameData.clearAllData();
					Main.self.iscontinueGame = true;
					Main.self.loadIndex = curIndex;
					Main.self.continueGame();
				}
			} else if(keyCode == Key.RIGHT_SOFT){//返回键
				SystemPan.viewTag = SystemPan.view_setup_normal;
			} else if(keyCode == Canvas.UP){//上
				// The slot cursor wraps over rmsStoreNames. With 3 names, UP from 0 goes to 2 and
				// DOWN from 2 goes to 0.
				if (SceneCanvas.self.game.systemPan.saveIndex > 0) {
					SceneCanvas.self.game.systemPan.saveIndex--;
				} else{
					SceneCanvas.self.game.systemPan.saveIndex = (byte)(GameData.rmsStoreNames.length -1);
				}
			} else if(keyCode == Canvas.DOWN){
				if(SceneCanvas.self.game.systemPan.saveIndex < (GameData.rmsStoreNames.length -1)){
					SceneCanvas.self.game.systemPan.saveIndex++;
				} else{
					SceneCanvas.self.game.systemPan.saveIndex = 0;
				}
			}
		} else if(SystemPan.viewTag == SystemPan.view_game_set){//游戏设置
			if (keyCode == Key.RIGHT_SOFT) {
				SystemPan.viewTag = SystemPan.view_setup_normal;
				// Leaving the settings screen nulls Menu.curH and Menu.objH. Every other key goes
				// to Menu.logicOfSetMusic.
				Menu.curH = null;
				Menu.objH = null;
			} else {
				Menu.logicOfSetMusic(keyCode);
			}
		} else if(SystemPan.viewTag == SystemPan.view_setup_helpItem){//游戏帮助
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				SystemPan.viewTag = SystemPan.view_setup_help;
			} else if (keyCode == Key.RIGHT_SOFT) {
				// Going back rebuilds listPan from the panel's setupMenu through initSelecteList
				// before the main list view is shown again, because the help item view also moves
				// listPan with UP and DOWN.
				SystemPan.initSelecteList(SceneCanvas.self.game.systemPan.setupMenu, true,true);
				SystemPan.viewTag = SystemPan.view_setup_normal;
			} else if(keyCode == Canvas.UP){//上
				SystemPan.listPan.upItem(true);
			} else if(keyCode == Canvas.DOWN){
				SystemPan.listPan.downItem(true);
			}
		} else if(SystemPan.viewTag == SystemPan.view_setup_help){//查看帮助
			if(keyCode == Key.RIGHT_SOFT){//返回键
				SystemPan.viewTag = SystemPan.view_setup_helpItem;
				// Leaving a help text nulls helpText. Other keys page it when it exists.
				SceneCanvas.self.game.systemPan.helpText = null;
			}else {
				if(SceneCanvas.self.game.systemPan.helpText != null){
					SceneCanvas.self.game.systemPan.helpText.upDownByPage(keyCode);
				}
			}
		}
	}
	
	/**
	 * Handles the artifact page, which has two views. In the list view, confirm detaches the
	 * selected artifact, opens the role picker for it, or offers a way to obtain it. In the picker
	 * view, star and pound cycle roles and confirm attaches. The artifact is always
	 * GameData.artifacts at artifactsPans.selectedIndex. Nothing happens while GameData.artifacts
	 * is null.
	 */
	private static void logicOfArtifacts(int keyCode) {
		if (GameData.artifacts == null) {
			return;
		}
		if (SystemPan.viewTag == SystemPan.view_artifacts_list) {
			if(keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE){
				// Entries that are null or have a null getType are ignored by confirm.
				if(GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex] != null && 
						GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].getType != null){
					if(GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].isHave){
						//脱离附体或选择附体角色
						SystemPan.recoverOperateListData();
						// A roleId above 0 means the artifact is attached, so confirm detaches it
						// by writing 0 and recomputing the team's role data. An unattached one
						// with curFunctions opens the picker at the first role; otherwise an info
						// message is shown.
						if(GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].roleId > 0){
							GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].roleId = 0;
							SceneCanvas.self.game.systemPan.artifactNote1 = null;
							GameData.updateRoleData(GameData.teamRoles);
						} else if(GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].curFunctions != null){
							SystemPan.putOnArtifactsChooseRoleIndex = 0;
							SceneCanvas.self.game.systemPan.loadRolePutOnArtifactImg();
							SystemPan.viewTag = SystemPan.view_artifacts_put_on;
							SystemPan.scrollNoteText = null;
						} else {
							String note = "此神器不能附体，也不能升级";
							SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 0);
						}
					} else{
						// getType[0] picks how to obtain it: 1 opens a purchase prompt, 2 costs
						// getType[1] money, and 3 and 4 only show where it will come from. Any
						// other value does nothing.
						short type = GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].getType[0];
						String note;
						if(type == 1){
							note = "该神器尚未获取，是否获取？";
							SceneCanvas.self.game.externalSms(SmsPan.smsAllType[10][0], note, 2, (byte)1, (byte)1);
							SystemPan.scrollNoteText = null;
						}else if(type == 2){
							StringBuffer buffer = new StringBuffer();
							short money = GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].getType[1];
							buffer.append("获取此神器需要银两").append(money);
							// Money equal to the price counts as enough. Example: price 800 with
							// 1000 money asks to confirm; with 500 money it offers to buy money
							// instead.
							if(money <= GameData.money){
								buffer.append("，当前拥有银两").append(GameData.money).append("，是否获取？");
								SceneCanvas.self.showMeg(buffer.toString(), Message.SHOW_OPERATE, Message.OPERATE_artifacts_getNote);
							} else{
								buffer.append("，当前银两不够，是否便捷购买银两？（当前拥有银两").append(GameData.money).append("）");
								SceneCanvas.self.showMeg(buffer.toString(), Message.SHOW_OPERATE, Message.OPERATE_SHOP_BUY_MONEY);
							}
						}else if(type == 3){// 神秘宝箱
							note = "此神器将在某神秘宝箱中获取";
							SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 0);
						}else if(type == 4){// 剧情获得
							note = "此神器将在后续剧情中获取";
							SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 0);
						}
					}
				}
			} else if(keyCode == Key.RIGHT_SOFT){
				// RIGHT_SOFT first closes an open popup. Only a press with no popup leaves the
				// page, clearing the notes and the move points, and also MyTools.hashtable when
				// Config.isClearPool is set.
				if(SystemPan.operateItemArr != null){
					SystemPan.recoverOperateListData();
				} else{
					SceneCanvas.self.game.systemPan.returnChooseMenu();
					SystemPan.viewTag = 0;
					SceneCanvas.self.game.systemPan.noteText = null;
					SceneCanvas.self.game.systemPan.artifactNote1 = null;
					Game.clearMovePoint();
					if (Config.isClearPool) {
						MyTools.hashtable.clear();
					}
				}
			} else if(keyCode == Canvas.UP || keyCode == Canvas.DOWN){
				// A move drops the note texts and reloads the artifact image for the new
				// selection.
				SceneCanvas.self.game.systemPan.noteText = null;
				if (keyCode == Canvas.UP) {
					SceneCanvas.self.game.systemPan.artifactsPans.upItem(true);
				} else{
					SceneCanvas.self.game.systemPan.artifactsPans.downItem(true);
				}
				SceneCanvas.self.game.systemPan.loadCurArtifactImg();
				SceneCanvas.self.game.systemPan.artifactNote1 = null;
			}
		} else if(SystemPan.viewTag == SystemPan.view_artifacts_put_on) {
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				//将该神器附体到某个角色身上
				if(GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex] != null && GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].isHave
						&& GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].roleId > 0){
					String roleName = "";
					for (byte i = 0; i < GameData.teamRoles.length; i++) {
						if(GameData.teamRoles[i].id == GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].roleId){
							roleName = GameData.teamRoles[i].name;
							break;
						}
					}
					String note = "该神器已经附在"+roleName+"身上了！";
					SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 0);
					return;
				}
				// When rolePutOnArtifactsNum already has at least artifactsCountOfRole entries, a
				// limit below 2 offers to unlock one more; otherwise it only informs. Example: a
				// limit of 1 with one entry opens the unlock prompt.
				if (SceneCanvas.self.game.systemPan.rolePutOnArtifactsNum != null
						&& SceneCanvas.self.game.systemPan.rolePutOnArtifactsNum.length >= Artifacts.artifactsCountOfRole) {
					if(Artifacts.artifactsCountOfRole < 2){
						String note = "抱歉，当前每个人只能附" + Artifacts.artifactsCountOfRole+"件神器，是否开启附另1件神器？";
						SceneCanvas.self.game.externalSms(SmsPan.smsAllType[13][0], note, 2, (byte)1, (byte)1);
					} else{
						String note = "抱歉，当前每个人只能附" + Artifacts.artifactsCountOfRole+"件神器";
						SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 0);
					}
				} else{
					if(GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex] != null && 
							GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].isHave){
						// Attaching stores the chosen role's id, narrowed to a byte, and then
						// reloads the picker images.
						GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].roleId = (byte)SystemPan.roles[SystemPan.putOnArtifactsChooseRoleIndex].id;
						SceneCanvas.self.game.systemPan.loadRolePutOnArtifactImg();
						SceneCanvas.self.game.systemPan.artifactNote1 = null;
					}
				}
			} else if(keyCode == Key.RIGHT_SOFT){//返回
				SystemPan.viewTag = SystemPan.view_artifacts_list;
				SystemPan.putOnArtifactsChooseRoleIndex = 0;
				SceneCanvas.self.game.systemPan.rolePutOnArtifactsImg = null;
				SceneCanvas.self.game.systemPan.rolePutOnArtifactsNum = null;
			} else if(keyCode == Canvas.KEY_STAR){//选择人物
				// Star and pound wrap over SystemPan.roles. With 3 roles, star from 0 goes to 2
				// and pound from 2 goes to 0; each step reloads the images.
				if(SystemPan.putOnArtifactsChooseRoleIndex > 0){
					SystemPan.putOnArtifactsChooseRoleIndex--;
				} else{
					SystemPan.putOnArtifactsChooseRoleIndex = (byte)(SystemPan.roles.length-1);
				}
				SceneCanvas.self.game.systemPan.loadRolePutOnArtifactImg();
			} else if(keyCode == Canvas.KEY_POUND){
				if(SystemPan.putOnArtifactsChooseRoleIndex < (SystemPan.roles.length-1)){
					SystemPan.putOnArtifactsChooseRoleIndex++;
				} else{
					SystemPan.putOnArtifactsChooseRoleIndex = 0;
				}
				SceneCanvas.self.game.systemPan.loadRolePutOnArtifactImg();
			}
		}
	}
	
	/**
	 * Handles the bag page. In view_goods_type_choose, goodsTypeChooseIndex picks the tab for
	 * items, equipment, stuff or special items, and confirm enters that tab's list. In a list,
	 * confirm opens an operate popup whose choice leads to picking target roles or to a discard
	 * confirmation. goodsIndex mirrors the selectedIndex of the list in use.
	 */
	private static void logicOfGoods(int keyCode){
		MyTools.updataOffSet();
		if(SystemPan.operateItemArr != null){
			if(keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE){//确定键
				if(SystemPan.viewTag == SystemPan.view_goods_equip){//该装备栏处于可操作状态
					if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("装备")){
						// Equipping from the bag targets the single role at lastUseObjectIndex,
						// and useItemChooseRoleIndex restarts at 0.
						SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[]{SystemPan.lastUseObjectIndex};
						SystemPan.useItemChooseRoleIndex = 0;
						SystemPan.viewTag = SystemPan.view_goods_choose_role_equip;
					} else if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("丢弃")){
						String showNote = "是否丢弃该装备？";
						SceneCanvas.self.showMeg(showNote, Message.SHOW_OPERATE, Message.OPERATE_removeGoods);
					}
				} else if(SystemPan.viewTag == SystemPan.view_goods_item){//可操作的道具
					if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("使用")){
						short index = GameData.getItemNumberIndex(SceneCanvas.self.game.systemPan.itemPans.getSelectedItemId());
						if (index >= 0) {
							// itemType 1 with itemRange 1 targets one role, and other ranges
							// target all roles as indices 0 to n-1. Type 2 targets one role. Other
							// types keep whatever targetRoleIndex held. Example: 3 roles and a
							// range other than 1 gives {0, 1, 2}.
							byte type = GameData.itemType[index];
							if (type == 1){
								//出现选择目标界面
								if(GameData.itemRange[index] == 1){//只能对单个角色使用
									SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[]{SystemPan.lastUseObjectIndex};
								} else{//群体角色
									SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[SystemPan.roles.length];
									for (int i = 0; i < SceneCanvas.self.game.systemPan.targetRoleIndex.length; i++) {
										SceneCanvas.self.game.systemPan.targetRoleIndex[i] = (byte) i;
									}
								}
							}else if (type == 2) {
								SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[]{SystemPan.lastUseObjectIndex};
							}
							SystemPan.useItemChooseRoleIndex = 0;
							SystemPan.viewTag = SystemPan.view_goods_choose_role_item;
						}
					} else if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("丢弃")){
						String showNote = "是否丢弃该道具？";
						SceneCanvas.self.showMeg(showNote, Message.SHOW_OPERATE, Message.OPERATE_removeGoods);
					}
				} else if(SystemPan.viewTag == SystemPan.view_goods_stuff){//可操作的材料
					if(SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("丢弃")){
						String showNote = "是否丢弃该材料？";
						SceneCanvas.self.showMeg(showNote, Message.SHOW_OPERATE, Message.OPERATE_removeGoods);
					}
				}
				// The popup is reset after every confirm, whichever label matched.
				SystemPan.recoverOperateListData();
			} else if(keyCode == Key.RIGHT_SOFT){//返回键
				SystemPan.recoverOperateListData();
			} else if(keyCode == Canvas.UP){//上
				SystemPan.operateChoosedIndex--;
				if(SystemPan.operateChoosedIndex < 0){
					SystemPan.operateChoosedIndex = (byte)(SystemPan.operateItemArr.length-1);
				}
			} else if(keyCode == Canvas.DOWN){
				SystemPan.operateChoosedIndex++;
				if(SystemPan.operateChoosedIndex > (SystemPan.operateItemArr.length-1)){
					SystemPan.operateChoosedIndex = 0;
				}
			}
		} else if(SystemPan.viewTag == SystemPan.view_goods_type_choose){//可选择道具类型
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				if(SceneCanvas.self.game.systemPan.goodsTypeChooseIndex == SystemPan.goods_Type_Item){//道具
					if(SceneCanvas.self.game.systemPan.itemPans.getSize() > 0){
						SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.itemPans.selectedIndex;
						SceneCanvas.self.game.systemPan.itemPans.showSelect = true;
						SystemPan.viewTag = SystemPan.view_goods_item;
					} else{
						SceneCanvas.self.showAlert("包中无道具", true);
					}
				} else if(SceneCanvas.self.game.systemPan.goodsTypeChooseIndex == SystemPan.goods_Type_Equip){//装备
					if(SceneCanvas.self.game.systemPan.goodsEquipPans.getSize() > 0){
						SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.goodsEquipPans.selectedIndex;
						SceneCanvas.self.game.systemPan.goodsEquipPans.showSelect = true;
						SystemPan.viewTag = SystemPan.view_goods_equip;
					} else{
						SceneCanvas.self.showAlert("包中无装备", true);
					}
				} else if(SceneCanvas.self.game.systemPan.goodsTypeChooseIndex == SystemPan.goods_Type_Stuff){//材料
					if(SceneCanvas.self.game.systemPan.stuffPans.getSize() > 0){
						SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.stuffPans.selectedIndex;
						SceneCanvas.self.game.systemPan.stuffPans.showSelect = true;
						SystemPan.viewTag = SystemPan.view_goods_stuff;
					} else{
						SceneCanvas.self.showAlert("包中无材料", true);
					}
				}  else if(SceneCanvas.self.game.systemPan.goodsTypeChooseIndex == SystemPan.goods_Type_special){//特殊道具
					if(SceneCanvas.self.game.systemPan.specialPans.getSize() > 0){
						SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.specialPans.selectedIndex;
						SceneCanvas.self.game.systemPan.specialPans.showSelect = true;
						SystemPan.viewTag = SystemPan.view_goods_special;
					} else{
						SceneCanvas.self.showAlert("包中无道具", true);
					}
				}
			} else if (keyCode == Key.RIGHT_SOFT) {//"返回"键的操作
				SceneCanvas.self.game.systemPan.returnChooseMenu();
				// Leaving the bag nulls only the item and equipment lists and resets the tab and
				// goodsIndex.
				SceneCanvas.self.game.systemPan.itemPans = null;
				SceneCanvas.self.game.systemPan.goodsEquipPans = null;
				SystemPan.goodsIndex = 0;
				SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = 0;
				SystemPan.recoverOperateListData();
			} else if(keyCode == Canvas.LEFT){//左
				// The tab cursor wraps over goodsTopList in both directions.
				SceneCanvas.self.game.systemPan.goodsTypeChooseIndex--;
				if(SceneCanvas.self.game.systemPan.goodsTypeChooseIndex < 0){
					SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = (byte)(SceneCanvas.self.game.systemPan.goodsTopList.length-1);
				}
			} else if(keyCode == Canvas.RIGHT){//右
				SceneCanvas.self.game.systemPan.goodsTypeChooseIndex++;
				if(SceneCanvas.self.game.systemPan.goodsTypeChooseIndex > (SceneCanvas.self.game.systemPan.goodsTopList.length-1)){
					SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = 0;
				}
			}
		} else if(SystemPan.viewTag == SystemPan.view_goods_equip){//可操作的装备的
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				// The popup opens only for a non-empty list whose selected id is above 0.
				if (SceneCanvas.self.game.systemPan.goodsEquipPans != null && 
						SceneCanvas.self.game.systemPan.goodsEquipPans.getSize() > 0
						&& SceneCanvas.self.game.systemPan.goodsEquipPans.getSelectedItemId() > 0) {
					SystemPan.operateItemArr = new String[]{"装备","丢弃"};
					SystemPan.operateChoosedIndex = 0;
				}
			} else if (keyCode == Key.RIGHT_SOFT) {//"返回"键的操作
				SystemPan.goodsIndex = 0;
				SystemPan.recoverOperateListData();
				SceneCanvas.self.game.systemPan.goodsEquipPans.showSelect = false;
				SystemPan.viewTag = SystemPan.view_goods_type_choose;
				SceneCanvas.self.game.systemPan.noteText = null;
			} else if(keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT){
				if (keyCode == Canvas.RIGHT) {
					SceneCanvas.self.game.systemPan.goodsEquipPans.rightItem(true);
				} else{
					SceneCanvas.self.game.systemPan.goodsEquipPans.leftItem(true);
				}
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.goodsEquipPans.selectedIndex;
				SceneCanvas.self.game.systemPan.noteText = null;
			} else if(keyCode == Canvas.UP || keyCode == Canvas.DOWN){
				if (keyCode == Canvas.UP) {
					SceneCanvas.self.game.systemPan.goodsEquipPans.upItem(true);
				} else{
					SceneCanvas.self.game.systemPan.goodsEquipPans.downItem(true);
				}
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.goodsEquipPans.selectedIndex;
				SceneCanvas.self.game.systemPan.noteText = null;
			}
		} else if(SystemPan.viewTag == SystemPan.view_goods_item){//可操作的道具
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				if (SceneCanvas.self.game.systemPan.itemPans != null && SceneCanvas.self.game.systemPan.itemPans.getSize() > 0) {
					short index = GameData.getItemNumberIndex(SceneCanvas.self.game.systemPan.itemPans.getSelectedItemId());
					if (index >= 0) {
						byte type = GameData.itemType[index];
						// Types 1, 2 and 5 get use and discard, type 3 gets discard only, and
						// other types leave operateItemArr unchanged.
						if (type == 1 || type == 2 || type == 5) {//可使用的道具
							SystemPan.operateItemArr = new String[]{"使用","丢弃"};
						} else if (type == 3) {
							SystemPan.operateItemArr = new String[]{"丢弃"};
						}
					}
				}
				SystemPan.operateChoosedIndex = 0;
			} else if (keyCode == Key.RIGHT_SOFT) {//"返回"键的操作
				SystemPan.goodsIndex = 0;
				SystemPan.recoverOperateListData();
				SceneCanvas.self.game.systemPan.itemPans.showSelect = false;
				SystemPan.viewTag = SystemPan.view_goods_type_choose;
			} else if(keyCode == Canvas.LEFT){
				SceneCanvas.self.game.systemPan.itemPans.leftItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.itemPans.selectedIndex;
			} else if(keyCode == Canvas.RIGHT){
				SceneCanvas.self.game.systemPan.itemPans.rightItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.itemPans.selectedIndex;
			}  else if(keyCode == Canvas.UP){
				SceneCanvas.self.game.systemPan.itemPans.upItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.itemPans.selectedIndex;
			} else if(keyCode == Canvas.DOWN){
				SceneCanvas.self.game.systemPan.itemPans.downItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.itemPans.selectedIndex;
			}
		} else if(SystemPan.viewTag == SystemPan.view_goods_special){//可操作的特殊道具
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				SystemPan.operateChoosedIndex = 0;
			} else if (keyCode == Key.RIGHT_SOFT) {//"返回"键的操作
				SystemPan.goodsIndex = 0;
				SystemPan.recoverOperateListData();
				SceneCanvas.self.game.systemPan.specialPans.showSelect = false;
				SystemPan.viewTag = SystemPan.view_goods_type_choose;
			} else if(keyCode == Canvas.LEFT){
				SceneCanvas.self.game.systemPan.specialPans.leftItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.specialPans.selectedIndex;
			} else if(keyCode == Canvas.RIGHT){
				SceneCanvas.self.game.systemPan.specialPans.rightItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.specialPans.selectedIndex;
			}  else if(keyCode == Canvas.UP){
				SceneCanvas.self.game.systemPan.specialPans.upItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.specialPans.selectedIndex;
			} else if(keyCode == Canvas.DOWN){
				SceneCanvas.self.game.systemPan.specialPans.downItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.specialPans.selectedIndex;
			}
		} else if(SystemPan.viewTag == SystemPan.view_goods_stuff){//可操作的材料
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				if (SceneCanvas.self.game.systemPan.stuffPans != null && SceneCanvas.self.game.systemPan.stuffPans.getSize() > 0) {
					SystemPan.operateItemArr = new String[]{"丢弃"};
					SystemPan.operateChoosedIndex = 0;
				}
			} else if (keyCode == Key.RIGHT_SOFT) {//"返回"键的操作
				SystemPan.goodsIndex = 0;
				SystemPan.recoverOperateListData();
				SceneCanvas.self.game.systemPan.stuffPans.showSelect = false;
				SystemPan.viewTag = SystemPan.view_goods_type_choose;
			} else if(keyCode == Canvas.LEFT){
				SceneCanvas.self.game.systemPan.stuffPans.leftItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.stuffPans.selectedIndex;
			} else if(keyCode == Canvas.RIGHT){
				SceneCanvas.self.game.systemPan.stuffPans.rightItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.stuffPans.selectedIndex;
			}  else if(keyCode == Canvas.UP){
				SceneCanvas.self.game.systemPan.stuffPans.upItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.stuffPans.selectedIndex;
			} else if(keyCode == Canvas.DOWN){
				SceneCanvas.self.game.systemPan.stuffPans.downItem(true);
				SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.stuffPans.selectedIndex;
			}
		} else if(SystemPan.viewTag == SystemPan.view_goods_choose_role_item || SystemPan.viewTag == SystemPan.view_goods_choose_role_equip){//使用道具或替换装备
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				if(SystemPan.viewTag == SystemPan.view_goods_choose_role_equip){//替换装备
					// On success the equipment is swapped and the view returns to the goods state.
					// Otherwise the same force-use or purchase offer as on the equipment page is
					// shown.
					if (SceneCanvas.self.game.systemPan.isCanUseOfGoodsEquip()) {
						SceneCanvas.self.game.systemPan.replaceGoodsEquip();
						SceneCanvas.self.game.systemPan.returnGoodsState();
					} else{
						String showNote;
						if (SmsPan.force_use_equip > 0) {
							showNote = "能力不够，您目前有" + SmsPan.force_use_equip+ "次强行装备的机会，是否使用1次机会穿上该装备？";
							SceneCanvas.self.showMeg(showNote, Message.SHOW_OPERATE, Message.OPERATE_force_use_equip_note);
						} else{
							showNote = "抱歉，能力不够，您目前没有强行装备的机会，本次购买您将获得3次强行装备的机会，是否购买？";
							SceneCanvas.self.game.externalSms(SmsPan.smsAllType[21][0], showNote, 2, (byte)1, (byte)1);
						}
					}
				} else{//使用道具
					if (GameData.teamItems != null) {
						MySprite[] targets = SceneCanvas.self.game.systemPan.getTargetOfItem();
						if (targets != null) {
							int itemNum = SceneCanvas.self.game.systemPan.itemPans.getSelectedItemId();
							// isAllowUseItem returns null when use is allowed. Any other string
							// blocks the use, and only a non-empty one is shown.
							String reStr = GameData.isAllowUseItem(targets, itemNum);
							if (reStr != null) {
								if(!reStr.equals("")){
									SceneCanvas.self.showMeg(reStr, Message.SHOW_INFO, 0);
								}
								return;
							}
							// After use, initItemPan rebuilds the item list before returning to
							// the goods state.
							GameData.useItem(targets, itemNum);
							SceneCanvas.self.game.systemPan.initItemPan();
							SceneCanvas.self.game.systemPan.returnGoodsState();
						}
					}
				}
			} else if(keyCode == Key.RIGHT_SOFT){//返回键
				SceneCanvas.self.game.systemPan.returnGoodsState();
			} else if(keyCode == Canvas.KEY_STAR){
				// With a single target, star and pound cycle it over all roles with wrap-around.
				// With several targets they move useItemChooseRoleIndex within targetRoleIndex and
				// stop at either end.
				if(SceneCanvas.self.game.systemPan.targetRoleIndex != null && SceneCanvas.self.game.systemPan.targetRoleIndex.length == 1){
					if(SceneCanvas.self.game.systemPan.targetRoleIndex[0] > 0){
						SceneCanvas.self.game.systemPan.targetRoleIndex[0]--;
					} else{
						SceneCanvas.self.game.systemPan.targetRoleIndex[0] = (byte)(SystemPan.roles.length-1);
					}
				} else if(SystemPan.useItemChooseRoleIndex > 0){
					SystemPan.useItemChooseRoleIndex--;
				}
			} else if(keyCode == Canvas.KEY_POUND){
				if(SceneCanvas.self.game.systemPan.targetRoleIndex != null && SceneCanvas.self.game.systemPan.targetRoleIndex.length == 1){
					if(SceneCanvas.self.game.systemPan.targetRoleIndex[0] < (SystemPan.roles.length-1)){
						SceneCanvas.self.game.systemPan.targetRoleIndex[0]++;
					} else{
						SceneCanvas.self.game.systemPan.targetRoleIndex[0] = 0;
					}
				} else if(SystemPan.useItemChooseRoleIndex < (SceneCanvas.self.game.systemPan.targetRoleIndex.length-1)){
					SystemPan.useItemChooseRoleIndex++;
				}
			}
		}
	}
	
	/**
	 * Handles the task page. In the list view, LEFT and RIGHT cycle the task type over
	 * Task.typeNum with wrap-around and rebuild the list, and UP and DOWN move in taskPan. Confirm
	 * opens the detail view only when curShowTasks is not null, and in the detail view UP and DOWN
	 * scroll.
	 */
	private static void logicOfTask(int keyCode){
		MyTools.updataOffSet();
		if(SystemPan.viewTag == SystemPan.view_taskView){
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {//"确定"键的操作
				if(SceneCanvas.self.game.systemPan.curShowTasks != null){
					// Task.strArr1 is cleared both when entering and when leaving the detail view.
					Task.strArr1= null;
					SystemPan.viewTag = SystemPan.view_taskConfirm;
				}
			} else if (keyCode == Key.RIGHT_SOFT) {//"返回"键的操作
				SceneCanvas.self.game.systemPan.returnChooseMenu();
				SceneCanvas.self.game.systemPan.curShowTasks = null;
				SystemPan.taskTypeIndex = 0;
			} else if (keyCode == Canvas.UP) {//上移
				if (SceneCanvas.self.game.systemPan.taskPan != null) {
					SceneCanvas.self.game.systemPan.taskPan.upItem(true);
				}
			} else if (keyCode == Canvas.DOWN) {//下移
				if (SceneCanvas.self.game.systemPan.taskPan != null) {
					SceneCanvas.self.game.systemPan.taskPan.downItem(true);
				}
			} else if (keyCode == Canvas.LEFT) {//左移
				if(SystemPan.taskTypeIndex > 0){
					SystemPan.taskTypeIndex--;
				}else{
					SystemPan.taskTypeIndex = (byte)(Task.typeNum-1);
				}
				SceneCanvas.self.game.systemPan.initTaskPan();
			} else if (keyCode == Canvas.RIGHT) {//右移
				if(SystemPan.taskTypeIndex < (Task.typeNum-1)){
					SystemPan.taskTypeIndex++;
				}else{
					SystemPan.taskTypeIndex = 0;
				}
				SceneCanvas.self.game.systemPan.initTaskPan();
			}
		} else if(SystemPan.viewTag == SystemPan.view_taskConfirm){
			if(keyCode == Key.RIGHT_SOFT){//返回键
				SystemPan.viewTag = SystemPan.view_taskView;
				// The info scroll state is reset so the next detail starts at the top.
				SystemPan.curInfoViewH = 0;
				SystemPan.maxInfoH = 0;
				SystemPan.offInfoY = 0;
				Task.strArr1= null;
			}else if(keyCode == Canvas.UP || keyCode == Canvas.DOWN){
				SystemPan.upDownOfInfoPos(keyCode);
			} 
		}
	}
	
	/**
	 * Handles the Nadis page for the current role. In the list view, directions move
	 * curChoosedNadisNumber through Nadis.opTable and confirm opens the note. In the note view,
	 * confirm checks the requirement, the cost held in statusData[27] and the level cap, and shows
	 * the matching prompt. RIGHT_SOFT in the list returns to the status page.
	 */
	private static void logicOfNadis(int keyCode){
		MyTools.updataOffSet();
		if(SystemPan.viewTag == SystemPan.view_nadis_list){
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
				Nadis.pointsTitleLines = null;
				Nadis.needLines = null;
				Nadis.noteLines = null;
				SystemPan.viewTag = SystemPan.view_nadis_note;
			} else if (keyCode == Key.RIGHT_SOFT){
				SystemPan.opState = SystemPan.OP_STATUS_VIEW;
				SystemPan.scrollNoteText = null;
			} else if (keyCode == Canvas.UP || keyCode == Canvas.DOWN
					|| keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT) {
				SystemPan.scrollNoteText = null;
				SceneCanvas.self.game.systemPan.curChoosedNadisNumber = MyTools.getNextStateByAct(Nadis.opTable,
						SceneCanvas.self.game.systemPan.curChoosedNadisNumber, keyCode);
			}
		} else if(SystemPan.viewTag == SystemPan.view_nadis_note){
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {//"确定"键的操作
				String note = "";
				byte showType = 0,operateType = 0;
				StringBuffer noteBf = new StringBuffer();
				byte index = Nadis.getCurOperateNaIndex(SystemPan.roles[SystemPan.roleIndex], 
						SceneCanvas.self.game.systemPan.curChoosedNadisNumber);
				// A negative index means the chosen number was not found for this role, so the
				// press does nothing.
				if(index >= 0){
					// When the requirement is not met, the unlock prompt opens through externalSms
					// and the cached line arrays are cleared.
					if(!SystemPan.roles[SystemPan.roleIndex].nadis[index].isReachToRequire(SystemPan.roles[SystemPan.roleIndex])){
						note = "该脉或穴位有打通条件，是否开通“取消所有脉或穴位的打通条件”的功能（只需开通一次）？";
						SceneCanvas.self.game.externalSms(SmsPan.smsAllType[25][0],note, 2, (byte)1, (byte)1);
						Nadis.pointsTitleLines = null;
						Nadis.needLines = null;
						Nadis.noteLines = null;
						SystemPan.scrollNoteText = null;
					}else {
						short xiuWeiOfLvUp = SystemPan.roles[SystemPan.roleIndex].nadis[index].xiuWeiOfLevelup;//升级需要的修为点
						// A cost of 0 or less marks the kind whose level is the sum of its parts,
						// so only an info tip is shown.
						if(xiuWeiOfLvUp > 0){
							if (!SystemPan.roles[SystemPan.roleIndex].nadis[index].isReachLevelMax()) {
								int maybeNewXiuWei = SystemPan.roles[SystemPan.roleIndex].statusData[27];
								// Example: cost 30 with 45 points offers the upgrade (operateType
								// 13); with 20 points it shows the shortfall.
								if (maybeNewXiuWei >= xiuWeiOfLvUp) {
									noteBf.append("升级该脉或穴位需").append(MySprite.PR_NAME[11]).append(xiuWeiOfLvUp).append("点，是否升级？");
									showType = 1;
									operateType = 13;
								} else {
									noteBf.append("抱歉，当前").append(MySprite.PR_NAME[11]).append("不够（当前").append(MySprite.PR_NAME[11]).append(maybeNewXiuWei).append("点），需")
									.append(xiuWeiOfLvUp).append("点").append(MySprite.PR_NAME[11]).append("才能升级（").append(MySprite.PR_NAME[11]).append("通过提高人物等级来获得）！");
									showType = 0;
								}
							} else {
								// At the cap, if the doubled cap is already owned only information
								// is shown. Otherwise the purchase prompt opens and the method
								// returns without calling showMeg.
								if (SmsPan.nadisMaxLvDoubleUp) {
									noteBf.append("抱歉，该脉或穴位达到它的等级上限").append(SystemPan.roles[SystemPan.roleIndex].nadis[index].getNaidsMaxLevel()).append("级了，无法继续升级！");
									showType = 0;
								} else {
									note ="该脉或穴位达到它的等级上限"+SystemPan.roles[SystemPan.roleIndex].nadis[index].getNaidsMaxLevel()+"级了，是否开通“脉或穴位等级上限翻倍”的功能（只需开通一次）？";
									SceneCanvas.self.game.externalSms(SmsPan.smsAllType[26][0],note, 2, (byte)1, (byte)1);
									SystemPan.scrollNoteText = null;
									return;
								}
							}
						} else{
							noteBf.append("提示：该脉是自动升级的（其等级为此脉所有穴位等级的和），无需消耗")
							.append(MySprite.PR_NAME[11]).append("来升级！");
							showType = 0;
							operateType = 0;
						}
						SceneCanvas.self.showMeg(noteBf.toString(), showType, operateType);
					}
				}
			} else if (keyCode == Key.RIGHT_SOFT){//"返回"键的操作
				SystemPan.viewTag = SystemPan.view_nadis_list;
				SystemPan.curInfoViewH = 0;
				SystemPan.maxInfoH = 0;
				SystemPan.offInfoY = 0;
				Nadis.pointsTitleLines = null;
				Nadis.needLines = null;
				Nadis.noteLines = null;
			} else if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {//上下
				SystemPan.upDownOfInfoPos(keyCode);
			}
		}
	}
	
	//点击星号或井号区域时切换角色
	public static void pointerPressed(int x, int y) {
		// The panel is centred, so screen coordinates become panel-local by subtracting half the
		// spare space. Example: screen width 240 and panel width 200 give an offset of 20, so a
		// tap at x 50 becomes 30.
		int partX = x - (SceneCanvas.self.width - SystemPan.width) / 2;
		int partY = y - (SceneCanvas.self.height - SystemPan.height) / 2;
		
		if (SceneCanvas.self.game.systemPan.xingArea != null && SceneCanvas.self.game.systemPan.jingArea != null) {
			// The tap is tested as a 1x1 box. Star wins when both areas contain it, and it is
			// routed through keyPressed, so views that ignore star and pound also ignore the tap.
			if (Tools.checkBoxInter(SceneCanvas.self.game.systemPan.xingArea, new short[]{(short)partX, (short)partY, 1, 1})) {
				SystemPanController.keyPressed(Canvas.KEY_STAR);
			} else if (Tools.checkBoxInter(SceneCanvas.self.game.systemPan.jingArea, new short[]{(short)partX, (short)partY, 1, 1})) {
				SystemPanController.keyPressed(Canvas.KEY_POUND);
			}
		}
	}
}

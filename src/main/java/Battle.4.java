import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {

	static int width;
	static int height;
	byte roleIndex;
	private int[][] effectDamage;
	private boolean phaseDone;// 回合倒计时是否开始
	private boolean turnTimerOn;// 回合进行中 人物行动结束 || 敌人行动结束 都要设置为false

	private boolean isCrit;
	private boolean critSplash;
	private short barLength = 70;
	private boolean isBigSkill;
	byte drawBigFaceIndex;
	private byte beatRoleIndex;// 被打击人索引
	private Animate[] skillEffectAni;
	MySprite[] roles;
	MySprite[] enemySprite;
	byte enemyCount = 0;
	private byte enemyIndex;
	short[] enemyIds;
	private Image[] battleNameImg;
	private Image[] bigBattlefaceImg;
	private Image[] battlefaceImg;
	private Image backImg;
	private Animate[] backAni;
	private Image[] backOtherImg;// 背景动画，静态
	private Image hitHpNum;
	private Image mpNum;
	private byte hitHpNumW, hitHpNumH;
	private byte mpNumW, mpNumH;

	private NumberEffects[] numEffect;
	private byte continueEffectType;
	byte skillIndex;
	byte commandState;// 指令 0,1,2,3 和 指令节点的顺序对应
	private short[][] queue;
	private byte battleIndex;
	byte battleState;// 2:玩家行动 3:敌人行动 6:连续血回复动画

	private byte attackStep;// 攻击步骤
	private byte maxStep = 20;
	private byte enemyChoosedSkillNum;// 敌人释放的技能

	private byte enemyNextAct;// 怪物的下个动作

	private boolean haveDoHide;// 是否进行了hide动作
	private boolean haveDoAct;// 是否进行了走位动作

	boolean inAutoBattle;
	boolean autoBattle;

	private short stateBgHeight;

	public void startBattle() {
		SceneCanvas.self.game.inBattleLoading = false;
		isCrit = false;
		critSplash = false;
		isBigSkill = false;
		phaseDone = false;
		commandState = 0;// 初始化指令为攻击状态
		skillIndex = 0;
		effectDamage = null;
		skillEffectAni = null;
		// 判断人物和怪物是否全部死完
		int roleTotalHP = 0;
		for (byte i = 0; i < roles.length; i++) {
			roleTotalHP += roles[i].statusData[3];
		}
		// A zero HP sum means the whole party is down.
		if (roleTotalHP > 0) {
			int enemyTotalHP = 0;
			for (byte i = 0; i < enemySprite.length; i++) {
				// Dead enemies drop their image or animation and are hidden. This runs again on
				// every call.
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
			if (enemyTotalHP <= 0) {
				// 判断当前战斗中是否有人等级已经满级
				StringBuffer bf = new StringBuffer();
				boolean isOutLVLimit = false;
				if (!SceneCanvas.self.game.eventManager.storyBattle) {
					for (byte i = 0; i < roles.length; i++) {
						// Only non-story battles check the level cap. One capped role delays the
						// win until the prompt is answered.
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
					battleState = 4;
					commandState = 0;
					return;
				}
				win();
				return;
			}
			haveDoAct = false;
			haveDoHide = false;
			enemyChoosedSkillNum = 0;
			// 设置剩余的血和魔法值
			for (int i = 0; i < enemySprite.length; i++) {
				enemySprite[i].hpLast = enemySprite[i].enemy.enBaseData[0];
				enemySprite[i].mpLast = enemySprite[i].enemy.enBaseData[2];
			}
			for (int i = 0; i < roles.length; i++) {
				roles[i].hpLast = roles[i].statusData[3];
				roles[i].mpLast = roles[i].statusData[5];
				roles[i].dodgeSuccess = false;
			}
			// battleIndex past the queue means everyone has acted this round, so recovery and
			// revive run before the next turn.
			if (battleIndex < queue.length) {
				attackStep = 0;
				// Queue entries below 10 are role indexes; 10 and above are enemy index plus 10.
				// targetIndex uses the same encoding.
				if (queue[battleIndex][0] < 10) {// 人物行动次序
					// 行动之前，检测是否死亡
					roleIndex = (byte) queue[battleIndex][0];
					if (roles[roleIndex].statusData[3] > 0) {
						// 是否存活，行动被禁止
						if (roles[roleIndex].goAround_stop_act <= 0) {
							// Auto battle always replaces the chosen action with a normal attack
							// on enemy slot 0.
							if (inAutoBattle) {
								roles[roleIndex].playerNextAct = 0;
								roles[roleIndex].targetIndex = new byte[] { 10 };
							}
							// A role with no target that isn't on action 3 falls back to a normal
							// attack on enemy slot 0.
							if (roles[roleIndex].targetIndex == null && roles[roleIndex].playerNextAct != 3) {
								roles[roleIndex].playerNextAct = 0;
								roles[roleIndex].targetIndex = new byte[] { 10 };
							}
							// Action 3 never acts here; the role's turn is skipped.
							if (roles[roleIndex].playerNextAct != 3) {
								// 普通攻击只针对单个怪物
								if (roles[roleIndex].playerNextAct == 0) {
									if (roles[roleIndex].targetIndex.length > 1) {
										roles[roleIndex].targetIndex = new byte[] { 10 };
									}
									// A normal attack aimed at a role is redirected to enemy slot
									// 0.
									if (roles[roleIndex].targetIndex.length == 1 && roles[roleIndex].targetIndex[0] < 10) {
										roles[roleIndex].targetIndex[0] = 10;
									}
								}
								// 处理一个人攻击对象死亡，其它人也选择了死亡的对象时，改为攻击存活的怪物
								if (roles[roleIndex].targetIndex.length == 1 && roles[roleIndex].targetIndex[0] >= 10
										&& enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
									// No break here, so the last living enemy in slot order
									// becomes the target, not the first.
									for (byte i = 0; i < enemyCount; i++) {
										if (enemySprite[i].enemy.enBaseData[0] > 0) {
											roles[roleIndex].targetIndex[0] = (byte) (i + 10);
										}
									}
								}
								// 去掉已死亡的攻击对象
								if (roles[roleIndex].targetIndex.length >= 1 && roles[roleIndex].targetIndex[0] >= 10) {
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
								if (roles[roleIndex].playerNextAct == 1) {
									Skill sk = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill];
									int totalLostMP = Skill.getMpOfUse(roles[roleIndex] , sk.number, sk.level, (byte) 1);
									// With too little MP the role loses this turn instead of
									// attacking.
									if (roles[roleIndex].statusData[5] < totalLostMP) {
										SceneCanvas.self.showAlert("使用技能失败，灵力不够", true, false, 110);
										isEnterBattle = false;
									}
								}

								if (isEnterBattle) {
									loadRoleResource();
									battleState = 2;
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
				enemyIndex = (byte) (queue[battleIndex][0] - 10);
				if (enemySprite[enemyIndex].enemy.enBaseData[0] > 0) {
					if (enemySprite[enemyIndex].goAround_stop_act <= 0) {
						// 从角色中随机取得被打击的角色索引
						beatRoleIndex = 0;
						// 选择的角色是死亡的，直接取存活的第一个
						beatRoleIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % roles.length);
						if (roles[beatRoleIndex].statusData[3] <= 0) {
							for (byte i = 0; i < roles.length; i++) {
								if (roles[i].statusData[3] > 0) {
									beatRoleIndex = i;
									break;
								}
							}
						}
						if (enemySprite[enemyIndex].enemy.enSk != null) {
							// 怪物有技能的话
							byte enemySkillIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % enemySprite[enemyIndex].enemy.enSk.length);
							// rnd runs 0 to 99 and the test is inclusive, so a rate of 30 passes
							// on 31 of the 100 values.
							byte rnd = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
							short skillRate = enemySprite[enemyIndex].enemy.enSk[enemySkillIndex][1];
							if (rnd <= skillRate) {
								enemyChoosedSkillNum = (byte) enemySprite[enemyIndex].enemy.enSk[enemySkillIndex][0];
								// 判断魔法值是不是够
								if (enemySprite[enemyIndex].enemy.enBaseData[2] >= Skill.skMPArr[enemySkillIndex][0]) {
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
						battleState = 3;
						startEnemyAct();
						return;
					}
					nextMover();
					return;
				}
				nextMover();
				return;
			}
			boolean isGotoContinueEffect = false;
			// 所有角色行动完毕，检测血和魔法回复
			for (byte j = 0; j < roles.length; j++) {
				if (roles[j].statusData[3] > 0) {
					// Percent of max, truncated: a rate of 5 with max HP 390 restores 19.
					int returnHP = Artifacts.getArRevertHP(roles[j].id) * roles[j].getBattleTotalHPMax() / 100;
					int returnMP = Artifacts.getArRevertMP(roles[j].id) * roles[j].getBattleTotalMPMax() / 100;
					if (returnHP > 0) {
						continueEffectType = 1;
						isGotoContinueEffect = true;
						addHP(roles[j], returnHP);
						numEffect = addHeadNum(numEffect, new StringBuilder().append("+").append(returnHP).toString(), //
								roles[j].bxPosition, roles[j].byPosition - roles[j].battleHeight, hitHpNum, hitHpNumW, hitHpNumH, 0);
					}
					if (returnMP > 0) {
						// continueEffectType holds only the last effect set. With both HP and MP
						// it ends as 2, and a revive below overrides it with 3.
						continueEffectType = 2;
						isGotoContinueEffect = true;
						addMP(roles[j], returnMP);
						numEffect = addHeadNum(numEffect, new StringBuilder().append("+").append(returnMP).toString(), //
								roles[j].bxPosition, roles[j].byPosition - roles[j].battleHeight - (returnHP != 0 ? 15 : 0), mpNum, mpNumW,
								mpNumH, 0);
					}
				}
			}
			if (revive()) {
				continueEffectType = 3;
				isGotoContinueEffect = true;
			}
			// State 6 plays the recovery animation before the turn continues.
			if (isGotoContinueEffect) {
				battleState = 6;
				return;
			}
			newTurn();
			return;
		}
		// 看是否有复活效果
		if (revive()) {
			continueEffectType = 3;
			battleState = 6;
		} else {
			if (SceneCanvas.self.game.eventManager.mustLose) {
				lose();
			} else {
				SceneCanvas.self.game.externalSms(SmsPan.smsAllType[0][0], "是否立即复活全体人物，附送1000银两？", 2, (byte) 2, (byte) 1);
				autoBattle = false;
				battleState = 1;
				commandState = 0;
			}
		}
	}

	/**
	 * Skipping a mover re-enters startBattle directly. A run of dead or stunned movers stacks
	 * these calls.
	 */
	private void nextMover() {
		battleIndex++;
		attackStep = 0;
		startBattle();
	}

	private void changeTurnEffect() {
		for (byte i = 0; enemySprite != null && i < enemySprite.length; i++) {
			// Dead enemies' counters stay frozen, while roles' counters tick even when dead.
			if (enemySprite[i].enemy.enBaseData[0] > 0) {
				if (enemySprite[i].goAround_stop_act > 0) {
					enemySprite[i].goAround_stop_act--;
				}
				if (enemySprite[i].goAround_attOff > 0) {
					enemySprite[i].goAround_attOff--;
					// When a debuff's round count reaches 0, its temporary modifier is cleared in
					// the same pass.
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
		if (turnTimerOn) {
			// The turn passes only when both hold: more than maxStep ticks (at least 21) have run
			// and phaseDone is set.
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
		if (roles[roleIndex].statusData[3] > 0) {
			attackStep = 0;
			turnTimerOn = true;
		} else {
			nextMover();
		}
	}

	private void startEnemyAct() {
		if (enemySprite[enemyIndex].enemy.enBaseData[0] > 0) {
			attackStep = 0;
			turnTimerOn = true;
		} else {
			nextMover();
		}
	}

	private void drawBack(Graphics g) {
		if (backImg != null) {
			// Anchor 20 is TOP|LEFT; anchor 36, used below, is BOTTOM|LEFT.
			g.drawImage(backImg, 0, 0, 20);
		} else {
			g.setColor(0xC4DF9B);
			g.fillRect(0, 0, width, height);
		}
		if (backAni != null) {
			for (byte i = 0; i < backAni.length; i++) {
				if (backAni[i] != null) {
					backAni[i].paint(g);
					// Background animations advance every other thread step, so they run at half
					// the paint rate.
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
		if (battlefaceImg != null) {
			stateBgHeight = 30;
		} else {
			stateBgHeight = (short) (Tools.FONT_ROW_SPACE + 16 + 6);
		}
		short boxY = (short) (height - stateBgHeight);
		// The box is drawn 10 pixels taller than stateBgHeight, so it runs past the bottom edge.
		SystemPan.drawBG1(g, 0, boxY, width, stateBgHeight + 10);
		SystemPan.drawFrame1(g, 0, boxY, width, stateBgHeight + 10, false);
	}

	private void drawRoleInfo(Graphics g) {
		drawInfoBack(g);
		byte x = 5;// 左边距
		byte bigImgW = 110;
		byte count = 0;
		for (byte i = 0; i < roles.length; i++) {
			if (battlefaceImg != null && bigBattlefaceImg != null) {
				// Only the role at drawBigFaceIndex gets the large portrait and bars; the others
				// get small faces.
				if (i == drawBigFaceIndex) {
					// 全图
					if (bigBattlefaceImg[i] != null) {
						short frameW = 160;
						SystemPan.drawHPMPBar(g, roles[i], frameW, -2, height - stateBgHeight - 12, MyTools.num2, MyTools.num2, MyTools.num2W,
								MyTools.num2H, 0, 2);
						int imgW = bigBattlefaceImg[i].getWidth() >> 1;
						g.drawImage(bigBattlefaceImg[i], 0 - (imgW - 53), height, 36);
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
						// Half of the width left after the margin, the 110 big-face area and the
						// small slots. With width 360, face width 30 and 3 roles:
						// (360-10-110-100*2)>>1 = 20, so tempX is 135.
						int space = (width - 10 - bigImgW - (barLength + battlefaceImg[i].getWidth()) * (roles.length - 1)) >> 1;
						short tempX = (short) (space + 115);
						short HPMPBarX = (short) (tempX + battlefaceImg[i].getWidth());
						if (count == 0) {
							g.drawImage(battlefaceImg[i], tempX, height, 36);
						} else {
							// After the first small face, the next is shifted by one slot (bar
							// plus face) plus the gap.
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
}

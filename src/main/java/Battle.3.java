import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
	static int width;
	static int height;
	byte state;
	MySprite[] roles;
	MySprite[] enemySprite;
	private Image[] battlefaceImg;// 小的人脸
	private Image[] bigBattlefaceImg;// 大的人脸
	byte drawBigFaceIndex;
	byte menuIndex;// 菜单Ani的下标
	byte roleIndex;// 当前选定RolesBattle的下标
	private Image[] battleNameImg;// RolesBattle名字的图片
	byte battleState;// 当前战斗状态
	private Image hitHpNum; // 减血的图片字符串
	private Image bigHpNum;
	private byte hitHpNumW;
	private byte bigHpNumW;
	private byte hitHpNumH;
	private byte bigHpNumH;
	private Image mpNum; // 减蓝图片字符串
	private byte mpNumW;
	private byte mpNumH;

	private byte[] phaseEffectShow;
	private boolean phaseDone; // 当前动作是否结束
	private NumberEffects[] numEffect; // 战斗中加减血效果
	private byte[][] actStep;
	private byte attackStep;
	private byte[][] effectStep;
	private byte[] damageFlash;
	private byte shock;
	private byte maxStep = 20;
	private boolean isCrit;
	private boolean visible = false;
	ColorfulText battleOverInfo;

	private int hpfontColor = 0xf15500;
	private int hpboardColor = 0x721509;

	private Animate battleEffectAni;
	// 战斗中可用的物品
	short[][] canUsedItems;
	// 使用物品的下标
	byte itemIndex;
	// 加载时的界面
	Loading loading;
	// 怪物的动作
	private byte enemyNextAct;
	private byte enemyChoosedSkillNum;
	private byte beatRoleIndex;

	/**
	 * 让手指抖动
	 */
	private void fingerShock() {
		// Toggles between 0 and 3 on each call, so the finger jumps back and forth by 3.
		if (shock == 0) {
			shock = 3;
		} else {
			shock = 0;
		}
	}

	public void updateCanUsedItems() {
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
		// canUsedItems is null rather than empty when no team item is flagged usable in battle,
		// and callers must check for null.
		if (usable.size() > 0) {
			canUsedItems = new short[usable.size()][];
			// The rows are the same arrays held in teamItems; column 0 is the item number.
			usable.copyInto(canUsedItems);
		} else {
			canUsedItems = null;
		}
		if (canUsedItems != null) {
			// Keeps the selection on the last usable item when the list has shrunk.
			if (itemIndex > canUsedItems.length - 1) {
				itemIndex = (byte) (canUsedItems.length - 1);
			}
		} else {
			itemIndex = 0;
		}
	}

	public void close() {
		visible = false;
		// Clears per-battle state on each role before the array is dropped, so no battle choice
		// carries into the next battle.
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
		// Restores all virtual keys, which the battle states hide.
		VKey.showFour_Direction = true;
		VKey.show_cancel = true;
		VKey.show_ok = true;
	}

	int msgBy = 2;
	int offH = 3;
	private boolean critSplash;

	public void paint(Graphics g) {
		try {
			if (state == 0) {
				if (loading != null) {
					loading.drawLoading(g);
				}
			} else if (visible) {
				byte interTime = 2;
				// The turn timer and the finger shake advance only on every second thread step, at
				// half the paint rate.
				if (SceneCanvas.self.threadStep % interTime == 0) {
					turnTimer();
					fingerShock();
				}
				if (isCrit) {// 产生暴击
					if (damageFlash != null) {
						boolean isRed = false;
						for (byte k = 0; k < damageFlash.length; k++) {
							// The screen flashes red only on attack steps listed in damageFlash;
							// on other steps of a critical hit the normal background is drawn.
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
				if (battleState == 1) {
					// Panel height is one text row plus 9 px with the default msgBy and offH.
					SystemPan.drawBG1(g, 0, 0, width, Tools.FONT_ROW_SPACE + msgBy
							+ offH + 4);
					SystemPan.drawFrame1(g, 0, 0, width, Tools.FONT_ROW_SPACE + msgBy
							+ offH + 4);
				}
				// During an enemy attack the enemies are drawn after the roles so they appear on
				// top; otherwise roles are drawn over enemies.
				if (battleState == 3) {
					drawRole(g);
					drawEnemy(g);
				} else {
					drawEnemy(g);
					drawRole(g);
				}

				boolean isPhaseDone1 = true;
				boolean isPhaseDone2 = true;
				boolean isPhaseDone3 = true;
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
					isPhaseDone3 = drawDeadEnemyDisappearAni(g);
				}
				if (isPhaseDone1 && isPhaseDone2 && isPhaseDone3) {
					phaseDone = true;
				} else {
					phaseDone = false;
				}
				if (battleState == 6) {// 如果player或者enemy攻击后
					drawInfoBack(g);
					drawRoleInfo(g);
					drawBigFaceIndex = 0;
					// 造成的效果显示结束开始下次行动
					boolean continueEffectShowOver = false;
					// 是否还有效果在显示
					if (numEffect != null) {
						byte j;
						// The flag keeps the result of the last non-null entry checked, so the
						// array is dropped only when that entry had become invisible.
						for (j = 0; j < numEffect.length; j++) {
							if (numEffect[j] != null) {
								if (numEffect[j].visible) {
									numEffect[j].paint(g, Graphics.HCENTER
											| Graphics.BOTTOM);
									continueEffectShowOver = false;
								} else {
									numEffect[j] = null;
									continueEffectShowOver = true;
								}
							}
						}
						if (continueEffectShowOver) {
							numEffect = null;
						}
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
						if (SceneCanvas.self.threadStep % interTime == 0) {
							continueEffectShowTime++;
						}
						// With the every-second-step count, the next turn starts about 30 thread
						// steps after the number effects are cleared.
						if (continueEffectShowTime >= 15) {
							numEffect = null;
							continueEffectShowTime = 0;
							continueEffectType = 0;
							newTurn();
						}
					}
				} else if (battleState == 1) {
					VKey.showFour_Direction = true;
					VKey.show_cancel = true;

					drawBattleInfo(g);
				} else if (battleState == 2) {
					VKey.showFour_Direction = false;
					VKey.show_cancel = false;

					drawInfoBack(g);
					drawRoleInfo(g);
					drawBigFaceIndex = roleIndex;
					drawPlayerAttack(g);
				} else if (battleState == 3) {
					VKey.showFour_Direction = false;
					VKey.show_cancel = false;
					drawInfoBack(g);
					drawRoleInfo(g);
					drawBigFaceIndex = 0;
					drawEnemyAttack(g);
				} else if (battleState == 4 || battleState == 5) {
					VKey.showFour_Direction = true;
					VKey.show_cancel = false;

					drawInfoBack(g);
					drawRoleInfo(g);
					drawBigFaceIndex = 0;
					if (battleOverInfo != null) {
						SystemPan.drawBG1(g, 0, 0, width,
								battleOverInfo.heightOfView + 16);
						SystemPan.drawFrame1(g, 0, 0, width,
								battleOverInfo.heightOfView + 16);
						battleOverInfo.drawTextByPage(g, 2);
					}
				}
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
		menuBackAni.setAct(menuIndex);
	}

	/**
	 * 画战斗菜单
	 * 
	 * @param g
	 */
	private void drawMenu(Graphics g) {
		int menuX = width / 2;
		int menuY = height / 2;
		setMenuAniMovingId();
		menuBackAni.setPosition(menuX, menuY);
		menuBackAni.paint(g);
		// The menu animation advances one frame every second thread step.
		if (SceneCanvas.self.threadStep % 2 == 0) {
			menuBackAni.nextFrame(true);
		}
	}

	private Animate menuBackAni;

	/**
	 * 加载攻击时判定项
	 */
	private void loadRoleResource() {
		battleEffectAni = null;
		String need = null;
		// When moreSleep is set, a collection and a 200 ms pause run before new effect data is
		// loaded.
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (roles[roleIndex].playerNextAct == 0) {// attack
			need = roles[roleIndex].attackStr;

		} else if (roles[roleIndex].playerNextAct == 1) {// magic
			short skillNumberIndex = Skill
					.getSkNumberIndex(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].number);
			if (skillNumberIndex >= 0) {

				String fileContent = Tools
						.readUTFFile("/bin/sk"
								+ Skill.skFileArr[skillNumberIndex] + ".txt");
				need = Tools.getSubString(fileContent, "skill"
						+ Skill.skFileArr[skillNumberIndex] + ":", "skill"
						+ Skill.skFileArr[skillNumberIndex] + "End");
			}
		} else if (roles[roleIndex].playerNextAct == 2) {// use item
			short itemId = canUsedItems[itemIndex][0];
			need = GameData.itemScript;
		}
		String actEffect = Tools.getStrProperty(need, "actEffect");
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			battleEffectAni = new Animate();
			if (roles[roleIndex].playerNextAct == 1) {
				short skillNumberIndex = Skill
						.getSkNumberIndex(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].number);

				if (skillNumberIndex >= 0) {
					// A role's skill effect is mirrored unless its direction is 1; an enemy's
					// skill effect is mirrored only when its direction is 2.
					if (Skill.skDirArr[skillNumberIndex] == 1) {
						battleEffectAni.hMirror = false;
					} else {
						battleEffectAni.hMirror = true;
					}
				}
			}
			// A bare file name is read from /skill/; a path with a slash uses the pics folder next
			// to the file, e.g. /a/b/x.av uses /a/b/pics.
			if (actEffect != null && actEffect.indexOf("/") < 0) {
				battleEffectAni.readFile("/skill/" + actEffect, "/skill/pics",
						0);
			} else {
				String memuPath = actEffect.substring(0,
						actEffect.lastIndexOf('/') + 1);
				battleEffectAni.readFile(actEffect, memuPath + "pics", 0);
			}
		}
		if (need != null) {
			actStep = Tools.getByteLineArrEx2(need, "actStep:", "actStepEnd",
					"=");
			effectStep = Tools.getByteLineArrEx2(need, "effectStep:",
					"effectStepEnd", "=");
			damageFlash = Tools.getByteArrProperty(need, "damageFlash");
			phaseEffectShow = Tools.getByteArrProperty(need,
					"moveBloodDisappear");
			if (phaseEffectShow != null) {
				// The step limit runs 6 steps past the fourth moveBloodDisappear value; e.g. 10
				// gives 16. Values above 121 wrap when cast to byte.
				maxStep = (byte) (phaseEffectShow[3] + 6);
			}
		}
	}

	/**
	 * 加载怪物的效果以及属性
	 */
	private void loadEnemyResource() {
		battleEffectAni = null;
		String need = null;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (enemyNextAct == 0) {
			need = Enemy.enAtkScript;

		} else if (enemyNextAct == 1) {
			short skillNumberIndex = Skill
					.getSkNumberIndex(enemyChoosedSkillNum);
			if (skillNumberIndex >= 0) {

				String info = Tools.readUTFFile("/bin/sk"
						+ Skill.skFileArr[skillNumberIndex] + ".txt");
				need = Tools.getSubString(info, "skill"
						+ Skill.skFileArr[skillNumberIndex] + ":", "skill"
						+ Skill.skFileArr[skillNumberIndex] + "End");
			}
		}
		String actEffect = Tools.getStrProperty(need, "actEffect");
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			battleEffectAni = new Animate();
			if (enemyNextAct == 0) {

				// A normal enemy attack effect is never mirrored.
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
				String memuPath = actEffect.substring(0,
						actEffect.lastIndexOf('/') + 1);
				battleEffectAni.readFile(actEffect, memuPath + "pics", 0);
			}
			// The enemy effect is centred on the role being hit, 8 px above its battle position.
			battleEffectAni.xPosition = roles[beatRoleIndex].bxPosition;
			battleEffectAni.yPosition = (short) (roles[beatRoleIndex].byPosition - 8);
		}
		effectStep = Tools.getByteLineArrEx2(need, "effectStep:", "effectStepEnd",
				"=");
		phaseEffectShow = Tools.getByteArrProperty(need,
				"moveBloodDisappear");
		if (phaseEffectShow != null) {
			maxStep = (byte) (phaseEffectShow[3] + 6);
		}
	}

	/**
	 * 加载战斗菜单和数字图片
	 */
	private void loadCommandResource() {
		// Each resource loads only once, so repeated calls reuse what is already held.
		if (menuBackAni == null) {
			menuBackAni = new Animate();
			menuBackAni.readFile("/battle/battlemenu.av", "/battle/pics/", 0);
		}
		if (hitHpNum == null) {
			hitHpNum = Pool.getImageFromPool("/battle/hpNum1.png", 0);
			// The strip holds 12 equal-width glyphs; a 120 px wide image gives 10 px per glyph.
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

	private byte continueEffectShowTime;
	/**
	 * 0 无 1、2 回复 3 复活
	 */
	private byte continueEffectType;

	/**
	 * 尝试复活所有阵亡的人物
	 */
	private boolean revive() {
		boolean none = false;
		boolean isLive = false;// 是否存在复活的人
		// 尝试复活
		for (byte i = 0; i < roles.length; i++) {
			// Negative HP is clamped to 0 whether or not the revive roll succeeds.
			if (roles[i].statusData[3] <= 0) {
				roles[i].statusData[3] = 0;
				short relivePercent = Artifacts.getArRelive(roles[i].id);
				if (relivePercent > 0) {
					int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
					// rnd runs 0 to 99 and the test is <=, so a relive percent of 30 matches 31 of
					// the 100 values.
					if (rnd <= relivePercent) {
						// A revived role comes back with full battle HP and MP, not a partial
						// amount.
						roles[i].statusData[3] = roles[i]
								.getBattleTotalHPMax();
						roles[i].statusData[5] = roles[i]
								.getBattleTotalMPMax();
						isLive = true;
					}
				}
			}
		}
		// none is never changed, so this returns true only when at least one role was revived.
		return isLive ? true : none;
	}
}

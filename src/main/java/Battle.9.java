import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
	byte battleState;
	private Image finger;
	private Image star;
	private Animate[] bloodEnemy = null;
	private Image[] bloodEnemyImg = null;
	byte roleIndex;
	MySprite[] roles;
	byte[] cmdRoleQueue;
	byte cmdRoleIndex;
	private Animate[] disappearAni = null;
	private byte[] drawRoleOrder;
	private byte[] damageFlash;
	private byte enemyIndex;
	byte commandState;
	private byte attackStep;
	byte skillIndex;
	short[][] canUsedItems;
	byte itemIndex;
	private NumberEffects[] numEffect = null;
	private NumberEffects[] numEffect2 = null;
	ScrollPan skillOrItemPans;
	byte menuIndex;
	MySprite[] enemySprite;

	public void initSkillPan() {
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
		// The null check runs on every pass, so a role with no battle skills gets an empty panel.
		for (byte i = 0; (this.roles[this.roleIndex].battleRealSkill != null)
				&& (i < this.roles[this.roleIndex].battleRealSkill.length); i++) {
			short skillNumberIndex = Skill
					.getSkNumberIndex(this.roles[this.roleIndex].battleRealSkill[i].number);
			if (skillNumberIndex >= 0) {
				// When skIconArr is null, every entry keeps a null icon and zero clip values.
				if (Skill.skIconArr != null) {
					byte iconNum = Skill.skIconArr[skillNumberIndex][0];
					icon = Equip.getIconImg(iconNum);
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					clipIndex = (byte) (Skill.skIconArr[skillNumberIndex][1] - 1);
				}

				// This is the normal text colour. It is replaced below when the role cannot use
				// the skill now.
				int color = 3618615;
				int totalLostMP = Skill.getMpOfUse(this.roles[this.roleIndex],
						this.roles[this.roleIndex].battleRealSkill[i].number,
						this.roles[this.roleIndex].battleRealSkill[i].level,
						(byte) 1);
				// grey out skills that lack MP or are still cooling down
				if ((this.roles[this.roleIndex].statusData[5] < totalLostMP)
						|| (this.roles[this.roleIndex].battleRealSkill[i].curStopTime > 0)) {
					color = 11184810;
				}

				this.skillOrItemPans.addItem(Skill.skNameArr[skillNumberIndex],
						icon, clipw, cliph, clipIndex,
						this.roles[this.roleIndex].battleRealSkill[i].number,
						totalLostMP, color);
			}
		}

		// Keeps the role's remembered choice within [0, size-1] and restores it as the selection.
		// With 3 entries, a stored choice of 5 becomes 2.
		if (this.skillOrItemPans.getSize() > 0) {
			this.skillOrItemPans.selectedIndex = 0;
			if (this.roles[this.roleIndex].choosedSkill >= this.skillOrItemPans
					.getSize()) {
				this.roles[this.roleIndex].choosedSkill = (short) (this.skillOrItemPans
						.getSize() - 1);
			} else {
				this.skillOrItemPans.selectedIndex = this.roles[this.roleIndex].choosedSkill;
			}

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
						3618615);
			}
		}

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

	/**
	 * Draws a 6-pixel-high frame. The inner area is barW-2 wide, with two rows for HP on top and
	 * two rows for MP below. A row is drawn only when its scaled width is above zero.
	 */
	private void drawEnemyHPMPBar(Graphics g, int hp, int maxHp, int mp,
			int maxMp, int barW, int x, int y) {

		byte barH = 6;
		byte hpBarW = (byte) (barW - 2);
		byte hpPercent = (byte) MyTools.getPercent(hp, maxHp, hpBarW);
		byte mpPercent = (byte) MyTools.getPercent(mp, maxMp, hpBarW);

		g.setColor(16313833);
		g.fillRect(x, y, barW, barH);
		g.setColor(3289652);
		g.fillRect(x + 1, y + 1, hpBarW, 4);
		if (hpPercent > 0) {
			g.setColor(13979950);
			g.drawLine(x + 1, y + 1, x + hpPercent, y + 1);
			g.setColor(12400164);
			g.drawLine(x + 1, y + 2, x + hpPercent, y + 2);
		}
		if (mpPercent > 0) {
			g.setColor(5864641);
			g.drawLine(x + 1, y + 3, x + mpPercent, y + 3);
			g.setColor(4017289);
			g.drawLine(x + 1, y + 4, x + mpPercent, y + 4);
		}

	}

	public void enterShop(int shopNum) {
		SceneCanvas.self.game.shop = new Shop();
		SceneCanvas.self.game.shop.shopNum = ((byte) shopNum);
		SceneCanvas.self.game.shop.tradeType = 1;
		SceneCanvas.self.game.shop.title = "买药品";
		SceneCanvas.self.game.shop.init();
		this.commandState = 6;
	}

	private void drawEnemy(Graphics g) {
		for (byte i = 0; (this.enemySprite != null)
				&& (i < this.enemySprite.length); i++) {
			if (this.enemySprite[i] != null) {
				// While damage is being shown, an enemy hit at the current attack step is drawn
				// with its blood image instead of its sprite.
				if ((Config.useEnemyFlash) && (this.battleState == 2)
						&& (this.enemySprite[i].visible)) {
					boolean isfound = false;
					for (short k = 0; (this.damageFlash != null)
							&& (k < this.damageFlash.length); k++) {
						if (this.damageFlash[k] == this.attackStep) {
							for (byte j = 0; (this.roles[this.roleIndex].targetIndex != null)
									&& (j < this.roles[this.roleIndex].targetIndex.length); j++) {
								// Target indices of 10 or more refer to enemies, offset by 10. For
								// example, 12 means enemySprite[2].
								if (this.roles[this.roleIndex].targetIndex[j] >= 10) {
									int p = this.roles[this.roleIndex].targetIndex[j] - 10;
									if (p == i) {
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
				// Animation advances every other tick. In state 3, the enemy at enemyIndex is held
				// on its current frame.
				if ((SceneCanvas.self.threadStep % 2 == 0)
						&& ((this.battleState != 3) || ((this.battleState == 3) && (this.enemyIndex != i)))) {
					this.enemySprite[i].nextFrame(true);
				}

				if (this.enemySprite[i].visible) {
					if (this.star != null) {
						// One star is drawn per enType. Each star sits star width + 1 pixels to
						// the right of the previous one, above the sprite's battle height.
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
					short x = (short) (this.enemySprite[i].xPosition
							+ this.enemySprite[i].xoff - (barW >> 1));
					// The bar sits 6 pixels above the sprite's top and is centred on its x
					// position.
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

	/**
	 * Roles are painted in drawRoleOrder, so later entries appear on top.
	 */
	private void drawRole(Graphics g) {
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


		drawPlayerBody(g);
	}

	private void drawFinger(Graphics g, int x, int y) {
		MyTools.drawRegion(g, this.finger, 0, this.finger.getHeight() >> 1,
				this.finger.getWidth(), this.finger.getHeight() >> 1, 0, x, y,
				33);
	}

	/**
	 * Moves command input to the next role in cmdRoleQueue. The battle starts once the last role
	 * has been handled or no living role is left.
	 */
	public void chooseSendCommanddByTurns() {
		if (this.cmdRoleIndex >= this.cmdRoleQueue.length - 1) {
			startBattle();
		} else {
			this.cmdRoleIndex = ((byte) (this.cmdRoleIndex + 1));
			this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
			// statusData[3] is HP. A role at 0 or below cannot be given a command.
			if (this.roles[this.roleIndex].statusData[3] <= 0) {
				// skip dead roles and hand the command to the next living one
				boolean haveLive = false;
				for (int i = this.cmdRoleIndex + 1; i < this.cmdRoleQueue.length; i++) {
					if (this.roles[this.cmdRoleQueue[i]].statusData[3] > 0) {
						this.cmdRoleIndex = ((byte) i);
						this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
						haveLive = true;
						break;
					}
				}

				if (haveLive) {
					this.commandState = 0;
					this.menuIndex = 2;
				} else {
					startBattle();
				}
			} else {
				this.commandState = 0;
				this.menuIndex = 2;
			}
		}
	}

	/**
	 * Here targetIndex holds plain role indices with no offset. Returns null when there are no
	 * targets.
	 */
	public MySprite[] getTargetOfItem() {
		MySprite[] sprites = (MySprite[]) null;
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


	/**
	 * Scales gl by dbCimelia[2]: 2 doubles it, 3 gives x2.5, 4 gives x3, 5 gives x3.5, and any
	 * other value leaves it unchanged. Multiplying before dividing keeps the half steps, so 40 at
	 * level 3 gives 100.
	 */
	private int percentToAmend(int gl) {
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

	/**
	 * Experience needed for the next level is (lv + 9) * lv * 6. Level 1 needs 60 and level 10
	 * needs 1140.
	 */
	public static int getNextExp(int lv) {
		int nextExp = (lv + 9) * lv * 6;
		return nextExp;
	}

	/**
	 * Caps HP at the battle maximum only. Adding a negative amount has no lower bound here.
	 */
	private void addHP(MySprite sprite, int hp) {
		sprite.statusData[3] += hp;
		if (sprite.statusData[3] > sprite.getBattleTotalHPMax()) {
			sprite.statusData[3] = sprite.getBattleTotalHPMax();
		}
	}

	private void addMP(MySprite role, int mp) {
		role.statusData[5] += mp;
		if (role.statusData[5] > role.getBattleTotalMPMax()) {
			role.statusData[5] = role.getBattleTotalMPMax();
		}
	}

	/**
	 * Returns 0 for an unknown effect. It returns 100 when there is no rate table or the table has
	 * a single entry. Otherwise it returns base + perLevel * level, with negative results turned
	 * into 100. For example, base 20, perLevel 5, level 3 gives 35.
	 */
	private short getEffectOdds(byte effectNumber, byte skillLevel) {
		short odds = 0;
		short index = Skill.getEffectIndex(effectNumber);

		if (index >= 0) {
			odds = 100;
			if ((Skill.skSpRateArr[index] != null)
					&& (Skill.skSpRateArr[index].length != 1)) {
				int num = Skill.skSpRateArr[index][0]
						+ Skill.skSpRateArr[index][1] * skillLevel;
				if (num < 0)
					num = 100;
				odds = (short) num;
			}

		}

		return odds;
	}


	/**
	 * Uses entries 0 and 1 as base and per-level damage. It returns 0 when the table is missing or
	 * too short.
	 */
	private short getEffectDamage(byte effectNumber, byte skillLevel) {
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

	/**
	 * Same as getEffectDamage but reads entries 2 and 3.
	 */
	private short getEffectDamage2(byte effectNumber, byte skillLevel) {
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
		return totalAttack * 2000 / (totalDEF + 2000);
	}

	/**
	 * Reads the same entries 2 and 3 as getEffectDamage2, but divides the level instead of
	 * multiplying. Level 5 with divisor 2 and base 1 gives 3, since the division is integer.
	 */
	private byte getEffectCycle(byte effectNumber, byte skillLevel) {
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

	/**
	 * One percent per 10 points, capped at 60. So 450 gives 45 and 800 gives 60.
	 */
	private byte getCritpercent(int num) {
		int percent = num / 10;
		byte maxPercent = 60;
		if (percent > maxPercent) {
			percent = maxPercent;
		}

		return (byte) percent;
	}

	/**
	 * Finished effects are nulled so later frames skip them. When the method reports true, the
	 * whole array is dropped.
	 */
	private boolean drawNumEffect1(Graphics g) {
		boolean allNumShowOver = true;
		for (byte j = 0; (this.numEffect != null)
				&& (j < this.numEffect.length); j++) {
			if (this.numEffect[j] != null) {
				if (this.numEffect[j].visible) {
					this.numEffect[j].paint(g, 33);
					allNumShowOver = false;
				} else {
					this.numEffect[j] = null;
					allNumShowOver = true;
				}

			}

		}

		if (allNumShowOver) {
			this.numEffect = null;
		}
		return allNumShowOver;
	}

	/**
	 * Same handling as drawNumEffect1, for the second set of numbers.
	 */
	private boolean drawNumEffect2(Graphics g) {
		boolean allNumShowOver = true;
		for (byte j = 0; (this.numEffect2 != null)
				&& (j < this.numEffect2.length); j++) {
			if (this.numEffect2[j] != null) {
				if (this.numEffect2[j].visible) {
					this.numEffect2[j].paint(g, 33);
					allNumShowOver = false;
				} else {
					this.numEffect2[j] = null;
					allNumShowOver = true;
				}

			}

		}

		if (allNumShowOver) {
			this.numEffect2 = null;
		}
		return allNumShowOver;
	}

	/**
	 * disappearAni is indexed like enemySprite. While an animation plays, the enemy's image is
	 * released and the sprite hidden. Once the last frame is reached, the entry is cleared.
	 */
	private boolean drawDeadEnemyDisappearAni(Graphics g) {
		boolean allDeadEnemydisappearAniShowOver = true;

		if (this.disappearAni != null) {
			for (byte i = 0; i < this.disappearAni.length; i++) {
				if (this.disappearAni[i] != null) {
					if (this.disappearAni[i].getFrame() >= this.disappearAni[i]
							.getFrameLength() - 1) {
						this.disappearAni[i] = null;
						allDeadEnemydisappearAniShowOver = true;
					} else {
						if (this.enemySprite[i].type == 0) {
							this.enemySprite[i].roleImg = null;
						} else {
							this.enemySprite[i].ani = null;
						}
						this.enemySprite[i].visible = false;
						this.disappearAni[i].paint(g);
						// Frames advance every other tick, matching the sprite animation speed.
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

	/**
	 * Only a value above 0 is changed, so a value already at 0 stays at 0. The result is clamped
	 * to [0, maxValue]. For example, 30 with max 100 and change -50 gives 0.
	 */
	private int changeValue(int srcValue, int maxValue, int changeValue) {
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

import java.lang.reflect.Array;

public final class Battle
{
	static int width;
	static int height;
	byte cmdRoleIndex;
	byte roleIndex;
	private byte enemyIndex;
	private boolean visible = false;
	private byte battleIndex;
	private byte attackStep;
	Loading loading;
	MySprite[] roles;
	MySprite[] enemySprite;
	private short[][] queue;
	byte enemyCount = 0;
	byte[] cmdRoleQueue;
	byte state;
	byte battleState;
	byte commandState;
	byte menuIndex;
	private byte beatRoleIndex;
	boolean inAutoBattle;
	boolean bossBattle;
	ColorfulText battleOverInfo;
	boolean autoBattle;
	private Animate[] skillEffectAni;
	private NumberEffects[] numEffect;
	private int[][] effectDamage;
	private boolean haveEffectDamage;
	private boolean isCrit;
	private byte critAdd = 100;

	/**
	 * Shrinks the view to the text when the text is shorter, so the page count is computed against
	 * the final height. Call it only after all lines have been added.
	 */
	private void setBattleOverInfo()
	{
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
	private void sort(short[][] intArr, byte compIndex)
	{
		if (intArr != null)
		{
			int n = intArr.length;
			for (int dataLength = n / 2; dataLength != 0; dataLength /= 2)
			{
				for (int i = dataLength; i < n; i++)
				{
					short[] temp = intArr[i];
					int pointer = i - dataLength;
					short[] yPosition1 = temp;
					for (short[] yPosition2 = intArr[pointer]; (yPosition1[compIndex] > yPosition2[compIndex]) && (pointer >= 0) && (pointer < n);)
					{
						intArr[pointer + dataLength] = intArr[pointer];
						pointer -= dataLength;
						// The loop condition reads intArr[pointer] before it checks the range, so
						// this break must stop the walk as soon as pointer leaves the array.
						if ((pointer < 0) || (pointer >= n))
						{
							break;
						}
						yPosition2 = intArr[pointer];
					}

					// Drops the held row into the gap left by the shifts. With the strict '>' in
					// the loop condition, equal keys are never moved past each other within a
					// pass.
					intArr[pointer + dataLength] = temp;
				}

			}

		}

	}

	private void createSkillEffectData(byte effNum, byte skLevel, int totalAttack, int totalDamage, int totalDEF, byte type, byte SpIndex)
	{
		short effIndex = Skill.getEffectIndex(effNum);
		if (effIndex >= 0)
		{
			this.haveEffectDamage = false;
			this.numEffect = null;
			// Created only while null. Its size is then fixed by the side of the first caller
			// until the field is cleared: enemyCount when the queue entry is below 10, otherwise
			// the role count. SpIndex must fall inside that size.
			if (this.effectDamage == null)
			{
				if (this.queue[this.battleIndex][0] < 10)
				{
					int[] dimensions = { this.enemyCount, 3 };
					this.effectDamage = (int[][]) Array.newInstance(Integer.TYPE, dimensions);
				}
				else
				{
					int[] dimensions = { this.roles.length, 3 };
					this.effectDamage = (int[][]) Array.newInstance(Integer.TYPE, dimensions);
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
			if (this.skillEffectAni[SpIndex] == null)
			{
				this.skillEffectAni[SpIndex] = new Animate();
			}

			if (!Skill.skSpAvArr[effIndex].equals("0"))
			{
				// Loads the same animation file either way. When the table entry is not "0", that
				// entry also names a picture that takes the place of "wenzi17.gf".
				this.skillEffectAni[SpIndex].readFile("/battle/sktexiao01.av", "/battle/pics/", new String[] { "wenzi17.gf" }, new String[] { Skill.skSpAvArr[effIndex] + ".gf" }, 1);
			}
			else
			{
				this.skillEffectAni[SpIndex].readFile("/battle/sktexiao01.av", "/battle/pics/", 1);
			}

			this.skillEffectAni[SpIndex].setFrame(0);
			// Row layout: [0] is the kind code, [1] is an amount or a turn count, and [2] holds an
			// extra value for kinds 5 and 6.
			if (effNum == 1)
			{
				this.effectDamage[SpIndex][0] = 1;
				this.effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel);
			}
			else if (effNum == 2)
			{
				this.effectDamage[SpIndex][0] = 1;
				// This is a percentage of the attack. For example, 20 with totalAttack 300 gives
				// 60.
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
				// The table value lowers the defence by a percentage. The bonus is the gap between
				// damage at the lowered defence and the damage already dealt. For example, 25 with
				// totalDEF 200 gives def 150.
				int def = totalDEF - getEffectDamage(effNum, skLevel) * totalDEF / 100;
				int damage1 = getTotalDamage(totalAttack, def);
				this.effectDamage[SpIndex][1] = Math.abs(damage1 - totalDamage);
			}
			else if (effNum == 6)
			{
				this.effectDamage[SpIndex][0] = 4;
				this.effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel);
			}
			else if (effNum == 7)
			{
				this.effectDamage[SpIndex][0] = 1;
				this.effectDamage[SpIndex][1] = (getEffectDamage(effNum, skLevel) * totalDamage / 100);
			}
			else if ((effNum == 8) && (type == 1))
			{
				this.effectDamage[SpIndex][0] = 5;
				byte cycle = getEffectCycle(effNum, skLevel);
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
				int HP = getEffectDamage(effNum, skLevel) * this.roles[this.roleIndex].getBattleTotalHPMax() / 100;
				if (type == 2)
				{
					HP = getEffectDamage(effNum, skLevel) * this.enemySprite[this.enemyIndex].enemy.enBaseData[1] / 100;
				}
				// The second table value is a percentage of HP. For example, 50 of 400 gives 200.
				int dgeHp = getEffectDamage2(effNum, skLevel) * HP / 100;
				this.effectDamage[SpIndex][1] = HP;
				this.effectDamage[SpIndex][2] = dgeHp;
			}
			else if (effNum == 11)
			{
				this.effectDamage[SpIndex][0] = 1;
				if (type == 1)
				{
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
			int consumeMP = Skill.getMpOfUse(this.roles[this.roleIndex], sk.number, sk.level, (byte) 1);
			// MP is paid before the skill's kind is checked, so it is spent even when no branch
			// below applies.
			this.roles[this.roleIndex].statusData[5] -= consumeMP;
			if (sk.stopMaxTime > 0)
			{
				sk.curStopTime = (byte) (sk.stopMaxTime + 1);
			}
			if (Skill.getSkillType(sk.number)[0] == 1)
			{
				int totalAttack = Skill.getTotalAttack(this.roles[this.roleIndex], sk.number, sk.level, (byte) 1) * SmsPan.add_atk_def;
				if (Skill.skRangeArr[skIndex] == 1)
				{
					// Target indices for enemies are stored with an offset of 10, and subtracting
					// 10 gives the enemySprite slot.
					int enemyDEF = this.enemySprite[(this.roles[this.roleIndex].targetIndex[0] - 10)].enemy.enBaseData[5] + this.enemySprite[(this.roles[this.roleIndex].targetIndex[0] - 10)].defOff_temporary;
					int damage = getTotalDamage(totalAttack, enemyDEF);
					if (damage <= 0)
					{
						// Damage that is not positive is replaced by half of statusData[0] plus 1,
						// so a hit with statusData[0] of 0 still deals 1.
						damage = this.roles[this.roleIndex].statusData[0] / 2 + 1;
					}
					if (this.isCrit)
					{
						// With critAdd at 100, a critical hit doubles the damage. For example, 40
						// becomes 80.
						damage += this.critAdd * damage / 100;
					}
					this.enemySprite[(this.roles[this.roleIndex].targetIndex[0] - 10)].enemy.enBaseData[0] -= damage;
					if (this.enemySprite[(this.roles[this.roleIndex].targetIndex[0] - 10)].enemy.enBaseData[0] <= 0)
					{
						// HP is clamped at 0, and the special effect is only rolled on a target
						// that survived the hit.
						this.enemySprite[(this.roles[this.roleIndex].targetIndex[0] - 10)].enemy.enBaseData[0] = 0;
					}
					else if (Skill.skSpArr[skIndex] > 0)
					{
						byte odds = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
						// odds runs from 0 to 99 and the test is '<=', so a value of 30 passes 31
						// times in 100.
						if (odds <= getEffectOdds(Skill.skSpArr[skIndex], sk.level))
						{
							createSkillEffectData(Skill.skSpArr[skIndex], sk.level, totalAttack, damage, enemyDEF, (byte) 1, (byte) (this.roles[this.roleIndex].targetIndex[0] - 10));
						}
					}
				}
				else
				{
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
						// Only living roles are healed, and the result is capped at the battle
						// maximum. The same holds for MP below.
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
							// The new bonus replaces any earlier one instead of stacking, and
							// goAround_attOff sets how many turns it lasts.
							this.roles[this.roles[this.roleIndex].targetIndex[0]].attOff_temporary = ((short) totalDamage);
							this.roles[this.roles[this.roleIndex].targetIndex[0]].goAround_attOff = cycle;
						}
					}
					else if ((Skill.getSkillType(sk.number)[1] == 4) && (this.roles[this.roles[this.roleIndex].targetIndex[0]].statusData[3] > 0))
					{
						this.roles[this.roles[this.roleIndex].targetIndex[0]].defOff_temporary = ((short) totalDamage);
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
							this.roles[i].attOff_temporary = ((short) totalDamage);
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
							this.roles[i].defOff_temporary = ((short) totalDamage);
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
			// The enemy's skill level is enBaseData[9] divided by 10 and capped at 6. For example,
			// 45 gives 4 and 80 gives 6.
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
					int dodge = this.roles[this.beatRoleIndex].getBattleTotalDodge();
					byte percent = getCritpercent(dodge);
					// The flag is only re-rolled when the dodge chance is above 0. With a chance
					// of 0, dodgeSuccess keeps whatever value it had before.
					if (percent > 0)
					{
						int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
						this.roles[this.beatRoleIndex].dodgeSuccess = false;
						if (random <= percent)
						{
							this.roles[this.beatRoleIndex].dodgeSuccess = true;
						}
					}
					if (!this.roles[this.beatRoleIndex].dodgeSuccess)
					{
						if (this.roles[this.beatRoleIndex].statusData[3] > 0)
						{
							// Role defence is scaled by SmsPan.add_atk_def here. The enemy attack
							// above is not scaled.
							int roleDEF = this.roles[this.beatRoleIndex].getBattleTotalDef() * SmsPan.add_atk_def;
							int totalDamage = getTotalDamage(totalAttack, roleDEF);
							if (totalDamage <= 0)
							{
								// The fallback damage is enBaseData[9] divided by 3, plus 1. For
								// example, 30 gives 11.
								totalDamage = this.enemySprite[this.enemyIndex].enemy.enBaseData[9] / 3 + 1;
							}
							this.roles[this.beatRoleIndex].statusData[3] -= totalDamage;
							if (this.roles[this.beatRoleIndex].statusData[3] < 0)
							{
								this.roles[this.beatRoleIndex].statusData[3] = 0;
							}
							else
							{
								byte odds = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
								if (odds <= getEffectOdds(Skill.skSpArr[skIndex], skLv))
								{
									createSkillEffectData(Skill.skSpArr[skIndex], skLv, totalAttack, totalDamage, roleDEF, (byte) 2, this.beatRoleIndex);
								}
							}
						}
						else
						{
							// A target that is already dead is flagged as dodged, so it takes no
							// damage and gets no effect.
							this.roles[this.beatRoleIndex].dodgeSuccess = true;
						}
					}
				}
				else
				{
					for (byte i = 0; (this.roles != null) && (i < this.roles.length); i++)
					{
						int dodge = this.roles[i].getBattleTotalDodge();
						byte percent = getCritpercent(dodge);
						if (percent > 0)
						{
							int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
							this.roles[i].dodgeSuccess = false;
							if (random <= percent)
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
		int liveCount = 0;
		int i;
		// The first pass counts survivors so the result array is sized exactly. If every enemy is
		// down, the result is empty.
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
				// Returned ids carry the +10 enemy offset that targetIndex uses.
				enemyIndexs[index] = ((byte) (i + 10));
				index++;
			}
		}
		return enemyIndexs;
	}

	public void loading()
	{
		init();
		this.state = 1;
		this.visible = true;
		this.loading = null;
	}

	public void lose()
	{
		// battleRecover runs before any of the loss penalties are applied.
		battleRecover();
		Main.self.playMusic(GameData.BATTLE_LOSE, 1, Config.musicVolumn);
		this.battleOverInfo = new ColorfulText();
		this.battleOverInfo.setPosotion(8, 8);
		this.battleOverInfo.setSize(width - this.battleOverInfo.x * 2, height / 2 - this.battleOverInfo.y * 2);
		if ((!this.bossBattle) && (!SceneCanvas.self.game.eventManager.storyBattle))
		{
			int losemoney;
			// Above 2000 the loss is fixed at 1000. Otherwise it is half the money, rounded down:
			// 1500 loses 750, and 1 loses 0.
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
				// Each role loses 5% of its experience, rounded down. For example, 1000 loses 50.
				// Below 20 the loss is 0, and no line is shown for that role.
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

			// Role data is only written back when at least one role actually lost experience.
			if (update)
			{
				GameData.updateRoleData(this.roles);
			}

			this.battleOverInfo.addText("回程", null, Artifacts.color1[0]);
		}
		else if (SceneCanvas.self.game.eventManager.mustLose)
		{
			this.battleOverInfo.addText("战斗结束", null, Artifacts.color1[0]);
		}
		else
		{
			this.battleOverInfo.addText("战斗失败", null, Artifacts.color1[0]);
		}
		setBattleOverInfo();
		this.battleState = 5;
	}

	public void newTurn()
	{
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
		if (this.inAutoBattle)
		{
			// In auto battle, command input is skipped and the turn starts straight from the top
			// of the action queue.
			this.battleIndex = 0;
			this.attackStep = 0;
			startBattle();
		}
		else
		{
			this.battleState = 1;
			this.commandState = 0;
			this.battleIndex = 0;
			this.attackStep = 0;
			this.cmdRoleIndex = 0;
			this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
			if (this.roles[this.roleIndex].statusData[3] <= 0)
			{
				// The first role in the command queue is dead: start with the first living one.
				for (byte i = 0; i < this.cmdRoleQueue.length; i++)
				{
					// If every role in the queue is dead, cmdRoleIndex stays at 0 and keeps the
					// first role.
					if (this.roles[this.cmdRoleQueue[i]].statusData[3] > 0)
					{
						this.cmdRoleIndex = i;
						this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
						break;
					}
				}

			}
			this.menuIndex = 2;
		}
	}
}

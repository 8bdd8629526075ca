import javax.microedition.lcdui.Graphics;

public final class Battle
{
	private byte							attackStep;

	private byte[][]						actStep;

	private byte[] drawRoleOrder;

	private boolean							visible							= false;

	private byte[] phaseEffectShow;

	private boolean							haveDoAct;

	private boolean							haveDoHide;

	private boolean isCrit;

	byte battleState;

	byte									commandState;
							
	byte itemIndex;

	MySprite[] enemySprite;

	static int	width;

	static int	height;

	private int fontCor = 0xff0000;

	private byte critAdd = 100;

	int msgBy= 2;

	ScrollPan				skillOrItemPans;

	short[] okArea;

	short[] returnArea;

	//角色选中值
	byte							roleIndex;
	//技能选中值
	byte							skillIndex;

	MySprite[] roles;
	private		short					stateBgHeight;

	private byte							shock;

	byte								drawBigFaceIndex;

	private Animate[] disappearAni;

	short[][]	canUsedItems;

	private void drawBattleInfo(Graphics g)
	{
		StringBuffer bf = new StringBuffer();

		if (commandState == 0)
		{
			drawRoleInfo(g);
			drawBigFaceIndex = roleIndex;
			drawFinger(g, roles[roleIndex].bxPosition, roles[roleIndex].byPosition - roles[roleIndex].battleHeight - shock);
			drawMenu(g);
			fontCor = 0xff0000;
			bf.append(roles[roleIndex].name);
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
		else if (commandState == 1)
		{
			drawRoleInfo(g);
			drawBigFaceIndex = roleIndex;
			fontCor = 0xff0000;
			if (roles[roleIndex].statusData[3] > 0)
			{
				boolean haveLive = true;
				if (roles[roleIndex].targetIndex != null)
					if (roles[roleIndex].targetIndex[0] >= 10)
					{
						// targetIndex values of 10 and up mean enemySprite[value - 10]. A dead
						// target moves to the first living enemy. If none is alive, haveLive stays
						// false and nothing is drawn.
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
							// Enemy types 1 to 3 pick a name color from Equip.wordsColor. Any
							// other type is black.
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
							drawFinger(g, enemySprite[roles[roleIndex].targetIndex[0] - 10].xPosition,
									enemySprite[roles[roleIndex].targetIndex[0] - 10].yPosition - enemySprite[roles[roleIndex].targetIndex[0] - 10].battleHeight - shock - 5);

						}
					}
			}
		}
		else if (commandState == 2 || commandState == 4)
		{
			drawRoleInfo(g);
			drawBigFaceIndex = roleIndex;
			final short topAndBottomSpace = 20;
			final short bgY = 50;
			// With width 240, bgW is 240 - 60 = 180 and bgX is (240 - 180) / 2 = 30.
			final short bgW = (short) (width - topAndBottomSpace * 3);
			final short bgX = (short) ((width - bgW) >> 1);
			final short bgH = (short) (height - bgY - stateBgHeight - topAndBottomSpace);

			SystemPan.drawBG2(g, bgX, bgY, bgW, bgH);
			SystemPan.drawFrame1(g, bgX, bgY, bgW, bgH);

			final byte off = 3;
			int okX = bgX + off;
			int okY = bgY + bgH - off;
			int returnX = bgX + bgW - off;
			MyTools.drawOkReturn(g, (byte) 3, okX, okY, returnX, okY);

			// The areas are {x, y, w, h} touch rectangles. The image holds both buttons side by
			// side, so each is half its width. okY is the bottom edge, so y is okY minus the
			// height.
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
			// On the frame that loads the font image no title is drawn, and titleH falls back to
			// FONT_ROW_SPACE.
			if (GameData.fontLib1 == null)
			{
				GameData.fontLib1 = Pool.getImageFromPool("/sys/wenzi16.png", 1);
			}
			else
			{
				short[] wordIndex1 = new short[] { 59, 60 };
				short[] wordIndex2 = new short[] { 61, 62 };
				// The titles come from word indexes in fontLib1: one pair for skills in state 2,
				// another for items in state 4.
				if (commandState == 2)
				{
					wordIndex1 = new short[] { 56, 57 };
					wordIndex2 = new short[] { 17, 18 };
				}
				Tools.drawWord(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, wordIndex1, bgX + bgW / 4, titleY, 0, 17);
				Tools.drawWord(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, wordIndex2, bgX + bgW - bgW / 4, titleY, 0, 17);
				titleH = GameData.fontLib1H;
			}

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
			if (commandState == 2)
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
		else if (commandState == 3)
		{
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
							// A single target shows its name, more than one shows the whole-group
							// text. A pointer is drawn over every target either way.
							if (roles[roleIndex].targetIndex.length == 1)
							{
								if (roles[roleIndex].targetIndex[0] >= 10)
								{
									// Same retargeting as in state 1, but with no haveLive flag.
									// If every enemy is dead, the dead target is kept and still
									// drawn.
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
						// Type 2 skills aim at roles, so the targets index roles directly. A
						// single target shows that role's face.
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
		else if (commandState == 5)
		{
			drawRoleInfo(g);
			fontCor = 0xff0000;
			//道具
			if (roles[roleIndex].targetIndex[0] < 10)
			{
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
		else if (commandState == 6)
		{
			if (SceneCanvas.self.game.shop != null)
			{
				// The shop paints in full canvas coordinates, so the origin moves by the centering
				// offset. The second translate must undo it exactly.
				g.translate(-((SceneCanvas.self.width - width) / 2), -((SceneCanvas.self.height - height) / 2));
				SceneCanvas.self.game.shop.paint(g);
				g.translate((SceneCanvas.self.width - width) / 2, (SceneCanvas.self.height - height) / 2);
			}
		}
		String msg = bf.toString();
		if (msg != null && !msg.equals(""))
		{
			// Text wider than width - 24 scrolls from x 12. Shorter text is centered.
			if (Tools.myFont.stringWidth(msg) > width - 6 * 4) MyTools.drawScrollText(g, msg, 6 * 2, msgBy, width - 6 * 4, Tools.FONT_ROW_SPACE, 8, 1, fontCor);
			else
			{
				g.setColor(0xff0000);
				g.drawString(msg, width / 2 + 0, msgBy, Graphics.TOP | Graphics.HCENTER);
			}
		}

	}

	/**
	 * 是否需要根据行动的顺序来画？
	 */
	private void drawPlayerBody(Graphics g)
	{

		if (visible)
		{
			if (battleState == 4)
			{
				// In battleState 4 only the pose is set: STAND for living roles, DEATH for the
				// rest.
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
					if (battleState == 2) 
					{

						if (drawRoleOrder[i] == roleIndex) 
						{
							for (byte j = 0; actStep != null && j < actStep.length; j++)
							{

								// Each actStep row is {step, act, frame, x percent, x offset, y
								// percent, y offset}. Only rows whose step matches attackStep are
								// applied.
								if (actStep[j][0] == attackStep)
								{
									//动作，帧，镜头x，人物xoff，镜头y，人物yoff
									int act = actStep[j][1];
									int frame = actStep[j][2];
									int xPos = actStep[j][3];
									int xPosOff = actStep[j][4];
									int yPos = actStep[j][5];
									int yPosOff = actStep[j][6];

									// Acts 0 to 2 draw the normal standing pose. Other acts are
									// moved along the line to the first target.
									if (act == 0 || act == 1 || act == 2)
									{
										drawPlayerStand(g, drawRoleOrder[i]);
									}
									else
									{
										int fromX, fromY, toX, toY;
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
											// The offset is a percentage of the distance to the
											// target plus a fixed shift. For example, fromX 40,
											// toX 200, xPos 50 and xPosOff -10 give 160 * 50 / 100
											// - 10 = 70.
											roles[drawRoleOrder[i]].xoff = (short) ((toX - fromX) * xPos / 100 + xPosOff);
											roles[drawRoleOrder[i]].yoff = (short) ((toY - fromY) * yPos / 100 + yPosOff);
										}
									}
								}
							}
							if (actStep != null)
							{
								// Past the step of the last actStep row the sequence is over. The
								// offsets are cleared so the role goes back to its own place.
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
		if (roles[roleNum] != null)
		{
			if (roles[roleNum].battleani != null)
			{
				if (roles[roleNum].statusData[3] > 0)
				{
					// Living roles at or below half of getBattleTotalHPMax() show the HURT pose
					// instead of STAND.
					if (roles[roleNum].statusData[3] <= roles[roleNum].getBattleTotalHPMax() / 2)
					{
						roles[roleNum].battleani.setAct(MySprite.HURT);
						// battleWidth and battleHeight come from block 1 of the current pose.
						// drawFinger uses them to place the pointer above the sprite.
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
					// A dead role loses its planned action and its targets. A living one left at
					// -1 is given action 3.
					roles[roleNum].playerNextAct = -1;
					roles[roleNum].targetIndex = null;
				}
			}
		}
	}

	private void drawPlayerAttack(Graphics g)
	{

		if (visible && roles[roleIndex].statusData[3] > 0)
		{
			short x1 = roles[roleIndex].bxPosition;
			short y1 = roles[roleIndex].byPosition;
			short x2, y2;
			if (roles[roleIndex].targetIndex[0] < 10)
			{
				x2 = roles[roles[roleIndex].targetIndex[0]].bxPosition;
				y2 = roles[roles[roleIndex].targetIndex[0]].byPosition;
				if (roles[roleIndex].playerNextAct == 1)
				{
					if (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].sRange == 2)
					{
						// Skills with sRange 2 aim their effect at the screen center instead of
						// one target.
						x2 = (short) (width >> 1);
						y2 = (short) (height >> 1);
					}
				}
				else
				{
					// Actions other than skills aim at the center when they have more than one
					// target.
					if (roles[roleIndex].targetIndex.length > 1)
					{
						x2 = (short) (width >> 1);
						y2 = (short) (height >> 1);
					}
				}
				if (battleState != 1)
				{
					drawEffect(g, x1, y1, x2, y2);
				}
			}
			else
			{
				//震屏
				if (phaseEffectShow != null && attackStep >= phaseEffectShow[0] && attackStep <= phaseEffectShow[1])
				{
					short xoff = 0;
					// Targets move 7 pixels left on even steps and back to 0 on odd steps between
					// phaseEffectShow[0] and [1], which makes the shake.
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
				if (battleState != 1)
				{
					drawEffect(g, x1, y1, x2, y2);
				}
			}
			//镜头播放完毕，判定伤害
			if (phaseEffectShow != null && attackStep == phaseEffectShow[1])
			{
				// This step can be painted more than once, so haveDoAct makes sure damage, skill
				// or item is applied only once.
				if (!haveDoAct)
				{
					int critOdds = roles[roleIndex].getBattleTotalCrit();
					byte percent = getCritpercent(critOdds);
					if (percent > 0)
					{
						// random is 0..99 and the test is <=, so a percent of 20 hits on 21 values
						// out of 100.
						int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
						if (random <= percent) isCrit = true;
					}
					//攻击
					if (roles[roleIndex].playerNextAct == 0)
					{
						// The random 0..9 is added to the enemy defense, so the same attack can do
						// different damage.
						int offset = Math.abs(SceneCanvas.ran.nextInt()) % (10);
						int totalAttack = roles[roleIndex].getBattleTotalAtk();
						totalAttack*=SmsPan.add_atk_def;
						int enemyDEF = enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[5] + enemySprite[roles[roleIndex].targetIndex[0] - 10].defOff_temporary + offset;
						int totalDamage = getTotalDamage(totalAttack, enemyDEF);
						if (totalDamage <= 0)
						{
							// When defense swallows the attack, the minimum damage comes from
							// statusData[0], the level shown as LV. Level 9 gives 9 / 2 + 1 = 5.
							totalDamage = roles[roleIndex].statusData[0] / 2 + 1;
						}
						if (isCrit)
						{
							// critAdd is a percentage on top of the damage. With 100 a hit of 37
							// becomes 37 + 37 = 74.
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
						// Items are used only on own roles, with a valid choosedItem and a count
						// above zero.
						if (roles[roleIndex].targetIndex[0] < 10 && canUsedItems != null && roles[roleIndex].choosedItem < canUsedItems.length && canUsedItems[roles[roleIndex].choosedItem][1] > 0)
						{
							MySprite[] sprites = getTargetOfItem();
							if (sprites != null) GameData.useItem(sprites, canUsedItems[roles[roleIndex].choosedItem][0]);
						}
					}
					createHeadNum(g, 1);
					haveDoAct = true;
				}
			}
			if (phaseEffectShow != null && attackStep == phaseEffectShow[3] && !haveDoHide)
			{
				// The array is sized to the enemy list once and reused.
				if (disappearAni == null)
				{
					disappearAni = new Animate[enemySprite.length];
				}
				for (byte j = 0; j < enemySprite.length; j++)
				{
					// Only enemies that lost HP since hpLast and are now at zero get the vanish
					// animation and a kill count. haveDoHide keeps this to once per action.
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
				// Returning here skips nothing else this frame, since this is the last step.
				return;
			}

		}
	}

}

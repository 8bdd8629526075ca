import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {

	static int width;
	static int height;
	private boolean haveDoAct;					// 是否做过动作,对技能使用和攻击使用
	private boolean haveDoHide;					// 做过隐藏近身动作
	private byte beatRoleIndex;					// 被攻击人物

	private byte attackStep;

	private byte enemyIndex;						// 敌人下标
	private byte enemyNextAct;					// 敌人下一步动作，0:攻击 1:技能
	private byte enemyChoosedSkillNum;			// 敌人使用技能编号
	private NumberEffects[] numEffect;				// 头上的数字效果
	private byte[] phaseEffectShow;				// 相应于技能的特殊阶段效果显示
	MySprite[] roles;
	MySprite[] enemySprite;
	byte battleState;
	ColorfulText battleOverInfo;
	private boolean visible = false;

	

	/** 增加新的头上的数字 */
	private NumberEffects[] addHeadNum(NumberEffects[] numEffect, String word, int x, int y, Image img, int imgW, int imgH, int imgSpace, int fontColor, int boardColor){
		// 获得长度
		NumberEffects[] temp;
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
				// Copies only the non-null slots so the result never holds nulls.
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

	/**
	 * One frame of the enemy turn. attackStep drives a timeline, and each branch is keyed to one
	 * step value. Nothing is drawn while hidden or once the enemy's enBaseData[0] is 0 or less.
	 */
	private void drawEnemyAttack(Graphics g){
		if(!visible){
			return;
		}
		if(enemySprite[enemyIndex].enemy.enBaseData[0] <= 0){
			return;
		}
		// Default timeline: move at 1, hit from 5, damage at 10, pull back at 13, reset at 15.
		// phaseEffectShow replaces the last three.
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
			if(attackStep == 1){
				// Places the enemy 35 pixels left of the target role.
				enemySprite[enemyIndex].xoff = (short)(roles[beatRoleIndex].bxPosition - enemySprite[enemyIndex].xPosition - 35);
				enemySprite[enemyIndex].yoff = (short)(roles[beatRoleIndex].byPosition - enemySprite[enemyIndex].yPosition);
			}else if(attackStep == hitStartStep){
				enemySprite[enemyIndex].xoff += hitOffset;
			}else if(attackStep == bloodStep && !haveDoAct){
				// 闪躲
				int dodge = roles[beatRoleIndex].getBattleTotalDodge();
				byte percent = getCritpercent(dodge);
				if(percent > 0){
					// 计算百分比
					int random = Math.abs(SceneCanvas.ran.nextInt())%100;
					roles[beatRoleIndex].dodgeSuccess = false;
					// random is 0..99 and the test is <=, so a percent of p succeeds on p+1 of the
					// 100 values.
					if(random <= percent){
						roles[beatRoleIndex].dodgeSuccess = true;
					}
				}

				if(!roles[beatRoleIndex].dodgeSuccess){
					// 未闪躲，扣血
					int offset = Math.abs(SceneCanvas.ran.nextInt())%5;
					int enemyAtk = enemySprite[enemyIndex].enemy.enBaseData[4]+enemySprite[enemyIndex].attOff_temporary;
					int roleDef = roles[beatRoleIndex].getBattleTotalDef()*SmsPan.add_atk_def;
					int reduceHP = getTotalDamage(enemyAtk,roleDef) + offset;
					// Damage never falls to zero or below. With enBaseData[9] = 7 the floor is
					// 7/3+1 = 3.
					if(reduceHP <= 0){
						reduceHP = enemySprite[enemyIndex].enemy.enBaseData[9]/3 +1;
					}
					roles[beatRoleIndex].statusData[3] -= reduceHP;
					// HP is clamped at 0.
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

			if(!roles[beatRoleIndex].dodgeSuccess){
				if(attackStep >= hitStartStep && attackStep <= bloodStep){
					byte xoff;
					// Shake: with the default steps 5..10, the target is pushed 7 pixels on steps
					// 5, 7 and 9 and reset on 6, 8 and 10.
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

			if((attackStep == 1) && !haveDoAct){
				enemySprite[enemyIndex].xoff = 5;
			}
			// Skill damage is applied once, at bloodStep, like a normal hit.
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
						// An area skill aims its effect at the screen centre instead of one role.
						roleX = (short)(width>>1);
						roleY = (short)(height>>1);
					}
					drawEffect(g,enemyX,enemyY,roleX,roleY);
				}
			}
		}
	}	
	
	/**
	 * Clears per-battle buffs, their per-round parts and skill stop counters on every role, so
	 * none carry into the next fight.
	 */
	public void battleRecover(){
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
	
	/**
	 * Story battles show a victory line only and give no exp, money or drops. Either way,
	 * battleState ends at 4.
	 */
	public void win(){
		battleRecover();
		Main.self.playMusic(GameData.BATTLE_WIN, 1, Config.musicVolumn);
		battleOverInfo = new ColorfulText();
		battleOverInfo.setPosotion(8, 8);
		battleOverInfo.setSize(width-battleOverInfo.x*2, height/2-battleOverInfo.y*2);
		if(SceneCanvas.self.game.eventManager.storyBattle){
			battleOverInfo.addText("战斗胜利", null, Artifacts.color1[0]);
			setBattleOverInfo();
			battleState = 4;
			return;
		}
		// 人物经验
		int money = 0;
		short levelRan = 0;
		boolean isOutLVLimit = false;// 是否有人物达到等级上限
		short addMoneyExpPercent = Artifacts.getArAddMoneyExp();
		for(byte i=0; i<roles.length; i++){
			//超上限判断
			if((SmsPan.isBuyLvLimit && (roles[i].statusData[0]>=SmsPan.lvLimit))
					||(roles[i].statusData[0]<SmsPan.lvLimit)){
				// Roles with 0 HP get exp only when dbTraining is set.
				if(roles[i].statusData[3] > 0 || SmsPan.dbTraining){
					int exp = 0;
					if(!SmsPan.isNoAmerce){
						for(byte j=0; enemySprite != null && j<enemySprite.length; j++){
							// 比较等级
							if(roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9] < -3){
								// 敌人等级高，+20%
								exp += enemySprite[j].enemy.enBaseData[7] * 120 / 100;
								money += enemySprite[j].enemy.enBaseData[8] * 120 / 100;
								// levelRan adds one rate per eligible role and enemy pair. It is
								// later averaged over all pairs.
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
						// With isNoAmerce set, higher-level roles keep full rewards. Only the 120%
						// band remains.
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
							// The artifact bonus applies after the multiplier. For example, 100
							// times 2 is 200, and +10% gives 220.
							exp += exp * addMoneyExpPercent / 100;
							battleOverInfo.addText(roles[i].name+"获得"+SmsPan.dbExp[2]+"倍经验"+exp, null, Artifacts.color1[2]);
						}else{
							//收益
							exp += exp * addMoneyExpPercent / 100;
							battleOverInfo.addText(roles[i].name+"获得经验"+exp, null, Artifacts.color1[2]);
						}
					
						roles[i].statusData[1] += exp;
						short lvUpBeforeLV = (short)roles[i].statusData[0];
						// Carries leftover exp through as many level-ups as it covers, taking each
						// new threshold from getNextExp.
						while(roles[i].statusData[1] >= roles[i].statusData[2]){
							roles[i].statusData[0]++;
							roles[i].statusData[1] -= roles[i].statusData[2];
							roles[i].statusData[2] = getNextExp(roles[i].statusData[0]);
						}
						byte vary = (byte)(roles[i].statusData[0] - lvUpBeforeLV);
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
		// Average rate over all pairs. With 2 roles, 1 enemy and one eligible role at diff 0, this
		// is 100/2 = 50, which halves every drop chance below.
		levelRan /= enemySprite.length*roles.length;
		boolean pointOutEquipOverStep = false;
		for(byte i=0; enemySprite != null && i<enemySprite.length; i++){
			for(byte j=0; enemySprite[i].enemy.enEq != null && j<enemySprite[i].enemy.enEq.length; j++){
				// 装备格满了则不能再添加装备
				if(GameData.getEquipSum() < GameData.equipBoxSum){
					// 随机
					boolean addEquip = false;
					// An equipment entry with no enEqRnd value never drops.
					if(enemySprite[i].enemy.enEqRnd != null && j < enemySprite[i].enemy.enEqRnd.length){
						// 有随即几率数据，是否达到可添参数
						byte equipType = 0;
						if(enemySprite[i].enemy.enEqType != null && j < enemySprite[i].enemy.enEqType.length){
							equipType = enemySprite[i].enemy.enEqType[j];
						}
						// Entries typed above the enemy's enType cannot drop.
						if(enemySprite[i].enemy.enType >= equipType){
							// Drop chances are per mille against rnd 0..999. The artifact bonus is
							// added first, then percentToAmend, then the levelRan rate.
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
								// rand is 1..1000 and rises by 200 per buyGTimes. eqPro values are
								// percents, hence times 10. A rand past all three bands gets rank
								// 1.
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
					pointOutEquipOverStep = true;
					// Leaves only this enemy's equipment loop. Later enemies hit the same full
					// check at once, and the message shows only once.
					break;
				}
			}
			// 道具
			for(byte j=0; enemySprite[i].enemy.enIt != null && j<enemySprite[i].enemy.enIt.length; j++){
				short itemNumberIndex = GameData.getItemNumberIndex(enemySprite[i].enemy.enIt[j]);
				if(itemNumberIndex>=0){
					boolean isAllow = false;
					// A type 4 item drops only while an active task (state 1) still needs more of
					// it. Such items ignore the bag limit.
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
						// An item with no enItRnd value never drops.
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
				// Unlike equipment and items, a special stuff entry with no enStRnd value always
				// drops.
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
					// A stuff id holds the library index in its tens and above, and the one-based
					// colour rank in its last digit. For example, 253 gives entry 25 and colour
					// index 2.
					battleOverInfo.addText("获得"+GameData.stuffLib[enemySprite[i].enemy.enSt[j]/10], null, Equip.wordsColor[enemySprite[i].enemy.enSt[j]%10-1]);
				}
			}
		}
		// 每次战斗胜利，出战人物的法宝加2点灵力点
		if(GameData.artifacts != null){
			byte count = (byte)GameData.artifacts.length;
			for(byte k=0; k<count;k++){
				if(GameData.artifacts[k] !=null){
					if(GameData.artifacts[k].isHave){
						// Artifacts below maxLevel gain 2 points only when their owner took part
						// in this battle.
						if(GameData.artifacts[k].level < Artifacts.maxLevel){//最大等级
							// 法宝所属人物是否出战
							boolean isFU = false;
							for(byte i=0; i<roles.length; i++){
								if(GameData.artifacts[k].roleId == roles[i].id){
									isFU = true;
									break;
								}
							}
							if(isFU){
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
		// Makes sure the result panel is never empty.
		if(battleOverInfo.getTextTotalRows() <= 0){
			battleOverInfo.addText("战斗结束", null, Artifacts.color1[0]);
		}
		
		setBattleOverInfo();
		
		battleState = 4;
	}
	
	
}

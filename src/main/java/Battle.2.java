import java.lang.reflect.Array;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Holds one battle's state: party and enemy sprites, their screen positions, the turn queue and
 * the loaded images. init() fills all of it before the battle starts.
 */
public final class Battle {
	static int height;

	byte enemyCount = 0;

	byte roleIndex;
	byte cmdRoleIndex;
	byte[] cmdRoleQueue;

	MySprite[] roles;
	MySprite[] enemySprite;

	short[] enemyIds;

	boolean autoBattle;//是否使用了自动战斗
	boolean inAutoBattle;//是否正在自动战斗

	byte battleState;

	// 行动队列
	private short[][] queue;
	private Animate[] backAni;//背景动态资源

	private Image backImg;//背景静态图片资源
	private Image battleNameImg[];
	private Image finger;
	private Image star;
	private Image battlefaceImg[];
	private Image bigBattlefaceImg[];
	// 背景其他图片资源
	private Image backOtherImg[];

	private Animate menuBackAni;
	private Animate[] bloodEnemy;
	private Image bloodEnemyImg[];
	boolean bossBattle;

	private byte[] drawRoleOrder;

	Loading loading;

	/**
	 * Loads resources and builds the enemy group and the turn order. It raises
	 * loading.loadingPercent from 20 to 100 as it goes. Any exception is caught, and init returns
	 * false.
	 */
	public boolean init() {
		try {
			if (Config.isClearPool) {
				Pool.clearAll();
			}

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

			if (SceneCanvas.self.game.bBgPath != null
					&& !SceneCanvas.self.game.bBgPath.equals("")) {
				if (SceneCanvas.self.game.bBgPath.endsWith(".map")) {
					backImg = Tools.getImageByMap(SceneCanvas.self.game.bBgPath);
				} else {
					backImg = Pool.getImageFromPool(
							SceneCanvas.self.game.bBgPath, 0);
				}
			}

			if (SceneCanvas.self.game.bBgAvImgPath != null) {
				// The extension of the first path decides whether every entry loads as an
				// animation or as a still image.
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

			finger = Pool.getImageFromPool("/sys/arrow02.png",
					0);

			// 读取战斗坐标文件
			final String battlePosFile = Tools.readUTFFile("/bin/bpos.txt");
			final String teamPos = Tools.getSubString(battlePosFile, "team:",
					"teamEnd");
			final String enemyPos = Tools.getSubString(battlePosFile,
					"enemy:", "enemyEnd");

			// 角色和敌人初始坐标数组
			short[] roleX = new short[roles.length];
			short[] roleY = new short[roles.length];

			drawRoleOrder = null;
			// Party positions come from the amount1..amount3 sections of bpos.txt. With one role
			// there is a single x and y, and the draw order is {0}. With more than three roles,
			// positions stay 0 and drawRoleOrder stays null.
			if (roles.length == 1) {
				final String pos = Tools.getSubString(teamPos, "amount1:",
						"amount1End");

				roleX[0] = Tools.getShortProperty(pos, "x");
				roleY[0] = Tools.getShortProperty(pos, "y");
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
				if (height >= 240) {
					maxCount = 3;
				} else if (height >= 204) {
					maxCount = 2;
				}
				short[] sceneEnemyNums = null;
				short[] enemyRnd = null;
				{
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
				// rnd is 0..99. With maxCount 3: 81..99 gives 3, 41..80 gives 2, 11..40 gives 1,
				// and 0..10 gives 3 again. With maxCount 2, only 41..80 gives 1; every other roll
				// gives 2.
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

				if (Config.debug) {
					enemyCount = GameData.debugEnemyCount;
				}

				if (sceneEnemyNums != null) {
					if (enemyRnd != null) {
						byte k;
						short[] allowAppearEnemyNums = null;
						// A scene enemy type is allowed when its threshold enemyRnd[k] is at least
						// this roll. A higher threshold means it shows up more often. Example:
						// thresholds {99, 30} always allow type 0 and allow type 1 on 31 rolls out
						// of 100.
						final int ernd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
						for (k = 0; k < enemyRnd.length; k++) {
							if (ernd <= enemyRnd[k]) {
								allowAppearEnemyNums = Tools
										.addToShortArr(allowAppearEnemyNums,
												sceneEnemyNums[k]);
							}
						}
						if (allowAppearEnemyNums != null) {//若有允许出现的类型
							// Pads or trims the allowed list toward enemyCount, always working
							// from the end of the scene list. The index check stops padding once
							// the scene list runs out. Because enemyCount is then reset from the
							// result, the final count can still differ from the earlier roll.
							int value = allowAppearEnemyNums.length
									- enemyCount;//怪物类型数量与怪物数量差
							if (value < 0) {//怪物类型数量小于怪物数量情况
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
								for (k = 0; k < Math.abs(value); k++) {
									if (sceneEnemyNums.length - 1 - k >= 0
											&& sceneEnemyNums.length - 1 - k < sceneEnemyNums.length) {
										//去掉从最后一个怪物开始若干个怪物，直至怪物类型与怪物数量一致（怪物种类数量剪怪物数量）
										allowAppearEnemyNums = Tools
												.removeOneFromShortArr(
														allowAppearEnemyNums,
														sceneEnemyNums[sceneEnemyNums.length
																- 1 - k]);
									}
								}
							}
							enemyIds = allowAppearEnemyNums;
							enemyCount = (byte) enemyIds.length;//敌人数量为将要产生的敌人数量
						}
					}

					// Runs when no thresholds exist or no type passed the roll. It draws
					// enemyCount ids uniformly from the scene list, so repeats are possible.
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

			// Enemy positions exist only for counts 1 to 3. For any other count, enemyX and enemyY
			// stay null.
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

			// The enemy tables must be loaded before getEnNumberIndex and the copies below.
			Enemy.readEnemyData();
			// enemyIds must be set by now. If the scene gave no enemy list and none was passed in,
			// this line throws and init returns false.
			enemySprite = new MySprite[enemyIds.length];
			if (Config.useEnemyFlash) {
				bloodEnemy = new Animate[enemyIds.length];
				bloodEnemyImg = new Image[enemyIds.length];
			}
			loading.loadingPercent = 50;

			for (byte i = 0; i < enemyIds.length; i++) {
				enemySprite[i] = null;
				// 若当前敌人索引号不为-1才可能生成怪物
				final short enemyNumberIndex = Enemy.getEnNumberIndex(enemyIds[i]);
				// An id missing from the enemy table leaves a null sprite in that slot.
				if (enemyNumberIndex >= 0) {
					final String path = "/enemy/"
                        + Enemy.enBodyPathArr[enemyNumberIndex];
					if (path.endsWith(".av")) {
						final Animate body = new Animate();
						final String memuPath = path.substring(0,
								path.lastIndexOf('/') + 1);
						body.readFile(path, memuPath + "pics/", 0);
						enemySprite[i] = new MySprite(body);

						// A random start frame keeps several enemies of the same kind from
						// animating in step.
						final int startFrame = Math.abs(SceneCanvas.ran
								.nextInt())
                            % enemySprite[i].ani.getFrameLength();
						enemySprite[i].setFrame(startFrame);
						enemySprite[i].id = enemyIds[i];
						final short[] box = enemySprite[i].ani
								.getBlockByFrame(0, 1);
						if (box != null) {
							enemySprite[i].battleWidth = box[2];
							enemySprite[i].battleHeight = box[3];
						}

						if (Config.useEnemyFlash) {
							bloodEnemy[i] = new Animate();
							bloodEnemy[i].readFile(path, memuPath + "pics/",
									null, null, null,
									new int[] { 0xffffff }, 1);
						}
					} else {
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
					// 敌人初始化信息
					enemySprite[i].enemy = new Enemy();
					enemySprite[i].enemy.enBodyPath = path;
					// The base data is copied for each enemy, so the elite boosts below change
					// only this instance and not Enemy's shared tables. This copying must finish
					// before Enemy.clearData() runs.
					enemySprite[i].enemy.enBaseData = new int[Enemy.enDataLen];
					byte r = 0;
					for (r = 0; r < Enemy.enDataLen; r++) {
						enemySprite[i].enemy.enBaseData[r] = Enemy.enBaseDataArr[enemyNumberIndex][r];
					}
					enemySprite[i].hpLast = enemySprite[i].enemy.enBaseData[0];// 敌人初始化血量
					enemySprite[i].mpLast = enemySprite[i].enemy.enBaseData[2];// 敌人初始化魔法值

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

					if (Tools.intArrContain(GameData.enemyUpId,
							enemyIds[i])) {
						enemySprite[i].enemy.enBaseData[10] = 1;
					}

					// The elite roll happens only when flag [10] is 1, which is set from the table
					// or forced by GameData.enemyUpId, and never in a boss battle.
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

							// Indices [0], [1] and [2] of jianghuadu are 1-based rows into
							// Enemy.strong, Enemy.addProperty and Enemy.outRnd.
							byte outindex = (byte) (jianghuadu[2] - 1);
							// upIndex is the first bucket whose running total reaches the roll of
							// 0..999. Example: row {900, 40, 30, 30}: rolls 0..900 land in bucket
							// 0 (no upgrade), 901..940 in bucket 1, 941..970 in bucket 2. If the
							// row's total is below the roll, upIndex stays 0.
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
							if (upIndex != 0) {
								// Buckets 1-3 give type 1 and add 5 to [9]. Buckets 4-6 give type
								// 2 and add 10. Bucket 7 and up give type 3 and add 20.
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

								final byte addindex = (byte) (jianghuadu[1] - 1);
								if (addindex < Enemy.addProperty.length) {
									//取得属性提升百分比
									final int addPropertyPercent = Enemy.addProperty[addindex][enemySprite[i].enemy.enType - 1];
									//提升HPMAX，HPLAST提升
									enemySprite[i].enemy.enBaseData[0] += enemySprite[i].enemy.enBaseData[0]
                                            * addPropertyPercent / 100;
									// [1] is reset to the boosted [0] so both hold the raised HP.
									enemySprite[i].enemy.enBaseData[1] = enemySprite[i].enemy.enBaseData[0];
									enemySprite[i].enemy.enBaseData[4] += enemySprite[i].enemy.enBaseData[4]
                                            * addPropertyPercent / 100;
									enemySprite[i].enemy.enBaseData[5] += enemySprite[i].enemy.enBaseData[5]
                                            * addPropertyPercent / 100;
									enemySprite[i].enemy.enBaseData[7] += enemySprite[i].enemy.enBaseData[7]
                                            * addPropertyPercent / 100;
									enemySprite[i].enemy.enBaseData[8] += enemySprite[i].enemy.enBaseData[8]
                                            * addPropertyPercent / 100;

									short k;
									// Item and equipment drop chances grow by the same percentage.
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
								final byte strongindex = (byte) (jianghuadu[0] - 1);
								if (strongindex < Enemy.strong.length) {
									//取得提升类型，并提升相应属性,并改名
									final int strongPercent = Enemy.strong[strongindex];
									// This boost compounds on the one above. Example: HP 200 at
									// +50% becomes 300, then +20% becomes 360. The bucket decides
									// which stats rise and which prefix goes on the name.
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
					// Positions are indexed by slot, so enemyX and enemyY must have an entry for
					// every enemy slot.
					enemySprite[i].xPosition = enemyX[i];
					enemySprite[i].yPosition = enemyY[i];
					enemySprite[i].visible = true;
				}
			}
			loading.loadingPercent = 70;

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
				final String memuPath = avPath.substring(0,
						avPath.lastIndexOf('/') + 1);
				roles[i].battleani.readFile(avPath, memuPath
						+ "pics", 0);

				roles[i].battleani.setAct(0);
				roles[i].bxPosition = roleX[i];
				roles[i].byPosition = roleY[i];
				roles[i].yoff = roles[i].xoff = 0;
				roles[i].visible = true; // 已经出现在战斗中

				// 筛选可在战斗中使用的技能
				final Vector usableSkills = new Vector();//可出战技能类型
				roles[i].battleRealSkill = null;//出战技能
				// Only skills that exist and are flagged for battle use are kept. battleRealSkill
				// stays null when none qualify.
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
				// Each row is {id, speed}. Roles use ids 0..n-1 and enemies use 10 + slot, so the
				// id < 10 test below picks out roles. This only works while there are fewer than
				// 10 roles.
				final int[] queueDims = { enemyCount + roles.length, 2 };
				queue = (short[][]) Array.newInstance(short.class, queueDims);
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

				// This holds the role ids in the order sort() left them, with enemies skipped.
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

			updateCanUsedItems();
			autoBattle = false;
			inAutoBattle = false;
			// The shared enemy tables are released here, after every sprite has taken its own
			// copy.
			Enemy.clearData();
			battleState = 1;

			if (menuBackAni != null) {
				menuBackAni.setFrame(0);
			}

			Main.self.playMusic(GameData.BATTLE_MUSIC, -1,
					Config.musicVolumn);

			loading.loadingPercent = 100;

			// The pool is cleared again because the load above filled it.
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

}

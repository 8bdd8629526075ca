/*
 * Represents a character on a map or in battle. It is drawn either from one image (type 0) or from
 * an Animate (type 1), and it holds the walking, collision, follow-the-leader and stat logic for
 * that character. Callers drive it once per tick: commandWalk runs scripted walks, autoMove lets
 * NPCs wander, and enemyAI runs roaming enemies, and all three end up in move. move tests a
 * forward collision box with checkBoxCollision, sidesteps through findRoad, extends the leader's
 * trail through renewFollowCoord and counts down random encounters. The stat getters add
 * statusData, nadis, skills, artifacts from GameData, equipment and the flying bonus into display
 * totals and battle totals. A great deal of state is shared with SceneCanvas.self.game, GameData
 * and the event manager, whose nextScript is called when a scripted walk or an action playback
 * finishes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * type selects how the sprite is drawn and collided: 0 draws roleImg with a fixed foot box, and 1
 * draws ani (or battleani when it is set) and reads its collision boxes from animation frames.
 */
public final class MySprite extends MyLayer {
	/**
	 * spriteType decides how move reacts to a collision: the main role tries to sidestep, an NPC
	 * stops and drops the blocked direction, and an enemy or boss turns to a random other
	 * direction.
	 */
	static final byte SPTYPE_MAINROLE = 1; //主人物
	static final byte SPTYPE_NPC = 2; //普通NPC人物
	static final byte SPTYPE_ENEMYBOSS = 3; //敌人和Boss
	
	byte prevDirect = -1;  //记录上一次方向
	/**
	 * Besides being the pixel distance of one move step, speed is the arrival tolerance in
	 * commandWalk and the gap between rows of the follow trail.
	 */
	byte speed = 5; //走路速度
	boolean autoChangeDir = true; //在传送寻路时是否自动变换图像方向
	boolean firstX = true; //在传送寻路时是否先X后Y寻路
	/**
	 * walkToX, walkToY and walkToDir are set only by walkTo; a walkToDir outside 0 to 3 leaves the
	 * facing unchanged on arrival.
	 */
	private short walkToX; //传送路走到的坐标
	private short walkToY;
	private byte walkToDir; //传送寻路走到时的方向(0下1上2左3右)
	/**
	 * When canCrossBlock is true, move ignores map and sprite collisions and only keeps the
	 * forward box inside the scene; startFly sets it and endFly clears it.
	 */
	boolean canCrossBlock; //是否可穿越障碍
	boolean canCrossEvent; //是否可触发事件
	/**
	 * Number of times actPlay runs the current act to its last frame before it signals the event
	 * script.
	 */
	int actPlayCount;
	/**
	 * Set by walkTo and cleared on arrival or when the main role is blocked; while it is set, move
	 * skips the collision test in the non-crossing branch and no random encounter is started.
	 */
	boolean inCommandWalk; //正在执行传送行走事件
	/**
	 * While inEvent is set, autoMove does no wandering.
	 */
	boolean inEvent; //是否在事件中
	byte[] autoPlayData = {1, 0}; //自动播放方式
	boolean autoPlay;
	
	/**
	 * Half-transparent copy of roleImg, built on the first mirrored paint and reused after that.
	 */
	private Image alphaRoleImg;
	/**
	 * Area as {x, y, width, height} relative to the foot point; updateSize also copies its width
	 * and height into the layer's width and height.
	 */
	private short[] maxSize; //在非战斗时显示的图像或动画的最大区域
	/**
	 * Groups of {x, y, w, h} relative to xPosition and yPosition, used only by type 0 sprites.
	 */
	private short[] block; //碰撞数组
	/**
	 * Drawing offsets that paint adds to the position; collision boxes do not use them.
	 */
	short xoff, yoff;
	
	/** 显示在人物头顶上的任务标志动画 */
	Animate taskSignAni;
	
	Equip[] equip; //装备
	/**
	 * Trail of {x, y, direction} rows: row 0 is this leader's latest position and each later row
	 * is one recorded step older.
	 */
	short[][] followCoord; //跟随的坐标
	Nadis[] nadis; //本命枢
	
	boolean battleRole; //是否为战斗角色
	boolean dodgeSuccess; //本次攻击是否闪避成功
	/* 临时属性 */
	short attOff_temporary; //临时攻击加成
	/**
	 * These *_temporary offsets, together with attOff_temporary above, are read only by the
	 * getBattleTotal* getters; the getShowTotal* getters ignore them.
	 */
	short defOff_temporary; //临时防御加成
	short mpOff_temporary; //临时MP最大值加成
	short dodgeOff_temporary; //临时闪避加成
	short hpOff_temporary; //临时HP最大值加成
	byte goAround_attOff;
	byte goAround_defOff;
	byte goAround_dodgeOff;
	byte goAround_hpOff;
	byte goAround_mpOff;
	byte goAround_stop_act;
	short choosedItem; //当前选择物品
	short choosedSkill; //当前选择技能
	Skill[] skill; //技能
	/* 选目标部分 */
	short[] enemyNums = null; //要攻击的敌人序号组
	byte[] targetIndex; //整理后的有效索引

	boolean canFly; //是否可飞行
	/**
	 * This field gates startAutoMove, autoMove and enemy wandering; move declares its own local
	 * canMove, which shadows this field inside that method.
	 */
	boolean canMove; //是否可行走
	
	/**
	 * statusData needs at least this many entries because the highest index, STATUS_ADD_Crit, is
	 * 30.
	 */
	static byte statusLen = 31; //人物能力数组长度
	int[] statusData; //属性数组，下标见下方STATUS_常量
	/* 基本属性 */
	static final byte STATUS_LV = 0; //等级 
	static final byte STATUS_EXP = 1; //经验 
	static final byte STATUS_NEXTEXP = 2; //下一经验
	static final byte STATUS_HP = 3; //HP 
	static final byte STATUS_HPMAX = 4; //HP最大值
	static final byte STATUS_MP = 5; //MP 法术
	static final byte STATUS_MPMAX = 6; //MPMax
	static final byte STATUS_ATTACK = 7; //攻击
	static final byte STATUS_DEFENCE = 8; //防御
	static final byte STATUS_SPEED = 9; //速度
	static final byte STATUS_DODGE = 10; //闪避
	/* 基本属性加成 */
	static final byte STATUS_ADDATTACK = 11; //攻击加成
	static final byte STATUS_ADDDEFENCE = 12; //防御加成
	static final byte STATUS_ADDHPMAX = 13; //HP最大值加成
	static final byte STATUS_ADDMPMAX = 14; //MPMax加成
	static final byte STATUS_ADDSPEED = 15; //速度加成
	static final byte STATUS_ADDDODGE = 16; //闪避加成
	static final byte STATUS_FRIENDSHIP = 17; //亲密度
	static final byte STATUS_GOODNESS = 18; //善恶值 
	/* 加点属性值 */
	static final byte STATUS_PR1 = 19; //力道
	static final byte STATUS_PR2 = 20; //根骨
	static final byte STATUS_PR3 = 21; //体力
	static final byte STATUS_PR4 = 22; //功力
	/* 加点属性增量 */
	static final byte STATUS_ADD_PR1 = 23; //力道 增量
	static final byte STATUS_ADD_PR2 = 24; //根骨 增量
	static final byte STATUS_ADD_PR3 = 25; //体力 增量
	static final byte STATUS_ADD_PR4 = 26; //功力 增量
	static final byte STATUS_latent = 27; //潜力
	static final byte STATUS_knack = 28; //技能点
	static final byte STATUS_Crit = 29; //暴击率（最终）
	static final byte STATUS_ADD_Crit = 30; //暴击率(加成)
	
	/* 加点属性换算系数 */
	static final byte pr2ToSpeed = 1; //一点根骨速度加1
	/**
	 * pr1ToAtk, pr2ToSpeed, pr2ToDef, pr3ToHp and pr4ToMp multiply a point total, while pr2ToDodge
	 * and pr4ToCrit divide it with integer division, so 9 points of PR2 add 9 / 2 = 4 dodge.
	 */
	static final byte pr1ToAtk = 2; //一点力道攻击加2
	static final byte pr2ToDodge = 2; //每两点根骨闪避加1
	static final byte pr2ToDef = 4; //一点根骨防御加4
	static final byte pr3ToHp = 8; //一点体力HP加8
	static final byte pr4ToCrit = 2; //每两点功力暴击率加1
	static final byte pr4ToMp = 10; //一点功力MP加10
	
	final static byte world_SPEED = 3; //地图世界的速度
	final static byte world_FLY_SPEED = 4; //飞行时地图世界的速度
	final static byte general_SPEED = 5; //一般场景的速度
	final static byte general_FLY_SPEED = 6; //飞行时一般场景的速度

	/* 升级可得属性 数组下标 */
	static final byte lvUpAddHp = 0;
	/**
	 * The lvUpAdd* values index lvUpAddData, and the same positions index PR_NAME and
	 * PR_NAME_FONE_LIB_INDEX, so the three stay aligned: index 0 is the HP entry and index 12 the
	 * skill-point entry.
	 */
	static final byte lvUpAddMp = 1;
	static final byte lvUpAddAtk = 2;
	static final byte lvUpAddDef = 3;
	static final byte lvUpAddSpeed = 4;
	static final byte lvUpAddDodge = 5;
	static final byte lvUpAddCrit = 6;
	static final byte lvUpAddPr1 = 7;
	static final byte lvUpAddPr2 = 8;
	static final byte lvUpAddPr3 = 9;
	static final byte lvUpAddPr4 = 10;
	static final byte lvUpAddLatent = 11;
	static final byte lvUpAddKnack = 12;
	/* 升级可加属性值的数组 */
	static byte lvUpAddDataLen = 13; //升级所加属性值数组长度
	int[] lvUpAddData; //升级所加(暂时值)

	/**
	 * Thirteen display names, one for each lvUpAdd index; a new attribute needs an entry here and
	 * a row in PR_NAME_FONE_LIB_INDEX at the same position.
	 */
	static final String[] PR_NAME = {"生命", "法力", "攻击", "防御",
			"速度", "身法", "致命", "力道",
			"根骨", "体力", "功力", "修为", "技能点"};

	/**
	 * 字库索引二维数组，表明PR_NAME中每项属性名的字库索引
	 */
	static final short[][] PR_NAME_FONE_LIB_INDEX = {
		{48,16}, {14,12}, {1,2}, {3,4},
		{49,50}, {13,14},{15,16}, {5,6},
		{7,8}, {9,10}, {11,12}, {54,55}, {56,57,58}
	};	
	
	//行动结果动画索引
	static byte STAND = 0;
	static byte HURT = 1;
	static byte DEATH = 2;
	static byte ACT = 3;
	static byte USE_ITEM = 4;
	static byte SKILL = 5;
	static byte ATTACKED = 6; //被攻击
	static byte WIN = 7;

	/**
	 * The standing directions are the walking directions 0 down, 1 up, 2 left and 3 right plus 4;
	 * standTremble relies on this when it maps an act id to act id % 4 + 4.
	 */
	static final byte DIR_STAND_DOWN = 4;
	static final byte DIR_STAND_UP = 5;
	static final byte DIR_STAND_LEFT = 6;
	static final byte DIR_STAND_RIGHT = 7;

	int hpLast; //角色HP
	int mpLast; //角色MP

	/**
	 * Holds an ACT_* value that drives enemyAI: WALK wanders, RUN chases inside range, Battle
	 * marks the enemy that started a fight, and appear turns into WALK on the next call.
	 */
	byte actState;
	byte spriteType;
	byte playerNextAct;

	static byte ACT_WALK = 0;
	static byte ACT_RUN = 1;
	static byte ACT_Battle = 2;
	static byte ACT_DIE = 3;
	static byte ACT_appear = 4;
	
	/**
	 * Battle position; paint and getBlock use it instead of xPosition and yPosition whenever
	 * battleani is set.
	 */
	short bxPosition; //战斗时x坐标
	short byPosition; //战斗时y坐标
	Animate battleani; //战斗动画
	String battleAniPath;
	short battleHeight;
	short battleWidth;
	String face;
	Image faceImg;
	String attackStr;
	String smallBodyPath;


	//自动移动用
	private long startTime;
	/**
	 * startTime and stopStartTimeTime are millisecond timestamps where 0 means not started;
	 * walkTime and stopTime give autoMove a 3000 ms walk phase followed by a 500 ms pause.
	 */
	private long stopStartTimeTime;
	private long walkTime = 3000;
	private long stopTime = 500;
	/**
	 * Directions still allowed for the next random turn; move removes a direction that collided,
	 * and the array is refilled with all four after each pick.
	 */
	private byte[] autoMoveDirArr = new byte[] {0, 1, 2, 3};
	private long noVisibleTime;
	boolean autoMoving;
	boolean inActPlaying;

	/**
	 * Steps left before the team leader's next encounter check; -1 means a new random countdown of
	 * 100 to 149 is drawn on the next eligible move.
	 */
	private int enemyCounter = -1;
	/**
	 * Chase target {x, y}, copied from the leader on each enemyAI call while running and set to
	 * null while wandering.
	 */
	private short[] objPos; //目标位置
	short[] srcPos;
	short[] enemyRnd;
	Enemy enemy;
	/**
	 * Box {x, y, w, h} in scene coordinates; checkBoxCollision treats leaving it as a collision,
	 * and enemyAI chases only while the leader's box overlaps it.
	 */
	short[] range; //移动范围

	Skill[] battleRealSkill;
	
	/**
	 * 构造函数.
	 */
	public MySprite(Animate ani) {
		// Animated sprite: its size, chat height and collision boxes come from the frames of ani.
		type = 1;
		this.ani = ani; 
		updateSize();
	}
	
	/**
	 * Static-image sprite: the image path is kept and the collision box is built from the image
	 * width.
	 */
	public MySprite(Image img, String imgPath) {
		this.imgPath = imgPath;
		type = 0;
		roleImg = img;
		// Foot box centred on xPosition and 8 pixels tall, ending at the foot; a 32-pixel-wide
		// image gives {-16, -8, 32, 8}.
		block = new short[]{(short)(-roleImg.getWidth() / 2), -8, (short)roleImg.getWidth(), 8};
		updateSize();
	}
	
	/**
	 * 更新人物的大小
	 */
	public void updateSize() {
		// For type 1 with no animation nothing is updated, so the previous width, height and
		// chatHeight stay in effect.
		if (type == 0) {
			maxSize = new short[] {0, 0, (short)roleImg.getWidth(), (short)roleImg.getHeight()};
			//记录精灵宽高
			if (maxSize != null) {
				width = maxSize[2];
				height = maxSize[3];				
			}
			chatHeight = height;
		}
		else if (type == 1 && ani != null) { //人物
			maxSize = ani.getMaxSize();
			//记录精灵宽高
			if (maxSize != null) {
				width = maxSize[2];
				height = maxSize[3];				
			}
			short[] chatBox = ani.getBlockByFrame(0, 2); //获取头顶区域得到聊天框高度
			if (chatBox != null) {
				chatHeight = chatBox[3]; //聊天框高度
			}
			else {
				chatHeight = height;
			}
		}
	}
	
	@Override
	public void paint(Graphics g) {
		// Everything is skipped while the sprite is invisible, the task sign included.
		if (visible) {
			if (type == 0) {
				if (roleImg != null) {
					/* 绘制水中镜像 */
					if (Config.cutAvImg == 0 && Config.useWaterMirror) {
						// Reflections are suppressed for every sprite, not only the leader, while
						// the current team leader is in the sky.
						if (!GameData.teamRoles[GameData.firstRoleIndex].inSky) { //是否在天上
							short[] mapWaterArea = SceneCanvas.self.game.map.getBlockArr(2); //获得水区域
							if (mapWaterArea != null) {
								//得到用于绘制的水中镜像偏移坐标
								short[] vMirrorSize = new short[4];
								// vMirrorSize is maxSize flipped about the foot line: with maxSize
								// {-16, -48, 32, 48} the y becomes -(-48 + 48) = 0, so the
								// reflection box covers the 48 pixels below the foot.
								vMirrorSize[0] = maxSize[0];
								vMirrorSize[1] = (short)-(maxSize[1] + maxSize[3]);
								vMirrorSize[2] = maxSize[2];
								vMirrorSize[3] = maxSize[3];
								// mapWaterArea holds {x, y, w, h} groups; the length - 3 bound
								// stops a trailing partial group from being read, and a sprite
								// over several water areas gets one reflection per area.
								for (int i = 0; i < mapWaterArea.length - 3; i += 4) {
									if (Tools.checkBoxInter(mapWaterArea[i], mapWaterArea[i + 1], mapWaterArea[i + 2], mapWaterArea[i + 3],
											xPosition + xoff + vMirrorSize[0], yPosition + yoff + vMirrorSize[1], vMirrorSize[2], vMirrorSize[3])) { //精灵碰撞框
										//保存之前的剪切区域
										int clipX = g.getClipX();
										int clipY = g.getClipY();
										int clipWidth = g.getClipWidth();
										int clipHeight = g.getClipHeight();
										// Limiting the clip to the water rectangle keeps the
										// reflection from showing outside the water, and the saved
										// clip is restored right after.
										g.setClip(mapWaterArea[i], mapWaterArea[i + 1], mapWaterArea[i + 2], mapWaterArea[i + 3]);
										// Sprite.TRANS_MIRROR_ROT180 in drawRegion is a vertical
										// flip. With the TOP anchor, the flipped image
										// hangs below the foot point, while the normal image is
										// drawn above it with BOTTOM.
										if (Config.useAlphaMirror) { //是否使用透明水中镜像
											if (alphaRoleImg == null) { //创建透明人物图片（避免多次创建）											
												int[] rgbData = new int[roleImg.getWidth() * roleImg.getHeight()];
												roleImg.getRGB(rgbData, 0, roleImg.getWidth(), 0, 0, roleImg.getWidth(), roleImg.getHeight());
												for (int j = 0; j < rgbData.length; j++) {
													// The right shift keeps the sign, so the & 0xff
													// after it is what brings the alpha to 0..255; the
													// halving below turns an opaque 255 into 255 * 50 /
													// 100 = 127 and keeps the colour bits.
													int alpha = (rgbData[j] & 0xff000000) >> 24 & 0xff;
													int color = rgbData[j] & 0x00ffffff;
													//透明度减半
													alpha = alpha * 50 / 100;										
													rgbData[j] = (alpha << 24) + color;
												}
												// The image is created with alpha processing on, so
												// the halved alpha values take effect when it is
												// drawn.
												alphaRoleImg = Image.createRGBImage(rgbData, roleImg.getWidth(), roleImg.getHeight(), true);
											}
											//绘制透明图像
											g.drawRegion(alphaRoleImg, 0, 0, alphaRoleImg.getWidth(), alphaRoleImg.getHeight(), 
													Sprite.TRANS_MIRROR_ROT180, xPosition + xoff, yPosition + yoff, 
													Graphics.HCENTER | Graphics.TOP);
										}
										else {
											//绘制垂直镜像
											g.drawRegion(roleImg, 0, 0, roleImg.getWidth(), roleImg.getHeight(), 
													Sprite.TRANS_MIRROR_ROT180, xPosition + xoff, yPosition + yoff,
													Graphics.HCENTER | Graphics.TOP);											
										}
										//恢复之前的剪切区域
										g.setClip(clipX, clipY, clipWidth, clipHeight);										
									}
								}
							}
						}
					}					
					// The normal image is drawn after any reflection so it lies on top, anchored
					// bottom-centre on the foot point.
					g.drawImage(roleImg, xPosition + xoff, yPosition + yoff, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
			else if (type == 1) {
				// A battle animation takes priority and is placed at the battle position; the map
				// animation and its reflection are then not drawn.
				if (battleani != null) {//战斗动画
					battleani.xPosition = (short) (bxPosition+xoff);
					battleani.yPosition = (short) (byPosition+yoff);
					battleani.paint(g);
				}
				else if (ani != null) {//一般动画
					// The animation is positioned before the reflection loop because colX and colY
					// below are computed from ani.xPosition and ani.yPosition.
					ani.setPosition(xPosition + xoff, yPosition + yoff);
					/* 绘制水中镜像 */
					if (Config.cutAvImg == 0 && Config.useWaterMirror) {
						if (!GameData.teamRoles[GameData.firstRoleIndex].inSky) { //是否在天上
							short[] mapWaterArea = SceneCanvas.self.game.map.getBlockArr(2); //获得水区域
							if (mapWaterArea != null) {	
								//得到用于绘制的水中镜像偏移坐标
								short[] vMirrorSize = new short[4];
								vMirrorSize[0] = maxSize[0];
								vMirrorSize[1] = (short)-(maxSize[1] + maxSize[3]);
								vMirrorSize[2] = maxSize[2];
								vMirrorSize[3] = maxSize[3];								
								for (int i = 0; i < mapWaterArea.length - 3; i += 4) {
									short areaX = mapWaterArea[i];
									short areaY = mapWaterArea[i + 1];
									short areaW = mapWaterArea[i + 2];
									short areaH = mapWaterArea[i + 3];
									int colX = vMirrorSize[0] + ani.xPosition;
									int colY = vMirrorSize[1] + ani.yPosition;
									short colW = vMirrorSize[2];
									short colH = vMirrorSize[3];
									if (Tools.checkBoxInter(areaX, areaY, areaW, areaH, colX, colY, colW, colH)) {
										//保存之前的剪切区域
										int clipX = g.getClipX();
										int clipY = g.getClipY();
										int clipWidth = g.getClipWidth();
										int clipHeight = g.getClipHeight();
										//设置剪切区域（可视范围）
										g.setClip(mapWaterArea[i], mapWaterArea[i + 1], mapWaterArea[i + 2], mapWaterArea[i + 3]);
										//绘制垂直镜像
										if (Config.useAlphaMirror) { //是否使用透明水中镜像										
											if (ani.av.imgInWater == null) { //是否存在水中的动画图片集合
												// 没有？创建
												ani.av.createAlphaPics(60, 1);
											}	
											//并且修改当前动画使用的图片集合
											ani.av.useWhichImg = 1;
										}
										//绘制有镜像的动画
										ani.paint(g, false, true);
										// Switching back to image set 0 makes the normal paint
										// below, and later frames, use the opaque images again.
										ani.av.useWhichImg = 0;
										//恢复之前的剪切区域
										g.setClip(clipX, clipY, clipWidth, clipHeight);
									}
								}
							}
						}
					}					
					ani.paint(g);
				}
			}
			// The task sign is placed height pixels above the foot, without xoff or yoff.
			if (taskSignAni != null) {
				taskSignAni.setPosition(xPosition, yPosition - height);
				taskSignAni.paint(g);
				//刷新图像
				if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
					// Frames advance only on ticks divisible by GameData.frameStep; the swapped
					// image cycles through Task.taskImg by frame number modulo its length, so
					// frame 5 with 4 images uses image 1.
					taskSignAni.nextFrame(true);
					taskSignAni.av.replaceImages(new String[] {"renwu01.gf"},
													new Image[]{Task.taskImg[(taskSignAni.getFrame()) % Task.taskImg.length]});
				}
			}
		}
	}
	
	@Override
	public void paintBlock(Graphics g) {
		// Debug outline: red for collision boxes, plus blue for the movement range of an animated
		// sprite that has one.
		g.setColor(0xff0000);
		if (type == 1) {
			if (battleani != null) {//战斗动画
				battleani.paintBlock(g);
			}
			else if (ani != null) {//一般动画
				ani.paintBlock(g);
				if (range != null) {
					g.setColor(0x0000ff);
					g.drawRect(range[0], range[1], range[2], range[3]);
				}
			}
		}
		else if (type == 0) {
			for (int i = 0; block != null && i < block.length; i += 4) {
				g.drawRect(xPosition + block[i], yPosition + block[i + 1], block[i + 2], block[i + 3]);
			}
		}
	}
	
	/**
	 * 改变当前帧为下一帧.
	 * @param loop true: 不断循环播放
	 */	
	public void nextFrame(boolean loop) {
		// Only animated sprites have frames; nextFrame and setFrame do nothing for type 0.
		if (type == 1 && ani != null) {
			ani.nextFrame(loop);
		}
	}
	
	public void setFrame(int frameIndex) {
		if (type == 1 && ani != null) {
			ani.setFrame(frameIndex);
		}
	}
	
	@Override
	public short[] getBlock(int blockType) {
		// blockType is ignored for type 0, which always returns its single foot box moved to the
		// current position.
		short[] result = null;
		
		try {
			if (type == 0) { //精灵类
				if (roleImg != null) {
					return new short[] {
							(short)(xPosition + block[0]),
							(short)(yPosition + block[1]),
							block[2],
							block[3]};
				}
			}
			else if (type == 1) { //动画方式
				// The animation is moved to the sprite's position before frame 0's boxes are read,
				// whatever frame is on screen; the battle box uses bxPosition and byPosition
				// without xoff or yoff.
				if(battleani!=null){//战斗动画
					battleani.xPosition=bxPosition;
					battleani.yPosition=byPosition;
					return battleani.getBlockByFrame(0, blockType);
				}
				else if (ani != null) {//一般动画
					ani.xPosition = xPosition;
					ani.yPosition = yPosition;
					return ani.getBlockByFrame(0, blockType);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public void changeDirect(int newDirect) {
		// Type 0 sprites keep their direction; for type 1 the act id equals the direction, so 0 to
		// 3 select walking acts and 4 to 7 standing acts.
		if (type == 1) {
			currentDirect = (byte)newDirect;
			if (ani != null) {
				ani.setAct(newDirect);
			}
		}
	}
	
	/**
	 * Called each tick during a scripted walk. Each call moves one step along the first axis that
	 * is still more than speed away from its target, then the other axis. An axis counts as
	 * reached within speed pixels: with speed 5, x 100 and target 103, neither 95 > 103 nor 105 <
	 * 103 holds, so Y is handled next. On arrival it shows frame 0, applies walkToDir, restores
	 * autoChangeDir and lets the event script continue.
	 */
	public void commandWalk() { //走动
		if (inCommandWalk) {
			if (firstX) { //优先横向定位
				// move steps along currentDirect, so the turn has to come before it; with
				// autoChangeDir false, move goes whichever way the sprite already faces.
				if (xPosition - speed > walkToX) {
					if (autoChangeDir) { //自动变向
						changeDirect(2);
					}
					move();
				}
				else if (xPosition + speed < walkToX) {
					if (autoChangeDir) { //自动变向
						changeDirect(3);
					}
					move();
				}
				else if (yPosition - speed > walkToY) {
					if (autoChangeDir) { //自动变向
						changeDirect(1);
					}
					move();
				}
				else if (yPosition + speed < walkToY) {
					if (autoChangeDir) { //自动变向
						changeDirect(0);
					}
					move();
				}
				/* 寻路结束 */
				else {
					setFrame(0); //使人物站立时的第一帧出现
					inCommandWalk = false;
					if (walkToDir >= 0 && walkToDir <= 3) {
						changeDirect(walkToDir); //自动改变朝向
					}
					autoChangeDir = true; //恢复左右自动变向状态
					// Tells the event manager the walk ended so its script can go on; the two
					// branches pass different codes.
					SceneCanvas.self.game.eventManager.nextScript(2, 11); //人物走路结束
				}
			} else { //优先纵向定位
				if (yPosition - speed > walkToY) {
					if (autoChangeDir) { //自动变向
						changeDirect(1);
					}
					move();
				}
				else if (yPosition + speed < walkToY) {
					if (autoChangeDir) { //自动变向
						changeDirect(0);
					}
					move();
				}
				else if (xPosition - speed > walkToX) {
					if (autoChangeDir) { //自动变向
						changeDirect(2);
					}
					move();
				}
				else if (xPosition + speed < walkToX) {
					if (autoChangeDir) { //自动变向
						changeDirect(3);
					}
					move();
				}
				/* 寻路结束 */
				else {
					setFrame(0); //使人物站立时的第一帧出现
					inCommandWalk = false;
					if (walkToDir >= 0 && walkToDir <= 3) {
						changeDirect(walkToDir); //自动改变朝向
					}
					autoChangeDir = true; //恢复左右自动变向状态
					SceneCanvas.self.game.eventManager.nextScript(2, 12); //人物走路结束
				}
			}
		}
	}
	
	/**
	 * 按当前方向移动并处理碰撞
	 */
	public void move() { //朝向上下左右移动
		// Only animated sprites move. ani is placed at the sprite position before frame 0's
		// collision boxes are read into block, which the steps below reshape in place.
		if (type == 1 && ani != null) {
			ani.xPosition = xPosition;
			ani.yPosition = yPosition;
			// This local decides whether the one-step move further down happens; it is separate
			// from the field of the same name.
			boolean canMove = true;
			short[] block = ani.getBlockByFrame(0, 1);

			if (!canCrossBlock) { //是否可穿越障碍
				// isCrash stays false during a scripted walk, so a scripted walk skips the
				// collision test in this branch.
				boolean isCrash = false;
				//碰撞检测
				if (!inCommandWalk) { //不是传送寻路
					//当前已碰撞：把碰撞框移到前方再检测
					if (checkBoxCollision(block)) {
						// Example for direction 1 with a box at y 50, height 10 and speed 5: this
						// tests the strip at y 45, height 5, just ahead, so a sprite that already
						// overlaps something can still step away from it.
						if (block != null) {
							for (int i = 0; i < block.length; i+= 4) {
		                        if (currentDirect == 1) {
	                        		block[i + 1] -= speed;
	                        		block[i + 3] = speed;
		                        }
		                        else if (currentDirect == 0) {
	                        		block[i + 1] += block[i + 3];
	                        		block[i + 3] = speed;
	                        	}
	                        	else if (currentDirect == 2) {
	                        		block[i] -= speed;
	                        		block[i + 2] = speed;
	                        	}
	                        	else if (currentDirect == 3) {
	                        		block[i] += block[i + 2];
	                        		block[i + 2] = speed;
	                        	}								
							}
						}
						isCrash = checkBoxCollision(block); //再检测
					}
					//按一定方向移动后，碰撞框大小改变
					else {
						// Otherwise the box is stretched forward: the same box becomes y 45,
						// height 15, covering both the current spot and the step.
						if (block != null) { //把碰撞框向前方延伸后检测
							for (int i = 0; i < block.length; i+= 4) {
			                    if (currentDirect == 1) {
			                		block[i + 1] -= speed;
			                		block[i + 3] += speed;
			                    }
			                    else if (currentDirect == 0) {
			                		block[i + 3] += speed;
			                	}
			                	else if (currentDirect == 2) {
			                		block[i] -= speed;
			                		block[i + 2] += speed;
			                	}
			                	else if (currentDirect == 3) {
			                		block[i + 2] += speed;
			                	}								
							}
						}
						isCrash = checkBoxCollision(block); //再检测

					}
				}

				if (isCrash) {
					switch (spriteType) {
						case SPTYPE_MAINROLE: {
							// findRoad returns a unit offset such as {0, 1} when one side is free;
							// multiplied by speed, it slides the main role along an obstacle
							// instead of stopping it.
							short[] point = findRoad(block);
							if (point != null) {
								//不能出界
								if (yPosition + speed * point[1] > block[3]
										&& yPosition + speed * point[1] < SceneCanvas.self.game.groundHeight
										&& xPosition + speed * point[0] > width / 2
										&& xPosition + speed * point[0] < SceneCanvas.self.game.groundWidth
										 - width / 2
										|| SceneCanvas.self.game.eventManager.inEventAutoPlay) {
									// The trail is extended only when the sidestep really moves
									// the sprite, and it records the position from before the
									// sidestep.
									if (speed * point[0] != 0 || speed * point[1] != 0) { //需要移动
										//保存主人物上一步的位置，队员跟随
										if (this == GameData.teamRoles[GameData.firstRoleIndex]) {
										    renewFollowCoord();
										}
									}
									xPosition += speed * point[0];
									yPosition += speed * point[1];
									if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
										nextFrame(true); //换图像
						    		}
									// Returning here skips the straight move, the animation step
									// below and the encounter countdown for this step.
									return;
								}
							}
							else {
								// With no free side the main role stands in place, and canMove
								// false also stops the straight move below.
								canMove = false; //取消尝试改变方向
								standTremble();
								//传送寻路遇障碍
								if (inCommandWalk) {
									inCommandWalk = false;
									SceneCanvas.self.game.eventManager.nextScript(6, 13);
									standTremble();
									return;
								}
							}
						}break;
						case SPTYPE_NPC: {
							canMove = false;
							// The blocked direction is removed so autoMove's next random turn
							// cannot choose it until the array is refilled.
							standTremble();
							if (autoMoveDirArr != null) {
								 autoMoveDirArr = Tools.removeNumberFromByteArr(autoMoveDirArr, currentDirect);
						   }
					    }break;
						case SPTYPE_ENEMYBOSS: {
							canMove = false;
							if (autoMoveDirArr != null) {
								autoMoveDirArr = Tools.removeNumberFromByteArr(autoMoveDirArr, currentDirect);
								// The enemy turns at once to a random remaining direction; for
								// example, blocked while going 2 it picks from {0, 1, 3}, and the
								// array is refilled right after, so the removal lasts only for
								// this pick.
								changeDirect(autoMoveDirArr[Math.abs(SceneCanvas.ran.nextInt()) % autoMoveDirArr.length]);
							}
							autoMoveDirArr = new byte[]{0, 1, 2, 3};
						}break;
					}
				}
				else {
					canMove = true; //没碰撞变回可行
				}
			}
			//可穿越障碍时只检测是否出界
			else {
				// With canCrossBlock set, only the strip just ahead is checked against the scene
				// bounds; map and sprite collisions are not tested.
				if (block != null) { //把碰撞框移到前方
					for (int i = 0; i < block.length; i+= 4) {
			            if (currentDirect == 1) {
			        		block[i + 1] -= speed;
			        		block[i + 3] = speed;
			            }
			            else if (currentDirect == 0) {
			        		block[i + 1] += block[i + 3];
			        		block[i + 3] = speed;
			        	}
			        	else if (currentDirect == 2) {
			        		block[i] -= speed;
			        		block[i + 2] = speed;
			        	}
			        	else if (currentDirect == 3) {
			        		block[i] += block[i + 2];
			        		block[i + 2] = speed;
			        	}								
					}
				}
				if (checkSide(block)) { //不能出界							
					// A scripted walk may still leave the scene; any other movement stops at the
					// edge.
					if (!inCommandWalk) { //非传送寻路
						canMove = false;
					}
					else {
						canMove = true;
					}
				}
				else {
					canMove = true;
				}
			}

			// Steps speed pixels: 0 down, 1 up, 2 left, 3 right; the standing directions 4 to 7 do
			// not move the sprite.
			if (canMove) { //可移动
				if (currentDirect == 1) {
					yPosition -= speed;
				}
				else if (currentDirect == 0) {
                    yPosition += speed;
				}
				else if (currentDirect == 2) {
					xPosition -= speed;
				}
				else if (currentDirect == 3) {
					xPosition += speed;
				}
				//保存主人物上一步的位置，队员跟随
				if (this == GameData.teamRoles[GameData.firstRoleIndex]) {
				    renewFollowCoord();
				}
			}			
			// The main role and NPCs animate only when they moved, while enemies keep animating
			// even when blocked.
			switch (spriteType) {
				case SPTYPE_MAINROLE:
				case SPTYPE_NPC: {
					if (canMove) {
						if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
							nextFrame(true);
						} //换图像
					}
				}break;
				case SPTYPE_ENEMYBOSS: {
					if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
						nextFrame(true);
					} //换图像
				}break;
			}
			// Random encounters are counted only for the team leader outside debug mode, once
			// camera focus is complete and while no free scroll, Game.inTaroma, event autoplay or
			// message is active.
			if(this==GameData.teamRoles[GameData.firstRoleIndex]&&!Config.debug){
				if(SceneCanvas.self.game.customFocusComplete
				&&!Config.freeScroll
				&&!Game.inTaroma
				&&!SceneCanvas.self.game.eventManager.inEventAutoPlay
				&&!SceneCanvas.self.showMeg){ 
					// The countdown is armed on the first eligible step, so any encounter needs
					// 100 to 149 further steps before an area check.
					if(enemyCounter==-1){ //可初始化
						//随机一个100到149的数字 传递到enemyCounter
						enemyCounter = Math.abs(SceneCanvas.ran.nextInt()) % 50 + 100;
					}
					else if(enemyCounter >0){ //不可初始化 可计数
						//部分机型计数递减更快
						if(Config.model.equals("N7610")||Config.model.equals("X800")||Config.model.equals("D608")||
						   Config.model.equals("E398")||Config.model.equals("L6")||Config.model.equals("L7")||
						   Config.model.equals("K1")||Config.model.equals("N6230i")||Config.model.equals("N5500")) {
							// On the device models listed, the countdown drops by 3 per step, so
							// 120 steps shrink to 40.
							enemyCounter -=3;
						}
						else {
							enemyCounter--; //减法器
						}
					}
					else {
						// At zero the counter is disarmed and, during normal play outside scripted
						// walks, the leader's box is tested against each enemy area; the first hit
						// records its index and starts a battle. The counter is rearmed on the
						// next eligible step either way.
						enemyCounter=-1;
						if (SceneCanvas.self.game.state == Game.STATE_GAMEING
								&& !SceneCanvas.self.game.eventManager.inEventAutoPlay
								&& !inCommandWalk) {
							boolean isBattle = false; //需要产生战斗
							for (byte i = 0; SceneCanvas.self.game.sceneEnemyArea != null
									&& i < SceneCanvas.self.game.sceneEnemyArea.length; i++) { //测试是否处于敌人区域
								if (SceneCanvas.self.game.sceneEnemyArea[i] != null) {
									if (Tools.checkBoxInter(SceneCanvas.self.game.sceneEnemyArea[i],
																 GameData.teamRoles[GameData.firstRoleIndex].getBlock(1))) {
										SceneCanvas.self.game.sceneEnemyAreaIndex = i; //命中敌人区域
										isBattle = true;
										break;
							    	}
							    }
						    }
							if(isBattle)
							    SceneCanvas.self.game.gotoBattle();
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Starts a scripted walk: commandWalk, called every tick, steps toward (x, y) and faces direct
	 * on arrival. The speed set here stays on the sprite after the walk ends.
	 */
	public void walkTo(int x, int y, int direct, byte speed) {
		walkToX = (short)x;
		walkToY = (short)y;
		walkToDir = (byte)direct;
		inCommandWalk = true;
		this.speed = speed;
	}
	
	/**
	 * Scripted walk of num pixels along the current facing; facing 2 at x 200 with num 40 targets
	 * x 160, and a standing direction from 4 to 7 starts no walk.
	 */
	public void walkToFront(int num, byte speed) {
		if (currentDirect == 1) {
			walkTo(xPosition, yPosition - num,
								  currentDirect, speed);
		}
		else if (currentDirect == 0) {
			walkTo(xPosition, yPosition + num,
								  currentDirect, speed);
		}
		else if (currentDirect == 2) {
			walkTo(xPosition - num, yPosition,
								  currentDirect, speed);			
		}
		else if (currentDirect == 3) {
			walkTo(xPosition + num, yPosition,
								  currentDirect, speed);			
		}		
	}

	/**
	 * 得到基本力道值：仅战斗角色有效，由属性值、本命枢和技能加成构成。
	 * @return 总和属性值
	 */
	private int getBasePr1() {
		int result = 0;

		// Non-battle roles get 0 for every base stat, and the show and battle totals then build on
		// that.
		if (!battleRole) {
			result = 0;
		}
		else {
			result += statusData[STATUS_PR1];
			result += statusData[STATUS_ADD_PR1];

			for (int i = 0; nadis != null && i < nadis.length; i++) {
				if (nadis[i] != null) {
					result += nadis[i].getNaAddPr1();
				}
			}

			if (skill != null) {
				for (int i = 0; i < skill.length; i++) {
					if (skill[i] != null) {
						result += skill[i].getSkAddPr1();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Display total: the base plus the addPr1 of every owned artifact whose roleId equals this
	 * sprite's id, plus each equipment bonus; the four point stats have no temporary battle
	 * offset.
	 */
	public int getShowTotalPr1() {
		int result = 0;

		result += getBasePr1(); //基本

		for (int i = 0; GameData.artifacts != null
				&& i < GameData.artifacts.length; i++) { //得到神器加成
			if (GameData.artifacts[i] != null
					&& GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addPr1;
			}
		}

		for (int i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddPr1();
			}
		}

		return result;
	}
	
	/**
	 * Same summation as getBasePr1, for PR2; the speed, defence and dodge formulas read PR2
	 * straight from statusData, so the nadis, skill, artifact and equipment PR2 bonuses counted
	 * here do not flow into them.
	 */
	private int getBasePr2() {
		int result = 0;
		
		if (!battleRole) {
			result = 0;
		}
		else {
			result += statusData[STATUS_PR2];
			result += statusData[STATUS_ADD_PR2];
			
			for (int i = 0; nadis != null && i < nadis.length; i++) {
				if (nadis[i] != null) {
					result += nadis[i].getNaAddPr2();
				}
			}
			
			if (skill != null) {				
				for (int i = 0; i < skill.length; i++) {
					if (skill[i] != null) {
						result += skill[i].getSkAddPr2();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same summation as getShowTotalPr1, for PR2.
	 */
	public int getShowTotalPr2() {
		int result = 0;
		
		result += getBasePr2();
		
		for (int i = 0; GameData.artifacts != null 
						&& i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null
				&& GameData.artifacts[i].isHave
				&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addPr2;
			}
		}			
		
		for (int i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddPr2();
			}
		}
		
		return result;
	}

	/**
	 * Same summation as getBasePr1, for PR3; getBaseHPMax reads PR3 from statusData rather than
	 * from this total.
	 */
	private int getBasePr3() {
		int result = 0;
		
		if (!battleRole) {
			result = 0;
		}
		else {
			result += statusData[STATUS_PR3];
			result += statusData[STATUS_ADD_PR3];
			
			for (int i = 0; nadis != null && i < nadis.length; i++) {
				if (nadis[i] != null) {
					result += nadis[i].getNaAddPr3();
				}
			}
			
			if (skill != null) {				
				for (int i = 0; i < skill.length; i++) {
					if (skill[i] != null) {
						result += skill[i].getSkAddPr3();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same summation as getShowTotalPr1, for PR3.
	 */
	public int getShowTotalPr3() {
		int result = 0;
		
		result += getBasePr3();
		
		for (int i = 0; GameData.artifacts != null 
						&& i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null
				&& GameData.artifacts[i].isHave
				&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addPr3;
			}
		}			
		
		for (int i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddPr3();
			}
		}
		
		return result;
	}

	/**
	 * Same summation as getBasePr1, for PR4; the MP and crit formulas read PR4 from statusData
	 * rather than from this total.
	 */
	private int getBasePr4() {
		int result = 0;
		
		if (!battleRole) {
			result = 0;
		}
		else {
			result += statusData[STATUS_PR4];
			result += statusData[STATUS_ADD_PR4];
			
			for (int i = 0; nadis != null && i < nadis.length; i++) {
				if (nadis[i] != null) {
					result += nadis[i].getNaAddPr4();
				}
			}
			
			if (skill != null) {				
				for (int i = 0; i < skill.length; i++) {
					if (skill[i] != null) {
						result += skill[i].getSkAddPr4();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same summation as getShowTotalPr1, for PR4.
	 */
	public int getShowTotalPr4() {
		int result = 0;
		
		result += getBasePr4();
		
		for (int i = 0; GameData.artifacts != null 
						&& i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null
				&& GameData.artifacts[i].isHave
				&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addPr4;
			}
		}			
		
		for (int i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddPr4();
			}
		}
		
		return result;
	}		
	
	/**
	 * Attack base is (PR1 + its increment) times pr1ToAtk, plus attack and attack bonus, then
	 * nadis and skills; PR1 10 with increment 2 and attack 30 gives 12 * 2 + 30 = 54 before nadis
	 * and skills.
	 */
	private int getBaseAtk() {
		int result = 0;
		
		if (!battleRole) {
			result = 0;
		}
		else {
			//力道加成
			result += (statusData[STATUS_PR1] + statusData[STATUS_ADD_PR1])
				 * pr1ToAtk;
			//攻击及攻击加成
			result += statusData[STATUS_ATTACK];
			result += statusData[STATUS_ADDATTACK];
			
			for (byte i = 0; nadis != null && i < nadis.length; i++) {
				if (nadis[i] != null) {
					result += nadis[i].getNaAddAtk();
				}
			}
			
			if (skill != null) {				
				for (byte i = 0; i < skill.length; i++) {
					if (skill[i] != null) { //加上技能加攻
						result += skill[i].getSkAddAtk();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Artifact addAtk values add up to a percentage that is applied to the base only, so equipment
	 * and the flying bonus added afterwards are not scaled: base 54 with 20 percent gives 54 + 54
	 * * 20 / 100 = 64.
	 */
	public int getShowTotalAtk() {
		int result = 0;
		int atkPercent = 0; //神器攻击百分比加成
		
		result += getBaseAtk();

		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				atkPercent += GameData.artifacts[i].addAtk;
			}
		}
		result += result * atkPercent / 100;
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddAtk();
			}
		}
		// Once SmsPan.buyFlyTimes is positive, flyAddAtkDef is added; across these getters index 0
		// feeds HP, 1 MP, 2 attack, 3 defence and 4 dodge.
		if (SmsPan.buyFlyTimes > 0) { //买过飞行 加飞行属性
			result += SmsPan.flyAddAtkDef[2];
		}

		return result;
	}
	
	/**
	 * Like getShowTotalAtk, except that attOff_temporary joins the base before the artifact
	 * percentage, so the percentage scales it too: base 54 plus 6 with 20 percent gives 60 + 12 =
	 * 72.
	 */
	public int getBattleTotalAtk() {
		int result = 0;
		int atkPercent = 0; //神器攻击百分比加成
		
		result += getBaseAtk();
		
		result += attOff_temporary; //战斗时的临时攻击力
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				atkPercent += GameData.artifacts[i].addAtk;
			}
		}	
		
		result += result * atkPercent/100; //按百分比加成攻击力
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddAtk();
			}
		}
		if (SmsPan.buyFlyTimes > 0) { //买过飞行
			result += SmsPan.flyAddAtkDef[2];
		}

		return result;
	}
	
	/**
	 * Defence base is (PR2 + increment) times pr2ToDef, plus defence and defence bonus, then nadis
	 * and skills; 5 points of PR2 give 20.
	 */
	private int getBaseDef() {
		int result = 0;
		
		if (!battleRole) {
			result = 0;
		}
		else {
			//根骨加成
			result += (statusData[STATUS_PR2] + statusData[STATUS_ADD_PR2])
					* pr2ToDef;
			//防御及防御加成
			result += statusData[STATUS_DEFENCE];
			result += statusData[STATUS_ADDDEFENCE];
			
			for (byte i = 0; nadis != null && i < nadis.length; i++) {
				if (nadis[i] != null) {
					result += nadis[i].getNaAddDef();
				}
			}
			
			if (skill != null) {				
				for (byte i = 0; i < skill.length; i++) {
					if (skill[i] != null) { //加上技能加防
						result += skill[i].getSkAddDef();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Unlike attack, artifact addDef is added as a flat value, followed by equipment and
	 * flyAddAtkDef[3].
	 */
	public int getShowTotalDef() {
		int result = 0;
		
		result += getBaseDef();

		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addDef;
			}
		}	
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddDef();
			}
		}
		if (SmsPan.buyFlyTimes > 0) { //买过飞行
			result += SmsPan.flyAddAtkDef[3];
		}

		return result;
	}
	
	/**
	 * Same as getShowTotalDef with defOff_temporary added.
	 */
	public int getBattleTotalDef() {
		int result = 0;
		
		result += getBaseDef();
		
		result += defOff_temporary; //战斗时的临时防御力
		
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addDef;
			}
		}	
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddDef();
			}
		}
		if (SmsPan.buyFlyTimes > 0) { //买过飞行
			result += SmsPan.flyAddAtkDef[3];
		}

		return result;
	}	
	
	/**
	 * HP max base is (PR3 + increment) times pr3ToHp, plus HP max and its bonus; 10 points of PR3
	 * add 80.
	 */
	private int getBaseHPMax() {
		int result = 0;
		
		if (!battleRole) {
			result = 0;
		}
		else {
			//体力加成
			result += (statusData[STATUS_PR3] + statusData[STATUS_ADD_PR3])
					* pr3ToHp;
			result += statusData[STATUS_HPMAX];
			result += statusData[STATUS_ADDHPMAX];
			
			for (byte i = 0; nadis != null && i < nadis.length; i++) {
				if (nadis[i] != null) {
					result += nadis[i].getNaAddHP();
				}
			}
			
			if (skill != null) {				
				for (byte i = 0; i < skill.length; i++) {
					if (skill[i] != null) {
						result += skill[i].getSkAddHP();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Flat sum like defence, using artifact addHp and flyAddAtkDef[0]; getBattleTotalHPMax differs
	 * only by hpOff_temporary.
	 */
	public int getShowTotalHPMax() {
		int result = 0;
		
		result += getBaseHPMax();
		
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addHp;
			}
		}	
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddHp();
			}
		}
		if (SmsPan.buyFlyTimes > 0) { //买过飞行
			result += SmsPan.flyAddAtkDef[0];
		}

		return result;
	}
	
	public int getBattleTotalHPMax() {
		int result = 0;
		
		result += getBaseHPMax();
		
		result += hpOff_temporary; //战斗时的临时HP最大值
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addHp;
			}
		}	
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddHp();
			}
		}
		if (SmsPan.buyFlyTimes > 0) { //买过飞行
			result += SmsPan.flyAddAtkDef[0];
		}

		return result;
	}	
	
	/**
	 * MP max base is (PR4 + increment) times pr4ToMp; 3 points of PR4 add 30 MP.
	 */
	private int getBaseMPMax() {
		int result = 0;
		
		if (!battleRole) {
			result = 0;
		}
		else {
			//功力加成
			result += (statusData[STATUS_PR4] + statusData[STATUS_ADD_PR4])
					* pr4ToMp;
			result += statusData[STATUS_MPMAX];
			result += statusData[STATUS_ADDMPMAX];
			
			for (byte i = 0; nadis != null && i < nadis.length; i++) {
				if (nadis[i] != null) {
					result += nadis[i].getNaAddMP();
				}
			}
			
			if (skill != null) {				
				for (byte i = 0; i < skill.length; i++) {
					if (skill[i] != null) {
						result += skill[i].getSkAddMP();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Flat sum using artifact addMp and flyAddAtkDef[1]; getBattleTotalMPMax differs only by
	 * mpOff_temporary.
	 */
	public int getShowTotalMPMax() {
		int result = 0;
		
		result += getBaseMPMax();
		
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addMp;
			}
		}	
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddMp();
			}
		}
		if (SmsPan.buyFlyTimes > 0) { //买过飞行
			result += SmsPan.flyAddAtkDef[1];
		}

		return result;
	}
	
	public int getBattleTotalMPMax() {
		int result = 0;
		
		result += getBaseMPMax();
		
		result += mpOff_temporary; //战斗时的临时MP最大值
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addMp;
			}
		}	
			
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddMp();
			}
		}
		if (SmsPan.buyFlyTimes > 0) { //买过飞行
			result += SmsPan.flyAddAtkDef[1];
		}

		return result;
	}	
	
	/**
	 * With pr2ToSpeed at 1, each PR2 point adds exactly 1 speed.
	 */
	private int getBaseSpeed() {
		int result = 0;
		
		if (!battleRole) {
			result = 0;
		}
		else {
			//根骨加成
			result += (statusData[STATUS_PR2] + statusData[STATUS_ADD_PR2])
					* pr2ToSpeed;
			//速度及速度加成
			result += statusData[STATUS_SPEED];
			result += statusData[STATUS_ADDSPEED];
			
			for (byte i = 0; nadis != null && i < nadis.length; i++) {
				if (nadis[i] != null) {
					result += nadis[i].getNaAddSpeed();
				}
			}
			
			if (skill != null) {				
				for (byte i = 0; i < skill.length; i++) {
					if (skill[i] != null) {
						result += skill[i].getSkAddSpeed();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Speed has no flying bonus and no temporary battle offset, so this and getBattleTotalSpeed
	 * compute the same value.
	 */
	public int getShowTotalSpeed() {
		int result = 0;
		
		result += getBaseSpeed();
		
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addSpeed;
			}
		}	
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddSpeed();
			}
		}
			
		return result;
	}
	
	public int getBattleTotalSpeed() {
		int result = 0;
		
		result += getBaseSpeed();
		
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addSpeed;
			}
		}	
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddSpeed();
			}
		}

		return result;
	}	
	
	/**
	 * The division by pr2ToDodge is integer division, so 7 points of PR2 add 3 dodge and the odd
	 * point is dropped.
	 */
	private int getBaseDodge() {
		int result = 0;
		
		if (!battleRole) {
			result = 0;
		}
		else {
			//根骨加成
			result += (statusData[STATUS_PR2] + statusData[STATUS_ADD_PR2])
					/ pr2ToDodge;
			//闪避及闪避加成
			result += statusData[STATUS_DODGE];
			result += statusData[STATUS_ADDDODGE];
			
			for (byte i = 0; nadis != null && i < nadis.length; i++) {
				if (nadis[i] != null) {
					result += nadis[i].getNaAddDodge();
				}
			}
			
			if (skill != null) {				
				for (byte i = 0; i < skill.length; i++) {
					if (skill[i] != null) {
						result += skill[i].getSkAddDodge();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Flat sum using artifact addDodge and flyAddAtkDef[4]; the battle version adds
	 * dodgeOff_temporary as well.
	 */
	public int getShowTotalDodge() {
		int result = 0;
		
		result += getBaseDodge();
		
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addDodge;
			}
		}	
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddDodge();
			}
		}
		if (SmsPan.buyFlyTimes > 0) { //买过飞行
			result += SmsPan.flyAddAtkDef[4];
		}

		return result;
	}
	
	public int getBattleTotalDodge() {
		int result = 0;
		
		result += getBaseDodge();
		
		result += dodgeOff_temporary; //战斗时的临时闪避
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i] != null && GameData.artifacts[i].isHave
					&& GameData.artifacts[i].roleId == id) {
				result += GameData.artifacts[i].addDodge;
			}
		}
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddDodge();
			}
		}
		if (SmsPan.buyFlyTimes > 0) { //买过飞行
			result += SmsPan.flyAddAtkDef[4];
		}

		return result;
	}
	
	/**
	 * Crit base is (PR4 + increment) / pr4ToCrit, plus STATUS_Crit and STATUS_ADD_Crit; 9 points
	 * of PR4 add 4.
	 */
	private int getBaseCrit() {
		int result = 0;
		
		if (!battleRole) {
			result = 0;
		}
		else {
			//功力加成
			result += (statusData[STATUS_PR4] + statusData[STATUS_ADD_PR4])
					/ pr4ToCrit;
			//暴击率及暴击加成
			result += statusData[STATUS_Crit];
			result += statusData[STATUS_ADD_Crit];
			
			for (byte i = 0; nadis != null && i < nadis.length; i++) {
				if (nadis[i] != null) {
					result += nadis[i].getNaAddCrit();
				}
			}
			
			if (skill != null) {				
				for (byte i = 0; i < skill.length; i++) {
					if (skill[i] != null) {
						result += skill[i].getSkAddCrit();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Crit takes its artifact bonus from Artifacts.getArAddCrit(id) instead of looping over
	 * GameData.artifacts, and it has no flying bonus.
	 */
	public int getShowTotalCrit() {
		int result = 0;
		
		result += getBaseCrit();
		
		result += Artifacts.getArAddCrit(id); //神器加成
				
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddCrit();
			}
		}
			
		return result;
	}
	
	/**
	 * The battle crit equals the display crit because no temporary crit offset exists.
	 */
	public int getBattleTotalCrit() {
		int result = 0;
		
		result += getBaseCrit();
		
		result += Artifacts.getArAddCrit(id); //神器加成
				
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				result += equip[i].getEqAddCrit();
			}
		}
			
		return result;
	}
	
	/**
	 * Returns true as soon as any box leaves the scene or range, the boxes hit the map, or,
	 * depending on the mover, they hit a sprite; a null array counts as no collision.
	 */
	public boolean checkBoxCollision(short[] blockArr) {
		if (blockArr != null) { //碰撞框不为空
			for (int k = 0; k < blockArr.length; k+= 4) { //测试是否超出场景或移动范围
				// Boxes are {x, y, w, h} groups; a box at x 3 with width 10 in a 12-wide scene
				// fails because 13 > 12.
				if (blockArr[k] < 0 || blockArr[k] + blockArr[k + 2] > SceneCanvas.self.game.groundWidth  //测试是否超出场景
				 || blockArr[k + 1] < 0 || blockArr[k + 1] + blockArr[k + 3] > SceneCanvas.self.game.groundHeight) {
					return true;
				}
				else if (range != null && (blockArr[k] < range[0] || blockArr[k] + blockArr[k + 2] > range[0] + range[2]//测试是否超出移动范围
				|| blockArr[k + 1] < range[1] || blockArr[k + 1] + blockArr[k + 3] > range[1] + range[3])) {
					return true;
				}
			}
			if (SceneCanvas.self.game.map.checkBlock(blockArr)) { //测试跟地图的碰撞
				return true;
			}
			else if (SceneCanvas.self.game.spriteLayer != null) { //精灵层不为空
				// Wandering NPCs and enemies test the sprite layer with themselves as the excluded
				// sprite.
				if (autoMoving) {
					if (SceneCanvas.self.game.spriteLayer.checkBlock(blockArr, this, 1)) { //NPC和怪物的碰撞框适用
						return true;
					}					
				}
				else {
					// When not wandering, only the main role checks sprites, leaving out the whole
					// team, and in the sky enemies and bosses are skipped too; other types collide
					// only with bounds, range and map.
					switch (spriteType) {
						case SPTYPE_MAINROLE: {
							if (GameData.teamRoles[GameData.firstRoleIndex].inSky) { //天上时不与敌人和Boss碰撞
								if (checkBlock(blockArr, GameData.teamRoles, 1, new byte[] {SPTYPE_ENEMYBOSS})) {
									return true;
								}
							}
							else {
								if (SceneCanvas.self.game.spriteLayer.checkBlock(blockArr, GameData.teamRoles, 1)) {
									return true;
								}								
							}
						}
					}
				}
			}
		}	
		return false;
	}

	/**
	 * 是否超出场景边界
	 * @param blockArr
	 * @return
	 */
	private boolean checkSide(short[] blockArr) {
		// Bounds-only test used while crossing obstacles: range, map and sprites are not checked.
		if (blockArr != null) { //碰撞框不为空
			for (int k = 0; k < blockArr.length; k+= 4) {
				if (blockArr[k] < 0 || blockArr[k] + blockArr[k + 2] > SceneCanvas.self.game.groundWidth  //测试是否超出场景
				 || blockArr[k + 1] < 0 || blockArr[k + 1] + blockArr[k + 3] > SceneCanvas.self.game.groundHeight) {
					return true;
				}
			}
		}	
		return false;
	}	
	
	/** 检测与建筑、精灵的碰撞 */
	private boolean checkBlock(short[] blockArr, MyLayer[] exSp, int blockType, byte[] exSpType) {
		// Counterpart of the sprite layer's checkBlock that can also skip sprites by spriteType:
		// exSp lists sprite objects to ignore, and blockType selects which boxes are compared.
		if (blockArr == null) {
			return false;
		}
		else {
			//建筑
			for (int i = 0; SceneCanvas.self.game.spriteLayer.spLayer != null
					&& i < SceneCanvas.self.game.spriteLayer.spLayer.length; i++) {
				if (SceneCanvas.self.game.spriteLayer.spLayer[i] != null) {
					short[] blocks = null;
					// Each spLayer entry indexes buildings with its first value and passes its
					// second and third values to getBlock; getSize is called on the building
					// before its boxes are read.
					if (SceneCanvas.self.game.spriteLayer.buildings[SceneCanvas.self.game.spriteLayer.spLayer[i][0]] != null) {
						SceneCanvas.self.game.spriteLayer.buildings[SceneCanvas.self.game.spriteLayer.spLayer[i][0]].getSize();
						blocks = SceneCanvas.self.game.spriteLayer.buildings[SceneCanvas.self.game.spriteLayer.spLayer[i][0]]
					                       .getBlock(SceneCanvas.self.game.spriteLayer.spLayer[i][1],
					              				SceneCanvas.self.game.spriteLayer.spLayer[i][2], blockType);
					}
					if (blocks != null) {
						// Every box in blockArr is compared with every building box, and the first
						// overlap ends the search.
						for (int j = 0; j < blockArr.length; j+= 4) {
							for (int k = 0; k < blocks.length; k += 4) {
								if (Tools.checkBoxInter(blockArr[j], blockArr[j + 1], blockArr[j + 2], blockArr[j + 3],
														blocks[k], blocks[k + 1], blocks[k + 2], blocks[k + 3])) {
									return true;
								}									
							}
						}
					}
				}
			}
			//精灵
			for (int i = 0; SceneCanvas.self.game.spriteLayer.sprites != null
					&& i < SceneCanvas.self.game.spriteLayer.sprites.length; i++) {
				// Type filtering applies only to sprites with layerType 1, which are cast to
				// MySprite to read spriteType; other sprites are never skipped by type.
				if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
					&& SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1) {
					if (Tools.intArrContain(exSpType,
							((MySprite) SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType)) {
						continue;
					}
				}
				//如果精灵存在，它必须是可见的
				if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
					&& SceneCanvas.self.game.spriteLayer.sprites[i].visible) {
					boolean toCheck = true;
					//排除指定精灵
					for (int m = 0; exSp != null && m < exSp.length; m++) { 
						if (exSp[m] == SceneCanvas.self.game.spriteLayer.sprites[i]){
							toCheck = false;
							break;
						}
					}
					if (toCheck) {
						short[] size = SceneCanvas.self.game.spriteLayer.sprites[i].getMaxSize();
						// Quick reject: only the first box of blockArr is tested against the
						// sprite's max-size area at its position, before the box-by-box test.
						if (size != null && Tools.checkBoxInter(blockArr[0], blockArr[1], blockArr[2], blockArr[3], 
								size[0] + SceneCanvas.self.game.spriteLayer.sprites[i].xPosition,
								size[1] + SceneCanvas.self.game.spriteLayer.sprites[i].yPosition,
								size[2], size[3])) {
							short[] blocks = SceneCanvas.self.game.spriteLayer.sprites[i].getBlock(blockType);
							if (blocks != null) {
								for (int j = 0; j < blockArr.length; j+= 4) {
									for (int k = 0; k < blocks.length; k += 4) {
										if (Tools.checkBoxInter(blockArr[j], blockArr[j + 1], blockArr[j + 2], blockArr[j + 3],
																blocks[k],    blocks[k + 1], blocks[k + 2], blocks[k + 3])) {
											return true;
										}									
									}
								}
							}
						}
					}
				}	
			}
		}
		return false;
	}
	
	/**
	 * 开始飞行
	 */
	public void startFly(int x, int y, int dir) {
		// Game.inTaroma also stops random encounters in move and enemy contact in enemyAI, and
		// canCrossBlock limits move to the scene bounds for as long as the flight lasts.
		Game.inTaroma = true;
		inSky = true;
		Game.inSky = true;
		canCrossBlock = true;
		canCrossEvent = false;
		
		SceneCanvas.self.game.changeBody(x, y, dir);
		
		if (inSky && SceneCanvas.self.game.spriteLayer != null) {
			SceneCanvas.self.game.spriteLayer.moveGroundToFlyLayer(this);			
		}
	}
	
	/**
	 * 结束飞行
	 */
	public void endFly(int x, int y, int dir) {
		// 只有该角色在队伍中时才可以结束飞行
		short roleNumberIndex = GameData.getRoleNumberIndex(id);
		// Flags and layer are restored only when this role's id is in the team; otherwise the call
		// changes nothing. The layer move is undone only while inSky is set, so a second call does
		// not move the sprite again.
		if (roleNumberIndex >= 0) {
			Game.inTaroma = false;
			canCrossBlock = false;
			canCrossEvent = false;
			SceneCanvas.self.game.changeBody(x, y, dir);

			if (inSky) {
				inSky = false;
				Game.inSky = false;
				if (SceneCanvas.self.game.spriteLayer != null) {
					SceneCanvas.self.game.spriteLayer.moveFlyToGroundLayer(this);				
				}
		    }
		}
	}
	
	/**
	 * Builds a fresh trail as a straight line behind the leader, (team size - 1) * teamArrSpace +
	 * 1 rows long; 3 roles with spacing 4 give 9 rows. Each row lies speed pixels behind the one
	 * before it, against the facing, so facing down at y 100 with speed 5 gives y 100, 95, 90 and
	 * so on.
	 */
	public void initFollowCoord() {
		followCoord = null;
		GameData.updateTeamArrSpace(speed);
		// teamArrSpace is recomputed from speed first because the array size depends on it.
		followCoord = new short
			 [(GameData.teamRoles.length - 1)
			  * GameData.teamArrSpace + 1]
		      [3];
		followCoord[0][0] = xPosition;
		followCoord[0][1] = yPosition;
		followCoord[0][2] = currentDirect;
	    for (byte i = 1; i < followCoord.length; i++) {
	    	followCoord[i][0] = followCoord[i - 1][0];
	    	followCoord[i][1] = followCoord[i - 1][1];
	    	followCoord[i][2] = followCoord[i - 1][2];
	    	if (currentDirect == 1
	    		|| currentDirect == DIR_STAND_UP) {
	    		followCoord[i][1] = (short)
	    			(followCoord[i - 1][1] + speed);
	    	}
	    	else if (currentDirect == 0
	    		|| currentDirect == DIR_STAND_DOWN) {
	    		followCoord[i][1] = (short)
    			   (followCoord[i - 1][1] - speed);		    		    	
	    	}
	    	else if (currentDirect == 2
		    	|| currentDirect == DIR_STAND_LEFT) {
		    	followCoord[i][0] = (short)
						   (followCoord[i - 1][0] + speed);
		    	}
		    else if (currentDirect == 3
		    	|| currentDirect == DIR_STAND_RIGHT) {
		    	followCoord[i][0] = (short)
						   (followCoord[i - 1][0] - speed);
	    	} 
		}
	}
	
	/**
	 * 更新队员跟随坐标数组：保留主角位置，其余按当前方向重新排列
	 */
	public void updateFollowCoord() {
		//重新检测队伍情况和速度
		GameData.updateTeamArrSpace(speed);
		// Rebuilds the trail at the new size: row 0 keeps the old leader row, and each later row
		// steps speed pixels from the row before it, against the current facing. followCoord must
		// already exist, since row 0 is copied from it.
		short[][] tmp = new short
			[(GameData.teamRoles.length - 1)
        			    * GameData.teamArrSpace + 1]
			[3];
		tmp[0][0] = followCoord[0][0]; //主角归位
		tmp[0][1] = followCoord[0][1];
		tmp[0][2] = followCoord[0][2];
	    for (byte i = 1; i < tmp.length; i++) {
	    	tmp[i][0] = xPosition;
	    	tmp[i][1] = yPosition;
	    	tmp[i][2] = currentDirect;
	    	if (currentDirect == 1
	    		|| currentDirect == DIR_STAND_UP) {
	    		tmp[i][1] = (short)(tmp[i - 1][1] + speed);
	    	}
	    	else if (currentDirect == 0
	    		|| currentDirect == DIR_STAND_DOWN) {
	    		tmp[i][1] = (short)(tmp[i - 1][1] - speed);
	    	}
	    	else if (currentDirect == 2
		    	|| currentDirect == DIR_STAND_LEFT) {
		    	tmp[i][0] = (short)(tmp[i - 1][0] + speed);
		    }
		    else if (currentDirect == 3
		    	|| currentDirect == DIR_STAND_RIGHT) {
		    	tmp[i][0] = (short)(tmp[i - 1][0] - speed);
	    	} 
		}
	    followCoord = null;
	    followCoord = tmp;
	}

	/**
	 * 队员跟随：当前人物移动时，把每个位置后移一格，并记录当前位置。
	 */
	private void renewFollowCoord() {
		// Shifts every row back one place, dropping the oldest, writes the current position into
		// row 0, and then calls GameData.updateTeamPosition; nothing happens before the trail has
		// been built.
		if (followCoord != null) {
			for (int i = followCoord.length - 1; i > 0; i--) {				
				followCoord[i][0] = followCoord[i - 1][0];
				followCoord[i][1] = followCoord[i - 1][1];
				followCoord[i][2] = followCoord[i - 1][2];
			}
			followCoord[0][0] = xPosition;
			followCoord[0][1] = yPosition;
			followCoord[0][2] = currentDirect;
			
			GameData.updateTeamPosition();
		}
	}
	
	/**
	 * Returns a box the size of the type-1 block, placed right beside it on the facing side: face
	 * box {10, 20, 8, 6} facing left gives {2, 20, 8, 6}. It returns null when there is no face
	 * box or the direction is outside 0 to 7.
	 */
	public short[] getChatArea() {
		short[] result = null; //最后返回
		short[] faceArea = getBlock(1); //面部区域
		if (faceArea != null) {
			if (currentDirect == 1 || currentDirect == DIR_STAND_UP) {
				result = new short[] {
							faceArea[0], (short)(faceArea[1] - faceArea[3]),
							faceArea[2],
							faceArea[3]
						};
			}
			else if (currentDirect == 0 || currentDirect == DIR_STAND_DOWN) {
				result = new short[] {
							faceArea[0], (short)(faceArea[1] + faceArea[3]),
							faceArea[2],
							faceArea[3]
						};
			}
			else if (currentDirect == 2 || currentDirect == DIR_STAND_LEFT) {
				result = new short[] {
							(short)(faceArea[0] - faceArea[2]), faceArea[1],
							faceArea[2],
							faceArea[3]
						};
			}
			else if (currentDirect == 3 || currentDirect == DIR_STAND_RIGHT) {
				result = new short[] {
							(short)(faceArea[0] + faceArea[2]), faceArea[1],
							faceArea[2],
							faceArea[3]
						};
			}
		}
		faceArea = null;
		return result;
	}
	
	/**
	 * Advances the current act one frame per call without looping; at the last frame it either
	 * restarts at frame 0 and decrements actPlayCount or, once the count is 1 or less, clears
	 * inActPlaying and notifies the event script. actPlayCount 3 plays the act three times, and
	 * ani must be set.
	 */
	public void actPlay() {
		if (type == 1) {
			if(ani.getFrame()
				 < ani.getFrameLength(ani.getActID())
				   - 1) {
				ani.nextFrame(false);
			}
			else {
				if (actPlayCount <= 1) {
				    inActPlaying = false;
				    SceneCanvas.self.game.eventManager.nextScript(2, 14);
				}
				else {
					actPlayCount--;
					ani.setFrame(0);
				}
			}
		}		
	}
	
	/**
	 * Starts wandering once, in a random direction: NPCs also switch their animation, while
	 * enemies only set currentDirect. Nothing happens when canMove is false or wandering is
	 * already on.
	 */
	public void startAutoMove() {
		if (canMove && !autoMoving) {
			autoMoving = true;
			byte dir = (byte)(Math.abs(SceneCanvas.ran.nextInt()) % 4);
			if (spriteType == SPTYPE_NPC) { //npc
				changeDirect(dir);
			}
			else if (spriteType == SPTYPE_ENEMYBOSS) { //enemyboss
				currentDirect = dir;
			}
		}
	}
	
	/**
	 * standTremble puts an eight-act animation into the standing act that matches the facing.
	 */
	public void stopAutoMove() {
		autoMoving = false;		
		standTremble();
	}
		
	/**
	 * Wandering runs on wall-clock time: the sprite walks through move for walkTime, stands for
	 * stopTime, then turns to a random allowed direction and starts again, so with 3000 and 500 ms
	 * the direction changes about every 3.5 seconds unless move turns an enemy sooner.
	 */
	public void autoMove() {
		if (canMove && autoMoving && !inEvent) {
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - startTime > walkTime) {
				standTremble();
				if (stopStartTimeTime == 0) {
					stopStartTimeTime = System.currentTimeMillis();
				}
				if (System.currentTimeMillis()-stopStartTimeTime > stopTime) {						
					stopStartTimeTime = 0;
					startTime = System.currentTimeMillis();
					if (autoMoveDirArr != null) {
						changeDirect(autoMoveDirArr[Math.abs(SceneCanvas.ran.nextInt()) % autoMoveDirArr.length]);
					}
					// Refilling restores all four directions once directions blocked during this
					// walk have been left out of the pick.
					autoMoveDirArr = new byte[] {0, 1, 2, 3};
				}
			}
			else {
				move();
			}
		}
		else if	(!inCommandWalk && !autoPlay) { //没有行走命令
			// Idle sprites without a scripted walk or autoplay keep their standing animation
			// running.
			standTremble();
		}
	}
	
	/**
	 * Animations with one or two acts loop their current act on every call if it has more than one
	 * frame. Eight-act animations switch to the standing act for the facing (act 2 becomes 6) and
	 * advance every frameStep ticks. Any other act count is left alone.
	 */
	private void standTremble() {
		if (type == 1 && ani != null) {
			if (ani.getActLength() == 1 || ani.getActLength() == 2) {
				if (ani.getFrameLength(ani.getActID()) > 1) {
					ani.nextFrame(true);
				}						
			}
			else if (ani.getActLength() == 8) {
				ani.setAct(ani.getActID() % 4 + 4); //停下时为站立行为
					if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
					ani.nextFrame(true);
				}						
			}
		}
	}
	
	/**
	 * Probes 3 pixels to each side of the forward box: for left or right movement it tries down
	 * and then up, and for up or down movement it tries right and then left. It returns a unit
	 * step such as {0, -1} for the first free side, or null when both sides are blocked or the
	 * direction is a standing one.
	 */
	private short[] findRoad(short[] block) {
		short[] result = null;
		
		if (block != null) {
			int findDistence = 3; //寻找距离
			//水平左右行走时上下寻路
			if (currentDirect == 2
				|| currentDirect == 3) {
				short[] nfacePlus = new short[] {block[0], (short)(block[1] + findDistence), block[2], block[3]};
				short[] nfaceMinus = new short[] {block[0], (short)(block[1] - findDistence), block[2], block[3]};
				if (!checkBoxCollision(nfacePlus)) {
					result = new short[2];
					result[1] = 1;
				}
				else if (!checkBoxCollision(nfaceMinus)) {
					result = new short[2];
					result[1] = -1;
				}					
			}
			//垂直上下行走时左右寻路
			else if (currentDirect == 1
				|| currentDirect == 0) {
				short[] nfacePlus = new short[] {(short)(block[0] + findDistence), block[1], block[2], block[3]};
				short[] nfaceMinus = new short[] {(short)(block[0] - findDistence), block[1], block[2], block[3]};
				if (!checkBoxCollision(nfacePlus)) {
					result = new short[2];
					result[0] = 1;
				}
				else if (!checkBoxCollision(nfaceMinus)) {
					result = new short[2];
					result[0] = -1;
				}				
			}
		}			
		
		return result;
	}

	@Override
	public short[] getMaxSize() {
		return maxSize;
	}

	/**
	 * Per-tick behaviour of a roaming enemy: touching the leader starts a battle, the leader
	 * entering range switches to chasing, and otherwise the enemy wanders like autoMove but
	 * without pauses. Only the WALK and RUN states act, and appear turns into WALK.
	 */
	public void enemyAI() {
		if (actState == MySprite.ACT_WALK || actState == ACT_RUN) {
			short[] roleBox = GameData.teamRoles[GameData.firstRoleIndex].getBlock(1);
			short[] enemyBox = getBlock(1);
			
			if (SceneCanvas.self.game.customFocusComplete
			&& !Config.freeScroll
			&& !Game.inTaroma
			&& !SceneCanvas.self.game.eventManager.inEventAutoPlay
			&& !SceneCanvas.self.showMeg) {
				// 接触主角进入战斗
				if (Tools.checkBoxInter(roleBox,enemyBox)
				|| 	Math.abs(GameData.teamRoles[GameData.firstRoleIndex].xPosition - xPosition) <= enemyBox[2] / 2 + 10
				  	&& Math.abs(GameData.teamRoles[GameData.firstRoleIndex].yPosition - yPosition) <= enemyBox[3] / 2 + 10) {
					// Contact means the boxes overlap, or both centre distances are within half
					// the enemy box plus 10, so a 20 by 30 box touches at up to 20 pixels across
					// and 25 vertically. Only the first enemy to touch while sceneEnemySp is empty
					// starts the battle.
					if (SceneCanvas.self.game.sceneEnemySp == null) {
						actState = ACT_Battle;
						SceneCanvas.self.game.sceneEnemySp = this;
						SceneCanvas.self.game.gotoBattle();
					}
					return;
				}
				// 范围跟随
				if (range != null) {
					if (Tools.checkBoxInter(range[0],range[1],range[2],range[3],
											roleBox[0],roleBox[1],roleBox[2],roleBox[3])) {
						// On entering the range, the enemy faces along the axis with the larger
						// gap: with the leader 30 pixels left and 10 below, |10| is not greater
						// than |-30|, so it faces left (2).
						if (actState == ACT_WALK) {
							actState = ACT_RUN;					
							objPos = new short[] {
									GameData.teamRoles[GameData.firstRoleIndex].xPosition,
									GameData.teamRoles[GameData.firstRoleIndex].yPosition };
							//取偏移量(人物y-怪物y)
							int yOffset = objPos[1] - yPosition;
							//取偏移量(人物x-怪物x)
							int xOffset = objPos[0] - xPosition;
							//如果上下偏移量大 朝上下移动
							if (Math.abs(yOffset) > Math.abs(xOffset)) {
								//人物在怪物上方 朝上
								if (yOffset < 0) {
									currentDirect = 1;
								}
								//人物在怪物下方 朝下
								else {
									currentDirect = 0;
								}
							}
							//如果左右偏移量大 朝左右移动
							else {
								//人物在怪物左边 朝左
								if (xOffset < 0) {
									currentDirect = 2;
								}
								//人物在怪物右边 朝右
								else {
									currentDirect = 3;
								}
							}
						}
						else
						if (actState == ACT_RUN) {
							// While running, only the target point is refreshed; the facing stays
							// as it was set when the chase began.
							objPos = new short[]{
									GameData.teamRoles[GameData.firstRoleIndex].xPosition,
									GameData.teamRoles[GameData.firstRoleIndex].yPosition };
						}
					}
					// 安全位置
					else {
						// Leaving the range returns the enemy to wandering; with no range set, the
						// enemy never chases.
						actState = ACT_WALK;
						objPos = null;
					}
				}
			}
			else {
				// 场景切换等各种状态均为安全位置
				actState = ACT_WALK;
				objPos = null;
			}
			
			if (actState == ACT_WALK) {
				if (canMove && autoMoving) {
					if (startTime == 0) {
						startTime = System.currentTimeMillis();
					}
					// 闲逛持续一定时间后随机换方向
					if (System.currentTimeMillis() - startTime > walkTime) {						
						// Unlike autoMove there is no standing pause; the enemy simply picks a new
						// direction every walkTime.
						startTime = System.currentTimeMillis();
						if (autoMoveDirArr != null) {
							currentDirect = autoMoveDirArr[Math.abs(SceneCanvas.ran.nextInt()) % autoMoveDirArr.length];
						}
						autoMoveDirArr = new byte[] {0, 1, 2, 3};
					}
					move();
				}
			}
			else
			if (actState == ACT_RUN) {// 在移动范围内追赶主角
				if (objPos != null && range != null) {
					// Chasing moves 2 pixels per axis toward the target, independent of speed and
					// without collision checks, and near a range edge it puts the box exactly on
					// the edge: range x 100 with box x 103 moves 3 instead of 2. Equal coordinates
					// count as right or down.
					byte runSpeed= 2;
					// x
					if (objPos[0] < xPosition) {
						if (enemyBox[0] - 5 >= range[0]) {
							xPosition -= runSpeed;
						}
						else {
							xPosition -= (enemyBox[0] - range[0]);
						}
					} 
					else {
						if (enemyBox[0] + enemyBox[2] + 5 <= range[0] + range[2]) {
							xPosition += runSpeed;			
						}
						else {
							xPosition += range[0] + range[2] - (enemyBox[0] + enemyBox[2]);
						}
					}
					// y
					if (objPos[1] < yPosition) {
						if (enemyBox[1] - 5 >= range[1]) {
							yPosition -= runSpeed;
						}
						else {
							yPosition -= enemyBox[1]-range[1];
						}
					}
					else {
						if (enemyBox[1] + enemyBox[3] + 5 <= range[1] + range[3]) {
							yPosition += runSpeed;
						}
						else {
							yPosition += range[1] + range[3] - (enemyBox[1] + enemyBox[3]);
						}
					}
				}
				// 换图像
				if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
					nextFrame(true);
				}
			}
		}
		else if (actState != ACT_DIE && actState == ACT_appear) {
			// 出现结束后转为闲逛
			actState = ACT_WALK;
		}
	}
}

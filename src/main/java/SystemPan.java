/*
 * Runs the in-game system menu as a state machine held mostly in static fields: opState picks the
 * screen (top menu, status, skills, equipment, goods, tasks, settings, artifacts, nadis) and
 * viewTag picks the sub-view inside it. chooseMenu turns the selected icon into an opState and
 * calls init. init lazily loads that screen's images through Pool in loadCommonData, rebuilds the
 * ScrollPan lists and sets the first viewTag, and paint then lays out three background bands and
 * hands off to the draw method for the current state. Equipment and item actions move Equip
 * objects between a role's equip array and GameData.realEquipInBag, then call
 * GameData.updateRoleData and rebuild the affected pans. Static scroll offsets, the bottom note
 * and the number-changing arrays are shared by instance drawing code and the static helpers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One instance holds the per-screen pans and images. Much of the state is static, so the static
 * drawing helpers here and other classes can read or reset it without holding the instance.
 */
public final class SystemPan {
	
	/**
	 * Indices of the seven top-menu icons, matched against selectedMenu in chooseMenu.
	 */
	private static final byte MENU_STATUS = 0;							//主菜单―状态
	private static final byte MENU_SKILL = 1;							//主菜单―技能
	private static final byte MENU_EQUIP = 2;							//主菜单―装备
	private static final byte MENU_ITEM = 3;							//主菜单―物品
	private static final byte MENU_Artifacts = 4;						//主菜单―神器
	private static final byte MENU_TASK = 5;							//主菜单―任务
	private static final byte MENU_SETUP = 6;							//主菜单―系统
	
	/**
	 * Values of opState. paint tests the range OP_STATUS_VIEW..OP_EQUIP_CHOOSEEQUIP, which covers
	 * 2, 3 and 4, so renumbering these changes which screens get the shared background.
	 */
	static final byte OP_CHOOSEMENU = 1;								//开始界面―主菜单
	static final byte OP_STATUS_VIEW = 2;								//状态界面
	static final byte OP_SKILL_CHOOSESKILL = 3;							//技能界面
	static final byte OP_EQUIP_CHOOSEEQUIP = 4;							//装备界面
	static final byte OP_Goods = 5;										//物品界面
	static final byte OP_Artifacts = 6;									//神器界面
	static final byte OP_TASK_VIEW = 7;									//任务界面
	static final byte OP_SETUP_CHOOSE = 8;								//系统界面
	static final byte OP_Nadis = 9;										//经脉界面
	
	/**
	 * Values of viewTag. Each value is unique across every screen, so one byte identifies the
	 * sub-view and the draw methods compare against it directly.
	 */
	static final byte view_skill_choose = 1;							//技能界面―选择技能
	static final byte view_skillNote = 2;								//技能界面―技能说明

	static final byte view_equip = 3;									//装备界面―选择装备
	static final byte view_equip_note = 4;								//装备界面―装备说明
	static final byte view_equip_replacePan = 5;						//装备界面-装备替换界面
	static final byte view_equip_replace_note = 6;						//装备替换界面―装备说明
		
	static final byte view_goods_type_choose = 7;						//物品界面―选择物品类别
	static final byte view_goods_equip = 8;								//物品界面―装备
	static final byte view_goods_item = 9;								//物品界面―道具
	static final byte view_goods_stuff = 10;							//物品界面―材料
	static final byte view_goods_special = 11;							//物品界面―特殊
		
	static final byte view_goods_choose_role_equip = 12;				//物品界面―装备―选择人物佩带装备
	static final byte view_goods_choose_role_item = 13;					//物品界面-道具-选择人物使用道具
		
	static final byte view_taskView = 14;								//任务界面―查看
	static final byte view_taskConfirm = 15;							//任务界面―确认
	
	static final byte view_setup_normal = 16;							//系统界面―游戏基本功能
	static final byte view_game_set = 17;								//系统界面―设置游戏选项（音效...）
	static final byte view_setup_helpItem = 18;							//系统界面―游戏帮助目录
	static final byte view_setup_save = 19;								//系统界面―存档
	static final byte view_setup_load = 20;								//系统界面―读档
	static final byte view_setup_help = 21;								//系统界面―显示游戏帮助说明信息
	
	static final byte view_artifacts_list = 22;							//神器列表界面
	static final byte view_artifacts_put_on = 23;						//神器选人界面
	
	static final byte view_nadis_list = 24;								//经脉界面
	static final byte view_nadis_note = 25;								//经脉查看信息界面
	
	/**
	 * These follow the order of goodsTopList and of the wenzi05 tab strip, so goodsTypeChooseIndex
	 * can be compared with them in drawGoods.
	 */
	static final byte goods_Type_Item = 0;								//道具——物品类型
	static final byte goods_Type_Equip = 1;								//装备——物品类型
	static final byte goods_Type_Stuff = 2;								//材料——物品类型
	static final byte goods_Type_special = 3;							//特殊——物品类型	
	
	/**
	 * Logical panel size. paint shifts by half the difference from the SceneCanvas size when it
	 * draws in canvas coordinates, and the nadis and layout code branch on exact values of these
	 * two fields.
	 */
	static int width = 320;
	static int height = 240;
	static byte lastUseObjectIndex;										//首先使用物品或装备的对象
	static byte useItemChooseRoleIndex;

	/**
	 * Recomputed in every drawMenu call from the icon spacing and capped at totalMenuN.
	 */
	private byte drawMenuCount;											//每屏显示主菜单数目
	private static final byte totalMenuN = 7;							//总的菜单数目
	/**
	 * Scroll start of the visible icon row; drawMenu moves it so that selectedMenu is always
	 * inside the visible window.
	 */
	private byte firstMenu = 0;											//每屏显示第一个菜单的序号
	private byte selectedMenu;											//当前选中的菜单序号
	/**
	 * Grows by 7 each frame while an icon is selected, is clamped to the menu image height, then
	 * gets one extra 3-pixel step that isdown guards; nextChoice and prevChoice reset both fields.
	 */
	private short menuSelectMoving;										//当前菜单“按下”的动画效果
	private boolean isdown;												//菜单图标是否“按下”去

	boolean visible;	
	/**
	 * Static so that code outside this class can read or set the current screen; init and
	 * loadCommonData branch on it.
	 */
	static byte opState;												//当前状态变量
	static byte viewTag;												//视图标记
	static byte roleIndex;												//当前显示人物角标
	/**
	 * Party members the screens show; roleIndex points into it and changeRole wraps it at both
	 * ends.
	 */
	static MySprite[] roles;
	private short windowX;						
	private short windowY;
	private short viewX;
	private short viewY;
	
	private Animate menuAni1;
	private Animate menuAni2;
	private Animate menuAni3;
	/**
	 * Shared by the setup menu and the help title list; initSelecteList refills it, so only one of
	 * those lists exists at a time.
	 */
	static ScrollPan listPan;											//下拉列表,用于“模式选择”面板
	/**
	 * Starting value only; paint recomputes bg1H, bg2Y, bg2H, bg3Y and bg3H every frame before
	 * anything is drawn.
	 */
	private int bg1H = 113;												//系统界面时的颜色区域的高
	private int baseY = 0;
	int baseX = 0;
	
	static short goodsIndex;											//道具序号
	
	byte curChoosedSkillNumber = 1;										//当前选中的技能序号
	private int bg2Y;													//菜单表现界面中间区域的起始Y坐标
	private int bg2H;													//菜单表现界面中间区域高
	private int bg3Y;
	private int bg3H = Tools.FONT_ROW_SPACE * 2 + 5 + 5;
	/**
	 * Always in the range -(maxInfoH - curInfoViewH)..0 after upDownOfInfoPos; draw code
	 * translates by it to scroll content up.
	 */
	static int offInfoY;												//某界面内容区的纵向滚动偏移
	static int curInfoViewH;											//某界面内容区能显示的高度
	/**
	 * Set from the height returned by the last content draw, so scrolling and the scroll bar work
	 * from the previous frame's measurement.
	 */
	static int maxInfoH;												//某界面显示内容的最大高度
	byte curChoosedNadisNumber = 1;										//当前待查看经脉点序号
	
	private String[] helpMenu;
	private String[] allHelpArr;
	ColorfulText helpText;
	
	Task[] curShowTasks;
	ScrollPan taskPan;
	static byte taskTypeIndex;
	
	String[] setupMenu;
	byte saveIndex;
	
	byte equipIndex;
	/**
	 * Eight lazily created pans, one per equipment slot; equipIndex picks which one
	 * initBagEquipPan fills and drawEquip shows.
	 */
	ScrollPan[] bagEquipPans;
	ScrollPan curEquipPans;
	ColorfulText noteText;
	/**
	 * Rectangles {x, y, w, h} beside the head panel, rebuilt in every drawHeadEtc call when there
	 * is more than one role and outlined in red in debug mode.
	 */
	short[] xingArea;
	short[] jingArea;
	/**
	 * When set, the next replaceEquipOfSms or replaceGoodsEquip clears haveCondition on the chosen
	 * bag item, then clears this flag.
	 */
	boolean cancelCondition;											//取消佩带条件
	
	private Image artifactsImg;											//大图
	private Image artifactsLevel;										//神器内容条上的level(字符“lv”)
	private Image holdPerson;											//字符“佩戴人物”
	ScrollPan artifactsPans;											//神器列表
	ColorfulText artifactNote1;											//神器界面的——第一行描述
	Image[] rolePutOnArtifactsImg;										//人物已穿戴神器
	byte[] rolePutOnArtifactsNum;										//人物已穿戴神器的“number”
	static byte putOnArtifactsChooseRoleIndex;
	
	/**
	 * Ten level-up animations, one per index used by drawNumberChanging: 0..7 are the status rows
	 * and 8 and 9 are the HP and MP maxima drawn by drawHPMPBar.
	 */
	static Animate[] levelup01;											//升级效果动画
	private Image nadisBg;
	private Image nadisNoOpenPoint;
	
	static Image arrow06;												//选择框四角
	private Image biankuang03;
	private Image biankuang04;											//背包装备显示时没有装备时的图片
	private Image xj;													//人物血条左右角表示是否可以换人图标
	private Image propertyEtc;											//例如：hplimit   mplimit....
	private int propertyEtcW;
	private int propertyEtcH;
	
	private Image taskimg1;
	private Image taskimg2;
	private Image wenzi04;												//“装备”和“背包”字样
	private Image wenzi05;												//物品|装备|材料|特殊
	private Image wenzi06;												//系统界面--系统头标题
	private Image wenzi08;												//系统界面中-读、存档标题
	static Image bg1;
	static Image bg2;
	static Image bg3;
	static Image biankuang;
	static Image menubg04;												//公共边框下面区域――顶部
	static Image menubg05;												//公共边框下面区域――底部
	static Image menubg06;												//公共边框下面区域――圆角
	private Image money;
	private Image finger;												//手指（技能界面）
	private Image jineng;												//技能：
	private Image lingwu;
	Image skillIcon;													//未达到条件的技能所用图标
	private Image sysHead;												//系统界面人物头像
	private Image menuImg;
	private Image menuSelectImg;
	private Image nameImg;
	private Image menuWords;
	private int shuxingW;
	private int shuxingH;
	
	ScrollPan goodsEquipPans;											//各种类别（如：装备）的道具容器
	ScrollPan stuffPans;
	ScrollPan itemPans;
	ScrollPan specialPans;
	byte goodsTypeChooseIndex;											//道具系统选择物品类别下标
	String[] goodsTopList = {"道具", "装备", "材料", "特殊"};				//物品界面左右选择字符串
	byte[] targetRoleIndex;
	
	short focusX;														//聚焦点的X坐标
	short focusY;														//聚焦点的Y坐标

	/**
	 * Built once from the first non-empty note and reused afterwards, so code must set it to null
	 * (init and changeRole do) for a new note to appear.
	 */
	static ColorfulText scrollNoteText;									//底部显示说明文本的滚动条
	static Image arrow03;												//用于获取属性时，属性增加动画的箭头
	
	/**
	 * Options of the popup drawn over the equip and goods screens; drawAbilityChange compares the
	 * chosen entry with specific option strings.
	 */
	static String[] operateItemArr;										//操作项选择项
	static byte operateChoosedIndex;									//操作选择项角标

	/**
	 * isNumberChanging switches number drawing to the animated path; the arrays below are indexed
	 * 0..9 by the same indices as levelup01 and are cleared together when every index finishes.
	 */
	static boolean isNumberChanging;
	static int[] baseNumber;
	static int[] addNumber;
	static int[] tempAddNumber;
	static short[] arrow3OffY;
	static boolean[] isNumChangingOver;
	/**
	 * Blink state for the low-HP bar; it is static, so every low bar drawn in a frame advances the
	 * same counter.
	 */
	private static int colorIndex;
	private static int colorTimeCount;

	/**
	 * paint draws nothing while this is false, which covers the whole time init is loading.
	 */
	private boolean ready;
	
	public SystemPan() {
		opState = OP_CHOOSEMENU;
		ready = false;
	}
	
	/**
	 * Loads only the images the current opState needs, and each one only while its field is still
	 * null, so calling init again for the same screen reuses what is already held.
	 */
	private void loadCommonData() {
		MyTools.loadNumberImg(1);			//主要用于battle、system界面
		MyTools.loadNumberImg(2);			//主要用于battle、system界面
		MyTools.loadNumberImg(3);			//主要用于battle、system界面
		MyTools.loadNumberImg(4);			//主要用于battle、system界面
		MyTools.loadNumberImg(5);			//主要用于battle、system界面
		if (opState == OP_CHOOSEMENU) {
			if (menuImg == null) {
				menuImg = Pool.getImageFromPool("/sys/menuicon01.png", 0);
				menuSelectImg = Pool.getImageFromPool("/sys/menuicon02.png", 0);
			}
		}
		if (opState == OP_STATUS_VIEW) {
			if (menuWords == null) {
				menuWords = Pool.getImageFromPool("/sys/status000.png", 0);
				// The status label strip is cut as 2 columns by 4 rows, giving the eight labels
				// drawProperty draws with indices 0..7.
				shuxingW = menuWords.getWidth()/2;
				shuxingH = menuWords.getHeight()/4;
				lingwu = Pool.getImageFromPool("/sys/lingwu.png", 0);
			}
		}
		if (opState == OP_SKILL_CHOOSESKILL) {
			if (jineng == null) {
				jineng = Pool.getImageFromPool("/sys/wenzi01.png", 0);
			}
			if (biankuang03 == null) {
				biankuang03 = Pool.getImageFromPool("/sys/biankuang03.png", 0);
				// Brightens the raw icon file bytes by 60 and decodes the result; drawSkillTree
				// uses this image for skills whose series point requirement is not met.
				byte[] imgArr = ColorTools.changeBright(Pool.getFileBytesFromPool("/icon/10.png",0),60);
				skillIcon = Image.createImage(imgArr, 0, imgArr.length);
			}
		}
		if (opState == OP_STATUS_VIEW || opState == OP_Goods || opState == OP_Artifacts) {
			if (menuAni1 == null) {
				menuAni1 = new Animate();
				menuAni1.readFile("/sys/menuani1.av", "/sys/pics", 0);
			}
		}
		if (opState == OP_SKILL_CHOOSESKILL) {
			if (menuAni2 == null) {
				menuAni2 = new Animate();
				menuAni2.readFile("/sys/menuani2.av", "/sys/pics", 0);
			}
		}
		if (opState == OP_EQUIP_CHOOSEEQUIP || opState == OP_Goods) {
			if (menuAni3 == null) {
				menuAni3 = new Animate();
				menuAni3.readFile("/sys/menuani3.av", "/sys/pics", 0);
			}
		}
		if (opState == OP_STATUS_VIEW || opState == OP_SKILL_CHOOSESKILL || opState == OP_EQUIP_CHOOSEEQUIP || opState == OP_Goods || opState == OP_Artifacts) {
			if (propertyEtc == null) {
				xj = Pool.getImageFromPool("/sys/arrow07.png", 0);
				propertyEtc = Pool.getImageFromPool("/sys/wenzi03.png", 0);
				propertyEtcW = propertyEtc.getWidth();
				// The strip holds six rows, one per stat compared in drawAbilityChange.
				propertyEtcH = propertyEtc.getHeight()/6;
			}
		}
		if (opState == OP_Artifacts) {
			if (artifactsLevel == null) {
				artifactsLevel = Pool.getImageFromPool("/sys/wenzi11.png", 0);
			}
			if (holdPerson == null) {
				holdPerson = Pool.getImageFromPool("/sys/wenzi10.png", 0);
			}
		}
		if (opState == OP_Goods) {
			if (money == null) {
				money = Pool.getImageFromPool("/sys/wenzi12.png", 0);
			}
			if (wenzi05 == null) {
				wenzi05 = Pool.getImageFromPool("/sys/wenzi05.png", 0);
			}
		}
		if (opState == OP_SETUP_CHOOSE) {
			if (wenzi06 == null) {
				wenzi06 = Pool.getImageFromPool("/sys/wenzi06.png", 0);
			}
			if(wenzi08 == null){
				wenzi08 = Pool.getImageFromPool("/sys/wenzi08.png", 0);
			}
		}
		if (taskimg1 == null && taskimg2 == null && opState == OP_TASK_VIEW) {
			taskimg1 = Pool.getImageFromPool("/sys/wenzi02.png", 0);
			taskimg2 = Pool.getImageFromPool("/sys/icon01.png", 0);
		}
		if (opState == OP_EQUIP_CHOOSEEQUIP && wenzi04 == null) {
			wenzi04 = Pool.getImageFromPool("/sys/wenzi04.png", 0);
		}
		if (opState == OP_EQUIP_CHOOSEEQUIP && biankuang04 == null) {
			biankuang04 = Pool.getImageFromPool("/sys/biankuang04.png", 0);
		}
		if (opState == OP_Nadis){
			if (nadisBg == null) {
				nadisBg = Pool.getImageFromPool("/sys/menubg00.jpg", 0);
			}
			// arrow03 and the ten levelup01 animations are created together, so a non-null arrow03
			// means every levelup01 entry exists and starts hidden.
			if (arrow03 == null) {
				arrow03 = Pool.getImageFromPool("/sys/arrow03.png", 0);
				levelup01 = new Animate[10];
				for (byte i = 0; i < levelup01.length; i++) {
					levelup01[i] = new Animate();
					levelup01[i].readFile("/sys/levelup01.av", "/sys/pics", 0);
					levelup01[i].visible = false;
				}
			}
			if (nadisNoOpenPoint == null) {
				nadisNoOpenPoint = Pool.getImageFromPool("/sys/dot01.png", 0);
			}
		}
	}
	
	/**
	 * Resets the bottom note and the ready flag, loads the screen's images, then builds the
	 * state's pans and first viewTag; any exception is printed and ready stays false, so paint
	 * keeps drawing nothing.
	 */
	public void init() {
		try {
			scrollNoteText = null;
			ready = false;
			// With Config.isClearPool the pool is cleared before loading and again once loading
			// finishes; the images needed here are already held in fields by then.
			if (Config.isClearPool) {
				Pool.clearAll();
			}
			// With Config.moreSleep, a garbage collection plus a 200 ms pause comes before
			// loading.
			if (Config.moreSleep) {
				try {
					System.gc();
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			loadCommonData();

			if (opState == OP_SKILL_CHOOSESKILL) {
				initSkillChoosedPos();
				viewTag = view_skill_choose;
			} else if (opState == OP_EQUIP_CHOOSEEQUIP) {
				// Equipment data is read before the pans are built, and equipIndex goes back to 0
				// so the first slot is selected on entry.
				Equip.readEquipData();
				equipIndex = 0;
				initCurEquipPan();
				initBagEquipPan();
				viewTag = view_equip;
			} else if (opState == OP_Goods) {
				// All four goods pans are built up front with their selection hidden; it shows
				// once a category is entered. They are built before goodsIndex is reset, so they
				// clamp against its previous value.
				initItemPan();
				itemPans.showSelect = false;
				initGoodsEquipPan();
				goodsEquipPans.showSelect = false;
				initStuffPan();
				stuffPans.showSelect = false;
				initSpecialPan();
				specialPans.showSelect = false;
				goodsIndex = 0;
				viewTag = view_goods_type_choose;
			} else if (opState == OP_TASK_VIEW) {
				taskTypeIndex = 0;
				initTaskPan();
				viewTag = view_taskView;
			} else if (opState == OP_SETUP_CHOOSE) {
				// The entry list is built in a Vector so the settings entry appears only when
				// Config.allowMusic is set; the positions of the entries after it therefore shift
				// by one with that flag.
				Vector v = new Vector();
				v.addElement("储存记录");
				v.addElement("读取记录");
				if (Config.allowMusic) {
					v.addElement("游戏设置");
				} 
				v.addElement("游戏帮助");
				v.addElement("返回标题");
				setupMenu = new String[v.size()];
				for (byte i = 0; i < setupMenu.length; i++) {
					setupMenu[i] = v.elementAt(i).toString();
				}
				initSelecteList(setupMenu, true, true);
				viewTag = view_setup_normal;
			} else if (opState == OP_Artifacts) {
				initArtifactsPan();
				loadCurArtifactImg();
				viewTag = view_artifacts_list;
			} else if (opState == OP_Nadis) {
				viewTag = view_nadis_list;
			}
			ready = true;
			if (Config.isClearPool) {
				Pool.clearAll();
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* ****************************************************
	 * 名称：paint
	 * 功能：显示SystemPan界面
	 * =====================================================
	 * 输入：Graphics g
	 * 返回：void
	 */
	public void paint(Graphics g) {
		// Exceptions while drawing are printed and the frame is skipped, so one bad screen does
		// not stop the caller.
		try {
			// The buy-money overlay replaces everything else. It is drawn in canvas coordinates by
			// translating by minus half the size difference and then translating back; for
			// example, a 360x640 canvas with a 320x240 panel translates by (-20, -200).
			if (SceneCanvas.self.game.isbuyMoney) {
				if (SceneCanvas.self.game.buymoney != null) {
					g.translate(-(SceneCanvas.self.width - width) / 2, -(SceneCanvas.self.height - height) / 2);
					SceneCanvas.self.game.buymoney.paint(g);
					g.translate((SceneCanvas.self.width - width) / 2, (SceneCanvas.self.height - height) / 2);
				}
				return;
			} else if (visible && ready) {
				// Margins grow with width: 8/8 below 240, 25/15 from 240 to 319, and 40/15 from
				// 320 up.
				baseX = 8;
				baseY = 8;
				if (width >= 320) {
					baseX = 40;
					baseY = 15;
				} else if (width >= 240) {
					baseX = 25;
					baseY = 15;
				}
				bg3H = Tools.FONT_ROW_SPACE + 10;
				// Screens with a role head panel get a tall top band of baseY + 71; task lists and
				// goods lists (except the role chooser) get a short one of baseY + 20. At width
				// 320 that is 86 or 35 pixels.
				if (opState != OP_TASK_VIEW && (opState != OP_Goods || viewTag == view_goods_choose_role_equip || viewTag == view_goods_choose_role_item)) {
					bg1H = baseY + 65 + 6;
				} else {
					bg1H = baseY + 14 + 6;
				}
				bg2Y = bg1H;
				// The middle band takes what is left: at height 240 with the tall band it is 240 -
				// bg3H - 86, and the bottom band starts right under it.
				bg2H = height - bg3H - bg1H;
				bg3Y = bg2Y + bg2H;
				// Only these states get the shared three-band background and frame; the top menu,
				// setup and nadis screens draw their own.
				if ((opState >= OP_STATUS_VIEW && opState <= OP_EQUIP_CHOOSEEQUIP) || opState == OP_Goods || opState == OP_Artifacts || opState == OP_TASK_VIEW) {
					drawBG1(g, 0, 0, width, bg1H);
					drawBG2(g, 0, bg2Y, width, bg2H);
					drawBG3(g, 0, bg3Y, width, bg3H);
					drawFrame1(g, 0, 0, width, height);
					drawFrame2(g, 0, bg2Y, width, 16);
					drawFrame3(g, 0, bg2Y + bg2H - 16, width, 16);
				}
				
				if (opState == OP_CHOOSEMENU) {
					// The top menu is laid out in canvas coordinates, so the panel offset is
					// undone around drawMenu.
					g.translate(-(SceneCanvas.self.width - width) / 2, -(SceneCanvas.self.height - height) / 2);
					drawMenu(g);
					g.translate((SceneCanvas.self.width - width) / 2, (SceneCanvas.self.height - height) / 2);
				} else if (opState == OP_STATUS_VIEW) {
					drawProperty(g, roles[roleIndex], baseX, baseY);
				} else if (opState == OP_SKILL_CHOOSESKILL) {
					if (!SceneCanvas.self.showMeg) {
						MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
					}
					drawSkill(g, roles[roleIndex], baseX, baseY);
				} else if (opState == OP_Goods) {
					if (viewTag == view_goods_type_choose || viewTag == view_goods_equip || viewTag == view_goods_item || viewTag == view_goods_stuff || viewTag == view_goods_special) {
						drawGoods(g, baseX, baseY);
					} else if (viewTag == view_goods_choose_role_equip || viewTag == view_goods_choose_role_item) {
						drawGoodsChooseRole(g);
					}
				} else if (opState == OP_EQUIP_CHOOSEEQUIP) {
					drawEquip(g, roles[roleIndex], baseX, baseY);
				} else if (opState == OP_TASK_VIEW) {
					drawTask(g, baseX, baseY);
				} else if (opState == OP_SETUP_CHOOSE) {
					drawSys(g, baseX, baseY);
				} else if (opState == OP_Artifacts) {
					drawArtifacts(g, baseX, baseY);
				} else if (opState == OP_Nadis) {
					drawNadis(g, roles[roleIndex], baseX, baseY);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* ****************************************************
	 * 名称：drawBG
	 * 功能：画主界面背景
	 * =====================================================
	 * 输入：Graphics g、int startX、startY、width、height、color、Image bgImg
	 * 返回：void
	 */
	public static void drawBG(Graphics g, int startX, int startY, int width,int  height, int color, Image bgImg){
		// A flat colour goes down first. With an image, the area is clipped and tiled with a
		// ceiling count in each direction: width 320 and tile width 50 gives 320/50 = 6, plus 1
		// for the remainder, so 7 columns, and the clip hides the overhang.
		g.setColor(color);
		g.fillRect(startX, startY, width, height);
		if (bgImg != null) {
			g.setColor(0xff0000);
			g.fillRect(startX, startY, width, height);
			g.setClip(startX, startY, width, height);
			int bg1Rows = height/bgImg.getHeight();
			if (height%bgImg.getHeight() != 0) {
				bg1Rows += 1;
			}
			int bg1Columns = width/bgImg.getWidth();
			if (width%bgImg.getWidth() != 0) {
				bg1Columns += 1;
			}
			for (int i = 0; i < bg1Rows; i++) {
				for (int j = 0; j < bg1Columns; j++) {
					g.drawImage(bgImg, bgImg.getWidth()*j+startX, bgImg.getHeight()*i+startY, Graphics.LEFT | Graphics.TOP);
				} 
			}
			// The clip is reset to the whole canvas rather than to any clip the caller had set, so
			// callers that clip must set their clip again after this call.
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
	}
	
	/**
	 * Each band loads its tile image on first use and passes a fallback colour that shows if the
	 * image cannot be loaded.
	 */
	public static void drawBG1(Graphics g, int startX, int startY, int width,int  height) {
		if (bg1 == null) {
			bg1 = Pool.getImageFromPool("/sys/menubg01.png", 0);
		}
		drawBG(g, startX, startY, width, height, 0xEFD288, bg1);
	}
	
	public static void drawBG2(Graphics g, int startX, int startY, int width,int  height) {
		if (bg2 == null) {
			bg2 = Pool.getImageFromPool("/sys/menubg02.png", 0);
		}
		drawBG(g, startX, startY, width, height, 0xDC9851, bg2);
	}
	
	public static void drawBG3(Graphics g, int startX, int startY, int width,int  height) {
		if (bg3 == null) {
			bg3 = Pool.getImageFromPool("/sys/menubg03.png", 0);
		}
		drawBG(g, startX, startY, width, height, 0xD9A68F, bg3);
	}
	
	/**
	 * The short form always draws the corner ornaments.
	 */
	public static void drawFrame1(Graphics g, int startX, int startY, int width,int  height) {
		drawFrame1(g, startX, startY, width, height, true);
	}
	
	/* ****************************************************
	 * 名称：drawFrame1
	 * 功能：画面板边框
	 * =====================================================
	 * 输入：Graphics g、int startX、startY、width、height、boolean isDrawAngle
	 * 返回：void
	 */
	public static void drawFrame1(Graphics g, int startX, int startY, int width,int  height, boolean isDrawAngle) {
		// Four one-pixel rectangles, each inset by one more pixel; the -1 on sizes keeps each
		// outline inside the given width and height.
		g.setColor(0x6F5B47);
		g.drawRect(startX, startY, width-1, height-1);
		g.setColor(0xFBEFEB);
		g.drawRect(startX+1, startY+ 1, width - 2-1, height - 2-1);
		g.drawRect(startX+2, startY+ 2, width - 4-1, height - 4-1);
		g.setColor(0xBD9C91);
		g.drawRect(startX+3, startY+ 3, width - 6-1, height - 6-1);
		if (isDrawAngle) {
			// The first call only loads the corner image, so the corners first appear on the next
			// frame; drawFrame2, drawFrame3 and drawSelectedFrame follow the same pattern.
			if (biankuang == null) {
				biankuang = Pool.getImageFromPool("/sys/biankuang01.png",0);
			} else {
				g.drawImage(biankuang, startX, startY, Graphics.LEFT|Graphics.TOP);
				// The one corner image is mirrored or rotated for the other three corners, each
				// anchored to its own corner.
				MyTools.drawRegion(g, biankuang, 0, 0, biankuang.getWidth(), biankuang.getHeight(), Sprite.TRANS_MIRROR, startX+width, startY, Graphics.RIGHT|Graphics.TOP);
				MyTools.drawRegion(g, biankuang, 0, 0, biankuang.getWidth(), biankuang.getHeight(), Sprite.TRANS_MIRROR_ROT180, startX, startY+height, Graphics.LEFT|Graphics.BOTTOM);
				MyTools.drawRegion(g, biankuang, 0, 0, biankuang.getWidth(), biankuang.getHeight(), Sprite.TRANS_ROT180, startX+width, startY+height, Graphics.RIGHT|Graphics.BOTTOM);
			}
		}
	}
	
	/**
	 * Tiles menubg04 along the top of the middle band; the height argument is not used. The
	 * right-hand corner is anchored at x = width rather than startX + width, which lines up when
	 * startX is 0, as in paint.
	 */
	public static void drawFrame2(Graphics g, int startX, int startY, int width,int  height) {
		if (menubg04 != null) {
			int columns = width/menubg04.getWidth();
			if (width%menubg04.getWidth() != 0) {
				columns += 1;
			}
			for (int j = 0; j < columns; j++) {
				g.drawImage(menubg04, menubg04.getWidth()*j+startX, startY, Graphics.LEFT | Graphics.TOP);
			} 
			if (menubg06 == null) {
				menubg06 = Pool.getImageFromPool("/sys/menubg06.png", 0);
			} else {
				g.drawImage(menubg06, startX, startY, Graphics.LEFT|Graphics.TOP);
				MyTools.drawRegion(g, menubg06, 0, 0, menubg06.getWidth(), menubg06.getHeight(), Sprite.TRANS_MIRROR, width, startY, Graphics.RIGHT|Graphics.TOP);
			}
		} else {
			// The first call only loads the strip, so nothing is drawn until the next frame.
			menubg04 = Pool.getImageFromPool("/sys/menubg04.png", 0);
		}
	}
	/**
	 * Mirror of drawFrame2 for the bottom edge of the middle band, using rotated copies of the
	 * same corner image.
	 */
	public static void drawFrame3(Graphics g, int startX, int startY, int width,int  height) {
		if (menubg05 != null) {
			int columns = width/menubg05.getWidth();
			if (width%menubg05.getWidth() != 0) {
				columns += 1;
			}
			for (int j = 0; j < columns; j++) {
				g.drawImage(menubg05, menubg05.getWidth()*j+startX, startY, Graphics.LEFT | Graphics.TOP);
			}
			if (menubg06 == null) {
				menubg06 = Pool.getImageFromPool("/sys/menubg06.png", 0);
			} else {
				MyTools.drawRegion(g, menubg06, 0, 0, menubg06.getWidth(), menubg06.getHeight(), Sprite.TRANS_MIRROR_ROT180, startX, startY, Graphics.LEFT|Graphics.TOP);
				MyTools.drawRegion(g, menubg06, 0, 0, menubg06.getWidth(), menubg06.getHeight(), Sprite.TRANS_ROT180, width, startY, Graphics.RIGHT|Graphics.TOP);
			}
		} else {
			menubg05 = Pool.getImageFromPool("/sys/menubg05.png", 0);
		}
	}
	
	/* ****************************************************
	 * 名称：drawRectBg
	 * 功能：画矩形带边框的背景
	 * =====================================================
	 * 输入：Graphics g、int startX、startY、int width, height
	 * 返回：void
	 */
	public static void drawRectBg(Graphics g, int startX, int startY, int width,int  height) {
		// A filled panel with three inset outlines, like drawFrame1 but without the innermost
		// rectangle and without corners.
		g.setColor(0xF4E2C1);
		g.fillRect(startX, startY, width, height);
		g.setColor(0x6F5B47);
		g.drawRect(startX, startY, width-1, height-1);
		g.setColor(0xFBEFEB);
		g.drawRect(startX+1, startY + 1, width - 2-1, height - 2-1);
		g.setColor(0xBD9C91);
		g.drawRect(startX+2, startY + 2, width - 4-1, height - 4-1);
	}
	
	/* ****************************************************
	 * 功能：画系统主界面人物头上信息
	 */
	private void drawHeadEtc(Graphics g, MySprite role, int baseX, int baseY, int type) {
		int x0 = baseX;
		int y0 = baseY+4;
		if (type == 3) {
			y0 = baseY+1;
		}
		short menuAniW = 0;
		Animate bgAni = null;
		if (type == 1) {
			bgAni = menuAni1;
		} else if (type == 2) {
			bgAni = menuAni2;
		} else if (type == 3) {
			bgAni = menuAni3;
		}
		// Bars start right of block 1 of the background animation, so the portrait area set by the
		// animation decides where the text column begins.
		if (bgAni != null) {
			short[] box = bgAni.getBlock(1);
			if (box != null) {
				menuAniW = box[2];
			}
			x0 += menuAniW;
		}
		byte lvHpMpEtcH = 13;
		byte lvHpMpEtcSpace = 2;
		// Bars run to the right margin; for type 3 they stop at mid-width so the stat grid has
		// room.
		int barLength = width-x0-baseX;
		if (type == 3){
			barLength = width/2-x0;
		}
		// type 0 with showType 2 draws only the empty rounded frame under the name.
		drawHPMPBar(g, role, barLength, x0-2, y0+lvHpMpEtcH-7, null, null, 0, 0, 0, 2);
		
		// The name and face images are looked up by role id in every call; a null result just
		// skips drawing.
		nameImg = Pool.getImageFromPool("/sys/name0"+role.id + ".png",0);
		if (nameImg != null) {
			g.drawImage(nameImg, x0 + barLength/2, y0-4, Graphics.TOP|Graphics.HCENTER);
		}
		if (type != 3) {
			drawHPMPBar(g, role, barLength, x0-2, y0+26+lvHpMpEtcSpace-7, MyTools.num2, MyTools.num2, MyTools.num2W, MyTools.num2H, 1, 1);
			drawHPMPBar(g, role, barLength, x0-2, y0+39+4-7, MyTools.num3, MyTools.num3, MyTools.num3W, MyTools.num3H, 2, 1);
			if (type == 1) {
				drawHPMPBar(g, role, barLength, x0-2, y0+52+6-7, MyTools.num4, MyTools.num4, MyTools.num4W, MyTools.num4H, 3, 1);
			} else if (type == 2 && jineng != null) {
				int tempX = x0-20;
				int tempY = y0+39+6+3;
				g.drawImage(jineng, tempX, tempY, Graphics.LEFT|Graphics.TOP);
				// statusData[28] is the same value drawSkill checks (at least 1) before it offers
				// an upgrade.
				Tools.drawNumberImage(g,roles[roleIndex].statusData[28],jineng.getWidth()+tempX+5,tempY+(jineng.getHeight()-MyTools.num4H)/2, MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.LEFT|Graphics.TOP);
			}
		}
		if (bgAni != null) {
			bgAni.setPosition(baseX, baseY);
			if(type != 3){
				sysHead = Pool.getImageFromPool("/face/sys"+role.id + ".png", 0);
				if (sysHead!=null) {
					g.drawImage(sysHead, baseX+1, baseY+1, Graphics.LEFT|Graphics.TOP);
				}
			}
			bgAni.paint(g);
		}
		// statusData[0] is drawn right-aligned just left of the bar column.
		Tools.drawNumberImage(g, role.statusData[0], x0-6, y0+4, MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.RIGHT|Graphics.TOP);
		if (roles.length > 1 && xj != null) {
			// The two halves of the arrow image sit outside each margin and move apart by
			// SceneCanvas.shock, giving the jitter effect.
			MyTools.drawRegion(g, xj, 0, 0, xj.getWidth()/2, xj.getHeight(), Sprite.TRANS_NONE, baseX + 5 - SceneCanvas.self.shock - 10,bg1H/2, Graphics.VCENTER|Graphics.RIGHT);
			MyTools.drawRegion(g, xj, xj.getWidth()/2, 0, xj.getWidth()/2, xj.getHeight(), Sprite.TRANS_NONE, width-baseX-5+SceneCanvas.self.shock +10,  bg1H/2,  Graphics.VCENTER|Graphics.LEFT);
			xingArea = new short[] {(short)(baseX-xj.getWidth()/2-10 -10), (short)(bg1H/2-xj.getHeight()/2), (short)(xj.getWidth()/2+20), (short)xj.getHeight()};
			jingArea = new short[] {(short)(width-baseX+10), (short)(bg1H/2-xj.getHeight()/2), (short)(xj.getWidth()/2+20), (short)xj.getHeight()};
			if (Config.debug){
				g.setColor(0xff0000);
				g.drawRect(xingArea[0], xingArea[1], xingArea[2], xingArea[3]);
				g.drawRect(jingArea[0], jingArea[1], jingArea[2], jingArea[3]);
			}
			
		}
		if (type == 3) {
			// Passes this.baseX, the value paint computed, rather than the parameter; paint passes
			// the same value in the current call paths.
			drawAbilityChange(g, role, this.baseX, y0+lvHpMpEtcH+lvHpMpEtcSpace);
		}
	}
	
	/* ****************************************************
	 * 功能：画人物属性界面
	 */
	private void drawProperty(Graphics g, MySprite role, int baseX, int baseY) {
		// type 1 draws HP, MP and the third bar in the head area before the grid.
		drawHeadEtc(g, role, baseX, baseY, 1);
		MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
		byte rows = 4;
		byte columns = 2;
		// Four rows leave five gaps: bg2H 110 and label height 18 give (110 - 72) / 5 = 7, so rows
		// are 25 apart; a negative result is raised to 0 so rows never overlap.
		short spaceY = (short) ((bg2H - shuxingH * rows) / 5);
		if (spaceY < 0) {
			spaceY = 0;
		}
		int rowSpace = shuxingH + spaceY;
		int colSpace = (width - baseX * 2) / columns;
		int y1 = bg2Y + spaceY;
		byte numOffX = 10;
		Image numImg = MyTools.num1;
		int numImgW = MyTools.num1W;
		int numImgH = MyTools.num1H;
		int numOffY = (shuxingH - numImgH) / 2;
		byte i;
		for (i = 0; i < 8; i++) {
			int imgX = baseX + i % columns * colSpace;
			int imgY = y1 + i / columns * rowSpace;
			Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, i, imgX, imgY, Graphics.LEFT|Graphics.TOP, 0);
			int numX = shuxingW + imgX + numOffX;
			int num = 0;
			// The getter order must match the order of labels in the status strip, since the same
			// index i picks both.
			if (i == 0) {
				num = role.getShowTotalPr1();
			} else if (i == 1) {
				num = role.getShowTotalAtk();
			} else if (i == 2) {
				num = role.getShowTotalPr2();
			} else if (i == 3) {
				num = role.getShowTotalDef();
			} else if (i == 4) {
				num = role.getShowTotalPr3();
			} else if (i == 5) {
				num = role.getShowTotalDodge();
			} else if (i == 6) {
				num = role.getShowTotalPr4();
			} else if (i == 7) {
				num = role.getShowTotalCrit();
			}
			// While the change animation runs, the value comes from drawNumberChanging's arrays at
			// index i rather than from the getter.
			if (!isNumberChanging) {
				Tools.drawNumberImage(g, num, numX, imgY + numOffY, numImg, numImgW, numImgH, Graphics.LEFT|Graphics.TOP);
			} else {
				drawNumberChanging(g, numImg, numImgW, numImgH, numX, imgY + numOffY, i);
			}
			// A separator is drawn after each right-hand column, that is once per row.
			if (i % columns == 1) {
				drawSpecialLine(g, 25, shuxingH + imgY + spaceY / 2, width - 50);
			}
		}
		StringBuffer bf = new StringBuffer();
		// Animation state is cleared only when every index, including 8 and 9 from drawHPMPBar,
		// reports done, so the next frame draws static numbers.
		if (isNumberChanging && baseNumber != null && addNumber != null && tempAddNumber != null && isNumChangingOver != null) {
			boolean isChangeOver = true;
			for (i = 0; i < isNumChangingOver.length; i++) {
				if (!isNumChangingOver[i]) {
					isChangeOver = false;
					break;
				}
			}
			// 所有数值变化动画结束后清除变化数据
			if (isChangeOver) {
				isNumberChanging = false;
				tempAddNumber = null;
				addNumber = null;
				baseNumber = null;
				arrow3OffY = null;
				isNumChangingOver = null;
			}
		}
		// The tags are markup read by ColorfulText. Because scrollNoteText is cached, this text
		// only counts the first time the note is built after a reset.
		bf.append("<img>/sys/wenzi29.png</><1>或5键</>进入<1>经脉界面</>，打通或升级<1>经脉，提升能力</>");
		if (roles.length > 1) {
			bf.append("，点击 * 或 # 图标切换人物。");
		}
		byte scrollX = 23;
		int scrollH = height - (bg3Y + 5);
		drawScrollNote(g, bf.toString(), scrollX, bg3Y, width - 46, scrollH);
	}
	
	/**
	 * Builds the cached ColorfulText only if none exists, so later calls with other text keep
	 * showing the old note until scrollNoteText is set to null; an empty note draws nothing at
	 * all.
	 */
	public static void drawScrollNote(Graphics g, String note, int x, int y, int w, int h) {
		if (!"".equals(note)) {
			if (scrollNoteText == null) {
				scrollNoteText = new ColorfulText();
				scrollNoteText.setPosotion(x+2, y+2);
				scrollNoteText.setSize(w-4, h);
				scrollNoteText.addText(note, null, 0x373737);
			}
			scrollNoteText.drawScrollText(g, 0, 0);
		}
	}
	
	/* ****************************************************
	 * 名称：drawScrollNote
	 * 功能：画滚动说明
	 * =====================================================
	 * 输入：Graphics g、String note、int y、width、height
	 * 返回：void
	 */
	public static void drawScrollNote(Graphics g, String note, int y, int width, int height) {
		if (!"".equals(note)) {
			int scrollX = 23;
			int scrollH = height-(y + 2 + 5);
			MyTools.drawScrollText(g, note, scrollX, y + 2, width - 46, scrollH, 8, 1, 0x373737);		//帮助文字
		}
	}
	
	private void drawNadis(Graphics g, MySprite role, int baseX, int baseY){
		// Nothing is drawn for a role with no nadis data.
		if (role.nadis != null) {
			// These locals hide the band fields. With the background loaded, the top band is the
			// image's height and the bottom band takes the rest.
			int bg2H = Tools.FONT_ROW_SPACE*2+10;
			int bg1H = height - bg2H;
			if (nadisBg != null) {
				bg1H = nadisBg.getHeight();
				bg2H = height -nadisBg.getHeight();
				drawBG3(g, 0, bg1H, width, bg2H);
				drawFrame1(g, 0, 0, width, height);
				g.drawImage(nadisBg, 0, 0, Graphics.LEFT|Graphics.TOP);
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
			}
			// Position of the statusData[27] value for each supported width; widths not listed
			// keep the default.
			short pointValueX = 186;
			short pointValueY = 13;
			if (width == 176) {
				pointValueX = 130;
				pointValueY = 8;
			} else if (width == 208) {
				pointValueX = 155;
				pointValueY = 8;
			} else if (width == 320) {
				pointValueX = 260;
				pointValueY = 13;
			} else if (width == 360) {
				pointValueX = 300;
				pointValueY = 16;
			}
			Tools.drawNumberImage(g, roles[roleIndex].statusData[27], pointValueX, pointValueY, MyTools.num1, MyTools.num1W, MyTools.num1H, Graphics.LEFT|Graphics.TOP);
			short offX = 0;
			short offY = 0;
			// Offsets that line the point coordinates from Nadis up with the background; only
			// these exact width and height pairs move, and any other size uses 0,0.
			if (width == 176 && height == 220) {
				offX = 0;
				offY = 6;
			} else if (width == 208 && height == 208) {
				offX = 16;
				offY = 0;
			} else if (width == 240 && height == 268) {
				offX = 31;
				offY = 25;
			} else if (width == 320 && height == 240) {
				offX = 71;
				offY = 15;
			} else if (width == 360) {
				offX = 60;
				offY = 14;
			}
			if (nadisNoOpenPoint != null) {
				// Every point whose requirement this role has not met gets the closed marker.
				for (byte i = 0; i < role.nadis.length; i++) {					//显示未打通的点
					short[] nadisPointPos = Nadis.getNaPointPos(role.nadis[i].number);
					if (nadisPointPos != null && !role.nadis[i].isReachToRequire(role)) {
						int pointX = nadisPointPos[0];
						int pointY = nadisPointPos[1];
						g.drawImage(nadisNoOpenPoint, pointX + offX, pointY + offY, Graphics.LEFT|Graphics.TOP);
					}
				}
			}
			short[] nadisChoosedPos = Nadis.getNaChoosedPos(curChoosedNadisNumber);
			if (nadisChoosedPos != null) {
				int chooseX = nadisChoosedPos[0]+4;
				int chooseY = nadisChoosedPos[1]+3;
				short selectedFrameW = 43;																//选择框宽
				short selectedFrameH = 13;																//选择框高
				drawSelectedFrame(g, chooseX + offX,chooseY+ offY, selectedFrameW, selectedFrameH);  			//画选择框
			}
			// A negative index means the chosen number is not among this role's nadis, and then no
			// note is drawn.
			byte curChoosedNadisIndex = Nadis.getCurOperateNaIndex(role, curChoosedNadisNumber);
			if (curChoosedNadisIndex >= 0) {
				StringBuffer bf = new StringBuffer();
				if (viewTag == view_nadis_list) {
					bf.append(role.nadis[curChoosedNadisIndex].name).append("，");
					if (role.nadis[curChoosedNadisIndex].isReachToRequire(role)) {
						bf.append(role.nadis[curChoosedNadisIndex].level).append("级，");
						if (SmsPan.nadisMaxLvDoubleUp) {
							if (role.nadis[curChoosedNadisIndex].isReachLevelMax()) {
								bf.append("达到顶级，");
							}
						}
					} else {
						bf.append("尚未打通，");
					}
					bf.append("<img>/sys/wenzi29.png</><1>或5键</>查看相关<1>信息</>");
				} else if(viewTag == view_nadis_note) {
					// The info box is inset 50 pixels on each side and runs from y 35 down to 5
					// pixels above the bottom band.
					int x0 = 50;
					int y0 = 35;
					int w0 = width-100;
					int h0 = height - y0 - bg2H - 5;
					drawBG1(g, x0, y0, w0, h0);
					drawFrame1(g, x0, y0, w0, h0);
					int x1 = x0 + 8;
					int y1 = y0 + 8;
					int w1 = w0 - 16;
					int h1 = h0 - 16;
					int nameX = x1;
					int nameY = y1;
					curInfoViewH = h1;
					if (Config.debug) {
					g.setColor(0xff0000);
					g.drawRect(nameX, nameY, width-116, curInfoViewH);
					}
					// Clipping to the content area and translating by offInfoY scrolls the text.
					// The translate uses maxInfoH from the previous frame, and drawNaInfo's return
					// value updates it for the next frame.
					g.setClip(0, nameY, width, curInfoViewH);
					if (maxInfoH > curInfoViewH) {
						g.translate(0, offInfoY);
					}
					maxInfoH = role.nadis[curChoosedNadisIndex].drawNaInfo(g, role, nameX, nameY, width-116);
					if (maxInfoH > curInfoViewH) {
						g.translate(0, -offInfoY);
						// Both values are percentages: a view of 100, content of 250 and offset
						// -75 give a thumb of 40 and a position of 75*100/150 = 50.
						MyTools.drawScrollBar(g, w1+58, y1, curInfoViewH, ScrollPan.scrollBarBackColor, ScrollPan.scrollBarFaceColor, curInfoViewH * 100 / maxInfoH, Math.abs(offInfoY) * 100 / (maxInfoH - curInfoViewH), 3);
					}
					g.setClip(0, 0, width, height);
					bf.append(role.nadis[curChoosedNadisIndex].name).append("，");
					if (role.nadis[curChoosedNadisIndex].isReachToRequire(role)) {
						bf.append(role.nadis[curChoosedNadisIndex].level).append("级");
						if (role.nadis[curChoosedNadisIndex].xiuWeiOfLevelup > 0) {
							bf.append("<img>/sys/wenzi29.png</><1>或5键</>升级。");
						}
					} else {
						bf.append("尚未打通。");
					}
				}
				byte scrollX = 23;
				int scrollH = bg2H-5;
				// The note goes in the bottom band just under the background image.
				drawScrollNote(g, bf.toString(), scrollX, bg1H, width - 46, scrollH);
			}
		}
	}
	
	/* ****************************************************
	 * 功能：画选择框（例如：SkillPan）
	 */
	public static void drawSelectedFrame(Graphics g, int basex, int basey, int basew, int baseh) {
		// The default form pulses and grows the box.
		drawSelectedFrame(g, basex, basey, basew, baseh, true, true);
	}
	/**
	 * The corner image is cut into quarters, one per corner. Every 7th thread step the corners
	 * move out by one pixel, and isEnlarge grows the box by 4 on each side: 43x13 at (x, y)
	 * becomes 51x21 at (x-4, y-4).
	 */
	public static void drawSelectedFrame(Graphics g, int basex, int basey, int basew, int baseh, boolean isMoveing, boolean isEnlarge) {
		if (arrow06 == null) {
			arrow06 = Pool.getImageFromPool("/sys/arrow06.png", 0);
		} else {
			byte off = 0;
			if (isMoveing && SceneCanvas.self.threadStep % 7 == 0) {
				off = 1;
			}
			int w = arrow06.getWidth() / 2;
			int h = arrow06.getHeight() / 2;
			if (isEnlarge) {
				byte addBig = 4;
				basex -= addBig;
				basey -= addBig;
				basew += addBig + addBig;
				baseh += addBig + addBig;
			}
			MyTools.drawRegion(g, arrow06, 0, 0, w, h, Sprite.TRANS_NONE, basex - off, basey - off, Graphics.TOP | Graphics.LEFT);
			MyTools.drawRegion(g, arrow06, w, 0, w, h, Sprite.TRANS_NONE, basex + basew - w + off, basey - off, Graphics.TOP | Graphics.LEFT);
			MyTools.drawRegion(g, arrow06, 0, h, w, h, Sprite.TRANS_NONE, basex - off, basey + baseh - h + off, Graphics.TOP | Graphics.LEFT);
			MyTools.drawRegion(g, arrow06, w, h, w, h, Sprite.TRANS_NONE, basex + basew - w + off, basey + baseh - h + off, Graphics.TOP | Graphics.LEFT);
		}	
	}
	
	private void drawEquip(Graphics g, MySprite role, int baseX, int baseY) {
		try {
			// type 3 puts the stat comparison grid in the header, driven by viewTag and the popup
			// choice.
			drawHeadEtc(g, role, baseX, baseY, 3);
			StringBuffer bf = new StringBuffer();
			byte space = 3;
			int y0 = bg2Y+space;
			if (viewTag == view_equip || viewTag == view_equip_replacePan) {
				if (!SceneCanvas.self.showMeg) {
					MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
				}
				int lineY = 0;
				if (wenzi04 != null) {
					// The title strip is 2x2: the slot list shows frames 0 and 3, the replace view
					// frames 1 and 2.
					byte index1 = (byte) (viewTag == view_equip ? 0 : 1);
					byte index2 = (byte) (viewTag == view_equip ? 3 : 2);
					byte clipW = (byte) (wenzi04.getWidth() >> 1);
					byte clipH = (byte) (wenzi04.getHeight() >> 1);
					Tools.drawClipImg(g, wenzi04, clipW, clipH, index1, baseX + 5, y0, Graphics.LEFT | Graphics.TOP, 0);
					Tools.drawClipImg(g, wenzi04, clipW, clipH, index2, width / 2 + 5, y0, Graphics.LEFT | Graphics.TOP, 0);
					lineY = y0+clipH+space;
				}
				drawSpecialLine(g, baseX + 5, lineY, width - (baseX + 5) * 2);
				// The left half shows the worn items, one row per slot, and the right half shows
				// the bag items for the selected slot.
				short equipBoxW = (short) ((width >> 1) - baseX);
				short equipBoxY = (short) (lineY + space);
				short equipBoxH = (short) (bg2Y + bg2H - equipBoxY);
				drawBagPan(g, curEquipPans, baseX, equipBoxY, equipBoxW, equipBoxH);
				short bagX = (short)(width/2);
				drawBagPan(g, bagEquipPans[equipIndex], bagX, equipBoxY, equipBoxW, equipBoxH);
				
				if (viewTag == view_equip) {
					if (!SceneCanvas.self.showMeg && operateItemArr == null) {
						if (roles.length > 1) {
							bf.append("点击“ * ”或“ # ”图标切换人物");
						}
						bf.append("按<img>/sys/wenzi29.png</><1>或5键</>操作装备");
					}
				} else {
					// In the replace view the note gives the bag count for this slot type and the
					// total equipment capacity.
					if (GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null) {
						bf.append(Equip.equipTypeNames[equipIndex] + "数量：").append(GameData.realEquipInBag[equipIndex].length);
						bf.append(" ; 装备包裹容量：").append(GameData.equipBoxSum);
					}
				}
			} else if (viewTag == view_equip_note || viewTag == view_equip_replace_note) {
				MyTools.drawOkReturn(g, MyTools.RETURN, 3, height - 3, width - 3, height - 3);
				// Built once; noteText must be set to null before a note view opens so it shows
				// the current selection.
				if (noteText == null) {
					noteText = new ColorfulText();
					noteText.setPosotion(baseX, y0);
					noteText.setSize(width-baseX*2, bg2H-10);
					if (viewTag == view_equip_note && role.equip[equipIndex] != null) {
						role.equip[equipIndex].getEqInfo(noteText, 0);
					} else if (viewTag == view_equip_replace_note && bagEquipPans[equipIndex].getSize() > 0) {
						// Finds the bag entry by the selected row's id with a linear search.
						short id = bagEquipPans[equipIndex].getSelectedItemId();
						short removeIndex = -1;
						for (short i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && i < GameData.realEquipInBag[equipIndex].length; i++) {
							if (GameData.realEquipInBag[equipIndex][i].id == id) {
								removeIndex = i;
								break;
							}
						}
						GameData.realEquipInBag[equipIndex][removeIndex].getEqInfo(noteText, 0);
					}
					noteText.setTextPageCount();
				}
				noteText.drawTextByPage(g, Graphics.VCENTER);
			}
			byte scrollX = 23;
			int scrollH = height - (bg3Y + space);
			drawScrollNote(g, bf.toString(), scrollX, bg3Y, width - 46, scrollH);
			// The popup is four characters wide plus padding and is centred in the middle band.
			if (operateItemArr != null) {
				int rectW = MyTools.FONT_W*4+4;
				int rectH = operateItemArr.length*Tools.FONT_ROW_SPACE+10;
				int rectX = (width-rectW)/2;
				int rectY = bg2Y + (bg2H-rectH)/2;
				drawOperateList(g, rectX, rectY, rectW, rectH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Single-column layout: one full-width list (worn items in view_equip, the slot's bag in the
	 * replace view) and text titles instead of the title image.
	 */
	private void drawEquipN7610(Graphics g, MySprite role, int baseX, int baseY) {
		try {
			drawHeadEtc(g, role, baseX, baseY, 3);
			StringBuffer bf = new StringBuffer();
			byte off = 1;
			int y0 = bg2Y+off;
			if (viewTag == view_equip || viewTag == view_equip_replacePan) {
				if (!SceneCanvas.self.showMeg) {
					MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
				}
				if (viewTag == view_equip) {
					Tools.drawFontWithShadow(g, "装备", baseX+5, y0, 0xFDE364, 0x272728, Graphics.LEFT|Graphics.TOP);
				} else {
					Tools.drawFontWithShadow(g, "背包", baseX+5, y0, 0xFDE364, 0x272728, Graphics.LEFT|Graphics.TOP);
				}
				int lineY = Tools.FONT_ROW_SPACE+y0+off;
				drawSpecialLine(g, baseX+5, lineY, width-(baseX+5) * 2);
				short equipBoxW = (short) (width-baseX*2);
				short equipBoxY = (short) (lineY + 2+off);
				short equipBoxH = (short) (bg2Y+bg2H-equipBoxY);
				if (viewTag == view_equip) {
					drawBagPan(g, curEquipPans, baseX, equipBoxY, equipBoxW, equipBoxH);
					if (!SceneCanvas.self.showMeg && operateItemArr == null) {
						if (roles.length > 1) {
							bf.append("点击 * 或 # 图标切换人物");
						}
						bf.append("按<1>中间键或5键</>操作装备");

					}
				} else {
					drawBagPan(g, bagEquipPans[equipIndex], baseX, equipBoxY, equipBoxW, equipBoxH);
					if (GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null) {
						bf.append(Equip.equipTypeNames[equipIndex] + "数量：").append(GameData.realEquipInBag[equipIndex].length);
						bf.append(" ; 装备包裹容量：").append(GameData.equipBoxSum);
					}
				}
			} else if (viewTag == view_equip_note || viewTag == view_equip_replace_note) {
				MyTools.drawOkReturn(g, MyTools.RETURN, 3, height - 3, width - 3, height - 3);
				if (noteText == null) {
					noteText = new ColorfulText();
					noteText.setPosotion(baseX, y0);
					noteText.setSize(width-baseX*2, bg2H-10);
					if (viewTag == view_equip_note && role.equip[equipIndex] != null) {
						role.equip[equipIndex].getEqInfo(noteText, 0);
					} else if (viewTag == view_equip_replace_note && bagEquipPans[equipIndex].getSize() > 0) {
						short id = bagEquipPans[equipIndex].getSelectedItemId();
						short removeIndex = -1;
						for (short i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && i < GameData.realEquipInBag[equipIndex].length; i++) {
							if (GameData.realEquipInBag[equipIndex][i].id == id) {
								removeIndex = i;
								break;
							}
						}
						GameData.realEquipInBag[equipIndex][removeIndex].getEqInfo(noteText, 0);
					}
					noteText.setTextPageCount();
				}
				noteText.drawTextByPage(g, Graphics.VCENTER);
			}
			byte scrollX = 23;
			int scrollH = height - (bg3Y + 5);
			drawScrollNote(g, bf.toString(), scrollX, bg3Y, width - 46, scrollH);
			if (operateItemArr != null) {
				int rectW = MyTools.FONT_W*4+4;
				int rectH = operateItemArr.length*Tools.FONT_ROW_SPACE+10;
				int rectX = (width-rectW)/2;
				int rectY = bg2Y + (bg2H-rectH)/2;
				drawOperateList(g, rectX, rectY, rectW, rectH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* ****************************************************
	 * 名称：drawBagPan
	 * 功能：画背包容器
	 * =====================================================
	 * 输入：Graphics g、ScrollPan pan、int x、y、w、h
	 * 返回：void
	 */
	private void drawBagPan(Graphics g, ScrollPan pan, int x, int y, int w,int  h) {
		// Row height is one font row plus 2 and the column width is the full pan width, so each
		// item takes one row.
		pan.setRowH_ColumnW(w, Tools.FONT_ROW_SPACE+2);
		pan.setPanArea(x, y, w, h);
		pan.paint(g);
	}
	
	private void drawSkill(Graphics g, MySprite role, int baseX, int baseY) {
		try {
			drawHeadEtc(g, role, baseX, baseY, 2);
			int offY = 6;
			int skilltop = bg2Y + offY;
			int panW = width-baseX * 2;
			int panH = bg2H-12;
			StringBuffer bf = new StringBuffer();
			if (Config.debug){
				g.setColor(0xff0000);
				g.drawRect(baseX, skilltop, panW, panH);
			}
			if (viewTag == view_skill_choose) {
						
				// Scrolls the viewport so the focus sits near the centre of the panel.
				locateWindow(panW, panH);
				if (Menu.rArrow == null) {
					Menu.rArrow = Pool.getImageFromPool("/sys/arrow01.png",0);
				} else {
					Tools.drawClipImg(g, Menu.rArrow, Menu.rArrow.getWidth()/2, Menu.rArrow.getHeight(), 0, baseX - SceneCanvas.self.shock, skilltop+panH/2, Graphics.RIGHT|Graphics.VCENTER, 0);
					Tools.drawClipImg(g, Menu.rArrow, Menu.rArrow.getWidth()/2, Menu.rArrow.getHeight(), 1, baseX + panW + SceneCanvas.self.shock, skilltop+panH/2, Graphics.LEFT|Graphics.VCENTER, 0);
				}
				if (finger == null) {
					finger = Pool.getImageFromPool("/sys/arrow02.png",0);
				} else {
					MyTools.drawRegion(g, finger, 0, 0, finger.getWidth(),finger.getHeight() >> 1,Sprite.TRANS_NONE, baseX + panW / 2, skilltop - SceneCanvas.self.shock,  Graphics.BOTTOM|Graphics.HCENTER);
					MyTools.drawRegion(g, finger, 0, finger.getHeight() >> 1,finger.getWidth(), finger.getHeight() >> 1, Sprite.TRANS_NONE, baseX + panW / 2, skilltop + panH + SceneCanvas.self.shock, Graphics.TOP|Graphics.HCENTER);
				}
				// The clip keeps the translated tree inside the panel.
				g.setClip(baseX, skilltop, panW, panH);
				drawSkillTree(g, baseX, skilltop);
				g.setClip(0, 0, width, height);
				
			} else if (viewTag == view_skillNote) {
				// Same scroll scheme as the nadis note: translate by offInfoY and keep the
				// returned content height for the next frame.
				curInfoViewH = panH;	
				g.setClip(0, skilltop, width, curInfoViewH);
				if (maxInfoH > curInfoViewH) {
					g.translate(0, offInfoY);
				}
				maxInfoH = Skill.drawSkInfo(g, roles[roleIndex], curChoosedSkillNumber, baseX, skilltop,panW);
				if (maxInfoH > curInfoViewH) {
					g.translate(0, -offInfoY);
					MyTools.drawScrollBar(g,width-baseX,skilltop,curInfoViewH,ScrollPan.scrollBarBackColor, ScrollPan.scrollBarFaceColor,curInfoViewH*100/maxInfoH,Math.abs(offInfoY)*100/(maxInfoH-curInfoViewH), 3);
				}
				g.setClip(0, 0, width, height);
			}
			// Index into the role's skill array, negative when the skill is not learned; a
			// negative skillNumberIndex means an unknown number and stops before the note is
			// drawn.
			short index = GameData.haveSkill(roles[roleIndex].skill, curChoosedSkillNumber);
			short skillNumberIndex = Skill.getSkNumberIndex(curChoosedSkillNumber);
			if (skillNumberIndex < 0) {
				return ;
			}
			bf.append(Skill.skNameArr[skillNumberIndex]);
			// Skills whose type's first entry is 3 get no range text; otherwise range 1 gives the
			// single-target wording and anything else the all-target wording.
			if (Skill.getSkillType(curChoosedSkillNumber)[0] != 3) {
				if (index >= 0) {
					bf.append(role.skill[index].sRange == 1? "，<1>单体</>" : "，<1>全体</>");
				} else {
					bf.append(Skill.skRangeArr[skillNumberIndex] == 1 ? "，<1>单体</>" : "，<1>全体</>");
				}
			}
			if (index >= 0) {
				short needTotalPoint = Skill.getSkNeedSeriesTotalSkPoint(curChoosedSkillNumber);
				short totalPoint = roles[roleIndex].skill[index].getSeriesTotalSkPoint(roles[roleIndex]);
				// Upgrade hints appear only once the series point requirement is met (or there is
				// none), and an upgrade needs at least 1 in statusData[28].
				if (needTotalPoint <= 0 || totalPoint >= needTotalPoint) {
					
					if (!roles[roleIndex].skill[index].isReachLevelMax()) {
						if (roles[roleIndex].statusData[28] >= 1) {
							bf.append("<img>/sys/wenzi29.png</><1>或5键</>升级！");							
						} else {
							bf.append("，" + MySprite.PR_NAME[12] + "不够，无法升级！");
						}
					} else {
						bf.append("，已达到<1>最高等级</>！");
					}
				}
			} else {
				bf.append("，<1>未学习该技能</>");
				// For unlearned skills the hint depends on whether the needed book is in the bag;
				// a book number of 0 or less, or an unknown book, adds nothing.
				short bookNum = Skill.getSkNeedBookNumber(SceneCanvas.self.game.systemPan.curChoosedSkillNumber);
				if (bookNum > 0) {
					short bookNumIndex = GameData.getItemNumberIndex(bookNum);
					if (bookNumIndex >= 0) {
						if (GameData.getItemCount(bookNum) > 0) {
							bf.append("，包裹中<1>有</>此技能书，<img>/sys/wenzi29.png</><1>或5键</>学习该技能！");
						} else {
							bf.append("，包裹中<1>无</>此技能书，无法领悟此技能！");
						}
					}
				}
			}
			byte scrollX = 23;
			int scrollH = height - (bg3Y+5);
			drawScrollNote(g, bf.toString(), scrollX, bg3Y,width - 46, scrollH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* ****************************************************
	 * 名称：drawTask
	 * 功能：画任务界面
	 * =====================================================
	 * 输入：Graphics g、int baseX、baseY
	 * 返回：void
	 */
	private void drawTask(Graphics g, int baseX, int baseY) {
		int bg2Y = this.bg2Y;
		// Two views: the tabbed list, and the full-screen detail of the selected task.
		if (viewTag == view_taskView) {
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
			
			int titleSpace = 12;
			int titleY = 8;
			if (taskimg1 !=  null) {
				// Tabs are centred: typeNum images of equal width with 12-pixel gaps. The strip is
				// cut into quarter-height rows, using row 2i for the selected tab and row 2i+1
				// otherwise.
				int titleX = (width-Task.typeNum*taskimg1.getWidth()-(Task.typeNum-1)*titleSpace)/2;
				for (byte i = 0; i < Task.typeNum; i++) {
					if (taskTypeIndex == i) {
						MyTools.drawRegion(g, taskimg1, 0, taskimg1.getHeight()/4*i*2, taskimg1.getWidth(), taskimg1.getHeight()/4, Sprite.TRANS_NONE, titleX+(taskimg1.getWidth()+titleSpace)*i, titleY, Graphics.LEFT|Graphics.TOP);
					} else {
						MyTools.drawRegion(g, taskimg1, 0, (i*2+1)*(taskimg1.getHeight()/4), taskimg1.getWidth(), taskimg1.getHeight()/4, Sprite.TRANS_NONE, titleX+(taskimg1.getWidth()+titleSpace)*i, titleY, Graphics.LEFT|Graphics.TOP);
					}
				}
			}
			if (curShowTasks != null) {
				int panH = bg2H;
				short panX = (short)baseX;
				int panW = width-panX*2;
				short panY = (short)bg2Y;
				if (taskPan != null) {
					taskPan.setRowH_ColumnW(panW, Tools.FONT_ROW_SPACE+2);
					taskPan.setPanArea(panX, panY, panW, panH);
					taskPan.paint(g);
				}
				String note = "点击“确定”图标查看“任务详细信息”";
				// Uses the uncached note form, so this text is redrawn each frame.
				drawScrollNote(g, note, height - bg3H, width, height);
			} else {
				g.setColor(0xFF);
				g.drawString("当前无任务", width/2, height/2-Tools.FONT_ROW_SPACE/2, Graphics.TOP|Graphics.HCENTER);
			}
		} else if (viewTag == view_taskConfirm) {
			
			// The detail view replaces the shared layout with its own two bands, covering the
			// whole panel.
			int bg2H = Tools.FONT_ROW_SPACE+10;
			int bg1H = height - bg2H;
			drawBG2(g, 0, 0, width, bg1H);
			drawBG3(g, 0, bg1H, width, bg2H);
			drawFrame1(g, 0, 0, width, height);
			drawFrame3(g, 0, bg1H-16, width, 16);
			MyTools.drawOkReturn(g, MyTools.RETURN, 3, height - 3, width - 3, height - 3);
			int nameX = baseX;
			int nameY = 8;
			byte taskimg2w = 0;
			short iconH = 0;
			if (taskimg2 != null) {
				taskimg2w = (byte)taskimg2.getWidth();
				iconH = (byte)(taskimg2.getHeight()/2);
				// Row 0 of the icon means complete and row 1 incomplete, matching the clip index
				// chosen in initTaskPan.
				if (curShowTasks[taskPan.selectedIndex].isComplete()) {
					MyTools.drawRegion(g, taskimg2, 0, 0, taskimg2w, iconH, Sprite.TRANS_NONE, nameX, nameY, Graphics.LEFT|Graphics.TOP);
				} else {
					MyTools.drawRegion(g, taskimg2, 0, iconH, taskimg2w, iconH, Sprite.TRANS_NONE, nameX, nameY, Graphics.LEFT|Graphics.TOP);
				}
			}
			String name = curShowTasks[taskPan.selectedIndex].name;
			// A name wider than the space to the right of the icon scrolls; otherwise it is drawn
			// plainly.
			if (Tools.myFont.stringWidth(name) > width - (nameX + taskimg2w+baseX)) {
				MyTools.drawScrollText(g, name, nameX + taskimg2w, nameY, width - (nameX + taskimg2w+baseX),Tools.FONT_ROW_SPACE, 8, 1, 0x373737);
			} else {
				g.setColor(0x373737);
				g.drawString(name, nameX + taskimg2w, nameY, Graphics.TOP|Graphics.LEFT);
			}
			byte taskimg2h = (byte) (iconH<=Tools.FONT_ROW_SPACE?Tools.FONT_ROW_SPACE:iconH);
			int lineY = nameY+taskimg2h+5;
			drawSpecialLine(g, 25, lineY, width-50);

			int curY = lineY+7;
			curInfoViewH = bg1H-curY;
			if (Config.debug){
				g.setColor(0xff0000);
				g.drawRect(nameX, curY, width - nameX * 2, curInfoViewH);
			}
			g.setClip(0, curY, width, curInfoViewH);
			if (maxInfoH > curInfoViewH) {
				g.translate(0, offInfoY);
			}
			maxInfoH = curShowTasks[taskPan.selectedIndex].drawTaskInfo(g, nameX, curY, width - nameX * 2);
			if (maxInfoH > curInfoViewH) {
				g.translate(0, -offInfoY);
				MyTools.drawScrollBar(g,width-nameX,curY,curInfoViewH,ScrollPan.scrollBarBackColor, ScrollPan.scrollBarFaceColor,curInfoViewH*100/maxInfoH,Math.abs(offInfoY)*100/(maxInfoH-curInfoViewH), 3);
			}
			g.setClip(0, 0, width, height);
		}
	}
	public static void upDownOfInfoPos(int gameAction) {
		// Each key press scrolls one font row, capped at 16 pixels.
		byte off = (byte)(Tools.FONT_ROW_SPACE<16?Tools.FONT_ROW_SPACE:16);
		if (gameAction == Canvas.UP) {
			// Scrolling only happens when content is taller than the view; with content 250 and
			// view 100 the offset stays within -150..0.
			if (maxInfoH > curInfoViewH) {
				offInfoY += off;
				if (offInfoY > 0) {
					offInfoY = 0;
				}
			} 
		} else if (gameAction == Canvas.DOWN) {
			if (maxInfoH > curInfoViewH) {
				offInfoY -= off;
				if (offInfoY < -(maxInfoH-curInfoViewH)) {
					offInfoY = -(maxInfoH-curInfoViewH);
				}
			}
		}
	}
	
	public void changeRole(int gameAction) {
		// The gameAction argument is compared with the key constants for star and pound; the index
		// wraps at both ends.
		if (gameAction == Canvas.KEY_STAR) {
			if (roleIndex > 0) {
				roleIndex--;
			} else {
				roleIndex = (byte)(roles.length-1);
			}
		} else if (gameAction == Canvas.KEY_POUND) {
			if (roleIndex < roles.length-1) {
				roleIndex++;
			} else {
				roleIndex = 0;
			}
		}
		// Clears the cached note so it is rebuilt for the new role.
		scrollNoteText = null;
	}
	
	/**
	 * type 1 is HP (statusData[3] over the HP maximum), 2 is MP (statusData[5] over the MP
	 * maximum), 3 is statusData[1] over statusData[2], and 0 is an empty frame. showType 1 draws
	 * the bar with numbers above it, 2 the bar only, and 3 the numbers only at the bar's y.
	 */
	public static void drawHPMPBar(Graphics g, MySprite role, int barLength, int x, int y, Image numImg1, Image numImg2, int numberW, int numberH, int type, int showType) {
		short curbarLength = 0;
		if (showType == 1 || showType == 2) {
			if (type == 1) {
				// Fill width is value * (barLength - 4) / max: 30 of 200 on a 104-pixel bar gives
				// 30*100/200 = 15 pixels.
				curbarLength = (short) (role.statusData[3] * (barLength - 4) / role.getShowTotalHPMax());
			} else if (type == 2) {
				curbarLength = (short) (role.statusData[5] * (barLength - 4) / role.getShowTotalMPMax());
			} else if (type == 3) {
				curbarLength = (short) (role.statusData[1] * (barLength - 4) / role.statusData[2]);
			}
			// A positive value that rounds down to 0 pixels still gets 1 pixel, so a nearly empty
			// bar is not drawn as empty.
			if (curbarLength == 0) {
				if (type == 1 && role.statusData[3] > 0) {
					curbarLength = 1;
				} else if (type == 2 && role.statusData[5] > 0) {
					curbarLength = 1;
				} else if (type == 3 && role.statusData[1] > 0) {
					curbarLength = 1;
				} 
			}
		}
		int barX = x;
		int barY = y;
		if (showType == 1 || showType == 2) {
			g.setColor(0xBD9C91);
			g.drawRoundRect(barX, barY, barLength, 6, 6, 6);
			g.setColor(0xFBEFEB);
			g.fillRoundRect(barX, barY + 1, barLength - 1, 5, 5, 5);
			if (type == 0) {
				return;
			}
			g.setColor(0x2F2F31);
			g.fillRect(barX + 2, barY + 2, barLength - 4, 3);
			if (curbarLength > 0 && type == 1) {
				// 血量低于一半时闪烁
				if (role.statusData[3] < role.getShowTotalHPMax()/2) {
					if (colorIndex == 0) {
						g.setColor(0xC83210);
					} else {
						g.setColor(0xffff00);
					}
					if (colorTimeCount < 10) {
						colorTimeCount++;
					} else {
						colorTimeCount = 0;
						colorIndex++;
						if (colorIndex >= 2) {
							colorIndex = 0;
						}
					}
				} else {
					g.setColor(0xC83210);
				}
				g.fillRect(barX + 2, barY + 2, curbarLength, 3);
			}
			if (curbarLength > 0 && type == 2) {
				g.setColor(0x4483C4);
				g.fillRect(barX + 2, barY + 2, curbarLength, 3);
			}
			if (curbarLength > 0 && type == 3) {
				g.setColor(0x42DB3E);
				g.fillRect(barX + 2, barY + 2, curbarLength, 3);
			}
		}
		if (showType == 1 || showType == 3) {
			int numy = barY-9;
			if (showType == 3) {
				numy = barY;
			}
			// The current value sits right-aligned left of centre and the maximum left-aligned
			// right of it, with a short diagonal stroke between them.
			int numx = barX+barLength/2;
			if (width != 128) {
				g.setColor(0x360100);
				g.drawLine(numx-2,numy+6, numx+2, numy+2);
			}
			if (width != 128) {
				if (type == 1) {
					Tools.drawNumberImage(g, role.statusData[3], numx-2, numy, numImg2, numberW, numberH,  Graphics.RIGHT|Graphics.TOP);
					if (!isNumberChanging) {
						Tools.drawNumberImage(g, role.getShowTotalHPMax(), numx+2, numy, numImg1, numberW, numberH,  Graphics.LEFT|Graphics.TOP);
					} else {
						// Indices 8 and 9 in the number-changing arrays belong to the HP and MP
						// maxima.
						drawNumberChanging(g, numImg1, numberW, numberH, numx+2, numy, 8);
					}
				} else if (type == 2) {
					Tools.drawNumberImage(g, role.statusData[5], numx-2, numy, numImg2, numberW, numberH,  Graphics.RIGHT|Graphics.TOP);
					if (!isNumberChanging) {
						Tools.drawNumberImage(g, role.getShowTotalMPMax(), numx+2, numy, numImg1, numberW, numberH,  Graphics.LEFT|Graphics.TOP);
					} else {
						drawNumberChanging(g, numImg1, numberW, numberH, numx+2, numy, 9);
					}
				} else if (type == 3) {
					Tools.drawNumberImage(g, role.statusData[1], numx-2, numy, numImg2, numberW, numberH,  Graphics.RIGHT|Graphics.TOP);
					Tools.drawNumberImage(g, role.statusData[2], numx+2, numy, numImg1, numberW, numberH,  Graphics.LEFT|Graphics.TOP);
				}
			} else {
				// At width 128 only the current value is drawn, right-aligned inside the bar end.
				if (type == 1) {
					Tools.drawNumberImage(g, role.statusData[3], barX + barLength-4, numy, numImg2, numberW, numberH,  Graphics.RIGHT|Graphics.TOP);	
				} else if (type == 2) {
					Tools.drawNumberImage(g, role.statusData[5], barX + barLength-4, numy, numImg2, numberW, numberH,  Graphics.RIGHT|Graphics.TOP);
				} else if (type == 3) {
					Tools.drawNumberImage(g, role.statusData[1], barX + barLength-4, numy, numImg2, numberW, numberH,  Graphics.RIGHT|Graphics.TOP);
				}
			}
		}
	}
	
	private void drawMenu(Graphics g) {
		if (menuSelectImg != null && menuImg != null) {
			byte boxH = 26;
			int topY = 90;
			// Spacing is one icon width plus 2. If the strip is 210 wide, that is 32, and width
			// 320 fits 300/32 = 9 icons, capped at 7.
			int space = menuImg.getWidth()/totalMenuN+2;
			drawMenuCount = (byte) ((width - 20) / space);
			if (drawMenuCount > totalMenuN) {
				drawMenuCount = totalMenuN;
			}
			// Centred on the canvas width, because drawMenu is called in canvas coordinates.
			int leftX = (SceneCanvas.self.width-drawMenuCount*space)/2;
			drawMessageBg(g, leftX-10, topY, SceneCanvas.self.width-(leftX-10)*2, boxH);
			// Keeps the selection visible: with 5 icons shown and selection 6, firstMenu becomes
			// 2.
			if (selectedMenu < firstMenu) {
				firstMenu = selectedMenu;
			}
			if (selectedMenu > firstMenu + drawMenuCount - 1) {
				firstMenu = (byte) (selectedMenu-drawMenuCount + 1);
			}
			for (byte i = firstMenu; i < totalMenuN && i < firstMenu + drawMenuCount; i++) {
				byte offy;
				if (selectedMenu == i) {
					offy = 5;
					// The highlight image rises by 7 pixels per frame from y 106 until it reaches
					// the icon height, then takes one extra 3-pixel step guarded by isdown.
					menuSelectMoving +=  7;
					if (menuSelectMoving > menuImg.getHeight()) {
						menuSelectMoving = (short)menuImg.getHeight();
						if (!isdown) {
							menuSelectMoving += 3;
							isdown = true;
						}
					}
					Tools.drawClipImg(g, menuSelectImg, menuSelectImg.getWidth(), menuSelectImg.getHeight()/totalMenuN, i, leftX + (i - firstMenu) * space, 106 - menuSelectMoving , Graphics.BOTTOM|Graphics.LEFT, 0);
				} else {
					offy = 0;
				}
				// The selected icon is drawn 5 pixels higher than the rest.
				Tools.drawClipImg(g, menuImg, menuImg.getWidth()/totalMenuN, menuImg.getHeight(), i, leftX + (i - firstMenu) * space, 111 - offy, Graphics.BOTTOM|Graphics.LEFT, 0);
			}
			int arrowX = leftX-10-6;
			if (Menu.rArrow == null) {
				Menu.rArrow = Pool.getImageFromPool("/sys/arrow01.png",1);
			} else {
				Tools.drawClipImg(g, Menu.rArrow, Menu.rArrow.getWidth()/2, Menu.rArrow.getHeight(), 0, arrowX - SceneCanvas.self.shock, 103, Graphics.LEFT|Graphics.VCENTER, 0);
				Tools.drawClipImg(g, Menu.rArrow, Menu.rArrow.getWidth()/2, Menu.rArrow.getHeight(), 1, SceneCanvas.self.width-arrowX +SceneCanvas.self.shock, 103, Graphics.RIGHT|Graphics.VCENTER, 0);
			}
		}
	}

	public void chooseMenu() {
		// Sets the screen only from the top menu; init runs in every case, so calling this from
		// another state reinitialises the current screen.
		if (opState == OP_CHOOSEMENU) {
			if (selectedMenu == MENU_STATUS) {
				opState = OP_STATUS_VIEW;
				
			} else if (selectedMenu == MENU_SKILL) {
				opState = OP_SKILL_CHOOSESKILL;
				
			} else if (selectedMenu == MENU_EQUIP) {
				opState = OP_EQUIP_CHOOSEEQUIP;
			} else if (selectedMenu == MENU_ITEM) {
				opState = OP_Goods;
				
			}else if (selectedMenu == MENU_TASK) {
				opState = OP_TASK_VIEW;
			} else if (selectedMenu == MENU_SETUP) {
				opState = OP_SETUP_CHOOSE;
			}else if (selectedMenu == MENU_Artifacts) {
				opState = OP_Artifacts;
				// Entering artifacts also clears the moving-border points that drawArtifacts uses.
				Game.clearMovePoint();
			}
		}
		init();
	}
	
	public void returnChooseMenu() {
		// Only the state changes; loaded images and pans stay for the next visit.
		opState = OP_CHOOSEMENU;
	}
	
	public void nextChoice() {
		if (opState == OP_CHOOSEMENU) {
			// Wraps at both ends and restarts the highlight animation.
			if (selectedMenu < totalMenuN - 1) {
				selectedMenu++;
			} else {
				selectedMenu = 0;
			}
			menuSelectMoving = 0;
			isdown = false;
		}
	}
	
	public void prevChoice() {
		if (opState == OP_CHOOSEMENU) {
			if (selectedMenu > 0) {
				selectedMenu--;
			} else {
				selectedMenu = totalMenuN - 1;
			}
			menuSelectMoving = 0;
			isdown = false;
		}
	}
	
	public void unloadEquip() {
		// Only a worn item with a positive number goes back to the bag. The slot is cleared, both
		// pans are rebuilt, and the role's totals are recomputed.
		if (roles[roleIndex].equip[equipIndex] != null && roles[roleIndex].equip[equipIndex].number > 0) {
			GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], roles[roleIndex].equip[equipIndex]);
			roles[roleIndex].equip[equipIndex]= null;
			initCurEquipPan();
			initBagEquipPan();
			GameData.updateRoleData(new MySprite[]{roles[roleIndex]});
		}
	}
	
	public boolean canUseOfEquip() {
		// Finds the selected bag item by id; it is usable when it has no condition or when
		// checkEqUse passes for the current role.
		int id = bagEquipPans[equipIndex].getSelectedItemId();
		int removeIndex = -1;
		for (int i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && i < GameData.realEquipInBag[equipIndex].length; i++) {
			if (GameData.realEquipInBag[equipIndex][i].id == id) {
				removeIndex = i;
				break;
			}
		}
		boolean canUse = false;
		if (GameData.realEquipInBag[equipIndex][removeIndex].haveCondition) {
			if (GameData.realEquipInBag[equipIndex][removeIndex].checkEqUse(roles[roleIndex])) {
				canUse = true;
			}
		} else {
			canUse = true;
		}
		return canUse;
	}
	
	/**
	 * Swaps the selected bag item onto the role without a usability check; with cancelCondition
	 * set, the item loses its condition first.
	 */
	public void replaceEquipOfSms() {
		int id = bagEquipPans[equipIndex].getSelectedItemId();
			int removeIndex = -1;
			for (int i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && i < GameData.realEquipInBag[equipIndex].length; i++) {
				if (GameData.realEquipInBag[equipIndex][i].id == id) {
					removeIndex = i;
					break;
				}
			}
			if (cancelCondition) {
				GameData.realEquipInBag[equipIndex][removeIndex].haveCondition = false;
				cancelCondition = false;
			}
				// The worn item is remembered before the slot is overwritten, and it returns to
				// the bag only if its number is positive.
				int tmp = 0;
				Equip tempEquip = null;
				if (roles[roleIndex].equip[equipIndex] != null) {
					tmp = roles[roleIndex].equip[equipIndex].number;
					tempEquip = roles[roleIndex].equip[equipIndex];
				}
				roles[roleIndex].equip[equipIndex] = new Equip();
				roles[roleIndex].equip[equipIndex] = GameData.realEquipInBag[equipIndex][removeIndex];
				// The bag entry is removed before the old item is added, so removeIndex still
				// points at the right element.
				GameData.realEquipInBag[equipIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipIndex], removeIndex);
			if (tmp > 0) {
				GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], tempEquip);
			}
			GameData.updateRoleData(new MySprite[]{roles[roleIndex]});
			initCurEquipPan();
			initBagEquipPan();
			// Totals are recomputed and both pans rebuilt before going back to the slot list.
			viewTag = view_equip;
	}
	
	public void replaceEquip() {
		int id = bagEquipPans[equipIndex].getSelectedItemId();
		// An id of 0 takes the unequip path: the worn item returns to the bag when its number is
		// positive.
		if (id != 0) {
			int removeIndex = -1;
			for (int i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && i < GameData.realEquipInBag[equipIndex].length; i++) {
				if (GameData.realEquipInBag[equipIndex][i].id == id) {
					removeIndex = i;
					break;
				}
			}
			boolean canUse = false;
			if (GameData.realEquipInBag[equipIndex][removeIndex].haveCondition) {
				if (GameData.realEquipInBag[equipIndex][removeIndex].checkEqUse(roles[roleIndex])) {
					canUse = true;
				}
			} else {
				canUse = true;
			}
			if (canUse) {
				int tmp = 0;
				Equip tempEquip = null;
				if (roles[roleIndex].equip[equipIndex] != null) {
					tmp = roles[roleIndex].equip[equipIndex].number;
					tempEquip = roles[roleIndex].equip[equipIndex];
				}
				roles[roleIndex].equip[equipIndex] = new Equip();
				roles[roleIndex].equip[equipIndex] = GameData.realEquipInBag[equipIndex][removeIndex];
				GameData.realEquipInBag[equipIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipIndex], removeIndex);
				if (tmp > 0) {
					GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], tempEquip);
				}
			} else {
				// When the check fails, an alert is shown and neither the bag nor the slot
				// changes; the pans are still rebuilt below.
				SceneCanvas.self.showAlert("能力不够", true);
			}
		} else {
			if (roles[roleIndex].equip[equipIndex].number > 0) {
				GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipIndex], roles[roleIndex].equip[equipIndex]);
				roles[roleIndex].equip[equipIndex] = null;
			}
		}
		GameData.updateRoleData(new MySprite[]{roles[roleIndex]});
		initCurEquipPan();
		initBagEquipPan();
	}
	
	/**
	 * Builds one row per slot, with a placeholder row (biankuang04 icon, id 0) for each empty
	 * slot, so row index equals slot index; that is why selectedIndex can be set to equipIndex.
	 */
	public void initCurEquipPan() {
		if (curEquipPans ==  null) {
			curEquipPans = new ScrollPan();
			curEquipPans.showtype = Config.pansShowType;
			curEquipPans.type = 0;
		} else {
			curEquipPans.clearItem();
		}
		curEquipPans.showSelect = true;
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		for (short i = 0; roles[roleIndex].equip != null && i < roles[roleIndex].equip.length; i++) {
			if (roles[roleIndex].equip[i] != null) {
				short equipNumberIndex = Equip.getEqNumberIndex(roles[roleIndex].equip[i].number);
				if (equipNumberIndex >= 0) {
					if (Equip.eqIconArr != null) {
						byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
						icon = Equip.getIconImg(iconNum);
						clipw = Equip.getIconClipWH(iconNum)[0];
						cliph = Equip.getIconClipWH(iconNum)[1];
						clipIndex = (byte) (Equip.eqIconArr[equipNumberIndex][1] - 1);
					}
					// Text colour comes from the item's rank, using rank minus one as the index.
					int color = Equip.wordsColor[roles[roleIndex].equip[i].eqRank - 1];
					curEquipPans.addItem(Equip.eqNameArr[equipNumberIndex]+"+"+roles[roleIndex].equip[i].level, icon, clipw, cliph, clipIndex, roles[roleIndex].equip[i].id, 1, color);
				}
			} else {
				String no = Equip.equipTypeNames[i]+"(无)";
				curEquipPans.addItem(no, biankuang04, biankuang04.getWidth(), biankuang04.getHeight(), 0, 0, 1, 0x373737);
			}
		}
		if (curEquipPans.getSize() > 0) {
			curEquipPans.selectedIndex = 0;
				// equipIndex is clamped to the last row if it is past the end.
				if (equipIndex >= curEquipPans.getSize()) {
					equipIndex = (byte)(curEquipPans.getSize() - 1);
				} else {
					curEquipPans.selectedIndex = equipIndex;
				}
			curEquipPans.selectedIndex = equipIndex;
		}
	}
	
	/**
	 * Rebuilds only the pan for the current slot; the other slots' pans keep their last contents
	 * until their slot is rebuilt.
	 */
	public void initBagEquipPan() {
		if (bagEquipPans == null) {
			bagEquipPans = new ScrollPan[8];
		}
		if (bagEquipPans[equipIndex] == null) {
			bagEquipPans[equipIndex] = new ScrollPan();
			bagEquipPans[equipIndex].showtype = Config.pansShowType;
			bagEquipPans[equipIndex].type = 0;
		} else {
			bagEquipPans[equipIndex].clearItem();
		}
		bagEquipPans[equipIndex].showSelect = false;
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		for (short i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && i < GameData.realEquipInBag[equipIndex].length; i++) {
			short equipNumberIndex = Equip.getEqNumberIndex(GameData.realEquipInBag[equipIndex][i].number);
			if (equipNumberIndex >= 0) {
				if (Equip.eqIconArr != null) {
					byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
					icon = Equip.getIconImg(iconNum);
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					clipIndex = (byte) (Equip.eqIconArr[equipNumberIndex][1] - 1);
				}
				int color = Equip.wordsColor[GameData.realEquipInBag[equipIndex][i].eqRank - 1];
				// Items the current role cannot use are greyed out.
				if (!GameData.realEquipInBag[equipIndex][i].isCanUse(roles[roleIndex])) {
					color = 0xaaaaaa;
				}
				bagEquipPans[equipIndex].addItem(Equip.eqNameArr[equipNumberIndex]+"+"+GameData.realEquipInBag[equipIndex][i].level, icon, clipw, cliph, clipIndex, GameData.realEquipInBag[equipIndex][i].id, 1, color);
			}
		}
		// Keeps the previous selection when it is still in range, otherwise moves it to the
		// nearest end.
		if (bagEquipPans[equipIndex].getSize() > 0) {
			if (bagEquipPans[equipIndex].selectedIndex < 0) {
				bagEquipPans[equipIndex].selectedIndex = 0;
			} else if (bagEquipPans[equipIndex].selectedIndex >= bagEquipPans[equipIndex].getSize()) {
				bagEquipPans[equipIndex].selectedIndex = (byte)(bagEquipPans[equipIndex].getSize() - 1);
			}
		} else {
			bagEquipPans[equipIndex].selectedIndex = 0;
		}
	}
	
	/**
	 * Lists team items except type 4, which initSpecialPan lists instead; each row carries the
	 * item count from teamItems.
	 */
	public void initItemPan() {
		GameData.readItemData();
		if (itemPans == null) {
			itemPans = new ScrollPan();
			itemPans.showtype = Config.pansShowType;
			itemPans.type = 1;
		} else {
			itemPans.clearItem();
		}
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		for (short i = 0; GameData.teamItems != null && i < GameData.teamItems.length; i++) {
			short itemNumberIndex = GameData.getItemNumberIndex(GameData.teamItems[i][0]);
			if (itemNumberIndex >= 0) {
				if (GameData.itemType[itemNumberIndex]!=4) {					//特殊类型物品，不显示
					if (GameData.itemIcon != null) {
						byte iconNum = GameData.itemIcon[itemNumberIndex][0];
						icon = Equip.getIconImg(iconNum);
						clipw = Equip.getIconClipWH(iconNum)[0];
						cliph = Equip.getIconClipWH(iconNum)[1];
						clipIndex = (byte) (GameData.itemIcon[itemNumberIndex][1] - 1);
					}
					itemPans.addItem(GameData.itemLib[itemNumberIndex], icon, clipw, cliph, clipIndex, GameData.teamItems[i][0], GameData.teamItems[i][1], 0x373737);
				} 
			}
		}
		// goodsIndex is shared by all four goods pans; each init clamps it to its own last row and
		// selects it.
		if (itemPans.getSize() > 0) {
			itemPans.selectedIndex = 0;
				if (goodsIndex >= itemPans.getSize()) {
					goodsIndex = (short)(itemPans.getSize() - 1);
				} else {
					itemPans.selectedIndex = goodsIndex;
				}
			itemPans.selectedIndex = goodsIndex;
		}
	}
	
	public void initSpecialPan() {
		GameData.readItemData();
		if (specialPans == null) {
			specialPans = new ScrollPan();
			specialPans.showtype = Config.pansShowType;
			specialPans.type = 1;
		} else {
			specialPans.clearItem();
		}
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		for (short i = 0; GameData.teamItems != null && i < GameData.teamItems.length; i++) {
			short itemNumberIndex = GameData.getItemNumberIndex(GameData.teamItems[i][0]);
			if (itemNumberIndex >= 0) {
				if (GameData.itemType[itemNumberIndex]==4) {					//只显示特殊类型物品
					if (GameData.itemIcon != null) {
						byte iconNum = GameData.itemIcon[itemNumberIndex][0];
						icon = Equip.getIconImg(iconNum);
						clipw = Equip.getIconClipWH(iconNum)[0];
						cliph = Equip.getIconClipWH(iconNum)[1];
						clipIndex = (byte) (GameData.itemIcon[itemNumberIndex][1] - 1);
					}
					specialPans.addItem(GameData.itemLib[itemNumberIndex], icon, clipw, cliph, clipIndex, GameData.teamItems[i][0], GameData.teamItems[i][1], 0x373737);
				}
			}
		}
		if (specialPans.getSize() > 0) {
			specialPans.selectedIndex = 0;
				if (goodsIndex >= specialPans.getSize()) {
					goodsIndex = (short)(specialPans.getSize() - 1);
				} else {
					specialPans.selectedIndex = goodsIndex;
				}
			specialPans.selectedIndex = goodsIndex;
		}
	}
	
	private void drawSys(Graphics g, int baseX, int baseY) {
		// Nothing is drawn until listPan has entries.
		if (listPan != null && listPan.getSize() > 0) {
			drawBG1(g, 0, 0, width, height);
			drawFrame1(g, 0, 0, width, height);
			byte spaceY = 8;
			// The list starts one font row plus 8 below the top margin, is ten characters wide,
			// and is centred.
			int listY = Tools.FONT_ROW_SPACE+baseY+spaceY;
			int listW = Tools.FONT_W*10;
			int listX = (width - listW) >> 1;
			if (viewTag == view_setup_normal) {
				if (wenzi06 != null) {
					g.drawImage(wenzi06, width>>1, baseY, Graphics.TOP|Graphics.HCENTER);
				}
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
				drawSelecteList(g, listX, listY, listW, height - listY*2, Tools.FONT_ROW_SPACE+8);
			} else if (viewTag == view_setup_save || viewTag == view_setup_load) {
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
				if (wenzi08 != null) {
					// wenzi08 has two rows: row 0 titles the save view and row 1 the load view.
					byte ImgIndex = (byte) (viewTag == view_setup_load ? 1 : 0);
					Tools.drawClipImg(g, wenzi08, wenzi08.getWidth(), wenzi08.getHeight() >> 1, ImgIndex, width >>1, baseY,Graphics.TOP | Graphics.HCENTER, 0);
				}
				GameData.drawRmsRecord(g, saveIndex, baseX, listY, width - baseX * 2);
			} else if (viewTag == view_setup_helpItem) {
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
				Tools.drawFontWithShadow(g, "游戏帮助", width>>1, baseY, 0xB51707, 0xFFFEF0, Graphics.TOP|Graphics.HCENTER);
				drawSelecteList(g, listX, listY, listW, height - listY*2, Tools.FONT_ROW_SPACE+8);
			} else if (viewTag == view_setup_help) {
				MyTools.drawOkReturn(g, MyTools.RETURN, 3, height - 3, width - 3, height - 3);
				// The title is read from helpMenu at listPan's selection, so listPan must still
				// hold the help titles in this view.
				Tools.drawFontWithShadow(g, helpMenu[listPan.selectedIndex], width>>1, baseY, 0xB51707, 0xFFFEF0, Graphics.TOP|Graphics.HCENTER);
				int helpTextX = baseX;
				int helpTextY = listY;
				int helpTextW = width - helpTextX * 2;
				int helpTextH = height - listY*2;
				if (helpText == null) {
					helpText = new ColorfulText();
					helpText.setPosotion(helpTextX, helpTextY);
					helpText.setSize(helpTextW, helpTextH);
					// The body is indented with spaces and split on "|"; helpText is built once
					// and must be set to null before another topic is shown.
					helpText.addText("        " + allHelpArr[listPan.selectedIndex], "|", 0x373737);
					helpText.setTextPageCount();
				}
				helpText.drawTextByPage(g, 0);
			} else if (viewTag == view_game_set) {
				MyTools.drawOkReturn(g, MyTools.RETURN, 3, height - 3, width - 3, height - 3);
				Tools.drawFontWithShadow(g, "游戏设置", width>>1, baseY, 0xB51707, 0xFFFEF0, Graphics.TOP|Graphics.HCENTER);
				Menu.drawMusicSet(g, Config.musicVolumn);
			}
		}
	}
	
	public void readHelpData() {						//游戏帮助 
		// Parses the help file once: entries between "help:" and "end", tab-separated, with column
		// 0 as the title and column 1 as the body.
		if (helpMenu == null || allHelpArr == null) {
			String[][] helpData = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/help.txt"), "help:", "end", null, "\t");
			for (int i = 0; helpData != null && i < helpData.length; i++) {
				helpMenu = Tools.addToStrArr(helpMenu, helpData[i][0]);
				allHelpArr = Tools.addToStrArr(allHelpArr, helpData[i][1]);
			}
		}
		
		// Refills listPan with the help titles, replacing the setup menu entries.
		initSelecteList(helpMenu, true, true);
	}
	
	private void drawOperateList(Graphics g, int x, int y, int w,int  h) {
		if (operateItemArr != null) {
			drawBG1(g, x, y, w, h);
			drawFrame1(g, x, y, w, h);
			int itemY = y+5;
			for (byte i = 0; i < operateItemArr.length; i++) {
				// The chosen option is drawn with a shadow and highlight colours; the others are
				// drawn in plain text.
				if (i == operateChoosedIndex) {
					Tools.drawFontWithShadow(g, operateItemArr[i], x+w/2, itemY+i*Tools.FONT_ROW_SPACE, 0xFFE25C, 0xEE7217, Graphics.TOP|Graphics.HCENTER);
				} else {
					g.setColor(0x373737);
					g.drawString(operateItemArr[i], w/2+x, i*Tools.FONT_ROW_SPACE + itemY, Graphics.TOP|Graphics.HCENTER);
				}
			}
		}
	}
	
	public static void recoverOperateListData() {
		// Closes the popup and resets its choice.
		operateChoosedIndex = 0;
		operateItemArr = null;
	}
	
	/* ****************************************************
	 * 名称：initSelecteList
	 * 功能：初始化list（例如：“模块选择”面板）
	 * =====================================================
	 * 输入：String[] listStrArr、boolean isH_Center、boolean isV_Center
	 * 返回：void
	 */
	public static void initSelecteList(String[] listStrArr, boolean isH_Center, boolean isV_Center) {
		if (listStrArr != null) {
			if (listPan ==  null) {
				listPan = new ScrollPan();
				listPan.type = 0;
				listPan.isHCENTER = isH_Center;
				listPan.isVCENTER = isV_Center;
			} else {
				listPan.clearItem();
			}
			for (byte i = 0; i < listStrArr.length; i++) {
				listPan.addItem(listStrArr[i], null, 0, 0, 0, i, 0, 0x373737);
			}
			if (listPan.getSize() > 0) {
				listPan.selectedIndex = 0;
			}
		}
	}
	
	public static void drawSelecteList(Graphics g, int panX, int panY, int panW,int  panH, int rowH) {
		if (listPan != null) {
			listPan.setRowH_ColumnW(panW, rowH);
			listPan.setPanArea(panX, panY, panW, panH);
			listPan.paint(g);
		}
	}
	
	/**
	 * Corners are drawn without pulsing or growing, so the frame stays still around the menu
	 * strip.
	 */
	public static void drawMessageBg(final Graphics g,final int startX,final int startY,final int width,final int height) {				// 画消息框背景
		drawBG2(g, startX, startY, width, height);
		g.setColor(0xBD9C91);
		g.drawRect(startX, startY, width-1, height-1);
		g.setColor(0xFBEFEB);
		g.drawRect(startX+1, startY+1, width-2-1, height-2-1);
		drawSelectedFrame(g, startX, startY, width, height, false, false);
	}

	/**
	 * Each row's id is the artifact's number; rows follow the order of GameData.artifacts.
	 */
	private void initArtifactsPan() {
		if (artifactsPans == null) {
			artifactsPans = new ScrollPan();
			artifactsPans.type = 0;
			artifactsPans.isHCENTER = true;
		} else {
			artifactsPans.clearItem();
		}
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			artifactsPans.addItem(GameData.artifacts[i].name, null, 0,0,0,GameData.artifacts[i].number, 0 , 0x373737);
		}
		if (artifactsPans.getSize() > 0) {
			artifactsPans.selectedIndex = 0;
		}
	}
	
	private void drawArtifacts(Graphics g, int baseX, int baseY) {
		StringBuffer bf = new StringBuffer();
		if (viewTag == view_artifacts_list) {
			if (GameData.artifacts != null && artifactsImg != null) {
				// The list fills the right half of the top band and the artifact image is centred
				// in the left quarter.
				short panX = (short) (width / 2);
				short panY = (short) (baseY);
				short panW = (short) (width/2 - baseX);
				short panH = (short) (bg1H - baseY*2);
				if (artifactsPans != null) {
					artifactsPans.setRowH_ColumnW(panW, Tools.FONT_ROW_SPACE);
					artifactsPans.setPanArea(panX, panY, panW, panH);
					artifactsPans.paint(g);
				}
				g.drawImage(artifactsImg, width/4, bg1H/2, Graphics.VCENTER|Graphics.HCENTER);
				// Owned artifacts get the moving border, inset 2 pixels inside the image.
				if (GameData.artifacts[artifactsPans.selectedIndex].isHave) {
					Game.drawMovePoint(g, width/4-artifactsImg.getWidth()/2+2, bg1H/2-artifactsImg.getHeight()/2+2, artifactsImg.getWidth()-4, artifactsImg.getHeight()-4, 10, 0, 0);
				}
				byte space = 4;
				short y2 = (short) (bg1H + space);
				int artifactNote1H = Tools.FONT_ROW_SPACE;
				if (holdPerson.getHeight() > artifactNote1H) {
					artifactNote1H = holdPerson.getHeight();
				}
				String getNote = "";
				// Unowned artifacts show how they are obtained; the first getType entry chooses
				// among three labels.
				if (!GameData.artifacts[artifactsPans.selectedIndex].isHave) {
					if (GameData.artifacts[artifactsPans.selectedIndex].getType != null) {
						short mode = GameData.artifacts[artifactsPans.selectedIndex].getType[0];
						if (mode == 3) {
							getNote = "宝箱获取";
						} else if (mode == 4) {
							getNote = "剧情获取";
						} else {
							getNote = "直接购买";
						}
					}
					// artifactNote1 and noteText are built once, so they must be set to null when
					// the selection changes.
					if (artifactNote1 == null) {
						artifactNote1 = new ColorfulText();
						artifactNote1.setPosotion(baseX, y2);
						artifactNote1.setSize(width - artifactNote1.x * 2, artifactNote1H);
						artifactNote1.addElementOfStr(getNote,0xff0000);
						artifactNote1.addOneRow(artifactNote1.tempVc, artifactNote1.tempNewInfos, artifactNote1.tempDrawTypes);
					}
					bf.append("点击“确定”图标获取该神器");
				} else {
					// Owned artifacts show the level, then who wears them, or a none label, and
					// the matching action hint.
					byte level = GameData.artifacts[artifactsPans.selectedIndex].level;
					short roleNumberIndex = GameData.getRoleNumberIndex(GameData.artifacts[artifactsPans.selectedIndex].roleId);
					String putOnRoleName = null;
					if (roleNumberIndex >= 0) {
						putOnRoleName = GameData.roleNames[roleNumberIndex];
					}
					if (putOnRoleName != null) {
						getNote = putOnRoleName;
						bf.append("点击“确定”图标卸下该神器");
					} else {
						getNote = "无";
						bf.append("点击“确定”图标给人物附上该神器");
					}
					if (artifactNote1 == null) {
						artifactNote1 = new ColorfulText();
						artifactNote1.setPosotion(baseX, y2);
						artifactNote1.setSize(width - artifactNote1.x * 2, artifactNote1H);
						artifactNote1.addElementOfImage(artifactsLevel);
						artifactNote1.addElementOfSpace(2);
						// Config.cutImg chooses between separate digit images and clip blocks cut
						// from one number strip.
						if (Config.cutImg > 0) {
							Image[] tempImgArr = MyTools.getNumImgArr(level, MyTools.num1, MyTools.num1W,MyTools.num1H);
							artifactNote1.addElementOfImageArr(tempImgArr);
						} else {
							short[] temp = MyTools.getNumberClipArr(level);
							artifactNote1.addElementOfImageBlock_Arr(MyTools.num1, MyTools.num1W,MyTools.num1H, temp);
						}
						artifactNote1.addElementOfSpace(4);
						artifactNote1.addElementOfImage(holdPerson);
						artifactNote1.addElementOfSpace(2);
						artifactNote1.addElementOfStr(getNote, 0xff0000);
						artifactNote1.addOneRow(artifactNote1.tempVc, artifactNote1.tempNewInfos, artifactNote1.tempDrawTypes);
					}
				}
				if (artifactNote1 != null) {
					artifactNote1.drawScrollText(g, 0, Graphics.VCENTER);
				}
				
				short y3 = (short) (y2 + artifactNote1H + space);
				drawSpecialLine(g, 25, y3, width - 50);
				short y4 =  (short) (y3 +3+space);
				if (noteText == null) {
					noteText = new ColorfulText();
					noteText.setPosotion(baseX, y4);
					// The description fills what is left of the middle band under the separator.
					noteText.setSize(width - noteText.x * 2, (bg2H-(y4-bg2Y) - space));
					GameData.artifacts[artifactsPans.selectedIndex].getInfo(noteText);
				}
				noteText.drawScrollText(g, 0, Graphics.VCENTER);
				
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
			}
		} else if (viewTag == view_artifacts_put_on) {
			if (!SceneCanvas.self.showMeg) {
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
			}
			drawHeadEtc(g, roles[putOnArtifactsChooseRoleIndex], baseX, baseY , 1);
			if (rolePutOnArtifactsImg != null) {
				for (byte i = 0; i < rolePutOnArtifactsImg.length; i++) {
					if (rolePutOnArtifactsImg[i] != null) {
						// Worn artifact images are placed two per row, half the inner width apart,
						// and centred vertically in the middle band.
						int space = (width - baseX * 2) / 2;
						int offy = (bg2H-7-rolePutOnArtifactsImg[i].getHeight()) / 2;
						g.drawImage(rolePutOnArtifactsImg[i], i * space + baseX, bg2Y + offy, Graphics.LEFT|Graphics.TOP);
					}
				}
			} else {
				g.setColor(0xff0000);
				g.drawString("该人物未附任何神器", baseX, bg2Y + 10, Graphics.LEFT|Graphics.TOP);
			}
			bf.append("点击“确定”图标给当前人物附上该神器");
			if (roles.length > 1) {
				bf.append("，点击 * 或 # 图标切换人物");
			}
		}
		// Uses the uncached note form, so the text follows the current view each frame.
		drawScrollNote(g, bf.toString(), bg3Y, width, height);
	}
	
	public void loadCurArtifactImg() {
		// Unowned artifacts are decoded from grayscale-converted bytes; owned ones come from the
		// pool as they are.
		if (!GameData.artifacts[artifactsPans.selectedIndex].isHave) {
			byte[] imgArr = ColorTools.toGray(Pool.getFileBytesFromPool(GameData.artifacts[artifactsPans.selectedIndex].imgPath, 0), null);
			artifactsImg = Image.createImage(imgArr, 0, imgArr.length);
		} else {
			artifactsImg = Pool.getImageFromPool(GameData.artifacts[artifactsPans.selectedIndex].imgPath, 0);
		}
	}
	
	public void loadRolePutOnArtifactImg() {
		// Maps each worn artifact number to its image; numbers with no match leave a null entry
		// that drawArtifacts skips.
		rolePutOnArtifactsNum = null;
		rolePutOnArtifactsNum = Artifacts.getRolePutOnArCount(roles[putOnArtifactsChooseRoleIndex].id);
		rolePutOnArtifactsImg = null;
		if (rolePutOnArtifactsNum != null) {
			rolePutOnArtifactsImg = new Image[rolePutOnArtifactsNum.length];
			for (int i = 0; i < rolePutOnArtifactsNum.length; i++) {
				for (byte j = 0; GameData.artifacts != null && j < GameData.artifacts.length; j++) {
					if (rolePutOnArtifactsNum[i] == GameData.artifacts[j].number) {
						rolePutOnArtifactsImg[i] = Pool.getImageFromPool(GameData.artifacts[j].imgPath, 1);
					}
				}
			}
		}
	}
	
	/**
	 * Flattens every slot's bag items into one list in slot order, coloured by rank.
	 */
	public void initGoodsEquipPan() {
		Equip.readEquipData();
		if (goodsEquipPans == null) {
			goodsEquipPans = new ScrollPan();
			goodsEquipPans.showtype = Config.pansShowType;
			goodsEquipPans.type = 0;
		} else {
			goodsEquipPans.clearItem();
		}
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		for (short i = 0; GameData.realEquipInBag != null && i < GameData.realEquipInBag.length; i++) {
			for (short j = 0; GameData.realEquipInBag[i] != null && j < GameData.realEquipInBag[i].length; j++) {
				short equipNumberIndex = Equip.getEqNumberIndex(GameData.realEquipInBag[i][j].number);
				if (equipNumberIndex >= 0) {
					if (Equip.eqIconArr != null) {
						byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
						icon = Equip.getIconImg(iconNum);
						clipw = Equip.getIconClipWH(iconNum)[0];
						cliph = Equip.getIconClipWH(iconNum)[1];
						clipIndex = (byte) (Equip.eqIconArr[equipNumberIndex][1] - 1);
					}
					goodsEquipPans.addItem(Equip.eqNameArr[equipNumberIndex]+"+"+GameData.realEquipInBag[i][j].level, icon, clipw, cliph, clipIndex, GameData.realEquipInBag[i][j].id, 1,  Equip.wordsColor[GameData.realEquipInBag[i][j].eqRank - 1]);
				}
			}
		}
		if (goodsEquipPans.getSize() > 0) {
			goodsEquipPans.selectedIndex = 0;
				if (goodsIndex >= goodsEquipPans.getSize()) {
					goodsIndex = (short)(goodsEquipPans.getSize() - 1);
				} else {
					goodsEquipPans.selectedIndex = goodsIndex;
				}
			goodsEquipPans.selectedIndex = goodsIndex;
		}
	}
	
	private void drawGoods(Graphics g, int baseX, int baseY) {
		if (wenzi05 != null) {
			// The tab strip has two columns and one row per category; each tab uses frame 2i when
			// selected and 2i+1 otherwise.
			byte clipImgW = (byte) (wenzi05.getWidth() >> 1);
			byte clipImgH = (byte) (wenzi05.getHeight() / goodsTopList.length);
			int ImgSpace = 5;
			short x = (short) ((width - goodsTopList.length * clipImgW - (goodsTopList.length - 1) * ImgSpace) >> 1);
			int y = (bg1H - clipImgH) / 2;
			for (byte i = 0; i < goodsTopList.length; i++) {
				byte drawIndex = (byte) (i * 2 + 1);
				if (i == goodsTypeChooseIndex) {
					drawIndex = (byte) (i * 2);
				}
				Tools.drawClipImg(g, wenzi05, clipImgW, clipImgH, drawIndex, x + (clipImgW + ImgSpace) * i, y, Graphics.LEFT | Graphics.TOP, 0);
			}
		}
		if (!SceneCanvas.self.showMeg) {
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
		}
		short panX = (short)baseX;
		short panY = (short)bg2Y;
		short panW = (short)(width-panX*2);
		short panH = (short)(bg2H - 20);
		short columnW = (short)(MyTools.FONT_W*6);
		ScrollPan drawPan = null;
		// While choosing a category the pan follows goodsTypeChooseIndex; inside a category it
		// follows viewTag.
		if (viewTag == view_goods_type_choose && goodsTypeChooseIndex == goods_Type_Item || viewTag == view_goods_item) {
			drawPan = itemPans;
		} else if (viewTag == view_goods_type_choose && goodsTypeChooseIndex == goods_Type_Equip || viewTag == view_goods_equip) {
			drawPan = goodsEquipPans;
		} else if (viewTag == view_goods_type_choose && goodsTypeChooseIndex == goods_Type_Stuff || viewTag == view_goods_stuff) {
			drawPan = stuffPans;
		} else if (viewTag == view_goods_type_choose && goodsTypeChooseIndex == goods_Type_special || viewTag == view_goods_special) {
			drawPan = specialPans;
		}
		if (drawPan != null) {
			drawPan.setRowH_ColumnW(columnW, Tools.FONT_ROW_SPACE+2);
			drawPan.setPanArea(panX, panY, panW, panH);
			drawPan.paint(g);
		}
		
		// Money strip frame 0 labels the count and frame 1 labels the money; count and capacity
		// appear only in the item and equipment views, with frame 11 of num4 between them.
		if (money != null) {
			byte imgClipW = (byte) money.getWidth();
			byte imgClipH = (byte) (money.getHeight() >> 1);
			byte x2 = 15;
			short y2 = (short) (bg1H + bg2H - (imgClipH + 6));
			drawSpecialLine(g, x2, y2 - 5, width - 30);	
			short numX = (short) (x2 + imgClipW + 2);
			short numY = (short) (y2 + 3);
			if (viewTag == view_goods_item || viewTag == view_goods_equip) {
				Tools.drawClipImg(g, money, imgClipW, imgClipH, 0, x2, y2, Graphics.LEFT | Graphics.TOP, 0);
				short size = GameData.getItemSum();
				short totalSize = GameData.itemBoxSum;
				if (viewTag == view_goods_equip) {
					size = GameData.getEquipSum();
					totalSize = GameData.equipBoxSum;
				}
				Tools.drawNumberImage(g, size, numX, numY, MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.LEFT | Graphics.TOP);	
				// The second number starts after the first one's digits plus the separator: 3
				// digits of width 7 from x 30 put the separator at 30 + 21 + 2 = 53.
				short gangX = (short) (MyTools.getNumberLength(size) * MyTools.num4W + numX + 2);
				Tools.drawClipImg(g, MyTools.num4, MyTools.num4W, MyTools.num4H, 11, gangX, numY, Graphics.LEFT | Graphics.TOP, 0);	
				Tools.drawNumberImage(g, totalSize, gangX + MyTools.num4W + 2, numY, MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.LEFT | Graphics.TOP);	
			}
			Tools.drawClipImg(g, money, imgClipW, imgClipH, 1, width >> 1, y2, Graphics.LEFT | Graphics.TOP, 0);
			Tools.drawNumberImage(g, GameData.money, width / 2 + imgClipW + MyTools.num4W, numY, MyTools.num4, MyTools.num4W, MyTools.num4H, Graphics.LEFT | Graphics.TOP);
		}
		StringBuffer notestr = new StringBuffer();
		if (viewTag == view_goods_type_choose) {
			notestr.append("左右或4、6键选物品类别");
			notestr.append("，点击“确定”确认");
		} else if (viewTag == view_goods_item) {
			if (itemPans != null && itemPans.getSize() > 0) {
				short itemNumberIndex = GameData.getItemNumberIndex(itemPans.getSelectedItemId());
				if (itemNumberIndex >= 0) {
					notestr.append(GameData.itemNote[itemNumberIndex]);
				}
			}
		} else if (viewTag == view_goods_special) {
			if (specialPans != null && specialPans.getSize() > 0) {
				short itemNumberIndex = GameData.getItemNumberIndex(specialPans.getSelectedItemId());
				if (itemNumberIndex >= 0) {
					notestr.append(GameData.itemNote[itemNumberIndex]);
				}
			}
		} else if (viewTag == view_goods_equip) {
			// Equipment notes are built once into noteText and placed in the bottom band, so
			// noteText must be cleared when the selection changes.
			short curEquipId = goodsEquipPans.getSelectedItemId();
			Equip curEquip = GameData.getEquip(curEquipId);
			if (curEquip != null) {
				if (noteText == null) {
					noteText = new ColorfulText();
					noteText.setPosotion(23, bg1H + bg2H +3);
					noteText.setSize(width-46, bg3H-6);
					curEquip.getEqInfo(noteText, 0);
				}
				noteText.drawScrollText(g, 0, Graphics.VCENTER);
			}
		} else if (viewTag == view_goods_stuff) {
			if (stuffPans.getSize() > 0) {
				short curstuffId = stuffPans.getSelectedItemId();
				byte pinzhi = 1;
				String stuffNote = "";
				int index = goodsIndex;
				// The pan is flat, so goodsIndex is turned into an index within one group by
				// subtracting the earlier groups' lengths: with group sizes 3 and 4, row 8 becomes
				// index 1 of the third group.
				if (curstuffId > 20) {
					if (GameData.stuff[0] != null) {
						index = index - GameData.stuff[0].length;
					}
					if (GameData.stuff[1] != null) {
						index = index - GameData.stuff[1].length;
					}
					// In a stuff code, the last digit is the quality (1 to 3) and the code divided
					// by 10 indexes the notes.
					pinzhi = (byte) (GameData.stuff[2][index][0] % 10);
					stuffNote = GameData.stuffNote[GameData.stuff[2][index][0] / 10];
				} else if (curstuffId > 10) {
					if (GameData.stuff[0] != null) {
						index = index - GameData.stuff[0].length;
					}
					pinzhi = (byte) (GameData.stuff[1][index][0] % 10);
					stuffNote = GameData.stuffNote[GameData.stuff[1][index][0] / 10];
				} else if (curstuffId >= 1) {
					pinzhi = (byte) (GameData.stuff[0][index][0] % 10);
					stuffNote = GameData.stuffNote[GameData.stuff[0][index][0] / 10];
				}
				if (pinzhi == 1) {
					notestr.append("劣质");
				} else if (pinzhi == 2) {
					notestr.append("普通");
				} else if (pinzhi == 3) {
					notestr.append("优质");
				}
				notestr.append("，"+stuffNote);
			}
		} 
		drawScrollNote(g, notestr.toString(), bg3Y, width, height);
		if (operateItemArr != null) {
			short rectW = (short) (MyTools.FONT_W*4+4);
			short rectH = (short) (operateItemArr.length*Tools.FONT_ROW_SPACE+10);
			short rectX = (short) ((width - rectW) >> 1);
			short rectY = (short) (bg2Y + ((bg2H - rectH) >> 1));
			drawOperateList(g, rectX, rectY, rectW, rectH);
		}
	}
	
	private void drawGoodsChooseRole(Graphics g) {
		MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, height - 3, width - 3, height - 3);
		if (viewTag == view_goods_choose_role_item) {
			// Shows the role at the current target position; items state whether they act on one
			// target (range 1) or on all.
			drawHeadEtc(g, roles[targetRoleIndex[useItemChooseRoleIndex]], baseX, baseY, 1);
			short itemNumberIndex = GameData.getItemNumberIndex(itemPans.getSelectedItemId());
			if (itemNumberIndex >= 0) {
				if (GameData.itemRange[itemNumberIndex] == 1) {
					g.setColor(0xff0000);
					g.drawString("对单体使用",baseX, bg2Y + 10, Graphics.LEFT|Graphics.TOP);
				} else {
					g.setColor(0xff0000);
					g.drawString("对全体使用",baseX, bg2Y + 10, Graphics.LEFT|Graphics.TOP);
				}
			}
		} else if (viewTag == view_goods_choose_role_equip) {
			drawHeadEtc(g, roles[targetRoleIndex[useItemChooseRoleIndex]], baseX, baseY, 3);
		}
		StringBuffer bf = new StringBuffer();
		if (roles.length > 1) {
			bf.append("点击 * 或 # 图标切换人物，");
		}
		bf.append("点击“确定”确认");
		drawScrollNote(g, bf.toString(), bg3Y, width, height);
	}
	
	public boolean isCanUseOfGoodsEquip() {
		boolean canUse = false;
		if (goodsEquipPans != null) {
			short curEquipId = goodsEquipPans.getSelectedItemId();
			Equip curEquip = GameData.getEquip(curEquipId);
			if (curEquip != null) {
				// Usability is checked against the first target only.
				canUse = curEquip.isCanUse(roles[targetRoleIndex[0]]);
			}
		}
		return canUse;
	}
	
	public void replaceGoodsEquip() {
		if (goodsEquipPans != null) {
			short curEquipId = goodsEquipPans.getSelectedItemId();
			Equip curEquip = GameData.getEquip(curEquipId);
			byte equipPosIndex = -1;
			if (curEquip != null) {
				// The slot comes from the item's position minus one; a missing item or a position
				// of 0 gives -1 and nothing changes.
				equipPosIndex = (byte) (curEquip.getEqPos() - 1);
			}
			if (equipPosIndex >= 0) {
				int removeIndex = -1;
				for (int i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipPosIndex] != null && i < GameData.realEquipInBag[equipPosIndex].length; i++) {
					if (GameData.realEquipInBag[equipPosIndex][i].id == curEquipId) {
						removeIndex = i;
						break;
					}
				}
				if (cancelCondition) {
					GameData.realEquipInBag[equipPosIndex][removeIndex].haveCondition = false;
					cancelCondition = false;
				}
					int tempEquipNum = 0;
					Equip tempEquip = null;
					// If the target wore an item with a positive number, it takes the bag item's
					// place at the same index; otherwise the bag entry is removed.
					if (roles[targetRoleIndex[0]].equip[equipPosIndex] != null) {
						tempEquipNum = roles[targetRoleIndex[0]].equip[equipPosIndex].number;
						tempEquip = roles[targetRoleIndex[0]].equip[equipPosIndex];
					}
					roles[targetRoleIndex[0]].equip[equipPosIndex] = GameData.realEquipInBag[equipPosIndex][removeIndex];
					if (tempEquipNum > 0) {
						GameData.realEquipInBag[equipPosIndex][removeIndex] = tempEquip;
					} else {
						GameData.realEquipInBag[equipPosIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipPosIndex], removeIndex);
					}
				GameData.updateRoleData(new MySprite[]{roles[targetRoleIndex[0]]});
				// Only the goods equipment list is rebuilt here, not the equip screen's pans.
				initGoodsEquipPan();
			}
		}
	}
	
	public void returnGoodsState() {
		// Goes back to the category's list if it still has rows, otherwise to the category
		// chooser.
		if (viewTag == view_goods_choose_role_item) {
			if (itemPans != null && itemPans.getSize() > 0) {
				viewTag = view_goods_item;
			} else {
				viewTag = view_goods_type_choose;
			}
		} else if (viewTag == view_goods_choose_role_equip) {
			if (goodsEquipPans != null && goodsEquipPans.getSize() > 0) {
				viewTag = view_goods_equip;
			} else {
				viewTag = view_goods_type_choose;
			}
			noteText = null;
		}
		// Remembers the first target before the target list is cleared.
		lastUseObjectIndex = targetRoleIndex[0];
		targetRoleIndex = null;
		useItemChooseRoleIndex = 0;
	}
	
	/* ****************************************************
	 * 功能：画属性变化图
	 */
	private void drawAbilityChange(final Graphics g, final MySprite role, final int baseX, final int baseY) {
		if (propertyEtc != null) {
			byte columns = 2;
			short currentHPMax = 0;
			short currentMPMax = 0;
			short currentAtk = 0;
			short currentDef = 0;
			short currentDodge = 0;
			short currentCrit = 0;
			short newHPMax = 0;
			short newMPMax = 0;
			short newAtk = 0;
			short newDef = 0;
			short newDodge = 0;
			short newCrit = 0;
			short[] offValueArr = new short[6];
			if (viewTag == view_equip) {
				if ((operateItemArr != null && (operateItemArr[operateChoosedIndex].equals("脱下") || operateItemArr[operateChoosedIndex].equals("丢弃")))) {
					if (role.equip[equipIndex] != null) {
						currentHPMax = (short)role.equip[equipIndex].getEqAddHp();
						currentMPMax = (short)role.equip[equipIndex].getEqAddMp();
						currentAtk = (short)role.equip[equipIndex].getEqAddAtk();
						currentDef = (short)role.equip[equipIndex].getEqAddDef();
						currentDodge = (short)role.equip[equipIndex].getEqAddDodge();
						currentCrit = (short)role.equip[equipIndex].getEqAddCrit();
					}
					newHPMax = 0;
					newMPMax = 0;
					newAtk = 0;
					newDef = 0;
					newDodge = 0;
					newCrit = 0;
				}
			} else if (viewTag == view_equip_replacePan) {
				if (operateItemArr == null || (operateItemArr != null && operateItemArr[operateChoosedIndex].equals("穿上"))) {
					short id = bagEquipPans[equipIndex].getSelectedItemId();
					short removeIndex = -1;
					if (GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null) {
						for (short i = 0; i < GameData.realEquipInBag[equipIndex].length; i++) {
							if (GameData.realEquipInBag[equipIndex][i].id == id) {
								removeIndex = i;
								break;
							}
						}
						if (GameData.realEquipInBag[equipIndex][removeIndex] != null) {
							if (role.equip[equipIndex] != null) {
								currentHPMax = (short)role.equip[equipIndex].getEqAddHp();
								currentMPMax = (short)role.equip[equipIndex].getEqAddMp();
								currentAtk = (short)role.equip[equipIndex].getEqAddAtk();
								currentDef = (short)role.equip[equipIndex].getEqAddDef();
								currentDodge = (short)role.equip[equipIndex].getEqAddDodge();
								currentCrit = (short)role.equip[equipIndex].getEqAddCrit();
							}
							Equip equip = GameData.realEquipInBag[equipIndex][removeIndex];
							newHPMax = (short)equip.getEqAddHp();
							newMPMax = (short)equip.getEqAddMp();
							newAtk = (short)equip.getEqAddAtk();
							newDef = (short)equip.getEqAddDef();
							newDodge = (short)equip.getEqAddDodge();
							newCrit = (short)equip.getEqAddCrit();
						}
					}
				}
			} else if (viewTag == view_goods_choose_role_equip && goodsEquipPans != null) {
				short curEquipId = goodsEquipPans.getSelectedItemId();
				Equip curEquip = GameData.getEquip(curEquipId);
				if (curEquip != null) {
					byte equipPosIndex = (byte) (curEquip.getEqPos() - 1);
					if (equipPosIndex >= 0 && role.equip[equipPosIndex] != null) {
						currentHPMax = (short)role.equip[equipPosIndex].getEqAddHp();
						currentMPMax = (short)role.equip[equipPosIndex].getEqAddMp();
						currentAtk = (short)role.equip[equipPosIndex].getEqAddAtk();
						currentDef = (short)role.equip[equipPosIndex].getEqAddDef();
						currentDodge = (short)role.equip[equipPosIndex].getEqAddDodge();
						currentCrit = (short)role.equip[equipPosIndex].getEqAddCrit();
					}
					newHPMax = (short)curEquip.getEqAddHp();
					newMPMax = (short)curEquip.getEqAddMp();
					newAtk = (short)curEquip.getEqAddAtk();
					newDef = (short)curEquip.getEqAddDef();
					newDodge = (short)curEquip.getEqAddDodge();
					newCrit = (short)curEquip.getEqAddCrit();
				}
			}
			
			// Each difference is new minus current: worn attack +12 against a new +20 shows +8
			// after the total, while take-off gives -12.
			offValueArr[0] = (short)(newHPMax-currentHPMax);
			offValueArr[1] = (short)(newMPMax-currentMPMax);
			offValueArr[2] = (short)(newAtk-currentAtk);
			offValueArr[3] = (short)(newDef-currentDef);
			offValueArr[4] = (short)(newDodge-currentDodge);
			offValueArr[5] = (short)(newCrit-currentCrit);
			
			byte space = 3;
			int rowSpace = propertyEtcH+space;
			int colSpace = (width-baseX * 2) / columns;
			// Same two-column grid as drawProperty, with rows one label height plus 3 apart.
			for (byte i = 0; i < 6; i++) {
				int bgImgX = baseX + i % columns * colSpace;
				int bgImgY = baseY + i / columns * rowSpace;
				MyTools.drawRegion(g, propertyEtc, 0, propertyEtcH * i, propertyEtcW, propertyEtcH, 0,bgImgX, bgImgY, Graphics.LEFT | Graphics.TOP);
				Image numImg = null;
				int numImgW = 0;
				int numImgH = 0;
				int num = 0;
				if (i == 0) {
					numImg = MyTools.num2;
					numImgW = MyTools.num2W;
					numImgH = MyTools.num2H;
					num = role.getShowTotalHPMax();
				} else if (i == 1) {
					numImg = MyTools.num3;
					numImgW = MyTools.num3W;
					numImgH = MyTools.num3H;
					num = role.getShowTotalMPMax();
				} else if (i == 2) {
					numImg = MyTools.num2;
					numImgW = MyTools.num2W;
					numImgH = MyTools.num2H;
					num = role.getShowTotalAtk();
				} else if (i == 3) {
					numImg = MyTools.num5;
					numImgW = MyTools.num5W;
					numImgH = MyTools.num5H;
					num = role.getShowTotalDef();
				} else if (i == 4) {
					numImg = MyTools.num4;
					numImgW = MyTools.num4W;
					numImgH = MyTools.num4H;
					num = role.getShowTotalDodge();
				} else if (i == 5) {
					numImg = MyTools.num4;
					numImgW = MyTools.num4W;
					numImgH = MyTools.num4H;
					num = role.getShowTotalCrit();
				}
				int offy = (propertyEtcH - numImgH) / 2;
				int numX1 = propertyEtcW+bgImgX+2;
				Tools.drawNumberImage(g, num, numX1, bgImgY + offy, numImg, numImgW, numImgH, Graphics.LEFT | Graphics.TOP);
				// The difference starts 2 pixels after the total's digits; positive values get the
				// plus frame 13 first and shift right by one digit.
				int numX2 = MyTools.getNumberLength(num) *numImgW+numX1+2;
				if (offValueArr[i] != 0) {
					if (offValueArr[i] > 0) {
						Tools.drawClipImg(g, numImg, numImgW, numImgH, 13, numX2, bgImgY + offy, Graphics.LEFT |Graphics.TOP, 0);
						numX2 += numImgW;
					}
					Tools.drawNumberImage(g, offValueArr[i], numX2, bgImgY + offy, numImg, numImgW, numImgH, Graphics.LEFT |Graphics.TOP);
				}
			}
		}
	}
	
	/**
	 * Flattens the stuff groups in group order, so drawGoods can map the flat index back by
	 * subtracting group lengths.
	 */
	public void initStuffPan() {
		GameData.readItemData();			//读取道具列表
		if (stuffPans == null) {
			stuffPans = new ScrollPan();
			stuffPans.showtype = Config.pansShowType;
			stuffPans.type = 1;
		} else {
			stuffPans.clearItem();
		}
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		for (short i = 0; GameData.stuff != null && i < GameData.stuff.length; i++) {
			for (short j = 0; GameData.stuff[i] != null && j < GameData.stuff[i].length; j++) {
				if (GameData.stuffIcon != null) {
					byte iconNum = GameData.stuffIcon[GameData.stuff[i][j][0] / 10][0];
					icon = Equip.getIconImg(iconNum);
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					clipIndex = (byte) (GameData.stuffIcon[GameData.stuff[i][j][0] / 10][1] - 1);
				}
				byte pinzhi = (byte) (GameData.stuff[i][j][0] % 10);
				String pinzhistr = "";
				if (pinzhi == 1) {
					pinzhistr = "(劣质)";
				} else if (pinzhi == 2) {
					pinzhistr = "(普通)";
				} else if (pinzhi == 3) {
					pinzhistr = "(优质)";
				}
				// The last digit of the code picks the quality suffix and the colour (quality
				// minus one); the code divided by 10 picks the name.
				stuffPans.addItem(GameData.stuffLib[GameData.stuff[i][j][0] / 10] + pinzhistr, icon, clipw, cliph, clipIndex, GameData.stuff[i][j][0], GameData.stuff[i][j][1], Equip.wordsColor[pinzhi - 1]);
			}
		}
		if (stuffPans.getSize() > 0) {
			stuffPans.selectedIndex = 0;
				if (goodsIndex >= stuffPans.getSize()) {
					goodsIndex = (short)(stuffPans.getSize() - 1);
				} else {
					stuffPans.selectedIndex = goodsIndex;
				}
			stuffPans.selectedIndex = goodsIndex;
		}
	}
	
	public MySprite[] getTargetOfItem() {
		MySprite[] sprites = null;
		Vector vc = new Vector();
		// Returns null rather than an empty array when there are no targets.
		for (int i = 0;  targetRoleIndex != null&& i < targetRoleIndex.length; i++) {
			vc.addElement(roles[targetRoleIndex[i]]);
		}
		if (vc.size() > 0) {
			sprites = new MySprite[vc.size()];
			vc.copyInto(sprites);
		}
		return sprites;
	}
	
	public void initTaskPan() {
		// taskPan is set to null first, so each call builds a fresh pan or leaves it null when no
		// task matches.
		taskPan = null;
		curShowTasks = null;
		short i;
		for (i = 0; GameData.tasks != null && i < GameData.tasks.length; i++) {
			// Only tasks in state 1 or 2 whose type equals the tab index plus one are listed.
			if (GameData.tasks[i].state == 1 || GameData.tasks[i].state == 2) {
				if (GameData.tasks[i].type == taskTypeIndex + 1) {
					curShowTasks = Task.addToTaskArr(curShowTasks, GameData.tasks[i]);
				}
			}
		}
		if (curShowTasks != null) {
			if (taskPan == null) {
				taskPan = new ScrollPan();
				taskPan.showtype = Config.pansShowType;
				taskPan.type = 0;
			} else {
				taskPan.clearItem();
			} 
			Image icon = null;
			byte clipw = 0;
			byte cliph = 0;
			byte clipIndex = 0;
			for (i = 0; i < curShowTasks.length; i++) {
				int color = 0x373737;
				if (taskimg2 != null) {
					icon = taskimg2;
					clipw = (byte)taskimg2.getWidth();
					cliph = (byte)(taskimg2.getHeight()/2);
					clipIndex = 1;
					// Completed tasks use icon frame 0 and red text; the others use frame 1.
					if (curShowTasks[i].isComplete()) {
						clipIndex = 0;
						color = 0xff0000;
					}
				}
				taskPan.addItem(curShowTasks[i].name, icon, clipw, cliph, clipIndex, curShowTasks[i].number, 0, color);
			}
			if (taskPan.getSize() > 0) {
				taskPan.selectedIndex = 0;
			}
		}
	}
	
	/* ****************************************************
	 * 名称：drawSpecialLine
	 * 功能：画两端渐变的分隔线
	 * =====================================================
	 * 输入：Graphics g、int x、y、width
	 * 返回：void
	 */
	public static void drawSpecialLine (Graphics g, int x, int y, int width) {
		// Draws 4-, 8- and 16-pixel gradient segments in from each end and a plain middle, on two
		// rows, dark over light; widths under 56 make the end segments overlap.
		final int w1 = 4;
		final int w2 = 8;
		final int w3 = 16;
		g.setColor(0xC7945E);
		g.drawLine(x, y, x+w1, y);
		g.drawLine(x+width-w1, y, x+width, y);
		
		g.setColor(0xB38654);
		g.drawLine(x+w1, y, x+w1+w2, y);
		g.drawLine(x+width-w1-w2, y, x+width-w1, y);
		
		g.setColor(0x9D7146);
		g.drawLine(x+w1+w2, y, x+w1+w2+w3, y);
		g.drawLine(x+width-w1-w2-w3, y, x+width-w1-w2, y);	
		
		g.setColor(0x705C34);
		g.drawLine(x+w1+w2+w3, y, x+width-w1-w2-w3, y);
		int i = y+1;
		g.setColor(0xE4B37D);
		g.drawLine(x, i, x+w1, i);
		g.drawLine(x+width-w1, i, x+width, i);
		
		g.setColor(0xECC9A3);
		g.drawLine(x+w1, i, x+w1+w2, i);
		g.drawLine(x+width-w1-w2, i, x+width-w1, i);
		
		g.setColor(0xF0D4B5);
		g.drawLine(x+w1+w2, i, x+w1+w2+w3, i);
		g.drawLine(x+width-w1-w2-w3, i, x+width-w1-w2, i);	
		
		g.setColor(0xF0DAB2);
		g.drawLine(x+w1+w2+w3, i, x+width-w1-w2-w3, i);
	}
	
	public static void drawNumberChanging(Graphics g, Image numImg, int numW, int numH, int x, int y, int index) {
		// Does nothing unless every animation array exists.
		if (numImg != null && baseNumber != null && addNumber != null && tempAddNumber != null && isNumChangingOver != null) {
			int allNumW = MyTools.getNumberLength(baseNumber[index]+addNumber[index])*numW;
		// 加法未完成
		boolean isAddOver = true;
		// The shown increase grows by one per call until it reaches addNumber, so an increase of
		// 10 takes 10 frames.
		if (tempAddNumber[index] < addNumber[index]) {
			if (SceneCanvas.self.threadStep % 1== 0) {
				tempAddNumber[index]++;
				if (tempAddNumber[index] > addNumber[index]) {
					tempAddNumber[index] = addNumber[index];
				}
			}
			// 当前步骤的显示
			if (arrow03 != null) {
				int offx = allNumW + 5;
				// For the HP and MP maxima the arrow sits at the number's x instead of after it.
				if (index == 8 || index == 9) {
					offx = 0;
				}
				// The arrow rises up to 15 pixels in step with progress: with add 10 and progress
				// 4 it sits 4*15/10 = 6 pixels up.
				arrow3OffY[index] = (short) (tempAddNumber[index]*15/addNumber[index]);
				//箭头y坐标
				g.drawImage(arrow03, x + offx, numH/2 + y-arrow3OffY[index], Graphics.LEFT |Graphics.TOP);
			}
			isAddOver = false;
		}
		Tools.drawNumberImage(g, tempAddNumber[index]+baseNumber[index], x, y, numImg, numW, numH, Graphics.LEFT |Graphics.TOP);
		// 升级闪动未完成
		boolean avPlayOver = true;
		// The level-up flash advances one frame every 4th thread step and hides itself on its last
		// frame.
		if (levelup01[index] != null && levelup01[index].visible) {
			levelup01[index].setPosition(allNumW/2+x, numH/2+y);
			levelup01[index].paint(g);
			if (levelup01[index].getFrame() == levelup01[index].getFrameLength(levelup01[index].getActID()) - 1) {
				levelup01[index].visible = false;
			}
			if (SceneCanvas.self.threadStep % 4 == 0) {
				levelup01[index].nextFrame(false);
			}
			avPlayOver = false;
		}
		// The index is marked done only when both the count and the flash have finished.
		if (isAddOver && avPlayOver) {
			isNumChangingOver[index] = true;
		}
		}
	}
	
	public void initSkillChoosedPos() {						//	初始化技能定位光标初始坐标
		// Each role's skills start at (id - 1) * 8 + 1: role 1 starts at 1 and role 2 at 9.
		curChoosedSkillNumber = (byte)((roles[roleIndex].id-1)*8+1);
		short[] pos = Skill.getSkPointPos(curChoosedSkillNumber);
		if (pos != null) {
			focusX = pos[0];
			focusY = pos[1];
		}
	}
	
	/* ****************************************************
	 * 名称：locateWindow
	 * 功能：定位窗口。
	 * =====================================================
	 * 输入：int curMaxW、int curMaxH
	 * 返回：void
	 */
	private void locateWindow(int curMaxW,int  curMaxH) {
		
		// Centres the viewport on the focus point and clamps it at 0 only: focus (200, 150) in a
		// 260x100 panel gives a window at (70, 100).
		short toWindowX = (short)(focusX - curMaxW/2);
		short toWindowY = (short)(focusY - curMaxH/2);
		
		if (toWindowX < 0)
			toWindowX = 0;
	
		if (toWindowY < 0)
			toWindowY = 0;
		
		windowX = toWindowX;
		windowY = toWindowY;
		setViewWindow(windowX, windowY, curMaxW, curMaxH);
	}
	
	/* ****************************************************
	 * 名称：setViewWindow
	 * 功能：设定观察窗口
	 * =====================================================
	 * 输入：int windowX、int windowY、int windowW、int windowH
	 * 返回：void
	 */
	private void setViewWindow(int windowX, int windowY, int windowW,int  windowH) {
		// Only the origin is kept; drawSkillTree translates by it.
		viewX = (short)windowX;
		viewY = (short)windowY;
	}
	
	private void drawSkillTree(Graphics g, int x, int y) {
		if (Skill.skillPos == null || biankuang03 == null) {
			return ;
		}
		// Translating by the panel origin minus the view origin lets the tree be drawn in its own
		// coordinates.
		g.translate(x-viewX, y-viewY);
		byte i;
		for (i = 0; i < Skill.skillPos.length; i++) {
			g.drawImage(biankuang03, Skill.skillPos[i][1]-15, Skill.skillPos[i][2]-20, Graphics.LEFT|Graphics.TOP);
		}
		for (i = 0; roles[roleIndex].skill != null && i < roles[roleIndex].skill.length; i++) {
			short skillNumberIndex = Skill.getSkNumberIndex(roles[roleIndex].skill[i].number);
			if (skillNumberIndex >= 0) {
				Image icon;
				short needTotalPoint = Skill.getSkNeedSeriesTotalSkPoint(roles[roleIndex].skill[i].number);
				short totalPoint = roles[roleIndex].skill[i].getSeriesTotalSkPoint(roles[roleIndex]);
				byte iconNum = Skill.skIconArr[skillNumberIndex][0];
				// Skills whose series point requirement is not met use the brightened placeholder
				// icon.
				if (needTotalPoint > 0) {
					if (totalPoint < needTotalPoint) {
						icon = skillIcon;
					} else {
						icon = Equip.getIconImg(iconNum);
					}
				} else {
					icon = Equip.getIconImg(iconNum);
				}
				byte clipw = Equip.getIconClipWH(iconNum)[0];
				byte cliph = Equip.getIconClipWH(iconNum)[1];
				byte clipIndex = (byte) (Skill.skIconArr[skillNumberIndex][1] - 1);
				short[] pos = Skill.getSkPointPos(roles[roleIndex].skill[i].number);
				if (pos != null) {
					Tools.drawClipImg(g, icon, clipw, cliph, clipIndex , pos[0] + 3, pos[1] + 3, Graphics.LEFT|Graphics.TOP ,0);
					Tools.drawNumberImage(g, roles[roleIndex].skill[i].level, pos[0] + 17+1, pos[1] + 17, MyTools.num1, MyTools.num1W, MyTools.num1H, Graphics.TOP|Graphics.LEFT);
				}
		}
		}
		// Link endpoints sit on the icon's edges: direction 1 is top centre (11, 2), 2 bottom
		// centre (11, 20), 3 left (2, 11) and 4 right (20, 11).
		for (short arrowIndex = 0; arrowIndex < Skill.arrowPointAt.length; arrowIndex++) {
			byte off = 2;
			short[] startPos = Skill.getSkPointPos(Skill.arrowPointAt[arrowIndex][0]);
			byte startDir = Skill.arrowPointAt[arrowIndex][2];
			if (startDir == 1) {
				startPos[0] += 11;			//起点中点X位移
				startPos[1] += off;			//起点中点Y位移
			} else if (startDir == 2) {
				startPos[0] += 11;
				startPos[1] += 20;
			} else if (startDir == 3) {
				startPos[0] += off;
				startPos[1] += 11;
			} else if (startDir == 4) {
				startPos[0] += 20;
				startPos[1] += 11;
			}
			short[] endPos = Skill.getSkPointPos(Skill.arrowPointAt[arrowIndex][1]);
			byte endDir = Skill.arrowPointAt[arrowIndex][3];
			if (endDir == 1) {
				endPos[0] += 11;
				endPos[1] += off;
			} else if (endDir == 2) {
				endPos[0] += 11;
				endPos[1] += 20;
			} else if (endDir == 3) {
				endPos[0] += off;
				endPos[1] += 11;
			} else if (endDir == 4) {
				endPos[0] += 20;
				endPos[1] += 11;
			}
				// A link is highlighted (type 2) once the target skill is learned and its
				// requirement met.
				byte lineType = 1;
				short index = GameData.haveSkill(roles[roleIndex].skill, Skill.arrowPointAt[arrowIndex][1]);
				if (index >= 0) {
					short needTotalPoint = Skill.getSkNeedSeriesTotalSkPoint(Skill.arrowPointAt[arrowIndex][1]);
					short totalPoint = roles[roleIndex].skill[index].getSeriesTotalSkPoint(roles[roleIndex]);
					if (needTotalPoint <= 0 || totalPoint >= needTotalPoint) {
						lineType = 2;
					}
				}
				drawLinkLine(g, startPos[0], startPos[1], startDir, endPos[0], endPos[1], endDir,lineType);
		}
		// The focus frame is drawn in tree coordinates, before the translate is undone.
		drawSelectedFrame(g, focusX - 1, focusY - 1, 32, 32);
		g.translate(-(x-viewX), -(y-viewY));
	}
	
	/**
	 * Draws a tube from (x1, y1) to an arrowhead at (x2, y2) for five direction pairs; any other
	 * pair draws nothing. Type 1 is a grey 4-pixel tube and other types a yellow 6-pixel tube,
	 * each with its own two-frame image: frame 0 the arrowhead, frame 1 the corner.
	 */
	public static void drawLinkLine(Graphics g, int x1, int y1, int direction1, int x2, int y2, int direction2,int colorType) {
		final byte up = 1;
		final byte down = 2;
		final byte left = 3;
		final byte right = 4;
		int outsideColor;
		if (colorType == 1) {
			outsideColor = 0x6F5B47;
		} else {
			outsideColor = 0x6F5B47;
		}
		int insideColor;
		if (colorType == 1) {
			insideColor = 0xAA9E93;
		} else {
			insideColor = 0xFFF069;
		}
		byte frameW = (byte) (colorType == 1 ? 4 : 6);
		byte num = (byte) (colorType == 1 ? 8 : 9);
		Image angleImg = Pool.getImageFromPool("/sys/arrow0"+num+".png", 0);
		byte ImgW = (byte) (angleImg.getWidth() >> 1);
		byte ImgH = (byte) (angleImg.getHeight());
		byte arrowOff = (byte) (ImgW-frameW>>1);
		// Config.model decides whether outlines are drawn frameW or frameW - 1 wide.
		byte offset = (byte) (Config.model.equals("N7370") ? 0 : 1);
		if (direction1 == down && direction2 == up) {
			if (x1 == x2) {
				// A straight link stops one image height short so the arrowhead fills the rest: y1
				// 100, y2 160 and an 8-pixel image give a 52-pixel tube.
				short frameH = (short)(Math.abs(y1 - y2)-ImgH);
				short frameX = (short)(x1-frameW/2);
				g.setColor(insideColor);
				g.fillRect(frameX, y1, frameW, frameH);
				g.setColor(outsideColor);
				g.drawRect(frameX, y1, frameW-offset, frameH);
				Tools.drawClipImg(g, angleImg, ImgW, ImgH, 0, frameX-arrowOff, y2, Graphics.BOTTOM|Graphics.LEFT, 0);
			} else {
				// Offset links bend at the vertical midpoint: down half the distance, across to
				// x2, then down into the arrowhead, with a corner image at the bend.
				short tempX1 = (short) x1;
				short tempY1 = (short)(Math.abs(y1-y2)/2+y1);
				short tempX2 = (short)(x2-frameW/2);
				short tempY2 = tempY1;
				boolean drawLeft;
				if (x1 > x2) {
					drawLeft = true;
				} else {
					drawLeft = false;
				}
				short frameX1 = (short)(x1-2);
				short frameH1 = (short)(Math.abs(y1-y2)/2);
				g.setColor(insideColor);
				g.fillRect(frameX1, y1, frameW, frameH1);
				g.setColor(outsideColor);
				g.drawRect(frameX1, y1, frameW-offset, frameH1);
				if (drawLeft) {
					g.setColor(insideColor);
					g.fillRect(tempX2, tempY2, tempX1-tempX2, frameW);
					g.setColor(outsideColor);
					g.drawRect(tempX2, tempY2, tempX1-tempX2, frameW-offset);
				} else {
					g.setColor(insideColor);
					g.fillRect(tempX1, tempY1, tempX2-tempX1, frameW);
					g.setColor(outsideColor);
					g.drawRect(tempX1, tempY1, tempX2-tempX1, frameW-offset);
				}
				byte off = (byte)(colorType==1?0:1);
				byte trans1;
				if (drawLeft) {
					trans1 = Sprite.TRANS_MIRROR_ROT90;
				} else {
					trans1 = Sprite.TRANS_MIRROR_ROT180;
				}
				Tools.drawClipImg(g, angleImg, ImgW, ImgH, 1, ImgW/2+tempX1+off, tempY1-arrowOff, Graphics.RIGHT|Graphics.TOP, trans1);
				short frameX2 = tempX2;
				g.setColor(insideColor);
				g.fillRect(frameX2, tempY2, frameW, frameH1-ImgH);
				g.setColor(outsideColor);
				g.drawRect(frameX2, tempY2, frameW-offset, frameH1-ImgH);
				Tools.drawClipImg(g, angleImg, ImgW, ImgH, 1, tempX2-arrowOff, tempY2-arrowOff, Graphics.TOP|Graphics.LEFT, drawLeft?0:2);
				Tools.drawClipImg(g, angleImg, ImgW, ImgH, 0, tempX2-arrowOff, y2, Graphics.BOTTOM|Graphics.LEFT, 0);
			}
		} else if (direction1 == left && direction2 == up) {
			// The left-then-up case draws a horizontal run at y1 and a vertical run at x2, joined
			// by the corner image.
			short tempX = (short) (x2-frameW/2);
			short tempY = (short) (y1-frameW/2);
			short tempW = (short) (Math.abs(x1-x2));
			short tempH = (short) (Math.abs(y1-y2)-ImgH+frameW/2);
			g.setColor(insideColor);
			g.fillRect(tempX, tempY, tempW, frameW);
			g.setColor(outsideColor);
			g.drawRect(tempX, tempY, tempW, frameW-offset);
			g.setColor(insideColor);
			g.fillRect(tempX, tempY, frameW, tempH);
			g.setColor(outsideColor);
			g.drawRect(tempX, tempY, frameW-offset, tempH);
			byte off = 2;
			Tools.drawClipImg(g, angleImg, ImgW, ImgH, 1, tempX-off, tempY-off, Graphics.TOP|Graphics.LEFT, 0);
			Tools.drawClipImg(g, angleImg, ImgW, ImgH, 0, tempX-arrowOff, y2, Graphics.BOTTOM|Graphics.LEFT, 0);
		} else if (direction1 == right && direction2 == up) {
			short tempX = (short)(x2-frameW/2);
			short tempY = (short)(y1-frameW/2);
			short tempW = (short)(Math.abs(x1-x2)-frameW/2);
			short tempH = (short)(Math.abs(y1-y2)-ImgH+frameW/2);
			g.setColor(insideColor);
			g.fillRect(x1, y1-frameW/2, tempW, frameW);
			g.setColor(outsideColor);
			g.drawRect(x1, y1-frameW/2, tempW, frameW-offset);
			g.setColor(insideColor);
			g.fillRect(tempX, tempY, frameW, tempH);
			g.setColor(outsideColor);
			g.drawRect(tempX, tempY, frameW-offset, tempH);
			Tools.drawClipImg(g, angleImg, ImgW, ImgH, 1,tempX+ImgW-arrowOff, tempY-arrowOff, Graphics.RIGHT|Graphics.TOP, 2);
			Tools.drawClipImg(g, angleImg, ImgW, ImgH, 0, x2-arrowOff-frameW/2, y2, Graphics.BOTTOM|Graphics.LEFT, 0);
		} else if (direction1 == down && direction2 == left) {
			// The down-then-side cases turn at y2, and the arrowhead is drawn rotated to point
			// along the horizontal run.
			short tempX = (short) (x1-frameW/2);
			short tempY = (short) (y2-frameW/2);
			short tempW = (short) (Math.abs(x1-x2)-ImgW+frameW/2);
			short tempH = (short) (Math.abs(y1-y2));
			g.setColor(insideColor);
			g.fillRect(x1-frameW/2, y1, frameW, tempH);
			g.setColor(outsideColor);
			g.drawRect(x1-frameW/2, y1, frameW-offset, tempH);
			g.setColor(insideColor);
			g.fillRect(tempX, tempY, tempW, frameW);
			g.setColor(outsideColor);
			g.drawRect(tempX, tempY, tempW, frameW-offset);
			byte off = 2;
			Tools.drawClipImg(g, angleImg, ImgW, ImgH, 1, tempX-off, tempY-off, Graphics.TOP|Graphics.LEFT, 1);
			Tools.drawClipImg(g, angleImg, ImgW, ImgH, 0, x2, tempY-arrowOff, Graphics.TOP|Graphics.RIGHT, 4);
		} else if (direction1 == down && direction2 == right) {
			short tempX = (short)(x1-frameW/2);
			short tempY = (short)(y2-frameW/2);
			short tempW = (short)(Math.abs(x1-x2)-ImgW);
			short tempH = (short)(Math.abs(y1-y2)-frameW/2);
			g.setColor(insideColor);
			g.fillRect(x1-frameW/2, y1, frameW, tempH);
			g.setColor(outsideColor);
			g.drawRect(x1-frameW/2, y1, frameW-offset, tempH);
			g.setColor(insideColor);
			g.fillRect(tempX-tempW, tempY, tempW, frameW);
			g.setColor(outsideColor);
			g.drawRect(tempX-tempW, tempY, tempW, frameW-offset);
			byte off = 2;
			Tools.drawClipImg(g, angleImg, ImgW, ImgH, 1, tempX-off, tempY-off, Graphics.TOP|Graphics.LEFT, 3);
			Tools.drawClipImg(g, angleImg, ImgW, ImgH, 0, x2+1, tempY-arrowOff, Graphics.TOP|Graphics.LEFT, 7);
	}
	}



}

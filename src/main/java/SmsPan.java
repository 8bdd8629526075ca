/*
 * Runs the paid-services shop: it reads a menu, notes, counts and prices from a text file, shows
 * the menu level by level in a ScrollPan, shows a purchase info page, and then either spends
 * in-game silver (buyType 2) or starts a payment through send and MMPay (buyType 1). Control moves
 * between four states: menu, purchase info, purchase done and waiting for payment, and both
 * keyPressed and paint branch on the same state field. chargeResult receives the payment outcome
 * and calls sendSuccess, which applies the bought effect to static flags and GameData. savePayData
 * and loadPayData keep those static flags in their own record and must write and read the fields
 * in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmsPan implements PayListener {
	private static final byte DB_BUY_TIMES = 0;	
	static final byte DB_percent = 2;

	private static final byte STATE_MENU = 0;
	private static final byte STATE_BUYINFO = 1;
	private static final byte STATE_BUYOK = 2;
	/**
	 * Set by send while a payment runs; in this state keyPressed and paint hand everything to the
	 * payment service and MMPay.
	 */
	static final byte STATE_WAIT = 3;

	/**
	 * The code compares buyType with the literals 1 and 2: 1 goes through send, 2 spends
	 * GameData.money and loads buyPrice.
	 */
	static final byte buyBySms = 1;
	static final byte buyByMoney = 2;
	// ernie
	private byte[] btsErnieGetType;
	
	/**
	 * Price of the current purchase. getBuyInfotext takes it from buyPrice for menu purchases and
	 * sets it to 2 for buyType 1; sendSuccess deducts it from silver and chargeResult adds it to
	 * payedTotal.
	 */
	int needMoney;
	/**
	 * keyPressed sets 6 when a leaf menu row starts a purchase. sendSuccess and chargeResult copy
	 * it back into gameState. For any other value they drop the panel instead of returning to the
	 * menu.
	 */
	byte fromState;// 进入时的状态号
	
	static final byte addEquipRand = 20;
	/**
	 * Grows by 3 with each type-21 purchase; persisted by savePayData.
	 */
	static short force_use_equip;
	static boolean buy_save;
	static boolean buy_openBox;
	static boolean isNoAmerce;
	/**
	 * Count of type-9 purchases. Each adds 20 to the shown percentage, and isBuyed and
	 * getBuyInfotext stop at buyEquipRandTimes (3), which is 60%.
	 */
	static short buyGTimes;
	/**
	 * 目录表
	 */
	private String[][] menu;
	/**
	 * 说明文字表
	 */
	private String[] note;
	/**
	 * 子目录树<BR>
	 * [0]-菜单编号
	 * [1]-父菜单编号
	 * [2]-菜单名称
	 * [3]-类型
	 * [4]-物品编号<BR>
	 */
	private String[][] currMenu;
	
	/**
	 * Row of menu whose id matches the selected currMenu row. paint sets it, and getBuyInfotext
	 * and sendSuccess use it to index note, buyCount and buyPrice, so a frame must be painted
	 * after the selection changes.
	 */
	private short menuIndex;
	/**
	 * 购买的道具价格表
	 */
	private short[] buyPrice;
	/**
	 * 购买的道具个数表
	 */
	private short[] buyCount;
	
	// menu
	private ScrollPan menuPan;
	private ColorfulText curBuyInfotext;
	private ColorfulText curBuyOkInfotext;
	/**
	 * Holds one of STATE_MENU, STATE_BUYINFO, STATE_BUYOK or STATE_WAIT.
	 */
	byte state;
	private short currMenuIndex;// 当前菜单项索引
	/**
	 * updateMenu lists the menu rows whose parent column equals this value. It starts at 0, which
	 * is the top level.
	 */
	private short parentId;// 当前菜单项的parentId
	
	/**
	 * Caps: maxDbExp bounds dbExp[2] and dbCimelia[2], buyEquipRandTimes bounds buyGTimes, and
	 * buyAddPrTimes bounds dbLatent[0].
	 */
	private final byte maxDbExp = 2;
	private final byte buyEquipRandTimes = 3;
	private final byte buyAddPrTimes =2;
	/**
	 * Count of type-17 purchases. Once it reaches buyFlyMaxTimes (1), isBuyed and getBuyInfotext
	 * refuse another purchase.
	 */
	static byte buyFlyTimes;
	
	// ErnieRate
	private final byte DB_SMS_BUY_TIMES=1;
	/**
	 * Codes stored in btsErnieGetType for each type-12 draw.
	 */
	private byte SMSFT_ERNIE_GETMONEY=0;
	private byte SMSFT_ERNIE_GETITEM=1;
	private byte SMSFT_ERNIE_GETEQUIP=2;
	/**
	 * The three rates add up to 100. sendSuccess compares a roll against their running totals 70,
	 * 93 and 100.
	 */
	private byte EquipRate = 7;// 装备概率
	private byte ItemRate = 70;// 道具概率
	private byte MoneyRate = 23;// 银两概率
	/**
	 * Each animation action repeats this many times in paint before the next action starts.
	 */
	private final byte maxPlayCount=3;
	private byte playCount=maxPlayCount;
	/**
	 * Height taken from the info text area by the flight animation: 56 at first and 95 once
	 * getBuyInfotext loads the animation.
	 */
	private short avH;//av高度
	private short avY;//av坐标
	
	static byte add_atk_def = 1;
	
	byte titleY;// 标题纵坐标
	private short x;
	private short y;
	private short width;
	private short height;

	/**
	 * Prize tables for type 12, read by initSmsFtModule. Money entries are silver amounts added
	 * directly; item and equipment entries are numbers passed to GameData.
	 */
	private short[] isErnieGetMoneyList;
	private short[] isErnieGetItemList;
	private short[] isErnieGetEquipList;

	// 御剑飞行附赠的属性值
	static final short[] flyAddAtkDef = {200, 200, 100, 100, 20};
	
	/**
	 * Flight animation, created by getBuyInfotext for type 17 and animated by paint on the info
	 * page. chargeResult drops it when a failed purchase closes the panel.
	 */
	private Animate av;

	// 特殊属性
	static boolean learnOtherSeriesSkill;// 可以学习其他无前置书的武功
	static boolean nadisMaxLvDoubleUp;// 精元等级上限增加1倍
	static boolean clearNadiscondition;// 精元提升无需达成条件

	/** 所有短信支付入口 */
	static final byte[][] smsAllType = { 
		{ 0, 2, 2, 1 },
		{ 1, 3, 3, 0 },
		{ 2, 4, 4, 0 },
		{ 3, 13, 13, 2 },
		{ 4, 14, 10, 5 },
		{ 5, 21, 17, 0 },
		{ 6, 22, 17, 2 },
		{ 7, 23, 17, 5 },
		{ 8, 6, 6, 4 },
		{ 9, 24, 17, 5 },
		{ 10, 38, 3, 0 },
		{ 11, 25, 17, 0 },
		{ 12, 26, 17, 1 },
		{ 13, 39, 17, 0 },
		{ 14, 27, 17, 0 },
		{ 15, 3, 3, 0 },
		{ 16, 25, 17, 5 },
		{ 17, 36, 17, 5 },
		{ 18, 11, 11, 5 },
		{ 19, 15, 15, 2 },
		{ 20, 9, 9, 0 },
		{ 21, 28, 17, 0 },
		{ 22, 1, 1, 3 },
		{ 23, 1, 1, 0 },
		{ 24, 17, 17, 0 },
		{ 25, 10, 17, 5 },
		{ 26, 18, 17, 5 },
		{ 27, 16, 17, 5 },
		{ 28, 17, 17, 5 },
	};
	
	/**
	 * Event ids whose type-22 purchase succeeded. Each id is stored once.
	 */
	static short[] payedEvent;
	/**
	 * Grows by needMoney on each paid success. While SmsConfig.maxPayTotal is positive and this
	 * total has reached it, send grants purchases without payment.
	 */
	static int payedTotal;// 已支付总额
	static short buyMoneyTimes;
	/**
	 * Added to payedEvent when a type-22 purchase succeeds.
	 */
	static short eventId;// 触发脚本id
	String external;// 外部传入的说明
	
	/**
	 * dbExp[1] counts type-3 purchases and dbExp[2] is the multiplier, which starts at 1 and is
	 * capped at maxDbExp. dbExp[0] is not changed in this class.
	 */
	static short[] dbExp = new short[3];
	static {
		dbExp[2] = 1;
	}
	
	static boolean addSellPrice;
	/**
	 * Same layout as dbExp. Types 3 and 4 both raise it.
	 */
	static short[] dbCimelia = new short[3];
	static {
		dbCimelia[2] = 1;
	}
	/**
	 * Set by types 5 and 6; getBuyInfotext and isBuyed treat it as a one-time purchase.
	 */
	static boolean dbTraining;
	
	static byte dbLatent[] = new byte[2];// 购买数，升级加点
	
	/**
	 * Set by type 18; one-time purchase.
	 */
	static boolean isBuyLvLimit;
	static byte lvLimit = 25;
	
	/**
	 * 当前购买的类型，对应smsAllType[i][0]
	 */
	byte type;
	/**
	 * Must be set before readData, because readData reads buyPrice only when this is 2.
	 */
	byte buyType;// 怎样购买
	
	/**
	 * One-based grade for each type-12 draw; the prize list entry used is grade minus 1.
	 */
	private byte[] btsErnieGetGrade;// Ernie等级

	/**
	 * Lays out the panel with a 10-pixel side margin (6 on screens 128 wide or less) and content
	 * starting below the title row. Example on a 240x320 screen with FONT_ROW_SPACE 14: y = 8+14+8
	 * = 30, width = 220, height = 320-30-14-4 = 272.
	 */
	public SmsPan() {
		// y is still 0 here, so avY starts at 42; getBuyInfotext later resets it from y before the
		// animation is drawn.
		avY = (short) (y + 42);
		avH = 56;
		titleY = 8;
		x = 10;
		// 小屏幕缩小边距
		if (SceneCanvas.self.width <= 128) {
			x = 6;
		}
		y = (short) (titleY + Tools.FONT_ROW_SPACE + titleY);
		width = (short) (SceneCanvas.self.width - x * 2);
		height = (short) (SceneCanvas.self.height - y - Tools.FONT_ROW_SPACE - 4);
	}
	
	/**
	 * 超值服务--参数设置
	 * */
	public void readData(String path) {
		if(Config.isClearPool){Pool.clearAll();}
		// Sections run from their key ("menu:", "note:", "buyCount:") to "end", with "=" splitting
		// each line. menu rows follow the column layout given on currMenu.
		String file = Tools.readUTFFile(path);
		menu = Tools.getStrLineArrEx2(file, "menu:", "end", "=");
		note = Tools.getStrLineArrEx(file, "note:", "end", "=");
		buyCount = Tools.getShortLineArrEx(file, "buyCount:", "end", "=");
		// buyPrice stays null for buyType 1, and paint and getBuyInfotext check for that before
		// indexing it.
		if (buyType == 2) {
			buyPrice = Tools.getShortLineArrEx(file, "buyPrice:", "end", "=");
		}

		// initSmsFtModule gets the file text, not the path. The prize lists come from the same
		// text, and then the top-level list is built.
		initSmsFtModule(file);
		updateMenu();
		if(Config.isClearPool){Pool.clearAll();}
	}
	
	/**
	 * Detaches the payment service and this panel from the game and sets gameState to 5.
	 * keyPressed calls it when backing out of a top-level row.
	 */
	private void close() {
		SceneCanvas.self.game.smsservice = null;
		SceneCanvas.self.game.smsPan = null;
		SceneCanvas.self.game.gameState = 5;
		if(Config.isClearPool){Pool.clearAll();}
	}

	/**
	 * Collects the rows whose parent column equals parentId. When none match, currMenu keeps the
	 * previous list rather than becoming empty; updatePan then redraws it.
	 */
	private void updateMenu() {
		Vector vc = new Vector(1, 1);
		for (int i = 0; menu != null && i < menu.length; i++) {
			if (Tools.str2short(menu[i][1]) == parentId) {
				vc.addElement(menu[i]);
			}
		}
		if (vc.size() > 0) {
			currMenu = new String[vc.size()][];
			vc.copyInto(currMenu);
		}

		updatePan();
	}

	/**
	 * Rebuilds menuPan from currMenu. The first loop stops at the first row whose type is 1
	 * (items), 2 (equipment) or 15 (materials), and that single type then decides the icon lookup
	 * and the amount for every row.
	 */
	private void updatePan() {
		byte type = 0;
		if (currMenu !=null) {
			for (int i = 0; i < currMenu.length; i++) {
				// Rows with fewer than four columns have no type column and are skipped.
				if (currMenu[i].length < 4) {
					continue;
				}
				// The first column of each smsAllType row equals its row index, so
				// smsAllType[k][0] is k. send reads column 1 of the same row.
				if (Tools.str2byte(currMenu[i][3]) == smsAllType[1][0]) {
					type = smsAllType[1][0];
					break;
				}
				if (Tools.str2byte(currMenu[i][3]) == smsAllType[2][0]) {
					type = smsAllType[2][0];
					break;
				}
				if (Tools.str2byte(currMenu[i][3]) == smsAllType[15][0]) {
					type = smsAllType[15][0];
					break;
				}
			}
		}
		if (menuPan == null) {
			menuPan = new ScrollPan();
		} else {
			menuPan.clearItem();
		}

		if (type == smsAllType[1][0]
		                         || type == smsAllType[2][0]
		                                               || type == smsAllType[15][0]) {
			// Item data must be loaded before the item number and icon lookups below.
			GameData.readItemData();
			menuPan.type = 1;
		} else {
			menuPan.type = 0;
		}
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		short clipIndex = 0;
		if (currMenu != null) {
			for (short i = 0; i < currMenu.length; i++) {
				// Icons are looked up only when showtype is above 1. When a lookup misses, icon
				// and clip values stay as they were for the previous row.
				if (menuPan.showtype > 1) {
					if (type == smsAllType[1][0]) {
						short itemNum = Tools.str2short(currMenu[i][4]);
						short itemNumberIndex = GameData.getItemNumberIndex(itemNum);
						if (itemNumberIndex >= 0 && GameData.itemIcon != null) {
							byte iconNum = GameData.itemIcon[itemNumberIndex][0];
							icon = Equip.getIconImg(iconNum);
							clipw = Equip.getIconClipWH(iconNum)[0];
							cliph = Equip.getIconClipWH(iconNum)[1];
							// The icon tables store the clip index one-based, so 1 is subtracted.
							clipIndex = (short) (GameData.itemIcon[itemNumberIndex][1] - 1);
						}
					} else if (type == smsAllType[2][0]) {
						short equipNum = Tools.str2short(currMenu[i][4]);
						short equipNumberIndex = Equip.getEqNumberIndex(equipNum);
						if (equipNumberIndex >= 0 && Equip.eqIconArr != null) {
							byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
							icon = Equip.getIconImg(iconNum);
							clipw = Equip.getIconClipWH(iconNum)[0];
							cliph = Equip.getIconClipWH(iconNum)[1];
							clipIndex = (short) (Equip.eqIconArr[equipNumberIndex][1] - 1);
						}
					}else if (type == smsAllType[15][0]) {
						short num = Tools.str2short(currMenu[i][4]);
						if(GameData.stuffIcon!=null){
							// Materials use num/10 as the row of stuffIcon; for example, number 35
							// uses row 3.
							byte iconNum = GameData.stuffIcon[num/10][0];
							icon = Equip.getIconImg(iconNum);
							clipw = Equip.getIconClipWH(iconNum)[0];
							cliph = Equip.getIconClipWH(iconNum)[1];
							clipIndex = (short) (GameData.stuffIcon[num/10][1] - 1);
						}
					}
				}
				short amount = 1;
				if (type == smsAllType[1][0]
				                         || type == smsAllType[2][0]
				                                               || type == smsAllType[15][0]) {
					// Finds the menu row with the same id to read its buyCount. If no row matches,
					// index stays 0 and row 0's count is used; for example, a currMenu row found
					// at menu row 5 shows buyCount[5].
					short index = 0;
					for (short k = 0; menu != null && k < menu.length; k++) {
						if (Tools.str2short(menu[k][0]) == Tools
								.str2short(currMenu[i][0])) {
							index = k;
							break;
						}
					}
					if (index < buyCount.length) {
						amount = buyCount[index];
					}
				}

				int color1 = 0x373737;
				// Rows that isBuyed reports as used up are drawn magenta instead of grey.
				if (currMenu[i].length >= 4) {
					if (isBuyed(Tools.str2byte(currMenu[i][3]))) {
						color1 = 0xFF00FF;
					}
				}

				menuPan.addItem(currMenu[i][2], icon, clipw, cliph, clipIndex,
						i, amount, color1);
			}
		}

		// Keeps the previous selection but clamps it to the last row; for example, index 4 with 3
		// rows becomes 2.
		if (menuPan.getSize() > 0) {
			menuPan.selectedIndex = 0;
			if (currMenuIndex >= menuPan.getSize()) {
				currMenuIndex = (short) (menuPan.getSize() - 1);
			} else {
				menuPan.selectedIndex = currMenuIndex;
			}
			menuPan.selectedIndex = currMenuIndex;
		}

	}

	/**
	 * True when some menu row names id as its parent, so choosing id opens a submenu instead of
	 * buying.
	 */
	private boolean haveChild(int id) {
		for (short i = 0; menu != null && i < menu.length; i++) {
			if (Tools.str2short(menu[i][1]) == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 超值服务事件处理
	 * 
	 * @param gameAction
	 */
	protected void keyPressed(int gameAction) {
		// While the silver purchase screen is open, every key goes to it and this panel ignores
		// input.
		if (SceneCanvas.self.game.isbuyMoney) {
			if (SceneCanvas.self.game.buymoney != null) {
				SceneCanvas.self.game.buymoney.keyPressed(gameAction);
			}
			return;
		}

		MyTools.updataOffSet();
		if (state == STATE_MENU) {
			// 8为确认键，1为上，6为下
			if (gameAction == 8 || gameAction == Key.LEFT_SOFT) {
				// A row with children becomes the new parent and the list restarts at index 0. A
				// leaf starts a purchase of its type column with fromState 6, so success returns
				// to this menu.
				short menuId = Tools.str2short(currMenu[currMenuIndex][0]);
				if (haveChild(menuId)) {
					parentId = menuId;
					currMenuIndex = 0;
					updateMenu();
				} else {
					fromState = 6;
					type = Tools.str2byte(currMenu[currMenuIndex][3]);
					getBuyInfotext(type);
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				// upId is the current row's parent. The row with that id is found and its own
				// parent becomes parentId, so the list shows the level that contains upId. A row
				// whose parent is 0 or below closes the panel. currMenuIndex is kept here and
				// updatePan clamps it.
				short upId = Tools.str2short(currMenu[currMenuIndex][1]);
				if (upId > 0) {
					for (int i = 0; menu != null && i < menu.length; i++) {
						if (Tools.str2short(menu[i][0]) == upId) {
							parentId = Tools.str2short(menu[i][1]);
							updateMenu();
						}
					}
				} else {
					close();
				}
			} else if (gameAction == 1) {
				menuPan.upItem(true);
				currMenuIndex = menuPan.selectedIndex;
			} else if (gameAction == 6) {
				menuPan.downItem(true);
				currMenuIndex = menuPan.selectedIndex;
			}
		} else if (state == STATE_BUYINFO) {
			if (gameAction == Key.RIGHT_SOFT) {
				// Backing out is handled as a failed charge with the message 返回, which returns to
				// the menu and suppresses the failure alert.
				chargeResult(1, "返回");
				return;
			} else if (gameAction == Key.LEFT_SOFT || gameAction == 8) {
				if (curBuyInfotext != null) {
					// Confirm pages through the text first; the purchase happens only from the
					// last page.
					if (!curBuyInfotext.isLastPage()) {
						curBuyInfotext.upDownByPage(6);
						return;
					} else {
						// Checks for a free bag slot before any money is taken.
						if (type == smsAllType[2][0]) {
							if (GameData.getEquipSum() >= GameData.equipBoxSum) {
								String note = "包裹中装备格子已满，无法购买，请及时清理";
								SceneCanvas.self
										.showMeg(note, (byte) 0, 0);
								return;
							}
						} else if (type == smsAllType[1][0]) {
							if (GameData.getItemSum() >= GameData.itemBoxSum) {
								String note = "包裹中道具格子已满，无法购买，请及时清理";
								SceneCanvas.self
										.showMeg(note, (byte) 0, 0);
								return;
							}
						}

						// A silver purchase completes at once when GameData.money covers
						// needMoney; otherwise a prompt offers to buy silver. For buyType 1, only
						// type 17 is sent from here, because getBuyInfotext sends the other types
						// without showing this page.
						if (buyType == 2) {
							if (GameData.money < needMoney) {
								String note = "银两不够，是否便捷购买银两？";
								SceneCanvas.self.showMeg(note, (byte) 1, 2);
							} else
								sendSuccess();
						} else {
							if (type == smsAllType[17][0]) {
								String chargingNote = "“御剑飞行”，驾驭飞剑自由翱翔（穿越碰撞，同时不遇敌），并附赠超值属性（"
										+ MySprite.PR_NAME[0] + "最大值+" + (int)flyAddAtkDef[0] + "，"
										+ MySprite.PR_NAME[1] + "最大值+" + (int)flyAddAtkDef[1] + "，"
										+ MySprite.PR_NAME[2] + "+" + (int)flyAddAtkDef[2] + "，"
										+ MySprite.PR_NAME[3] + "+" + (int)flyAddAtkDef[3] + "，"
										+ MySprite.PR_NAME[5] + "+" + (int)flyAddAtkDef[4] + "）";
								send(type, chargingNote, 0, this, needMoney);
							}
						} 
					} 
				}
			} else {
				if (curBuyInfotext != null) {
					curBuyInfotext.upDownByPage(gameAction);
				}
			}
		} else if (state == STATE_BUYOK) {
			if (gameAction == Key.RIGHT_SOFT) {
				// The list is refreshed so that a row just bought up turns magenta.
				updatePan();
				state = STATE_MENU;
				curBuyOkInfotext = null;
			} else {
				if (curBuyOkInfotext != null) {
					curBuyOkInfotext.upDownByPage(gameAction);
				}
			}
		} else if (state == STATE_WAIT) {
			// While a payment runs, keys go to the payment service and MMPay.
			if (SceneCanvas.self.game.smsservice != null)
				SceneCanvas.self.game.smsservice.keyPressed(gameAction);
			MMPay.getInstance().keyPressed(gameAction);
		}

	}

	/**
	 * 绘制超值服务界面
	 * 
	 * @param g
	 */
	public void paint(Graphics g) {
		// Mirrors keyPressed: the silver purchase screen takes over drawing, and otherwise drawing
		// follows the same state field.
		if (SceneCanvas.self.game.isbuyMoney) {
			if (SceneCanvas.self.game.buymoney != null) {
				SceneCanvas.self.game.buymoney.paint(g);
			}
			return;
		}

		SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if (state == STATE_MENU) {
			if (!SceneCanvas.self.showMeg) {
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 
						3, SceneCanvas.self.height - 3, 
						SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
			}

			if (buyType == 2) {
				Tools.drawFontWithShadow(g, "随身商店", SceneCanvas.self.width >> 1, titleY,
						0xB51707, 0xFFFEF0, Graphics.HCENTER|Graphics.TOP);
			} else {
				Tools.drawFontWithShadow(g, "超值服务", SceneCanvas.self.width >> 1, titleY,
						0xB51707, 0xFFFEF0, Graphics.HCENTER|Graphics.TOP);
			}
			if (menuPan != null) {
				menuPan.setRowH_ColumnW(width, Tools.FONT_ROW_SPACE + 2);
				menuPan.setPanArea(x, y, width, height);
				menuPan.paint(g);
			}
			// Maps the selected currMenu row to its menu row by id and stores it in menuIndex,
			// which later purchase steps read.
			for (short i = 0; menu != null && i < menu.length; i++) {
				if (Tools.str2short(menu[i][0]) == Tools
						.str2short(currMenu[currMenuIndex][0])) {
					menuIndex = i;
					break;
				}
			}
			String price = "";
			// A price is shown only for leaf rows in the silver shop that have a buyPrice entry.
			if ((buyType == 2)&&buyPrice != null&& menuIndex < buyPrice.length) {
				short menuId = Tools.str2short(currMenu[currMenuIndex][0]);
				if (!haveChild(menuId)) {
					price = "价格" + buyPrice[menuIndex] + ",";
				}
			}
			MyTools.drawScrollText(g, price + "拥有银两：" + GameData.money, 23,
					SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 4, SceneCanvas.self.width - 46,
					Tools.FONT_ROW_SPACE, 8, 3, 0xFF0000);
		} else if (state == STATE_BUYINFO) {
			if (!SceneCanvas.self.showMeg) {
				MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 
						3, SceneCanvas.self.height - 3, 
						SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
			}
			g.setColor(0xFF);
			g.drawString("说明提示", SceneCanvas.self.width / 2, titleY,
					Graphics.HCENTER | Graphics.TOP);
			int infoY = y;
			int infoH = height;
			if (type == smsAllType[17][0]) {
				if (av != null) {
					av.paint(g);				
					// Advances one frame every third tick. At the last frame the same action
					// restarts until it has played maxPlayCount (3) times. Then the action moves
					// on: through 8 to 11 in a loop when there are more than 4 actions, otherwise
					// through 0 to 3, each placed 80 pixels below y.
					if(SceneCanvas.self.threadStep%3==0){
						if (av.getFrame() < av.getFrameLength() - 1) {
							av.nextFrame(false);
						}else{
							if(playCount<=1){
								if(av.getActLength()>4){
									if(av.getActID()<11)
										av.setAct(av.getActID()+1);
									else
										av.setAct(8);
								}else{
									if(av.getActID()<3)
									av.setAct(av.getActID()+1);
									else
										av.setAct(0);
									if(av.getActID()==0){
										avY=(short)(y+80);
									}
									else if(av.getActID()==1){
										avY=(short)(y+80);
									}
									else if(av.getActID()==2){
										avY=(short)(y+80);
									}
									else if(av.getActID()==3){
										avY=(short)(y+80);
									}
									av.setPosition(SceneCanvas.self.width/2, avY);
								}
								playCount=maxPlayCount;
							}else{
								playCount--;
								av.setFrame(0);
							}
						}
					}
					
					final int infoBlank = 0;
					// The info text starts below the animation, moved down by avH.
					infoY += avH + infoBlank;
					infoH -= avH + infoBlank;
					if(Config.debug)
						av.paintBlock(g);
				}
			}
			
			curBuyInfotext.setPosotion(x, infoY);
			curBuyInfotext.drawTextByPage(g, 0);
			if (buyType == 2) {
				MyTools.drawScrollText(g, "拥有银两：" + GameData.money, 23,
						SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 4, SceneCanvas.self.width - 46,
						Tools.FONT_ROW_SPACE, 8, 3, 0xFF0000);
			}
		} else if (state == STATE_BUYOK) {
			MyTools.drawOkReturn(g, MyTools.RETURN, 
					3, SceneCanvas.self.height - 3, 
					SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
			g.setColor(0xFF);
			g.drawString("购买成功", SceneCanvas.self.width / 2, titleY,
					Graphics.HCENTER | Graphics.TOP);
			// sendSuccess creates curBuyOkInfotext before it switches to this state.
			curBuyOkInfotext.drawTextByPage(g, 0);
		} else if (state == STATE_WAIT) {
			if (SceneCanvas.self.game.smsservice != null)
				SceneCanvas.self.game.smsservice.paint(g);
			MMPay.getInstance().paint(g);
		}

	}	
	
	/**
	 * Shows the reason in a message box. state is not changed, so the user stays in the menu.
	 */
	private void setFailInfo(String failInfo) {
		SceneCanvas.self.showMeg(failInfo, (byte) 0, 0);
	}		

	/**
	 * Applies a completed purchase. Silver is deducted first. Then the branch for type changes
	 * static flags or GameData and adds text to bf. Afterwards the game is saved, the purchase
	 * flags are stored, and the result is shown either as a message, with the panel dropped, or on
	 * the purchase-done page when fromState is 6.
	 */
	private void sendSuccess() {
		if (buyType == 2) {
			GameData.money -= needMoney;
		}
		StringBuffer bf = new StringBuffer();
		bf.append("购买成功！");

		// Type 22 records eventId once, adds 2000 silver and continues the event script with 17;
		// chargeResult uses 16 for a failure.
		if (type == smsAllType[22][0]) {
			if (!Tools.intArrContain(payedEvent, eventId)) {
				payedEvent = Tools.addToShortArr(payedEvent, eventId);
			}
			GameData.money+=20*100;
			SceneCanvas.self.game.eventManager.nextScript(0, 17);
		} else if (type == smsAllType[24][0]) {
			buy_openBox = true;
		} else if (type == smsAllType[21][0]) {
			force_use_equip += 3;
		} else if (type == smsAllType[20][0]) {
			buy_save = true;
		} else if (type == smsAllType[10][0]) {
			// Type 10 marks the artifact selected in the system panel as owned and reloads its
			// image.
			if (GameData.artifacts != null) {
				if (GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex] != null) {
					GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].isHave = true;
					SceneCanvas.self.game.systemPan.loadCurArtifactImg();
					SceneCanvas.self.game.systemPan.artifactNote1 = null;
				}
			}
		} else if (type == smsAllType[13][0]) {
			Artifacts.artifactsCountOfRole += 1;
		} else if (type == smsAllType[0][0]) {
			// Type 0 acts only during a battle: fighting roles get HP and MP refilled to their
			// maximum, 1000 silver is added and a new turn starts.
			if(SceneCanvas.self.game.battle!=null){
				for (byte i = 0 ; i < SceneCanvas.self.game.battle.roles.length; i++) {
					if (GameData.teamRoles[i].battleRole) {
						SceneCanvas.self.game.battle.roles[i].statusData[3] = SceneCanvas.self.game.battle.roles[i].getBattleTotalHPMax();
						SceneCanvas.self.game.battle.roles[i].statusData[5] = SceneCanvas.self.game.battle.roles[i].getBattleTotalMPMax();
					}
				}
				GameData.money+=1000;
				SceneCanvas.self.game.battle.newTurn();
			}
		} else if (type == smsAllType[18][0]) {
			isBuyLvLimit = true;
			SceneCanvas.self.game.battle.win();
		} else if (type == smsAllType[25][0]) {
			clearNadiscondition = true;
		} else if (type == smsAllType[26][0]) {
			nadisMaxLvDoubleUp = true;
		} else if (type == smsAllType[16][0]) {
			learnOtherSeriesSkill = true;
			Skill.readSkillData();
			for (byte i = 0; Skill.skNameArr != null && i < Skill.skNameArr.length; i++) {
				short skillNum = Skill.skNumArr[i];
				short bookNum = Skill.getSkNeedBookNumber(skillNum);
				byte curSeries = Skill.getSeriesType(skillNum);
				if (bookNum == 0 && curSeries != 0) {// 武功无前置书时
					for (byte j = 0; GameData.teamRoles != null && j < GameData.teamRoles.length; j++) {
						if (GameData.teamRoles[j].battleRole) {
							GameData.addSkill(GameData.teamRoles[j], skillNum);
						}
					}
				}
			}
			GameData.updateRoleData(GameData.teamRoles);
		} else if (type == smsAllType[3][0]) {
			// dbExp[2] starts at 1, so the first purchase makes it 2 and later ones stay at
			// maxDbExp (2), while dbExp[1] still counts each purchase. The drop multiplier rises
			// the same way.
			dbExp[1] += 1;
			if (dbExp[2] < maxDbExp) {
				dbExp[2] += 1;
			}

			dbCimelia[1] += 1;
			if (dbCimelia[2] < maxDbExp) {
				dbCimelia[2] += 1;
			}

			bf.append("恭喜！您获得" + dbExp[2] + "倍经验、银两、掉宝");
		} else if (type == smsAllType[4][0]) {
			dbCimelia[1] += 1;
			if (dbCimelia[2] < maxDbExp) {
				dbCimelia[2] += 1;
			}

			bf.append("恭喜！您获得" + dbCimelia[2] + "倍战斗掉率");
		} else if (type == smsAllType[5][0]) {
			dbTraining = true;
			bf.append("（现已开通此功能）");
		} else if (type == smsAllType[6][0]) {
			isNoAmerce = true;
			bf.append("（现已开通此功能）");
			// Type 6 bundles several effects: the no-penalty flag, one more dbLatent[0] purchase,
			// 50 more points per level, and an immediate 50 per statusData[0] for each fighting
			// role (statusData[0] of 10 adds 500 to statusData[27]), plus the type 9, 14 and 5
			// effects.
			dbLatent[0] += 1;
			dbLatent[1] += 50;// dbLatent[1]：升级额外加点
			for (byte i = 0; GameData.teamRoles != null
					&& i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].battleRole) {
					GameData.teamRoles[i].statusData[27] += GameData.teamRoles[i].statusData[0] * 50;
				}
			}
			buyGTimes+=1;
			addSellPrice = true;
			dbTraining=true;
		} else if (type == smsAllType[7][0]) {
			dbLatent[0] += 1;
			dbLatent[1] += 50;
			for (byte i = 0; GameData.teamRoles != null
					&& i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].battleRole) {
					GameData.teamRoles[i].statusData[27] += GameData.teamRoles[i].statusData[0] * 50;
				}
			}
			bf.append("（当前升级可获得" + dbLatent[1] + "点额外"+MySprite.PR_NAME[11]+"点）");
		} else if (type == smsAllType[9][0]) {
			buyGTimes +=1;
			// Each purchase adds 20%; for example, a second purchase shows 40%.
			bf.append("（已将出现“天赐”装备概率提升到" + buyGTimes*20 + "%）");
		} else if (type == smsAllType[12][0]) {
			StringBuffer sb = new StringBuffer("");
			// The number of draws is the selected row's buyCount, cast to byte.
			int aErnieNum = (byte) this.buyCount[menuIndex];
			this.btsErnieGetType = new byte[aErnieNum];
			this.btsErnieGetGrade = new byte[aErnieNum];
			sb.append("恭喜您获得");
			short itemNumberIndex;
			short equipNumberIndex;
			byte uplevel;
			for (short i = 0; i < aErnieNum; i++) {
				// The absolute value of nextInt % 100 is 0 to 99, so the roll is 1 to 100: 1 to 69
				// gives an item, 70 to 92 silver, and 93 to 99 equipment.
				int aErnieType = 100-Math.abs(SceneCanvas.ran.nextInt() % 100);
				byte aErnieGrade;
				if (aErnieType < ItemRate) {
					this.btsErnieGetType[i] = this.SMSFT_ERNIE_GETITEM;
					// length minus the absolute remainder gives 1 to length. For example, a
					// 4-entry list with remainder 3 gives grade 1, which uses entry 0.
					aErnieGrade = (byte) (this.isErnieGetItemList.length - Math.abs(SceneCanvas.ran.nextInt() % this.isErnieGetItemList.length));
					this.btsErnieGetGrade[i] = aErnieGrade;
					itemNumberIndex = GameData.getItemNumberIndex(isErnieGetItemList[this.btsErnieGetGrade[i] - 1]);
					if (itemNumberIndex >= 0) {
						sb.append("道具："+GameData.itemLib[itemNumberIndex]+"1个,");
						GameData.addItem(isErnieGetItemList[this.btsErnieGetGrade[i] - 1], 1);
					}
				} else if (aErnieType < ItemRate+MoneyRate) {
					this.btsErnieGetType[i] = this.SMSFT_ERNIE_GETMONEY;
					aErnieGrade = (byte) (this.isErnieGetMoneyList.length - Math.abs(SceneCanvas.ran.nextInt() % this.isErnieGetMoneyList.length));
					this.btsErnieGetGrade[i] = aErnieGrade;
					sb.append("银两："+this.isErnieGetMoneyList[this.btsErnieGetGrade[i]-1]+",");
					GameData.money+=this.isErnieGetMoneyList[this.btsErnieGetGrade[i]-1];
				} else if (aErnieType < ItemRate + MoneyRate +EquipRate) {
					this.btsErnieGetType[i] = this.SMSFT_ERNIE_GETEQUIP;
					aErnieGrade = (byte) (this.isErnieGetEquipList.length - Math.abs(SceneCanvas.ran.nextInt() % this.isErnieGetEquipList.length));
					this.btsErnieGetGrade[i] = aErnieGrade;
					equipNumberIndex = Equip.getEqNumberIndex(this.isErnieGetEquipList[this.btsErnieGetGrade[i] - 1]);
					if (equipNumberIndex >= 0) {
						sb.append("装备："+Equip.eqNameArr[equipNumberIndex]+"1件,");
						uplevel=-1;
						// Equipment from a draw is added with value 3 for buyType 1 and -1
						// otherwise.
						if(buyType==1)uplevel=3;
						GameData.addEquipToBag(this.isErnieGetEquipList[this.btsErnieGetGrade[i] - 1],uplevel);
					}
				}
			}
			bf.append(sb.toString());
		} else if (type == smsAllType[14][0]) {
			addSellPrice = true;
			bf.append(addSellPrice?"（现已开通此功能）":"");
		} else if (type == smsAllType[1][0]) {
			bf.append("已获得道具“" + (menu[menuIndex][2]) + "”" + buyCount[menuIndex]
					+ "个，请及时保存");
			short itemNum = Tools.str2short(currMenu[currMenuIndex][4]);
			GameData.addItem(itemNum, buyCount[menuIndex]);
		} else if (type == smsAllType[2][0]) {
			bf.append("已获得装备“" + menu[menuIndex][2] + "”" + buyCount[menuIndex]
					+ "个，请及时保存");
			short equipNum = Tools.str2short(currMenu[currMenuIndex][4]);
			// While Equip.eqPro[2] is below 100, a roll of 0 to 69 adds the equipment with value 2
			// and 70 to 99 with value 3; otherwise the value is 3.
			if (Equip.eqPro[2] < 100) {
				int ran=Math.abs(SceneCanvas.ran.nextInt() % 100);
				if (ran<70)
					GameData.addEquipToBag(equipNum, 2);
				else if(ran<100)
					GameData.addEquipToBag(equipNum, 3);
			} else
				GameData.addEquipToBag(equipNum, 3);
		} else if (type == smsAllType[15][0]) {
			bf.append("已获得材料“" + menu[menuIndex][2] + "”" + buyCount[menuIndex]
					+ "个，请及时保存");
			short num = Tools.str2short(currMenu[currMenuIndex][4]);
			GameData.addStuff(num, buyCount[menuIndex]);
		} else if (type == smsAllType[17][0]) {
			buyFlyTimes+=1;
			bf.append("已经学会“御剑飞行”，点击飞行标志开启/关闭");
		} else if (type == smsAllType[18][0]) {
			isBuyLvLimit = true;
		} else if (type == smsAllType[19][0]) {
			// Type 19 adds buyCount levels to each fighting role, recomputes statusData[2] with
			// Battle.getNextExp and has Task.roleUpDate3 write lines for each role into the
			// purchase-done text. That is why the text is created here before the shared code
			// below.
			if (curBuyOkInfotext == null) {
				curBuyOkInfotext = new ColorfulText();
				curBuyOkInfotext.setPosotion(x, y);
				curBuyOkInfotext.setSize(width, height);
			}
			for (byte i = 0; GameData.teamRoles != null
					&& i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].battleRole) {
					GameData.teamRoles[i].statusData[0] += buyCount[menuIndex];
					GameData.teamRoles[i].statusData[2] = Battle
					.getNextExp(GameData.teamRoles[i].statusData[0]);
					
					curBuyOkInfotext.addText(GameData.teamRoles[i].name,null,0xff);
					Task.roleUpDate3(GameData.teamRoles[i],(byte)buyCount[menuIndex],curBuyOkInfotext,0);
				}
			}
			GameData.updateRoleData(GameData.teamRoles);
		} else if (type == smsAllType[20][0]) {
			buy_save = true;
		} else if (type == smsAllType[8][0]) {
			// Type 8 adds buyCount of the selected row as silver.
			GameData.money+=buyCount[menuIndex];
			bf.append("已获得银两 ").append(buyCount[menuIndex]);
		}

		// Every type except 0 saves game slot 0 and adds a note saying so.
		if (type != smsAllType[0][0]) {
			bf.append("|已保存到第1个记录，谢谢支持！");
			GameData.save(0);
		}
		
		savePayData();
		// Outside the menu the panel is removed and the result is shown as a message, except for
		// type 22, which shows none.
		if (fromState != 6) {
			SceneCanvas.self.game.smsPan = null;
			if (type != smsAllType[22][0])
				SceneCanvas.self.showMeg(bf.toString(), (byte) 0, 0);
		} else {
			if (curBuyOkInfotext == null) {
				curBuyOkInfotext = new ColorfulText();
				curBuyOkInfotext.setPosotion(x, y);
				curBuyOkInfotext.setSize(width, height);
			}
			curBuyOkInfotext.addText(bf.toString(), "|", 0xff);
			curBuyOkInfotext.setTextPageCount();
			state = STATE_BUYOK;
		}
		// Returns the game to the state the purchase started from.
		SceneCanvas.self.game.gameState = fromState;
	}
	
	/**
	 * Receives the file text from readData and reads the three prize lists by key; item data is
	 * loaded first.
	 */
	private void initSmsFtModule(String path){
		GameData.readItemData();
		this.isErnieGetMoneyList = Tools.getShortArrProperty(path, "ErnieMoneyList");
		this.isErnieGetItemList = Tools.getShortArrProperty(path, "ErnieGetItemList");
		this.isErnieGetEquipList = Tools.getShortArrProperty(path, "ErnieGetEquipList");
	}
	
	/**
	 * Writes the purchase flags to the GameData.smssave record in the order that loadPayData reads
	 * them; a field added here must be added at the same place there. With no paid events and no
	 * gift totals the record is 40 bytes: 4 for payedTotal, 12 for the two short arrays, then
	 * flags, bytes and counts; each array entry adds 2 more.
	 */
	public static void savePayData() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeInt(payedTotal);
			byte i;
			for (i = 0; i < dbExp.length; i++) {
				dos.writeShort(dbExp[i]);
			}
			for (i = 0; i < dbCimelia.length; i++) {
				dos.writeShort(dbCimelia[i]);
			}

			dos.writeBoolean(dbTraining);
			dos.writeBoolean(isNoAmerce);
			// dbLatent is written as its raw 2 bytes with no length, and loadPayData fills the
			// same 2-byte array.
			dos.write(dbLatent);
			dos.writeShort(buyMoneyTimes);
			dos.writeShort(buyGTimes);
			dos.writeBoolean(addSellPrice);

			int payedEventnum = 0;
			if (payedEvent != null) {
				payedEventnum = payedEvent.length;
			}
			// Each array is written as a length followed by its values, and a null array is
			// written as length 0.
			dos.writeShort(payedEventnum);
			if (payedEventnum > 0) {
				for (i = 0; i < payedEventnum; i++) {
					dos.writeShort(payedEvent[i]);
				}
			}
			dos.writeByte(buyFlyTimes);
			dos.writeBoolean(isBuyLvLimit);

			dos.writeByte(add_atk_def);

			int giftlen = 0;
			if (Gift.totalMoneyArr != null) {
				giftlen = Gift.totalMoneyArr.length;
			}
			dos.writeShort(giftlen);
			if (giftlen > 0) {
				for (i = 0; i < giftlen; i++) {
					dos.writeShort(Gift.totalMoneyArr[i]);
				}
			}

			dos.writeShort(force_use_equip);
			dos.writeBoolean(buy_save);
			dos.writeBoolean(buy_openBox);
			dos.writeByte(Artifacts.artifactsCountOfRole);

			dos.writeBoolean(clearNadiscondition);
			dos.writeBoolean(nadisMaxLvDoubleUp);
			dos.writeBoolean(learnOtherSeriesSkill);

			byte gameData[] = bos.toByteArray();

			GameData.writeDataToRms(GameData.smssave, gameData);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Reads back what savePayData wrote, in the same order. When there is no record nothing
	 * changes and the static defaults remain; for example, dbExp[2] stays 1.
	 */
	public static void loadPayData() {
		byte gameData[] = GameData.readDataFromRms(GameData.smssave);
		if (gameData != null) {
			ByteArrayInputStream bis = new ByteArrayInputStream(gameData);
			DataInputStream dis = new DataInputStream(bis);
			try {
				payedTotal = dis.readInt();
				byte i;
				for (i = 0; i < dbExp.length; i++) {
					dbExp[i] = dis.readShort();
				}
				for (i = 0; i < dbCimelia.length; i++) {
					dbCimelia[i] = dis.readShort();
				}

				dbTraining = dis.readBoolean();
				isNoAmerce = dis.readBoolean();
				dis.read(dbLatent);
				buyMoneyTimes = dis.readShort();
				buyGTimes = dis.readShort();
				addSellPrice = dis.readBoolean();

				int payedEventnum = 0;
				payedEventnum = dis.readShort();
				// A count of 0 leaves payedEvent as it was; Gift.totalMoneyArr below is handled
				// the same way.
				if (payedEventnum > 0) {
					payedEvent = new short[payedEventnum];
					for (i = 0; i < payedEventnum; i++) {
						payedEvent[i] = dis.readShort();
					}
				}
				byte cont = 0;
				cont = dis.readByte();
				buyFlyTimes = cont;

				isBuyLvLimit = dis.readBoolean();

				cont = dis.readByte();
				add_atk_def = cont;

				int giftlen = 0;
				giftlen = dis.readShort();
				if (giftlen > 0) {
					Gift.totalMoneyArr = new short[giftlen];
					for (i = 0; i < giftlen; i++) {
						Gift.totalMoneyArr[i] = dis.readShort();
					}
				}

				force_use_equip = dis.readShort();
				buy_save = dis.readBoolean();
				buy_openBox = dis.readBoolean();
				Artifacts.artifactsCountOfRole = dis.readByte();

				clearNadiscondition = dis.readBoolean();
				nadisMaxLvDoubleUp = dis.readBoolean();
				learnOtherSeriesSkill = dis.readBoolean();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when a capped or one-time purchase has reached its limit; updatePan colours such rows
	 * magenta. Types not listed here return false.
	 */
	private boolean isBuyed(byte type) {
		boolean isbuyed = false;
		if (type == smsAllType[3][0]) {
			if (dbExp[2] >= maxDbExp)
				isbuyed = true;
		} else if (type == smsAllType[4][0]) {
			if (dbCimelia[2] >= maxDbExp)
				isbuyed = true;
		} else if (type == smsAllType[5][0]) {
			if (dbTraining)
				isbuyed = true;
		} else if (type == smsAllType[6][0]) {
			if (isNoAmerce)
				isbuyed = true;
		}
		else if (type == smsAllType[7][0]) {
			if (dbLatent[0] >= buyAddPrTimes)
				isbuyed = true;
		} else if (type == smsAllType[9][0]) {
			if (buyGTimes >= buyEquipRandTimes)
				isbuyed = true;
		} else if (type == smsAllType[14][0]) {
			if (addSellPrice)
				isbuyed = true;
		} else if (type == smsAllType[17][0]) {
			if (buyFlyTimes >= buyFlyMaxTimes)
				isbuyed = true;
		} else if (type == smsAllType[18][0]) {
			if (isBuyLvLimit)
				isbuyed = true;
		} else if (type == smsAllType[20][0]) {
			if ((buy_save))
				isbuyed = true;
		}
		return isbuyed;
	}

	static final byte buyFlyMaxTimes = 1;	

	/**
	 * 调用支付
	 * 
	 * @param chargingType
	 */
	public static void send(byte chargingType, String chargingNote, int from,
			PayListener listener, int chargingPointPrice) {
		// Starts a payment for chargingType. from chooses the listener class: 0 means this panel
		// and anything else means BuyMoney. With SmsConfig.useFreeCode, or once payedTotal reaches
		// a positive SmsConfig.maxPayTotal, the purchase is granted at once without any payment
		// screen.
		if (listener == null) {
			return;
		}
		if (SmsConfig.useFreeCode) {
			if (from == 0) {
				((SmsPan) listener).sendSuccess();
			} else {
				((BuyMoney) listener).getMoney();
			}
			return;
		}

		if (SmsConfig.maxPayTotal > 0) {
			if (payedTotal >= SmsConfig.maxPayTotal || SmsConfig.maxPayTotal <= 0) { 
				if (from == 0) {
					((SmsPan) listener).sendSuccess();
				} else {
					((BuyMoney) listener).getMoney();
				}
				return;
			}
		}

		String chargingIndex;
		// Pads column 1 to two digits: row 0 holds 2, giving "02", and row 3 holds 13, giving
		// "13".
		if (smsAllType[chargingType][1] < 10) {
			chargingIndex = "0" + smsAllType[chargingType][1];
		} else {
			chargingIndex = "" + smsAllType[chargingType][1];
		}
		// Each payment gets a new PayCenter in game.smsservice, and chargeResult clears it.
		SceneCanvas.self.game.smsservice = new PayCenter(Main.self, SceneCanvas.self.width, SceneCanvas.self.height);

		// These device models get swapped soft buttons.
		if (Config.model.equals("E2")
				|| Config.model.equals("E398")
				|| Config.model.equals("L7")
				|| Config.model.equals("L6")
				|| Config.model.equals("K1")
				|| Config.model.equals("V8")
				|| Config.model.equals("V600")) {
			SceneCanvas.self.game.smsservice.setSwapSoftButton(true);
		}

		// 计费
		String[] cmdArr = {"30000269964001"};
		
		if (chargingType == smsAllType[8][0]) {
			cmdArr[0]="30000269964001";
		} else if (chargingType == smsAllType[17][0]) {
			cmdArr[0]="30000269964002";
		} else if (chargingType == smsAllType[19][0]) {
			cmdArr[0]="30000269964003";
		} else if (chargingType == smsAllType[3][0]) {
			cmdArr[0]="30000269964004";
			chargingPointPrice=4;
		} else if (chargingType == smsAllType[4][0]) {

		} else if (chargingType == smsAllType[6][0]) {
			cmdArr[0]="30000269964005";
			chargingPointPrice=8;
		} else if (chargingType == smsAllType[7][0]) {

		} else if (chargingType == smsAllType[9][0]) {

		} else if (chargingType == smsAllType[14][0]) {

		} else if (chargingType == smsAllType[5][0]) {

		} else if (chargingType == smsAllType[0][0]) {
			cmdArr[0]="30000269964006";
		} else if (chargingType == smsAllType[18][0]) {
			cmdArr[0]="30000269964007";
		} else if (chargingType == smsAllType[25][0]) {
			cmdArr[0]="30000269964008";
		} else if (chargingType == smsAllType[22][0]) {
			cmdArr[0]="30000269964009";
			chargingPointPrice=4;
		} else if (chargingType == smsAllType[26][0]) {
			cmdArr[0]="30000269964010";
		} 

		MMPay.pay(chargingPointPrice, chargingNote, cmdArr[0], listener);
		// The listener waits for chargeResult: STATE_WAIT for this panel and state 3 for BuyMoney.
		if (from == 0) {
			((SmsPan) listener).state = STATE_WAIT;
		} else {
			((BuyMoney) listener).state = 3;
		}

	}
	
	/**
	 * 计费结果，0为成功
	 * 
	 * @param result
	 * @see PayListener#chargeResult(int, String)
	 */
	public void chargeResult(int result, String msg) {
		// Called with the payment outcome, where 0 means paid; on success payedTotal grows by
		// needMoney before the effect is applied.
		if (result == 0) {
			payedTotal += needMoney;
			this.sendSuccess();
			
		} else {
			// A purchase started outside the menu drops the animation and the panel; one started
			// from the menu goes back to the menu.
			if(fromState!=6){
				if(SceneCanvas.self.game.smsPan.av!=null){
					SceneCanvas.self.game.smsPan.av = null;
					if(Config.isClearPool){Pool.clear(0);}
				}
				SceneCanvas.self.game.smsPan = null;
			}else{
				state = STATE_MENU;
			}

			SceneCanvas.self.game.gameState = fromState;
			// Follow-ups on failure: the event script continues with 16 for type 22, type 0 loses
			// the battle, and type 18 wins it, as its success does.
			if (type == smsAllType[22][0]) {
				SceneCanvas.self.game.eventManager.nextScript(0, 16);
			} else if (type == smsAllType[0][0]) {
				SceneCanvas.self.game.battle.lose();
			} else if (type == smsAllType[18][0]){ 
				SceneCanvas.self.game.battle.win();
			}
			// keyPressed passes 返回 when backing out; any other message raises the failure alert.
			if(!msg.equals("返回")){
				SceneCanvas.self.showAlert("购买失败", true);
			}
		}
		// Runs after both outcomes.
		SceneCanvas.self.game.smsservice = null;
		SceneCanvas.self.game.isIngore = true;
		
	}
	
	/**
	 * Prepares a purchase of type. It builds the description and refuses capped or already owned
	 * purchases with a message. Otherwise it shows the info page or, for buyType 1 other than type
	 * 17, sends the payment at once. Type 8 opens the BuyMoney screen instead.
	 */
	public void getBuyInfotext(byte type) {
		StringBuffer bf = new StringBuffer();
		// Text sources in order: external; the note for menuIndex, which is skipped for type 17
		// because it builds its own text; then the description of the item, equipment or material
		// numbered in column 4.
		if (external != null && !external.equals("")) {
			bf.append(external);
		} else if (!(note == null || menuIndex >= note.length || "".equals(note[menuIndex]))) {
			if (type != smsAllType[17][0]) {
				bf.append(note[menuIndex]);
			}
		} else {
			short num = Tools.str2short(currMenu[currMenuIndex][4]);
			if (type == smsAllType[1][0]) {
				short itemNumberIndex = GameData.getItemNumberIndex(num);
				if (itemNumberIndex >= 0) {
					bf.append(GameData.itemNote[itemNumberIndex]);
				}
			} else if (type == smsAllType[2][0]) {
				short equipNumberIndex = Equip.getEqNumberIndex(num);
				if (equipNumberIndex >= 0) {
					bf.append(Equip.eqNoteArr[equipNumberIndex]);
				}
			} else if (type == smsAllType[15][0]) {
				bf.append(GameData.stuffNote[num/10]);
			} 
		}
		if(type==smsAllType[3][0]){
			// For example, with dbExp[2] at 1 the text offers 2 times, and at 2 (maxDbExp) the
			// purchase is refused.
			if(dbExp[2]>1){
				bf.append("当前拥有"+dbExp[2]+"倍战斗经验");
			}
			if(dbExp[2]>=maxDbExp){
				String failInfo = "您当前有最高的"+dbExp[2]+"倍战斗经验，不用再买了！";
				setFailInfo(failInfo);
				return;
			}
			bf.append("\n本次购买将获得"+(dbExp[2]+1)+"倍战斗经验");
		}else if(type==smsAllType[4][0]){
			if(dbCimelia[2]>1){
				bf.append("当前拥有"+dbCimelia[2]+"倍战斗掉率");
			}
			if(dbCimelia[2]>=maxDbExp){
				String failInfo = "您当前有最高的"+dbCimelia[2]+"倍战斗掉率，不用再买了！";
				setFailInfo(failInfo);
				return;
			}
			bf.append("\n本次购买将获得"+(dbCimelia[2]+1)+"倍战斗掉率");	
		}else if(type==smsAllType[5][0]){
			if (dbTraining) {
				setFailInfo("您已开通此功能。");
				return;
			}
		}else if (type == smsAllType[6][0]) {
			if (isNoAmerce) {
				setFailInfo("您已开通此功能。");
				return;
			}
		}else if (type == smsAllType[7][0]) {
			if (dbLatent[0] >= buyAddPrTimes) {
				String failInfo = "抱歉，此功能最多购买" + buyAddPrTimes + "次";
				setFailInfo(failInfo);
				return;
			}
			bf.append(dbLatent[0] > 0 ? ("（当前升级可获得"+ dbLatent[1]+"点额外"
                    +MySprite.PR_NAME[11]+"点）") : "" );
		} else if (type == smsAllType[8][0])	{
			// The BuyMoney screen is created once with 8000 and 0 and reused, being re-initialised
			// on each visit.
			if(SceneCanvas.self.game.buymoney==null)
				SceneCanvas.self.game.buymoney=new BuyMoney(8000,0);
			SceneCanvas.self.game.buymoney.init();
			SceneCanvas.self.game.isbuyMoney=true;
			return;
		}  else if (type == smsAllType[9][0]) {
			if (buyGTimes >= buyEquipRandTimes) {
				String failInfo = "您当前出现“天赐”装备概率已到"+buyGTimes*20+"%，不能再买了！";
				setFailInfo(failInfo);
				return;
			}
			bf.append("（本次购买可将出现“天赐”装备概率增加到" + (buyGTimes * 20 + 20) + "%）");
		}else if(type == smsAllType[14][0]){
			if(addSellPrice){
				this.setFailInfo("您已开通此功能。");
				return;
			}
		} else if(type == smsAllType[17][0]){
			if(buyFlyTimes>=buyFlyMaxTimes){
				String failInfo = "您已有神功“御剑飞行”，不用再买了！";
				setFailInfo(failInfo);
				return;
			}
			// Loads the flight animation, raises avH to 95 and centres it 80 pixels below y; paint
			// animates it on the info page.
			av= new Animate();
			av.readFile("/av/yujian03.av", "/av/pics",0);
			avH=95;
			av.setAct(0);
			avY=(short)(y+80);
			av.setPosition(SceneCanvas.self.width>>1, avY);

			if (fromState == 6) {
				bf.append("“御剑飞行”，驾驭飞剑自由翱翔（穿越碰撞，同时不遇敌），并增加全队人员（包括后面加入队伍的人）"
						+ MySprite.PR_NAME[0] + "最大值" + (int)flyAddAtkDef[0] + "，"
						+ MySprite.PR_NAME[1] + "最大值" + (int)flyAddAtkDef[1] + "，"
						+ MySprite.PR_NAME[2] + (int)flyAddAtkDef[2] + "，"
						+ MySprite.PR_NAME[3] + (int)flyAddAtkDef[3] + "，"
						+ MySprite.PR_NAME[5] + (int)flyAddAtkDef[4]);
			}
		} else if(type == smsAllType[18][0]){
			if(isBuyLvLimit){
				this.setFailInfo("您已开通此功能。");
				return;
			}
		} else if(type == smsAllType[20][0]){
			if(buy_save){
				this.setFailInfo("您已开通此功能。");
				return;
			}
		} else if(type == smsAllType[12][0]){
			// For example, with 20 equipment slots, 18 used and 5 draws, the message reports 2
			// left and asks for 5 to be cleared.
			if(GameData.getEquipSum()+buyCount[menuIndex]>GameData.equipBoxSum){
				StringBuffer notebf=new StringBuffer();
				notebf.append("包裹中装备格子");
				if(GameData.equipBoxSum-GameData.getEquipSum()>0)
					notebf.append("剩").append(GameData.equipBoxSum-GameData.getEquipSum()).append("格");
				else
					notebf.append("已满");
				notebf.append("，请清理出").append(buyCount[menuIndex]).append("格子再来吧");
				setFailInfo(notebf.toString());
				return;
			}  
		}
		
		// The silver price comes from buyPrice only for purchases started from the menu.
		if(fromState==6 && buyPrice!=null){
				needMoney = buyPrice[menuIndex];
			}
		
		boolean isEnterBuyInfoState=true;
		int infoH=height;
		// For buyType 1, needMoney is 2, and types other than 17 skip the info page and go
		// straight to send with the text as the charging note.
		if (buyType == 1) {// 如果是购买短信
			needMoney = 2;
			if (type == smsAllType[17][0]) {		
			} else {
				send(type, bf.toString(), 0, this, needMoney);
				return;
			}
			if (type == smsAllType[17][0] && av!= null){
				infoH -= avH;
			}
		}

		if(isEnterBuyInfoState){
			curBuyInfotext = new ColorfulText();
			curBuyInfotext.setPosotion(x, y);
			curBuyInfotext.setSize(width,infoH);
			// "\n" splits the text into lines. The silver shop adds a cost line, and paging is
			// computed before the state switches.
			curBuyInfotext.addText(bf.toString(), "\n", 0xff);
			if(this.buyType==2){
				curBuyInfotext.addText("需花费银两："+needMoney, null, 0);
			}
			curBuyInfotext.setTextPageCount();
			state = STATE_BUYINFO;
		}
	}

	/**
	 * Has no body; calling it has no effect.
	 */
	public void saveBuyInfo(String info) {
	}

}

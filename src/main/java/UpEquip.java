/*
 * Runs the equipment-forging screen: the player picks one bag item of type eType, fills three
 * material slots from the materials of type upEuipType, and then asks to forge. The field viewTag
 * switches between the main form and two pop-up pickers, and chooseIndex tracks the focused row of
 * the form. Chosen items are taken out of the GameData bag while this screen holds them, and they
 * go back when replaced or when the screen is left. The host calls init first, then feeds paint
 * and keyPressed. While the game's buy-money overlay is active, both calls are passed to that
 * overlay instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 强化装备, 强化装备选择 */
public final class UpEquip {
	/** 装备的类型 */
	byte eType;

	/** 所要强化的装备. */
	Equip updateEquip;

	/**
	 * Rebuilt by initUpEquips from realEquipInBag[eType]; each row's item id is the equipment id.
	 */
	private ScrollPan equipPansOfUp;// 背包所有装备滚动

	/**
	 * Rebuilt by initUpEquips in the same order as GameData.stuff[upEuipType], so a row's
	 * selectedIndex is also an index into that array.
	 */
	private ScrollPan stuffPansOfUp;// 所有材料滚动

	private final byte view_chooseOFupequip = 1; // 选择锻造装备

	private final byte view_choose_upequip_replace = 2;// 选择背包装备面板

	private final byte view_stuff_replace = 3;// 选择材料面板
	/** 选择什么 */
	byte chooseIndex;

	/** 1 view_chooseOFupequip 2 view_choose_upequip_replace 3 view_stuff_replace */
	private byte viewTag;

	/**
	 * Material codes per slot, 0 meaning empty. A code splits as code / 10 for the index into
	 * stuffLib, stuffIcon and stuffNote, and code % 10 for quality 1 to 3. For example, 42 gives
	 * entry 4 with quality 2, shown as "(普通)" in wordsColor[1].
	 */
	short[] chooseStuff = new short[3];

	private Image wenzi07;
	private Image wenzi09;
	private Image numImg;
	private byte numImgW;
	private byte numImgH;
	/**
	 * Evaluates to 5 rows: the equipment row, the three material slots and the forge button.
	 */
	private byte maxChooseCount = (byte) (chooseStuff.length + 2);

	/** 该锻造装备的类型编号 */
	byte upEuipType;

	public UpEquip() {
	}

	/**
	 * Loads item data and rebuilds both picker lists before the first paint, and always starts in
	 * the main form. The title images load only while still null, so a repeated init keeps them.
	 * The pool is cleared both before and after loading when Config.isClearPool is set.
	 */
	public void init() {
		if (Config.isClearPool)
			Pool.clearAll();
		GameData.readItemData();
		initUpEquips();
		if (wenzi07 == null)
			wenzi07 = Pool.getImageFromPool("/sys/wenzi07.png", 1);
		if (wenzi09 == null)
			wenzi09 = Pool.getImageFromPool("/sys/wenzi09.png", 1);
		// Caches the first number-image set and its cell size, which drawUpdateEquip uses to draw
		// the slot numbers 1 to 3.
		MyTools.loadNumberImg(1);
		numImg = MyTools.num1;
		numImgW = MyTools.num1W;
		numImgH = MyTools.num1H;
		viewTag = view_chooseOFupequip;
		if (Config.isClearPool)
			Pool.clearAll();
	}

	public void paint(Graphics g) {
		if (SceneCanvas.self.game.isbuyMoney) {
			if (SceneCanvas.self.game.buymoney != null) {
				SceneCanvas.self.game.buymoney.paint(g);
			}
		} else {
			drawUpdateEquip(g);
		}
	}

	public void keyPressed(int gameAction) {
		try {
			if (SceneCanvas.self.game.isbuyMoney) {
				if (SceneCanvas.self.game.buymoney != null) {
					SceneCanvas.self.game.buymoney.keyPressed(gameAction);
				}
			} else {
				logicOfUpEquip(gameAction);
			}
		} catch (Exception e) {
			// Any exception from input handling is printed and swallowed, so the screen stays open
			// in whatever state it had reached.
			e.printStackTrace();
		}
	}

	/** 初始化装备与材料滚动面板 */
	private void initUpEquips() {
		// The panels are created once and then only emptied on later calls. This lets the pickers
		// be refreshed every time they open, after items have been removed from or returned to the
		// bag.
		if (equipPansOfUp == null) {
			equipPansOfUp = new ScrollPan();
			equipPansOfUp.showtype = Config.pansShowType;
			equipPansOfUp.type = 0;
		} else
			equipPansOfUp.clearItem();
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		short ClipIndex = 0;
		for (short i = 0; GameData.realEquipInBag != null
				&& GameData.realEquipInBag[eType] != null
				&& i < GameData.realEquipInBag[eType].length; i++) {
			short equipNumberIndex = Equip
					.getEqNumberIndex(GameData.realEquipInBag[eType][i].number);
			if (equipNumberIndex >= 0) {
				if (Equip.eqIconArr != null) {
					byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
					icon = Equip.getIconImg(iconNum);
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					// Icon table entries are 1-based frame numbers, while drawClipImg takes a
					// 0-based clip index.
					ClipIndex = (short) (Equip.eqIconArr[equipNumberIndex][1] - 1);
				}
				// Row label is name + "+" + level, e.g. "name+3". The item count is fixed at 1
				// because each piece of equipment is unique, and the text colour comes from
				// eqRank, which runs from 1.
				equipPansOfUp.addItem(Equip.eqNameArr[equipNumberIndex] + "+"
						+ GameData.realEquipInBag[eType][i].level, icon, clipw,
						cliph, ClipIndex
						, GameData.realEquipInBag[eType][i].id, 1,
						Equip.wordsColor[GameData.realEquipInBag[eType][i].eqRank - 1]);
			}
		}
		if (equipPansOfUp.getSize() > 0)
			equipPansOfUp.selectedIndex = 0;

		if (stuffPansOfUp == null) {
			stuffPansOfUp = new ScrollPan();
			stuffPansOfUp.showtype = Config.pansShowType;
			stuffPansOfUp.type = 1;
		} else
			stuffPansOfUp.clearItem();
		for (byte i = 0; GameData.stuff != null && GameData.stuff[upEuipType] != null
				&& i < GameData.stuff[upEuipType].length; i++) {
			if (GameData.stuffIcon != null) {
				byte iconNum = GameData.stuffIcon[GameData.stuff[upEuipType][i][0] / 10][0];
				icon = Equip.getIconImg(iconNum);
				clipw = Equip.getIconClipWH(iconNum)[0];
				cliph = Equip.getIconClipWH(iconNum)[1];
				ClipIndex = (short) (GameData.stuffIcon[GameData.stuff[upEuipType][i][0] / 10][1] - 1);
			}
			// The last digit of the material code is its quality; the tens part selects the name
			// and icon.
			byte pinzhi = (byte) (GameData.stuff[upEuipType][i][0] % 10);
			String pinzhistr = "";
			if (pinzhi == 1) {
				pinzhistr = "(劣质)";
			} else if (pinzhi == 2) {
				pinzhistr = "(普通)";
			} else if (pinzhi == 3) {
				pinzhistr = "(优质)";
			}

			// The row id is the full material code, so drawUpdateEquip can later look up the
			// matching bag entry. The count comes from the second column of the stuff entry.
			stuffPansOfUp.addItem(GameData.stuffLib[GameData.stuff[upEuipType][i][0] / 10] + pinzhistr,
					icon, clipw,
					cliph, ClipIndex
					, GameData.stuff[upEuipType][i][0], GameData.stuff[upEuipType][i][1],
					Equip.wordsColor[pinzhi - 1]);

		}
		if (stuffPansOfUp.getSize() > 0)
			stuffPansOfUp.selectedIndex = 0;
	}

	/**
	 * Height of the bottom note strip. On screens at least 320 tall, drawUpdateEquip raises it to
	 * two text rows plus padding.
	 */
	private int bg3H = Tools.FONT_ROW_SPACE + 6;

	/** 绘画锻造装备面板 */
	private void drawUpdateEquip(Graphics g) {
		byte space = 4;
		// Tall screens get a taller note strip and wider spacing between rows.
		if (SceneCanvas.self.height >= 320) {
			bg3H = (Tools.FONT_ROW_SPACE + 2) * 2 + 6;
			space = 8;
		}
		SystemPan.drawBG2(g, 0, 0, SceneCanvas.self.width,
				(SceneCanvas.self.height - bg3H));
		SystemPan.drawBG3(g, 0, (SceneCanvas.self.height - bg3H),
				SceneCanvas.self.width, bg3H);

		SystemPan.drawFrame3(g, 0, (SceneCanvas.self.height - bg3H - 16),
				SceneCanvas.self.width, 16);

		SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width,
				SceneCanvas.self.height);

		if (!SceneCanvas.self.showMeg) {
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3,
					SceneCanvas.self.height - 3, SceneCanvas.self.width - 3,
					SceneCanvas.self.height - 3);
		}
		// =========选择装备=========
		int color1 = 0xffe25c;
		int color2 = 0xee7217;
		int baseX = 8;
		int baseY = 5;
		int baseW = SceneCanvas.self.width - 16;
		int equipTitleY = baseY;
		if (wenzi07 != null) {
			g.drawImage(wenzi07, SceneCanvas.self.width / 2, baseY,
					Graphics.HCENTER | Graphics.TOP);
			equipTitleY = equipTitleY + wenzi07.getHeight() + space;
		}

		int baoshiH = Tools.FONT_ROW_SPACE + space;// 背包物品高度
		Tools.drawFontWithShadow(g, "选择装备", SceneCanvas.self.width / 2, equipTitleY,
				color1, color2, Graphics.HCENTER | Graphics.TOP);
		// 装备名称，宝石物品栏
		int baoshiX = baseX + space;
		// Layout flows downward: title image, "选择装备" caption, equipment row, material caption,
		// three slot rows, forge image. Each row is baoshiH tall, and icons and text are centred
		// in it.
		int baoshiY = equipTitleY + Tools.FONT_ROW_SPACE + space;
		if (updateEquip != null) {
			short equipNumberIndex = Equip
					.getEqNumberIndex(updateEquip.number);
			if (equipNumberIndex >= 0) {
				byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
				Image icon = Equip.getIconImg(iconNum);
				byte clipw = 0;
				if (icon != null) {
					clipw = Equip.getIconClipWH(iconNum)[0];
					byte cliph = Equip.getIconClipWH(iconNum)[1];
					short ClipIndex = (short) (Equip.eqIconArr[equipNumberIndex][1] - 1);
					// 绘画装备
					Tools.drawClipImg(g, icon, clipw, cliph, ClipIndex,
							baoshiX, baoshiY + (baoshiH - cliph) / 2,
							Graphics.LEFT | Graphics.TOP, 0);
				}
				g.setColor(Equip.wordsColor[updateEquip.eqRank - 1]);
				g.drawString(
						Equip.eqNameArr[equipNumberIndex] + "+"
								+ updateEquip.level, baoshiX + 2 + clipw,
						baoshiY + (baoshiH - Tools.FONT_ROW_SPACE) / 2,
						Graphics.LEFT | Graphics.TOP);

			}
		}
		SystemPan.drawSpecialLine(g, baseX, baoshiY + baoshiH, baseW);
		if (chooseIndex == 0)
			SystemPan.drawSelectedFrame(g, baseX, baoshiY, baseW, baoshiH);
		// =========选择材料=================
		int cailiaoTileY = baoshiY + baoshiH + space;
		Tools.drawFontWithShadow2(g, "选择材料", SceneCanvas.self.width / 2,
				cailiaoTileY, color1, color2, Graphics.HCENTER | Graphics.TOP);

		int cailiaoY = cailiaoTileY + Tools.FONT_ROW_SPACE + space;
		// Runs i from 1 so the drawn number and the chooseIndex compared below both match the
		// focus row numbering, while index addresses the slot array.
		for (byte i = 1; chooseStuff != null && i <= chooseStuff.length; i++) {
			byte index = (byte) (i - 1);
			int cailiaoY1 = cailiaoY + index * (baoshiH + space);

			Tools.drawNumberImage(g,
									i,
				baoshiX, cailiaoY1
									+ (baoshiH - numImgH) / 2,

									numImg, numImgW, numImgH
									, Graphics.LEFT | Graphics.TOP);

			SystemPan.drawSpecialLine(g, baseX, cailiaoY1 + baoshiH, baseW);
			if (chooseStuff[index] > 0) {
				byte iconNum = GameData.stuffIcon[chooseStuff[index] / 10][0];
				Image icon = Equip.getIconImg(iconNum);
				byte clipw = 0;
				if (icon != null) {
					clipw = Equip.getIconClipWH(iconNum)[0];
					byte cliph = Equip.getIconClipWH(iconNum)[1];
					short ClipIndex = (short) (GameData.stuffIcon[chooseStuff[index] / 10][1] - 1);
					// 绘画材料
					Tools.drawClipImg(g, icon, clipw, cliph, ClipIndex, numImgW
							+ baoshiX + 2, cailiaoY1 + (baoshiH - cliph) / 2,
							Graphics.LEFT | Graphics.TOP, 0);
				}
				byte pinzhi = (byte) (chooseStuff[index] % 10);
				String pinzhistr = "(劣质)";

				if (pinzhi == 2) {
					pinzhistr = "(普通)";
				} else if (pinzhi == 3) {
					pinzhistr = "(优质)";
				}
				g.setColor(Equip.wordsColor[pinzhi - 1]);
				g.drawString(GameData.stuffLib[chooseStuff[index] / 10] + pinzhistr,
						 baoshiX + numImgW + 2 + clipw + 2,
						 cailiaoY1 + (baoshiH - Tools.FONT_ROW_SPACE)
							/ 2,
						 Graphics.LEFT | Graphics.TOP);
			}
			if (chooseIndex == i)
				SystemPan.drawSelectedFrame(g, baseX, cailiaoY1, baseW,
						baoshiH);
		}
		// wenzi09 holds two frames stacked vertically. Frame 0 is drawn when the forge button
		// (chooseIndex 4) has focus, and frame 1 otherwise.
		int upTilteY = cailiaoY + chooseStuff.length * (baoshiH + space);
		if (wenzi09 != null) {
			byte index = (byte) (chooseIndex == maxChooseCount - 1 ? 0 : 1);
			Tools.drawClipImg(g, wenzi09, wenzi09.getWidth(), wenzi09
					.getHeight() >> 1, index, SceneCanvas.self.width / 2,
					upTilteY, Graphics.HCENTER | Graphics.TOP, 0);
		}

		// =============绘画面板============
		short FrameW = (short) ((SceneCanvas.self.width / 3) * 2);
		short FrameH = (short) ((SceneCanvas.self.height / 3) * 2);
		short FrameX = (short) ((SceneCanvas.self.width - FrameW) / 2);
		short FrameY = (short) ((SceneCanvas.self.height - FrameH) / 2);
		ScrollPan drawPan = null;
		if (viewTag == view_choose_upequip_replace)
			drawPan = equipPansOfUp;
		else if (viewTag == view_stuff_replace)
			drawPan = stuffPansOfUp;
		if (drawPan != null) {
			SystemPan.drawBG1(g, FrameX, FrameY, FrameW, FrameH);
			SystemPan.drawFrame1(g, FrameX, FrameY, FrameW, FrameH);

			drawPan.setRowH_ColumnW(FrameW, Tools.FONT_ROW_SPACE + 2);
			drawPan.setPanArea(FrameX, FrameY, FrameW, FrameH);
			drawPan.paint(g);
		}
		// =========说明文字========
		StringBuffer note = new StringBuffer();
		int color = 0x373737;
		// The note text and colour follow the current focus: details of the held equipment or a
		// prompt for row 0, quality and description for a filled slot, and a forge prompt for the
		// last row.
		if (viewTag == view_chooseOFupequip) {
			if (chooseIndex == 0) {
				if (updateEquip != null) {
					note.append(updateEquip.getEqInfo(null,
							1));
					color = Equip.wordsColor[updateEquip.eqRank - 1];
				}
				else
					note.append("请按中间键选一件锻造的装备");
			} else if (chooseIndex >= 1 && chooseIndex <= maxChooseCount - 2) {
				if (chooseStuff != null && chooseStuff[chooseIndex - 1] > 0){
					byte pinzhi = (byte) (chooseStuff[chooseIndex - 1] % 10);
					color = Equip.wordsColor[pinzhi - 1];
					String pinzhistr = "";
					if (pinzhi == 1) {
						pinzhistr = "(劣质)";
					} else if (pinzhi == 2) {
						pinzhistr = "(普通)";
					} else if (pinzhi == 3) {
						pinzhistr = "(优质)";
					}

					note.append(pinzhistr + "，" + GameData.stuffNote[chooseStuff[chooseIndex - 1] / 10]);
				}
				else
					note.append("请按中间键选一个锻造的材料");
			} else if (chooseIndex == maxChooseCount - 1)
				note.append("请按中间键锻造装备");
		} else if (viewTag == view_choose_upequip_replace) {
			short curEquipId;
			if (GameData.realEquipInBag != null) {
				curEquipId = equipPansOfUp.getSelectedItemId();
				Equip curEquip = GameData.getEquip(curEquipId);
				if(curEquip != null)
				{
					note.append(curEquip.getEqInfo(null
							, 1));
					color = Equip.wordsColor[curEquip.eqRank - 1];
				}
			}
		} else if (viewTag == view_stuff_replace) {
			// Finds the bag entry whose code equals the highlighted picker row's id, so the note
			// shows that material's quality and description.
			if (GameData.stuff != null && GameData.stuff[upEuipType] != null
					&& GameData.stuff[upEuipType].length > 0) {
				int id = stuffPansOfUp.getSelectedItemId();
				int removeIndex = -1;
				for (int i = 0; i < GameData.stuff[upEuipType].length; i++) {
					if (GameData.stuff[upEuipType][i][0] == id) {
						removeIndex = i;
						break;
					}
				}
				byte pinzhi = (byte) (GameData.stuff[upEuipType][removeIndex][0] % 10);
				color = Equip.wordsColor[pinzhi - 1];
				String pinzhistr = "";
				if (pinzhi == 1) {
					pinzhistr = "(劣质)";
				} else if (pinzhi == 2) {
					pinzhistr = "(普通)";
				} else if (pinzhi == 3) {
					pinzhistr = "(优质)";
				}
				note.append(pinzhistr + "，").append(GameData.stuffNote[GameData.stuff[upEuipType][removeIndex][0] / 10]);
			}
		}
		g.setColor(color);
		SystemPan.drawScrollNote(g, note.toString(), SceneCanvas.self.height
				- bg3H, SceneCanvas.self.width, SceneCanvas.self.height);
	}

	/** 锻造装备面板的逻辑 */
	private void logicOfUpEquip(int gameAction) {
		// Called on every key press before the view-specific handling.
		MyTools.updataOffSet();
		if (viewTag == view_chooseOFupequip) {
			// FIRE confirms the same as the left soft key. UP and DOWN wrap between row 0 and the
			// last row.
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				if (chooseIndex == 0) {
					if (updateEquip == null
							&& (GameData.realEquipInBag == null || GameData.realEquipInBag[eType] == null))
						SceneCanvas.self.showAlert("包中无" + Equip.equipTypeNames[eType],
								true);
					else {
						initUpEquips();
						viewTag = view_choose_upequip_replace;
					}
				} else if (chooseIndex >= 1
						&& chooseIndex <= maxChooseCount - 2) {
					// A slot opens the picker if it already holds something, since the picker can
					// swap it, or if the bag has any material of upEuipType.
					if (chooseStuff[chooseIndex - 1] > 0
							|| (GameData.stuff[upEuipType] != null && GameData.stuff[upEuipType].length > 0)) {
						initUpEquips();
						viewTag = view_stuff_replace;
					} else {
						if (upEuipType == 0)
							SceneCanvas.self.showAlert("包中无矿石", true);
						else if (upEuipType == 1)
							SceneCanvas.self.showAlert("包中无毛皮", true);
						else if (upEuipType == 2)
							SceneCanvas.self.showAlert("包中无宝石", true);
					}
				}
				else if (chooseIndex == maxChooseCount - 1) {
					// Forging is checked in order: equipment chosen, no slot still 0, and level
					// below Equip.MaxupdateNum. Only after all three pass is the cost from
					// costOfEqUpdate shown in an operate message tagged OPERATE_equipUpdata_cost;
					// this method only raises that prompt.
					if (updateEquip == null)
						SceneCanvas.self.showAlert("请选一件装备", true);
					else if (Tools.intArrContain(chooseStuff, (short) 0))
						SceneCanvas.self.showAlert("材料不足", true);
					else if (updateEquip.level >= Equip.MaxupdateNum) {
						String note = "抱歉，每件装备只能锻造到+10";
						SceneCanvas.self.showMeg(note,Message.SHOW_INFO,0);
					}
					else {
						int cost = updateEquip.costOfEqUpdate(chooseStuff);
						SceneCanvas.self.showMeg("锻造该装备需花费银两" + cost
								+ "，是否锻造？", Message.SHOW_OPERATE, Message.OPERATE_equipUpdata_cost);
					}
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				// 什么材料都没选就不用加回去了。
				for (byte i = 0; i < chooseStuff.length; i++) {
					if (chooseStuff[i] > 0) {
						GameData.addStuff(chooseStuff[i], 1);
						chooseStuff[i] = 0;
					}
				}
				if (updateEquip != null) {
					GameData.realEquipInBag[eType] = GameData.addToEquipArr(GameData.realEquipInBag[eType], updateEquip);
					updateEquip = null;
				}

				// close always returns true, so the script step nextScript(0, 15) follows every
				// exit from the main form.
				if(close())
				{
					SceneCanvas.self.game.eventManager.nextScript(0,
							15);
				}
			} else if (gameAction == Canvas.UP)// 上
			{
				// chooseIndex is a signed byte, so stepping up from 0 reaches -1 and wraps to 4,
				// and stepping down from 4 wraps to 0.
				chooseIndex--;
				if (chooseIndex < 0)
					chooseIndex = (byte) (maxChooseCount - 1);
			} else if (gameAction == Canvas.DOWN)// 下
			{
				chooseIndex++;
				if (chooseIndex > maxChooseCount - 1)
					chooseIndex = 0;
			}
		} else if (viewTag == view_choose_upequip_replace) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// Swaps the highlighted equipment into updateEquip and then drops back to the main
				// form; the back key returns without changing anything.
				upEquipChoose();
				viewTag = view_chooseOFupequip;
			} else if (gameAction == Key.RIGHT_SOFT) {
				viewTag = view_chooseOFupequip;
			} else if (gameAction == Canvas.UP)// 上
			{
				equipPansOfUp.upItem(true);
			} else if (gameAction == Canvas.DOWN)// 下
			{
				equipPansOfUp.downItem(true);
			}
		} else if (viewTag == view_stuff_replace) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// An empty slot takes one unit of the highlighted material out of the bag. A
				// filled slot first takes the new unit and then returns the old code with
				// addStuff, so the counts stay balanced.
				if (chooseStuff[chooseIndex - 1] <= 0) {
					chooseStuff[chooseIndex - 1] = GameData.stuff[upEuipType][stuffPansOfUp.selectedIndex][0];
					GameData.removeStuff(chooseStuff[chooseIndex - 1], 1);
				} else {
					if (GameData.stuff != null
							&& GameData.stuff[upEuipType] != null) {
						short temp = chooseStuff[chooseIndex - 1];
						chooseStuff[chooseIndex - 1] = GameData.stuff[upEuipType][stuffPansOfUp.selectedIndex][0];
						GameData.removeStuff(chooseStuff[chooseIndex - 1], 1);
						GameData.addStuff(temp, 1);
					}
				}
				viewTag = view_chooseOFupequip;
			} else if (gameAction == Key.RIGHT_SOFT) {
				viewTag = view_chooseOFupequip;
			} else if (gameAction == Canvas.UP)// 上
			{
				stuffPansOfUp.upItem(true);
			} else if (gameAction == Canvas.DOWN)// 下
			{
				stuffPansOfUp.downItem(true);
			}
		}
	}

	/** 选择锻造的装备时的逻辑 */
	private void upEquipChoose() {
		// Looks up the highlighted equipment by id in realEquipInBag[eType] and moves it into
		// updateEquip, shrinking the bag array.
		int id = equipPansOfUp.getSelectedItemId();
		if (GameData.realEquipInBag == null
				|| GameData.realEquipInBag[eType] == null)
			return;
		int removeIndex = -1;
		for (int i = 0; i < GameData.realEquipInBag[eType].length; i++) {
			if (GameData.realEquipInBag[eType][i].id == id) {
				removeIndex = i;
				break;
			}
		}
		int tmp = 0;
		Equip tempEquip = null;
		// The previously held equipment is remembered so it can go back into the bag; it is
		// re-added only when its number is greater than 0.
		if (updateEquip != null) {
			tmp = updateEquip.number;
			tempEquip = updateEquip;
		}
		updateEquip = new Equip();
		updateEquip = GameData.realEquipInBag[eType][removeIndex];
		GameData.realEquipInBag[eType] = GameData
				.removeOneFromEquipArr(GameData.realEquipInBag[eType], removeIndex);
		if (tmp > 0)
			GameData.realEquipInBag[eType] = GameData
					.addToEquipArr(GameData.realEquipInBag[eType], tempEquip);
	}

	/** 关闭锻造装备界面 */
	private boolean close() {
		// Drops the game's reference to this screen, resumes NPC walking and returns to the scene.
		// The pool is cleared afterwards when configured.
		SceneCanvas.self.game.upequip = null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		if (Config.isClearPool)
			Pool.clearAll();
		return true;
	}

}

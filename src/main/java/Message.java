/*
 * A modal popup panel that wraps text inside a box, draws it with either confirm/cancel buttons or
 * a continue prompt, and turns key presses into scrolling or into the game action chosen by
 * operateType. The caller sets the position and size first, then calls showMessage, which builds
 * the ColorfulText, may shrink the height to fit the text, and sets visible. Until that happens,
 * paint and keyPressed do nothing. On confirm, keyPressed branches on operateType and changes
 * shared state in SceneCanvas.self, SystemPan and GameData, then usually calls closeShowMeg, which
 * clears both this panel and SceneCanvas.self's reference to it. Branches that open a follow-up
 * popup return early instead, so that popup is not closed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Message {
	/**
	 * Picks the action that confirm runs on a SHOW_OPERATE panel. It is assigned from outside this
	 * class and reset to 0 by closeShowMeg; 0 matches no OPERATE_ constant, so confirm then only
	 * closes the panel.
	 */
	byte operateType = 0;
	/**
	 * Gates keyPressed and paint. showMessage sets it true and closeShowMeg sets it false.
	 */
	private boolean visible = false;

	/**
	 * The panel rectangle is kept as shorts, so ints passed to the setters are truncated to 16
	 * bits; showMessage may lower height.
	 */
	private short x;
	private short y;
	private short width;
	private short height;
	/**
	 * A new ColorfulText is built by each showMessage call and set to null on close; paint skips
	 * drawing while it is null.
	 */
	private ColorfulText colortext;
	private byte showType;
	/**
	 * Hit boxes laid out as {x, y, w, h}. getButtonArea fills them during each SHOW_OPERATE paint,
	 * and they keep their last values until the next such paint.
	 */
	private short[] okArea;
	private short[] returnArea;
	/**
	 * Inner padding: the text starts sideX in from the left edge and sideY down from the top, and
	 * is 2*sideX narrower than the panel.
	 */
	private byte sideX = 12;
	private byte sideY = 8;

	static final byte SHOW_INFO = 0;// 件事提示面板(按确定卷翻到底关闭)
	static final byte SHOW_OPERATE = 1;// 提示面板，可滚动操作(确定&取消,卷翻到底)
	/**
	 * paint returns early for SHOW_NOTE, so only SHOW_INFO and SHOW_OPERATE panels are drawn here.
	 */
	static final byte SHOW_NOTE = 2;// 原来的加提示（不可滚动）。

	// 操作定义.
	final static byte OPERATE_EVENT_NOTE = 1;// 事件脚本提示（防止跳锁情况）
	/**
	 * Codes compared against operateType in keyPressed when confirm is pressed on a SHOW_OPERATE
	 * panel.
	 */
	final static byte OPERATE_SHOP_BUY_MONEY = 2;// 便捷购买银两
	final static byte OPERATE_removeGoods = 3;
	final static byte OPERATE_force_use_equip_note = 4;
	final static byte OPERATE_equip_replace_save = 5;
	final static byte OPERATE_removeEquip = 6;
	final static byte OPERATE_okUpSkill = 7;
	final static byte OPERATE_shopTradeConfirm = 8;
	final static byte OPERATE_artifacts_getNote = 9;
	final static byte OPERATE_equipUpdata_cost = 10;//装备升级所需金钱不足。
	final static byte OPERATE_okLearnSkill = 12; //学技能
	final static byte OPERATE_lvUpNadisTips = 13; //经脉升级提示
	final static byte OPERATE_upSkillMaxLv = 14; //技能上限突破
	final static byte OPERATE_buyItemOfSkillMaxLv = 15; //购买上限突破道具
	
	/**
	 * Returned by checkTouchedCmd; 0 means neither button was hit.
	 */
	static final byte CMD_OK = 1;
	static final byte CMD_RETURN = 2;

	public Message() {
	}

	/**
	 * Must be called before showMessage, which places the text relative to x and y.
	 */
	public void setPosotion(int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
	}

	/**
	 * The height set here is an upper bound; showMessage shrinks it when the text is shorter than
	 * the view.
	 */
	public void setSize(int w, int h) {
		this.width = (short) w;
		this.height = (short) h;
	}

	/**
	 * The text view height reserves a bottom strip for the prompt or buttons. For example, with
	 * height 120, sideY 8 and FONT_ROW_SPACE 16, the view is 120-8-16-3=93. If the text measures
	 * only 40, the view becomes 40 and the panel height becomes 40+8+16+3=67.
	 */
	public void showMessage(String note, int messageType) {
		showType = (byte) messageType;
		colortext = new ColorfulText();
		int textHeight = height - sideY - Tools.FONT_ROW_SPACE - 3;
		colortext.setPosotion(x + sideX, y + sideY);
		colortext.setSize(width - sideX * 2, textHeight);
		// The shared button image is loaded once into MyTools. If loading fails, the strip
		// reserved for the font row is used instead of one sized to the image.
		if (showType == SHOW_OPERATE) {
			if (MyTools.imgOkAndReturn == null)
				MyTools.imgOkAndReturn = Pool.getImageFromPool("/sys/yn.png");
			if (MyTools.imgOkAndReturn != null) {
				textHeight = height - sideY - MyTools.imgOkAndReturn.getHeight() - 3;
				colortext.setSize(width - sideX * 2, textHeight);
			}
		}
		colortext.addText(note, "|", 0x373737);
		// This measurement comes after addText, so the shrink uses the real wrapped height of the
		// note.
		if (colortext.getTextH() < colortext.heightOfView) {// 如果文字高度小于默认显示高度.
			colortext.heightOfView = colortext.getTextH();
			height = (short) (colortext.heightOfView + sideY + Tools.FONT_ROW_SPACE + 3);
			if (showType == SHOW_OPERATE && MyTools.imgOkAndReturn != null)
				height = (short) (colortext.heightOfView + sideY + MyTools.imgOkAndReturn.getHeight() + 3);
		}

		// Pages are counted only after heightOfView is final, so paging matches the shrunken view.
		colortext.setTextPageCount();
		visible = true;
	}

	public void paint(Graphics g) {
		if (!visible || colortext == null || !(showType == SHOW_OPERATE || showType == SHOW_INFO))
			return;
		SystemPan.drawMessageBg(g, x, y, width, height);
		colortext.drawTextByPage(g, 2);
		if (showType == SHOW_OPERATE) {
			// The buttons sit 4 pixels in from the bottom corners, and both share the same
			// baseline y.
			byte off = 4;
			int okX = x + off;
			int okY = y + height - off;
			int returnX = x + width - off;
			MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, okX, okY, returnX, okY);
			// The hit boxes are recomputed on every frame after drawing, so touches follow
			// wherever the buttons were last drawn.
			getButtonArea(okX, okY, returnX, okY);
			if (Config.debug && okArea != null && returnArea != null) {
				g.setColor(0xFF0000);
				g.drawRect(okArea[0], okArea[1], okArea[2], okArea[3]);
				g.drawRect(returnArea[0], returnArea[1], returnArea[2], returnArea[3]);
			}

		} else if (showType == SHOW_INFO) {
			// The prompt is drawn inside the bottom strip that showMessage reserved: height -
			// FONT_ROW_SPACE - 3 from the top of the panel.
			Tools.drawFontWithShadow(g, "确定键继续", x + width / 2, y + height - Tools.FONT_ROW_SPACE - 3, 0xFFE25C, 0xEE7217, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * The direction argument passed to upDownByPage (1 here, 6 in scrollDown) is interpreted by
	 * ColorfulText.
	 */
	private void scrollUp() {
		colortext.upDownByPage(1);
	}

	private void scrollDown() {
		// SHOW_NOTE panels never scroll.
		if (showType != SHOW_NOTE)
			colortext.upDownByPage(6);
	}

	/**
	 * A SHOW_NOTE panel always counts as ended, so one FIRE closes it. Other types end only on
	 * their last page.
	 */
	private boolean isEnd() {
		boolean end = showType == SHOW_NOTE;// 不可滚动, 总在末页
		if (showType != SHOW_NOTE) {
			if (colortext.isLastPage())
				end = true;
		}
		return end;
	}

	/**
	 * Only returnY's name differs; paint passes okY for it. Example: with an 80x20 image, x=10,
	 * width=200 and okY=113, okArea is {14, 93, 40, 20} and returnArea is {166, 93, 40, 20}, each
	 * half the image width and rising from the baseline.
	 */
	private void getButtonArea(int okX, int okY, int returnX, int returnY) {
		if (showType == SHOW_OPERATE && MyTools.imgOkAndReturn != null) {
			okArea = new short[] { (short) okX, (short) (okY - MyTools.imgOkAndReturn.getHeight()), (short) (MyTools.imgOkAndReturn.getWidth() / 2),
					(short) MyTools.imgOkAndReturn.getHeight() };
		}
		if (showType == SHOW_OPERATE && MyTools.imgOkAndReturn != null) {
			returnArea = new short[] { (short) (returnX - MyTools.imgOkAndReturn.getWidth() / 2), (short) (returnY - MyTools.imgOkAndReturn.getHeight()),
					(short) (MyTools.imgOkAndReturn.getWidth() / 2), (short) MyTools.imgOkAndReturn.getHeight() };
		}
	}

	/**
	 * The touch point is tested as a zero-size box. OK is checked first, so it wins if the two
	 * boxes overlap.
	 */
	public byte checkTouchedCmd(int x, int y) {
		byte button = 0;
		if (okArea != null && Tools.checkBoxInter(okArea[0], okArea[1], okArea[2], okArea[3], x, y, 0, 0)) {
			button = CMD_OK;
		} else if (returnArea != null && Tools.checkBoxInter(returnArea[0], returnArea[1], returnArea[2], returnArea[3], x, y, 0, 0)) {
			button = CMD_RETURN;
		}
		return button;
	}

	public void keyPressed(int gameAction) {
		// Invisible panels ignore every key.
		if (visible) {//如果浮动提示面板弹出,遮罩如下按键.
			if (gameAction == Canvas.UP) {
				scrollUp();
			} else if (gameAction == Canvas.DOWN) {
				scrollDown();
			} else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// On SHOW_NOTE only FIRE acts, and the left soft key is ignored. The return skips
				// the operateType dispatch entirely.
				if (showType == SHOW_NOTE) {
					if (gameAction == Canvas.FIRE) {
						if (isEnd()) {
							closeShowMeg();
						} else {
							scrollDown();
						}
					}
					return;
				}
				// Confirm pages down until the last page and closes only after that.
				if (showType == SHOW_INFO) {
					if (isEnd()) {
						if (operateType == OPERATE_EVENT_NOTE) {//某些情况下，事件的脚本阅读完毕后，跳入锁定状态，所以需要在这里接触锁定。否则，用户不能再进行任何操作。
							SceneCanvas.self.game.eventManager.nextScript(0, 20);
						}
						closeShowMeg();
					} else {
						scrollDown();
					}
				} else if (showType == SHOW_OPERATE) {
					// SHOW_OPERATE confirm acts at once, whatever page is showing.
					if (operateType == OPERATE_EVENT_NOTE) {//某些情况下，事件的脚本阅读完毕后，跳入锁定状态，所以需要在这里接触锁定。否则，用户不能再进行任何操作。
						SceneCanvas.self.game.eventManager.nextScript(0, 21);
					} else if (operateType == OPERATE_SHOP_BUY_MONEY) {
						// The BuyMoney object is created once and reused, but init runs on every
						// request.
						if (SceneCanvas.self.game.buymoney == null)
							SceneCanvas.self.game.buymoney = new BuyMoney(8000, 0);
						SceneCanvas.self.game.buymoney.init();
						SceneCanvas.self.game.isbuyMoney = true;
					} else if (operateType == OPERATE_removeGoods) {
						// Which list an item is removed from depends on the SystemPan view
						// currently open: equipment, items or materials.
						if (SystemPan.viewTag == SystemPan.view_goods_equip) {
							if (SceneCanvas.self.game.systemPan != null && SceneCanvas.self.game.systemPan.goodsEquipPans != null) {
								short curEquipId = SceneCanvas.self.game.systemPan.goodsEquipPans.getSelectedItemId();
								Equip curEquip = GameData.getEquip(curEquipId);
								byte equipPosIndex = -1;
								if (curEquip != null)
									equipPosIndex = (byte) (curEquip.getEqPos() - 1);
								if (equipPosIndex >= 0) {
									int removeIndex = -1;
									// The loop finds the first bag entry with the selected id. If
									// none matches, removeIndex stays -1 and is passed on as -1.
									for (short i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipPosIndex] != null
											&& i < GameData.realEquipInBag[equipPosIndex].length; i++) {
										if (GameData.realEquipInBag[equipPosIndex][i].id == curEquipId) {
											removeIndex = i;
											break;
										}
									}
									GameData.realEquipInBag[equipPosIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipPosIndex], removeIndex);
									// The list is rebuilt after removal. When it is empty, the
									// view falls back to view_goods_type_choose.
									SceneCanvas.self.game.systemPan.initGoodsEquipPan();// 重新初始化数据（重建列表内容）。
									// The list is rebuilt first so that getSize reflects the
									// removal before the view is chosen.
									if (SceneCanvas.self.game.systemPan.goodsEquipPans == null || SceneCanvas.self.game.systemPan.goodsEquipPans.getSize() <= 0) {
										SystemPan.viewTag = SystemPan.view_goods_type_choose;
									}
									SceneCanvas.self.game.systemPan.noteText = null;
								}
							}
						} else if (SystemPan.viewTag == SystemPan.view_goods_item) {
							GameData.removeItem(SceneCanvas.self.game.systemPan.itemPans.getSelectedItemId());
							SceneCanvas.self.game.systemPan.initItemPan();
							if (SceneCanvas.self.game.systemPan.itemPans == null || SceneCanvas.self.game.systemPan.itemPans.getSize() <= 0) {
								SystemPan.viewTag = SystemPan.view_goods_type_choose;
							}
						} else if (SystemPan.viewTag == SystemPan.view_goods_stuff) {
							// The id range picks one of three GameData.stuff groups, while
							// goodsIndex counts across all of them, so the lengths of earlier
							// groups are subtracted. Example: group 0 has 3, group 1 has 4,
							// goodsIndex is 8 and the id is 25, giving index 8-3-4=1 and
							// stuff[2][1][0]. Ids below 1 remove nothing.
							short curstuffId = SceneCanvas.self.game.systemPan.stuffPans.getSelectedItemId();
							int index = SystemPan.goodsIndex;
							if (curstuffId > 20) {
								if (GameData.stuff[0] != null)
									index -= GameData.stuff[0].length;
								if (GameData.stuff[1] != null)
									index -= GameData.stuff[1].length;
								GameData.removeStuff(GameData.stuff[2][index][0]);
							} else if (curstuffId > 10) {
								if (GameData.stuff[0] != null)
									index -= GameData.stuff[0].length;
								GameData.removeStuff(GameData.stuff[1][index][0]);
							} else if (curstuffId >= 1) {
								GameData.removeStuff(GameData.stuff[0][index][0]);
							}
							SceneCanvas.self.game.systemPan.initStuffPan();

							if (SceneCanvas.self.game.systemPan.stuffPans == null || SceneCanvas.self.game.systemPan.stuffPans.getSize() <= 0) {
								SystemPan.viewTag = SystemPan.view_goods_type_choose;
							}
						}
					} else if (operateType == OPERATE_force_use_equip_note) {
						SceneCanvas.self.game.systemPan.cancelCondition = true;// 强制穿取,取消条件限制.(有执行穿取操作，不管成功与否标示true.)
						if (SystemPan.viewTag == SystemPan.view_goods_choose_role_equip) {
							SceneCanvas.self.game.systemPan.replaceGoodsEquip();
							SceneCanvas.self.game.systemPan.returnGoodsState();
						} else if (SystemPan.viewTag == SystemPan.view_equip_replacePan) {
							SceneCanvas.self.game.systemPan.replaceEquipOfSms();
						}
						// Uses up one prepaid charge, if any are left, and saves the payment data
						// at once.
						if (SmsPan.force_use_equip > 0) {
							SmsPan.force_use_equip--;
							SmsPan.savePayData();
						}
						String note = "\u8be5\u88c5\u5907\u5df2\u6e05\u9664\u80fd\u529b\u9650\u5236\uff0c\u662f\u5426\u4fdd\u5b58(\u9ed8\u8ba4\u7b2c1\u4e2a\u8bb0\u5f55\u6863)\uff1f";
						// Returning here keeps closeShowMeg from resetting
						// SceneCanvas.self.showMeg and meg right after this follow-up save prompt
						// has been requested.
						SceneCanvas.self.showMeg(note, Message.SHOW_OPERATE, Message.OPERATE_equip_replace_save);
						SystemPan.scrollNoteText = null;// 让滚动文本重新计算高度
						return;

					} else if (operateType == OPERATE_equip_replace_save) {
						// Always writes to save slot 0.
						GameData.save(0);
						String note = "\u5b58\u50a8\u5b8c\u6210\uff0c\u5df2\u4fdd\u5b58\u5230\u7b2c1\u4e2a\u8bb0\u5f55\uff0c\u8c22\u8c22\u652f\u6301\uff01";
						SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 0);
						return;// 不关掉刚弹出的存储完成提示
					} else if (operateType == OPERATE_removeEquip) {
						if (SystemPan.viewTag == SystemPan.view_equip) {// 从角色面包中卸下装备.
							// The equipped slot is cleared before stats are recalculated, so the
							// recalculation no longer counts that item.
							SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex] = null;
							SceneCanvas.self.game.systemPan.initCurEquipPan();
							GameData.updateRoleData(new MySprite[] { SystemPan.roles[SystemPan.roleIndex] });// 卸下装备后，重新计算数据。
						} else if (SystemPan.viewTag == SystemPan.view_equip_replacePan) {
							// Each equip slot has its own bag list, chosen by equipIndex. The
							// removal uses the same first-match search as above.
							int id = SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSelectedItemId();
							int removeIndex = -1;
							for (int i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex] != null
									&& i < GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex].length; i++) {
								if (GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex][i].id == id) {
									removeIndex = i;
									break;
								}
							}
							GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex] = GameData.removeOneFromEquipArr(
									GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex], removeIndex);

							SceneCanvas.self.game.systemPan.initBagEquipPan();
							// 更新包裹装备中的面板数据
							if (SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSize() > 0) {
								SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].showSelect = true;
							} else {
								SystemPan.viewTag = SystemPan.view_equip;
								SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].showSelect = false;
								if (SceneCanvas.self.game.systemPan.curEquipPans != null)
									SceneCanvas.self.game.systemPan.curEquipPans.showSelect = true;
								// 让滚动文本重新计算高度
								SystemPan.scrollNoteText = null;
							}
						}
					} else if (operateType == OPERATE_okLearnSkill) {
						// The skill can be learned only when the book item exists and is held.
						// useType[idx][1] is the skill number that addSkill receives. The book is
						// removed only when its itemRunOut flag is 1; otherwise it is kept.
						short bookNum = Skill.getSkNeedBookNumber(SceneCanvas.self.game.systemPan.curChoosedSkillNumber);
						if (bookNum > 0) {
							short bookNumIndex = GameData.getItemNumberIndex(bookNum);
							if (bookNumIndex >= 0 && GameData.getItemCount(bookNum) > 0) {
								short itemNumberIndex = GameData.getItemNumberIndex(bookNum);
								short skillNumberIndex = Skill.getSkNumberIndex(GameData.useType[itemNumberIndex][1]);
								if (skillNumberIndex >= 0) {
									GameData.addSkill(SystemPan.roles[SystemPan.roleIndex], GameData.useType[itemNumberIndex][1]);
									SceneCanvas.self.showAlert("\u4e60\u5f97\u201c" + Skill.skNameArr[skillNumberIndex] + "\u201d", true);
									GameData.updateRoleData(new MySprite[] { SystemPan.roles[SystemPan.roleIndex] });
									if (GameData.itemRunOut[itemNumberIndex] == 1) {
										GameData.removeItem(bookNum, 1);
									}
									SystemPan.viewTag = SystemPan.view_skill_choose;
									SystemPan.scrollNoteText = null;
								}
							}
						}

					} else if (operateType == OPERATE_okUpSkill) {
						// Acts only if the role already has the chosen skill; haveSkill gives a
						// negative index otherwise.
						short index = GameData.haveSkill(SystemPan.roles[SystemPan.roleIndex].skill, SceneCanvas.self.game.systemPan.curChoosedSkillNumber);
						if (index >= 0) {
							SystemPan.roles[SystemPan.roleIndex].skill[index].skUpdate(SystemPan.roles[SystemPan.roleIndex]);
							SystemPan.viewTag = SystemPan.view_skill_choose;
							SceneCanvas.self.showAlert("\u5347\u7ea7\u6210\u529f", true);
							SystemPan.scrollNoteText = null;
						}
					} else if (operateType == OPERATE_upSkillMaxLv) {
						short index = GameData.haveSkill(SystemPan.roles[SystemPan.roleIndex].skill, SceneCanvas.self.game.systemPan.curChoosedSkillNumber);
						if (index >= 0) {
							// Skills of type code 3 get a cap of 24 and all others get 6. One
							// skillUpItemNum item is used up, and the cached cost lines are
							// dropped so they are rebuilt.
							if (Skill.getSkillType(SceneCanvas.self.game.systemPan.curChoosedSkillNumber)[0] != 3) {
								SystemPan.roles[SystemPan.roleIndex].skill[index].maxLevel = 6;
							} else {
								SystemPan.roles[SystemPan.roleIndex].skill[index].maxLevel = 24;
							}
							Skill.upgradeCostLines = null;
							GameData.removeItem(SystemPanController.skillUpItemNum, 1);
							SceneCanvas.self.showAlert("\u6280\u80fd\u4e0a\u9650\u63d0\u5347\u6210\u529f", true);
							SystemPan.scrollNoteText = null;
						}
					} else if (operateType == OPERATE_buyItemOfSkillMaxLv) {
						short itemIndex = GameData.getItemNumberIndex(SystemPanController.skillUpItemNum);
						if (itemIndex >= 0) {
							// The price is deducted and one item is added.
							GameData.money -= GameData.itemBuyPrice[itemIndex];
							GameData.addItem(SystemPanController.skillUpItemNum, 1);
							SceneCanvas.self.showAlert("\u83b7\u5f97\u201c" + GameData.itemLib[itemIndex] + "\u201d1\u4e2a", true);
						}
					} else if (operateType == OPERATE_lvUpNadisTips) {
						// The ten shown stats are captured before the upgrade so they can be
						// compared with the values after it.
						SystemPan.baseNumber = new int[] { SystemPan.roles[SystemPan.roleIndex].getShowTotalPr1(), SystemPan.roles[SystemPan.roleIndex].getShowTotalAtk(),
								SystemPan.roles[SystemPan.roleIndex].getShowTotalPr2(), SystemPan.roles[SystemPan.roleIndex].getShowTotalDef(),
								SystemPan.roles[SystemPan.roleIndex].getShowTotalPr3(), SystemPan.roles[SystemPan.roleIndex].getShowTotalDodge(),
								SystemPan.roles[SystemPan.roleIndex].getShowTotalPr4(), SystemPan.roles[SystemPan.roleIndex].getShowTotalCrit(),
								SystemPan.roles[SystemPan.roleIndex].getShowTotalHPMax(), SystemPan.roles[SystemPan.roleIndex].getShowTotalMPMax() };// 属性提升10个
						SystemPan.addNumber = new int[10];
						SystemPan.isNumChangingOver = new boolean[10];
						// Every flag starts true; below, only stats that grew and have an
						// animation sprite are set false.
						for (byte i = 0; SystemPan.isNumChangingOver != null && i < SystemPan.isNumChangingOver.length; i++) {// 长动画改变状态初始化.
							SystemPan.isNumChangingOver[i] = true;
						}
						byte curChoosedNadisIndex = Nadis.getCurOperateNaIndex(SystemPan.roles[SystemPan.roleIndex], SceneCanvas.self.game.systemPan.curChoosedNadisNumber);// 得到经脉数组下标.
						if (curChoosedNadisIndex >= 0) {
							SystemPan.roles[SystemPan.roleIndex].nadis[curChoosedNadisIndex].upgrade(SystemPan.roles[SystemPan.roleIndex]);// 经脉升级
							int[] tempArr = new int[10];
							tempArr[0] = SystemPan.roles[SystemPan.roleIndex].getShowTotalPr1();
							tempArr[1] = SystemPan.roles[SystemPan.roleIndex].getShowTotalAtk();
							tempArr[2] = SystemPan.roles[SystemPan.roleIndex].getShowTotalPr2();
							tempArr[3] = SystemPan.roles[SystemPan.roleIndex].getShowTotalDef();
							tempArr[4] = SystemPan.roles[SystemPan.roleIndex].getShowTotalPr3();
							tempArr[5] = SystemPan.roles[SystemPan.roleIndex].getShowTotalDodge();
							tempArr[6] = SystemPan.roles[SystemPan.roleIndex].getShowTotalPr4();
							tempArr[7] = SystemPan.roles[SystemPan.roleIndex].getShowTotalCrit();
							tempArr[8] = SystemPan.roles[SystemPan.roleIndex].getShowTotalHPMax();
							tempArr[9] = SystemPan.roles[SystemPan.roleIndex].getShowTotalMPMax();
							// Only increases are recorded. Example: attack 120 before and 135
							// after gives addNumber[1]=15, restarts levelup01[1] at frame 0, and
							// sets isNumChangingOver[1] false. Stats that did not change keep 0
							// and true.
							for (byte i = 0; SystemPan.baseNumber != null && i < SystemPan.baseNumber.length; i++) {// 计算那些属性有改变
								int tempValue = tempArr[i] - SystemPan.baseNumber[i];
								if (tempValue > 0) {// 有数据变大才有进入
									SystemPan.addNumber[i] = tempValue;
									if (SystemPan.levelup01 != null && SystemPan.levelup01[i] != null) {
										SystemPan.levelup01[i].setFrame(0);
										SystemPan.levelup01[i].visible = true;
										SystemPan.isNumChangingOver[i] = false;
									}
								}
							}
							// The animation buffers and info scroll are reset, and the cached
							// meridian text is dropped so it is laid out again.
							SystemPan.tempAddNumber = new int[10];
							SystemPan.arrow3OffY = new short[10];
							SystemPan.isNumberChanging = true;// 数据改变 默认为true
							SystemPan.opState = SystemPan.OP_STATUS_VIEW;
							SystemPan.curInfoViewH = 0;
							SystemPan.maxInfoH = 0;
							SystemPan.offInfoY = 0;
							Nadis.pointsTitleLines = null;
							Nadis.needLines = null;// 经脉check子循环缓存部分清屏
							Nadis.noteLines = null;
							SystemPan.scrollNoteText = null;// 让滚动文本重新计算高度
						}
					} else if (operateType == OPERATE_shopTradeConfirm) {
						if (SceneCanvas.self.game.shop.tradeType == Shop.TRADE_BUYITEM || SceneCanvas.self.game.shop.tradeType == Shop.TRADE_BUYEQUIP) {
							// Items are refused when the bag count has reached itemBoxSum.
							// Equipment is refused when the current count plus tradeCount exceeds
							// equipBoxSum: with a box of 30, 27 held and 5 to buy, 32>30, so the
							// note reports 3 slots left.
							if (SceneCanvas.self.game.shop.tradeType == Shop.TRADE_BUYITEM && GameData.getItemSum() >= GameData.itemBoxSum) {
								String note = "\u5305\u88f9\u4e2d\u9053\u5177\u683c\u5b50\u5df2\u6ee1\uff0c\u65e0\u6cd5\u8d2d\u4e70\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406";
								SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 0);
								// Returning leaves tradeState unchanged and keeps the new notice
								// open.
								return;
							} else if (SceneCanvas.self.game.shop.tradeType == Shop.TRADE_BUYEQUIP
									&& (GameData.getEquipSum() + SceneCanvas.self.game.shop.tradeCount) > GameData.equipBoxSum) {
								StringBuffer notebf = new StringBuffer();
								notebf.append("\u5305\u88f9\u4e2d\u88c5\u5907\u683c\u5b50");
								if (GameData.equipBoxSum - GameData.getEquipSum() > 0) {
									notebf.append("\u5269").append(GameData.equipBoxSum - GameData.getEquipSum()).append("\u683c");
								} else {
									notebf.append("\u5df2\u6ee1");
								}
								notebf.append("\uff0c\u65e0\u6cd5\u8d2d\u4e70").append(SceneCanvas.self.game.shop.tradeCount).append("\u4ef6\u88c5\u5907\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406");
								SceneCanvas.self.showMeg(notebf.toString(), Message.SHOW_INFO, 0);
								return;
							}
							SceneCanvas.self.game.shop.buy();
						} else if (SceneCanvas.self.game.shop.tradeType == Shop.TRADE_SELLITEM || SceneCanvas.self.game.shop.tradeType == Shop.TRADE_SELLEQUIP) {
							SceneCanvas.self.game.shop.sell();
						}
						// After a buy or sell, the shop goes back to choosing.
						SceneCanvas.self.game.shop.tradeState = Shop.TRADESTATE_CHOOSING;
					} else if (operateType == OPERATE_artifacts_getNote) {//判断神器是否购买成功
						if (GameData.artifacts != null && GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex] != null
								&& GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].getType != null) {
							// Only getType[0]==2, with the price in getType[1], is handled. Other
							// modes fall through and just close the panel.
							short mode = GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].getType[0];
							if (mode == 2) {
								short useMoney = GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].getType[1];
								// When money is short, the panel offers the quick money purchase
								// instead of buying.
								if (useMoney > GameData.money) {
									String note = "\u94f6\u4e24\u4e0d\u591f\uff0c\u662f\u5426\u4fbf\u6377\u8d2d\u4e70\u94f6\u4e24\uff1f";
									SceneCanvas.self.showMeg(note, Message.SHOW_OPERATE, Message.OPERATE_SHOP_BUY_MONEY);
									return;
								}
								// 购买成功逻辑.
								// 扣钱、保存、提示.
								GameData.money -= useMoney;
								GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].isHave = true;
								SceneCanvas.self.game.systemPan.loadCurArtifactImg();
								SceneCanvas.self.game.systemPan.artifactNote1 = null;
								GameData.save(0);
								String note = "\u8d2d\u4e70\u6210\u529f\uff0c\u5df2\u4fdd\u5b58\u5230\u7b2c1\u4e2a\u8bb0\u5f55\uff0c\u8c22\u8c22\u652f\u6301\uff01";
								SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 0);
								SystemPan.scrollNoteText = null;// 让滚动文本重新计算高度
								return;// 不关掉刚弹出的成功提示
							}
						}

					} else if (operateType == OPERATE_equipUpdata_cost) {
						// The cost depends on the chosen materials, so it is read before update
						// uses them and before they are cleared.
						short useMoney = SceneCanvas.self.game.upequip.updateEquip.costOfEqUpdate(SceneCanvas.self.game.upequip.chooseStuff);
						if (GameData.money < useMoney) {
							String note = "\u94f6\u4e24\u4e0d\u591f\uff0c\u662f\u5426\u4fbf\u6377\u8d2d\u4e70\u94f6\u4e24\uff1f";
							SceneCanvas.self.showMeg(note, Message.SHOW_OPERATE, Message.OPERATE_SHOP_BUY_MONEY);
							return;
						}
						SceneCanvas.self.game.upequip.updateEquip.update(SceneCanvas.self.game.upequip.chooseStuff);
						for (byte i = 0; i < SceneCanvas.self.game.upequip.chooseStuff.length; i++) {//若有选中的材料，全部清掉.
							if (SceneCanvas.self.game.upequip.chooseStuff[i] > 0) {
								SceneCanvas.self.game.upequip.chooseStuff[i] = 0;
							}
						}

						SceneCanvas.self.game.upequip.chooseIndex = 0;
						GameData.money -= useMoney;
						return;// 此处直接返回。不执行到关闭提示。
					}
					// Every confirm branch that did not return ends here.
					closeShowMeg();
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				// The right soft key cancels any panel type, but event notes still advance their
				// script (code 22).
				if (operateType == OPERATE_EVENT_NOTE) {// 取消时同样推进事件脚本，防止锁定
					SceneCanvas.self.game.eventManager.nextScript(0, 22);
				}
				closeShowMeg();
			}
		}
	}

	/**
	 * Clears this panel and SceneCanvas.self's flag and reference together. operateType is reset
	 * so a reused panel does not repeat its last action.
	 */
	private void closeShowMeg() {
		SceneCanvas.self.showMeg = false;
		visible = false;
		colortext = null;
		operateType = 0;
		SceneCanvas.self.meg = null;
	}
}

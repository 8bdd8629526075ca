/*
 * Runs the screen for buying in-game money by SMS, with cumulative-purchase reward tiers read from
 * /bin/gift.txt. init must run before paint, because it builds the tier table and the ColorfulText
 * that paint draws. Keys 2 and 5 cycle through the tiers. Confirming on the last text page calls
 * SmsPan.send with this object as listener. chargeResult then either credits money, tier rewards
 * and a save through getMoney, or returns to the buy state; both paths clear the game's sms
 * service.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 购买银两窗口
 */
public final class BuyMoney implements PayListener {
	private ColorfulText	buyMoneyText;
	private int				buymoney, addmoney;
	private String			buyMoneyTitle;
	private byte			times		= 10;
	private byte			curIndex;
	/**当前界面所处状态*/
	byte					state;
	/**上一个界面*/
	byte					fromState;
	/**短信计费类型*/
	private byte			type;
	/**累计购买各次数对应的奖励*/
	private int[][][]		allMoneyAward;

	private static final byte	STATE_BUY_MONEY	= 1;
	static final byte			STATE_WAIT		= 3;
	/**累计购买时的标题与内容显示的偏移量*/
	private byte				titleY			= 8;
	private short				x, y, width, height;

	/**
	 * Layout: the text starts below the title row and fills the screen inside a side margin. On a
	 * 176-wide screen x is 10 and width 156; at 128 or less x is 6.
	 */
	public BuyMoney(int i, int j) {//购买与额外得到的银两在这里设置
		buymoney = i;
		addmoney = j;
		x = 10;
		if (SceneCanvas.self.width <= 128) {
			x = 6;
		}
		y = (short) (titleY + Tools.FONT_ROW_SPACE + titleY);
		width = (short) (SceneCanvas.self.width - x * 2);
		height = (short) (SceneCanvas.self.height - y - Tools.FONT_ROW_SPACE - 4);
		type = SmsPan.smsAllType[8][0];
	}

	public void init() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		String[][] data = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/gift.txt"), "buymoney:", "end", null, "\t");
		// One tier per matching line; column 1 holds "id,num|id,num" pairs.
		times = (byte) data.length;
		allMoneyAward = new int[times][][];
		for (int i = 0; data != null && i < data.length; i++) {
			allMoneyAward[i] = MyTools.splitStrToIntArr2(data[i][1], "|", ","); //id,num|id,num|...
		}
		getBuyMoneyText(true);
		state = STATE_BUY_MONEY;
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}
	
	public void setMoney(int i, int j) {
		buymoney = i;
		addmoney = j;
	}

	public void paint(Graphics g) {
		SystemPan.drawBG1 (g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height); //对话框背景
		SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height); //菜单线框
		switch (state) {
			case STATE_BUY_MONEY:
				if (!SceneCanvas.self.showMeg) {
					// Only RETURN shows until the text reaches its last page, matching keyPressed,
					// which confirms a purchase only there.
					if (buyMoneyText != null && !buyMoneyText.isLastPage())
						MyTools.drawOkReturn(g, MyTools.RETURN, 3, SceneCanvas.self.height - 3,
									SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
					else
						MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, SceneCanvas.self.height - 3,
								SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
				}				
				// The arrow image is fetched lazily, so arrows appear from the next paint on. Each
				// side draws one half of the image, pushed outward by the shake offset.
				if (Menu.rArrow != null) {	
					int leftArrowX = SceneCanvas.self.width / 2 - Tools.myFont.stringWidth(buyMoneyTitle) / 2 - 10; 
					int rightArrowX = SceneCanvas.self.width / 2 + Tools.myFont.stringWidth(buyMoneyTitle) / 2 + 10; 
					Tools.drawClipImg(g, Menu.rArrow, Menu.rArrow.getWidth()/2, Menu.rArrow.getHeight(),
							 0, leftArrowX - SceneCanvas.self.shock, titleY, Graphics.TOP|Graphics.RIGHT, 0);
					Tools.drawClipImg(g, Menu.rArrow, Menu.rArrow.getWidth()/2, Menu.rArrow.getHeight(),
							 1, rightArrowX + SceneCanvas.self.shock, titleY, Graphics.TOP|Graphics.LEFT, 0);					
				} else {
					Menu.rArrow = Pool.getImageFromPool("/sys/arrow01.png", 1);
				}
				g.setColor(0xFF);
				g.drawString(buyMoneyTitle, SceneCanvas.self.width / 2, titleY, Graphics.HCENTER|Graphics.TOP);
				buyMoneyText.drawTextByPage(g, 0);
				//添加已购买次数
				MyTools.drawScrollText(g, "已购买银两 " + SmsPan.buyMoneyTimes + " 次，"+"拥有银两："+GameData.money,
						23, SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 1, SceneCanvas.self.width - 46,Tools.FONT_ROW_SPACE,
						8, 1, 0xff0000);
				break;
			case STATE_WAIT:
				if (SceneCanvas.self.game.smsservice != null) {
					SceneCanvas.self.game.smsservice.paint(g);
				}
				MMPay.getInstance().paint(g);
				break;
		}
	}

	protected void keyPressed(int keyCode) {
		switch (state) {
			case STATE_BUY_MONEY:
				if (keyCode == Key.RIGHT_SOFT) {
					close();
				} else if (keyCode == 8 || keyCode == Key.LEFT_SOFT) {
					if (buyMoneyText != null && buyMoneyText.isLastPage()) {
						SmsPan.send(type, "购买银两 " + buymoney + "，并获得丰富奖励", 1, this, 2);
					}
				} else if (keyCode == 2) {
					// Wraps around: with 10 tiers, moving up from index 0 goes to 9.
					if (curIndex > 0)
						curIndex--;
					else
						curIndex = (byte) (times - 1);
					getBuyMoneyText(true);
				} else if (keyCode == 5) {
					if (curIndex < times - 1)
						curIndex++;
					else
						curIndex = 0;
					getBuyMoneyText(true);
				} else {
					if (buyMoneyText != null)
						buyMoneyText.upDownByPage(keyCode);
				}
				break;
			case STATE_WAIT:
				if (SceneCanvas.self.game.smsservice != null) {
					SceneCanvas.self.game.smsservice.keyPressed(keyCode);
				}
				MMPay.getInstance().keyPressed(keyCode);
				break;
		}
	}

	public void getMoney() {
		int money = buymoney + addmoney;
		GameData.money += money; //增加已有的银两
		buyMoneyText = new ColorfulText();
		buyMoneyText.setPosotion(x, y);
		buyMoneyText.setSize(width, height);
		SmsPan.buyMoneyTimes++;
		buyMoneyText.addText("已获得银两 " + money, null, 0xff);
		
		// The tier follows the purchase count, clamped to the last tier: with 10 tiers, the 12th
		// purchase uses index 9, so the last tier's reward repeats.
		byte index = (byte) (SmsPan.buyMoneyTimes - 1);
		if (SmsPan.buyMoneyTimes > times) {
			index = (byte) (times - 1);
		}
		if (allMoneyAward != null) {
			// The award is granted only when it has a note to show.
			String[] s = Gift.getAwardNote(allMoneyAward[index]);
			if (s != null) {
				Gift.getAward(allMoneyAward[index]);
				buyMoneyText.addText ("另外已获得“累计购买 " + SmsPan.buyMoneyTimes + " 次”的奖励如下：", null, 0xff0000);
				buyMoneyText.addText(s, null, 0xff0000);
			}
		}
		SmsPan.savePayData();
		GameData.save(0);
		String sp = "购买成功，已保存到第1个记录，谢谢支持！";
		SceneCanvas.self.showMeg(sp, (byte)0, 0);
		
		buyMoneyText.addText("是否继续购买？", null, 0);
		//重新获取购买信息
		this.getBuyMoneyText(false);
		state = STATE_BUY_MONEY;
	}

	private void getBuyMoneyText(boolean isCreate) {
		// false keeps the existing text and appends to it.
		if (isCreate) {
			buyMoneyText = new ColorfulText();
			buyMoneyText.setPosotion(x, y);
			buyMoneyText.setSize(width, height);
		}
		buyMoneyTitle = "累计购买 " + (curIndex + 1) + " 次";
		buyMoneyText.addText("每次可获得银两 " + buymoney, null, 0xff);
		if (addmoney > 0) {
			buyMoneyText.addText("另外每次额外奖励银两" + addmoney, null, 0xff0000);//额外奖励单独设置，为0即不提示
		}

		if (allMoneyAward != null) {
			String[] s = Gift.getAwardNote(allMoneyAward[curIndex]);
			if (s != null) {
				// The last tier also covers every later purchase, so its heading says "or more".
				if (curIndex + 1 >= times) {
					buyMoneyText.addText("累计购买 " + times + " 次以上（包括" + times + "次）将获得以下奖励：", null, 0xff0000);
				} else {
					buyMoneyText.addText ("累计购买 " + (curIndex + 1) + " 次将获得以下奖励：", null, 0xff0000);
				}
				buyMoneyText.addText(s, null, 0xff0000);
			}
		}
		// Pages are counted only after all lines are added; isLastPage and paging rely on this
		// count.
		buyMoneyText.setTextPageCount(); 
	}

	private void close() {
		// Only in these game states is the game's reference to this window dropped and the buy
		// flag cleared; in any other state the window stays attached.
		if (SceneCanvas.self.game.gameState == Game.GAME_SMSBOARD) {
			SceneCanvas.self.game.buymoney = null;
			SceneCanvas.self.game.isbuyMoney = false;
		} else if (SceneCanvas.self.game.gameState == Game.GAME_SHOP
				|| SceneCanvas.self.game.gameState == Game.GAME_BATTLE
				|| SceneCanvas.self.game.gameState == Game.GAME_STATUS 
				|| SceneCanvas.self.game.gameState == Game.GAME_UP_EQUIP) {
			SceneCanvas.self.game.buymoney = null;
			SceneCanvas.self.game.isbuyMoney = false;
		}
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	@Override
	public void saveBuyInfo(String num) {
	}

	@Override
	public void chargeResult(int result, String string) {
		// Result 0 counts as a successful charge; any other value shows a failure alert and
		// returns to the buy list.
		if(result == 0) {
			SmsPan.payedTotal += 2;
			getMoney();
		} else {
			state = STATE_BUY_MONEY;
			SceneCanvas.self.showAlert("购买失败", true);
		}
		// Runs after either outcome, so the finished sms service is always detached.
		SceneCanvas.self.game.smsservice = null;
		SceneCanvas.self.game.isIngore = true;
	}
}

/*
 * Shows reward tiers that unlock by cumulative payment, each claimable once, and grants their
 * rewards. init parses the tier table. paint marks each tier as claimed, claimable or not reached
 * by checking totalMoneyArr and SmsPan.payedTotal. keyPressed moves the selection and, on confirm,
 * grants the tier, records its amount in totalMoneyArr and saves both payment data and the first
 * save slot. The preview text and the grant both go through award, so what is shown always matches
 * what is given.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 礼包奖励: 按累计支付额分档的奖励, 每档领取一次; 以及奖励"id,num"对的说明与发放.
 */
public class Gift {

	/** 已领取的档(累计支付额), 存在支付记录中 */
	static short[] totalMoneyArr;

	private short[] totals;// 每档所需累计支付额(元)
	private int[][][] awards;// 每档的奖励 {id,num}
	private int index;// 选中的档

	/**
	 * 读 /bin/gift.txt 的 gift: ... end 块, 每行一档, TAB分列: 累计支付额(元), 奖励 id,num|id,num.
	 * 奖励id: 0=银两, 否则先按道具编号找, 再按装备编号找. 例: 10	0,2000|1,5
	 */
	void init() {
		String[][] data = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/gift.txt"), "gift:", "end", null, "\t");
		// A missing block leaves n at 0 and both arrays empty; paint and keyPressed check
		// totals.length before they index awards.
		int n = data == null ? 0 : data.length;
		totals = new short[n];
		awards = new int[n][][];
		for (int i = 0; i < n; i++) {
			totals[i] = Tools.str2short(data[i][0]);
			// Each tier line needs two tab columns; column 1 becomes rows such as {0,2000},{1,5}.
			awards[i] = Tools.splitStrToIntArr2(data[i][1].trim(), "|", ",");
		}
	}

	void paint(Graphics g) {
		int w = SceneCanvas.self.width;
		int h = SceneCanvas.self.height;
		int rowH = Tools.FONT_ROW_SPACE;
		SystemPan.drawBG1(g, 0, 0, w, h);
		SystemPan.drawFrame1(g, 0, 0, w, h);
		Tools.drawFontWithShadow(g, "礼包奖励", w / 2, 6, 0xFFE25C, 0xEE7217, Graphics.HCENTER | Graphics.TOP);
		int y = 8 + rowH;
		for (int i = 0; i < totals.length; i++) {
			String st = Tools.intArrContain(totalMoneyArr, totals[i]) ? "已领取"
					: SmsPan.payedTotal >= totals[i] ? "可领取" : "未达到";
			g.setColor(i == index ? 0xFF0000 : 0x373737);
			g.drawString("累计支付" + totals[i] + "元  " + st, 10, y, Graphics.LEFT | Graphics.TOP);
			y += rowH;
		}
		// Guarded because awards[index] would fail when no tiers were read.
		String[] note = totals.length > 0 ? getAwardNote(awards[index]) : null;
		g.setColor(0x0000FF);
		for (int i = 0; note != null && i < note.length; i++) {
			g.drawString(note[i], 20, y + rowH / 2 + i * rowH, Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(0x373737);
		g.drawString("已累计支付" + SmsPan.payedTotal + "元", w / 2, h - 3, Graphics.HCENTER | Graphics.BOTTOM);
		MyTools.drawOkReturn(g, (byte) 3, 3, h - 3, w - 3, h - 3);
	}

	/** 上下选档, 确定领取, 右软键回到地图 */
	void keyPressed(int key) {
		Game game = SceneCanvas.self.game;
		if (key == Key.RIGHT_SOFT) {
			game.startAllNpcAutoWalk();
			game.returnScene();
			// The reference is dropped only after the scene is restored, which ends this screen.
			game.gift = null;
		} else if (totals.length == 0) {
			return;
		} else if (key == 1) {
			// Key 1 is Canvas.UP and wraps backwards: with 3 tiers, index 0 becomes (0+3-1)%3 = 2.
			index = (index + totals.length - 1) % totals.length;
		} else if (key == 6) {
			index = (index + 1) % totals.length;
		} else if (key == 8 || key == Key.LEFT_SOFT) {
			// The claimed check comes before the amount check, so a claimed tier always gets the
			// claimed message.
			if (Tools.intArrContain(totalMoneyArr, totals[index])) {
				SceneCanvas.self.showMeg("该礼包已经领取过了", (byte) 0, 0);
			} else if (SmsPan.payedTotal < totals[index]) {
				SceneCanvas.self.showMeg("累计支付满" + totals[index] + "元才可领取", (byte) 0, 0);
			} else {
				// The reward is granted before the tier is recorded, and both saves follow, so the
				// claim and the reward land in storage together.
				getAward(awards[index]);
				totalMoneyArr = Tools.addToShortArr(totalMoneyArr, totals[index]);
				SmsPan.savePayData();
				GameData.save(0);
				SceneCanvas.self.showMeg("领取成功，已保存到第1个记录！", (byte) 0, 0);
			}
		}
	}

	/** 奖励{id,num}对的说明行, 没有可发的奖励时返回null */
	static String[] getAwardNote(int[][] award) {
		return award(award, false);
	}

	/** 发放奖励{id,num}对: 0银两, 道具, 装备; 返回说明行 */
	static String[] getAward(int[][] award) {
		return award(award, true);
	}

	/** 奖励的说明行; give时同时发放 */
	private static String[] award(int[][] award, boolean give) {
		String[] r = null;
		// Both lookup tables are loaded first because the id lookups below depend on them.
		GameData.readItemData();
		Equip.readEquipData();
		for (int i = 0; award != null && i < award.length; i++) {
			if (award[i] == null || award[i].length < 2) {
				continue;
			}
			int id = award[i][0];
			int num = award[i][1];
			short k;
			if (id == 0) {
				r = Tools.addToStrArr(r, "银两" + num);
				if (give) {
					GameData.money += num;
				}
			} else if ((k = GameData.getItemNumberIndex(id)) >= 0) {
				r = Tools.addToStrArr(r, GameData.itemLib[k] + num + "个");
				if (give) {
					GameData.addItem(id, num);
				}
			} else if ((k = Equip.getEqNumberIndex(id)) >= 0) {
				r = Tools.addToStrArr(r, Equip.eqNameArr[k] + num + "件");
				// Equipment goes into the bag one piece per loop, num times.
				for (int j = 0; give && j < num; j++) {
					GameData.addEquipToBag(id, -1);
				}
			}
		}
		return r;
	}
}

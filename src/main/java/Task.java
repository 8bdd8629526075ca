/*
 * Keeps the task table, read once from /bin/task.txt into static arrays whose index i refers to
 * table row i, and the tasks the party carries as Task objects in GameData.tasks. A task passes
 * through acceptTask (state 1), kill counting in updataKillEnemyAmount, and completeTask (state 2
 * once isComplete holds). It ends in submitTask, which takes the required items, hands out the
 * rewards, records the number in finishedTaskNums and drops the task. save and load write and read
 * the carried tasks and submitted numbers in one fixed order. The remaining static methods draw
 * rows for the info panels, scrolled by SystemPan's offset.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 任务: 任务表(静态)和队伍接到的一个任务(GameData.tasks中的对象), 以及面板共用的绘制方法.
 */
public class Task {

	static Image[] taskImg;// NPC头上任务标志的闪光帧
	static Image arrow05;// 左右箭头, 两帧并排
	static String[] strArr1;// drawTaskInfo的折行缓存
	static byte typeNum = 2;// 任务分类数(1主线 2支线)

	static short[] numbers;// 任务编号
	static short[][] types;// {类型, 显示标志的NPC, 可重复}
	static short[] finishedTaskNums;// 已交的任务
	private static String[][] rows;// 任务表的行
	private static boolean loaded;

	short number;
	String name;
	byte state;// 0 未接 1 进行中 2 已完成未交
	byte type;
	short[][] getItems;// 需要的道具 {编号,数量}
	short[][] kills;// 需要击败的敌人 {编号,数量}
	short[] killed;// 已击败数
	/**
	 * The table row this task was built from, kept for the reward in column 9 and the description
	 * in column 10.
	 */
	private String[] row;

	/** 按任务表的一行建立, 编号不存在时name为null */
	Task(int num) {
		readInitData();
		number = (short) num;
		short i = getTaskNumberIndex(num);
		// An unknown number leaves name and row null, and acceptTask and load use that to reject
		// the task.
		if (i >= 0) {
			row = rows[i];
			name = row[1];
			type = (byte) types[i][0];
			getItems = Box.list(row[7]);
			kills = Box.list(row[8]);
			if (kills != null) {
				killed = new short[kills.length];
			}
		}
	}

	/**
	 * 读任务表 /bin/task.txt 一次(每帧都会调用). 块 task: ... end, 每行一个任务, 以TAB分列:
	 * 编号, 名称, 类型(1主线 2支线), 显示标志的NPC, 可重复(0/1), 阶段 a,b(0=任意),
	 * 前置事件 a,b(0=无), 需要道具 n,c|n,c, 需要击败 敌人编号,c|..., 奖励 id,num|...(同Gift), 说明.
	 * 列表列写0表示没有. 例: 1	送信	1	20	0	0	0	5,1	0	0,100|3,2	把信交给村长
	 */
	static void readInitData() {
		if (loaded) {
			return;
		}
		// Set before parsing, so a missing or empty file is not read again on every frame;
		// clearData resets it.
		loaded = true;
		rows = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/task.txt"), "task:", "end", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			numbers = Tools.addToShortArr(numbers, Tools.str2short(rows[i][0]));
			types = Tools.addToShortArr2(types, new short[] {Tools.str2short(rows[i][2]),
					Tools.str2short(rows[i][3]), Tools.str2short(rows[i][4])});
		}
	}

	static short getTaskNumberIndex(int num) {
		for (short i = 0; numbers != null && i < numbers.length; i++) {
			if (numbers[i] == num) {
				return i;
			}
		}
		return -1;
	}

	/** 任务在list中的下标, 没有返回-1 */
	static short isHaveTask(Task[] list, int num) {
		for (short i = 0; list != null && i < list.length; i++) {
			if (list[i].number == num) {
				return i;
			}
		}
		return -1;
	}

	/** 阶段与前置事件是否满足 */
	static boolean isAllowAccept(int num) {
		readInitData();
		short i = getTaskNumberIndex(num);
		if (i < 0) {
			return false;
		}
		short[] phase = Tools.splitStrToShortArr(rows[i][5], ",");
		// A column 5 value of "0" allows any phase, while "3,4" requires GameData.phase to be 3 or
		// 4.
		if (!(phase.length == 1 && phase[0] == 0) && !Tools.intArrContain(phase, GameData.phase)) {
			return false;
		}
		int[] pre = Tools.splitStrToIntArr(rows[i][6], ",");
		// Zeros are skipped, so "0" has no prerequisites and "12,15" needs both events finished.
		for (int k = 0; k < pre.length; k++) {
			if (pre[k] != 0 && !Tools.intArrContain(GameData.finishedEvent, pre[k])) {
				return false;
			}
		}
		return true;
	}

	/** 接任务(脚本调用): 表中有且未在身上时加入GameData.tasks, 返回是否接到 */
	static boolean acceptTask(int num) {
		Task t = new Task(num);
		// Phase and prerequisite checks are left to isAllowAccept; here only an unknown number or
		// a task that is already carried is refused.
		if (t.name == null || isHaveTask(GameData.tasks, num) >= 0) {
			return false;
		}
		t.state = 1;
		GameData.tasks = addToTaskArr(GameData.tasks, t);
		updataSign(num);
		return true;
	}

	/** 进行中的任务已达成: 转为已完成(2)并更新标志 */
	static void completeTask(int num) {
		short i = isHaveTask(GameData.tasks, num);
		if (i >= 0 && GameData.tasks[i].state == 1 && GameData.tasks[i].isComplete()) {
			GameData.tasks[i].state = 2;
			updataSign(num);
		}
	}

	/**
	 * 交任务(脚本调用): 任务在身上且已达成时收走所需道具, 发奖励, 记入finishedTaskNums,
	 * 从GameData.tasks中去掉并提示奖励. 返回是否交成.
	 */
	static boolean submitTask(int num) {
		short i = isHaveTask(GameData.tasks, num);
		// Completion is worked out again from the inventory and the kill counts, whatever state
		// holds.
		if (i < 0 || !GameData.tasks[i].isComplete()) {
			return false;
		}
		Task t = GameData.tasks[i];
		for (int k = 0; t.getItems != null && k < t.getItems.length; k++) {
			GameData.removeItem(t.getItems[k][0], t.getItems[k][1]);
		}
		// A column 9 value of "0" means no reward; otherwise "0,100|3,2" becomes {{0,100},{3,2}}
		// for Gift.
		int[][] award = "0".equals(t.row[9].trim()) ? null : Tools.splitStrToIntArr2(t.row[9].trim(), "|", ",");
		String[] note = Gift.getAward(award);
		if (!Tools.intArrContain(finishedTaskNums, num)) {
			finishedTaskNums = Tools.addToShortArr(finishedTaskNums, num);
		}
		Task[] left = null;
		// Rebuilds the list without index i; when this was the only task, GameData.tasks becomes
		// null rather than empty.
		for (int k = 0; k < GameData.tasks.length; k++) {
			if (k != i) {
				left = addToTaskArr(left, GameData.tasks[k]);
			}
		}
		GameData.tasks = left;
		// 去掉NPC头上的标志, 可再接的支线任务由Game.updataBonusTask重新显示
		Game game = SceneCanvas.self.game;
		MySprite npc = game.getSprite(types[getTaskNumberIndex(num)][1]);
		if (npc != null) {
			npc.taskSignAni = null;
		}
		StringBuffer bf = new StringBuffer("完成任务“").append(t.name).append("”");
		for (int k = 0; note != null && k < note.length; k++) {
			bf.append("，").append(note[k]);
		}
		SceneCanvas.self.showAlert(bf.toString(), false);
		return true;
	}

	private static void updataSign(int num) {
		if (SceneCanvas.self != null && SceneCanvas.self.game != null) {
			SceneCanvas.self.game.updataTaskSign(num);
		}
	}

	/** 所需道具都够, 所需敌人都已击败 */
	boolean isComplete() {
		for (int k = 0; getItems != null && k < getItems.length; k++) {
			// Items are counted live from the inventory, so giving one up after completeTask makes
			// the task incomplete again.
			if (GameData.getItemCount(getItems[k][0]) < getItems[k][1]) {
				return false;
			}
		}
		for (int k = 0; kills != null && k < kills.length; k++) {
			if (killed[k] < kills[k][1]) {
				return false;
			}
		}
		return true;
	}

	/** 击败一个敌人: 给每个进行中且需要它的任务计数 */
	static void updataKillEnemyAmount(int enemyId) {
		for (int i = 0; GameData.tasks != null && i < GameData.tasks.length; i++) {
			Task t = GameData.tasks[i];
			for (int k = 0; t.state == 1 && t.kills != null && k < t.kills.length; k++) {
				// Counting stops at the required amount: with kills {{7,3}} and killed {3},
				// defeating another enemy 7 leaves the count at 3.
				if (t.kills[k][0] == enemyId && t.killed[k] < t.kills[k][1]) {
					t.killed[k]++;
				}
			}
		}
	}

	static Task[] addToTaskArr(Task[] arr, Task t) {
		int n = arr == null ? 0 : arr.length;
		Task[] r = new Task[n + 1];
		if (n > 0) {
			System.arraycopy(arr, 0, r, 0, n);
		}
		r[n] = t;
		return r;
	}

	/** 身上的任务(编号, 状态, 击败数)和已交任务 */
	static void save(DataOutputStream dos) throws IOException {
		// The layout is a short task count, then for each task a short number, a byte state, a
		// byte count of kill entries and that many shorts; then a short count of submitted numbers
		// followed by the numbers. load reads them back in the same order.
		int n = GameData.tasks == null ? 0 : GameData.tasks.length;
		dos.writeShort(n);
		for (int i = 0; i < n; i++) {
			Task t = GameData.tasks[i];
			dos.writeShort(t.number);
			dos.writeByte(t.state);
			int k = t.killed == null ? 0 : t.killed.length;
			dos.writeByte(k);
			for (int j = 0; j < k; j++) {
				dos.writeShort(t.killed[j]);
			}
		}
		n = finishedTaskNums == null ? 0 : finishedTaskNums.length;
		dos.writeShort(n);
		for (int i = 0; i < n; i++) {
			dos.writeShort(finishedTaskNums[i]);
		}
	}

	static void load(DataInputStream dis) throws IOException {
		GameData.tasks = null;
		int n = dis.readShort();
		for (int i = 0; i < n; i++) {
			Task t = new Task(dis.readShort());
			t.state = dis.readByte();
			int k = dis.readByte();
			for (int j = 0; j < k; j++) {
				short v = dis.readShort();
				// Stored counts beyond the current kills length are still read, so the stream
				// stays aligned, and are then discarded.
				if (t.killed != null && j < t.killed.length) {
					t.killed[j] = v;
				}
			}
			if (t.name != null) {
				GameData.tasks = addToTaskArr(GameData.tasks, t);
			}
		}
		finishedTaskNums = null;
		n = dis.readShort();
		for (int i = 0; i < n; i++) {
			finishedTaskNums = Tools.addToShortArr(finishedTaskNums, dis.readShort());
		}
	}

	static void clearData() {
		// Clearing loaded makes the next readInitData read the file again; the record of submitted
		// tasks is cleared as well.
		loaded = false;
		rows = null;
		numbers = null;
		types = null;
		finishedTaskNums = null;
		strArr1 = null;
	}

	/** 内容偏移h处高rowH的一行是否在滚动视区内 */
	static boolean canDraw(int h, int rowH) {
		// The visible band runs from -offInfoY to -offInfoY+curInfoViewH. With offInfoY -40 and a
		// view 100 high, a row at h 30 with rowH 20 is drawn because 50 > 40, while a row at h 140
		// is not.
		return h + rowH > -SystemPan.offInfoY && h < -SystemPan.offInfoY + SystemPan.curInfoViewH;
	}

	/** 一行"属性 当前 → 下一级": 字在x1, 当前值右对齐x2, 箭头在x3, 下一级值在x4 */
	static void drawNextLvChange1(Graphics g, Image font, int fW, int fH, short[] glyphs, Image numImg,
			int nW, int nH, int cur, int next, int x1, int x2, int x3, int x4, int y) {
		Tools.drawWord(g, font, fW, fH, glyphs, x1, y, 0, Graphics.LEFT | Graphics.TOP);
		// Number images are centred vertically on the text cell, so fH 16 and nH 10 put them 3
		// pixels lower.
		Tools.drawNumberImage(g, cur, x2, y + (fH - nH) / 2, numImg, nW, nH, Graphics.RIGHT | Graphics.TOP);
		if (arrow05 == null) {
			arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0);
		}
		if (arrow05 != null) {
			Tools.drawClipImg(g, arrow05, arrow05.getWidth() / 2, arrow05.getHeight(), 1, x3, y + fH / 2,
					Graphics.LEFT | Graphics.VCENTER, 0);
		}
		Tools.drawNumberImage(g, next, x4, y + (fH - nH) / 2, numImg, nW, nH, Graphics.LEFT | Graphics.TOP);
	}

	/** 升了levels级: 按lvUpAddData加属性, 把增加的属性写入out */
	static void roleUpDate3(MySprite role, byte levels, ColorfulText out, int unused) {
		if (levels <= 0 || role.lvUpAddData == null) {
			return;
		}
		// lvUpAdd下标对应的属性
		final byte[] st = {MySprite.STATUS_HPMAX, MySprite.STATUS_MPMAX, MySprite.STATUS_ATTACK,
				MySprite.STATUS_DEFENCE, MySprite.STATUS_SPEED, MySprite.STATUS_DODGE, MySprite.STATUS_Crit,
				MySprite.STATUS_PR1, MySprite.STATUS_PR2, MySprite.STATUS_PR3, MySprite.STATUS_PR4,
				MySprite.STATUS_latent, MySprite.STATUS_knack};
		// Reads STATUS_LV as it is on entry, so the level should already have been raised before
		// this call.
		StringBuffer bf = new StringBuffer(role.name).append("升到").append(role.statusData[MySprite.STATUS_LV]).append("级");
		for (int k = 0; k < st.length && k < role.lvUpAddData.length; k++) {
			// Each gain is multiplied by levels, so lvUpAddData[2] = 3 over 2 levels adds 6 to
			// STATUS_ATTACK.
			int v = role.lvUpAddData[k] * levels;
			if (v != 0) {
				role.statusData[st[k]] += v;
				bf.append(" ").append(MySprite.PR_NAME[k]).append("+").append(v);
			}
		}
		// 升级时HP、MP也加上
		role.statusData[MySprite.STATUS_HP] += role.lvUpAddData[MySprite.lvUpAddHp] * levels;
		role.statusData[MySprite.STATUS_MP] += role.lvUpAddData[MySprite.lvUpAddMp] * levels;
		out.addText(bf.toString(), null, 0xff);
	}

	/** 任务详细信息: 说明, 需要的道具和敌人(含进度), 奖励; 返回全部内容的高度 */
	int drawTaskInfo(Graphics g, int x, int y, int w) {
		// The text is built once into the static strArr1 and reused until something sets it back
		// to null, such as clearData, so the item and kill progress shown is the count at build
		// time.
		if (strArr1 == null) {
			String[] s = Tools.splitStringByWidth(row[10], w);
			if (getItems != null) {
				GameData.readItemData();
				s = Tools.addToStrArr(s, "需要道具：");
				for (int k = 0; k < getItems.length; k++) {
					short i = GameData.getItemNumberIndex(getItems[k][0]);
					s = Tools.addToStrArr(s, (i >= 0 ? GameData.itemLib[i] : "") + " "
							+ GameData.getItemCount(getItems[k][0]) + "/" + getItems[k][1]);
				}
			}
			if (kills != null) {
				Enemy.readEnemyData();
				s = Tools.addToStrArr(s, "需要击败：");
				for (int k = 0; k < kills.length; k++) {
					short i = Enemy.getEnNumberIndex(kills[k][0]);
					s = Tools.addToStrArr(s, (i >= 0 ? Enemy.enNameArr[i] : "") + " " + killed[k] + "/" + kills[k][1]);
				}
			}
			String[] note = "0".equals(row[9].trim()) ? null
					: Gift.getAwardNote(Tools.splitStrToIntArr2(row[9].trim(), "|", ","));
			if (note != null) {
				s = Tools.addToStrArr(s, "任务奖励：");
				for (int k = 0; k < note.length; k++) {
					s = Tools.addToStrArr(s, note[k]);
				}
			}
			strArr1 = s;
		}
		int h = 0;
		g.setColor(0x373737);
		for (int k = 0; k < strArr1.length; k++) {
			// Rows outside the view are skipped but still add to h, so the returned height covers
			// all the content for scrolling.
			if (canDraw(h, Tools.FONT_ROW_SPACE)) {
				g.drawString(strArr1[k], x, y + h, Graphics.LEFT | Graphics.TOP);
			}
			h += Tools.FONT_ROW_SPACE;
		}
		return h;
	}
}

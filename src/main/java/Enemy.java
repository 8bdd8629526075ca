/**
 * 敌人: 静态部分是敌人表(/bin/enemy.txt), 实例是一个出战敌人的属性、掉落与技能副本.
 */
public final class Enemy {

	/** 基本数据长度: 0血 1血上限 2魔 3魔上限 4攻击 5防御 6速度 7经验 8银两 9等级 10可成精英(1) */
	static final byte enDataLen = 11;

	/**
	 * These are parallel arrays: index i in every en*Arr describes the same table row.
	 * getEnNumberIndex maps an enemy number to that index.
	 */
	private static short[] enNumArr;//敌人编号
	static String[] enNameArr, enBodyPathArr;//名字、形象(相对/enemy/)
	static int[][] enBaseDataArr;//基本数据
	static short[][] enItArr, enItRndArr, enEqArr, enEqRndArr, enStArr, enStRndArr;//道具、装备、材料掉落及几率(千分比)
	static byte[][] enItTypeArr, enEqTypeArr;//掉落所需最低enType
	static short[][][] enSkArr;//技能{编号,几率%}
	static byte[][] enStrongArr;//精英表行号{strong,addProperty,outRnd}, 从1起, null不会成精英
	static short[] strong;//强化百分比
	static short[][] addProperty;//精英类型1~3的属性提升百分比
	static short[][] outRnd;//精英几率分段(千分比)
	static String enAtkScript;//普通攻击脚本, 键同技能脚本

	String enBodyPath;
	int[] enBaseData;
	short[] enIt, enItRnd, enEq, enEqRnd, enSt, enStRnd;
	byte[] enItType, enEqType;
	short[][] enSk;
	byte enType;//0普通 1精锐 2精英 3首领

	/**
	 * 读敌人表(已读过则不再读). /bin/enemy.txt 的格式(⇥为TAB):
	 * <pre>
	 * enemy:
	 * 编号⇥名字⇥形象(相对/enemy/, .av或图片)⇥基本数据11个⇥道具号⇥道具几率‰⇥道具最低enType⇥装备号⇥装备几率‰⇥装备最低enType⇥材料码⇥材料几率‰⇥技能⇥精英
	 * 2⇥野狼⇥e2.png⇥80,80,0,0,15,6,12,30,15,3,1⇥1⇥150⇥0⇥1⇥100⇥1⇥0⇥0⇥0⇥1,1,1
	 * end
	 * strong:        每行一个百分比                 1=20
	 * end
	 * addProperty:   每行精英类型1,2,3的百分比       1=30,50,100
	 * end
	 * outRnd:        每行分段权重(合计1000以内), 第0段不升级, 1~3段精锐, 4~6段精英, 7段起首领
	 * 1=700,50,50,50,30,30,30,20,20,20
	 * end
	 * attackDefault: 敌人普通攻击脚本(actEffect、effectStep、moveBloodDisappear)
	 * attackDefaultEnd
	 * </pre>
	 * 掉落列是逗号列表, 几率、最低enType与号码一一对应; 材料码 = 种类*10+品质(1~3).
	 * 技能列为 号,几率%|号,几率%; 精英列为 strong行,addProperty行,outRnd行(从1起). "0"表示没有.
	 */
	static void readEnemyData() {
		// Returns early only when both the table and the attack script are loaded. Losing either
		// one, through clearData or through enAtkScript being cleared, rereads the whole file.
		if (enNumArr != null && enAtkScript != null) {//Battle.close清掉enAtkScript后要重读
			return;
		}
		// Drops any earlier arrays before rebuilding, so every parallel array is sized to the same
		// row count n.
		clearData();
		String data = Tools.readUTFFile("/bin/enemy.txt");
		String[][] t = Tools.getStrLineArrEx2(data, "enemy:", "end", null, "\t");
		// A missing enemy block gives n = 0, which leaves zero-length arrays rather than null, so
		// later loops simply see no rows.
		int n = t == null ? 0 : t.length;
		enNumArr = new short[n];
		enNameArr = new String[n];
		enBodyPathArr = new String[n];
		enBaseDataArr = new int[n][];
		enItArr = new short[n][];
		enItRndArr = new short[n][];
		enItTypeArr = new byte[n][];
		enEqArr = new short[n][];
		enEqRndArr = new short[n][];
		enEqTypeArr = new byte[n][];
		enStArr = new short[n][];
		enStRndArr = new short[n][];
		enSkArr = new short[n][][];
		enStrongArr = new byte[n][];
		for (int i = 0; i < n; i++) {
			enNumArr[i] = Tools.str2short(t[i][0]);
			enNameArr[i] = t[i][1];
			enBodyPathArr[i] = t[i][2];
			// Column 3 holds the eleven base values in the order listed for enDataLen. The example
			// row 80,80,0,0,15,... gives 80 health, 80 max health, 0 mana, 0 max mana and attack
			// 15.
			enBaseDataArr[i] = Tools.splitStrToIntArr(t[i][3], ",");
			// A column of exactly "0" leaves that row's number, chance and minimum-type arrays
			// null, so readers must null-check each row. Positions in the three lists pair up one
			// to one.
			if (!t[i][4].equals("0")) {
				enItArr[i] = Tools.splitStrToShortArr(t[i][4], ",");
				enItRndArr[i] = Tools.splitStrToShortArr(t[i][5], ",");
				enItTypeArr[i] = Tools.splitStrToByteArr(t[i][6], ",");
			}
			if (!t[i][7].equals("0")) {
				enEqArr[i] = Tools.splitStrToShortArr(t[i][7], ",");
				enEqRndArr[i] = Tools.splitStrToShortArr(t[i][8], ",");
				enEqTypeArr[i] = Tools.splitStrToByteArr(t[i][9], ",");
			}
			if (!t[i][10].equals("0")) {
				enStArr[i] = Tools.splitStrToShortArr(t[i][10], ",");
				enStRndArr[i] = Tools.splitStrToShortArr(t[i][11], ",");
			}
			if (!t[i][12].equals("0")) {
				// Skills are split first on '|' and then on ',', giving {number, percent} pairs:
				// "3,20|5,10" becomes {{3,20},{5,10}}.
				enSkArr[i] = Tools.splitStrToShortArr2(t[i][12], "|", ",");
			}
			if (!t[i][13].equals("0")) {
				enStrongArr[i] = Tools.splitStrToByteArr(t[i][13], ",");
			}
		}
		// The side tables and the attack script are cut from the same text outside the enemy
		// block, each found by its section header.
		strong = Tools.getShortLineArrEx(data, "strong:", "end", "=");
		addProperty = Tools.getShortLineArrEx2(data, "addProperty:", "end", "=");
		outRnd = Tools.getShortLineArrEx2(data, "outRnd:", "end", "=");
		enAtkScript = Tools.getSubString(data, "attackDefault:", "attackDefaultEnd");
	}

	/** 敌人编号在表中的行, 没有或num<=0返回-1 */
	static short getEnNumberIndex(short num) {
		// The num > 0 test in the loop condition makes zero or negative numbers, and an unloaded
		// table, return -1 without scanning.
		for (short i = 0; num > 0 && enNumArr != null && i < enNumArr.length; i++) {
			if (enNumArr[i] == num) {
				return i;
			}
		}
		return -1;
	}

	/** 放掉敌人表; enAtkScript战斗中还要用, 由Battle.close清掉 */
	static void clearData() {
		enNumArr = null;
		enNameArr = enBodyPathArr = null;
		enBaseDataArr = null;
		enItArr = enItRndArr = enEqArr = enEqRndArr = enStArr = enStRndArr = null;
		enItTypeArr = enEqTypeArr = enStrongArr = null;
		enSkArr = null;
		strong = null;
		addProperty = outRnd = null;
	}
}

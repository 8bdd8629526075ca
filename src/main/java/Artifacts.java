/*
 * Builds GameData.artifacts from the rows of /bin/artifacts.txt, one unowned level-1 object per
 * row, and tracks each artifact's ownership, holder, level and spirit points. setLevel turns the
 * per-row function triples into curFunctions and the add* bonuses, and update spends points to
 * raise the level. save and load carry only this changing state. load rebuilds the table first, so
 * maxLevel and upExp are already set when levels are restored. The static sum helpers total one
 * function type over artifacts that are owned and attached to a role.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 神器: 静态部分是神器表(/bin/artifacts.txt)和附体神器的加成合计, 实例是一件神器及其状态.
 */
public final class Artifacts {

	/** 文字颜色: 0普通 1特殊属性 2奖励 3掉落、升级 */
	static final int[] color1 = {0x373737, 0x0812f0, 0x008000, 0xd04000};
	static byte maxLevel;//最大等级
	private static short upExp;//每级所需灵力点 = upExp * 当前等级
	static byte artifactsCountOfRole = 1;//每人可附体神器数(随计费数据存取)
	private static String[][] arTable;//神器表的行

	/** 功能类型1~11对应MySprite.PR_NAME[0~10](生命 法力 攻击% 防御 速度 身法 致命 力道 根骨 体力 功力), 以下为其余功能 */
	private static final byte F_REVERT_HP = 12, F_REVERT_MP = 13, F_RELIVE = 14, F_MEDICINE = 15,
			F_SKILL_MP = 16, F_CIMELIA = 17, F_MONEY_EXP = 18, F_LOOK = 19;
	private static final String[] FUN_NAME = {"每回合回复生命", "每回合回复法力", "阵亡复活几率", "药效",
			"技能法力消耗减少", "掉宝几率", "经验银两", "可查看敌人等级和生命"};

	byte number;
	String name, imgPath;
	boolean isHave;
	byte roleId;//附体的人物编号, 0未附体
	byte level;
	int curExp;//灵力点
	short[] getType;//获取方式{方式,价格}: 1计费 2银两 3宝箱 4剧情
	short[][] curFunctions;//当前等级的功能{类型,数值}, null不能附体也不能升级
	short addAtk, addDef, addHp, addMp, addSpeed, addDodge, addPr1, addPr2, addPr3, addPr4;
	private short[][] functions;//功能{类型,1级数值,每级增加}
	private String note;

	/**
	 * 按神器表建立新游戏的神器(都未获得, 1级). /bin/artifacts.txt 的格式(⇥为TAB):
	 * <pre>
	 * maxLevel=10    最大等级
	 * upExp=10       升级所需灵力点 = upExp * 当前等级
	 * artifact:
	 * 编号⇥名字⇥图片⇥获取方式,价格⇥功能⇥说明
	 * 1⇥轩辕剑⇥/sys/ar1.png⇥3,0⇥3,10,2|7,5,1⇥上古神剑
	 * end
	 * </pre>
	 * 获取方式: 1计费 2银两(价格) 3宝箱 4剧情. 功能为 类型,1级数值,每级增加|…, "0"为无(不能附体也不能升级);
	 * 类型1~11是MySprite.PR_NAME[0~10]的属性(3攻击为百分比), 12~19见F_*(19有数值即生效, 其余为百分比).
	 */
	static void initNewArtifacts() {
		// The parsed table is kept across new games. Only after clearData does the next call
		// reread the file, along with maxLevel and upExp.
		if (arTable == null) {
			String data = Tools.readUTFFile("/bin/artifacts.txt");
			arTable = Tools.getStrLineArrEx2(data, "artifact:", "end", null, "\t");
			maxLevel = Tools.getByteProperty(data, "maxLevel");
			upExp = Tools.getShortProperty(data, "upExp");
		}
		// A missing or empty table leaves GameData.artifacts as a zero-length array rather than
		// null.
		int n = arTable == null ? 0 : arTable.length;
		GameData.artifacts = new Artifacts[n];
		for (int i = 0; i < n; i++) {
			Artifacts a = new Artifacts();
			a.number = Tools.str2byte(arTable[i][0]);
			a.name = arTable[i][1];
			a.imgPath = arTable[i][2];
			a.getType = Tools.splitStrToShortArr(arTable[i][3], ",");
			// For "0", functions stays null. setLevel then leaves curFunctions null, and update
			// never levels the artifact.
			if (!arTable[i][4].equals("0")) {
				a.functions = Tools.splitStrToShortArr2(arTable[i][4], "|", ",");
			}
			a.note = arTable[i][5];
			a.setLevel(1);
			GameData.artifacts[i] = a;
		}
	}

	static void clearData() {
		arTable = null;
	}

	/** 存每件神器的状态: 数量, 然后每件 编号 是否拥有 附体人物 等级 灵力点 */
	static void save(DataOutputStream dos) throws IOException {
		int n = GameData.artifacts == null ? 0 : GameData.artifacts.length;
		// The count is a single byte and load reads it back signed, so restoring works for up to
		// 127 entries.
		dos.writeByte(n);
		for (int i = 0; i < n; i++) {
			Artifacts a = GameData.artifacts[i];
			dos.writeByte(a.number);
			dos.writeBoolean(a.isHave);
			dos.writeByte(a.roleId);
			dos.writeByte(a.level);
			dos.writeInt(a.curExp);
		}
	}

	/** 继续游戏: 按神器表重建神器, 再按编号放回存下的状态 */
	static void load(DataInputStream dis) throws IOException {
		initNewArtifacts();
		int n = dis.readByte();
		for (int i = 0; i < n; i++) {
			byte num = dis.readByte();
			boolean have = dis.readBoolean();
			byte role = dis.readByte();
			byte lv = dis.readByte();
			int exp = dis.readInt();
			// Saved entries are matched by number rather than by position, so rows that are
			// reordered or added in the table keep their saved state. Saved numbers with no
			// matching row are read and discarded.
			for (int k = 0; k < GameData.artifacts.length; k++) {
				if (GameData.artifacts[k].number == num) {
					GameData.artifacts[k].isHave = have;
					GameData.artifacts[k].roleId = role;
					GameData.artifacts[k].curExp = exp;
					// curExp is restored before setLevel, which leaves it untouched while
					// rebuilding curFunctions and the bonuses for the saved level.
					GameData.artifacts[k].setLevel(lv);
				}
			}
		}
	}

	/** 设定等级, 算出当前功能与属性加成 */
	private void setLevel(int lv) {
		level = (byte) lv;
		curFunctions = null;
		if (functions != null) {
			curFunctions = new short[functions.length][];
			for (int i = 0; i < functions.length; i++) {
				// The value at level lv is base + step*(lv-1). For the row 3,10,2 at level 4 that
				// is 10 + 2*3 = 16.
				curFunctions[i] = new short[] {functions[i][0], (short) (functions[i][1] + functions[i][2] * (lv - 1))};
			}
		}
		addHp = getValue(1);
		addMp = getValue(2);
		addAtk = getValue(3);
		addDef = getValue(4);
		addSpeed = getValue(5);
		addDodge = getValue(6);
		// Type 7 has no add field; it is totalled through getArAddCrit instead.
		addPr1 = getValue(8);
		addPr2 = getValue(9);
		addPr3 = getValue(10);
		addPr4 = getValue(11);
	}

	/** 当前等级某类功能的数值 */
	private short getValue(int type) {
		short v = 0;
		for (int i = 0; curFunctions != null && i < curFunctions.length; i++) {
			if (curFunctions[i][0] == type) {
				// Several rows of the same type add together.
				v += curFunctions[i][1];
			}
		}
		return v;
	}

	/** 灵力点够了就升一级, 升级返回true */
	boolean update() {
		// The current level costs upExp*level points. With upExp 10, a level-3 artifact holding 35
		// points pays 30, keeps 5 and reaches level 4. Only one level is gained per call.
		if (functions == null || level >= maxLevel || curExp < upExp * level) {
			return false;
		}
		curExp -= upExp * level;
		setLevel(level + 1);
		return true;
	}

	/** 说明与当前等级的功能 */
	void getInfo(ColorfulText ct) {
		ct.addText(note, "|", color1[0]);
		for (int i = 0; curFunctions != null && i < curFunctions.length; i++) {
			int t = curFunctions[i][0];
			// FUN_NAME is indexed from F_REVERT_HP. Type 19 shows only its name, 12..18 add a
			// percent sign, and 1..11 take their name from MySprite.PR_NAME[t-1], with a percent
			// sign only for type 3.
			if (t == F_LOOK) {
				ct.addText(" " + FUN_NAME[t - F_REVERT_HP], null, color1[1]);
			} else if (t >= F_REVERT_HP) {
				ct.addText(" " + FUN_NAME[t - F_REVERT_HP] + "+" + curFunctions[i][1] + "%", null, color1[1]);
			} else {
				ct.addText(" " + MySprite.PR_NAME[t - 1] + "+" + curFunctions[i][1] + (t == 3 ? "%" : ""), null, color1[1]);
			}
		}
		if (functions != null && level < maxLevel) {
			ct.addText("灵力点 " + curExp + "/" + upExp * level, null, color1[2]);
		}
	}

	/** 已拥有并附体的神器某类功能的合计: roleId为该人物, 0为全队 */
	private static short getSum(int roleId, int type) {
		short v = 0;
		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			Artifacts a = GameData.artifacts[i];
			// An artifact whose roleId is 0 is unattached and never counts. A roleId argument of 0
			// sums over every attached artifact.
			if (a != null && a.isHave && a.roleId != 0 && (roleId == 0 || a.roleId == roleId)) {
				v += a.getValue(type);
			}
		}
		return v;
	}

	static short getArAddCimelia() {
		return getSum(0, F_CIMELIA);
	}

	static short getArAddMoneyExp() {
		return getSum(0, F_MONEY_EXP);
	}

	static boolean isArLookEnemyLvHp() {
		// The look-up function counts as on when any attached artifact gives it a positive value.
		return getSum(0, F_LOOK) > 0;
	}

	static short getArRelive(int roleId) {
		return getSum(roleId, F_RELIVE);
	}

	static short getArRevertHP(int roleId) {
		return getSum(roleId, F_REVERT_HP);
	}

	static short getArRevertMP(int roleId) {
		return getSum(roleId, F_REVERT_MP);
	}

	static short getArToDrinkMedicineAdd(int roleId) {
		return getSum(roleId, F_MEDICINE);
	}

	static short getArAddCrit(int roleId) {
		return getSum(roleId, 7);//致命
	}

	static short getArDecreaseSkillMp(int roleId) {
		return getSum(roleId, F_SKILL_MP);
	}

	/** 该人物附体的神器编号, 没有返回null */
	static byte[] getRolePutOnArCount(int roleId) {
		byte[] r = null;
		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i].isHave && GameData.artifacts[i].roleId == roleId) {
				// Unlike getSum, a roleId of 0 here matches owned artifacts that are not attached
				// to anyone.
				r = Tools.addToByteArr(r, GameData.artifacts[i].number);
			}
		}
		return r;
	}
}

/*
 * Holds the data and on-screen info panel for one numbered node a character can level, either a
 * main entry or a point that belongs to one, and turns its level into stat bonuses. Shared static
 * tables are parsed once from "/bin/nadis.txt" by readInitData. Each instance then copies its own
 * row in init, matched by number. The stat getters multiply each per-level bonus by the current
 * level. upgrade raises the level and charges the sprite, isReachToRequire checks parent levels,
 * and drawNaInfo lays out the panel row by row and returns its total height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Nadis {
	
	/**
	 * The na* arrays are parallel and share one index, which is the row's position in the file;
	 * getNaNumberIndex maps a node number to that index.
	 */
	private static short[][][] naLvUpNeedArr;	//需要其它脉等级
	/**
	 * Per row, a list of [stat type, bonus per level] pairs; rows whose column was "-1" or "0"
	 * stay null, and the stat getters then return 0.
	 */
	private static short[][][] naFunctionArr;
	private static String[] naNameArr;
	private static String[] naNoteArr;
	private static byte[] naMaxLvArr;
	private static short[] naXiuWeiOfLvUpArr;
	/**
	 * Per row, the comma-split type column: element 0 is the type, and an optional element 1 is
	 * the number of the entry that owns this point.
	 */
	private static byte[][] naTypeArr;
	static short[] naNumArr;
	
	static String[] noteLines;
	static String[] needLines;
	static String[] pointsTitleLines;
	
	/**
	 * Stat type codes found in function[i][0]; 1–4 are the four base attributes, and 5–11 add
	 * directly to derived stats.
	 */
	private static final byte Ty_addPr1 = 1;
	private static final byte Ty_addPr2 = 2;
	private static final byte Ty_addPr3 = 3;
	private static final byte Ty_addPr4 = 4;
	
	private static final byte Ty_addHp = 5;
	private static final byte Ty_addMp = 6;
	private static final byte Ty_addAtk = 7;
	private static final byte Ty_addDef = 8;
	private static final byte Ty_addDodge = 9;
	private static final byte Ty_addCrit = 10;
	private static final byte Ty_addSpeed = 11;
	
	
	
	/**类型个数*/													private final short typeNum=2;	
	/**脉*/																private final byte nadis=1;
	/**穴*/																private final byte point=2;
	/**
	 * Looked up by column 0, the node number; getNaChoosedPos returns columns 1–2 and
	 * getNaPointPos returns columns 3–4.
	 */
	private static short[][] nadisChoosedAndPointPos = 
	new short[][]{	//编号		选中时显示的X坐标		选中时显示的Y坐标		【穴】点绘制的X坐标		【穴】点绘制的Y坐标
					{5,				26, 				12, 						55, 						17},
					{1,				35, 				39, 						44, 						44},
					{7,				81, 				34, 						91, 						39},
					{6,				63, 				69, 						92, 						74},
					{8,				6, 					85, 						34, 						90},
					{12,				30, 				109, 					40, 						114},
					{4,				44, 				132, 					54, 						137},
					{13,				14, 				150, 					24, 						155},
					{14,				63, 				153, 					94, 						158},
					{9,				110, 				20, 						139, 						25},
					{2,				115, 				51, 						124, 						56},
					{10,				98, 				90, 						128, 						95},
					{3,				98, 				118, 					129, 						123},
					{11,				115, 			151, 					126, 						156}};
	/**编号 -> 名字在字库图中的索引*/
	private static short[][] nameFontLib = new short[][]{
															{1, 26,27},
															{2, 28,27},
															{3, 29,27},
															{4, 30,27},
															{5, 31,26},
															{6, 35,36},
															{7, 33,34},
															{8, 31,32},
															{9, 37,38},
															{10, 39,40},
															{11, 31,41},
															{12, 42,43},
															{13, 44,45},
															{14, 46,47}};
	/**
	 * 操作规则表，每项三个值
	 */
	static byte[][] opTable = new byte[][]{
											{1,1,5},{2,1,9},{3,1,10},{4,1,12},{5,1,13},{6,1,7},{7,1,14},{8,1,1},{9,1,11},{10,1,2},{11,1,3},{12,1,8},{13,1,4},{14,1,6},
											{1,6,8},{2,6,10},{3,6,11},{4,6,13},{5,6,1},{6,6,14},{7,6,6},{8,6,12},{9,6,2},{10,6,3},{11,6,9},{12,6,4},{13,6,5},{14,6,7},
											{1,2,2},{2,2,6},{3,2,4},{4,2,3},{5,2,9},{6,2,1},{7,2,5},{8,2,10},{9,2,7},{10,2,8},{11,2,14},{12,2,3},{13,2,11},{14,2,13},
											{1,5,6},{2,5,1},{3,5,4},{4,5,3},{5,5,7},{6,5,2},{7,5,9},{8,5,10},{9,5,5},{10,5,8},{11,5,13},{12,5,3},{13,5,14},{14,5,11}};
	
	/**编号*/																short number;			
	/**当前已达到的等级*/											short level;					
	/**升级所需的修为值*/											short xiuWeiOfLevelup;	
	/**等级上限*/															private short maxLevel;
	/**
	 * Taken from Equip.getMaxId() at construction; it is not read anywhere else in this class.
	 */
	private int id;
	String name;
	private byte type;
	/**所属脉的编号*/												private byte nadisNumOfPoint;
	private String note;
	/**
	 * Shared with the static naFunctionArr row, not copied, so changing it would change every
	 * instance with the same number.
	 */
	private short[][] function;//每项：[属性类型, 每级加成]
	private short[][] lvUpNeed;//升级条件：[1, 母脉编号, 所需等级]


	/**
	 * Only stores the number; init must run before name, function, lvUpNeed and the other data
	 * fields hold anything.
	 */
	public Nadis(int number){
		id = Equip.getMaxId();
		this.number = (short)number;
	}
	/**
	 * If the number has no row, getNaNumberIndex returns -1 and every data field keeps its default
	 * (null or 0), so the node gives no bonus and draws no note.
	 */
	public void init(){
		readInitData();
		short naIndex = getNaNumberIndex(number);
		if(naIndex >= 0){		
			this.name = naNameArr[naIndex];
			this.type = naTypeArr[naIndex][0];
			// A one-element type row means a main entry, so nadisNumOfPoint stays 0, and upgrade
			// then raises no owner.
			if(naTypeArr[naIndex].length >= 2){
				this.nadisNumOfPoint = naTypeArr[naIndex][1];
			}
			this.maxLevel  = naMaxLvArr[naIndex];
			this.note   = naNoteArr[naIndex];
			this.xiuWeiOfLevelup = naXiuWeiOfLvUpArr[naIndex];
			this.function = naFunctionArr[naIndex];
			this.lvUpNeed = naLvUpNeedArr[naIndex];
		}
		
	}
	/**
	 * Guarded by naNumArr, so the file is parsed once until clearData resets it; if no rows parse,
	 * naNumArr stays null and the next call reads the file again.
	 */
	public static void readInitData(){
		if(naNumArr == null){
			String s = Tools.readUTFFile("/bin/nadis.txt");
			String[][] rows = Tools.getStrLineArrEx2(s, "nadis:", "end", null, "\t");
			if(rows != null){
				// These two tables are pre-sized and filled by index, so a skipped column leaves a
				// null slot and row i still lines up with the other arrays, which grow by
				// appending.
				naFunctionArr = new short[rows.length][][];
				naLvUpNeedArr = new short[rows.length][][];
			}
			// Columns used: 0 number, 1 name, 2 type list, 3 max level, 4 note, 5 function pairs
			// split on "|" then ",", 6 xiuWei cost, and 7 an optional requirement list.
			for(byte i = 0; rows != null && i < rows.length; i++){
				naNumArr = Tools.addToShortArr(naNumArr, Tools.str2short(rows[i][0]));
				naNameArr= Tools.addToStrArr(naNameArr, rows[i][1]);
				naTypeArr = Tools.addToByteArr2(naTypeArr, Tools.splitStrToByteArr(rows[i][2], ","));
				naMaxLvArr = Tools.addToByteArr(naMaxLvArr, Tools.str2byte(rows[i][3]));
				naNoteArr= Tools.addToStrArr(naNoteArr, rows[i][4]);
				if(!(rows[i][5].equals("-1")) && !(rows[i][5].equals("0"))){
					naFunctionArr[i] = MyTools.splitStrToShortArr2(rows[i][5], "|", ",");
				}
				naXiuWeiOfLvUpArr = Tools.addToShortArr(naXiuWeiOfLvUpArr, Tools.str2short(rows[i][6]));
				//升级条件一项可能缺省
				if(rows[i].length >= 8){ 
					if(!(rows[i][7].equals("0"))){
						naLvUpNeedArr[i] = MyTools.splitStrToShortArr2(rows[i][7], "|", ",");
					}
				}
			}
			

		}
	}
	/**	
	 * @return [pointX,pointY]	*/
	public static short[] getNaPointPos(int naNum){
		// For example, number 5 matches the first row and yields {55, 17}; an unknown number
		// returns null.
		short[] pos = null;
		if(nadisChoosedAndPointPos != null){
			for(byte i = 0; i < nadisChoosedAndPointPos.length; i++){
				if(nadisChoosedAndPointPos[i][0] == naNum){
					pos = new short[]{nadisChoosedAndPointPos[i][3], nadisChoosedAndPointPos[i][4]};
					break;
				}
			}
		}
		return pos;
	}
	/**	
	 * @return [chooseX,chooseY]	*/
	public static short[] getNaChoosedPos(int naNum){
		// For example, number 5 yields {26, 12}; callers must handle null for numbers missing from
		// the table.
		short[] pos = null;
		if(nadisChoosedAndPointPos != null){
			for(byte i = 0; i < nadisChoosedAndPointPos.length; i++){
				if(nadisChoosedAndPointPos[i][0] == naNum){
					pos = new short[]{nadisChoosedAndPointPos[i][1], nadisChoosedAndPointPos[i][2]};
					break;
				}
			}
		}
		return pos;
	}
	
	/**
	 * Returns a copy of the row without its leading number, e.g. number 6 gives {35, 36}; null
	 * makes drawNameLv draw nothing.
	 */
	private short[] getFontLibIndex(int naNum){
		short[] index = null;
		if(nameFontLib != null){
			for(byte i = 0; i < nameFontLib.length; i++){
				if(nameFontLib[i][0] == naNum){
					index = new short[nameFontLib[i].length - 1];
					System.arraycopy(nameFontLib[i], 1, index, 0, index.length);
					break;
				}
			}
		}
		return index;
	}
	/**
	 * Loads the tables on demand; a number of 0 or below skips the loop and returns -1, and so
	 * does a number not in the file.
	 */
	private short getNaNumberIndex(int naNum){
		short index = -1;
		if(naNumArr == null){	readInitData();	}
		for(byte i = 0; naNum > 0 && naNumArr != null && i < naNumArr.length; i++){
			if(naNumArr[i] ==  naNum){
				index = i;
				break;
			}
		}
		return index;
	}
	/**
	 * Sums level × per-level bonus over every matching pair, so two pairs of type 1 with 3 and 2
	 * at level 4 give 20. Compound += narrows to short, so totals past 32767 wrap.
	 */
	public short getNaAddPr1(){
		byte ty;
		short add = 0;
		for(byte i = 0; function != null && i < function.length; i++){
			 ty = (byte)function[i][0];
			if(ty  == Ty_addPr1){
				add += (level * function[i][1]);
			}
		}
		return add;
	}
	public short getNaAddPr2(){
		short add = 0;
		for(byte i = 0; function != null && i < function.length; i++){
			if((byte)function[i][0]  == Ty_addPr2){
				add += (level * function[i][1]);
			}
		}
		return add;
	}
	public short getNaAddPr3(){
		short add = 0;
		for(byte i = 0; function != null && i < function.length; i++){
			if((byte)function[i][0]== Ty_addPr3){
				add += (level * function[i][1]);
			}
		}
		return add;
	}
	public short getNaAddPr4(){
		short add = 0;
		for(byte i = 0; function != null && i < function.length; i++){
			if((byte)function[i][0]  == Ty_addPr4){
				add += (level * function[i][1]);
			}
		}
		return add;
	}
	
	/**Pr3 * 8 + 自身加成*/	public short getNaAddHP(){
		short add = 0;
		add += getNaAddPr3() * MySprite.pr3ToHp;
		for(byte i = 0; function != null && i < function.length; i++){
			if((byte)function[i][0]  == Ty_addHp){
				add += (level * function[i][1]);
			}
		}
		return add;
	}
	/**Pr4 * 10 + 自身加成*/	public short getNaAddMP(){
		short add = 0;
		add += getNaAddPr4() * MySprite.pr4ToMp;
		for(byte i = 0; function != null && i < function.length; i++){
			if((byte)function[i][0]  == Ty_addMp){
				add += (level * function[i][1]);
			}
		}
		return add;
	}
	/**Pr1 * 2 + 自身加成*/										public short getNaAddAtk(){
		short add = 0;
		add += getNaAddPr1() * MySprite.pr1ToAtk;
		for(byte i = 0; function != null && i < function.length; i++){
			if((byte)function[i][0]  == Ty_addAtk){
				add += (level * function[i][1]);
			}
		}
		return add;
	}
	/**Pr2 * 4 + 自身加成*/										public short getNaAddDef(){
		short add = 0;
		add += getNaAddPr2() * MySprite.pr2ToDef;
		for(byte i = 0; function != null && i < function.length; i++){
			if((byte)function[i][0]  == Ty_addDef){
				add += (level * function[i][1]);
			}
		}
		return add;
	}
	/**Pr2 / 2 + 自身加成*/									public short getNaAddDodge(){
		short add = 0;
		add += getNaAddPr2()/MySprite.pr2ToDodge;
		for(byte i = 0; function != null && i < function.length; i++){
			if((byte)function[i][0] == Ty_addDodge){
				add += (level * function[i][1]);
			}
		}
		return add;
	}
	/**Pr4 / 2 + 自身加成*/									public short getNaAddCrit(){
		short add = 0;
		add += getNaAddPr4()/MySprite.pr4ToCrit;
		for(byte i = 0; function != null && i < function.length; i++){
			if((byte)function[i][0]  == Ty_addCrit){
				add += (level * function[i][1]);
			}
		}
		return add;
	}
	/**Pr2 * 1 + 自身加成*/									public short getNaAddSpeed(){
		short add = 0;
		add += getNaAddPr2() * MySprite.pr2ToSpeed;
		for(byte i = 0; function != null && i < function.length; i++){
			if((byte)function[i][0]  == Ty_addSpeed){
				add += (level * function[i][1]);
			}
		}
		return add;
	}
	/**
	 * 是否满足母脉等级要求（SmsPan.clearNadiscondition 时不检查）	*/	
	public boolean isReachToRequire(MySprite sp){
		boolean isReach = true;
		if(!SmsPan.clearNadiscondition && lvUpNeed != null){
			for(byte i = 0; i < lvUpNeed.length; i++){
				if(lvUpNeed[i][0] == 1 && lvUpNeed[i].length >= 3){//母脉要求
					Nadis na = getNaByNum(sp, lvUpNeed[i][1]);
					if(na != null){
						if(na.level < lvUpNeed[i][2]){
							isReach = false;
							break;
						}
					}
				}
			}
		}
		
		return isReach;
	}
	/**
	 * Linear search of the sprite's own node list by number; returns null when absent.
	 */
	private Nadis getNaByNum(MySprite sp, int num){
		Nadis na = null;
		for(byte j = 0; sp.nadis != null && j < sp.nadis.length; j++){
			if(sp.nadis[j].number == num){
				na = sp.nadis[j];
				break;
			}
		}
		return na;
	}
	/**
	 * A maxLevel of 0 never counts as maxed. Otherwise the cap comes from getNaidsMaxLevel, so
	 * with doubling on a cap of 10 becomes 20.
	 */
	public boolean isReachLevelMax(){
		return maxLevel > 0 && level >= getNaidsMaxLevel();		
	}
	public short getNaidsMaxLevel(){
		return SmsPan.nadisMaxLvDoubleUp ? (short)(maxLevel * 2) : maxLevel;
	}
	
	/**
	 * 升级：扣除角色的修为，所属脉也随之升一级
	 * @param sp	*/	public void upgrade(MySprite sp){
		if(sp.battleRole){
			level += 1;
			if(sp.statusData[27] >= xiuWeiOfLevelup){
				sp.statusData[27] -= xiuWeiOfLevelup;
			}
			// Looks up the owner in the sprite's list, not the static tables, so an owner the
			// sprite lacks is skipped.
			if(nadisNumOfPoint > 0){	//穴位升级时，所属脉也升一级
				byte index = getCurOperateNaIndex(sp, nadisNumOfPoint);
				if(index >= 0){
					sp.nadis[index].level += 1;
				}
			}
			// Called after both levels change, so the role data is refreshed with the new values.
			GameData.updateRoleData(new MySprite[]{sp});
			
		}
	}
	/**
	 * 按编号取角色的脉在数组中的下标，找不到时返回-1	*/
	public static byte getCurOperateNaIndex(MySprite sp, byte naNum){
		byte naIndex =-1;
		for(byte i =0; sp.nadis != null && i < sp.nadis.length; i++){
			if(sp.nadis[i].number == naNum){
				naIndex = i;
				break;
			}
		}
		return naIndex;
	}
	/**归属本脉的所有穴位	*/
	private Nadis[] getGuiShuAllNa(MySprite sp){
		Nadis[] allnadis = null;
		for(byte i = 0; sp.nadis != null && i < sp.nadis.length; i++){
			if(sp.nadis[i].nadisNumOfPoint == number){
				allnadis = addToNaArr(allnadis, sp.nadis[i]);
			}
		}
		return allnadis;
	}
	/**
	 * Builds a new array one longer each call, so collecting n nodes copies O(n²) elements; a null
	 * source starts a one-element array.
	 */
	private Nadis[] addToNaArr(Nadis[] sou, Nadis nd){
		Nadis[] ds = null;
		if(sou == null){
			ds = new Nadis[]{nd};
		}else{
			ds = new Nadis[sou.length + 1];
			System.arraycopy(sou, 0, ds, 0, sou.length);
			ds[ds.length - 1] = nd;
		}
		return ds;
	}
	/**
	 * Rows in order: name and level, note lines, a header row, one row per bonus pair, then the
	 * upgrade prompt or unmet requirements, and for zero-cost entries the member points. Returns
	 * the summed row heights.
	 */
	public short drawNaInfo(Graphics g, MySprite sp, int x, int y, int wid){
		//读字库
		if(GameData.fontLib1 == null){
			GameData.fontLib1=Pool.getImageFromPool("/sys/wenzi16.png",0);
		}
		MyTools.loadNumberImg(1);
		MyTools.loadNumberImg(2);
		// hadDraw advances even when Task.canDraw rejects a row, so later rows keep the same
		// offsets whatever part is visible.
		short hadDraw = 0;
		// Met requirements show the level next to the name; unmet ones show only the name plus the
		// grey "尚未打通" line.
		if(isReachToRequire(sp)){
			if(GameData.fontLib1 != null){
				if(Task.canDraw(hadDraw, GameData.fontLib1H + 2)){
					drawNameLv(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, getFontLibIndex(number), 
							MyTools.num1, MyTools.num1W, MyTools.num1H, level, x, y, wid, true);
				}
				hadDraw += GameData.fontLib1H + 2;
			}
		}else{
			//还没冲开
			if(GameData.fontLib1 != null){
				if(Task.canDraw(hadDraw, GameData.fontLib1H + 2)){
					drawNameLv(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, getFontLibIndex(number), 
							null, 0, 0, 0, x, y, wid, false);
				}
				hadDraw += GameData.fontLib1H + 2;
			}
			if(Task.canDraw(hadDraw, Tools.FONT_ROW_SPACE)){
				g.setColor(0x373737);
				g.drawString("尚未打通", x, y + hadDraw, 20);
			}
			hadDraw += Tools.FONT_ROW_SPACE;
		}
		// noteLines is a static cache built from the note of the first Nadis drawn, and it is reused
		// until the field is set back to null.
		if(noteLines == null){
			noteLines = Tools.splitStringByWidth(note, wid);	
		}
		if(noteLines != null){
			g.setColor(0x373737);
			for (byte i = 0; i < noteLines.length; i++) {
				if(Task.canDraw(hadDraw, Tools.FONT_ROW_SPACE)){
					g.drawString(noteLines[i], x, y + hadDraw, 20);
				}
				hadDraw += Tools.FONT_ROW_SPACE;
			}
		}
		// arX is the panel centre. The header's first glyph pair is right-aligned to it, and the
		// second word starts at njX, half the arrow width plus 6 px to the right.
		int arX = x + wid/2;
		int interval = 6;
		if(Task.arrow05 == null){
			Task.arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0);
		}
		int njX = arX + Task.arrow05.getWidth() / 2 + interval; 
		if(Task.canDraw(hadDraw, GameData.fontLib1H + 2)){
			Tools.drawWord(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, new short[]{21, 22}, arX, y + hadDraw, 0, Graphics.RIGHT|Graphics.TOP);
			Tools.drawWord(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, new short[]{23, 24, 25}, njX, y + hadDraw, 0, Graphics.LEFT|Graphics.TOP);
		}
		hadDraw += GameData.fontLib1H + 2;

		if(function != null){
			for(byte i = 0; i < function.length; i++){
				boolean isDrawNextF = false;
				int curRightValue = 0;
				int nextRightValue = 0;
				short[] fontIndex = null;
				String fontStr = null;
				// Each branch pairs a type code with a fixed MySprite.PR_NAME slot, and the slots
				// are not in code order: HP uses 0, Speed 4, Dodge 5, Pr1 7. Unknown codes draw no
				// row and take no height.
				byte fntype = (byte)function[i][0];
				if(fntype == Ty_addPr1){
					isDrawNextF = true;
					curRightValue = getNaAddPr1();
					// next = current + one level of the direct bonus; for a type-1 pair of 3 at
					// level 4 that is 12 → 15. For derived stats the next value does not add the
					// base-attribute share.
					nextRightValue = (short)(curRightValue +  function[i][1]);
					fontIndex = (MySprite.PR_NAME_FONE_LIB_INDEX[7]);
					fontStr   = (MySprite.PR_NAME[7]);
				}else if(fntype == Ty_addPr2){
					isDrawNextF = true;
					curRightValue = getNaAddPr2();
					nextRightValue = (short)(curRightValue +  function[i][1]);
					fontIndex = (MySprite.PR_NAME_FONE_LIB_INDEX[8]);
					fontStr   = (MySprite.PR_NAME[8]);
				}else if(fntype == Ty_addPr3){
					isDrawNextF = true;
					curRightValue = getNaAddPr3();
					nextRightValue = (short)(curRightValue +  function[i][1]);
					fontIndex = (MySprite.PR_NAME_FONE_LIB_INDEX[9]);
					fontStr   = (MySprite.PR_NAME[9]);
				}else if(fntype == Ty_addPr4){
					isDrawNextF = true;
					curRightValue = getNaAddPr4();
					nextRightValue = (short)(curRightValue +  function[i][1]);
					fontIndex = (MySprite.PR_NAME_FONE_LIB_INDEX[10]);
					fontStr   = (MySprite.PR_NAME[10]);
				}
				else if(fntype == Ty_addHp){
					isDrawNextF = true;
					curRightValue = getNaAddHP();
					nextRightValue = (short)(curRightValue +  function[i][1]);
					fontIndex = (MySprite.PR_NAME_FONE_LIB_INDEX[0]);
					fontStr   = (MySprite.PR_NAME[0]);
				}
				else if(fntype == Ty_addMp){
					isDrawNextF = true;
					curRightValue = getNaAddMP();
					nextRightValue = (short)(curRightValue +  function[i][1]);
					fontIndex = (MySprite.PR_NAME_FONE_LIB_INDEX[1]);
					fontStr   = (MySprite.PR_NAME[1]);
				}else if(fntype == Ty_addAtk){
					isDrawNextF = true;
					curRightValue = getNaAddAtk();
					nextRightValue = (short)(curRightValue +  function[i][1]);
					fontIndex = (MySprite.PR_NAME_FONE_LIB_INDEX[2]);
					fontStr   = (MySprite.PR_NAME[2]);
				}else if(fntype == Ty_addDef){
					isDrawNextF = true;
					curRightValue = getNaAddDef();
					nextRightValue = (short)(curRightValue +  function[i][1]);
					fontIndex = (MySprite.PR_NAME_FONE_LIB_INDEX[3]);
					fontStr   = (MySprite.PR_NAME[3]);
				}else if(fntype == Ty_addDodge){
					isDrawNextF = true;
					curRightValue = getNaAddDodge();
					nextRightValue = (short)(curRightValue +  function[i][1]);
					fontIndex = (MySprite.PR_NAME_FONE_LIB_INDEX[5]);
					fontStr   = (MySprite.PR_NAME[5]);
				}else if(fntype == Ty_addCrit){
					isDrawNextF = true;
					curRightValue = getNaAddCrit();
					nextRightValue = (short)(curRightValue +  function[i][1]);
					fontIndex = (MySprite.PR_NAME_FONE_LIB_INDEX[6]);
					fontStr   = (MySprite.PR_NAME[6]);
				}else if(fntype == Ty_addSpeed){
					isDrawNextF = true;
					curRightValue = getNaAddSpeed();
					nextRightValue = (short)(curRightValue +  function[i][1]);
					fontIndex = (MySprite.PR_NAME_FONE_LIB_INDEX[4]);
					fontStr   = (MySprite.PR_NAME[4]);
				}
				
				if(isDrawNextF){
					if(Task.canDraw(hadDraw, GameData.fontLib1H + 2)){
						Task.drawNextLvChange1(g, GameData.fontLib1,  GameData.fontLib1W,  GameData.fontLib1H, 
								fontIndex, MyTools.num2, MyTools.num2W, MyTools.num2H, curRightValue, nextRightValue,
								x, arX, arX + 3, njX, y + hadDraw);
					}
					hadDraw += GameData.fontLib1H + 2;
					
				}
			}
		}

		//以下为升级需求部分
		if(isReachToRequire(sp)){
			// The prompt shows when the node is below its cap, or when it is at its cap and
			// doubling is off. It needs a positive cost, and with doubling on a maxed node shows
			// nothing.
			if(xiuWeiOfLevelup > 0 && (!isReachLevelMax() || !SmsPan.nadisMaxLvDoubleUp && isReachLevelMax())){
				g.setColor(0x373737);
				if(Task.canDraw(hadDraw, Tools.FONT_ROW_SPACE)){
					g.drawString("需"+ MySprite.PR_NAME[11]+"："+xiuWeiOfLevelup, arX, y + hadDraw, 17);
				}
				hadDraw += Tools.FONT_ROW_SPACE;
				if(Task.canDraw(hadDraw, Tools.FONT_ROW_SPACE)){
					g.drawString("升级吗？", arX, y + hadDraw, 17);
				}
				hadDraw += Tools.FONT_ROW_SPACE;
			}
		}else if(lvUpNeed != null){
			// The text is rebuilt on every call with the parents' current levels, but only the
			// first build reaches needLines.
			StringBuffer bf = new StringBuffer();
			// Each requirement is prefixed with "|" so splitStr starts a new line for it. needLines
			// caches the first text built, in the same way as noteLines.
			bf.append("打通此脉或穴位需：");
			for(byte i = 0; i < lvUpNeed.length; i++){
				if(lvUpNeed[i][0] == 1 && lvUpNeed[i].length >= 3){//母脉要求
					Nadis na = getNaByNum(sp, lvUpNeed[i][1]);
					if(na != null){
						bf.append("|" +na.name + "达到" + lvUpNeed[i][2] + "级（当前"+ na.level+"级）");
					}
				}
			}
			if(needLines == null){
				needLines = Tools.splitStr(bf.toString(), "|", wid);	
			}
			if(needLines != null){
				g.setColor(0x373737);
				for(byte i = 0; i < needLines.length; i++){
					if(Task.canDraw(hadDraw, Tools.FONT_ROW_SPACE)){
						g.drawString(needLines[i], x, y + hadDraw, 20);
					}
					hadDraw += Tools.FONT_ROW_SPACE;
				}
			}
		}
		
		//绘制本脉所包含的穴位
		if(xiuWeiOfLevelup <= 0){
			Nadis[] allnadis = getGuiShuAllNa(sp);
			if(allnadis  != null){
				if(pointsTitleLines == null){
					pointsTitleLines = Tools.splitStr("此脉包括以下穴位：", "|", wid);
				}
				if(pointsTitleLines != null){
					g.setColor(0x373737);
					for(byte i = 0; i < pointsTitleLines.length; i++){
						if(Task.canDraw(hadDraw, Tools.FONT_ROW_SPACE)){
							g.drawString(pointsTitleLines[i], x, y + hadDraw, 20);
						}
						hadDraw += Tools.FONT_ROW_SPACE;
					}
				}
				
				for(byte i = 0; i < allnadis.length; i++){
					// Each member is checked against its own requirements. Open ones draw name and
					// level from the glyph font, and closed ones draw centred shadow text with
					// "(未打通)".
					if(allnadis[i].isReachToRequire(sp)){
						if(GameData.fontLib1 != null){
							if(Task.canDraw(hadDraw, GameData.fontLib1H + 2)){
								drawNameLv(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, getFontLibIndex(allnadis[i].number), 
										MyTools.num1, MyTools.num1W, MyTools.num1H, allnadis[i].level, x, y + hadDraw, wid, true);
							}
							hadDraw += GameData.fontLib1H + 2;
						}
					}else{
						if(Task.canDraw(hadDraw, Tools.FONT_ROW_SPACE)){
							Tools.drawFontWithShadow(g, allnadis[i].name+"(未打通)", x+wid/2, y+hadDraw, 0xFFE25C, 0xEE7217, Graphics.HCENTER|Graphics.TOP);
						}
						hadDraw += Tools.FONT_ROW_SPACE;
					}
				}
			}
		}
		
		return hadDraw;
	}
	/**
	 * Centres one row inside wid. Width is the name glyphs, plus digits × numWidth, two 5 px gaps
	 * and one glyph when the level is drawn; for 2 glyphs of 16, level 12 and digits of 8 that is
	 * 74, so in 176 the row starts at x + 51.
	 */
	private void drawNameLv(Graphics g, Image fnt1,int fontW,int fontH,short[] name,
			Image numImg,int numWidth,int numHeight,int num, int x, int y, int wid, boolean isDrawNa){
		if(fnt1 != null && name != null){
			int totalWidth = name.length * fontW;
			int space1 = 5 + 5;
			int jianTouWidth = fontW * 1;
			if(isDrawNa && fnt1 != null && numImg != null){
				totalWidth += MyTools.getNumberLength(num) * numWidth + space1 + jianTouWidth;
			}
			int startX = x + (wid - totalWidth)/2;
			int drX = startX;
			Tools.drawWord(g,fnt1,fontW,fontH,name,drX,y,0,Graphics.LEFT|Graphics.TOP);
			if(isDrawNa && fnt1 != null && numImg != null){
				drX = startX + name.length * fontW + 5;
				// The number is centred vertically against the glyph height, 5 px after the name,
				// and glyph 25 follows 5 px after the digits.
				Tools.drawNumberImage(g, num, drX, y+ (fontH - numHeight)/2, numImg, numWidth, numHeight, Graphics.LEFT|Graphics.TOP);
				drX += MyTools.getNumberLength(num) * numWidth + 5;
				Tools.drawWord(g,fnt1,fontW,fontH,new short[]{25},drX,y,0,Graphics.LEFT|Graphics.TOP);
			}
		}
	}
	
	/**
	 * Drops only the parsed tables, so the next readInitData or getNaNumberIndex call parses the
	 * file again. Instances already initialised keep their function and lvUpNeed references, and
	 * the static line caches are left as they are.
	 */
	public static void clearData(){
		naXiuWeiOfLvUpArr = null;
		naNumArr = null;
		naNoteArr = null;
		naNameArr = null;
		naTypeArr = null;
		naMaxLvArr = null;
		naLvUpNeedArr = null;
		naFunctionArr = null;
	}
}

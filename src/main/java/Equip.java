/*
 * Models one equipment item and keeps the shared item tables that every instance reads.
 * readEquipData parses a text resource once into parallel static arrays, and getEqNumberIndex maps
 * an item number to its table row, loading the tables first if they are missing. The rank-taking
 * constructor sets or rolls a quality rank. createEquip then scales that row's base and special
 * stats by a percentage that depends on the rank, and adds random extra attribute points for the
 * higher ranks. After that, update adds flat enhancement bonuses, the getEqAdd methods turn
 * everything into combat totals through the MySprite conversion rates, and getEqInfo renders the
 * item as text.
 */
import javax.microedition.lcdui.Image;

public final class Equip {
    /**
     * Item numbers, one per table row; the other eq*Arr arrays are filled in the same loop, so
     * entry i of each describes the same row.
     */
    private static short[] eqNumArr;   //1

    public static String[] eqNameArr;   //2
    public static byte[] eqPosArr;   //3
    /**
     * Element 0 of each row selects what base feeds: 1 adds to attack and 2 to defense, per
     * getEqAddAtk and getEqAddDef. Element 1 is the unscaled base value.
     */
    public static short[][] eqBaseArr;   //4
    /**
     * Element 0 of each row is one of the Ty_ codes and element 1 is the unscaled amount.
     */
    public static short[][] eqSpecialArr;   //5
    /**
     * Base amount of the first extra attribute for ranks 2 and 3; eqAdd2Arr plays the same role
     * for the second extra attribute, which only rank 3 gets.
     */
    public static short[] eqAdd1Arr;   //6
    public static short[] eqAdd2Arr;   //7

    public static byte[][] eqIconArr;   //8
    public static String[] eqNoteArr; //9

    public static short[] eqBuyPriceArr;   //10
    public static short[] eqSellPriceArr;   //11
    /**
     * Null for a row with no requirement. Otherwise each entry is either {1, level} or {2,
     * attribute 1..4, value}, as read by checkEqUse and getEqInfo.
     */
    public static short[][][] eqNeedArr;   //12
    /**
     * Percentage weights for ranks 1, 2 and 3, summed cumulatively by the rolling constructor.
     */
    public static byte[] eqPro;
    static String[] equipTypeNames = {"武器", "衣服", "帽子", "鞋子", "项链", "戒指", "护手", "腰饰"};
    /**
     * Codes stored in eqSpecialArr[row][0]; createEquip picks the special field to fill from them.
     */
    public static final byte Ty_addHpMp = 1;
    public static final byte Ty_addMp = 2;
    public static final byte Ty_addHp = 3;
    public static final byte Ty_addSpeed = 4;
    public static final byte Ty_addDodge = 5;
    public static final byte Ty_addPr1 = 6;
    public static final byte Ty_addPr2 = 7;
    public static final byte Ty_addPr3 = 8;
    public static final byte Ty_addPr4 = 9;
    public static final byte Ty_addCrit = 10;
    /**
     * Rank values also serve as a 1-based index into wordsColor, through wordsColor[eqRank - 1] in
     * getEqInfo.
     */
    public final static byte
            ORDINARYEQUIP = 1//普通装备
            , BESTEQUIP = 2//极品装备
            , GOLDEQUIP = 3//禁品装备
            , proWhite = 1
            , proBlue = 2
            , proGold = 3;
    /**
     * Per-instance value drawn from the static maxId counter.
     */
    public int id;
    /**
     * Item number searched for in eqNumArr. It is not a row index, so every table access goes
     * through getEqNumberIndex first.
     */
    public short number;
    /**
     * Enhancement count; update raises it by one per call, and both the bonus and the cost
     * formulas grow with it.
     */
    public byte level;

    public byte eqRank;  //装备品质(1为普通,2为精制,3为天赐)
    public short base; //攻击类装备时  表示 攻击;  防御类装备时 表示 防御
    public short specialHP;
    public short specialMP;
    public short specialPr1;
    public short specialPr2;
    public short specialPr3;
    public short specialPr4;
    public short specialSpeed;
    public short specialCrit;
    public short specialDodge;
    /**
     * At most one of ex1Pr1..ex1Pr4 and one of ex2Pr1..ex2Pr4 is set by createEquip.
     */
    public short ex1Pr1;
    public short ex1Pr2;
    public short ex1Pr3;
    public short ex1Pr4;
    public short ex2Pr1;
    public short ex2Pr2;
    public short ex2Pr3;
    public short ex2Pr4;
    public byte updateNum;
    public static byte MaxupdateNum = 10;
    /**
     * Flat bonuses accumulated by update, added on top of base and the special stats.
     */
    public short addEqAtk;
    public short addEqDef;
    public short addEqHP;
    public short addEqMP;
    public static int maxId = 1;

    public static final int[] wordsColor = {0x373737, 0x0812F0, 0xF608C1};    //品质颜色
    /**
     * iconWH and iconNameArr are filled only when Config.pansShowType > 1; position i - 1 belongs
     * to icon number i.
     */
    public static byte[][] iconWH;
    public static String[] iconNameArr;
    /**
     * When false, isCanUse and getEqInfo both skip the requirement table.
     */
    boolean haveCondition = true;    //是否有装备条件

    /**
     * Returns the current counter and then increments it. The cast to short wraps the returned id
     * to negative values after 32767 calls, while maxId itself keeps counting.
     */
    public static short getMaxId() {
        return (short) (maxId++);
    }

    /**
     * Leaves number at 0, which getEqNumberIndex never matches because it only searches for
     * positive numbers; this constructor also does not load the tables.
     */
    public Equip() {
        level = 0;
        updateNum = 0;
        id = getMaxId();
    }

    /**
     * Loads the tables and sets the number, but rolls no rank and builds no stats, so eqRank and
     * every stat stay 0.
     */
    public Equip(int num) {
        readEquipData();
        level = 0;
        updateNum = 0;

        number = (short) num;
        id = getMaxId();
    }

    public Equip(int num, int rank) {
        readEquipData();
        number = (short) num;
        id = getMaxId();

        // Example: with eqPro = {70, 20, 10} and a roll of 75, 75 > 70 but 75 <= 90, so the rank
        // is 2. With buyGTimes = 1 the same roll becomes 95, which gives rank 3. Any total above
        // the summed weights also ends at rank 3.
        if (rank <= 0) {
            int pro = MyTools.getRandInt(1, 100);
            if (SmsPan.buyGTimes > 0) {
                pro += SmsPan.buyGTimes * 20;
            }
            if (pro <= eqPro[0]) {
                eqRank = ORDINARYEQUIP;
            } else if (pro <= eqPro[0] + eqPro[1]) {
                eqRank = BESTEQUIP;
            } else if (pro <= eqPro[0] + eqPro[1] + eqPro[2]) {
                eqRank = GOLDEQUIP;
            } else {
                eqRank = GOLDEQUIP;
            }
        } else {
            // A positive rank is taken as given without a range check; a value outside 1..3 leaves
            // percent at 100 in createEquip and adds no extras.
            eqRank = (byte) rank;
        }
        createEquip();

    }

    /**
     * Fills the rolled stats for this item's row and does nothing when the number has no row.
     * percent stays 100 when the row's base list has fewer than two values, and base then stays 0.
     */
    private void createEquip() {
        short percent = 100;
        short index = getEqNumberIndex(number);
        if (index < 0) {
            return;
        }
        // Example: a base value of 200 at rank 2 with percent 130 gives 200 * 130 / 100 = 260. The
        // integer division truncates any fraction.
        if (eqBaseArr[index].length >= 2) {
            if (eqRank == ORDINARYEQUIP) {
                //普通的附加0~15%
                percent = (short) MyTools.getRandInt(100, 115);
                base = (short) (eqBaseArr[index][1] * percent / 100);// 算出附加值
            } else if (eqRank == BESTEQUIP) {
                percent = (short) MyTools.getRandInt(125, 140);
                base = (short) (eqBaseArr[index][1] * percent / 100);
            } else if (eqRank == GOLDEQUIP) {
                percent = (short) MyTools.getRandInt(150, 165);
                base = (short) (eqBaseArr[index][1] * percent / 100);
            }
        }
        // The special amount reuses the same percent, so one roll scales both base and special
        // together.
        short sType = eqSpecialArr[index][0];//特殊属性类型
        if (sType == Ty_addHpMp) {//加血加蓝
            // The scaled total is split at random between HP and MP, so the two always sum to it.
            // For example, 100 at percent 110 gives 110; an HP roll of 40 leaves MP at 70.
            short hpmp = (short) (eqSpecialArr[index][1] * percent / 100);
            short hp = (short) MyTools.getRandInt(0, hpmp);
            short mp = (short) (hpmp - hp);
            specialHP = hp;
            specialMP = mp;
        } else if (sType == Ty_addMp) {//加蓝
            specialMP = (short) (eqSpecialArr[index][1] * percent / 100);
        } else if (sType == Ty_addHp) {//加血
            specialHP = (short) (eqSpecialArr[index][1] * percent / 100);
        } else if (sType == Ty_addSpeed) {//加速度
            specialSpeed = (short) (eqSpecialArr[index][1] * percent / 100);
        } else if (sType == Ty_addDodge) {//加闪避
            specialDodge = (short) (eqSpecialArr[index][1] * percent / 100);
        } else if (sType == Ty_addPr2) {//加防御
            specialPr2 = (short) (eqSpecialArr[index][1] * percent / 100);
        } else if (sType == Ty_addPr1) {//加攻击
            specialPr1 = (short) (eqSpecialArr[index][1] * percent / 100);
        } else if (sType == Ty_addPr3) {
            specialPr3 = (short) (eqSpecialArr[index][1] * percent / 100);
        } else if (sType == Ty_addPr4) {
            specialPr4 = (short) (eqSpecialArr[index][1] * percent / 100);
        } else if (sType == Ty_addCrit) {//加暴击
            specialCrit = (short) (eqSpecialArr[index][1] * percent / 100);
        }
        //产生 二次附加属性 蓝色
        if (eqRank == BESTEQUIP || eqRank == GOLDEQUIP) {
            byte ex1Pr = (byte) MyTools.getRandInt(1, 4);
            if (ex1Pr == 1) {
                ex1Pr1 = (short) (eqAdd1Arr[index] + multiply(eqAdd1Arr[index], MyTools.getRandInt(1, 50), 100));
            } else if (ex1Pr == 2) {
                ex1Pr2 = (short) (eqAdd1Arr[index] + multiply(eqAdd1Arr[index], MyTools.getRandInt(1, 50), 100));
            } else if (ex1Pr == 3) {
                ex1Pr3 = (short) (eqAdd1Arr[index] + multiply(eqAdd1Arr[index], MyTools.getRandInt(1, 50), 100));
            } else if (ex1Pr == 4) {
                ex1Pr4 = (short) (eqAdd1Arr[index] + multiply(eqAdd1Arr[index], MyTools.getRandInt(1, 50), 100));
            }
            // The second pick may land on the same attribute as the first, but it is stored in
            // separate ex2 fields, and getEqAddPr1..4 add both together.
            if (eqRank == GOLDEQUIP) {
                byte ex2Pr = (byte) MyTools.getRandInt(1, 4);
                if (ex2Pr == 1) {
                    // The ex2 fields are still 0 on a fresh object, so += gives the same result as
                    // a plain assignment here.
                    ex2Pr1 += (short) (eqAdd2Arr[index] + multiply(eqAdd2Arr[index], MyTools.getRandInt(1, 50), 100));
                } else if (ex2Pr == 2) {
                    ex2Pr2 += (short) (eqAdd2Arr[index] + multiply(eqAdd2Arr[index], MyTools.getRandInt(1, 50), 100));
                } else if (ex2Pr == 3) {
                    ex2Pr3 += (short) (eqAdd2Arr[index] + multiply(eqAdd2Arr[index], MyTools.getRandInt(1, 50), 100));
                } else if (ex2Pr == 4) {
                    ex2Pr4 += (short) (eqAdd2Arr[index] + multiply(eqAdd2Arr[index], MyTools.getRandInt(1, 50), 100));
                }
            }
        }
        level = 0;
        updateNum = 0;
    }

    /**
     * Runs its body only while eqNameArr is null. Any exception is printed and swallowed, so the
     * tables then hold whatever rows were appended before it.
     */
    public static void readEquipData() {
        try {
            if (eqNameArr == null) {
                String[][] eqArr;
                String fStr = Tools.readUTFFile("/bin/equip.txt");
                // Tab-separated columns: 0 number, 1 name, 2 position, 3 base list, 4 special
                // list, 5 and 6 extra amounts, 7 icon list, 8 note, 9 buy price, 10 sell price, 11
                // requirements.
                eqArr = Tools.getStrLineArrEx2(fStr, "equip:", "end", null, "\t");
                // Each icon row is split on "="; column 0 is the image name and columns 1 and 2
                // become the two bytes stored in iconWH.
                String[][] iconstr = Tools.getStrLineArrEx2(fStr, "iconPath:", "end", "=");
                if (iconstr != null) {
                    for (int i = 0; i < iconstr.length; i++) {
                        if (Config.pansShowType > 1) {
                            iconNameArr = Tools.addToStrArr(iconNameArr, iconstr[i][0]);
                            byte[] bb = new byte[]{Tools.str2byte(iconstr[i][1]), Tools.str2byte(iconstr[i][2])};
                            iconWH = Tools.addToByteArr2(iconWH, bb);
                        }
                    }
                }
                // Read before the row check below, so eqPro is set even when the file has no equip
                // rows.
                eqPro = Tools.getByteLineArrEx(fStr, "equippro:", "end", "=");//装备等级占比
                // Returning here leaves eqNameArr null, so the next call tries the whole parse
                // again.
                if (eqArr == null) {
                    return;
                }
                // Allocated at full size up front instead of grown per row like the other arrays,
                // so rows without requirements keep a null slot.
                eqNeedArr = new short[eqArr.length][][];
                for (short i = 0; i < eqArr.length; i++) {
                    eqNumArr = Tools.addToShortArr(eqNumArr, Tools.str2short(eqArr[i][0]));//0-编号
                    eqNameArr = Tools.addToStrArr(eqNameArr, eqArr[i][1]);//1-名字
                    eqPosArr = Tools.addToByteArr(eqPosArr, Tools.str2byte(eqArr[i][2]));//分类
                    eqBaseArr = Tools.addToShortArr2(eqBaseArr, Tools.splitStrToShortArr(eqArr[i][3], ","));//基础属性
                    eqSpecialArr = Tools.addToShortArr2(eqSpecialArr, Tools.splitStrToShortArr(eqArr[i][4], ","));//特殊属性
                    eqAdd1Arr = Tools.addToShortArr(eqAdd1Arr, Tools.str2short(eqArr[i][5]));

                    eqAdd2Arr = Tools.addToShortArr(eqAdd2Arr, Tools.str2short(eqArr[i][6]));

                    // Icon data is read only in this display mode, so eqIconArr can stay null
                    // otherwise.
                    if (Config.pansShowType > 1) {
                        eqIconArr = Tools.addToByteArr2(eqIconArr, Tools.splitStrToByteArr(eqArr[i][7], ","));
                    }
                    eqNoteArr = Tools.addToStrArr(eqNoteArr, eqArr[i][8]);
                    eqBuyPriceArr = Tools.addToShortArr(eqBuyPriceArr, Tools.str2short(eqArr[i][9]));
                    eqSellPriceArr = Tools.addToShortArr(eqSellPriceArr, Tools.str2short(eqArr[i][10]));
                    if (!eqArr[i][11].equals("0"))//"0"为无条件
                    {
                        // Splits on "|" into requirements and on "," into the values of each, for
                        // example "1,10|2,3,50".
                        eqNeedArr[i] = Tools.splitStrToShortArr2(eqArr[i][11], "|", ",");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search that returns -1 when num <= 0, when the tables are absent, or when nothing
     * matches; with duplicate numbers the first row wins.
     */
    public static short getEqNumberIndex(int num) {
        if (eqNumArr == null) {
            readEquipData();
        }
        short index = -1;
        for (short i = 0; num > 0 && eqNumArr != null && i < eqNumArr.length; i++) {
            if (eqNumArr[i] == num) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns false at the first requirement the role misses and true when the row is unknown or
     * has no requirements; unknown requirement types are ignored. For example, {{1,10},{2,3,50}}
     * needs statusData[0] >= 10 and getShowTotalPr3() >= 50.
     */
    public boolean checkEqUse(MySprite role) {
        short index = getEqNumberIndex(number);
        if (index >= 0 && eqNeedArr != null && eqNeedArr[index] != null) {
            short[][] needs = eqNeedArr[index];
            for (int i = 0; i < needs.length; i++) {
                byte type = (byte) needs[i][0];//需求类型 1等级 2属性
                if (type == 1) {
                    if (role.statusData[0] < needs[i][1]) {//判断等级是否满足要求
                        return false;
                    }
                } else if (type == 2) {
                    byte type2 = (byte) needs[i][1];
                    short needValue = needs[i][2];
                    if (type2 == 1 && role.getShowTotalPr1() < needValue) {
                        return false;
                    } else if (type2 == 2 && role.getShowTotalPr2() < needValue) {
                        return false;
                    } else if (type2 == 3 && role.getShowTotalPr3() < needValue) {
                        return false;
                    } else if (type2 == 4 && role.getShowTotalPr4() < needValue) {
                        return false;
                    }
                }
            }

        }
        return true;
    }

    /**
     * The four getEqAddPr methods sum the special and both extra values; the update bonuses are
     * not part of these sums.
     */
    public int getEqAddPr1() {
        return specialPr1 + ex1Pr1 + ex2Pr1;
    }

    public int getEqAddPr2() {
        return specialPr2 + ex1Pr2 + ex2Pr2;
    }

    public int getEqAddPr3() {

        return specialPr3 + ex1Pr3 + ex2Pr3;
    }

    public int getEqAddPr4() {
        return specialPr4 + ex1Pr4 + ex2Pr4;
    }

    /**
     * base and addEqAtk count only for kind-1 items, while pr1 always converts through pr1ToAtk.
     * For example, base 260, addEqAtk 9 and a pr1 sum of 5 at a rate of 2 give 279.
     */
    public int getEqAddAtk() {
        short index = getEqNumberIndex(number);
        return eqBaseArr[index][0] == 1 ? base + this.addEqAtk + getEqAddPr1() * MySprite.pr1ToAtk : getEqAddPr1() * MySprite.pr1ToAtk;
    }

    /**
     * Mirrors getEqAddAtk: base and addEqDef count only for kind-2 items, and pr2 always converts
     * through pr2ToDef.
     */
    public int getEqAddDef() {
        short index = getEqNumberIndex(number);
        return eqBaseArr[index][0] == 2 ? base + this.addEqDef + getEqAddPr2() * MySprite.pr2ToDef : getEqAddPr2() * MySprite.pr2ToDef;
    }

    /**
     * addEqHP and addEqMP count for every kind, unlike the attack and defense bonuses.
     */
    public int getEqAddHp() {
        return specialHP + this.addEqHP + getEqAddPr3() * MySprite.pr3ToHp;
    }

    public int getEqAddMp() {
        return specialMP + this.addEqMP + getEqAddPr4() * MySprite.pr4ToMp;
    }

    /**
     * Integer division truncates, so a pr2 sum below pr2ToDodge adds no dodge; getEqAddCrit treats
     * pr4 the same way.
     */
    public short getEqAddDodge() {
        return (short) (specialDodge + getEqAddPr2() / MySprite.pr2ToDodge);
    }

    public short getEqAddCrit() {
        return (short) (specialCrit + getEqAddPr4() / MySprite.pr4ToCrit);
    }

    public short getEqAddSpeed() {
        return (short) (specialSpeed + getEqAddPr2() * MySprite.pr2ToSpeed);
    }


    /**
     * Multiplies before dividing, so integer division does not drop the fraction of the rate.
     */
    static public int multiply(int value, int rate, int divisor) {
        return value * rate / divisor;
    }

    /**
     * The ones digits of the three stuff entries are summed, and the tens digit of stuff[0] picks
     * the bonus. For example, {13, 5, 7} gives sum 15 and index 1, so at level 2 defense gains 15
     * + 2 * 2 = 19.
     */
    public void update(short[] stuff) {
        StringBuffer sb = new StringBuffer();
        sb.append("装备强化成功！|");
        // Each ones digit is at most 9, so sum stays within 0..27 and fits a byte.
        byte sum = (byte) (stuff[0] % 10 + stuff[1] % 10 + stuff[2] % 10);
        byte index = (byte) (stuff[0] / 10);//附加
        if (index == 0) {//攻击
            int add = (level + sum) * 3;
            addEqAtk += add;
            sb.append(MySprite.PR_NAME[2] + " +" + add + "|");

        } else if (index == 1) {//防御
            int add = sum + level * 2;
            addEqDef += add;
            sb.append(MySprite.PR_NAME[3] + " +" + add + "|");

        } else if (index == 2) {//加hp mp
            int add = (level + sum) * 2;
            addEqHP += add;
            addEqMP += add;
            sb.append(MySprite.PR_NAME[0] + " +" + add + "|");
            sb.append(MySprite.PR_NAME[1] + " +" + add + "|");

        }
        // level rises and the message is shown even when the tens digit is outside 0..2 and no
        // bonus was added.
        level++;

        sb.append("装备强化到+ " + level);
        SceneCanvas.self.showMeg(sb.toString(), Message.SHOW_INFO, 0);
    }

    /**
     * Decodes stuff the same way update does, using the current level, so it should be called
     * before update. For example, {13, 5, 7} at level 2 costs (2 + 15) * 10 = 170; an unknown
     * index costs 0.
     */
    public short costOfEqUpdate(short[] stuff) {
        short cost = 0;
        byte sum = (byte) (stuff[0] % 10 + stuff[1] % 10 + stuff[2] % 10);
        byte index = (byte) (stuff[0] / 10);//附加
        if (index == 0) {//攻击
            cost = (short) ((level + sum) * 20);
        } else if (index == 1) {//防御
            cost = (short) ((level + sum) * 10);
        } else if (index == 2) {//加hp mp
            cost = (short) ((level + sum) * 20);

        }
        return cost;
    }

    /**
     * With type 0 and a non-null ct, each part goes to ct with its own colour and the returned
     * string holds only rank, name and level. Otherwise every part is appended to the returned
     * string, separated by "，".
     */
    public String getEqInfo(ColorfulText ct, int type) {//得到装备的信息
        StringBuffer sb = new StringBuffer();
        short index = getEqNumberIndex(number);
        if (eqRank == ORDINARYEQUIP) {
            sb.append("[普通]");
        } else if (eqRank == BESTEQUIP) {
            sb.append("[精致]");
        } else if (eqRank == GOLDEQUIP) {
            sb.append("[天赐]");
        }
        sb.append(eqNameArr[index]).append("+").append(level);
        if (type == 0 && ct != null) {
            // eqRank selects the name colour through a 1-based index.
            ct.addText(sb.toString(), null, wordsColor[eqRank - 1]);
        }
        String str = null;
        short ty = eqBaseArr[index][0];
        if (ty == 1) {
            str = MySprite.PR_NAME[2] + "+" + (base + addEqAtk);
            if (type == 0 && ct != null) {
                ct.addText(" " + str, null, Artifacts.color1[0]);
            } else {
                sb.append("，").append(str);
            }
        } else if (ty == 2) {
            str = MySprite.PR_NAME[3] + "+" + (base + addEqDef);

            if (type == 0 && ct != null) {
                ct.addText(" " + str, null, Artifacts.color1[3]);
            } else {
                sb.append("，").append(str);
            }
        }
        // Only positive values are shown, so stats an item never rolled are left out.
        if (specialPr1 > 0) {
            str = MySprite.PR_NAME[7] + "+" + specialPr1;
            if (type == 0 && ct != null) {
                ct.addText(" " + str, null, Artifacts.color1[0]);
            } else {
                sb.append("，").append(str);
            }
        }
        if (specialPr2 > 0) {
            str = MySprite.PR_NAME[8] + "+" + specialPr2;
            if (type == 0 && ct != null) {
                ct.addText(" " + str, null, Artifacts.color1[3]);
            } else {
                sb.append("，").append(str);
            }
        }
        if (specialPr3 > 0) {
            str = MySprite.PR_NAME[9] + "+" + specialPr3;
            if (type == 0 && ct != null) {
                ct.addText(" " + str, null, Artifacts.color1[0]);
            } else {
                sb.append("，").append(str);
            }
        }
        if (specialPr4 > 0) {
            str = MySprite.PR_NAME[10] + "+" + specialPr4;
            if (type == 0 && ct != null) {
                ct.addText(" " + str, null, Artifacts.color1[1]);
            } else {
                sb.append("，").append(str);
            }
        }
        if (specialHP + addEqHP > 0) {
            str = MySprite.PR_NAME[0] + "+" + (specialHP + addEqHP);
            if (type == 0 && ct != null) {
                ct.addText(" " + str, null, Artifacts.color1[0]);
            } else {
                sb.append("，").append(str);
            }
        }
        if (specialMP + addEqMP > 0) {
            str = MySprite.PR_NAME[1] + "+" + (specialMP + addEqMP);
            if (type == 0 && ct != null) {
                ct.addText(" " + str, null, Artifacts.color1[1]);
            } else {
                sb.append("，").append(str);
            }
        }
        if (specialSpeed > 0) {
            str = MySprite.PR_NAME[4] + "+" + specialSpeed;
            if (type == 0 && ct != null) {
                ct.addText(" " + str, null, Artifacts.color1[1]);
            } else {
                sb.append("，").append(str);
            }
        }
        if (specialDodge > 0) {
            str = MySprite.PR_NAME[5] + "+" + specialDodge;
            if (type == 0 && ct != null) {
                ct.addText(" " + str, null, Artifacts.color1[1]);
            } else {
                sb.append("，").append(str);
            }
        }
        if (specialCrit > 0) {
            str = MySprite.PR_NAME[6] + "+" + specialCrit;
            if (type == 0 && ct != null) {
                ct.addText(" " + str, null, Artifacts.color1[0]);
            } else {
                sb.append("，").append(str);
            }
        }
        // The first extra attributes are shown only for ranks 2 and 3, and the second only for
        // rank 3, matching where createEquip sets them.
        if (eqRank == BESTEQUIP || eqRank == GOLDEQUIP) {
            if (ex1Pr1 > 0) {
                str = MySprite.PR_NAME[7] + "+" + ex1Pr1;
                if (type == 0 && ct != null) {
                    ct.addText(" " + str, null, Artifacts.color1[0]);
                } else {
                    sb.append("，").append(str);
                }
            }
            if (ex1Pr2 > 0) {
                str = MySprite.PR_NAME[8] + "+" + ex1Pr2;
                if (type == 0 && ct != null) {
                    ct.addText(" " + str, null, Artifacts.color1[3]);
                } else {
                    sb.append("，").append(str);
                }
            }
            if (ex1Pr3 > 0) {
                str = MySprite.PR_NAME[9] + "+" + ex1Pr3;
                if (type == 0 && ct != null) {
                    ct.addText(" " + str, null, Artifacts.color1[0]);
                } else {
                    sb.append("，").append(str);
                }
            }
            if (ex1Pr4 > 0) {
                str = MySprite.PR_NAME[10] + "+" + ex1Pr4;
                if (type == 0 && ct != null) {
                    ct.addText(" " + str, null, Artifacts.color1[1]);
                } else {
                    sb.append("，").append(str);
                }
            }
        }
        if (eqRank == GOLDEQUIP) {
            if (ex2Pr1 > 0) {
                str = MySprite.PR_NAME[7] + "+" + ex2Pr1;
                if (type == 0 && ct != null) {
                    ct.addText(" " + str, null, Artifacts.color1[0]);
                } else {
                    sb.append("，").append(str);
                }
            }
            if (ex2Pr2 > 0) {
                str = MySprite.PR_NAME[8] + "+" + ex2Pr2;
                if (type == 0 && ct != null) {
                    ct.addText(" " + str, null, Artifacts.color1[3]);
                } else {
                    sb.append("，").append(str);
                }
            }
            if (ex2Pr3 > 0) {
                str = MySprite.PR_NAME[9] + "+" + ex2Pr3;
                if (type == 0 && ct != null) {
                    ct.addText(" " + str, null, Artifacts.color1[0]);
                } else {
                    sb.append("，").append(str);
                }
            }
            if (ex2Pr4 > 0) {
                str = MySprite.PR_NAME[10] + "+" + ex2Pr4;
                if (type == 0 && ct != null) {
                    ct.addText(" " + str, null, Artifacts.color1[1]);
                } else {
                    sb.append("，").append(str);
                }
            }
        }

        // The requirement header is followed directly by the first requirement; separators go
        // between items but not after the last one.
        if (haveCondition && index >= 0 && eqNeedArr != null && eqNeedArr[index] != null) {//添加条件 显示
            str = "装备需求：";
            if (type == 0 && ct != null) {
                ct.addText(str, null, Artifacts.color1[0]);
            } else {
                sb.append("，").append(str);
            }
            short[][] needs = eqNeedArr[index];
            for (int i = 0; i < needs.length; i++) {
                byte type1 = (byte) needs[i][0];//需求类型 1等级 2属性
                if (type1 == 1) {
                    str = "人物等级" + needs[i][1];
                } else if (type1 == 2) {
                    byte type2 = (byte) needs[i][1];
                    short needValue = needs[i][2];
                    if (type2 == 1) {
                        str = MySprite.PR_NAME[7] + needValue;
                    } else if (type2 == 2) {
                        str = MySprite.PR_NAME[8] + needValue;
                    } else if (type2 == 3) {
                        str = MySprite.PR_NAME[9] + needValue;
                    } else if (type2 == 4) {
                        str = MySprite.PR_NAME[10] + needValue;
                    }

                }


                if (type == 0 && ct != null) {
                    ct.addText(" " + str, null, Artifacts.color1[1]);
                } else {
                    sb.append(str);
                    if (i != needs.length - 1)
                        sb.append("，");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns 0 when the number has no table row.
     */
    public byte getEqPos() {
        byte pos = 0;
        short index = getEqNumberIndex(number);
        if (index >= 0) {
            pos = eqPosArr[index];
        }
        return pos;
    }

    public boolean isCanUse(MySprite player) {
        boolean b = true;
        if (haveCondition && !checkEqUse(player)) {
            b = false;
        }
        return b;
    }

    /**
     * Icon numbers are 1-based; returns null when no icon names were loaded.
     */
    public static Image getIconImg(int i) {
        Image img = null;
        if (iconNameArr != null) {
            img = Pool.getImageFromPool(iconNameArr[i - 1], 1);
        }
        return img;
    }

    /**
     * Returns {0, 0} when no icon sizes were loaded.
     */
    public static byte[] getIconClipWH(int i) {
        byte[] bb = new byte[2];
        if (iconWH != null) {
            bb[0] = iconWH[i - 1][0];
            bb[1] = iconWH[i - 1][1];
        }
        return bb;
    }

    /**
     * Nulls every table. The next getEqNumberIndex then finds eqNumArr null, and readEquipData
     * finds eqNameArr null, so the file is parsed again. Existing instances keep the stats they
     * already rolled.
     */
    public static void clearData() {
        eqPosArr = null;
        eqPro = null;
        eqSellPriceArr = null;
        eqBuyPriceArr = null;
        eqAdd2Arr = null;
        eqAdd1Arr = null;
        eqNumArr = null;
        eqNoteArr = null;
        iconNameArr = null;
        eqNameArr = null;
        eqSpecialArr = null;
        eqBaseArr = null;
        eqNeedArr = null;
        eqIconArr = null;
        iconWH = null;
    }
}

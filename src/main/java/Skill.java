/*
 * Loads a tab-separated skill table from "/bin/sk.txt" into parallel static arrays once, and lets
 * each instance hold one learned skill: its number, level, range, cooldown and flat bonus fields.
 * Lookups go through getSkNumberIndex, which calls readSkillData first, so static queries work
 * before the table is loaded, and the index it returns is used to read the other per-skill arrays.
 * Value formulas combine a row's coefficients with the level and the sprite's stats; getSkInfo
 * turns them into one text line, and drawSkInfo draws a panel whose wrapped text is cached in
 * static fields that must be nulled when the shown skill or its numbers change. save and load move
 * the instance fields in one fixed order, and clearData drops the table so the next lookup parses
 * it again.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Skill {

    /**
     * getSkNumberIndex searches this array, and the position it finds is used to read the other
     * per-skill arrays.
     */
    static short[] skNumArr;//技能号数组
    /**
     * Filled from the "special:" section and searched by getEffectIndex; a skill's skSpArr entry
     * holds a number looked up here.
     */
    private static short[] skSpNumArr;//技能特效号
	static String[] skNameArr,skNoteArr,skSpAvArr,skSpNameArr;//技能名数组、技能说明、特效数据、特效名
    private static String[] skSpNoteArr;//特效说明
	/**
	 * Filled only when Config.pansShowType is above 1, otherwise null and drawSkInfo draws no
	 * icon; [0] is the icon number and [1] a 1-based clip position.
	 */
	static byte[][] skIconArr;//图标号
    /**
     * [0] is the kind (drawSkInfo treats 1 as active, 2 as assist, 3 as passive) and [1] the
     * subtype used to choose which stat is shown or added.
     */
    private static byte[][] skTypeArr;//技能类型
	static byte[] skFileArr,skDirArr,skMaxLvArr,skSeriesArr,skSpArr,battleSkArr,skRangeArr;//技能文件、方向、技能最大等级、技能系、技能特效号、战斗技能号、技能范围
    private static byte[] skStopTimesArr;//冷却回合数
	/**
	 * skMPArr rows hold four coefficients for getMpOfUse: flat, per level, percent of the MP stat,
	 * and extra percent per level.
	 */
	static short[][] skSpDamageArr,skSpRateArr,skMPArr;//特效伤害、特效几率、消耗MP
    /**
     * Coefficients whose meaning depends on the formula: [0]..[3] as in skMPArr for attack, [4]
     * divides attack for assists, [5] and [6] give buff turns, and passives use [0]..[2].
     */
    private static short[][] skDamageArr;//技能数值
	/**
	 * level runs from 0 to maxLevel; sRange 1 is shown as single target and 2 as all targets;
	 * stopMaxTime is the cooldown in turns.
	 */
	byte level,number,maxLevel,sRange,stopMaxTime;
    byte curStopTime;
    /**
     * Set from Equip.getMaxId() in each constructor; save and load do not write or read it.
     */
    private int id;
    private byte series;//系类型
    /**
     * Base bonuses (addBa*) and extra bonuses (addEx*) are summed by the getSkAdd* methods;
     * skReturnToZero clears only the extra set and addSkDamage.
     */
    private short baSkDamage;
    private short addBaPr1,addBaPr2,addBaPr3,addBaPr4;//基本属性加成
    private short addBaHP,addBaMP,addBaAtk,addBaDef,addBaDodge,addBaCrit,addBaSpeed,addSkDamage;//HP、MP、攻击、防御、闪躲、暴击、速度、技能伤害增加值
    private short addExPr1,addExPr2,addExPr3,addExPr4;//额外属性加成
    private short addExHP,addExMP,addExAtk,addExDef,addExDodge,addExCrit,addExSpeed;//额外hp、mp、攻击、防御、闪躲、暴击、速度增加值
    String sLib;
    /**
     * One entry per table row, each a list of [kind, value] pairs; kind 1 gives a book item
     * number, kind 2 a series point requirement; null when the column is "0" or missing.
     */
    private static short[][][] skLvNeedArr;//各技能带有升级限制的数据
    
    /**
     * This and the next four text caches are built by drawSkInfo only while null, so they keep
     * their first text until nulled.
     */
    static String[] noteLines;//技能说明文本
    
    
    static String[] effectLines;//效果
    
    static String[] bookNeedLines;//学习需要

    
    static String[] seriesPointLines;//此系点数需求

    
    static String[] upgradeCostLines;//升级消耗

    
    /**
     * Reads no table data: number stays 0 and maxLevel is 3; getSkNumberIndex returns -1 for
     * number 0, so lookups for this skill find nothing.
     */
    public Skill(){
    	level=0;
        maxLevel=3;
        id=Equip.getMaxId();
    }
    
    /**
     * Copies name, max level, series, range and cooldown from the table row; the number is stored
     * as a byte, so only 1..127 can be found, and when no row matches, those fields keep their
     * defaults (maxLevel 0, so isReachLevelMax is true at once).
     */
    public Skill(int num){
       number=(byte)num;
       level=0;
       id=Equip.getMaxId();
       Skill.readSkillData();
       short index=Skill.getSkNumberIndex(number);
       if(index>=0){
           sLib=skNameArr[index];
           maxLevel=skMaxLvArr[index];
           series=skSeriesArr[index];
           sRange=skRangeArr[index];
           stopMaxTime=skStopTimesArr[index];
       }
    }

    /**
     * Does the same as the one-argument constructor; the role argument is not read.
     */
    public Skill(int num,MySprite role) {
        number = (byte) num;
        level=0;
       id=Equip.getMaxId();
        Skill.readSkillData();
        short index = Skill.getSkNumberIndex(number);
        if (index >= 0) {
            sLib=skNameArr[index];
           maxLevel=skMaxLvArr[index];
           series=skSeriesArr[index];
           sRange=skRangeArr[index];
           stopMaxTime=skStopTimesArr[index];
        }
    }
   

    public boolean isReachLevelMax(){
         return level>=maxLevel;
    }
    
    /**
     * Acts only on battle roles. One skill point is spent when any remain, then role data is
     * recalculated for the new level. upgradeCostLines and effectLines are cleared so the shown text is
     * rebuilt.
     */
    public void skUpdate(MySprite role) {
        if (role.battleRole) {
            if (role.statusData[28] >= 1) {
                role.statusData[28]--;//技能点
            }
            // The level rises whether or not a skill point was left to spend, and it must change
            // before updateRoleData so the recalculation sees the new level.
            level++;
            GameData.updateRoleData(new MySprite[]{role});
            upgradeCostLines=null;
            effectLines=null;
        }
    }

    /**
     * Parses only while skNameArr is null, so the file is read once until clearData. Row columns:
     * 0 number, 1 name, 2 icon, 3 file, 4 direction, 5 max level, 6 type, 7 series, 8 range, 9
     * battle skill, 10 damage coefficients, 11 MP coefficients, then optional 12 note, 13 level
     * needs, 14 effect, 15 cooldown.
     */
    public static void readSkillData() {
        if (skNameArr == null) {
            String data = Tools.readUTFFile("/bin/sk.txt");
            String[][] skillRows = Tools.getStrLineArrEx2(data, "skill:", "end", null,"\t");
            if(skillRows!=null){
                // Sized to the row count up front so row j can be assigned directly; rows without
                // requirements leave their slot null.
                skLvNeedArr=new short[skillRows.length][][];
            }
            for (byte j = 0; skillRows!=null && j < skillRows.length; j++) {
                // Each add call grows its array by one element per row, so the arrays fill in file
                // order.
                skNumArr = Tools.addToShortArr(skNumArr, Tools.str2short(skillRows[j][0]));
                skNameArr = Tools.addToStrArr(skNameArr, skillRows[j][1]);
                if(Config.pansShowType>1){
                   skIconArr=Tools.addToByteArr2(skIconArr,Tools.splitStrToByteArr(skillRows[j][2],","));
                }
                skFileArr = Tools.addToByteArr(skFileArr, Tools.str2byte(skillRows[j][3]));
                skDirArr = Tools.addToByteArr(skDirArr, Tools.str2byte(skillRows[j][4]));
                skMaxLvArr = Tools.addToByteArr(skMaxLvArr, Tools.str2byte(skillRows[j][5]));
                skTypeArr=Tools.addToByteArr2(skTypeArr,Tools.splitStrToByteArr(skillRows[j][6],","));
                skSeriesArr = Tools.addToByteArr(skSeriesArr, Tools.str2byte(skillRows[j][7]));
                skRangeArr = Tools.addToByteArr(skRangeArr, Tools.str2byte(skillRows[j][8]));
                battleSkArr= Tools.addToByteArr(battleSkArr,Tools.str2byte(skillRows[j][9]));
                skDamageArr=Tools.addToShortArr2(skDamageArr,Tools.splitStrToShortArr(skillRows[j][10],","));
                skMPArr=Tools.addToShortArr2(skMPArr, Tools.splitStrToShortArr(skillRows[j][11],","));
                // Columns 12 to 15 are appended only when the row is long enough to hold them.
                if(skillRows[j].length>=13){
                   skNoteArr = Tools.addToStrArr(skNoteArr, skillRows[j][12]);
                }
                // A value of "0" means the skill has no learning or upgrade requirements.
                if(skillRows[j].length>=14 && !skillRows[j][13].equals("0")){
                   skLvNeedArr[j] = MyTools.splitStrToShortArr2(skillRows[j][13],"|",",");
                }
                if(skillRows[j].length>=15){
                   skSpArr=Tools.addToByteArr(skSpArr,Tools.str2byte(skillRows[j][14]));
                }
                if(skillRows[j].length>=16){
                   skStopTimesArr=Tools.addToByteArr(skStopTimesArr,Tools.str2byte(skillRows[j][15]));
                }
            }
            // The same text is scanned again for the "special:" section: number, name, note, data
            // string, rate and damage coefficients.
            String[][] effectRows = Tools.getStrLineArrEx2(data, "special:", "end", null,"\t");
            for (byte j = 0; effectRows!=null && j < effectRows.length; j++) {
                skSpNumArr=Tools.addToShortArr(skSpNumArr, Tools.str2short(effectRows[j][0]));
                skSpNameArr=Tools.addToStrArr(skSpNameArr,effectRows[j][1]);
                skSpNoteArr=Tools.addToStrArr(skSpNoteArr,effectRows[j][2]);
                skSpAvArr = Tools.addToStrArr(skSpAvArr, effectRows[j][3]);
                skSpRateArr = Tools.addToShortArr2(skSpRateArr, Tools.splitStrToShortArr(effectRows[j][4], ","));
                skSpDamageArr = Tools.addToShortArr2(skSpDamageArr, Tools.splitStrToShortArr(effectRows[j][5], ","));
            }
        }    
    }

    /**
     * Linear search returning the first matching position, or -1 when num is 0 or negative, the
     * table is empty or nothing matches; e.g. skNumArr {3,7,9} and num 7 give 1.
     */
    public static short getSkNumberIndex(short num) {
        readSkillData();
        short index = -1;
        for (byte i = 0; num > 0 && skNumArr != null &&  i < skNumArr.length; i++) {
            if (skNumArr[i] == num) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Same search over effect numbers; skills store 0 for "no effect", which this returns as -1.
     */
    public static short getEffectIndex(int num) {
        readSkillData();
        short index = -1;
        for (byte i = 0; num > 0 && skSpNumArr != null && i < skSpNumArr.length; i++) {
            if (skSpNumArr[i] == num) {
                index = i;
                break;
            }
        }
        return index;
    }



    /**
     * 获取技能说明
     */
    public String getSkInfo(MySprite sp, boolean isShowNextLv) {
        // Builds one comma-separated line: name and level, a max-level note, range, then for the
        // current level (and the next one when isShowNextLv) the main value by kind, cooldown,
        // effect name and, for kinds 1 and 2, MP cost.
        StringBuffer str = new StringBuffer();
        short index = Skill.getSkNumberIndex(number);
        str.append(sLib + level + "级");
        if(isReachLevelMax()){
            str.append(",已达顶级,");
        }
        if(sRange==1){
           str.append(",单体");
        }else if(sRange==2){
           str.append(",全体");
        }
        if (index >= 0) {
            byte type = Skill.getSkillType(number)[0];
            // One pass for the current level, two when the next level is wanted; pass 1 uses
            // level+1 and is prefixed by ",下一级".
            byte loop=1;
            if(isShowNextLv){
                loop=2;
            }
            for(byte i=0;i<loop;i++){
                 if(i==1){
                     str.append(",下一级 ");
                 } 
                 byte level1=(byte)(level+i);
                 if (type == 1) {
                    // Camp 1 makes getTotalAttack scale by the sprite's own battle attack rather
                    // than enemy data.
                    str.append(", "+MySprite.PR_NAME[2]+Skill.getTotalAttack(sp, number, level1, (byte) 1));
                 } else if (type == 2) {
                    byte aType = Skill.getSkillType(number)[1];
                    if (aType == 1) {
                       str.append(",加 "+MySprite.PR_NAME[0] + Skill.getTotalAssistant(sp, number,level1));
                    } else if (aType == 2) {
                       str.append(",加 "+MySprite.PR_NAME[1] + Skill.getTotalAssistant(sp, number,level1));
                    } else if (aType == 3) {
                       str.append(",加 "+MySprite.PR_NAME[2] + Skill.getTotalAssistant(sp, number,level1));
                       // Turn counts are shown only for assist subtypes 3 and 4, and only when
                       // above 0.
                       byte turns = Skill.getGoAround(sp, number,level1);
                       if(turns>0){
                           str.append(",持续"+turns+"回合");
                       }
                    } else if (aType == 4) {
                       str.append(",加 "+MySprite.PR_NAME[3] + Skill.getTotalAssistant(sp, number,level1));
                       byte turns = Skill.getGoAround(sp, number,level1);
                       if(turns>0){
                           str.append(",持续"+turns+"回合");
                       }
                    }
                } else if (type == 3) {
                    byte aType = Skill.getSkillType(number)[1];
                    if (aType == 1) {
                       str.append(",加 "+MySprite.PR_NAME[2] + Skill.getPrOfPassiveSk(number, level1));
                    } else if (aType == 2) {
                       str.append(",加 "+MySprite.PR_NAME[3] + Skill.getPrOfPassiveSk(number, level1));
                    } else if (aType == 3) {
                       str.append(",加"+MySprite.PR_NAME[0]+"上限 " + Skill.getPrOfPassiveSk(number, level1));
                    } else if (aType == 4) {
                       str.append(",加"+MySprite.PR_NAME[1]+"上限 " + Skill.getPrOfPassiveSk(number, level1));
                    }
                }
                if(stopMaxTime>0){
                   str.append(",冷却" + stopMaxTime + "回合");
                }
                // An effect number of 0 means none; a number with no matching "special:" row is
                // skipped as well.
                byte num = Skill.skSpArr[index];
                if (num> 0) {
                    short snum=Skill.getEffectIndex(num);
                    if(snum>=0){
                      str.append(",特效： "+Skill.skSpNameArr[snum]);
                    }
                }
                if(type == 1 || type==2){
                    str.append(",消耗 "+MySprite.PR_NAME[1] + Skill.getMpOfUse(sp, number,level1,(byte)1));
                }
            }



        } 
        return str.toString();
    }

    /**
     * Cost = [0] + [1]*level + ([2] + [3]*level) * v / 100, with integer division; e.g.
     * {10,2,5,1}, level 3, v 200 gives 10+6+16 = 32. Camp 1 uses the sprite's MP max, camp 2 the
     * enemy base data, any other camp leaves v at 0. Rows with fewer than four coefficients give
     * 0.
     */
    public static int getMpOfUse(MySprite sp,short skillNumber,byte level,byte camp){
            short skIndex = Skill.getSkNumberIndex(skillNumber);
            int mp = 0;
            if (skIndex >= 0 && Skill.skMPArr[skIndex].length >= 4) {
                int v = 0;
                if (camp == 1) {
                    v = sp.getBattleTotalMPMax();
                } else if (camp == 2) {
                    v = sp.enemy.enBaseData[3]; //mp
                }
                mp += Skill.skMPArr[skIndex][0];
                mp += Skill.skMPArr[skIndex][1] * level;
                mp += (Skill.skMPArr[skIndex][2] + Skill.skMPArr[skIndex][3] * level) * v / 100;
                if (camp == 1) {
                    // Only the player side gets the artifact reduction, a percentage of the cost;
                    // e.g. 32 with decN 25 becomes 32 - 8 = 24.
                    short decN = Artifacts.getArDecreaseSkillMp(sp.id);
                    mp -= mp * decN / 100;
                }
            }
            return mp;
    }

    /**
     * Same formula as getMpOfUse with attack as v: camp 1 uses the sprite's battle attack, camp 2
     * the enemy base data; e.g. {20,5,50,10}, level 2, v 100 gives 20+10+70 = 100.
     */
    public static int getTotalAttack(MySprite sp,short skillNumber,byte level,byte camp) {
        short skIndex=Skill.getSkNumberIndex(skillNumber);
        int totalHPLoss =0;
        if(skIndex>=0 && Skill.skDamageArr[skIndex].length >= 4){
            int v = 0;
            if (camp == 1) {
                v = sp.getBattleTotalAtk();
            } else if (camp == 2) {
                v = sp.enemy.enBaseData[4];
            }
            totalHPLoss+=Skill.skDamageArr[skIndex][0];
            totalHPLoss+=Skill.skDamageArr[skIndex][1]*level;
            totalHPLoss+=(Skill.skDamageArr[skIndex][2]+Skill.skDamageArr[skIndex][3]*level)*v/100;
        }
        return totalHPLoss;
    }

    /**
     * Value = [0] + [1]*level + ([2] + [3]*level) * getShowTotalPr4() / 100 + battle attack / [4];
     * e.g. {5,1,10,2,50}, level 2, Pr4 100, attack 300 gives 5+2+14+6 = 27. Needs five
     * coefficients, and [4] must be nonzero or the division throws ArithmeticException.
     */
    public static int getTotalAssistant(MySprite sp,short skillNumber,byte level) {
        short skIndex = Skill.getSkNumberIndex(skillNumber);
        int value = 0;
        if (skIndex >= 0 && Skill.skDamageArr[skIndex].length >= 5) {
            value += Skill.skDamageArr[skIndex][0];
            value += Skill.skDamageArr[skIndex][1] * level;
            value += (Skill.skDamageArr[skIndex][2] + Skill.skDamageArr[skIndex][3] * level) * sp.getShowTotalPr4() / 100;
            value += sp.getBattleTotalAtk() / Skill.skDamageArr[skIndex][4];
        }
        return value;
    }

    /**
     * Turns = [5] + level / [6], integer division; e.g. [5]=2, [6]=3, level 4 gives 3. Needs seven
     * coefficients and a nonzero [6]; the compound adds narrow the sum to byte.
     */
    public static byte getGoAround(MySprite sp, short skillNumber, byte level) {
        short skIndex = Skill.getSkNumberIndex(skillNumber);
        byte value = 0;
        if (skIndex >= 0 && Skill.skDamageArr[skIndex].length >= 7) {
            value += Skill.skDamageArr[skIndex][5];
            value += level / Skill.skDamageArr[skIndex][6];
        }
        return value;
    }

    /**
     * Value = [0] + [1]*level + [2]*level*level/10, with the division after the square; e.g.
     * {4,3,5}, level 3 gives 4+9+45/10 = 17.
     */
    private static int getPrOfPassiveSk(short skillNumber, byte level) {
        int value = 0;
        short skIndex = Skill.getSkNumberIndex(skillNumber);
        if (skIndex >= 0 && Skill.skDamageArr[skIndex].length >= 3) {
            value += Skill.skDamageArr[skIndex][0];
            value += Skill.skDamageArr[skIndex][1] * level;
            value += Skill.skDamageArr[skIndex][2] * level * level / 10;
        }
        return value;
    }
    
public static byte[] getSkillType(short num){
    // Result is {0,0} for unknown numbers or other kinds, {1,0} for kind 1 with any subtype
    // dropped, and for kinds 2 and 3 the stored table row itself, so callers must not write into
    // it.
    byte[] skType = new byte[2];
    short index = Skill.getSkNumberIndex(num);
    if (index >= 0) {
        byte type = Skill.skTypeArr[index][0];
        if (type == 1) {
            skType = new byte[2];
            skType[0] = type;
        } else if (type == 2 || type == 3) {
            skType = Skill.skTypeArr[index];
        }
    }
    return skType;
 }
    
    
   /**
    * Rows of {skill number, x, y}; getSkPointPos shifts a match by -15 and -20, e.g. skill 9 at
    * (141,31) gives (126,11).
    */
   static short[][] skillPos = {
        {1, 71, 31}, {2, 71, 81}, {3, 21, 121}, {4, 21, 171},
        {5, 71, 131}, {6, 71, 181}, {7, 71, 231}, {8, 21, 261},
        {9, 141, 31}, {10, 121, 111}, {11, 121, 171}, {12, 121, 231}, {13, 191, 261}, {14, 161, 91}, {15, 161, 151}, {16, 161, 211},
        {17, 211, 31}, {18, 211, 81}, {19, 211, 131}, {20, 211, 181}, {21, 261, 211}, {22, 261, 261}, {23, 261, 111}, {24, 261, 161}
    };

    public static short[] getSkPointPos(int num) {
        // Stays null when no row has the given number.
        short[] pos = null;
        if (Skill.skillPos != null) {
            for (byte i = 0; i < Skill.skillPos.length; i++) {
                if (Skill.skillPos[i][0] == num) {
                    pos = new short[]{(short) (Skill.skillPos[i][1] - 15), (short) (Skill.skillPos[i][2] - 20)};
                    break;
                }
            }
        }
        return pos;
    }


    static byte[][] opTable = {
        {1, 1, 8}, {2, 1, 1}, {3, 1, 2}, {4, 1, 3}, {5, 1, 2}, {6, 1, 5}, {7, 1, 6},
        {8, 1, 7}, {9, 1, 13}, {10, 1, 9}, {11, 1, 10}, {12, 1, 11}, {13, 1, 16},
        {14, 1, 9}, {15, 1, 14}, {16, 1, 15}, {17, 1, 22}, {18, 1, 17}, {19, 1, 18},
        {20, 1, 19}, {21, 1, 20}, {22, 1, 21}, {23, 1, 18}, {24, 1, 23},
        {1, 6, 2}, {2, 6, 3}, {3, 6, 4}, {4, 6, 8}, {5, 6, 6}, {6, 6, 7},
        {7, 6, 8}, {8, 6, 1}, {9, 6, 10}, {10, 6, 11}, {11, 6, 12}, {12, 6, 13},
        {13, 6, 9}, {14, 6, 15}, {15, 6, 16}, {16, 6, 13}, {17, 6, 18}, {18, 6, 19},
        {19, 6, 20}, {20, 6, 21}, {21, 6, 22}, {22, 6, 17}, {23, 6, 24}, {24, 6, 21},
        {1, 2, 17}, {2, 2, 17}, {3, 2, 17}, {4, 2, 17},
        {5, 2, 3}, {6, 2, 4}, {7, 2, 8}, {8, 2, 17}, {9, 2, 1}, {10, 2, 1}, {11, 2, 1}, {12, 2, 1},
        {13, 2, 12}, {14, 2, 10}, {15, 2, 11}, {16, 2, 12}, {17, 2, 9}, {18, 2, 9},
        {19, 2, 9}, {20, 2, 9}, {21, 2, 20}, {22, 2, 9}, {23, 2, 18}, {24, 2, 19},
        {1, 5, 9}, {2, 5, 9}, {3, 5, 5}, {4, 5, 6}, {5, 5, 9}, {6, 5, 9}, {7, 5, 9},
        {8, 5, 7}, {9, 5, 17}, {10, 5, 14}, {11, 5, 15}, {12, 5, 16}, {13, 5, 17},
        {14, 5, 17}, {15, 5, 17}, {16, 5, 17}, {17, 5, 1}, {18, 5, 23}, {19, 5, 24},
        {20, 5, 21}, {21, 5, 1}, {22, 5, 1}, {23, 5, 1}, {24, 5, 1}
    };
    static byte[][] arrowPointAt = {{1, 2, 2, 1}, {2, 3, 3, 1}, {3, 4, 2, 1}, {2, 5, 2, 1},
        {5, 6, 2, 1}, {6, 7, 2, 1}, {7, 8, 3, 1}, {9, 10, 2, 1}, {10, 11, 2, 1},
        {11, 12, 2, 1}, {12, 13, 2, 3}, {9, 14, 2, 1}, {14, 15, 2, 1}, {15, 16, 2, 1},
        {17, 18, 2, 1}, {18, 19, 2, 1}, {19, 20, 2, 1}, {20, 21, 2, 3}, {21, 22, 2, 1},
        {18, 23, 4, 1}, {23, 24, 2, 1}
    };

/**
 * 获取学习该技能需要的技能书编号
 */
    public static short getSkNeedBookNumber(short skNumber){
        short num=0;
        Skill.readSkillData();
        if(Skill.skLvNeedArr!=null){
            short index=Skill.getSkNumberIndex(skNumber);
            if(index>=0 && Skill.skLvNeedArr[index]!=null){
                // Returns the value of the first pair whose kind is 1, else 0; e.g. pairs
                // {{1,305},{2,10}} give 305.
                for(byte j=0;j<Skill.skLvNeedArr[index].length;j++){
                    if(Skill.skLvNeedArr[index][j]!=null && Skill.skLvNeedArr[index][j].length>=2 && Skill.skLvNeedArr[index][j][0]==1){
                      return Skill.skLvNeedArr[index][j][1];
                    }
                }
            }
        }
        return num;
    }

    /**
    * 升级该技能需要的此系总点数
    */
    public static short getSkNeedSeriesTotalSkPoint(short skNumber){
        short num=0;
        Skill.readSkillData();
        if(Skill.skLvNeedArr!=null){
            short index=Skill.getSkNumberIndex(skNumber);
            if(index>=0 && Skill.skLvNeedArr[index]!=null){
                for(byte j=0;j<Skill.skLvNeedArr[index].length;j++){
                    if(Skill.skLvNeedArr[index][j]!=null && Skill.skLvNeedArr[index][j].length>=2 && Skill.skLvNeedArr[index][j][0]==2){
                      return Skill.skLvNeedArr[index][j][1];
                    }
                }
            }
        }
        return num;
    }



    /**
     * 所属系的总点数
     */
    public short getSeriesTotalSkPoint(MySprite sp){
        // Sums the levels of every skill of sp whose series matches this one, this skill included;
        // e.g. series-1 skills at levels 2 and 3 plus a series-2 skill at 4 give 5. The series is
        // looked up from the table by number, not taken from the saved field.
        short num=0;
        byte series=this.getSeriesType(number);
        for(byte i=0;sp.skill!=null && i<sp.skill.length;i++){
             short index=Skill.getSkNumberIndex(sp.skill[i].number);
             if(index>=0 && Skill.skSeriesArr[index]==series){
                 num+=sp.skill[i].level;
             }
        }
        return num;
    }



    /**
     * 获取技能所属系
     */
    public static byte getSeriesType(short num){
        // Returns 0 when the number is not in the table.
        short index=Skill.getSkNumberIndex(num);
        return (index>=0) ? Skill.skSeriesArr[index]:0;
    }




    /**
     * 按指定宽度绘制技能信息，返回绘制的高度
     */
    public static short drawSkInfo(Graphics g,MySprite sp,short skNumber,int x,int y,int w){
        //绘制技能说明
        short h=0;
        // h counts the panel height; each block is drawn only when Task.canDraw accepts its offset
        // and height, yet h grows either way, so the returned value is the full content height. An
        // unknown skill returns 0 with nothing drawn.
        short index=Skill.getSkNumberIndex(skNumber);
        if(index<0){
           return h;
        }
        // A non-negative index means sp has learned the skill; otherwise values are shown for
        // level 0.
        short skArrIndex=GameData.haveSkill(sp.skill, skNumber);
        byte skLevel=0;
        if(skArrIndex>=0){
           skLevel=sp.skill[skArrIndex].level;
        }
        short needTotalSkPoint=0;
        short skPoint=0;
        if(skArrIndex>=0){
           skPoint = sp.skill[skArrIndex].getSeriesTotalSkPoint(sp);
        }
        needTotalSkPoint=getSkNeedSeriesTotalSkPoint(skNumber);
        byte skIcon=0;
        if(Skill.skIconArr!=null){
           skIcon=Skill.skIconArr[index][0];
        }
        byte iconH=Equip.getIconClipWH(skIcon)[1];
        // The title row is as tall as the larger of the font row and the icon.
        byte skRowH=(byte)((Tools.FONT_ROW_SPACE>iconH) ? Tools.FONT_ROW_SPACE : iconH);
        if(Task.canDraw(h, skRowH)){
            byte iconW=0;
            if(Skill.skIconArr!=null){
               Image skIcoImg=null;
               // The skill's own icon is used only when it is learned and its series point need is
               // 0 or met; otherwise the shared skill icon is drawn.
               if(skArrIndex>=0 && (needTotalSkPoint<=0 || skPoint>=needTotalSkPoint)){
                  skIcoImg=Equip.getIconImg(skIcon);
               }else{
                  skIcoImg=SceneCanvas.self.game.systemPan.skillIcon;
               }
               iconW=Equip.getIconClipWH(skIcon)[0];
               byte clipIndex=(byte)(Skill.skIconArr[index][1]-1);
               // The icon is centred on the font row: with FONT_ROW_SPACE 20 and iconH 16 it is
               // drawn at y+2.
               Tools.drawClipImg(g,skIcoImg,iconW,iconH,clipIndex, x, y+(Tools.FONT_ROW_SPACE-iconH)/2, 0x14,0);
            }
            StringBuffer str=new StringBuffer();
            str.append(Skill.skNameArr[index]);
            if(skArrIndex>=0){
               str.append(skLevel+"级");
               // Passive skills (kind 3) show no range; a learned skill shows its own sRange, an
               // unlearned one the table value.
               if(Skill.getSkillType(skNumber)[0]!=3){
                 str.append((sp.skill[skArrIndex].sRange==1) ? "单体":"全体");
               }
            }else{
               if(Skill.getSkillType(skNumber)[0]!=3){
                  str.append((Skill.skRangeArr[index]==1) ? "单体":"全体");
               }
            }
            Tools.drawFontWithShadow(g,str.toString(), x+iconW, y,0xffe25c,0xee7217, 0x14);
        }
        h+=skRowH;
        //文本说明
        if(Skill.noteLines==null){
           // noteLines to upgradeCostLines cache wrapped text and are rebuilt only while null. Whoever
           // changes the skill shown, or its numbers, must null them first.
           Skill.noteLines = Tools.splitStringByWidth(Skill.skNoteArr[index],w);
        }
        if(Skill.noteLines!=null){
            g.setColor(0x373737);
            for(byte i=0;i<Skill.noteLines.length;i++){
               if(Task.canDraw(h, Tools.FONT_ROW_SPACE)){
                 g.drawString(Skill.noteLines[i], x, y+h, 0x14);
               }
               h+=Tools.FONT_ROW_SPACE;
            }
        }
       //分隔线
        h+=3;
        if(Task.canDraw(h,5)){
           SystemPan.drawSpecialLine(g, x+8, y+h, w-16);
        }
        h+=8;
        //第3项
        if(GameData.fontLib1==null){
          GameData.fontLib1 = Pool.getImageFromPool("/sys/wenzi16.png", 0);
        }
        MyTools.loadNumberImg(2);
        // Value rows take the height of the number font image plus 2, or a plain font row when
        // that image failed to load.
        byte value1rowH=(byte)Tools.FONT_ROW_SPACE;
        if(GameData.fontLib1!=null){
           value1rowH=(byte)(GameData.fontLib1H+2);
        }
        
        byte type = Skill.getSkillType(skNumber)[0];
        int x1=x;
        // Column positions passed to drawNextLvChange1 for the name and the current and next
        // values: x+83, x+95 and x+107.
        int x2=x1+48+35;
        int x3=x2+12;
        int x4=x3+12;
        int curValue=0;
        int nextValue=0;
        if(Task.canDraw(h, value1rowH)){
            short[] wordIndex = null; //字库中的属性名元素
            // Each kind shows its value at the current level and at the next level, with a name
            // index chosen by subtype.
            if (type == 1) {//主动技能
                curValue = Skill.getTotalAttack(sp, skNumber, skLevel, (byte) 1);
                nextValue = Skill.getTotalAttack(sp, skNumber, (byte) (skLevel + 1), (byte) 1);
                wordIndex = MySprite.PR_NAME_FONE_LIB_INDEX[2];
            } else if (type == 2) {//辅助技能
                byte subType = Skill.getSkillType(skNumber)[1];
                curValue = Skill.getTotalAssistant(sp, skNumber, skLevel);
                nextValue = Skill.getTotalAssistant(sp, skNumber, (byte) (skLevel + 1));
                if (subType == 1) {
                    wordIndex = MySprite.PR_NAME_FONE_LIB_INDEX[0];
                } else if (subType == 2) {
                    wordIndex = MySprite.PR_NAME_FONE_LIB_INDEX[1];
                } else if (subType == 3) {
                    wordIndex = MySprite.PR_NAME_FONE_LIB_INDEX[2];
                } else if (subType == 4) {
                    wordIndex = MySprite.PR_NAME_FONE_LIB_INDEX[3];
                }
            } else if (type == 3) {//被动技能
                byte subType = Skill.getSkillType(skNumber)[1];
                curValue = Skill.getPrOfPassiveSk(skNumber, skLevel);
                nextValue = Skill.getPrOfPassiveSk(skNumber, (byte) (skLevel + 1));
                // Passive subtypes map differently from assists: 1 and 2 use name indexes 2 and 3,
                // 3 and 4 use 0 and 1, matching the getSkAdd* methods that add passive values.
                if (subType == 1) {
                    wordIndex = MySprite.PR_NAME_FONE_LIB_INDEX[2];
                } else if (subType == 2) {
                    wordIndex = MySprite.PR_NAME_FONE_LIB_INDEX[3];
                } else if (subType == 3) {
                    wordIndex = MySprite.PR_NAME_FONE_LIB_INDEX[0];
                } else if (subType == 4) {
                    wordIndex = MySprite.PR_NAME_FONE_LIB_INDEX[1];
                }
            }
            if(GameData.fontLib1!=null){
               Task.drawNextLvChange1(g,GameData.fontLib1,GameData.fontLib1W,GameData.fontLib1H, wordIndex, MyTools.num2,MyTools.num2W,MyTools.num2H,curValue, nextValue,x1,x2,x3,x4,y+h);
            }
        }
        h+=value1rowH;
        // Only active and assist kinds get an MP cost row.
        if ((type == 1)||(type==2) ) {
           if(Task.canDraw(h, value1rowH)){
              curValue = Skill.getMpOfUse(sp, skNumber, skLevel,(byte)1);
              nextValue = Skill.getMpOfUse(sp, skNumber, (byte)(skLevel+1),(byte)1);
              if(GameData.fontLib1!=null){
                 Task.drawNextLvChange1(g,GameData.fontLib1,GameData.fontLib1W,GameData.fontLib1H, new short[]{17,18,14,12}, MyTools.num2,MyTools.num2W,MyTools.num2H,curValue, nextValue,x1,x2,x3,x4,y+h);
              }
           }
           h+=value1rowH;
        }
        


        //第4项
        StringBuffer way = new StringBuffer();
        // Parts are joined with "|" so splitStr can break at them as well as at the width.
        if(type==2){//辅助技能
           byte subType = Skill.getSkillType(skNumber)[1];
           if(subType==3 || subType==4){
               byte turns = Skill.getGoAround(sp, skNumber, skLevel);
               if (turns > 0) {
                way.append("持续" + turns + "回合");
               }
           }
        }

        // A learned skill shows its own stopMaxTime, which comes from a save and may differ from
        // the table value used for unlearned skills.
        if(skArrIndex<0){
           if(Skill.skStopTimesArr[index]>0){
               way.append("|"+ "冷却" + Skill.skStopTimesArr[index] + "回合");
            }
        }else{
           if(sp.skill[skArrIndex].stopMaxTime>0){
              way.append("|"+"冷却" + sp.skill[skArrIndex].stopMaxTime + "回合");
           }
        }
        byte num = Skill.skSpArr[index];
        if (num> 0) {
            short effIndex=Skill.getEffectIndex(num);
            if(effIndex>=0){
               way.append("|"+"特效：" + Skill.skSpNameArr[effIndex]);
            }
        }
        if(way.length()>0){
          if(Skill.effectLines==null){
             Skill.effectLines=Tools.splitStr(way.toString(), "|", w);
          }
          if(Skill.effectLines!=null){
            g.setColor(0x373737);
            for(byte i=0;i<Skill.effectLines.length;i++){
               if(Task.canDraw(h, Tools.FONT_ROW_SPACE)){
                 g.drawString(Skill.effectLines[i], x, y+h, 0x14);
               }
               h+=Tools.FONT_ROW_SPACE;
            }
          }
        }
        //第5项学习需要
        if(skArrIndex<0){
            short bookNumber=Skill.getSkNeedBookNumber(skNumber);
            if(bookNumber>0){
              short bookIndex=GameData.getItemNumberIndex(bookNumber);
              if(bookIndex>=0){
                 if(Skill.bookNeedLines==null){
                   Skill.bookNeedLines=Tools.splitStringByWidth("学习需："+GameData.itemLib[bookIndex] + ((GameData.getItemCount(bookNumber) > 0) ? ("（有）"):("（无）")), w);
                 }
                 if(Skill.bookNeedLines!=null){
                    g.setColor(0x373737);
                    for(byte i=0;i<Skill.bookNeedLines.length;i++){
                       if(Task.canDraw(h, Tools.FONT_ROW_SPACE)){
                          g.drawString(Skill.bookNeedLines[i], x, y+h, 0x14);
                       }
                       h+=Tools.FONT_ROW_SPACE;
                    }
                 }
              }
           }
        }else{
          Skill.bookNeedLines=null;
        }
        //第6项提高等级需求此系点数
        if(skArrIndex>=0){
            // A need of 0 shows nothing and drops the cache so a later skill builds its own text.
            if(needTotalSkPoint>0){
               if(Skill.seriesPointLines==null){
                  // The current series total is written into cached text, so it stays as first
                  // built until seriesPointLines is nulled.
                  String str2 = "升级，需此系所有技能消耗总点数达：" + needTotalSkPoint + "点（此系当前消耗" + sp.skill[skArrIndex].getSeriesTotalSkPoint(sp)+"点）";
                  Skill.seriesPointLines = Tools.splitStringByWidth(str2, w);
               }
               if(Skill.seriesPointLines!=null){
                 g.setColor(0x373737);
                 for(byte i=0;i<Skill.seriesPointLines.length;i++){
                    if(Task.canDraw(h, Tools.FONT_ROW_SPACE)){
                        g.drawString(Skill.seriesPointLines[i], x, y+h, 0x14);
                    }
                    h+=Tools.FONT_ROW_SPACE;
                 }
               }
            }else{
              Skill.seriesPointLines=null;
            }
            
        }
        //第7项提高等级需要
        if(skArrIndex>=0){
          // The upgrade line appears only once the series requirement is met; its cached text
          // includes the current point count, which is why skUpdate nulls upgradeCostLines.
          if(skPoint>=needTotalSkPoint || needTotalSkPoint<=0){
             if(Skill.upgradeCostLines==null){
               if(!sp.skill[skArrIndex].isReachLevelMax()){
                  String str1="升到"+(sp.skill[skArrIndex].level+1)+"级需1个"+MySprite.PR_NAME[12]+"（当前"+MySprite.PR_NAME[12]+sp.statusData[28]+"点）";
                  Skill.upgradeCostLines = Tools.splitStringByWidth(str1, w);
               }else{
                  String str1="达到最高等级";
                  Skill.upgradeCostLines = Tools.splitStringByWidth(str1, w);
               }
             }
             if(Skill.upgradeCostLines!=null){
                g.setColor(0x373737);
                for(byte i=0;i<Skill.upgradeCostLines.length;i++){
                    if(Task.canDraw(h, Tools.FONT_ROW_SPACE)){
                        g.drawString(Skill.upgradeCostLines[i], x, y+h, 0x14);
                    }
                    h+=Tools.FONT_ROW_SPACE;
                }
            }
          }
       }

        return h;
    }

   
   public short getSkAddPr1(){
       // Base plus extra, cast back to short, so sums above 32767 wrap.
       return (short)(addBaPr1 + addExPr1);
   }
   public short getSkAddPr2() {
        return (short)(addBaPr2 + addExPr2);
    }

   public short getSkAddPr3() {
       return (short)(addBaPr3 + addExPr3);
    }

   public short getSkAddPr4() {
       return (short)(addBaPr4 + addExPr4);
    }
   
   
   /**
    * Base and extra HP plus 8 per point of total Pr3, plus the passive value when the type is
    * {3,3}; e.g. base 10, extra 5, Pr3 4, passive 17 give 10+5+32+17 = 64.
    */
   public short getSkAddHP(){
      short v=0;
      v+=addBaHP+addExHP;
      v+=this.getSkAddPr3()*8;
      if(Skill.getSkillType(number)[0]==3 && Skill.getSkillType(number)[1]==3){
           v+=getPrOfPassiveSk(number,level);
      }
      return v;
   }
   
   /**
    * Base and extra MP plus 10 per point of total Pr4, plus the passive value when the type is
    * {3,4}.
    */
   public short getSkAddMP(){
      short v=0;
      v+=addBaMP+addExMP;
      v+=this.getSkAddPr4()*10;
      if(Skill.getSkillType(number)[0]==3 && Skill.getSkillType(number)[1]==4){
           v+=getPrOfPassiveSk(number,level);
      }
      return v;
   }
   
   /**
    * Base and extra attack plus 2 per point of total Pr1, plus the passive value when the type is
    * {3,1}.
    */
   public short getSkAddAtk(){
      short v=0;
      v+=addBaAtk+addExAtk;
      v+=this.getSkAddPr1()*2;
      if(Skill.getSkillType(number)[0]==3 && Skill.getSkillType(number)[1]==1){
           v+=getPrOfPassiveSk(number,level);
      }
      return v;
   }

   /**
    * Base and extra defense plus 4 per point of total Pr2, plus the passive value when the type is
    * {3,2}.
    */
   public short getSkAddDef(){
      short v=0;
      v+=addBaDef+addExDef;
      v+=this.getSkAddPr2()*4;
      if(Skill.getSkillType(number)[0]==3 && Skill.getSkillType(number)[1]==2){
           v+=getPrOfPassiveSk(number,level);
      }
      return v;
   }
   
   public short getSkAddDodge(){
      short v=0;
      v+=addBaDodge+addExDodge;
      // Half of total Pr2 with integer division, so a total of 5 adds 2.
      v+=this.getSkAddPr2()/2;
      return v;
   }

   public short getSkAddCrit(){
      short v=0;
      v+=addBaCrit+addExCrit;
      // Half of total Pr4 with integer division, so a total of 7 adds 3.
      v+=this.getSkAddPr4()/2;
      return v;
   }
   
   public short getSkAddSpeed(){
      short v=0;
      v+=addBaSpeed+addExSpeed;
      // Each point of total Pr2 adds one point of speed.
      v+=this.getSkAddPr2()*1;
      return v;
   }
   

            /**
       * 要保存的技能属性
       */
    public void save(DataOutputStream dos) {
        // Writes 6 bytes then 24 shorts, 54 bytes in all; load must read them in exactly this
        // order. An exception is only printed, leaving the stream partly written.
        try{
          dos.writeByte(number);
          dos.writeByte(level);
          dos.writeByte(maxLevel);
          dos.writeByte(series);
          dos.writeByte(sRange);
          dos.writeByte(stopMaxTime);
          dos.writeShort(baSkDamage);
          dos.writeShort(addBaPr1);
          dos.writeShort(addBaPr2);
          dos.writeShort(addBaPr3);
          dos.writeShort(addBaPr4);
          dos.writeShort(addBaHP);
          dos.writeShort(addBaMP);
          dos.writeShort(addBaAtk);
          dos.writeShort(addBaDef);
          dos.writeShort(addBaDodge);
          dos.writeShort(addBaCrit);
          dos.writeShort(addBaSpeed);
          dos.writeShort(addSkDamage);
          dos.writeShort(addExPr1);
          dos.writeShort(addExPr2);
          dos.writeShort(addExPr3);
          dos.writeShort(addExPr4);
          dos.writeShort(addExHP);
          dos.writeShort(addExMP);
          dos.writeShort(addExAtk);
          dos.writeShort(addExDef);
          dos.writeShort(addExDodge);
          dos.writeShort(addExCrit);
          dos.writeShort(addExSpeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


         /**
       * 读取要保存的技能属性
       */
    public void load(DataInputStream dis) {
        try{
          // The name is refreshed from the table, but maxLevel, series, range and cooldown come
          // from the stream, not the table.
          number=dis.readByte();
          readSkillData();
          short index=Skill.getSkNumberIndex(number);
          if(index>=0){
           sLib=skNameArr[index];
          }
          level=dis.readByte();
          maxLevel=dis.readByte();
          series=dis.readByte();
          sRange=dis.readByte();
          stopMaxTime=dis.readByte();
          baSkDamage=dis.readShort();
          addBaPr1=dis.readShort();
          addBaPr2=dis.readShort();
          addBaPr3=dis.readShort();
          addBaPr4=dis.readShort();
          addBaHP=dis.readShort();
          addBaMP=dis.readShort();
          addBaAtk=dis.readShort();
          addBaDef=dis.readShort();
          addBaDodge=dis.readShort();
          addBaCrit=dis.readShort();
          addBaSpeed=dis.readShort();
          addSkDamage=dis.readShort();
          addExPr1=dis.readShort();
          addExPr2=dis.readShort();
          addExPr3=dis.readShort();
          addExPr4=dis.readShort();
          addExHP=dis.readShort();
          addExMP=dis.readShort();
          addExAtk=dis.readShort();
          addExDef=dis.readShort();
          addExDodge=dis.readShort();
          addExCrit=dis.readShort();
          addExSpeed=dis.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void skReturnToZero(){
        // Resets level and extra bonuses and restores range and cooldown from the table while
        // keeping base bonuses. An unknown number gives index -1, which throws inside the try
        // after level is already 0, so later fields keep their old values.
        try {
            level = 0;
            short index=Skill.getSkNumberIndex(number);
            this.sRange=skRangeArr[index];
            this.stopMaxTime=Skill.skStopTimesArr[index];
            addSkDamage = 0;
            addExPr1 = 0;
            addExPr2 = 0;
            addExPr3 = 0;
            addExPr4 = 0;
            addExHP = 0;
            addExMP = 0;
            addExAtk = 0;
            addExDef = 0;
            addExDodge = 0;
            addExCrit = 0;
            addExSpeed = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearData(){
       // Nulling skNameArr makes the next readSkillData parse the file again; the text caches such
       // as noteLines are not cleared here.
       skSpNumArr=skNumArr=null;
       skSpAvArr=skSpNoteArr=skSpNameArr=skNoteArr=skNameArr=null;
       skSeriesArr=skSpArr =skStopTimesArr=battleSkArr=skRangeArr=skMaxLvArr=skDirArr=skFileArr=null;
       skIconArr=skTypeArr=null;
       skSpDamageArr=skSpRateArr=skMPArr=skDamageArr=null;
       skLvNeedArr=null;
    }

}

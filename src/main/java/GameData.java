/*
 * Holds the game's shared state in static fields, together with the methods that load it from text
 * resources, change it during play and store it in the MIDP record store. A new game goes through
 * readNewGameData, which loads the equipment, skill and item tables and then builds the party from
 * the team file. A continued game goes through continueGame, which calls load to fill the state
 * from a save record and then rebuilds the party sprites from teamIds. Party sprites and roleDatas
 * entries point to the same status, skill, equip and nadis arrays, and updateRoleData and
 * updateTeamMemberData keep the two in step. A save record is a header (date, play time,
 * thumbnail, leader name, level) followed by the body from getBytesFromData, and getDataFromBytes
 * skips that header and reads the body in exactly the writer's order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * <p>Title:游戏全局数据 </p>
 * <p>Description:存放游戏全局数据的类，同时辅助读取数据的功能 </p>
 */
public final class GameData {
    /**
     * One entry per battle role id. updateRoleData appends entries and getBytesFromData writes
     * them out one by one. An entry shares its arrays with the matching party sprite, so a change
     * on either side is seen by both.
     */
    static RoleData[] roleDatas; //存放所有角色的数据
    /**
     * Party sprites in joining order, grown by addTeamRole and shrunk by removeTeamRole. The entry
     * at firstRoleIndex is the leader, and its followCoord trail places every other member.
     */
    static MySprite[] teamRoles; //队伍人员列表
    /**
     * Both readNewGameData and continueGame set this to 0, so the leader is the first sprite
     * added.
     */
    static byte firstRoleIndex; //主角在teamRoles中的下标
    /**
     * Eight groups indexed by an equipment position value minus one, as addEquipToBag computes it.
     * getBytesFromData writes exactly eight groups and getDataFromBytes rebuilds eight, so the
     * outer length must stay 8.
     */
    static Equip[][] realEquipInBag; //存放实际装备的数组
    static short equipBoxSum = 80;
    /**
     * Outer length of stuff. A stuff number maps to its group by number / 10, so only numbers 0 to
     * 29 fall into a group.
     */
    static final byte totalNumOfStuffType = 3; //总的原料大类数
    /**
     * Indexed as [group][row][0 = stuff number, 1 = count]. A group is null until its first stuff
     * is added.
     */
    static short[][][] stuff; //存放原料数组
    static short itemBoxSum = 100;
    /**
     * Rows of {item number, count}. addItem keeps one row per number, although a loaded save can
     * hold rows in any order.
     */
    static short[][] teamItems; //存放道具的数组
    /**
     * Completed event ids. addFinishedEvent adds only positive ids that are not already present,
     * so the array has no duplicates.
     */
    static int[] finishedEvent; //存放已完成事件ID的数组
    static short sceneNum; //场景编号
    static byte phase = 1; //剧本阶段
    static short[] openedDoor; //已经打开的门标记
    static short[] openedSwitch; //已打开的开关标记
    static short[] openedBox; //已经打开的宝箱标记
    static short[] removedRock; //已经清除的岩石标记
    static short[] killedBossRoleId; //已被击杀的BOSS的ID
    static short[] enemyUpId; //已等级提升的enemyId
    /**
     * Byte ids of party members in joining order. The save writes its length as one byte and then
     * the raw bytes, and continueGame rebuilds the party from it.
     */
    static byte[] teamIds; //队伍成员的Ids

    /**
     * Rows of {role id as text, new name}. getDataFromBytes writes each name back into roleNames
     * when a save is loaded.
     */
    static String[][] changeName; //存放更名的角色Id和新姓名数组(二维)
    /**
     * Rows read from the changeBody section of the game settings file. getChangeBodyIndex compares
     * column 0 as a number.
     */
    static String[][] changeBody; //存放变身的角色Id和新路径数组(二维)
    static byte frameStep = 3; //帧的增量

    //角色动画专用变量
    static short[][] spriteAct; //存放人物id和动作id(二维数组）
    static byte teamSpace = 15; //队员之间的间隔
    /**
     * Set by updateTeamArrSpace. It is the number of followCoord entries between two party
     * members; for example, 15 divided by speed 4 rounds up to 4.
     */
    static byte teamArrSpace = 0; //由teamSpace除以移动速度而来，向上取整
    //角色住店、逃生等情况的专用变量
    static byte liveBackPos; //住店点、逃生点
    /**
     * Scene and position used as the return point, read from the game settings file and stored in
     * every save.
     */
    static short liveBackScene; //住店、逃生场景ID
    //行囊存储的的任务信息
    static Task[] tasks;
    //道具信息
    static short[] itemBuyPrice; //道具购买价格
    static short[] itemSellPrice; //道具出售价格
    static short[] stuffSellPrice; //原料出售价格
    static String[] itemLib; //道具名称数据
    static String[] stuffLib; //原料名称数据
    static String[] stuffNote; //原料注解
    static byte[][] itemIcon; //道具图标数据
    static byte[][] stuffIcon; //原料图标数据
    static String itemScript; //道具表现动画脚本
    static String[] itemNote; //道具注解
    static short[] itemNumbers; //道具编号
    static byte[] itemType; //道具类型
    static byte[] itemTarget; //1表示目标我方
    static byte[] itemRange; //1表示目标单个，2目标全体
    /**
     * Column 0 is the effect kind that useItem switches on. Columns 1 and 2 are its amounts: flat
     * values or percentages, a skill number for a skill book, or a revive percentage.
     */
    static short[][] useType; // useType[][0]道具用途号类型,useType[][1]、useType[][2]为数值
    static byte[] battleItem; //1表示可以在战斗中使用，否则不可在战斗中使用
    static byte[] itemRunOut; //1表示用完即消失，0不消失
    /**
     * The three stuff group indices 0, 1 and 2 equal the tens digit of a stuff number, which
     * addStuff and removeStuff compute as number / 10.
     */
    static final byte stuff_KUANGSHI = 0; //矿石
    static final byte stuff_PIGE = stuff_KUANGSHI + 1; //皮革
    static final byte stuff_YUSHI = stuff_KUANGSHI + 2; //玉石
    //地图数据 sceneBgCor为颜色，sceneBuilding为场景资源中大地图的索引图片
    static short[] sceneNumbers; //场景编号数组
    static String[] roleNames; //存放角色名字的数组
    static String[] roleBodys; //存放相对应角色路径的数组
    static String[] roleFaces; //存放头像的路径数组
    static short[] roleNumbers; //存放所有角色ID的数组
    static String[] sceneName; //所有场景名称数组
    static String[] sceneFilepath; //所有场景存放路径
    static short[] defaultScene; //初始场景
    static byte defaultChapter; //默认主线ID
    static byte defaultAutoEvent; //默认自动事件ID
    static byte[] defaultTeamIds;//游戏默认开始使用的主角和同伴的Id
    /**
     * Horizontal scroll of the selected save slot's text in pixels, always zero or negative.
     * drawRmsRecord moves it one pixel per frame.
     */
    private static short rmsXOffset; //存档说明文字滚动位置偏移
    /**
     * Counts drawRmsRecord frames up to 50 to make the pause before and after a scroll. It starts
     * at 10, so the first pause is shorter.
     */
    private static short rmsnoteDelay = 10; //存档说明文字滚动延迟
    static byte autoEventNo;
    static String[] sceneBuilding; //存放大地图资源图片路径的数组
    static int[] sceneBgCor; //存放大地图背景的绘制颜色
    static Image fontLib1;
    static byte fontLib1W = 12;
    static byte fontLib1H = 12;
    static final String FONT_LIB1_PATH = "/sys/wenzi16.png";

    static int money; //队伍的金钱
    static final String BOX_TYPE1 = "/sys/box01.av";
    static final String BOX_TYPE2 = "/sys/box02.av";
    static final String OK_AND_RETURN = "/sys/yn.png";
    static final String RIGHT_ARROW = "/sys/arrow01.png";
    static final String RIGHT_ARROW2 = "/sys/arrow02.png";

    static final String FILE_TEAM = "/bin/team.txt";
    static String[] allSceneMusic; //gameSet.txt读取的所有场景音乐	
    static String[][] allBattleMap; //战斗的地图数据
    static short[] allChangeSceneNum; //所有经过场景交换的场景Id
    static short[][][] allSceneChangeArea; //所有场景的传送区地图
    static short[][][] allScenefirstRolePosDir; //所有场景的主角第一次出现的坐标  x,y坐标 ,角色面对的方向
    static short[][] allSceneConnect; //所有场景的连接关系
    static byte[] allowFly; //是否允许飞行
    static byte[] musicNo; //场景音乐序号
    static byte[] battleBgNo; //战斗背景图片序号
    static String gameMusic;
    static byte[] naturalEffect; //场景自然效果
    static String BATTLE_MUSIC;
    static String BATTLE_WIN;
    static String BATTLE_LOSE;
    //用于滚动显示的菜单说明和tips
    static String[] tips;
    static String[][] emotions;
    static Artifacts[] artifacts; //神器数组
    /**
     * Thumbnail pixels for each save slot, thumbW by thumbH ARGB ints. save fills it from the
     * scene and getRmsInfo fills it from the store.
     */
    static int[][] thumbRgb; //存放缩略图像的RGB
    static short thumbW = 64;
    static short thumbH = 64;
    /**
     * Play time in milliseconds for each save slot, shown by drawRmsRecord.
     */
    static long[] gameTime; //存放游戏进行的总时间
    /**
     * Play time carried over from the loaded save. save adds the time elapsed since the session
     * timer started and writes the sum.
     */
    static long curGameTime; //读档后，存放当前的游戏时间

    static String[] rmsStoreNames; //存档记录名
    static String[][] rmsInfo; //存档记录信息
    static String smssave = "XuanYuan_Sms"; //sms分栏存档名称
    static String movsave = "XuanYuan_Movie"; //动画分栏存档名称
    static short[] roleScenePosition;
    static boolean afterLoad;
    static byte debugEnemyCount; //编辑器调出的敌人数

    /**
     * 开始一个新游戏时需要初始化的数据
     */
    public static void readNewGameData() {
        // Every step shares one try block, so an exception from any step prints a trace and skips
        // the rest; money, for example, would then stay unset.
        try {
            //读取初始装备列表文件
            Equip.readEquipData();
            Skill.readSkillData();
            readItemData();
            Artifacts.initNewArtifacts();
            //第一个队员设为主角
            if (defaultTeamIds == null) {
                defaultTeamIds = new byte[]{1};
            }
            firstRoleIndex = 0;
            // The team file is read once and passed down, so each role's lookups do not reread the
            // resource.
            String teamFile = Tools.readUTFFile(FILE_TEAM);
            // teamRoles[i] is taken to be the sprite just added for defaultTeamIds[i]. That holds
            // while the party starts empty and each id adds exactly one new sprite.
            for (byte i = 0; defaultTeamIds != null && i < defaultTeamIds.length; i++) {
                GameData.addTeamRole(defaultTeamIds[i], teamFile);
                //战斗角色回满生命和魔法，并读取战斗数据
                if (teamRoles != null && teamRoles[i] != null && teamRoles[i].battleRole) {
                    // statusData[3] is current HP and statusData[5] current MP, as addHP and addMP
                    // use them. A new game fills both to the displayed totals, which include
                    // bonuses.
                    teamRoles[i].statusData[3] = teamRoles[i].getShowTotalHPMax();
                    teamRoles[i].statusData[5] = teamRoles[i].getShowTotalMPMax();
                    // A role's block lies between "role<id>:" and "role<id>end"; for role 2 that
                    // is the text between "role2:" and "role2end".
                    String roleStr = Tools.getSubString(teamFile, "role" + defaultTeamIds[i] + ":", "role" + defaultTeamIds[i] + "end");
                    GameData.getRoleBattleData(teamRoles[i], roleStr);
                }
            }
            //主角可以飞行
            if (teamRoles != null && teamRoles[firstRoleIndex] != null) {
                teamRoles[firstRoleIndex].canFly = true;
            }
            phase = 1;
            //读取初始道具数组列表文件
            teamItems = Tools.getShortLineArrEx2(teamFile, "itemBag:", "end", "=");
            // The group array must exist before addStuff(int, int) runs, because that method
            // writes to stuff[group] without a null check.
            stuff = new short[totalNumOfStuffType][][];
            //读取初始原料数组列表文件
            short[][] stuffs = Tools.getShortLineArrEx2(teamFile, "stuffBag:", "end", "=");
            if (stuffs != null) {
                for (int i = 0; i < stuffs.length; i++) {
                    // Each row goes through addStuff so it lands in the group chosen by its tens
                    // digit and merges with earlier rows of the same number.
                    GameData.addStuff(stuffs[i][0], stuffs[i][1]);
                }
            }
            //读取创建初始装备包
            short[][] equipIndexInBag = Tools.getShortLineArrEx2(teamFile, "equipBag:", "end", "=");
            if (equipIndexInBag != null) {
                realEquipInBag = GameData.createRealEquipInBag(equipIndexInBag);
            }
            else {
                // Without an equipBag section the bag is eight empty groups, which keeps the
                // eight-group layout that saving expects.
                realEquipInBag = new Equip[8][];
            }
            money = Tools.getIntProperty(teamFile, "money");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 继续游戏时需要初始化的数据
     *
     * @param loadIndex byte : 存档编号
     */
    public static void continueGame(byte loadIndex) {
        try {
            Equip.readEquipData();
            Skill.readSkillData();
            readItemData();
            //第一个队员设为主角
            firstRoleIndex = 0;
            //读取存档文件
            load(loadIndex);
            String teamFile = Tools.readUTFFile(FILE_TEAM);
            for (byte i = 0; teamIds != null && i < teamIds.length; i++) {
                // getSpriteById leads to loadSpriteData, which finds the loaded RoleData by id and
                // reuses its saved arrays instead of the team file's base values. Unlike a new
                // game, HP and MP are therefore not refilled.
                GameData.addTeamRole(teamIds[i], teamFile);
                //战斗角色读取战斗数据
                if (teamRoles != null && teamRoles[i] != null && teamRoles[i].battleRole) {
                    String roleStr = Tools.getSubString(teamFile, "role" + teamIds[i] + ":", "role" + teamIds[i] + "end");
                    GameData.getRoleBattleData(teamRoles[i], roleStr);
                }
            }
            //主角可以飞行
            if (teamRoles != null && teamRoles[firstRoleIndex] != null) {
                teamRoles[firstRoleIndex].canFly = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取该战斗角色在战斗中用到的数据
     *
     * @param sprite MySprite : 角色动画实例
     * @param roleStr String : 角色数据字符串
     */
    public static void getRoleBattleData(MySprite sprite, String roleStr) {
        // A null block leaves the sprite's battle paths and attack script untouched.
        if (roleStr != null) {
            try {
                sprite.smallBodyPath = Tools.getStrProperty(roleStr, "smallBody");
                sprite.battleAniPath = Tools.getStrProperty(roleStr, "battleAni");
                sprite.attackStr = Tools.getSubString(roleStr, "attack:", "attackEnd");
                if (sprite.attackStr == null) {
                    // A role without its own attack block falls back to the shared default block
                    // in the same role text.
                    sprite.attackStr = Tools.getSubString(roleStr, "attackDefault:", "attackDefaultEnd");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取可在游戏中全局使用的游戏数据（角色、心情、tips)
     */
    public static void readGlobalData() {
        // Each table is loaded only while its field is null. clearData nulls roleNumbers and tips,
        // so the next call after a reset reads the files again.
        if (roleNumbers == null) {
            String[][] roleData = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/role.txt"), "role:", "roleEnd",
                                                         null, "\t");
            if (roleData != null) {
                roleNumbers = new short[roleData.length];
                roleNames = new String[roleData.length];
                roleBodys = new String[roleData.length];
                roleFaces = new String[roleData.length];
                // Columns are tab separated: id, name, body path, face path. A short row leaves
                // the missing parallel entries null, while the id is always stored.
                for (int i = 0; i < roleData.length; i++) {
                    if (roleData[i] != null) {
                        roleNumbers[i] = Tools.str2short(roleData[i][0]);
                        if (roleData[i].length > 1) {
                            roleNames[i] = roleData[i][1];
                        }
                        if (roleData[i].length > 2) {
                            roleBodys[i] = roleData[i][2];
                        }
                        if (roleData[i].length > 3) {
                            roleFaces[i] = roleData[i][3];
                        }
                    }
                }
            }
        }
        if (emotions == null) {
            emotions = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/emotion.txt"), "em:", "emEnd", null);
        }
        if (tips == null) {
            tips = Tools.getStrLineArrEx(Tools.readUTFFile("/bin/tips.txt"), "tip:", "end", "=");
        }
    }

    /**
     * Loads the scene transfer data once. allSceneChangeArea and allScenefirstRolePosDir are
     * parallel to allChangeSceneNum, one table of rows per scene number.
     */
    public static void getSceneChangeLib() {
        if (allSceneConnect == null) {
            String sceneChangeLib = Tools.readUTFFile("/bin/sceneChange.txt");
            allSceneConnect = Tools.getShortLineArrEx2(sceneChangeLib, "Connect:", "ConnectEnd", "=");
            allChangeSceneNum = Tools.getShortArrProperty(sceneChangeLib, "SceneNum");
            if (allChangeSceneNum != null) {
                allSceneChangeArea = new short[allChangeSceneNum.length][][];
                allScenefirstRolePosDir = new short[allChangeSceneNum.length][][];
                for (short i = 0; i < allChangeSceneNum.length; i++) {
                    // Section tags are built from the scene number: for scene 12, the area rows
                    // lie between "S12A:" and "S12AEnd" and the start rows between "S12P:" and
                    // "S12PEnd".
                    allSceneChangeArea[i] = Tools.getShortLineArrEx2(sceneChangeLib,
                            "S" + allChangeSceneNum[i] + "A:",
                            "S" + allChangeSceneNum[i] + "AEnd",
                            "=");
                    allScenefirstRolePosDir[i] = Tools.getShortLineArrEx2(sceneChangeLib,
                            "S" + allChangeSceneNum[i] + "P:",
                            "S" + allChangeSceneNum[i] + "PEnd",
                            "=");
                }
            }
        }
    }

    public static short getChangeSceneNumberIndex(int sceneNum) {
        short index = -1;
        // The loop has no break, so if a number appears twice the last match is returned. A scene
        // number of zero or less always gives -1.
        for (int i = 0; sceneNum > 0 && allChangeSceneNum != null && i < allChangeSceneNum.length; i++) {
            if (allChangeSceneNum[i] == sceneNum) {
                index = (short) i;
            }
        }
        return index;
    }

    /**
     * 读取场景数据
     */
    public static void readSceneData() {
        // sceneName acts as the loaded flag, because every field below is filled in the same pass.
        if (sceneName == null) {
            //读取初始场景文件
            String gameSetText = Tools.readUTFFile("/bin/gameSet.txt");
            defaultScene = Tools.getShortArrProperty(gameSetText, "default");
            defaultChapter = Tools.getByteProperty(gameSetText, "defaultChapter");
            defaultAutoEvent = Tools.getByteProperty(gameSetText, "defaultAutoEvent");
            defaultTeamIds = Tools.getByteArrProperty(gameSetText, "defaultTeamIds");
            BATTLE_MUSIC = Tools.getStrProperty(gameSetText, "inbattle");
            BATTLE_WIN = Tools.getStrProperty(gameSetText, "win");
            BATTLE_LOSE = Tools.getStrProperty(gameSetText, "lose");

            //读取每个场景的音乐
            allSceneMusic = Tools.getStrLineArrEx(gameSetText, "music:", "end", "\t", null);
            //读取战斗地图
            allBattleMap = Tools.getStrLineArrEx2(gameSetText, "battleMap:", "end", null, "\t");
            //读取逃生字符串和编辑器在迷宫的敌人数
            liveBackScene = Tools.getShortProperty(gameSetText, "liveBackScene");
            liveBackPos = Tools.getByteProperty(gameSetText, "liveBackPos");
            debugEnemyCount = Tools.getByteProperty(gameSetText, "debugEnemyCount");
            changeBody = Tools.getStrLineArrEx2(gameSetText, "changeBody:", "end", null, "\t");
            //读取场景数据
            String[][] allSceneData = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/scene.txt"), "data:", "dataEnd",
                                                             null, "\t");
            if (allSceneData != null) {
                int len = allSceneData.length;
                // sceneBuilding is sized up front and indexed by row, while the other per-scene
                // arrays grow by one value per row.
                sceneBuilding = new String[len];
                for (short i = 0; i < allSceneData.length; i++) {
                    sceneNumbers = Tools.addToShortArr(sceneNumbers, Tools.str2int(allSceneData[i][0]));
                    sceneName = Tools.addToStrArr(sceneName, allSceneData[i][1]);
                    sceneBgCor = Tools.addToIntArr(sceneBgCor, Tools.str2int(allSceneData[i][2]));
                    sceneFilepath = Tools.addToStrArr(sceneFilepath, allSceneData[i][3]);
                    // A building value of "-1" or "0" leaves the entry null, meaning the scene has
                    // no large map image.
                    if (!allSceneData[i][4].equals("-1") && !allSceneData[i][4].equals("0")) {
                        sceneBuilding[i] = allSceneData[i][4];
                    }
                    // Columns 5 to 8 are optional. The arrays built from them stay parallel to
                    // sceneNumbers only while every row has that column.
                    if (allSceneData[i].length > 5) {
                        allowFly = Tools.addToByteArr(allowFly, Tools.str2byte(allSceneData[i][5]));
                    }
                    if (allSceneData[i].length > 6 && allBattleMap != null) {
                        battleBgNo = Tools.addToByteArr(battleBgNo, Tools.str2byte(allSceneData[i][6]));
                    }
                    if (allSceneData[i].length > 7 && allSceneMusic != null) {
                        musicNo = Tools.addToByteArr(musicNo, Tools.str2byte(allSceneData[i][7]));
                    }
                    if (allSceneData[i].length > 8) {
                        naturalEffect = Tools.addToByteArr(naturalEffect, Tools.str2byte(allSceneData[i][8]));
                    }
                }
            }
        }
    }

    /**
     * 为队伍添加道具数量
     *
     * @param itemNum int : 添加的道具编号
     * @param addCount int : 添加的数量
     */
    public static void addItem(int itemNum, int addCount) {
        if (teamItems != null) {
            boolean found = false;
            // The loop stops at the first row with this number, so a count is added to one row
            // only.
            for (int i = 0; teamItems != null && i < teamItems.length; i++) {
                if (teamItems[i][0] == itemNum) {
                    //对于已经找到的道具，直接增加数量即可
                    teamItems[i][1] += addCount;
                    found = true;
                    break;
                }
            }
            //没有找到该道具，则增加存放道具的数组空间
            if (!found) {
                // The grown array copies the old row references and adds the new row at the end.
                // For example, {{3,2}} with addItem(5,1) becomes {{3,2},{5,1}}, and a later
                // addItem(3,4) turns it into {{3,6},{5,1}}.
                short[][] tmp = new short[teamItems.length + 1][2];
                System.arraycopy(teamItems, 0, tmp, 0, teamItems.length);
                tmp[tmp.length - 1][0] = (short) itemNum;
                tmp[tmp.length - 1][1] = (short) addCount;
                teamItems = tmp;
            }
        }
        else {
            teamItems = new short[1][2];
            teamItems[0][0] = (short) itemNum;
            teamItems[0][1] = (short) addCount;
        }
    }

    /**
     * 为原料数组添加原料数量
     *
     * @param subStuffArr short[][] : 某一大类的原料数组
     * @param itemNum int : 添加的原料编号
     * @param addCount int : 添加的数量
     * @return short[][] : 添加后的原料数组
     */
    public static short[][] addStuff(short[][] subStuffArr, int itemNum, int addCount) {
        // The given group array may be replaced by a longer copy, so callers must store the
        // returned array.
        if (subStuffArr != null) {
            boolean found = false;
            for (int i = 0; subStuffArr != null && i < subStuffArr.length; i++) {
                if (subStuffArr[i][0] == itemNum) {
                    //对于已经找到的原料，直接增加数量即可
                    subStuffArr[i][1] += addCount;
                    found = true;
                    break;
                }
            }
            //没有找到该原料，则增加存放原料的数组空间
            if (!found) {
                short[][] tmp = new short[subStuffArr.length + 1][2];
                System.arraycopy(subStuffArr, 0, tmp, 0, subStuffArr.length);
                // The number is stored through a byte cast; stuff numbers up to 29, the range that
                // maps to a group, fit.
                tmp[tmp.length - 1][0] = (byte) itemNum;
                tmp[tmp.length - 1][1] = (short) addCount;
                subStuffArr = tmp;
            }
        }
        else {
            subStuffArr = new short[1][2];
            subStuffArr[0][0] = (byte) itemNum;
            subStuffArr[0][1] = (short) addCount;
        }
        return subStuffArr;
    }

    public static void addStuff(int stuffNum, int addCount) {
        // The tens digit picks the group; for example, 17 / 10 = 1 puts stuff 17 in stuff[1].
        // Numbers of 30 and above match no branch and are dropped.
        byte stuffType = (byte) (stuffNum / 10);
        if (stuffType == stuff_PIGE) {
            stuff[1] = addStuff(stuff[1], stuffNum, addCount);
        }
        else if (stuffType == stuff_YUSHI) {
            stuff[2] = addStuff(stuff[2], stuffNum, addCount);
        }
        else if (stuffType == stuff_KUANGSHI) {
            stuff[0] = addStuff(stuff[0], stuffNum, addCount);
        }
    }

    public static void addSkill(MySprite sprite, int skillNum) {
        // A skill already present is not added again, and then roleDatas is left unsynced as well.
        if (haveSkill(sprite.skill, skillNum) < 0) {
            // The new Skill is created for this sprite, and updateRoleData then stores the grown
            // array in the role's saved data.
            Skill skill = new Skill(skillNum, sprite);
            sprite.skill = addToSkillArr(sprite.skill, skill);
            updateRoleData(new MySprite[] {sprite});
        }
    }

    public static void removeSkill(MySprite sprite, int skillNum) {
        short removeIndex = haveSkill(sprite.skill, skillNum);
        if (removeIndex >= 0) {
            // When the sprite had a single skill, removeOneFromSkillArr returns null, leaving the
            // sprite with no skill array.
            sprite.skill = removeOneFromSkillArr(sprite.skill, removeIndex);
            updateRoleData(new MySprite[] {sprite});
        }
    }

    /**
     * 从队伍中删除道具数量（可分多次删除）
     *
     * @param itemNum int : 删除的道具编号
     * @param removeCount int : 删除的数量
     */
    public static void removeItem(int itemNum, int removeCount) {
        if (teamItems != null) {
            // Removal runs across every row with this number, in order, until the amount is used
            // up. With rows {4,2},{4,3}, removing 4 units empties the first row and leaves 1 in
            // the second.
            for (short i = 0; removeCount > 0 && i < teamItems.length; i++) {
                if (teamItems[i][0] == itemNum) {
                    if (teamItems[i][1] >= removeCount) {
                        teamItems[i][1] -= removeCount;
                        removeCount = 0;
                    }
                    else {
                        removeCount -= teamItems[i][1];
                        teamItems[i][1] = 0;
                    }
                }
            }
            //清除数量为0的道具
            for (int i = teamItems.length - 1; i >= 0; i--) {
                if (teamItems[i][1] <= 0) {
                    teamItems = Tools.removeOneFromShortArr2(teamItems, i);
                }
            }
        }
    }

    /**
     * Drops the first row with this number whatever its count. teamItems must not be null here.
     */
    public static void removeItem(int itemNum) {
        for (short i = 0; i < teamItems.length; i++) {
            if (teamItems[i][0] == itemNum) {
                teamItems = Tools.removeOneFromShortArr2(teamItems, i);
                break;
            }
        }
    }

    /**
     * 从队伍中删除原料数量（可分多次删除）
     *
     * @param stuffNum int : 删除的原料编号
     * @param removeCount int : 删除的数量
     */
    public static void removeStuff(int stuffNum, int removeCount) {
        // The group comes from the tens digit as in addStuff, so the number must be below 30 to
        // index the three groups.
        byte type = (byte) (stuffNum / 10);
        if (stuff != null && stuff[type] != null) {
            int i;
            for (i = 0; removeCount > 0 && i < stuff[type].length; i++) {
                if (stuff[type][i][0] == stuffNum) {
                    if (stuff[type][i][1] >= removeCount) {
                        stuff[type][i][1] -= removeCount;
                        removeCount = 0;
                    }
                    else {
                        removeCount -= stuff[type][i][1];
                        stuff[type][i][1] = 0;
                    }
                }
            }
            //清除数量为0的原料
            for (i = stuff[type].length - 1; i >= 0; i--) {
                if (stuff[type][i][1] <= 0) {
                    stuff[type] = Tools.removeOneFromShortArr2(stuff[type], i);
                }
            }
        }
    }

    /**
     * Drops the first matching row regardless of count. stuff and the matching group must not be
     * null.
     */
    public static void removeStuff(int stuffNum) {
        byte type = (byte) (stuffNum / 10);
        for (int i = 0; i < stuff[type].length; i++) {
            if (stuff[type][i][0] == stuffNum) {
                stuff[type] = Tools.removeOneFromShortArr2(stuff[type], i);
                break;
            }
        }
    }

    /**
     * 从数据文件中读取装备信息，并生成Equip放入realEquipInBag[]中
     *
     * @param equipNum int :装备的编号
     * @param equipRank int ：装备的品阶
     */
    public static void addEquipToBag(int equipNum, int equipRank) {
        // The table is loaded here too, because a bag item can be added before any new game or
        // continued game has loaded it.
        Equip.readEquipData();
        short equipNumberIndex = Equip.getEqNumberIndex(equipNum);
        if (equipNumberIndex >= 0) {
            if (realEquipInBag == null) {
                realEquipInBag = new Equip[8][];
            }
            Equip equip = new Equip(equipNum, equipRank);
            // Equipment position values run from 1 to 8, and subtracting one gives the bag group.
            // An unknown equipment number adds nothing.
            realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1] = addToEquipArr(realEquipInBag[
                    Equip.eqPosArr[equipNumberIndex] - 1], equip);
        }
    }

    /**
     * 判断是否队中
     *
     * @param role MyLayer
     * @return boolean
     */
    public static boolean roleInTeam(MyLayer role) {
        for (byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
            // Compares references, so only the same sprite object counts, not another sprite with
            // the same id.
            if (role == teamRoles[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 增加生命值
     *
     * @param targetRole MySprite : 目标角色
     * @param addAmount int : 增加数值
     */
    public static void addHP(MySprite targetRole, int addAmount) {
        if (targetRole.battleRole) {
            // The artifact bonus is a percentage added on top of the base amount.
            short addPercent = Artifacts.getArToDrinkMedicineAdd(targetRole.id);
            // Integer arithmetic: with an amount of 100 and a 20 percent bonus, 100 + 100 * 20 /
            // 100 = 120 HP are added before the cap.
            int i = addAmount + addAmount * addPercent / 100;
            targetRole.statusData[3] += i;
            int max = targetRole.getShowTotalHPMax();
            if (targetRole.statusData[3] > max) {
                targetRole.statusData[3] = max;
            }
            // The gain is announced only outside battle, and only while a game instance exists.
            if (SceneCanvas.self.game != null && SceneCanvas.self.game.battle == null) {
                SceneCanvas.self.showAlert(MySprite.PR_NAME[0] + "+" + i, true);
            }
        }
    }

    /**
     * 增加魔法值
     *
     * @param targetRole MySprite : 目标角色
     * @param addAmount int : 增加数值
     */
    public static void addMP(MySprite targetRole, int addAmount) {
        // Same flow as addHP, but on current MP, statusData[5], capped at the displayed MP total.
        if (targetRole.battleRole) {
            short addPercent = Artifacts.getArToDrinkMedicineAdd(targetRole.id);
            int i = addAmount + addAmount * addPercent / 100;
            targetRole.statusData[5] += i;
            int max = targetRole.getShowTotalMPMax();
            if (targetRole.statusData[5] > max) {
                targetRole.statusData[5] = max;
            }
            if (SceneCanvas.self.game != null && SceneCanvas.self.game.battle == null) {
                SceneCanvas.self.showAlert(MySprite.PR_NAME[1] + "+" + i, true);
            }
        }
    }

    /**
     * 读取道具数据
     */
    public static void readItemData() {
        // itemLib acts as the loaded flag. clearData nulls it, and a later call then reloads every
        // item table.
        if (itemLib == null) {
            String content = Tools.readUTFFile("/bin/item.txt");
            String[][] allItemData = Tools.getStrLineArrEx2(content, "item:", "end", null, "\t");
            itemScript = Tools.getSubString(content, "itemDefaultAni:", "itemDefaultAniEnd");
            stuffLib = Tools.getStrLineArrEx(content, "stuffName:", "end", "=");
            // Icon data is only kept when Config.pansShowType is above 1; otherwise stuffIcon and
            // itemIcon stay null.
            if (Config.pansShowType > 1) {
                stuffIcon = Tools.getByteLineArrEx2(content, "stuffIcon:", "end", "=");
            }
            stuffSellPrice = Tools.getShortLineArrEx(content, "stuffSellPrice:", "end", "=");
            stuffNote = Tools.getStrLineArrEx(content, "stuffNote:", "end", "=");
            // Each tab-separated item row supplies twelve columns, 0 to 11, appended to parallel
            // arrays that share the index returned by getItemNumberIndex.
            for (short i = 0; allItemData != null && i < allItemData.length; i++) {
                itemNumbers = Tools.addToShortArr(itemNumbers, Tools.str2short(allItemData[i][0]));
                itemLib = Tools.addToStrArr(itemLib, allItemData[i][1]);
                if (Config.pansShowType > 1) {
                    itemIcon = Tools.addToByteArr2(itemIcon, Tools.splitStrToByteArr(allItemData[i][2], ","));
                }
                itemType = Tools.addToByteArr(itemType, Tools.str2byte(allItemData[i][3]));
                useType = Tools.addToShortArr2(useType, Tools.splitStrToShortArr(allItemData[i][4], ","));
                itemTarget = Tools.addToByteArr(itemTarget, Tools.str2byte(allItemData[i][5]));
                battleItem = Tools.addToByteArr(battleItem, Tools.str2byte(allItemData[i][6]));
                itemRange = Tools.addToByteArr(itemRange, Tools.str2byte(allItemData[i][7]));
                itemRunOut = Tools.addToByteArr(itemRunOut, Tools.str2byte(allItemData[i][8]));
                itemBuyPrice = Tools.addToShortArr(itemBuyPrice, Tools.str2short(allItemData[i][9]));
                itemSellPrice = Tools.addToShortArr(itemSellPrice, Tools.str2short(allItemData[i][10]));
                itemNote = Tools.addToStrArr(itemNote, allItemData[i][11]);
            }
        }
    }

    public static short getItemNumberIndex(int itemNumber) {
        short index = -1;
        // Returns the first match. An item number of zero or less, or an unloaded table, gives -1.
        for (int i = 0; itemNumber > 0 && itemNumbers != null && i < itemNumbers.length; i++) {
            if (itemNumbers[i] == itemNumber) {
                index = (short) i;
                break;
            }
        }
        return index;
    }

    /**
     * 判断是否允许使用道具
     *
     * @param targetRole MySprite[] : 选中的角色
     * @param itemNum int : 要使用的道具
     * @return String : 无法使用时返回的提示字符串，为null时允许使用
     */
    public static String isAllowUseItem(MySprite[] targetRole, int itemNum) {
        // A null result allows the use. A non-null text is the reason for refusal, and the empty
        // string marks the case where a purchase prompt was opened instead.
        String isAllowNote = null;
        readItemData();
        int itemCount = getItemCount(itemNum);
        short itemNumberIndex = getItemNumberIndex(itemNum);
        // Unknown items and items the party holds none of skip every check and return null.
        if (itemNumberIndex >= 0 && itemCount > 0) {
            //单体道具
            if (itemRange[itemNumberIndex] == 1) {
                // Single-target items are only checked against the first role in the array, and
                // only for a friendly target that is a battle role.
                if (itemTarget[itemNumberIndex] == 1 && targetRole[0].battleRole) {
                    int type = useType[itemNumberIndex][0];
                    //技能书
                    if (type == 5) {
                        //未开通学习其它技能系时，只能学习本系技能
                        if (!SmsPan.learnOtherSeriesSkill) {
                            // A skill's series is compared with the role id, so a role may only
                            // learn its own series until the other-series option is unlocked.
                            byte curSeries = Skill.getSeriesType(useType[itemNumberIndex][1]);
                            if (curSeries != targetRole[0].id) {
                                String note = "该技能不是“" + targetRole[0].name +
                                        "”所能学习的技能系，是否开通“学习其它技能系”的功能（只需开通一次）？";
                                SceneCanvas.self.game.externalSms(SmsPan.smsAllType[16][0], note, 2, (byte) 1, (byte) 1);
                                // Returns at once after the prompt, so the dead or already-learned
                                // checks below are skipped.
                                return "";
                            }
                        }
                        if (targetRole[0].statusData[3] <= 0) {
                            isAllowNote = "抱歉，死亡者不可用该技能书";
                        }
                        else if (haveSkill(targetRole[0].skill, useType[itemNumberIndex][1]) >= 0) {
                            isAllowNote = "抱歉，此人物已习得该技能";
                        }
                    }
                    else if (type == 4) {
                        // Type 4 is the revive item, so it is refused for any role whose HP is
                        // above zero.
                        if (targetRole[0].statusData[3] > 0) {
                            isAllowNote = "抱歉，活人不可用该道具";
                        }
                    }
                    else {
                        //非复活药剂，死亡的角色不能使用此道具
                        if (targetRole[0].statusData[3] <= 0) {
                            isAllowNote = "抱歉，死亡者不可用该道具";
                        }
                    }
                }
            }
            else if (itemRange[itemNumberIndex] == 2) {
                if (itemTarget[itemNumberIndex] == 1) {
                    for (int i = 0; i < targetRole.length; i++) {
                        if (targetRole[i].battleRole && targetRole[i].statusData[3] <= 0) {
                        }
                    }
                }
            }
        }
        return isAllowNote;
    }

    /**
     * 玩家使用道具时，判断道具用法和数量，执行道具使用效果
     *
     * @param targetRole MySprite[] : 选中的角色
     * @param itemNum int : 要使用的道具
     */
    public static void useItem(MySprite[] targetRole, int itemNum) {
        // The tables are loaded first so the index lookup below works even if no game start has
        // loaded them.
        readItemData();
        short itemCount = getItemCount(itemNum);
        short itemNumberIndex = getItemNumberIndex(itemNum);
        if (itemNumberIndex >= 0 && itemCount > 0) {
            byte usetype = (byte) useType[itemNumberIndex][0];
            // The effect is applied to each selected role in order. Roles that are not battle
            // roles are skipped silently.
            for (byte k = 0; k < targetRole.length; k++) {
                if (targetRole[k].battleRole) {
                    if (usetype == 1 || usetype == 10) {
                        //恢复生命，10为按百分比恢复
                        if (targetRole[k].statusData[3] <= 0) {
                            // Returning here also skips the sync and consumption at the end, so
                            // the item is not used up, even if earlier targets were already
                            // healed.
                            SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
                            return;
                        }
                        int addValue = useType[itemNumberIndex][1];
                        if (usetype == 10) {
                            // A percentage item scales by the displayed maximum: with 500 max HP
                            // and a value of 30, 500 * 30 / 100 = 150 HP go to addHP, where the
                            // artifact bonus is still added.
                            addValue = targetRole[k].getShowTotalHPMax() * useType[itemNumberIndex][1] / 100;
                        }
                        GameData.addHP(targetRole[k], addValue);
                    }
                    else if (usetype == 2 || usetype == 11) {
                        //恢复魔法，11为按百分比恢复
                        if (targetRole[k].statusData[3] <= 0) {
                            SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
                            return;
                        }
                        int addValue = useType[itemNumberIndex][1];
                        if (usetype == 11) {
                            addValue = targetRole[k].getShowTotalMPMax() * useType[itemNumberIndex][1] / 100;
                        }
                        GameData.addMP(targetRole[k], addValue);
                    }
                    else if (usetype == 3 || usetype == 12) {
                        //同时恢复生命和魔法，12为按百分比恢复
                        if (targetRole[k].statusData[3] <= 0) {
                            SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
                            return;
                        }
                        // For a flat heal column 1 holds the HP amount and column 2 the MP amount.
                        int addValue1 = useType[itemNumberIndex][1];
                        int addValue2 = useType[itemNumberIndex][2];
                        if (usetype == 12) {
                            addValue1 = targetRole[k].getShowTotalHPMax() * useType[itemNumberIndex][1] / 100;
                            addValue2 = targetRole[k].getShowTotalMPMax() * useType[itemNumberIndex][1] / 100;
                        }
                        GameData.addHP(targetRole[k], addValue1);
                        GameData.addMP(targetRole[k], addValue2);
                    }
                    else if (usetype == 4) {
                        //复活道具，仅对死亡者有效
                        if (targetRole[k].statusData[3] > 0) {
                            SceneCanvas.self.showAlert("道具使用无效，活人不可用该道具", true, false, 110);
                            return;
                        }
                        short addPercent = Artifacts.getArToDrinkMedicineAdd(targetRole[k].id);
                        // The revive percentage and the artifact bonus are added before scaling:
                        // with 400 max HP, a value of 50 and a bonus of 10, HP becomes 400 * 60 /
                        // 100 = 240, then capped at the maximum.
                        targetRole[k].statusData[3] = targetRole[k].getShowTotalHPMax() *
                                (useType[itemNumberIndex][1] + addPercent) / 100;
                        int max = targetRole[k].getShowTotalHPMax();
                        if (targetRole[k].statusData[3] > max) {
                            targetRole[k].statusData[3] = max;
                        }
                        SceneCanvas.self.showAlert("人物复活", true);
                    }
                    else if (usetype == 5) {
                        //技能书：死亡者或已拥有该技能时不学习
                        if (targetRole[k].statusData[3] <= 0 ||
                                haveSkill(targetRole[k].skill, useType[itemNumberIndex][1]) >= 0) {
                            // A dead target or a skill already known ends the method without using
                            // up the book.
                            return;
                        }
                        short skillNumberIndex = Skill.getSkNumberIndex(useType[itemNumberIndex][1]);
                        if (skillNumberIndex >= 0) {
                            // addSkill creates the skill for this role and syncs roleDatas. The
                            // message uses the name from the skill table.
                            GameData.addSkill(targetRole[k], useType[itemNumberIndex][1]);
                            SceneCanvas.self.showAlert("习得“" +
                                                       Skill.skNameArr[skillNumberIndex] + "”", true);
                        }
                    }
                    else if (usetype == 6) {
                        if (targetRole[k].statusData[3] <= 0) {
                            return;
                        }
                        int add = useType[itemNumberIndex][1];
                        // statusData[27] holds the points named by PR_NAME[11]; this item adds
                        // column 1 to it directly.
                        targetRole[k].statusData[27] += add;
                        SceneCanvas.self.showAlert("加" + MySprite.PR_NAME[11] + add, true);
                    }
                    else if (usetype == 7) {
                        if (targetRole[k].statusData[3] <= 0) {
                            return;
                        }
                        int add = useType[itemNumberIndex][1];
                        // statusData[28] holds the points named by PR_NAME[12], increased here by
                        // column 1.
                        targetRole[k].statusData[28] += add;
                        SceneCanvas.self.showAlert("加" + MySprite.PR_NAME[12] + add, true);
                    }
                    else if (usetype == 8) { //洗髓丹
                        if (targetRole[k].statusData[3] <= 0) {
                            return;
                        }
                        int add = 0;
                        for (byte p = 0; targetRole[k].nadis != null && p < targetRole[k].nadis.length; p++) {
                            if (targetRole[k].nadis[p] != null) {
                                // Each entry refunds its level times the points needed per level
                                // and is reset to level 0. For example, two entries at levels 3
                                // and 2 with 10 points per level refund 50.
                                add += targetRole[k].nadis[p].level * targetRole[k].nadis[p].xiuWeiOfLevelup;
                                targetRole[k].nadis[p].level = 0;
                            }
                        }
                        targetRole[k].statusData[27] += add;
                        SceneCanvas.self.showAlert("洗髓成功，获得" + add + "点" + MySprite.PR_NAME[11], true, false, 110);
                    }
                    else if (usetype == 9) { //洗脉丹
                        if (targetRole[k].statusData[3] <= 0) {
                            return;
                        }
                        short totalKnack = 0;
                        if (targetRole[k].skill != null) {
                            byte skillCount = (byte) targetRole[k].skill.length;
                            for (byte i = 0; i < skillCount; i++) {
                                if (targetRole[k].skill[i] != null) {
                                    // Every skill's level is added to the refund before the skill
                                    // is reset, so the role gets back one point per level gained.
                                    totalKnack += targetRole[k].skill[i].level;
                                    targetRole[k].skill[i].skReturnToZero();
                                }
                            }
                            targetRole[k].statusData[28] += totalKnack;
                            SceneCanvas.self.showAlert("洗髓成功，获得" + totalKnack + "个" + MySprite.PR_NAME[12],
                                                       true, false, 110);
                        }
                    }
                }
            }
            // Changed statuses and skill arrays are copied into roleDatas so the next save
            // includes them.
            updateRoleData(targetRole);
            // Only items flagged to run out lose one unit, and they do so once per use whatever
            // the number of targets.
            if (itemRunOut[itemNumberIndex] == 1) {
                removeItem(itemNum, 1);
            }
        }
    }

    public static short getItemCount(int itemNum) {
        short itemCount = 0;
        // Adds the counts of every row with this number, so split rows, as a loaded save may hold,
        // give the full total.
        for (short i = 0; teamItems != null && i < teamItems.length; i++) {
            if (teamItems[i] != null) {
                if (teamItems[i][0] == itemNum) {
                    itemCount += teamItems[i][1];
                }
            }
        }
        return itemCount;
    }

    public static int getEquipCount(int equipNum) {
        int equipCount = 0;
        // Counts equipment instances with this number in every bag group. Worn equipment is not
        // counted.
        for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
            for (int j = 0; realEquipInBag[i] != null && j < realEquipInBag[i].length; j++) {
                if (realEquipInBag[i][j] != null) {
                    if (realEquipInBag[i][j].number == equipNum) {
                        equipCount++;
                    }
                }
            }
        }
        return equipCount;
    }

    public static int getStuffCount(int stuffNum) {
        int stuffCount = 0;
        byte type = (byte) (stuffNum / 10);
        // stuff must not be null. A group with no rows gives 0.
        for (int i = 0; stuff[type] != null && i < stuff[type].length; i++) {
            if (stuff[type][i] != null) {
                if (stuff[type][i][0] == stuffNum) {
                    stuffCount += stuff[type][i][1];
                }
            }
        }
        return stuffCount;
    }

    /**
     * 获取战斗队伍
     *
     * @return MySprite[]
     */
    public static MySprite[] getBattleTeam() {
        Vector vc = new Vector();
        MySprite[] battleTeamRoles = null;
        // Only the first three party members are considered, and a member that is not a battle
        // role is skipped. The result is null when none qualify.
        for (byte i = 0; i < 3 && i < teamRoles.length; i++) {
            if (teamRoles[i].battleRole) {
                vc.addElement(teamRoles[i]);
            }
        }
        if (vc.size() > 0) {
            battleTeamRoles = new MySprite[vc.size()];
            vc.copyInto(battleTeamRoles);
        }
        return battleTeamRoles;
    }

    /**
     * 添加已完成的事件
     *
     * @param eventId int ：事件ID
     */
    public static void addFinishedEvent(int eventId) {
        // Ids of zero or less are never recorded, and an id already present is not added twice.
        if (eventId > 0 && !Tools.intArrContain(finishedEvent, eventId)) {
            finishedEvent = Tools.addToIntArr(finishedEvent, eventId);
        }
    }

    /**
     * 将事件从已完成事件中移除
     *
     * @param eventId int ：事件ID
     */
    public static void addNoFinishedEvent(int eventId) {
        // Removes the id so that event counts as unfinished again. Ids of zero or less are
        // ignored.
        if (eventId > 0 && Tools.intArrContain(finishedEvent, eventId)) {
            finishedEvent = Tools.removeNumberFromIntArr(finishedEvent, eventId);
        }
    }

    /**
     * 判断当前事件键值是否已完成
     *
     * @param eventId int ：事件ID
     * @return boolean
     */
    public static boolean isFinishedEvent(int eventId) {
        return Tools.intArrContain(finishedEvent, eventId);
    }

    /**
     * 根据ID获取角色
     *
     * @param id int ：人物ID
     */
    public static MySprite getSpriteById(int id, String teamFile) {
        // Returns null for an unknown id or when building the sprite throws.
        try {
            MySprite returnSprite = null;
            String body;
            //获取角色数据信息
            short roleNumberIndex = GameData.getRoleNumberIndex(id);
            if (roleNumberIndex >= 0) {
                body = roleBodys[roleNumberIndex];
                // An animation body with a bare file name is read from "/role/" with its pictures
                // in "/role/pics". A body with a path such as "/a/b/x.av" reads its pictures from
                // "/a/b/pics".
                if (body.toLowerCase().endsWith(".av")) {
                    Animate ani = new Animate();
                    if (body != null && body.indexOf("/") < 0) {
                        ani.readFile("/role/" + body, "/role/pics");
                    }
                    else {
                        String dirPath = body.substring(0, body.lastIndexOf('/') + 1);
                        ani.readFile(body, dirPath + "pics");
                    }
                    returnSprite = new MySprite(ani);
                }
                else {
                    // A plain image body without a slash is also looked up under "/role/" and
                    // loaded through the image pool.
                    if (body != null && body.indexOf("/") < 0) {
                        body = "/role/" + body;
                    }
                    returnSprite = new MySprite(Pool.getImageFromPool(body), body);
                }
                returnSprite.changeDirect(0);
                returnSprite.id = (short) id;
                returnSprite.name = roleNames[roleNumberIndex];
                returnSprite.face = roleFaces[roleNumberIndex];
                returnSprite.layerType = 1;
                // Identity fields are set first, because loadSpriteData looks up the role block
                // and the saved RoleData by sprite.id.
                loadSpriteData(returnSprite, teamFile);
            }
            return returnSprite;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 获取角色编号所在的下标
     *
     * @param roleNumber int :角色ID
     * @return short
     */
    public static short getRoleNumberIndex(int roleNumber) {
        // The role table is loaded on demand, so callers need not call readGlobalData first.
        readGlobalData();
        short index = -1;
        for (short i = 0; roleNumber > 0 && roleNumbers != null && i < roleNumbers.length; i++) {
            if (roleNumbers[i] == roleNumber) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 获取某场景的下标
     *
     * @param sceneNumber int :场景ID
     * @return short
     */
    public static short getSceneNumberIndex(int sceneNumber) {
        short index = -1;
        // Returns -1 for a non-positive number or when readSceneData has not filled sceneNumbers.
        for (short i = 0; sceneNumber > 0 && sceneNumbers != null && i < sceneNumbers.length; i++) {
            if (sceneNumbers[i] == sceneNumber) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 从数据文件中读取动画人物队伍数据，是MySprite的相关基本状态属性值
     *
     * @param sprite MySprite : 要读取数据的动画队伍实例
     */
    public static void loadSpriteData(MySprite sprite, String teamFile) {
        try {
            // When no team file text is passed, it is read here. Only a role with a block in the
            // team file becomes a battle role.
            String content = (Tools.getSubString(teamFile == null ? Tools.readUTFFile(FILE_TEAM) : teamFile,
                                                 "role" + sprite.id + ":", "role" + sprite.id + "end"));
            if (content != null) {
                sprite.battleRole = true;
                // A role saved earlier, or already registered by updateRoleData, reuses its
                // RoleData arrays as they are. Sprite and saved data then share the same objects
                // instead of starting from base values.
                RoleData roleData = getRoleDataById(sprite.id);
                if (roleData != null) {
                    sprite.statusData = roleData.statusData;
                    sprite.lvUpAddData = roleData.lvUpAddData;
                    sprite.skill = roleData.skill;
                    sprite.equip = roleData.equip;
                    if (sprite.id == 1) {
                        sprite.spriteType = 1;
                    }
                    else {
                        sprite.spriteType = 2;
                    }
                    sprite.nadis = roleData.nadis;
                }
                else {
                    // baseInfo values are copied into an array of the full status length, so stats
                    // the file leaves out start at zero.
                    int[] status = Tools.getIntLineArrEx(content, "baseInfo:", "end", "=");
                    sprite.statusData = new int[MySprite.statusLen];
                    System.arraycopy(status, 0, sprite.statusData, 0, status.length);
                    int[] lvUpData = Tools.getIntLineArrEx(content, "lvUPAdd:", "end", "=");
                    if (lvUpData != null) {
                        sprite.lvUpAddData = new int[MySprite.lvUpAddDataLen];
                        System.arraycopy(lvUpData, 0, sprite.lvUpAddData, 0, lvUpData.length);
                    }
                    short[] mySkill = Tools.getShortArrProperty(content, "skill");
                    loadSpriteSkills(sprite, mySkill);
                    short[] myEquip = Tools.getShortLineArrEx(content, "equip:", "end", "=");
                    byte[] myEquipRank = Tools.getByteLineArrEx(content, "equipRank:", "end", "=");
                    sprite.equip = loadSpriteEquips(myEquip, myEquipRank);
                    // Role id 1 gets sprite type 1 and every other role type 2; the same rule is
                    // applied in the saved-data branch.
                    if (sprite.id == 1) {
                        sprite.spriteType = 1;
                    }
                    else {
                        sprite.spriteType = 2;
                    }

                    // A new role gets one fresh, initialised entry for each number in the Nadis
                    // table.
                    Nadis.readInitData();
                    if (Nadis.naNumArr != null) {
                        sprite.nadis = new Nadis[Nadis.naNumArr.length];
                        for (int k = 0; k < Nadis.naNumArr.length; k++) {
                            sprite.nadis[k] = new Nadis(Nadis.naNumArr[k]);
                            sprite.nadis[k].init();
                        }
                    }
                }
                //添加无需书本即可直接学习的技能
                Skill.readSkillData();
                for (byte i = 0; Skill.skNameArr != null && i < Skill.skNameArr.length; i++) {
                    short skillNum = Skill.skNumArr[i];
                    short bookNum = Skill.getSkNeedBookNumber(skillNum);
                    byte curSeries = Skill.getSeriesType(skillNum);
                    // Skills that need no book and belong to a series are learned for free, but
                    // only for the role's own series unless the other-series option is on.
                    // addSkill ignores skills already known.
                    if (bookNum == 0 && curSeries != 0) {
                        //本系技能，或已开通学习其它技能系时才学习
                        if (sprite.id == curSeries || SmsPan.learnOtherSeriesSkill) {
                            GameData.addSkill(sprite, skillNum);
                        }
                    }
                }

                // Equipment arrays are padded to eight slots, one per position, keeping any
                // existing entries.
                if (sprite.equip == null) {
                    sprite.equip = new Equip[8];
                }
                else if (sprite.equip.length < 8) {
                    Equip[] tmp = new Equip[8];
                    System.arraycopy(sprite.equip, 0, tmp, 0, sprite.equip.length);
                    sprite.equip = null;
                    sprite.equip = tmp;
                }
                short roleNumberIndex = getRoleNumberIndex(sprite.id);
                if (roleNumberIndex >= 0) {
                    sprite.face = roleFaces[roleNumberIndex];
                }
                // Registers the role in roleDatas, or refreshes its entry, and caps current HP and
                // MP at their totals.
                GameData.updateRoleData(new MySprite[] {sprite});
            }
            else {
                short roleNumberIndex = getRoleNumberIndex(sprite.id);
                if (roleNumberIndex >= 0) {
                    sprite.face = roleFaces[roleNumberIndex];
                }
                // A role without a team file block is treated as a non-battle companion. It keeps
                // no stats and is skipped by updateRoleData.
                sprite.battleRole = false;
                sprite.spriteType = 2;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 为动画队伍增加角色
     */
    public static void addTeamRole(int id, String teamFile) {
        // An unknown id gives a null sprite, which the other overload ignores.
        addTeamRole(getSpriteById(id, teamFile), teamFile);
    }

    public static void addTeamRole(MySprite sprite, String teamFile) {
        if (sprite != null) {
            boolean isContain = false;
            try {
                // A member with the same id is not appended again, but the steps after the loop
                // still refresh the existing state.
                for (byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
                    if (teamRoles[i].id == sprite.id) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    if (teamRoles == null) {
                        teamRoles = new MySprite[1];
                    }
                    else {
                        MySprite[] temp = new MySprite[teamRoles.length + 1];
                        System.arraycopy(teamRoles, 0, temp, 0, teamRoles.length);
                        teamRoles = temp;
                    }
                    teamRoles[teamRoles.length - 1] = sprite;
                }
                // Loads data only for sprites built elsewhere; a sprite from getSpriteById already
                // has status data, or is a non-battle role.
                if (sprite.statusData == null) {
                    loadSpriteData(sprite, teamFile);
                }
                // Members stop their own movement and follow the leader's trail instead.
                sprite.stopAutoMove();
                sprite.canMove = false;
                // The leader's trail is created on first use and refreshed otherwise, and
                // updateTeamPosition then reads it to place each member.
                if (teamRoles[firstRoleIndex].followCoord == null) {
                    teamRoles[firstRoleIndex].initFollowCoord();
                }
                else {
                    teamRoles[firstRoleIndex].updateFollowCoord();
                }
                updateTeamPosition();
                // teamIds is kept free of duplicates so the save rebuilds each member once.
                if (!Tools.intArrContain(teamIds, sprite.id)) {
                    teamIds = Tools.addToByteArr(teamIds, sprite.id);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void removeTeamRole(short roleId) {
        for (byte i = 0; i < teamRoles.length; i++) {
            if (teamRoles[i].id == roleId) {
                // The member's current data is pushed into roleDatas before removal, so a later
                // rejoin or save uses the latest values.
                updateRoleData(new MySprite[] {teamRoles[i]});
                removeTeamRole(teamRoles[i]);
                break;
            }
        }
    }

    public static void removeTeamRole(MySprite sprite) {
        //从teamRoles和teamIds中删除
        boolean found = false;
        // Members after the removed one are shifted one place left, and the array is then cut by
        // one. For example, [A, B, C] without B becomes [A, C, C] and then [A, C].
        for (byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
            if (found) {
                if (i < teamRoles.length - 1) {
                    teamRoles[i] = teamRoles[i + 1];
                }
                else {
                    teamRoles[i] = null;
                }
            }
            else if (teamRoles[i] == sprite) {
                if (i < teamRoles.length - 1) {
                    teamRoles[i] = teamRoles[i + 1];
                    found = true;
                }
            }
        }
        MySprite[] tmp = new MySprite[teamRoles.length - 1];
        System.arraycopy(teamRoles, 0, tmp, 0, teamRoles.length - 1);
        teamRoles = tmp;
        // The trail is refreshed so remaining followers take up their new places.
        teamRoles[firstRoleIndex].updateFollowCoord();
        for (byte i = 0; i < teamIds.length; i++) {
            if (teamIds[i] == sprite.id) {
                teamIds = Tools.removeOneFromByteArr(teamIds, i);
                break;
            }
        }
    }

    /**
     * 根据主角的移动路径重新存放坐标，其它同伴将相应设置每个人物的新坐标
     */
    public static void updateTeamPosition() {
        int index = 0;
        // Follower k, counted from 0 without the leader, takes trail entry (k + 1) * teamArrSpace,
        // with columns x, y and direction. With teamArrSpace 4, the first follower stands at entry
        // 4 and the second at entry 8.
        short[][] coords = teamRoles[firstRoleIndex].followCoord;
        for (byte i = 0; coords != null && teamRoles != null && i < teamRoles.length; i++) {
            if (i != firstRoleIndex) {
                teamRoles[i].xPosition = coords[ (index + 1) * teamArrSpace][0];
                teamRoles[i].yPosition = coords[ (index + 1) * teamArrSpace][1];
                teamRoles[i].changeDirect(coords[ (index + 1) * teamArrSpace][2]);
                // Followers advance their animation only every frameStep ticks, which keeps the
                // walking pace in step with the leader.
                if (SceneCanvas.self != null && SceneCanvas.self.threadStep % GameData.frameStep == 0) {
                    teamRoles[i].nextFrame(true);
                }
                index++;
            }
        }
    }

    public static void clearAllData() {
        // Every subsystem is cleared before GameData.clearData, because the game's own clearData
        // may still need the party.
        Artifacts.clearData();
        Equip.clearData();
        Task.clearData();
        Skill.clearData();
        Nadis.clearData();
        MyTools.updataOffSet();
        MyTools.clearNumImg();
        MyTools.scrollBar2 = null;
        MyTools.scrollBar1 = null;
        MyTools.imgOkAndReturn = null;
        SceneCanvas.self.game.clearData();
        GameData.clearData();
        // The image pool is emptied only when the configuration asks for it.
        if (Config.isClearPool) {
            Pool.clearAll();
        }
        Package.clearCache();
    }

    /**
     * 清除存在于游戏中的数据
     */
    public static void clearData() {
        defaultScene = null;
        roleScenePosition = null;
        enemyUpId = null;
        openedDoor = null;
        openedSwitch = null;
        removedRock = null;
        openedBox = null;
        killedBossRoleId = null;
        finishedEvent = null;
        teamIds = null;
        // The leader's movement flags are reset before the party array is dropped, so teamRoles
        // must not be null when this runs.
        teamRoles[firstRoleIndex].inSky = false;
        teamRoles[firstRoleIndex].canCrossBlock = false;
        teamRoles[firstRoleIndex].canCrossEvent = false;
        teamRoles = null;
        spriteAct = null;
        teamItems = null;
        money = 0;
        roleDatas = null;
        stuff = null;
        tasks = null;
        realEquipInBag = null;
        defaultAutoEvent = 0;
        defaultChapter = 0;
        autoEventNo = 0;
        stuffSellPrice = null;
        itemSellPrice = null;
        itemBuyPrice = null;
        itemNumbers = null;
        // Nulling the lookup tables clears the loaded flags that readGlobalData, readItemData,
        // readSceneData and getSceneChangeLib test, so the next game reloads them.
        roleNumbers = null;
        allChangeSceneNum = null;
        sceneNumbers = null;
        allSceneMusic = null;
        tips = null;
        stuffNote = null;
        stuffLib = null;
        itemNote = null;
        itemLib = null;
        roleFaces = null;
        roleBodys = null;
        roleNames = null;
        sceneBuilding = null;
        sceneFilepath = null;
        sceneName = null;
        sceneBgCor = null;
        itemRunOut = null;
        itemRange = null;
        battleItem = null;
        itemTarget = null;
        itemType = null;
        naturalEffect = null;
        musicNo = null;
        battleBgNo = null;
        allowFly = null;
        useType = null;
        spriteAct = null;
        allSceneConnect = null;
        allScenefirstRolePosDir = null;
        allSceneChangeArea = null;
        allBattleMap = null;
        emotions = null;
        changeName = null;
        changeBody = null;
        stuffIcon = null;
        itemIcon = null;
        itemScript = null;
        artifacts = null;
        fontLib1 = null;
        thumbRgb = null;
    }

    public static void updateTeamArrSpace(byte speed) {
        // Rounds teamSpace / speed up: 15 with speed 4 gives 3 remainder 3, so 4; speed 5 gives
        // exactly 3. speed must not be zero.
        byte div = (byte) (GameData.teamSpace / speed);
        byte space;
        if ( (byte) (GameData.teamSpace % speed) > 0) {
            space = (byte) (div + 1);
        }
        else {
            space = div;
        }
        GameData.teamArrSpace = space;
    }

    public static void updateRoleData(MySprite[] sprite) {
        boolean found = false;
        for (byte j = 0; sprite != null && j < sprite.length; j++) {
            found = false;
            // Non-battle roles have no stats and are never recorded.
            if (!sprite[j].battleRole) {
                continue;
            }
            for (byte i = 0; roleDatas != null && i < roleDatas.length; i++) {
                if (roleDatas[i].id == sprite[j].id) {
                    found = true;
                    // Current HP and MP are capped at the displayed totals before storing, so a
                    // maximum lowered by unequipping also cuts current values.
                    if (sprite[j].statusData[3] > sprite[j].getShowTotalHPMax()) {
                        sprite[j].statusData[3] = sprite[j].getShowTotalHPMax();
                    }
                    if (sprite[j].statusData[5] > sprite[j].getShowTotalMPMax()) {
                        sprite[j].statusData[5] = sprite[j].getShowTotalMPMax();
                    }
                    // Arrays are stored by reference, so later changes on the sprite reach the
                    // saved data without another call.
                    roleDatas[i].statusData = sprite[j].statusData;
                    roleDatas[i].lvUpAddData = sprite[j].lvUpAddData;
                    roleDatas[i].skill = sprite[j].skill;
                    roleDatas[i].equip = sprite[j].equip;
                    roleDatas[i].nadis = sprite[j].nadis;
                    break;
                }
            }
            if (!found) {
                // Roles with id 0 or below are never recorded.
                if (sprite[j].id > 0) {
                    if (roleDatas == null) {
                        roleDatas = new RoleData[1];
                    }
                    else {
                        RoleData[] tmp = new RoleData[roleDatas.length + 1];
                        System.arraycopy(roleDatas, 0, tmp, 0, roleDatas.length);
                        roleDatas = tmp;
                    }
                    roleDatas[roleDatas.length - 1] = new RoleData();
                    roleDatas[roleDatas.length - 1].id = sprite[j].id;
                    if (sprite[j].statusData[3] > sprite[j].getShowTotalHPMax()) {
                        sprite[j].statusData[3] = sprite[j].getShowTotalHPMax();
                    }
                    if (sprite[j].statusData[5] > sprite[j].getShowTotalMPMax()) {
                        sprite[j].statusData[5] = sprite[j].getShowTotalMPMax();
                    }
                    roleDatas[roleDatas.length - 1].statusData = sprite[j].statusData;
                    roleDatas[roleDatas.length - 1].lvUpAddData = sprite[j].lvUpAddData;
                    roleDatas[roleDatas.length - 1].skill = sprite[j].skill;
                    roleDatas[roleDatas.length - 1].equip = sprite[j].equip;
                    roleDatas[roleDatas.length - 1].nadis = sprite[j].nadis;
                    // Position and direction are copied only when the entry is created. For the
                    // leader, getBytesFromData refreshes them before writing.
                    roleDatas[roleDatas.length - 1].xPosition = sprite[j].xPosition;
                    roleDatas[roleDatas.length - 1].yPosition = sprite[j].yPosition;
                    roleDatas[roleDatas.length - 1].currentDirect = sprite[j].currentDirect;
                }
            }
        }
    }

    public static void updateTeamMemberData(RoleData[] roledata) {
        for (byte j = 0; roledata != null && j < roledata.length; j++) {
            for (byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
                // Copies saved data back onto matching party members by reference. Non-battle
                // members and ids not in the party are skipped.
                if (teamRoles[i].id == roledata[j].id  && teamRoles[i].battleRole) {
                    teamRoles[i].statusData = roledata[j].statusData;
                    teamRoles[i].lvUpAddData = roledata[j].lvUpAddData;
                    teamRoles[i].skill = roledata[j].skill;
                    teamRoles[i].equip = roledata[j].equip;
                    teamRoles[i].nadis = roledata[j].nadis;
                    break;
                }
            }
        }
    }

    public static RoleData getRoleDataById(int id) {
        for (byte i = 0; roleDatas != null && i < roleDatas.length; i++) {
            if (roleDatas[i] != null) {
                if (roleDatas[i].id == id) {
                    return roleDatas[i];
                }
            }
        }
        return null;
    }

    public static boolean haveEquip(int roleId, int equipNum, byte type) {
        // type 2 searches only the bag, type 1 only the role's worn equipment, and type 0 both.
        if (type == 2 || type == 0) {
            for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
                for (int j = 0; realEquipInBag[i] != null && j < realEquipInBag[i].length; j++) {
                    if (realEquipInBag[i][j] != null && realEquipInBag[i][j].number == equipNum) {
                        return true;
                    }
                }
            }
        }
        if (type == 1 || type == 0) {
            for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
                if (teamRoles[i] != null) {
                    if (teamRoles[i].id == roleId) {
                        if (teamRoles[i].equip != null && haveEquip(teamRoles[i].equip, equipNum)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断是否拥有某技能
     *
     * @param sk Skill[] : 人物的技能数组
     * @param skillNum int : 技能编号
     * @return short ： 此技能的下标值，没有为负数
     */
    public static short haveSkill(Skill[] sk, int skillNum) {
        short i;
        // Returns the index of the first skill with this number, or -1 when the array is null or
        // has none.
        for (i = 0; sk != null && i < sk.length; i++) {
            if (sk[i] != null && sk[i].number == skillNum) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 判断是否拥有某装备
     *
     * @param eq Equip[] : 人物的装备数组
     * @param eqNum int : 装备编号
     * @return boolean : true表示拥有，false表示没有
     */
    public static boolean haveEquip(Equip[] eq, int eqNum) {
        for (short i = 0; eq != null && i < eq.length; i++) {
            if (eq[i] != null && eq[i].number == eqNum) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否佩戴指定的神器
     *
     * @param roleId int :佩带神器的人物编号
     * @param artifactsId byte :神器编号
     * @return boolean
     */
    public static boolean isFuArtifacts(int roleId, byte artifactsId) {
        boolean isFU = false;
        if (artifacts != null) {
            byte count = (byte) artifacts.length;
            // Every entry is checked; the result is true when a matching artifact is owned and
            // assigned to this role.
            for (byte i = 0; i < count; i++) {
                if (artifacts[i] != null && artifacts[i].number == artifactsId) {
                    if (artifacts[i].isHave && artifacts[i].roleId == roleId) {
                        isFU = true;
                    }
                }
            }

        }
        return isFU;
    }

    /**
     * 根据id获取装备
     *
     * @param id int :装备Id
     * @return Equip
     */
    public static Equip getEquip(int id) {
        for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
            for (int j = 0; realEquipInBag[i] != null && j < realEquipInBag[i].length; j++) {
                if (realEquipInBag[i][j] != null) {
                    // Matches the instance id field, not the equipment number that haveEquip and
                    // getEquipCount use.
                    if (realEquipInBag[i][j].id == id) {
                        return realEquipInBag[i][j];
                    }
                }
            }
        }
        return null;
    }

    public static short getEquipSum() {
        short sum = 0;
        for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
            if (realEquipInBag[i] != null) {
                // Counts every slot in each group, including null entries, since the lengths are
                // summed without checking entries.
                sum += realEquipInBag[i].length;
            }
        }
        return sum;
    }

    public static short getItemSum() {
        short sum = 0;
        for (short i = 0; teamItems != null && i < teamItems.length; i++) {
            short itemNumberIndex = getItemNumberIndex(teamItems[i][0]);
            // Counts rows, not units, and skips items of type 4 and numbers missing from the item
            // table.
            if (itemNumberIndex >= 0 && itemType[itemNumberIndex] != 4) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * 角色装载技能
     *
     * @param sprite MySprite ：角色
     * @param skillnum short[] ：技能数组
     */
    public static void loadSpriteSkills(MySprite sprite, short[] skillnum) {
        // A null number array leaves the sprite's current skills as they are. Otherwise the array
        // is replaced by fresh skills in the given order.
        if (skillnum != null) {
            sprite.skill = new Skill[skillnum.length];
            for (byte i = 0; i < skillnum.length; i++) {
                sprite.skill[i] = new Skill(skillnum[i], sprite);
            }
        }
    }

    /**
     * 角色装载装备
     *
     * @param myEquip short[] ：装备数组
     * @param myEquipRank byte[] ：装备品阶数组
     * @return Equip[]
     */
    public static Equip[] loadSpriteEquips(short[] myEquip, byte[] myEquipRank) {
        Equip[] returnEquips = null;
        // Numbers and ranks must have the same length; otherwise the role gets no equipment array
        // and loadSpriteData pads a null array to eight empty slots.
        if (myEquip != null && myEquipRank != null && myEquip.length == myEquipRank.length) {
            returnEquips = new Equip[myEquip.length];
            for (int i = 0; i < myEquip.length; i++) {
                short equipNumberIndex = Equip.getEqNumberIndex(myEquip[i]);
                // A zero or unknown number leaves that slot empty.
                if (myEquip[i] > 0 && equipNumberIndex >= 0) {
                    returnEquips[i] = new Equip(myEquip[i], myEquipRank[i]);
                }
            }
        }
        return returnEquips;
    }

    /**
     * 根据存储编号数组生成Equip的数组数组
     *
     * @param equipIndexInBag short[][] ：编号数组的数组
     * @return Equip[][]
     */
    public static Equip[][] createRealEquipInBag(short[][] equipIndexInBag) {
        Equip[][] returnRealEquipInBag = null;
        if (equipIndexInBag != null) {
            // Group and entry counts go through byte casts, so each stays below 128.
            byte bagLength = (byte) equipIndexInBag.length;
            returnRealEquipInBag = new Equip[bagLength][];
            for (int i = 0; i < bagLength; i++) {
                if (equipIndexInBag[i] != null) {
                    byte equipInBagLength = (byte) equipIndexInBag[i].length;
                    returnRealEquipInBag[i] = new Equip[equipInBagLength];
                    for (int j = 0; j < equipInBagLength; j++) {
                        short equipNumberIndex = Equip.getEqNumberIndex(equipIndexInBag[i][j]);
                        if (equipNumberIndex >= 0) {
                            // Bag equipment from the team file always starts at rank 1.
                            returnRealEquipInBag[i][j] = new Equip(equipIndexInBag[i][j], 1);
                        }
                    }
                }
            }
        }
        return returnRealEquipInBag;
    }

    public static Equip[] addToEquipArr(Equip[] EquipArr, Equip addEquip) {
        Equip[] tmp;
        // Always returns a new array, one longer than the input, with the new entry last.
        if (EquipArr == null) {
            tmp = new Equip[] {
                    addEquip
            };
        }
        else {
            tmp = new Equip[EquipArr.length + 1];
            System.arraycopy(EquipArr, 0, tmp, 0, EquipArr.length);
            tmp[tmp.length - 1] = addEquip;
        }
        return tmp;
    }

    /**
     * 删除装备
     *
     * @param EquipArr Equip[] : 装备数组
     * @param index  int ： 要删除的装备下标
     * @return Equip[]
     */
    public static Equip[] removeOneFromEquipArr(Equip[] EquipArr, int index) {
        Equip[] tmp;
        if (EquipArr != null && EquipArr.length != 1) {
            // The passed array is shifted in place before the shorter copy is made, so the
            // caller's original array is changed too. A null or single-element array gives null.
            for (int i = index; i < EquipArr.length - 1; i++) {
                EquipArr[i] = EquipArr[i + 1];
            }
            tmp = new Equip[EquipArr.length - 1];
            System.arraycopy(EquipArr, 0, tmp, 0, EquipArr.length - 1);
            return tmp;
        }
        else {
            return null;
        }
    }

    public static Skill[] addToSkillArr(Skill[] skillArr, Skill addSkill) {
        Skill[] tmp;
        if (skillArr == null) {
            tmp = new Skill[] {
                    addSkill
            };
        }
        else {
            tmp = new Skill[skillArr.length + 1];
            System.arraycopy(skillArr, 0, tmp, 0, skillArr.length);
            tmp[tmp.length - 1] = addSkill;
        }
        return tmp;
    }

    /**
     * Same shift-and-copy as removeOneFromEquipArr; removing the only skill gives null.
     */
    public static Skill[] removeOneFromSkillArr(Skill[] SkillArr, int index) {
        Skill[] tmp;
        if (SkillArr != null && SkillArr.length != 1) {
            for (int i = index; i < SkillArr.length - 1; i++) {
                SkillArr[i] = SkillArr[i + 1];
            }
            tmp = new Skill[SkillArr.length - 1];
            System.arraycopy(SkillArr, 0, tmp, 0, SkillArr.length - 1);
            return tmp;
        }
        else {
            return null;
        }
    }

    /**
     * 创建记录数组
     *
     * @param count int : 记录数
     */
    public static void createRmsNames(int count) {
        // Each store name is a fixed prefix followed by the slot number starting at 1. A count of
        // zero or less leaves the names unchanged.
        if (count > 0) {
            rmsStoreNames = new String[count];
            for (byte i = 0; i < rmsStoreNames.length; i++) {
                rmsStoreNames[i] = "XuanYuan" + (i + 1);
            }
        }
    }

    /**
     * 获取记录信息数组
     */
    public static void updateRmsInfo() {
        // gameTime and thumbRgb are replaced before getRmsInfo runs, because that method writes
        // each slot's time and thumbnail into them.
        rmsInfo = new String[rmsStoreNames.length][];
        gameTime = new long[rmsStoreNames.length];
        thumbRgb = new int[rmsStoreNames.length][];
        for (byte i = 0; i < rmsStoreNames.length; i++) {
            rmsInfo[i] = getRmsInfo(i);
        }
    }

    /**
     * 画存档记录信息
     *
     * @param g Graphics
     * @param selectIndex int :选择的记录
     * @param rmsX int
     * @param rmsY int
     * @param rmsW int
     */
    public static void drawRmsRecord(Graphics g, int selectIndex, int rmsX, int rmsY, int rmsW) {
        // Outside play the whole canvas is used; during play the system panel's size is used
        // instead.
        int ww = SceneCanvas.self.width;
        int hh = SceneCanvas.self.height;
        if (SceneCanvas.state == SceneCanvas.STATE_PLAY) {
            ww = SystemPan.width;
            hh = SystemPan.height;
        }
        short wordH = (short) (Tools.FONT_ROW_SPACE * 3);
        // Each slot box is as tall as the larger of the thumbnail and three text rows, plus 8
        // pixels. With a 16-pixel row that gives max(64, 48) + 8 = 72.
        int boxH = (thumbH > wordH ? thumbH : wordH) + 8;
        // The remaining height is shared out as gaps between slots. With height 320, rmsY 40, a
        // 16-pixel row and three slots: (320 - 40 - 22 - 216) / 3 = 14. A negative gap becomes 0.
        int space = (hh - rmsY - (Tools.FONT_ROW_SPACE + 6) - rmsStoreNames.length * boxH) / rmsStoreNames.length;
        if (space < 0) {
            space = 0;
        }
        short rmsListY = (short) rmsY;
        int clipX;
        int clipY;
        int clipW;
        int clipH;
        for (byte idx = 0; idx < rmsStoreNames.length; idx++) {
            if (Config.debug) {
                g.setColor( (255 << 16) + (0 << 8) + 0);
                g.drawRect(rmsX, rmsListY, rmsW, boxH);
            }
            // The current clip is saved before the text clip is set and restored after the text is
            // drawn, so the frame and separator drawn later are not cut off.
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipW = g.getClipWidth();
            clipH = g.getClipHeight();
            if (idx + 1 != rmsStoreNames.length) {
                SystemPan.drawSpecialLine(g, rmsX, rmsListY + boxH, ww - rmsX * 2);
            }
            if (thumbRgb != null && thumbRgb[idx] != null) {
                // The thumbnail is centred vertically in the box and outlined with a white border.
                int imgOffY = (boxH - thumbH) >> 1;
                g.drawRGB(thumbRgb[idx], 0, thumbW, rmsX, rmsListY + imgOffY, thumbW, thumbH, true);
                g.setColor( (255 << 16) + (255 << 8) + 255);
                g.drawRect(rmsX, rmsListY + imgOffY, thumbW - 1, thumbH - 1);
            }
            int noteX = thumbW + rmsX + 3;
            int noteY = rmsListY + (boxH - wordH) / 2;
            int noteW = rmsX + rmsW - noteX;
            g.setClip(noteX, rmsListY, noteW, boxH);
            String gameTimeStr = "时间：";
            if (gameTime != null) {
                gameTimeStr += MyTools.getHourMinuteSecond(gameTime[idx]);
            }
            if (selectIndex == idx) {
                g.setColor( (255 << 16) + (0 << 8) + 0);
            }
            else {
                g.setColor( (55 << 16) + (55 << 8) + 55);
            }
            String jilv = "记录" + (idx + 1) + "：";
            short noteOffX;
            // Only the selected slot's text scrolls; other slots are drawn unshifted.
            if (selectIndex == idx) {
                noteOffX = rmsXOffset;
            }
            else {
                noteOffX = 0;
            }
            g.drawString(jilv, noteX + noteOffX, noteY, Graphics.LEFT | Graphics.TOP);
            if (rmsInfo != null && rmsInfo[idx] != null) {
                g.drawString(rmsInfo[idx][1] + " " + rmsInfo[idx][2], noteX +
                             Tools.myFont.stringWidth(jilv) +
                             noteOffX, noteY, Graphics.LEFT | Graphics.TOP);
                g.drawString(rmsInfo[idx][0], noteX + noteOffX, noteY + Tools.FONT_ROW_SPACE,
                             Graphics.LEFT | Graphics.TOP);
                g.drawString(gameTimeStr, noteX + noteOffX, noteY + Tools.FONT_ROW_SPACE * 2, Graphics.LEFT | Graphics.TOP);
            }
            g.setClip(clipX, clipY, clipW, clipH);
            if (selectIndex == idx) {
                SystemPan.drawSelectedFrame(g, rmsX, rmsListY, rmsW, boxH);
                if (rmsInfo != null && rmsInfo[idx] != null) {
                    // The widest of the three text lines decides whether scrolling is needed.
                    short rmsNoteW1 = (short) Tools.myFont.stringWidth(jilv + rmsInfo[idx][1] + " " + rmsInfo[idx][2]);
                    short rmsNoteW2 = (short) Tools.myFont.stringWidth(rmsInfo[idx][0]);
                    int maxNoteW;
                    if (rmsNoteW1 > rmsNoteW2) {
                        maxNoteW = rmsNoteW1;
                    }
                    else {
                        maxNoteW = rmsNoteW2;
                    }
                    short rmsNoteW3 = (short) Tools.myFont.stringWidth(gameTimeStr);
                    if (rmsNoteW3 > maxNoteW) {
                        maxNoteW = rmsNoteW3;
                    }
                    if (maxNoteW <= noteW) {
                        rmsXOffset = 0;
                    }
                    byte delay = 50;
                    //文字超出显示宽度时，停顿后向左滚动，滚到尽头再停顿后复位
                    if (rmsXOffset + maxNoteW > noteW) {
                        if (rmsnoteDelay < delay) {
                            rmsnoteDelay++;
                        }
                        else {
                            rmsXOffset--;
                            if (rmsXOffset + maxNoteW <= noteW) {
                                rmsnoteDelay = 0;
                            }
                        }
                    }
                    else {
                        if (rmsnoteDelay < delay) {
                            rmsnoteDelay++;
                        }
                        else if (rmsXOffset < 0) {
                            rmsXOffset = 0;
                            rmsnoteDelay = 0;
                        }
                    }
                }
                else {
                    rmsXOffset = 0;
                }
            }
            rmsListY += boxH + space;
        }
    }

    /**
     * 获取记录信息
     *
     * @param saveIndex int
     * @return String[]
     */
    public static String[] getRmsInfo(int saveIndex) {
        RecordStore rs = null;
        try {
            byte[] gameData = null;
            // The store is opened without creating it, so an empty slot ends in
            // RecordStoreNotFoundException and a quiet null.
            rs = RecordStore.openRecordStore(rmsStoreNames[saveIndex], false);
            RecordEnumeration enumRec = rs.enumerateRecords(null, null, false);

            //在此存盘文件中检索我们唯一的一条记录.
            if (enumRec.hasNextElement()) {
                int rId = enumRec.nextRecordId();
                gameData = rs.getRecord(rId);
            }
            if (gameData != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(gameData);
                DataInputStream dis = new DataInputStream(bis);
                // The header is read in the order save writes it: date text, play time, thumbnail
                // length and pixels, leader name, level text. The game body after it is ignored
                // here.
                String date = dis.readUTF();
                // gameTime and thumbRgb must already be allocated, as updateRmsInfo does, because
                // this method fills them as a side effect.
                gameTime[saveIndex] = dis.readLong();
                //复制出缩略图像数据
                int length = dis.readInt();
                if (length > 0) {
                    thumbRgb[saveIndex] = new int[length];
                    for (int i = 0; i < thumbRgb[saveIndex].length; i++) {
                        thumbRgb[saveIndex][i] = dis.readInt();
                    }
                }
                String name = dis.readUTF();
                String lv = dis.readUTF();
                // The row's order, date, name, level, is what drawRmsRecord uses as indices 0, 1
                // and 2.
                return new String[] {date, name, lv};
            }

        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
            return null;
        }
        catch (RecordStoreNotFoundException ex1) {
            return null;
        }
        catch (RecordStoreException ex2) {
            ex2.printStackTrace();
            return null;
        }
        catch (IOException ex3) {
            ex3.printStackTrace();
            return null;
        }
        catch (Exception ex4) {
            ex4.printStackTrace();
            return null;
        }
        finally {
            // The store is closed on every path, including the early returns from the catch
            // blocks.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                }
                catch (RecordStoreNotOpenException ex5) {
                    ex5.printStackTrace();
                }
                catch (RecordStoreException ex6) {
                    ex6.printStackTrace();
                }
            }
        }
        return null;

    }

    /**
     * 存档方法
     *
     * @param saveIndex int : 存档文件编号
     */
    public static void save(int saveIndex) {
        try {
            Main.self.endGameTime = System.currentTimeMillis();
            // The time since the session timer started is added to the total, and the timer is
            // restarted below, so consecutive saves never count the same interval twice.
            curGameTime += Math.abs(Main.self.endGameTime - Main.self.startGameTime);
            // Arrays are created on demand when saving before the save list was ever shown.
            if (gameTime == null) {// 未打开过存档列表(新游戏直接存档)
                gameTime = new long[rmsStoreNames.length];
            }
            gameTime[saveIndex] = curGameTime;
            Main.self.startGameTime = System.currentTimeMillis();
            if (thumbRgb == null) {
                thumbRgb = new int[rmsStoreNames.length][];
            }
            thumbRgb[saveIndex] = SceneCanvas.self.game.getFirstRoleArea(thumbW, thumbH, SceneCanvas.self.game.sceneBgCor);
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar months are zero-based, hence the + 1. Parts are joined without zero
            // padding.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);
            String date = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
            byte[] data = getBytesFromData();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // Header fields come first so the save list can read them without parsing the body.
            // getDataFromBytes skips exactly these fields.
            dos.writeUTF(date);
            dos.writeLong(curGameTime);
            if (thumbRgb[saveIndex] != null) {
                dos.writeInt(thumbRgb[saveIndex].length);
                for (int i = 0; i < thumbRgb[saveIndex].length; i++) {
                    dos.writeInt(thumbRgb[saveIndex][i]);
                }
            }
            else {
                // A length of 0 tells readers that no thumbnail pixels follow.
                dos.writeInt(0);
            }
            String name = teamRoles[firstRoleIndex].name;
            dos.writeUTF(name);
            // statusData[0] is shown as the level text in the header.
            String lv = "LV " + teamRoles[firstRoleIndex].statusData[0];
            dos.writeUTF(lv);
            dos.write(data);
            byte[] savedata = bos.toByteArray();
            writeDataToRms(rmsStoreNames[saveIndex], savedata);
            // The slot's display row is updated at once, so the list shows the new save without
            // rereading the store.
            if (rmsInfo == null) {
                rmsInfo = new String[rmsStoreNames.length][];
                rmsInfo[saveIndex] = new String[] {
                        date, name, lv
                };
            }
            else {
                rmsInfo[saveIndex] = new String[] {
                        date, name, lv
                };
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 读档方法
     *
     * @param saveIndex int : 存档文件编号
     * @return boolean
     */
    public static boolean load(int saveIndex) {
        boolean loaded = false;
        try {
            // Returns true only when the slot had a record. getDataFromBytes catches its own
            // errors, so a record that fails part-way still counts as loaded.
            byte[] gameData = readDataFromRms(rmsStoreNames[saveIndex]);
            if (gameData != null) {
                getDataFromBytes(gameData);
                loaded = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return loaded;
    }

    /**
     * 将本游戏信息保存为byte[]
     *
     * @return byte[]
     */
    public static byte[] getBytesFromData() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        // The body order here must match getDataFromBytes field for field. Each list is written as
        // a short count followed by its entries.
        dos.writeByte(phase);
        dos.writeShort(sceneNum);
        dos.writeByte(Config.playMusic ? 1 : 0);
        // When music is off the stored volume is 0, and loading then sets the volume to 0 as well.
        dos.writeByte(Config.playMusic ? Config.musicVolumn : 0);

        int killedBossAmount;
        if (killedBossRoleId != null) {
            killedBossAmount = killedBossRoleId.length;
        }
        else {
            killedBossAmount = 0;
        }
        dos.writeShort(killedBossAmount);
        if (killedBossAmount > 0) {
            for (int i = 0; i < killedBossRoleId.length; i++) {
                dos.writeShort(killedBossRoleId[i]);
            }
        }
        int amount;
        if (enemyUpId != null) {
            amount = enemyUpId.length;
        }
        else {
            amount = 0;
        }
        dos.writeShort(amount);
        if (amount > 0) {
            for (int i = 0; i < enemyUpId.length; i++) {
                dos.writeShort(enemyUpId[i]);
            }
        }
        int openedBoxAmount;
        if (openedBox != null) {
            openedBoxAmount = openedBox.length;
        }
        else {
            openedBoxAmount = 0;
        }
        dos.writeShort(openedBoxAmount);
        if (openedBoxAmount > 0) {
            for (int i = 0; i < openedBoxAmount; i++) {
                dos.writeShort(openedBox[i]);
            }
        }
        int removedRockAmount;
        if (removedRock != null) {
            removedRockAmount = removedRock.length;
        }
        else {
            removedRockAmount = 0;
        }
        dos.writeShort(removedRockAmount);
        if (removedRockAmount > 0) {
            for (int i = 0; i < removedRockAmount; i++) {
                dos.writeShort(removedRock[i]);
            }
        }
        int finishedEventAmount;
        if (finishedEvent != null) {
            finishedEventAmount = finishedEvent.length;
        }
        else {
            finishedEventAmount = 0;
        }
        dos.writeShort(finishedEventAmount);
        if (finishedEventAmount > 0) {
            for (int i = 0; i < finishedEventAmount; i++) {
                // Event ids are written as ints while the other id lists use shorts.
                dos.writeInt(finishedEvent[i]);
            }
        }
        int openedSwitchAmount;
        if (openedSwitch != null) {
            openedSwitchAmount = openedSwitch.length;
        }
        else {
            openedSwitchAmount = 0;
        }
        dos.writeShort(openedSwitchAmount);
        if (openedSwitchAmount > 0) {
            for (int i = 0; i < openedSwitchAmount; i++) {
                dos.writeShort(openedSwitch[i]);
            }
        }
        int openedDoorAmount;
        if (openedDoor != null) {
            openedDoorAmount = openedDoor.length;
        }
        else {
            openedDoorAmount = 0;
        }
        dos.writeShort(openedDoorAmount);
        if (openedDoorAmount > 0) {
            for (int i = 0; i < openedDoorAmount; i++) {
                dos.writeShort(openedDoor[i]);
            }
        }
        // Task data sits between the flag lists and the team ids, and Task.load reads it at the
        // same point.
        Task.save(dos);
        // teamIds must not be null here; its length is written as a single byte.
        dos.writeByte(teamIds.length);
        dos.write(teamIds);
        int itemAmount;
        if (teamItems != null) {
            itemAmount = teamItems.length;
        }
        else {
            itemAmount = 0;
        }
        dos.writeShort(itemAmount);
        if (itemAmount > 0) {
            for (short i = 0; i < teamItems.length; i++) {
                dos.writeShort(teamItems[i][0]);
                dos.writeShort(teamItems[i][1]);
            }
        }
        int stuffTypeC;
        if (stuff != null) {
            stuffTypeC = stuff.length;
        }
        else {
            stuffTypeC = 0;
        }
        dos.writeByte(stuffTypeC);
        if (stuffTypeC > 0) {
            for (int i = 0; i < stuff.length; i++) {
                int stuffCount;
                if (stuff[i] != null) {
                    stuffCount = stuff[i].length;
                }
                else {
                    stuffCount = 0;
                }
                dos.writeByte(stuffCount);
                if (stuffCount > 0) {
                    for (int j = 0; j < stuff[i].length; j++) {
                        // Stuff numbers are written as single bytes, which numbers up to 29 fit.
                        dos.writeByte(stuff[i][j][0]);
                        dos.writeShort(stuff[i][j][1]);
                    }
                }
            }
        }
        //保存装备包数据
        for (byte i = 0; i < 8; i++) {
            int typeCount;
            if (realEquipInBag[i] != null) {
                typeCount = realEquipInBag[i].length;
            }
            else {
                typeCount = 0;
            }
            dos.writeShort(typeCount);
            if (typeCount > 0) {
                for (int j = 0; j < typeCount; j++) {
                    // An empty slot is written as number 0.
                    // Each entry is a short number, followed by the fixed field list only when
                    // that number is positive. getDataFromBytes reads the same list under the same
                    // condition.
                    short equipNumber = realEquipInBag[i][j] == null ? 0 : realEquipInBag[i][j].number;
                    dos.writeShort(equipNumber);
                    if (equipNumber > 0) {
                        dos.writeByte(realEquipInBag[i][j].eqRank);
                        dos.writeByte(realEquipInBag[i][j].level);
                        dos.writeByte(realEquipInBag[i][j].updateNum);
                        dos.writeShort(realEquipInBag[i][j].base);
                        dos.writeShort(realEquipInBag[i][j].addEqAtk);
                        dos.writeShort(realEquipInBag[i][j].addEqDef);
                        dos.writeShort(realEquipInBag[i][j].addEqHP);
                        dos.writeShort(realEquipInBag[i][j].addEqMP);
                        dos.writeShort(realEquipInBag[i][j].specialPr1);
                        dos.writeShort(realEquipInBag[i][j].specialPr2);
                        dos.writeShort(realEquipInBag[i][j].specialPr3);
                        dos.writeShort(realEquipInBag[i][j].specialPr4);
                        dos.writeShort(realEquipInBag[i][j].specialHP);
                        dos.writeShort(realEquipInBag[i][j].specialMP);
                        dos.writeShort(realEquipInBag[i][j].specialSpeed);
                        dos.writeShort(realEquipInBag[i][j].specialDodge);
                        dos.writeShort(realEquipInBag[i][j].specialCrit);
                        dos.writeShort(realEquipInBag[i][j].ex1Pr1);
                        dos.writeShort(realEquipInBag[i][j].ex1Pr2);
                        dos.writeShort(realEquipInBag[i][j].ex1Pr3);
                        dos.writeShort(realEquipInBag[i][j].ex1Pr4);
                        dos.writeShort(realEquipInBag[i][j].ex2Pr1);
                        dos.writeShort(realEquipInBag[i][j].ex2Pr2);
                        dos.writeShort(realEquipInBag[i][j].ex2Pr3);
                        dos.writeShort(realEquipInBag[i][j].ex2Pr4);
                        dos.writeBoolean(realEquipInBag[i][j].haveCondition);
                    }
                }
            }
        }
        // A negative amount is reset to 99999 in the field itself before writing, and the same
        // rule is applied on load.
        if (money < 0) {
            money = 99999;
        }
        dos.writeInt(money);
        dos.writeByte(roleDatas != null ? roleDatas.length : 0);
        for (int i = 0; roleDatas != null && i < roleDatas.length; i++) {
            // Role ids are written as single bytes.
            dos.writeByte(roleDatas[i].id);

            //记录当前基本属性
            dos.writeByte(roleDatas[i].statusData.length);
            int j;
            for (j = 0; j < roleDatas[i].statusData.length; j++) {
                dos.writeInt(roleDatas[i].statusData[j]);
            }
            //记录等级提升属性
            dos.writeByte(roleDatas[i].lvUpAddData.length);
            for (j = 0; j < roleDatas[i].lvUpAddData.length; j++) {
                dos.writeInt(roleDatas[i].lvUpAddData[j]);
            }
            //记录技能数据
            int skillCount;
            if (roleDatas[i].skill != null) {
                skillCount = roleDatas[i].skill.length;
            }
            else {
                skillCount = 0;
            }
            dos.writeByte(skillCount);
            if (skillCount > 0) {
                for (j = 0; j < roleDatas[i].skill.length; j++) {
                    // Each skill writes its own fields; Skill.load reads them back in the same
                    // order.
                    roleDatas[i].skill[j].save(dos);
                }
            }
            //记录装备数据
            int equipCount;
            if (roleDatas[i].equip != null) {
                equipCount = roleDatas[i].equip.length;
            }
            else {
                equipCount = 0;
            }
            // Worn equipment uses the same entry format as the bag: a number, with the fixed field
            // list only when it is positive.
            dos.writeShort(equipCount);
            if (equipCount > 0) {
                for (j = 0; j < roleDatas[i].equip.length; j++) {
                    short number;
                    if (roleDatas[i].equip[j] != null) {
                        number = roleDatas[i].equip[j].number;
                    }
                    else {
                        number = 0;
                    }
                    dos.writeShort(number);
                    if (number > 0) {
                        dos.writeByte(roleDatas[i].equip[j].eqRank);
                        dos.writeByte(roleDatas[i].equip[j].level);
                        dos.writeByte(roleDatas[i].equip[j].updateNum);
                        dos.writeShort(roleDatas[i].equip[j].base);
                        dos.writeShort(roleDatas[i].equip[j].addEqAtk);
                        dos.writeShort(roleDatas[i].equip[j].addEqDef);
                        dos.writeShort(roleDatas[i].equip[j].addEqHP);
                        dos.writeShort(roleDatas[i].equip[j].addEqMP);
                        dos.writeShort(roleDatas[i].equip[j].specialPr1);
                        dos.writeShort(roleDatas[i].equip[j].specialPr2);
                        dos.writeShort(roleDatas[i].equip[j].specialPr3);
                        dos.writeShort(roleDatas[i].equip[j].specialPr4);
                        dos.writeShort(roleDatas[i].equip[j].specialHP);
                        dos.writeShort(roleDatas[i].equip[j].specialMP);
                        dos.writeShort(roleDatas[i].equip[j].specialSpeed);
                        dos.writeShort(roleDatas[i].equip[j].specialDodge);
                        dos.writeShort(roleDatas[i].equip[j].specialCrit);
                        dos.writeShort(roleDatas[i].equip[j].ex1Pr1);
                        dos.writeShort(roleDatas[i].equip[j].ex1Pr2);
                        dos.writeShort(roleDatas[i].equip[j].ex1Pr3);
                        dos.writeShort(roleDatas[i].equip[j].ex1Pr4);
                        dos.writeShort(roleDatas[i].equip[j].ex2Pr1);
                        dos.writeShort(roleDatas[i].equip[j].ex2Pr2);
                        dos.writeShort(roleDatas[i].equip[j].ex2Pr3);
                        dos.writeShort(roleDatas[i].equip[j].ex2Pr4);
                        dos.writeBoolean(roleDatas[i].equip[j].haveCondition);
                    }
                }
            }

            //记录经脉数据
            int nadisCount;
            if (roleDatas[i].nadis != null) {
                nadisCount = roleDatas[i].nadis.length;
            }
            else {
                nadisCount = 0;
            }
            dos.writeShort(nadisCount);
            if (nadisCount > 0) {
                for (byte nadiIdx = 0; nadiIdx < roleDatas[i].nadis.length; nadiIdx++) {
                    dos.writeShort(roleDatas[i].nadis[nadiIdx].number);
                    dos.writeShort(roleDatas[i].nadis[nadiIdx].level);
                }
            }

            // The leader's position is refreshed from the live sprite before writing, so loading
            // restores where the leader stood.
            if (roleDatas[i].id == teamRoles[GameData.firstRoleIndex].id) {
                roleDatas[i].xPosition = teamRoles[GameData.firstRoleIndex].xPosition;
                roleDatas[i].yPosition = teamRoles[GameData.firstRoleIndex].yPosition;
                roleDatas[i].currentDirect = teamRoles[GameData.firstRoleIndex].currentDirect;
            }
            dos.writeShort(roleDatas[i].xPosition);
            dos.writeShort(roleDatas[i].yPosition);
            dos.writeByte(roleDatas[i].currentDirect);
        }
        dos.writeShort(liveBackScene);
        dos.writeByte(liveBackPos);
        int count;
        if (GameData.changeName != null) {
            count = GameData.changeName.length;
        }
        else {
            count = 0;
        }
        dos.writeShort(count);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                dos.writeUTF(GameData.changeName[i][0]);
                dos.writeUTF(GameData.changeName[i][1]);
            }
        }
        // Artifacts, the two game flags and the sprite actions close the body in this order, which
        // getDataFromBytes follows.
        Artifacts.save(dos);
        dos.writeBoolean(Game.inTaroma);
        dos.writeBoolean(Game.inSky);
        int len;
        if (spriteAct != null) {
            len = spriteAct.length;
        }
        else {
            len = 0;
        }
        dos.writeShort(len);
        if (len > 0) {
            for (short idx = 0; idx < len; idx++) {
                dos.writeShort(spriteAct[idx][0]);
                dos.writeShort(spriteAct[idx][1]);
            }
        }
        return bos.toByteArray();
    }

    /**
     * 从byte[]中读取游戏信息
     *
     * @param data byte[]
     */
    public static void getDataFromBytes(byte[] data) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            // The header fields written by save are consumed first; only the play time is kept.
            dis.readUTF(); //时间
            curGameTime = dis.readLong();
            //跳过缩略图像数据
            int length = dis.readInt();
            // Thumbnail pixels are read into a throwaway array only to move the stream past them.
            if (length > 0) {
                int[] img = new int[length];
                for (int i = 0; i < img.length; i++) {
                    img[i] = dis.readInt();
                }
            }
            dis.readUTF();
            dis.readUTF();
            phase = dis.readByte();
            sceneNum = dis.readShort();
            Config.playMusic = dis.readByte() == 1;
            Config.musicVolumn = dis.readByte();
            int killedBossAmount = dis.readShort();
            // A list is replaced only when its stored count is positive; with a count of 0 the
            // field keeps its previous value, which is null after clearData.
            if (killedBossAmount > 0) {
                killedBossRoleId = new short[killedBossAmount];
                for (int i = 0; i < killedBossAmount; i++) {
                    killedBossRoleId[i] = dis.readShort();
                }
            }
            int amount = dis.readShort();
            if (amount > 0) {
                enemyUpId = new short[amount];
                for (int i = 0; i < amount; i++) {
                    enemyUpId[i] = dis.readShort();
                }
            }
            int openedBoxAmount = dis.readShort();
            if (openedBoxAmount > 0) {
                openedBox = new short[openedBoxAmount];
                for (int i = 0; i < openedBoxAmount; i++) {
                    openedBox[i] = dis.readShort();
                }
            }
            int removedRockAmount = dis.readShort();
            if (removedRockAmount > 0) {
                removedRock = new short[removedRockAmount];
                for (int i = 0; i < removedRockAmount; i++) {
                    removedRock[i] = dis.readShort();
                }
            }
            int finishedEventAmount = dis.readShort();
            if (finishedEventAmount > 0) {
                finishedEvent = new int[finishedEventAmount];
                for (int i = 0; i < finishedEventAmount; i++) {
                    finishedEvent[i] = dis.readInt();
                }
            }
            int openedSwitchAmount = dis.readShort();
            if (openedSwitchAmount > 0) {
                openedSwitch = new short[openedSwitchAmount];
                for (int i = 0; i < openedSwitchAmount; i++) {
                    openedSwitch[i] = dis.readShort();
                }
            }
            int openedDoorAmount = dis.readShort();
            if (openedDoorAmount > 0) {
                openedDoor = new short[openedDoorAmount];
                for (int i = 0; i < openedDoorAmount; i++) {
                    openedDoor[i] = dis.readShort();
                }
            }
            Task.load(dis);
            byte teamLength = dis.readByte();
            if (teamLength > 0) {
                teamIds = new byte[teamLength];
                for (byte idx = 0; idx < teamIds.length; idx++) {
                    teamIds[idx] = dis.readByte();
                }
            }
            short itemLength = dis.readShort();
            if (itemLength > 0) {
                teamItems = new short[itemLength][2];
                for (short idx = 0; idx < teamItems.length; idx++) {
                    teamItems[idx][0] = dis.readShort();
                    teamItems[idx][1] = dis.readShort();
                }
            }
            // A group count and row counts of zero leave those groups null, as addStuff expects
            // for empty groups.
            int stuffLength = dis.readByte();
            if (stuffLength > 0) {
                stuff = new short[stuffLength][][];
                for (int idx = 0; idx < stuffLength; idx++) {
                    int stuff1Length = dis.readByte();
                    if (stuff1Length > 0) {
                        stuff[idx] = new short[stuff1Length][2];
                        for (int j = 0; j < stuff1Length; j++) {
                            stuff[idx][j][0] = dis.readByte();
                            stuff[idx][j][1] = dis.readShort();
                        }

                    }
                }
            }

            // All eight bag groups are recreated, keeping the layout that addEquipToBag and the
            // writer expect.
            realEquipInBag = new Equip[8][];
            for (byte idx = 0; idx < 8; idx++) {
                int typeCount = dis.readShort();
                if (typeCount > 0) {
                    realEquipInBag[idx] = new Equip[typeCount];
                    for (int j = 0; j < typeCount; j++) {
                        short equipNumber = dis.readShort();
                        short equipNumberIndex = Equip.getEqNumberIndex(equipNumber);
                        // An empty slot stored as 0 has no fields after it, matching the writer,
                        // and stays null.
                        if (equipNumber > 0 && equipNumberIndex >= 0) {
                            realEquipInBag[idx][j] = new Equip(equipNumber);
                            realEquipInBag[idx][j].eqRank = dis.readByte();
                            realEquipInBag[idx][j].level = dis.readByte();
                            realEquipInBag[idx][j].updateNum = dis.readByte();
                            realEquipInBag[idx][j].base = dis.readShort();
                            realEquipInBag[idx][j].addEqAtk = dis.readShort();
                            realEquipInBag[idx][j].addEqDef = dis.readShort();
                            realEquipInBag[idx][j].addEqHP = dis.readShort();
                            realEquipInBag[idx][j].addEqMP = dis.readShort();
                            realEquipInBag[idx][j].specialPr1 = dis.readShort();
                            realEquipInBag[idx][j].specialPr2 = dis.readShort();
                            realEquipInBag[idx][j].specialPr3 = dis.readShort();
                            realEquipInBag[idx][j].specialPr4 = dis.readShort();
                            realEquipInBag[idx][j].specialHP = dis.readShort();
                            realEquipInBag[idx][j].specialMP = dis.readShort();
                            realEquipInBag[idx][j].specialSpeed = dis.readShort();
                            realEquipInBag[idx][j].specialDodge = dis.readShort();
                            realEquipInBag[idx][j].specialCrit = dis.readShort();
                            realEquipInBag[idx][j].ex1Pr1 = dis.readShort();
                            realEquipInBag[idx][j].ex1Pr2 = dis.readShort();
                            realEquipInBag[idx][j].ex1Pr3 = dis.readShort();
                            realEquipInBag[idx][j].ex1Pr4 = dis.readShort();
                            realEquipInBag[idx][j].ex2Pr1 = dis.readShort();
                            realEquipInBag[idx][j].ex2Pr2 = dis.readShort();
                            realEquipInBag[idx][j].ex2Pr3 = dis.readShort();
                            realEquipInBag[idx][j].ex2Pr4 = dis.readShort();
                            realEquipInBag[idx][j].haveCondition = dis.readBoolean();
                        }
                    }

                }
            }
            money = dis.readInt();
            if (money < 0) {
                money = 99999;
            }
            // Roles are rebuilt as RoleData only. loadSpriteData later attaches these arrays to
            // the party sprites by id.
            int roleCount = dis.readByte();
            if (roleCount > 0) {
                roleDatas = new RoleData[roleCount];
                for (int idx = 0; roleDatas != null && idx < roleDatas.length; idx++) {
                    roleDatas[idx] = new RoleData();
                    roleDatas[idx].id = dis.readByte();
                    int statusLength = dis.readByte();
                    int j;
                    if (statusLength > 0) {
                        roleDatas[idx].statusData = new int[statusLength];
                        for (j = 0; j < statusLength; j++) {
                            roleDatas[idx].statusData[j] = dis.readInt();
                        }
                    }

                    int lvAddDataLength = dis.readByte();
                    if (lvAddDataLength > 0) {
                        roleDatas[idx].lvUpAddData = new int[lvAddDataLength];
                        for (j = 0; j < lvAddDataLength; j++) {
                            roleDatas[idx].lvUpAddData[j] = dis.readInt();
                        }
                    }

                    int skillLength = dis.readByte();
                    if (skillLength > 0) {
                        roleDatas[idx].skill = new Skill[skillLength];
                        for (j = 0; j < roleDatas[idx].skill.length; j++) {
                            roleDatas[idx].skill[j] = new Skill();
                            roleDatas[idx].skill[j].load(dis);
                        }
                    }

                    int equipLength = dis.readShort();
                    if (equipLength > 0) {
                        roleDatas[idx].equip = new Equip[equipLength];
                        for (j = 0; j < roleDatas[idx].equip.length; j++) {
                            short equipNumber = dis.readShort();
                            short equipNumberIndex = Equip.getEqNumberIndex(equipNumber);
                            if (equipNumber > 0 && equipNumberIndex >= 0) {
                                roleDatas[idx].equip[j] = new Equip(equipNumber);
                                roleDatas[idx].equip[j].eqRank = dis.readByte();
                                roleDatas[idx].equip[j].level = dis.readByte();
                                roleDatas[idx].equip[j].updateNum = dis.readByte();
                                roleDatas[idx].equip[j].base = dis.readShort();
                                roleDatas[idx].equip[j].addEqAtk = dis.readShort();
                                roleDatas[idx].equip[j].addEqDef = dis.readShort();
                                roleDatas[idx].equip[j].addEqHP = dis.readShort();
                                roleDatas[idx].equip[j].addEqMP = dis.readShort();
                                roleDatas[idx].equip[j].specialPr1 = dis.readShort();
                                roleDatas[idx].equip[j].specialPr2 = dis.readShort();
                                roleDatas[idx].equip[j].specialPr3 = dis.readShort();
                                roleDatas[idx].equip[j].specialPr4 = dis.readShort();
                                roleDatas[idx].equip[j].specialHP = dis.readShort();
                                roleDatas[idx].equip[j].specialMP = dis.readShort();
                                roleDatas[idx].equip[j].specialSpeed = dis.readShort();
                                roleDatas[idx].equip[j].specialDodge = dis.readShort();
                                roleDatas[idx].equip[j].specialCrit = dis.readShort();
                                roleDatas[idx].equip[j].ex1Pr1 = dis.readShort();
                                roleDatas[idx].equip[j].ex1Pr2 = dis.readShort();
                                roleDatas[idx].equip[j].ex1Pr3 = dis.readShort();
                                roleDatas[idx].equip[j].ex1Pr4 = dis.readShort();
                                roleDatas[idx].equip[j].ex2Pr1 = dis.readShort();
                                roleDatas[idx].equip[j].ex2Pr2 = dis.readShort();
                                roleDatas[idx].equip[j].ex2Pr3 = dis.readShort();
                                roleDatas[idx].equip[j].ex2Pr4 = dis.readShort();
                                roleDatas[idx].equip[j].haveCondition = dis.readBoolean();
                            }
                        }
                    }
                    int nadisCount = dis.readShort();
                    if (nadisCount > 0) {
                        roleDatas[idx].nadis = new Nadis[nadisCount];
                        for (byte nadiIdx = 0; nadiIdx < roleDatas[idx].nadis.length; nadiIdx++) {
                            short number = dis.readShort();
                            roleDatas[idx].nadis[nadiIdx] = new Nadis(number);
                            roleDatas[idx].nadis[nadiIdx].level = dis.readShort();
                            // Each entry is initialised after its level is set, so values derived
                            // from the level are ready before use.
                            roleDatas[idx].nadis[nadiIdx].init();
                        }
                    }

                    roleDatas[idx].xPosition = dis.readShort();
                    roleDatas[idx].yPosition = dis.readShort();
                    roleDatas[idx].currentDirect = dis.readByte();

                }
            }
            liveBackScene = dis.readShort();
            liveBackPos = dis.readByte();
            short count = dis.readShort();
            if (count > 0) {
                changeName = new String[count][];
                for (short idx = 0; idx < count; idx++) {
                    changeName[idx] = new String[2];
                    changeName[idx][0] = dis.readUTF();
                    changeName[idx][1] = dis.readUTF();
                    // Renamed roles have their names written into the role table at once, so
                    // sprites built later show the new name.
                    short roleNumberIndex = getRoleNumberIndex(Tools.str2short(changeName[idx][0]));
                    if (roleNumberIndex >= 0) {
                        roleNames[roleNumberIndex] = changeName[idx][1];
                    }
                }
            }
            Artifacts.load(dis);
            Game.inTaroma = dis.readBoolean();
            Game.inSky = dis.readBoolean();
            short len = dis.readShort();
            if (len > 0) {
                spriteAct = new short[len][];
                for (short idx = 0; idx < len; idx++) {
                    spriteAct[idx] = new short[2];
                    spriteAct[idx][0] = dis.readShort();
                    spriteAct[idx][1] = dis.readShort();
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        // The flag is set even when reading failed part-way, since it comes after the catch.
        afterLoad = true;
    }

    /**
     * 在文件名为rmsName的数据文件（存档文件）中写下byte[]数据
     *
     * @param rmsName String: 文件名
     * @param data byte[] ： 要写入的数据
     */
    public static void writeDataToRms(String rmsName, byte[] data) {
        RecordStore rs = null;
        //先删除原来可能存在的rms记录，再重新创建该记录文件
        try {
            // The store is opened with create, closed and deleted, then created again, so after
            // the write it holds only the new record. A missing store is ignored.
            rs = RecordStore.openRecordStore(rmsName, true);
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(rmsName);
            rs = RecordStore.openRecordStore(rmsName, true);

        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreNotFoundException ex1) {
        }
        catch (RecordStoreException ex2) {
            ex2.printStackTrace();
        }
        try {
            // The store is closed and cleared here, so the finally block only closes it when
            // addRecord or close has thrown.
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            rs = null;
            return;
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
        finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                }
                catch (RecordStoreNotOpenException ex4) {
                }
                catch (RecordStoreException ex5) {
                    ex5.printStackTrace();
                }
            }
        }

    }

    /**
     * 从文件名为rmsName的数据文件（存档文件）中读取byte[]数据
     *
     * @param rmsName String: 文件名
     * @return byte[] ： 读取的数据
     */
    public static byte[] readDataFromRms(String rmsName) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(rmsName, false);
            if (rs != null) {
                // Only the first record found is returned; writeDataToRms leaves each store with
                // one record.
                RecordEnumeration enumRec = rs.enumerateRecords(null, null, false);
                //在此存盘文件中检索我们唯一的一条记录.
                if (enumRec.hasNextElement()) {
                    int rId = enumRec.nextRecordId();
                    data = rs.getRecord(rId);
                }
            }
        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
            return null;
        }
        catch (RecordStoreNotFoundException ex1) {
            // A slot never saved returns null without a trace, which load treats as nothing to
            // load.
            return null;
        }
        catch (RecordStoreException ex2) {
            ex2.printStackTrace();
            return null;
        }
        finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                }
                catch (RecordStoreNotOpenException ex3) {
                    ex3.printStackTrace();
                }
                catch (RecordStoreException ex4) {
                    ex4.printStackTrace();
                }
            }
        }
        return data;
    }

    public static byte getChangeBodyIndex(int num) {
        byte index = -1;
        // The loop has no break, so the last matching row wins. A number of zero or less gives -1.
        for (byte i = 0; num > 0 && changeBody != null && i < changeBody.length; i++) {
            if (Tools.str2byte(changeBody[i][0]) == num) {
                index = i;
            }
        }
        return index;
    }

    public static void addSpriteAct(short id, byte actId) {
        boolean isHave = false;
        byte pointIndex = 0;
        for (byte i = 0; spriteAct != null && i < spriteAct.length; i++) {
            // An existing row for this sprite id gets the new action; otherwise a new {id, action}
            // row is appended, keeping one row per id.
            if (spriteAct[i][0] == id) {
                isHave = true;
                pointIndex = i;
                break;
            }
        }
        if (isHave) {
            spriteAct[pointIndex][1] = actId;
        }
        else {
            spriteAct = Tools.addToShortArr2(spriteAct,new short[]{id,actId});
        }
    }
}

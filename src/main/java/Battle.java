import javax.microedition.lcdui.Image;

public final class Battle{	
   
	/**
	 * Menu item ids run 0 to 5 and form the first column of menuTable.
	 */
	public static final byte TAOPAO = 0;
	public static final byte JINENG = 1;
	public static final byte GONGJI = 2;
	public static final byte WUPIN = 3;
	public static final byte SHANGDIAN = 4;
	public static final byte ZIDONG = 5;
	static final byte ACT_ATTACK = 0;
	static final byte ACT_USESKILL = 1;
	static final byte ACT_USEITEM = 2;
	static final byte ACT_DEFENCE = 3;

	static final byte ST_LOADING = 0;
	static final byte ST_GAMEING = 1;
	
	/**
	 * Battle states start at 1, so a fresh battleState of 0 matches none of them.
	 */
	static final byte STATE_COMMAND = 1;
	static final byte STATE_PLAYERACT = 2;
	static final byte STATE_ENEMYACT = 3;
	static final byte STATE_WIN = 4;
	static final byte STATE_LOSE = 5;
	static final byte STATE_ContinueEffect = 6;
	static final byte CMD_MENU_CHOOSING = 0;
	static final byte CMD_ATK_CHOOSING = 1;
	static final byte CMD_SKILL_CHOOSESKILL = 2;
	static final byte CMD_SKILL_CHOOSESKILL_CHOOSETARGET = 3;
	static final byte CMD_ITEM_CHOOSEITEM = 4;
	static final byte CMD_ITEM_CHOOSEITEM_CHOOSETARGET = 5;
	static final byte CMD_ENTER_SHOP = 6;
	/**
	 * Each command state listed here has one row for every menu item, 0 through 5. Values must fit
	 * in a byte.
	 */
	static byte menuTable[][]={
		//菜单项,状态,下一状态
		{
		TAOPAO,CMD_ATK_CHOOSING,CMD_ITEM_CHOOSEITEM_CHOOSETARGET},
		{
		JINENG,CMD_ATK_CHOOSING,CMD_MENU_CHOOSING},
		{
		GONGJI,CMD_ATK_CHOOSING,CMD_ITEM_CHOOSEITEM},
		{
		WUPIN,CMD_ATK_CHOOSING,CMD_ITEM_CHOOSEITEM},
		{
		SHANGDIAN,CMD_ATK_CHOOSING,CMD_SKILL_CHOOSESKILL_CHOOSETARGET},
		{
		ZIDONG,CMD_ATK_CHOOSING,CMD_ATK_CHOOSING},
		{
		TAOPAO,CMD_ENTER_SHOP,CMD_ATK_CHOOSING},
		{
		JINENG,CMD_ENTER_SHOP,CMD_ITEM_CHOOSEITEM_CHOOSETARGET},
		{
		GONGJI,CMD_ENTER_SHOP,CMD_ITEM_CHOOSEITEM_CHOOSETARGET},
		{
		WUPIN,CMD_ENTER_SHOP,CMD_ITEM_CHOOSEITEM},
		{
		SHANGDIAN,CMD_ENTER_SHOP,CMD_SKILL_CHOOSESKILL_CHOOSETARGET},
		{
		ZIDONG,CMD_ENTER_SHOP,CMD_MENU_CHOOSING},
		{
		TAOPAO,CMD_SKILL_CHOOSESKILL,CMD_ITEM_CHOOSEITEM},
		{
		JINENG,CMD_SKILL_CHOOSESKILL,CMD_MENU_CHOOSING},
		{
		GONGJI,CMD_SKILL_CHOOSESKILL,CMD_ATK_CHOOSING},
		{
		WUPIN,CMD_SKILL_CHOOSESKILL,CMD_SKILL_CHOOSESKILL},
		{
		SHANGDIAN,CMD_SKILL_CHOOSESKILL,CMD_MENU_CHOOSING},
		{
		ZIDONG,CMD_SKILL_CHOOSESKILL,CMD_SKILL_CHOOSESKILL_CHOOSETARGET},
		{
		TAOPAO,CMD_ITEM_CHOOSEITEM_CHOOSETARGET,CMD_ITEM_CHOOSEITEM},
		{
		JINENG,CMD_ITEM_CHOOSEITEM_CHOOSETARGET,CMD_SKILL_CHOOSESKILL},
		{
		GONGJI,CMD_ITEM_CHOOSEITEM_CHOOSETARGET,CMD_SKILL_CHOOSESKILL_CHOOSETARGET},
		{
		WUPIN,CMD_ITEM_CHOOSEITEM_CHOOSETARGET,CMD_ITEM_CHOOSEITEM_CHOOSETARGET},
		{
		SHANGDIAN,CMD_ITEM_CHOOSEITEM_CHOOSETARGET,CMD_MENU_CHOOSING},
		{
		ZIDONG,CMD_ITEM_CHOOSEITEM_CHOOSETARGET,CMD_SKILL_CHOOSESKILL},
	};

	/**
	 * Static, so every Battle instance shares the same screen size.
	 */
	static int width = 480, height = 270;
	int msgBy = 2;
	int offH = 3;
	private Image[] battlefaceImg;
	private Image mpNum;
	private byte mpNumW,mpNumH;
	private Image hitHpNum;
	private byte hitHpNumW,hitHpNumH;
	private Image bigHpNum;
	private byte bigHpNumW,bigHpNumH;
	private Animate battleEffectAni;
	private short barLength = 70;
	private Animate menuBackAni;
	private boolean visible = false;
	byte enemyCount = 0;
	
	short [] enemyIds;              //敌方*_Ids
	private short [][] queue;
	short [] okArea;
	short [] returnArea;
	private Image [] battleNameImg;
	private Image [] backOtherImg;
	private Image backImg;
	private Image[] bigBattlefaceImg;
	private NumberEffects[] numEffect;
	private NumberEffects[] numEffect2;
	private byte shock;
	private byte battleIndex;
	private Image[] bloodEnemyImg;
	private Animate[] bloodEnemy;
	private byte enemyIndex;
	
	private short stateBgHeight;
	private Animate [] backAni;
	Loading loading;
	byte state;
	private byte attackStep;
	byte battleState;
	private byte [][] actStep;
	private Animate[] disappearAni; 
	private byte beatRoleIndex;
	byte cmdRoleIndex; 
	byte[] cmdRoleQueue;
	byte commandState;
	byte roleIndex;
	private boolean isBigSkill;
	private boolean isCrit;
	private byte whoTurn;
	/**
	 * whoTurn starts at 0, which matches neither turn.
	 */
	private static byte PLAYERTURN = 1;
	private static byte ENEMYTURN= 2; 
	
	byte drawBigFaceIndex;
	private boolean critSplash;

	/**
	 * Stored in a byte, so this value must stay at or below 127.
	 */
	private byte critAdd = 100;
	private byte maxStep = 20;

	private boolean haveDoAct; 
	private boolean haveDoHide;
	private boolean haveEffectDamage;
	ColorfulText battleOverInfo;

	boolean autoBattle;
	boolean inAutoBattle;
	boolean bossBattle;
	short[][] canUsedItems;
	private byte continueEffectShowTime;
	private byte continueEffectType;
	private byte[] damageFlash;
	private Image dodgeImg;
	private byte[] drawRoleOrder;
	private int[][] effectDamage;
	private byte[][] effectStep;
	private byte enemyChoosedSkillNum;
	private byte enemyNextAct;
	MySprite[] enemySprite;
	private Image finger;
	byte itemIndex;
	byte menuIndex;
	private boolean phaseDone;
	private byte[] phaseEffectShow;
	MySprite[] roles;
	private Animate[] skillEffectAni;
	byte skillIndex;
	ScrollPan skillOrItemPans;
	private Image star;
	private boolean turnTimerOn;
	/**
	 * Colors are 24-bit RGB ints: 16711680 is 0xFF0000 and 16777215 is 0xFFFFFF.
	 */
	private int fontCor = 16711680;
	private int fontOverCor = 16777215;
	/**
	 * 15815936 is 0xF15500 and 7476489 is 0x721509.
	 */
	private int hpfontColor = 15815936;
	private int hpboardColor = 7476489;
	/**
	 * 1343965 is 0x1481DD and 1319251 is 0x142153.
	 */
	private int mpfontColor = 1343965;
	private int mpboardColor = 1319251;

	/**
	 * Each call replaces the previous Loading. The state is set to ST_LOADING before loading
	 * starts, so the battle stays in the loading phase until it is switched to ST_GAMEING.
	 */
	public void start() {
		loading = new Loading();
		state = ST_LOADING;
		loading.start();
	
	}
}

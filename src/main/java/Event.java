/**
 * 一个事件: 脚本(每行一步)及其触发条件, 由EventManager执行
 */
public class Event {
	int id;// 全局事件ID, 结束时记入GameData.finishedEvent; 0=不记录(NPC对话)
	byte type;// 1=自动 2=手动(按确定) 3=特殊区域(每次进入都触发, 不记录)
	short[] area;// 触发区域 x,y,w,h
	short[] phase;// 可用阶段, {0}或null=任意
	int[] preEvent;// 需先完成的事件, {0}或null=无
	boolean repeat;// 完成后仍可再次触发
	short npc;// 相关NPC的ID, 开始时取得chatSprite
	short[] focus;// 特殊自动事件: 场景, 视角类型(0坐标 1人物), x或人物ID, y
	/**
	 * Each script row is already split into columns, and column 0 is the command that
	 * EventManager.step dispatches on.
	 */
	String[][] script;// 脚本, 每行一步
	MySprite chatSprite;// 对话或事件相关的NPC
}

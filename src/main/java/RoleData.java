/**
 * 一个战斗角色存下的数据(GameData.roleDatas), 数组与角色精灵共用, 不复制.
 */
public final class RoleData {
	/**
	 * Plain holder with no methods; its package-private fields are read and written directly by
	 * callers.
	 */
	short id;//角色编号
	int[] statusData;//基本属性
	int[] lvUpAddData;//升级增加的属性
	Skill[] skill;
	Equip[] equip;//身上8个位置的装备
	Nadis[] nadis;
	short xPosition, yPosition;//地图位置
	byte currentDirect;//朝向
}

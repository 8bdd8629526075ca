/*
 * Checks how artifact bonuses add up and level, and that artifact and role records come back
 * through a GameData save and load. Each test rebuilds the artifact list with initNewArtifacts
 * from the data file. ar finds an artifact by its number and fails with AssertionError if there is
 * none. GameData keeps this state in static arrays, so the @After method clears them and no test
 * inherits another's party or bag.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** 神器加成合计、升级, 以及神器和角色记录经GameData存档读档 (数据为 /bin/artifacts.txt) */
public class ArtifactsTest {
	@BeforeClass
	public static void device() {
		FontDevice.install();
	}

	@After
	public void forgetGame() {
		GameData.artifacts = null;
		GameData.roleDatas = null;
		GameData.teamRoles = null;
		GameData.teamIds = null;
		GameData.realEquipInBag = null;
	}

	static Artifacts ar(int number) {
		for (int i = 0; i < GameData.artifacts.length; i++) {
			if (GameData.artifacts[i].number == number) {
				return GameData.artifacts[i];
			}
		}
		throw new AssertionError("no artifact " + number);
	}

	@Test
	public void bonusesCountOnlyOwnedArtifactsWornByThatRoleAndGrowWithLevel() {
		Artifacts.initNewArtifacts();
		// 1: 攻击10%+2/级, 致命5+1/级; 2: 回血3%+1/级; 3: 全队掉宝20%, 经验银两10%, 看敌人, 药效20%, 耗法-10%
		Artifacts sword = ar(1), mirror = ar(2), pot = ar(3);
		sword.isHave = true;// 拥有但未附体
		mirror.roleId = 1;// 附体但未拥有
		pot.isHave = true;
		// A bonus counts only when the artifact is owned and also worn; here none qualifies, so
		// every sum is 0 and the worn list for role 1 is null.
		assertEquals(0, Artifacts.getArAddCrit(1));
		assertEquals(0, Artifacts.getArRevertHP(1));
		assertEquals(0, Artifacts.getArAddCimelia());
		assertFalse(Artifacts.isArLookEnemyLvHp());
		assertNull(Artifacts.getRolePutOnArCount(1));

		sword.roleId = 1;
		pot.roleId = 2;
		// Only the wearer gets personal bonuses: role 1 gets the sword's crit of 5 and role 2 gets
		// none, while the pot's personal bonuses go only to role 2.
		assertEquals(5, Artifacts.getArAddCrit(1));
		assertEquals(0, Artifacts.getArAddCrit(2));
		assertEquals(20, Artifacts.getArToDrinkMedicineAdd(2));
		assertEquals(0, Artifacts.getArToDrinkMedicineAdd(1));
		assertEquals(10, Artifacts.getArDecreaseSkillMp(2));
		assertEquals("全队的加成来自任何人附体的神器", 20, Artifacts.getArAddCimelia());
		assertEquals(10, Artifacts.getArAddMoneyExp());
		assertTrue(Artifacts.isArLookEnemyLvHp());
		// The result lists the numbers of the artifacts worn by role 1.
		assertArrayEquals(new byte[] {1}, Artifacts.getRolePutOnArCount(1));
		assertEquals(10, sword.addAtk);

		// At level 1 this data needs 10 exp: 9 does not level up, while 11 reaches level 2 and
		// carries 1 over, raising crit to 5 + 1 = 6 and attack to 10 + 2 = 12.
		sword.curExp = 9;
		assertFalse(sword.update());
		sword.curExp += 2;
		assertTrue(sword.update());
		assertEquals(2, sword.level);
		assertEquals(1, sword.curExp);
		assertEquals(6, Artifacts.getArAddCrit(1));
		assertEquals(12, sword.addAtk);
		ar(4).curExp = 1000;
		assertFalse("没有功能的神器不升级", ar(4).update());
	}

	@Test
	public void artifactsAndRoleRecordsSurviveGameDataSaveAndLoad() throws Exception {
		Artifacts.initNewArtifacts();
		ar(2).isHave = true;
		ar(2).roleId = 1;
		// With the same threshold of 10, 15 exp gives level 2 with 5 left over, which the load
		// must bring back.
		ar(2).curExp = 15;
		assertTrue(ar(2).update());
		RoleData r = new RoleData();
		r.id = 1;
		r.statusData = new int[] {3, 50, 0, 80};
		r.lvUpAddData = new int[] {10, 5};
		r.equip = new Equip[8];
		GameData.roleDatas = new RoleData[] {r};
		MySprite leader = new MySprite((Animate) null);
		leader.id = 1;
		leader.setPosition(150, 250);
		leader.currentDirect = 3;
		GameData.teamRoles = new MySprite[] {leader};
		GameData.teamIds = new byte[] {1};
		GameData.firstRoleIndex = 0;
		GameData.realEquipInBag = new Equip[8][];

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// The header fields are written by hand so the buffer has the layout of a full save
		// record, with the game data bytes after them.
		dos.writeUTF("2026-12-14");// 存档头: 时间 游戏时长 缩略图 主角名 等级
		dos.writeLong(0);
		dos.writeInt(0);
		dos.writeUTF("主角");
		dos.writeUTF("LV 3");
		dos.write(GameData.getBytesFromData());

		// Roles and artifacts are cleared and rebuilt before loading, so every value asserted
		// afterwards can only have come from the bytes.
		GameData.roleDatas = null;
		Artifacts.clearData();
		Artifacts.initNewArtifacts();
		GameData.getDataFromBytes(bos.toByteArray());

		Artifacts m = ar(2);
		assertTrue(m.isHave);
		assertEquals(1, m.roleId);
		assertEquals(2, m.level);
		assertEquals(5, m.curExp);
		// The restored level 2 gives 3 + 1 = 4 percent HP recovery, which shows the level itself
		// was stored.
		assertEquals("读回的等级决定功能数值", 4, Artifacts.getArRevertHP(1));
		assertFalse(ar(1).isHave);
		RoleData back = GameData.getRoleDataById(1);
		assertArrayEquals(r.statusData, back.statusData);
		assertArrayEquals(r.lvUpAddData, back.lvUpAddData);
		// The equipment array keeps its length of 8 even though all its slots are empty.
		assertEquals(8, back.equip.length);
		assertEquals("存档时取主角当前位置", 150, back.xPosition);
		assertEquals(250, back.yPosition);
		assertEquals(3, back.currentDirect);
	}
}

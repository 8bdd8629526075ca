import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** 敌人表 /bin/enemy.txt 的读取: 各列对齐、精英表引用在表内、clearData 保留普通攻击脚本 */
public class EnemyTest {
	@BeforeClass
	public static void device() {
		FontDevice.install();
	}

	@Test
	public void tableColumnsLineUpAndEliteRefsStayInsideTheirTables() {
		Enemy.enAtkScript = null;
		Enemy.readEnemyData();
		assertEquals(-1, Enemy.getEnNumberIndex((short) 0));
		assertEquals(-1, Enemy.getEnNumberIndex((short) 99));
		short wolf = Enemy.getEnNumberIndex((short) 2);
		assertEquals("野狼", Enemy.enNameArr[wolf]);
		assertEquals("e2.png", Enemy.enBodyPathArr[wolf]);
		assertArrayEquals(new int[] {80, 80, 0, 0, 15, 6, 12, 30, 15, 3, 1}, Enemy.enBaseDataArr[wolf]);
		assertArrayEquals(new short[] {1}, Enemy.enEqArr[wolf]);
		assertArrayEquals("装备只掉给精锐以上", new byte[] {1}, Enemy.enEqTypeArr[wolf]);
		assertNull(Enemy.enStArr[wolf]);
		short boss = Enemy.getEnNumberIndex((short) 3);
		assertArrayEquals(new short[] {1, 30}, Enemy.enSkArr[boss][0]);
		assertNull(Enemy.enStrongArr[boss]);

		for (int i = 0; i < Enemy.enNameArr.length; i++) {
			assertEquals(Enemy.enDataLen, Enemy.enBaseDataArr[i].length);
			assertEquals(Enemy.enBaseDataArr[i][0], Enemy.enBaseDataArr[i][1]);
			if (Enemy.enItArr[i] != null) {
				assertEquals(Enemy.enItArr[i].length, Enemy.enItRndArr[i].length);
				assertEquals(Enemy.enItArr[i].length, Enemy.enItTypeArr[i].length);
			}
			if (Enemy.enStrongArr[i] != null) {
				byte[] ref = Enemy.enStrongArr[i];
				assertTrue(ref[0] >= 1 && ref[0] <= Enemy.strong.length);
				assertEquals("精英类型1~3各一个百分比", 3, Enemy.addProperty[ref[1] - 1].length);
				short[] out = Enemy.outRnd[ref[2] - 1];
				assertTrue("分段要够到首领(第7段以后)", out.length >= 8);
				int sum = 0;
				for (int k = 0; k < out.length; k++) {
					sum += out[k];
				}
				assertTrue("千分比", sum <= 1000);
			}
		}

		String attack = Enemy.enAtkScript;
		assertEquals(4, Tools.getByteArrProperty(attack, "moveBloodDisappear").length);
		Enemy.clearData();
		assertNull(Enemy.enNameArr);
		assertSame("战斗中还要用", attack, Enemy.enAtkScript);
		Enemy.readEnemyData();
		assertEquals(wolf, Enemy.getEnNumberIndex((short) 2));
	}
}

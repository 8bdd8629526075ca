/*
 * Reads the enemy table and then runs the battle setup that copies table rows into the enemies
 * that fight. The first test loads the table and checks each column against the others, and then
 * shows that clearData keeps the shared attack script. The second test fixes the random roll so
 * that one run gives plain enemies and the next gives an elite, and it restores SceneCanvas.ran
 * when done.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** 敌人表 /bin/enemy.txt: 读取(各列对齐、精英表引用在表内、clearData 保留普通攻击脚本), 以及战斗初始化把表抄给出战敌人 */
public class EnemyTest {
	@BeforeClass
	public static void device() {
		FontDevice.install();
	}

	@Test
	public void tableColumnsLineUpAndEliteRefsStayInsideTheirTables() {
		Enemy.enAtkScript = null;
		Enemy.readEnemyData();
		// Ids absent from the table map to -1; id 0 is among them.
		assertEquals(-1, Enemy.getEnNumberIndex((short) 0));
		assertEquals(-1, Enemy.getEnNumberIndex((short) 99));
		short wolf = Enemy.getEnNumberIndex((short) 2);
		assertEquals("野狼", Enemy.enNameArr[wolf]);
		assertNull("\"0\"为没有", Enemy.enStArr[wolf]);
		assertNull(Enemy.enStrongArr[Enemy.getEnNumberIndex((short) 3)]);

		for (int i = 0; i < Enemy.enNameArr.length; i++) {
			assertEquals(Enemy.enDataLen, Enemy.enBaseDataArr[i].length);
			// Right after loading, the first two base values of each row are equal.
			assertEquals(Enemy.enBaseDataArr[i][0], Enemy.enBaseDataArr[i][1]);
			if (Enemy.enItArr[i] != null) {
				assertEquals(Enemy.enItArr[i].length, Enemy.enItRndArr[i].length);
				assertEquals(Enemy.enItArr[i].length, Enemy.enItTypeArr[i].length);
			}
			if (Enemy.enStrongArr[i] != null) {
				byte[] ref = Enemy.enStrongArr[i];
				// The three reference bytes are 1-based: ref[0] must lie within strong, and ref[1]
				// and ref[2] pick rows of addProperty and outRnd after subtracting 1.
				assertTrue(ref[0] >= 1 && ref[0] <= Enemy.strong.length);
				assertEquals("精英类型1~3各一个百分比", 3, Enemy.addProperty[ref[1] - 1].length);
				short[] out = Enemy.outRnd[ref[2] - 1];
				assertTrue("分段要够到首领(第7段以后)", out.length >= 8);
				int sum = 0;
				for (int k = 0; k < out.length; k++) {
					sum += out[k];
				}
				// The segments are per-mille shares, so together they may not exceed 1000.
				assertTrue("千分比", sum <= 1000);
			}
		}

		String attack = Enemy.enAtkScript;
		assertEquals(4, Tools.getByteArrProperty(attack, "moveBloodDisappear").length);
		// clearData frees the table arrays but leaves enAtkScript as the same object, and a reload
		// then gives the same indices.
		Enemy.clearData();
		assertNull(Enemy.enNameArr);
		assertSame("战斗中还要用", attack, Enemy.enAtkScript);
		Enemy.readEnemyData();
		assertEquals(wolf, Enemy.getEnNumberIndex((short) 2));
	}

	/** 以固定随机数(精英掷点 = roll)初始化一场与山贼、野狼、山大王的战斗(非首领战, 会掷精英); 角色没有战斗动画 */
	static Battle battle(final int roll) {
		// Only the no-argument nextInt is overridden, so every elite roll made through it returns
		// roll.
		SceneCanvas.ran = new Random() {
			public int nextInt() {
				return roll;
			}
		};
		Battle b = new Battle();
		b.loading = new Loading();
		b.enemyIds = new short[] {1, 2, 3};
		MySprite hero = new MySprite((Animate) null);
		hero.id = 1;
		hero.battleRole = true;
		hero.statusData = new int[31];
		hero.statusData[3] = 100;
		hero.battleAniPath = "/battle/none.av";
		b.roles = new MySprite[] {hero};
		// init must succeed before the enemy sprites can be read.
		assertTrue(b.init());
		return b;
	}

	@Test
	public void battleCopiesEachRowIntoItsEnemyAndTheEliteRollBoostsOnlyTheCopy() {
		GameHarness.boot();
		SceneCanvas.self.game = new Game();
		Random ran = SceneCanvas.ran;
		try {
			// outRnd 第0段到700为止: 掷700仍是普通敌人
			Battle b = battle(700);
			Enemy bandit = b.enemySprite[0].enemy, wolf = b.enemySprite[1].enemy, boss = b.enemySprite[2].enemy;
			assertArrayEquals(new int[] {60, 60, 0, 0, 12, 5, 8, 20, 10, 1, 0}, bandit.enBaseData);
			assertArrayEquals(new short[] {1}, bandit.enIt);
			assertArrayEquals(new short[] {300}, bandit.enItRnd);
			assertArrayEquals(new short[] {200}, bandit.enStRnd);
			assertNull(bandit.enEq);
			assertEquals(0, wolf.enType);
			assertEquals(80, wolf.enBaseData[0]);
			assertArrayEquals("装备只掉给精锐以上", new byte[] {1}, wolf.enEqType);
			assertArrayEquals(new short[] {3, 30}, boss.enSk[0]);
			assertEquals("/enemy/e3.png", boss.enBodyPath);
			// Once the rows are copied into the enemies, init releases the shared table.
			assertNull("抄完后放掉表", Enemy.enNameArr);

			// 掷701进第1段: 精锐, 属性+30%, 再生命+20%
			wolf = battle(701).enemySprite[1].enemy;
			assertEquals(1, wolf.enType);
			assertEquals(8, wolf.enBaseData[9]);
			// Elite wolf: 80 raised by 30% gives 104, and 104 raised by 20% gives 124 (124.8,
			// fraction dropped), applied to both of the first two values.
			assertEquals(124, wolf.enBaseData[0]);
			assertEquals(124, wolf.enBaseData[1]);
			assertEquals(19, wolf.enBaseData[4]);
			assertEquals(195, wolf.enItRnd[0]);
			assertEquals(130, wolf.enEqRnd[0]);
			Enemy.readEnemyData();
			// A fresh read still shows 80, so the boost went only into the battle's copy.
			assertEquals(80, Enemy.enBaseDataArr[Enemy.getEnNumberIndex((short) 2)][0]);
		} finally {
			// The fixed Random would otherwise stay in place for later tests.
			SceneCanvas.ran = ran;
		}
	}
}

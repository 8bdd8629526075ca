/*
 * Animates a fire sprite by heat averaging, with rising sparks drawn on top. init sizes an integer
 * heat grid and a matching ARGB buffer, and builds a 256-entry palette and the spark table only on
 * its first run. paint needs those arrays, so it must follow init. Each paint reseeds the bottom
 * row with random heat and recomputes every cell from the cells below it. It then maps heat
 * through the palette into the buffer, blits the buffer repeatAmount times side by side, and moves
 * and draws each spark. Width, repeat and position should be set before init, because init sizes
 * arrays from them and places the first sparks using flameX.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Flame {

    private short flameX;// 火焰左上顶点X坐标
    private short flameY;// 火焰左上顶点Y坐标

    /**
     * Row-major ARGB pixels, index x + flameWidth * y, handed to drawRGB.
     */
    private int[] flameRGB;// 火焰区域所有像素数据
    /**
     * Heat indexed [x][y], kept within 0..255 so it can index gradientColor directly.
     */
    private int[][] flameMatrix;// 火焰区域像素点

    private int[] gradientColor;// 火焰颜色

    /**
     * Width, height and the setters' arguments are stored as bytes, so they must stay within
     * 1..127.
     */
    private byte flameWidth = 80;// 火焰宽度
    private byte flameHeight = 75;// 火焰高度
    private byte flameFactor = 5;// 火焰衰减因子

    private short sparkAmount = 15;// 火花数量
    /**
     * Each row holds screen x, y measured from the flame top, colour stage 0..3, x step and y
     * step.
     */
    private short[][] sparkPosArray;// 所有火花数据

    private byte repeatAmount = 1;// 火焰重复次数
    /**
     * Added to every spark's screen y; the default -20 lifts sparks 20 px above the heat
     * rectangle.
     */
    private byte sparkYOffset = -20;
    private byte sparkHeight = 60;// 露出火面的火花高度

    /**
     * One generator shared by all instances, created by the first constructor.
     */
    private static Random ran;

    public Flame() {
        if (ran == null) {
            ran = new Random();
        }
    }

    public void setSparkYOffset(int yOffset) {
        sparkYOffset = (byte) yOffset;
    }

    public void setSparkHeight(int height) {
        sparkHeight = (byte) height;
    }

    // 设置火焰位置，y为火焰底部坐标
    public void setPosition(int x, int y) {
        flameX = (short) x;
        // Only the top edge is stored, and flameHeight has no setter, so the bottom stays at y.
        flameY = (short) (y - flameHeight);
    }

    // 设置火焰宽度
    public void setFlameWidth(int width) {
        flameWidth = (byte) width;
    }

    // 设置火焰火花数量
    public void setSparkAmount(int amount) {
        sparkAmount = (byte) amount;
    }

    // 设置重复次数
    public void setRepeat(int repeatAmount) {
        this.repeatAmount = (byte) repeatAmount;
    }

    // 初始化数据
    public void init() {
        // 火焰矩阵及像素数据
        flameMatrix = new int[flameWidth][flameHeight];
        flameRGB = new int[flameWidth * flameHeight];

        // 初始化所有火花位置数据
        if (sparkPosArray == null) {
            // Built only on the first init, so a later setSparkAmount does not resize the table.
            sparkPosArray = new short[sparkAmount][5];
            for (int i = 0; i < sparkPosArray.length; ++i) {
                updateSpark(i);
            }
        }
        // 初始化火焰颜色数据
        if (gradientColor == null) {
            gradientColor = new int[256];
            // 以下为火焰显示配置
            int add = 10;

            // Indices 0..9 stay 0, which is fully transparent. This ramp raises alpha by 5 and red
            // by 7 per step, reaching 170 and 238 at index 44.
            for (int i = 0 + add; i < 35 + add; i++) {
                gradientColor[i] = argb2int((i - add) * 5, (i - add) * 7, 0, 0);
            }
            // Red is full and green is 8*(i-43), from 16 at index 45 to 240 at index 73, with
            // alpha 215..243.
            for (int i = 35 + add; i < 64 + add; i++) {
                gradientColor[i] = argb2int(i + 170, 255, 8 * (i - 43), 0);
            }
            for (int i = 64 + add; i < 96 + add; i++) {
                // Blue climbs from 0 to 248 across indices 74..105, moving toward white.
                gradientColor[i] = argb2int(245, 255, 255, 8 * (i - 64 - add));
            }
            for (int i = 96 + add; i < gradientColor.length; i++) {
                // Every hotter index is opaque white.
                gradientColor[i] = argb2int(255, 255, 255, 255);
            }
        }
    }

    // 四个argb分量组合成一个int属性的RGB value
    private static int argb2int(int a, int r, int g, int b) {
        // Each component must be 0..255 so the shifted terms never overlap. An alpha above 127
        // makes the int negative, which still gives the correct bit pattern.
        return (a << 24) + (r << 16) + (g << 8) + b;
    }

    // 随机获取一个0到max之间的值
    private static int getRandomValue(int max) {
        int randomValue = ran.nextInt();
        if (randomValue < 0) {
            randomValue = -randomValue;
        }

        // The remainder after division by max + 1 yields 0..max; for example, max 2 gives 0, 1 or
        // 2.
        randomValue %= max + 1;
        return randomValue;
    }

    // 随机获取一个包含在两个值之间的值
    private static int getRangeRandomValue(int min, int max) {
        if (max < min) {
            int temp = max;
            max = min;
            min = temp;
        }

        int randomValue = ran.nextInt();
        if (randomValue < 0) {
            randomValue = -randomValue;
        }

        // The remainder by the span size, plus min, yields min..max inclusive, so (-1, 1) gives
        // -1, 0 or 1.
        randomValue %= max - min + 1;
        randomValue += min;
        return randomValue;
    }

    // 更新火花位置,移动属性
    private void updateSpark(int index) {
        // x spans every repeat of the flame, while y starts in the lowest 20 rows: 55..75 for
        // height 75.
        sparkPosArray[index][0] = (short) getRangeRandomValue(flameX, flameX + flameWidth * repeatAmount);// X坐标
        sparkPosArray[index][1] = (short) (flameHeight - getRandomValue(20));// Y坐标
        sparkPosArray[index][2] = 0;// 颜色
        sparkPosArray[index][3] = (short) getRangeRandomValue(-1, 1);// X轴移动
        // getRandomValue(2) returns 0 on one draw in three, so a third of the sparks rise 2 px per
        // frame and the rest rise 1 px.
        sparkPosArray[index][4] = (short) (getRandomValue(2) == 0 ? -2 : -1);// Y轴移动
    }

    // 绘制火花
    private void drawSpark(Graphics g, int index) {
        // Stages follow how far a spark has risen. With height 75 and sparkHeight 60, a spark
        // restarts below y 15, is dark red (3) below 30, and is stage 1 or 2 below 45. Below 60 it
        // is stage 0 or 1, and lower down it keeps its spawn stage 0.
        if (sparkPosArray[index][1] < flameHeight - sparkHeight) {
            updateSpark(index);
        } else if (sparkPosArray[index][1] < flameHeight - sparkHeight * 3 / 4) {
            sparkPosArray[index][2] = 3;
        } else if (sparkPosArray[index][1] < flameHeight - sparkHeight * 2 / 4) {
            if (getRandomValue(2) == 0) {
                sparkPosArray[index][2] = 1;
            } else {
                sparkPosArray[index][2] = 2;
            }
        } else if (sparkPosArray[index][1] < flameHeight - sparkHeight / 4) {
            if (getRandomValue(2) == 0) {
                sparkPosArray[index][2] = 0;
            } else {
                sparkPosArray[index][2] = 1;
            }
        }

        // On one frame in eight the x step may be multiplied by 0, after which the spark rises
        // straight up until it restarts.
        if (getRandomValue(7) == 0) {
            sparkPosArray[index][3] *= getRangeRandomValue(0, 1);
        }

        sparkPosArray[index][0] += sparkPosArray[index][3];
        sparkPosArray[index][1] += sparkPosArray[index][4];

        // drawLine with equal endpoints plots one pixel. Stage 0 is a 3x3 plus with a brighter
        // centre, stage 1 is a 2x2 square, and stages 2 and 3 are single pixels.
        if (sparkPosArray[index][2] == 0) {
            g.setColor(0xff9800);
            g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1,
                    sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1);
            g.setColor(0xff4800);
            g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1],
                    sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1]);
            g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 2,
                    sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 2);
            g.drawLine(sparkPosArray[index][0], flameY + sparkYOffset + sparkPosArray[index][1] + 1,
                    sparkPosArray[index][0], flameY + sparkYOffset + sparkPosArray[index][1] + 1);
            g.drawLine(sparkPosArray[index][0] + 2, flameY + sparkYOffset + sparkPosArray[index][1] + 1,
                    sparkPosArray[index][0] + 2, flameY + sparkYOffset + sparkPosArray[index][1] + 1);
        } else if (sparkPosArray[index][2] == 1) {
            g.setColor(0xff8000);
            g.fillRect(sparkPosArray[index][0], flameY + sparkYOffset + sparkPosArray[index][1] + 1, 2, 2);
        } else if (sparkPosArray[index][2] == 2) {
            g.setColor(0xff4800);
            g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1,
                    sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1);
        } else if (sparkPosArray[index][2] == 3) {
            g.setColor(0x600000);
            g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1,
                    sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1);
        }
    }

    // 绘制火焰
    public void paint(Graphics g) {
        int value;
        // 底部添加随机分布的燃料
        for (int fx = 0; fx < flameWidth; fx++) {
            // Fresh heat 0..255 each frame; the three rows above read it before this row is
            // overwritten later in the same pass.
            flameMatrix[fx][flameHeight - 1] = getRandomValue(gradientColor.length - 1);
        }
        // 两个for循环更新整个火焰矩阵内数据
        for (int fy = 0; fy < flameHeight; fy++) {
            for (int fx = 0; fx < flameWidth; fx++) {
                // Each cell sums the lower-left, lower-right, two-below and three-below cells.
                // Rows are visited top-down, so those rows still hold last frame's values, except
                // where the modulo wraps the bottom rows onto rows already updated. x also wraps,
                // joining the left and right edges.
                value = flameMatrix[(fx - 1 + flameWidth) % flameWidth][(fy + 1) % flameHeight]
                        + flameMatrix[(fx) % flameWidth][(fy + 2) % flameHeight]
                        + flameMatrix[(fx + 1) % flameWidth][(fy + 1) % flameHeight]
                        + flameMatrix[(fx) % flameWidth][(fy + 3) % flameHeight];
                // 计算一个特殊的值，以产生火焰效果
                if (value > flameFactor) {
                    // Subtracting the decay before dividing by 4 cools heat as it rises. The sum
                    // is at most 1020, so the result stays at or below 253.
                    value -= flameFactor;
                }

                flameMatrix[fx][fy] = value >> 2;

                // The lowest 6 rows, noisy from seeding, are never copied and stay 0, which is
                // transparent.
                if (fy < flameHeight - 6) {
                    flameRGB[fx + flameWidth * (fy)] = gradientColor[flameMatrix[fx][fy]];
                }
            }
        }
        // 绘制重复的火焰
        for (int i = 0; i < repeatAmount; ++i) {
            // Drawn 6 px lower so the last visible row ends on the bottom edge given to
            // setPosition; alpha processing lets transparent entries show the background.
            g.drawRGB(flameRGB, 0, flameWidth, flameX + flameWidth * i, flameY + 6, flameWidth, flameHeight, true);
        }
        // 绘制火花
        for (int i = 0; i < sparkPosArray.length; ++i) {
            // Sparks are drawn after the flame so they appear over it.
            drawSpark(g, i);
        }
    }
}

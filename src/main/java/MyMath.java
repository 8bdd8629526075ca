/** 16.16定点数学(不用浮点): toFP/toInt换算, mul乘法, 角度转弧度, sin/cos */
public class MyMath {
	/**
	 * ONE is 1.0 in 16.16 format.
	 */
	private static final int ONE = 1 << 16;
	private static final int PI = 205887; // π*65536
	private static final int HALF_PI = PI / 2;
	private static final int TWO_PI = 411775;

	/** 整数转定点 */
	public static int toFP(int i) {
		return i << 16;
	}

	/** 定点转整数(四舍五入) */
	public static int toInt(int fp) {
		// Adding half of ONE before the shift rounds halves upwards: 1.5 (0x18000) becomes 2.
		return (fp + (ONE >> 1)) >> 16;
	}

	/** 定点乘法 */
	public static int mul(int a, int b) {
		// The product is taken as a long so the 32.32 intermediate does not overflow before
		// shifting back.
		return (int) (((long) a * b) >> 16);
	}

	/** 定点角度转定点弧度 */
	public static int toRadians(int fpDeg) {
		// 180 degrees in fixed point, 180<<16, gives exactly PI.
		return (int) ((long) fpDeg * PI / (180L << 16));
	}

	/** 定点弧度的正弦, 任意角度 */
	public static int sin(int x) {
		// The angle is folded into 0 to PI with a sign, then into 0 to HALF_PI, where the short
		// series below stays accurate.
		x %= TWO_PI;
		if (x < 0) {
			x += TWO_PI;
		}
		int sign = 1;
		if (x > PI) {
			x -= PI;
			sign = -1;
		}
		if (x > HALF_PI) {
			x = PI - x;
		}
		// 泰勒级数 x - x^3/3! + x^5/5! - x^7/7! + x^9/9!
		int x2 = mul(x, x);
		int term = x;
		int sum = x;
		for (int n = 2; n <= 8; n += 2) {
			// Each term is the previous one times -x² divided by n(n+1): the divisors 6, 20, 42
			// and 72 build 3!, 5!, 7! and 9!.
			term = -mul(term, x2) / (n * (n + 1));
			sum += term;
		}
		return sign * sum;
	}

	/** 定点弧度的余弦 */
	public static int cos(int x) {
		// The cosine is the sine shifted by a quarter turn.
		return sin(x + HALF_PI);
	}
}

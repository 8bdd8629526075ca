import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the outside billing SDK. No billing service exists here, so every purchase is
 * answered unpaid: pay() only remembers the listener, and the next key or paint answers it with a
 * failure (never inside pay(), whose caller sets its wait state after pay returns).
 */
public class MMPay {

	private static MMPay instance = new MMPay();

	private PayListener waiting;

	public static MMPay getInstance() {
		return instance;
	}

	public static void pay(int price, String note, String code, PayListener listener) {
		instance.waiting = listener;
	}

	public void paint(Graphics g) {
		answer();
	}

	public void keyPressed(int keyCode) {
		answer();
	}

	private void answer() {
		PayListener l = waiting;
		if (l != null) {
			waiting = null;
			l.chargeResult(1, "计费服务不可用");
		}
	}
}

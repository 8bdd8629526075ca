import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside billing SDK's payment screen. It shows nothing: the answer to a
 * purchase comes from MMPay.
 */
public class PayCenter {

	public PayCenter(MIDlet midlet, int width, int height) {
	}

	public void paint(Graphics g) {
	}

	public void keyPressed(int keyCode) {
	}

	public void pointerPressed(int x, int y) {
	}

	public void setSwapSoftButton(boolean swap) {
	}
}

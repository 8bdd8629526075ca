/**
 * Stand-in for the billing SDK's listener interface (outside code): the game's panels implement
 * it to hear the result of a purchase.
 */
public interface PayListener {

	void chargeResult(int result, String msg);

	void saveBuyInfo(String info);
}

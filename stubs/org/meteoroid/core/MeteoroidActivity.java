package org.meteoroid.core;

/**
 * Stand-in for the Android wrapper's host activity (outside code). It would ask the player and
 * open a web page; here it only tells what it would open.
 */
public class MeteoroidActivity {

	public static MeteoroidActivity self = new MeteoroidActivity();

	/** The page last offered, or null. */
	public String lastUrl;

	public void showUrlAlert(String message, String url) {
		lastUrl = url;
		System.out.println(message + " " + (url == null ? "(no address)" : url));
	}
}

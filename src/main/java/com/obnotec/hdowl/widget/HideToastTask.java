/*
 * Runnable that TopToast posts with a delay to take its shared banner off the window.
 */
package com.obnotec.hdowl.widget;

class HideToastTask implements Runnable {
	public void run() {
		TopToast.instance.removeFromWindow();
	}
}

/*
 * Callbacks the close-system-dialogs receiver fires for the home-key and recent-apps reasons.
 */
package com.obnotec.hdowl.monitor;

/**
 * 监听home键回调类
 *
 */
public interface HomeKeyCallback {
    public void onHomeKey();

    public void onRecentApps();
}

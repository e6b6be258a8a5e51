/*
 * Callback for a toggle change, given the item key and its new state.
 */
package com.obnotec.hdowl.view;

/**
 * 状态切换
 */
public interface ToggleListener {

    public void onToggle(String itemKey, boolean toggleOn);
}

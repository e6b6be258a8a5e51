/*
 * Base for the modes ModeManager switches between. Each mode has a name, start, stop, refresh and
 * an activity check, receives device replies through onDevReturn, and shows toasts on the owning
 * activity; running starts false.
 */
package com.obnotec.hdowl.view;

import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.protocol.IoCtrlReply;

public abstract class ViewMode {
	final DeviceActivity activity;
	
	protected boolean running;
	
	protected ViewMode(DeviceActivity activity) {
		this.activity = activity;
		running = false;
	}
	
	//获取该模式的name
	abstract String getModeName();
	
	//启动该模式
	abstract void start();
	
	//结束该模式
	abstract void stop();
	
	// 该模式是否正在运行
	abstract boolean isActive();
	
	//刷新该模式
	abstract void refresh();
	
	abstract void onDevReturn(IoCtrlReply msg);
	
	public void showToast(String toastString) {
		TopToast.showToast(activity, toastString);
	}
}

/*
 * Holds a name-to-ViewMode table supplied by the activity plus one current mode, and routes device
 * replies, stop, refresh and activity queries to that mode. The table is filled once in the
 * constructor from getModeMap, so the subclass's modes must be ready when initVideo builds this
 * manager. Every routed call does nothing while no mode is selected.
 */
package com.obnotec.hdowl.view;

import java.util.HashMap;
import java.util.Map;

import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;

public class ModeManager {
    /**
     * 父Activity
     */
    final DeviceActivity activity;
    
    /**
     * 当前激活的模式(可能没有)
     */
    private ViewMode currentMode;
    
    /**
     * 管理的所有模式
     */
    private Map modes;// HashMap<String, ViewMode>
    
    public ModeManager(DeviceActivity activity) {
        this.activity = activity;
        currentMode = null;
        modes = new HashMap();
        loadModes();
    }
    
    /**
     * 获取模式map，加入modes当中
     */
    private void loadModes() {
        Map modeMap = activity.getModeMap();
        if (modeMap != null) {
            modes.putAll(modeMap);
        }
    }
    
    /**
     * 把设备回传信息交给当前模式处理
     * 
     * @param reply IOCtrl回传的信息
     */
    public void dispatchDevReturn(IoCtrlReply reply) {
        if (currentMode != null) {
            currentMode.onDevReturn(reply);
        }
    }
    
    /**
     * 切换模式。
     * 
     * @param mode 模式名字
     */
    public synchronized void switchMode(String mode) {
        // Switching to the current mode's name, or to a name not in the table, changes nothing;
        // the previous mode is replaced without stop being called on it here.
        if (currentMode == null || !currentMode.getModeName().equals(mode)) {
            if (modes.containsKey(mode)) {
                currentMode = (ViewMode) modes.get(mode);
                DebugLog.logWithLine(3, "HDproActivity", "curMode:"+currentMode.getModeName());
                currentMode.start();
            }
        }
    }
    
    /**
     * 判断当前模式是否处于运行中状态
     * 
     * @return 当前模式是否处于运行中状态
     */
    public boolean isModeActive() {
        return currentMode != null ? currentMode.isActive() : false;
    }
    
    /**
     * 关闭当前模式
     */
    public void stopCurrentMode() {
        if (currentMode != null) {
            currentMode.stop();
        }
    }
    
    /**
     * 初始化成功后刷新当前模式
     */
    public void refreshCurrentMode() {
        // Refresh is skipped until the device configuration has loaded.
        if (AppState.initSucceed) {
            if (currentMode != null) {
                currentMode.refresh();
            }
        }
    }
}

/*
 * Splash screen. onCreate stores the screen width, height, density, status bar height and app
 * version name in AppState, then posts message 0 to its handler after 1000 ms. goNext opens the
 * guide screen on a first start and the WiFi selection screen otherwise, and finishes this
 * activity in both cases.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.ActivityStack;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;

import java.lang.reflect.Field;

/**
 * 开机界面
 */
public class HDBeginActivity extends Activity {

    @SuppressLint("HandlerLeak")
    Handler handler = new BeginActivityHandler(this);

    @Override
    protected void onDestroy() {
        // Drops the pending delayed message so it cannot be handled after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        ActivityStack.getInstance().pushActivity(this);
        DebugLog.log(0, "HDBeginActivity", "onCreate");
        // Must run before setContentView, because Android rejects window features that are
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.activity_begin_new);
        
        
        // Message 0 reaches the handler one second from now.
        handler.sendEmptyMessageDelayed(0, 1000);
        // 获取手机分辨率信息
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics describe the default display in pixels, and density is the scale factor that
        // AppState keeps alongside them.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float density = metrics.density;
        int densityDpi = metrics.densityDpi;
        
        DebugLog.log(3, "HDBeginActivity", "width=" + width + " height=" + height + " density=" + density + " densityDpi=" + densityDpi);
        AppState.screenHeight = height;
        AppState.screenWidth = width;
        AppState.density = density;
        // Measured after setContentView so that the decor view already exists when its visible
        // frame is read.
        AppState.statusBarHeight = getStatusBarHeight(this);
        DebugLog.log(0, "HDBeginActivity", "CCGlobal.STATUS_BAR_HEIGHT = " + AppState.statusBarHeight);

        AppState.versionName = getVersionName();
    }

    /**
     * 获取系统状态栏的高度
     *
     * @param activity
     * @return
     */
    private int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        Rect frame = new Rect();
        // The top of the visible display frame is taken as the status bar height.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        // When the frame top is 0, the code falls back to reflection: it reads the resource id of
        // the platform's internal status_bar_height dimension and converts that id to pixels. Any
        // exception is printed and 0 is returned.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();

                int x = 0;
                Field field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    final void goNext() {
        DebugLog.log(0, "HDBeginActivity", "goLogin()");
        // Both branches finish this activity, so pressing back never returns to the splash screen.
        if (AppState.isFirstStart(this)) {
            DebugLog.log(0, "HDBeginActivity", "First Time Start:HSGuideActivity");
            startActivity(new Intent(this, HDGuideActivity.class));
            finish();
        }else{
        	DebugLog.log(0, "HDBeginActivity", "Start HSQRCodeActivity");
            startActivity(new Intent(this, HDWiFiSelectActivity.class));
            finish();
        }
    }

    private String getVersionName() {
        // Stays an empty string if the package lookup throws.
        String version = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}

/*
 * Full-screen dialog offering file actions in one of two button panels: delete and share for a
 * local file, or download and delete for a file on the device. The local panel shows first, and
 * showDeviceLayout swaps which panel is visible. Taps on the top and bottom areas cancel the
 * dialog, and callers attach their own click handlers to the four action buttons. Views are bound
 * in onCreate, so the setters need the dialog created first.
 */
package com.obnotec.hdowl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnotec.hdowl.R;
import com.meltelin.un.tool.util.AppState;

public class FileOptDialog extends Dialog {

    private Button localDeleteButton;
    private Button localShareButton;
    private Button deviceDeleteButton;
    private Button deviceDownloadButton;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private LinearLayout localLayout;
    private LinearLayout deviceLayout;

    public FileOptDialog(Context context, int theme){
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.file_opt_dialog);
        topLayout = (RelativeLayout)findViewById(R.id.top);
        // The top and bottom regions act as a backdrop: tapping either one cancels the dialog.
        topLayout.setOnClickListener(new FileOptTopListener(this));
        bottomLayout = (RelativeLayout)findViewById(R.id.main_bottom);
        bottomLayout.setOnClickListener(new FileOptBottomListener(this));
        localDeleteButton = (Button)findViewById(R.id.file_opt_loc_delete);
        localShareButton = (Button)findViewById(R.id.file_opt_loc_share);
        deviceDownloadButton = (Button)findViewById(R.id.file_opt_dev_download);
        deviceDeleteButton = (Button)findViewById(R.id.file_opt_dev_delete);
        localLayout = (LinearLayout)findViewById(R.id.file_opt_local);
        deviceLayout = (LinearLayout)findViewById(R.id.file_opt_device);
        // Start on the local panel; initViews and showDeviceLayout leave exactly one panel
        // visible.
        localLayout.setVisibility(View.VISIBLE);
        deviceLayout.setVisibility(View.GONE);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Covering the whole screen lets the top and bottom regions catch taps around the panels.
        lp.width = AppState.screenWidth;
        lp.height = AppState.screenHeight;
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        onWindowAttributesChanged(lp);
    }

    public void setLocalDeleteListener(View.OnClickListener listener){
        localDeleteButton.setOnClickListener(listener);
    }

    /**
     * true shows the device panel (download, delete) and hides the local one; false restores the
     * local panel, the same state initViews sets.
     */
    public void showDeviceLayout(boolean show){
        if(show) {
            localLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            localLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
    }

    public void setLocalShareListener(View.OnClickListener listener){
        localShareButton.setOnClickListener(listener);
    }

    public void setDeviceDeleteListener(View.OnClickListener listener){
        deviceDeleteButton.setOnClickListener(listener);
    }

    public void setDeviceDownloadListener(View.OnClickListener listener){
        deviceDownloadButton.setOnClickListener(listener);
    }
}

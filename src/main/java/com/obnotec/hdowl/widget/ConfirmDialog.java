/*
 * Bottom-anchored dialog with a message, a cancel button and a confirm button, whose text and
 * click handlers callers set. The layout is inflated in onCreate, so every setter needs the dialog
 * created first, normally by show(); until then the view fields are null. The cancel button
 * cancels the dialog until setCancelListener replaces that handler.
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
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.meltelin.un.tool.util.AppState;

public class ConfirmDialog extends Dialog {

    private Button cancelButton;
    private Button confirmButton;
    private TextView contentText;

    public ConfirmDialog(Context context, int theme){
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.confirm_dialog);
        cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new ConfirmCancelListener(this));
        confirmButton = (Button)findViewById(R.id.confirm);
        contentText = (TextView)findViewById(R.id.content);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretch to the screen width held in AppState; the height stays as the theme gives it.
        lp.width = AppState.screenWidth;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Pushes the edited layout parameters to the window; editing lp alone does not resize it.
        onWindowAttributesChanged(lp);
    }

    public void setConfirmListener(View.OnClickListener listener){
        confirmButton.setOnClickListener(listener);
    }

    public void setContentText(String content){
        contentText.setText(content);
    }

    /**
     * Replaces the default ConfirmCancelListener, so a caller's listener must dismiss or cancel
     * the dialog itself if the dialog should close.
     */
    public void setCancelListener(View.OnClickListener listener){
        cancelButton.setOnClickListener(listener);
    }

    public void setConfirmText(String content){
        confirmButton.setText(content);
    }

    public void setCancelText(String content){
        cancelButton.setText(content);
    }
}

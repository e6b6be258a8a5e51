/*
 * Centred dialog that shows a message with a loading spinner, then a tick and a cancel button once
 * loading ends. setLoading(true) loads and starts the spin animation and hides the cancel button;
 * setLoading(false) clears the animation, shows the tick and reveals the button. Cancelling the
 * dialog, by the back key or the cancel button, runs WaitCancelListener, which stops the stored
 * animation.
 */
package com.obnotec.hdowl.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.meltelin.un.tool.util.AppState;

public class WaitDialog extends Dialog{

    private TextView contentText;
    private Button cancelButton;
    private ImageView loadingImage;
    private Context context;
    /**
     * Package-visible so WaitCancelListener can stop it; null until setLoading(true) runs, and
     * replaced on each such call.
     */
    Animation animation;

    private DialogInterface.OnCancelListener cancelListener =
            new WaitCancelListener(this);

    public WaitDialog(Context context, int theme){
        super(context, theme);
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views exist, so every cancel, including one from the cancel
        // button, stops the animation.
        setOnCancelListener(cancelListener);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.confirm_loading_dialog);
        cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new LoadingCancelButtonListener(this));
        loadingImage = (ImageView)findViewById(R.id.loading_image);
        contentText = (TextView)findViewById(R.id.content);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AppState.screenWidth;
        window.setGravity(Gravity.CENTER);
        onWindowAttributesChanged(lp);
    }


    public void setContentText(String content){
        contentText.setText(content);
    }

    /**
     * Needs the dialog created first, since loadingImage and cancelButton are bound in onCreate.
     */
    public void setLoading(boolean loading){
        if(loading){
            loadingImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.confirm_loading));
            animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
            loadingImage.startAnimation(animation);
            cancelButton.setVisibility(View.GONE);
        } else {
            // The spinning animation stops and the tick shows.
            loadingImage.clearAnimation();
            loadingImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tick));
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

}

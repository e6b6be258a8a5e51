/*
 * Bottom-anchored dialog that lists the given strings as tappable rows under a message, with a
 * cancel button. ListDialogAdapter reads the package-visible items and context fields to build the
 * rows, and the row click handler comes from setItemClickListener. Views are bound in onCreate, so
 * the setters need the dialog created first.
 */
package com.obnotec.hdowl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.meltelin.un.tool.util.AppState;

public class ListDialog extends Dialog {

    private Button cancelButton;
    private ListView listView;
    private TextView contentText;
    /**
     * Row labels, one per list row; read directly by ListDialogAdapter.
     */
    String[] items;
    /**
     * Used by the adapter to build row views and load resources.
     */
    Context context;


    public ListDialog(Context context, int theme, String[] items){
        super(context, theme);
        this.context = context;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.listview_dialog);
        contentText = (TextView)findViewById(R.id.content);
        listView = (ListView)findViewById(R.id.list_view);
        listView.setAdapter(new ListDialogAdapter(this));
        cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new ListDialogCancelListener(this));
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AppState.screenWidth;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        onWindowAttributesChanged(lp);
    }

    /**
     * The listener receives the row position, which indexes into items.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener){
        listView.setOnItemClickListener(listener);
    }

    public void setContentText(String content){
        contentText.setText(content);
    }
}

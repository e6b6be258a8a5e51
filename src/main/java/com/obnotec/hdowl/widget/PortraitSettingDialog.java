/*
 * Dialog that shows a list of portrait settings through PortraitSetAdapter and reports which row
 * the user picks. A row click only counts while the adapter is showing check marks; it then marks
 * the row as selected and tells the registered OnPositionChangeListener. The back button dismisses
 * the dialog. The window is sized to the screen width and to the height below the status bar,
 * pinned to the top.
 */
package com.obnotec.hdowl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.adapter.PortraitSetAdapter;
import com.meltelin.un.tool.util.AppState;

public class PortraitSettingDialog extends Dialog implements AdapterView.OnItemClickListener{

    private Context context;
    private ListView listView;
    private PortraitSetAdapter adapter;
    private RelativeLayout topLayout;
    private RelativeLayout middleLayout;
    private ImageButton backButton;
    private TextView titleText;
    /**
     * Last row chosen through onItemClick; starts at 0.
     */
    private int selectedPosition;
    private OnPositionChangeListener listener;

    public PortraitSettingDialog(Context context, int theme){
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews(){
        setContentView(R.layout.portrait_setting_dialog);
        backButton = (ImageButton)findViewById(R.id.por_set_back);
        titleText = (TextView)findViewById(R.id.por_set_title);
        backButton.setOnClickListener(new PortraitBackListener(this));
        topLayout = (RelativeLayout)findViewById(R.id.top);
        topLayout.setOnClickListener(new DismissClickListener(this));
        middleLayout = (RelativeLayout)findViewById(R.id.middle);
        middleLayout.setOnClickListener(new MiddleDismissClickListener(this));
        adapter = new PortraitSetAdapter(context, null);
        listView = (ListView)findViewById(R.id.por_set_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AppState.screenWidth;
        // Leaves room for the status bar, e.g. a 1920 px screen with a 72 px status bar gives 1848
        // px.
        lp.height = AppState.screenHeight - AppState.statusBarHeight;
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Keeps the row as selectedPosition, marks it as selected in the adapter and redraws the list.
     */
    private void setSelectedPosition(int position){
        this.selectedPosition = position;
        // Guard for calls made before initViews has created the adapter.
        if(adapter != null){
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener){
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while the adapter hides its check marks.
        if(adapter.getShowChecks()){
            // Re-tapping the row the adapter already marks skips the redraw but still notifies the
            // listener.
            if(adapter.getSelectedIndex() != position){
                setSelectedPosition(position);
            }
            if(listener != null){
                // The second argument is the stored selectedPosition, which equals position after
                // setSelectedPosition ran; when the adapter already marked this row, it is
                // whatever was stored before.
                listener.onPositionChanged(position, this.selectedPosition);
            }
        }
    }
}

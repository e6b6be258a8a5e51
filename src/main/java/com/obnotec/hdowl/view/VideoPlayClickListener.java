/*
 * Opens the video player for the page at a fixed position. A damaged file only gets a toast;
 * otherwise the file's index in FilesListManager's video list for the current mode is passed as
 * param_index.
 */
package com.obnotec.hdowl.view;

import android.content.Intent;
import android.view.View;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.manager.FilesListManager;
import com.obnotec.hdowl.widget.TopToast;

class VideoPlayClickListener implements View.OnClickListener {
    private final int position;
    final ImagePagerAdapter adapter;

    VideoPlayClickListener(ImagePagerAdapter adapter_,int position_) {
        adapter = adapter_;
        position = position_;
    }

    @Override
    public void onClick(View v) {
        final FileInfo info = (FileInfo) adapter.items.get(position);
 
    	// A damaged file is not played.
    	if(info.isDamaged()){
    		TopToast.showToast(adapter.activity, adapter.activity.getResources().getString(R.string.file_damage));
    		return;
    	}
    	
        // Stays -1 when mode is neither 0 nor 1, and such a mode still launches
        // HDPlayDevMp4Activity because only mode 0 picks the local player.
        int playIndex = -1;
        if(adapter.activity.mode == 0){
            playIndex = FilesListManager.getInstance().getLocalVideoIndex(info);
        }else if(adapter.activity.mode == 1){
            playIndex = FilesListManager.getInstance().getDevVideoIndex(info);
        }
        Class<?> clazz = adapter.activity.mode == 0?
        		HDPlayMp4Activity.class :HDPlayDevMp4Activity.class ;
        // The intent is built from the adapter's context but started from the activity.
        Intent intent = new Intent(adapter.context, clazz);
        intent.putExtra("param_index", playIndex);
        adapter.activity.startActivity(intent);
    }
}

/*
 * Sends a list tap to the fragment, along with whether the adapter is in edit mode; a tap on a row
 * with no item is only logged.
 */
package com.obnotec.hdowl.view;

import android.view.View;
import android.widget.AdapterView;

import com.obnotec.hdowl.manager.FileInfo;
import com.meltelin.un.tool.util.DebugLog;

class LocalItemClickListener implements AdapterView.OnItemClickListener {
    final FileLocalFragment fragment;

    LocalItemClickListener(FileLocalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FileInfo file =  (FileInfo)fragment.fileAdapter.getItem(position);
        if(file != null) {
            DebugLog.log(1, "HDFileLocalFragment", "Local File onclick position = " + position + " name = " + file.getName());
            // The item is looked up with the raw position, but the fragment gets position - 1 as
            // the index for the show activity.
            fragment.handleItemClick(fragment.fileAdapter.getEditMode(), file, position-1);
        }else{
            DebugLog.log(3, "HDFileLocalFragment",
                    "onChildClick() return file == null!");
        }
    }

}

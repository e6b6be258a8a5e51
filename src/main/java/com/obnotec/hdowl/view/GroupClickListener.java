/*
 * Consumes every group header click by returning true, so tapping a header never collapses or
 * expands its group.
 */
package com.obnotec.hdowl.view;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * 拦截分组点击，分组不折叠
 */
class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    final HDSettingActivity activity;

    GroupClickListener(HDSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
        return true;
    }
}

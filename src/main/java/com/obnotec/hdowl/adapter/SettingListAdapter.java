/*
 * Backs an expandable settings list with parallel arrays indexed by group and then by child. Group
 * rows show the group name and an icon taken from the TypedArray at the group's index. Child rows
 * show a title plus, depending on their tag, either the value text or an on/off switch. A click on
 * a switch goes to the ToggleListener with a "group:child" key and the switch's new state. Every
 * group needs an icon entry, and each groupTags and groupValues row must be at least as long as
 * its groupItems row.
 */
package com.obnotec.hdowl.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.view.ToggleListener;

/**
 * 设置列表适配器：分组名称和图标，每组的项、标记和值
 */
public class SettingListAdapter extends BaseExpandableListAdapter {

	/** Tag of a row that shows an on/off switch; its value is "1" or "0". */
	public static final int TAG_TOGGLE = 1;
	/** Tag of a row that shows its value as text. */
	public static final int TAG_VALUE = 2;

	private LayoutInflater inflater;
	private String[] groupNames;
	private TypedArray groupIcons;
	private String[][] groupItems;
	private int[][] groupTags;
	private String[][] groupValues;
	private ToggleListener toggleListener;

	/**
	 * The arrays are kept as passed, so changes to the values show on the next notifyDataSetChanged.
	 */
	public SettingListAdapter(Context context, String[] groupNames, TypedArray groupIcons,
			String[][] groupItems, int[][] groupTags, String[][] groupValues) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groupNames = groupNames;
		this.groupIcons = groupIcons;
		this.groupItems = groupItems;
		this.groupTags = groupTags;
		this.groupValues = groupValues;
	}

	public void setToggleListener(ToggleListener toggleListener) {
		this.toggleListener = toggleListener;
	}

	@Override
	public int getGroupCount() {
		// The group count comes from groupNames alone, so groupIcons and the item, tag and value
		// arrays need at least this many entries.
		return groupNames.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupItems[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupItems[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		ToggleItemHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.setting_group_item, parent, false);
			holder = new ToggleItemHolder();
			holder.icon = (ImageView) view.findViewById(R.id.setting_group_icon);
			holder.title = (TextView) view.findViewById(R.id.setting_group_name);
			view.setTag(holder);
		} else {
			// A recycled group view carries the holder made when it was inflated, so the
			// findViewById lookups run once per view.
			holder = (ToggleItemHolder) view.getTag();
		}
		holder.icon.setImageDrawable(groupIcons.getDrawable(groupPosition));
		holder.title.setText(groupNames[groupPosition]);
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		final ToggleItemHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.setting_child_item, parent, false);
			holder = new ToggleItemHolder();
			holder.background = (RelativeLayout) view.findViewById(R.id.setting_item_bg);
			holder.title = (TextView) view.findViewById(R.id.setting_item_title);
			holder.size = (TextView) view.findViewById(R.id.setting_item_size);
			holder.toggle = (ToggleButton) view.findViewById(R.id.setting_item_toggle);
			view.setTag(holder);
		} else {
			holder = (ToggleItemHolder) view.getTag();
		}
		int tag = groupTags[groupPosition][childPosition];
		String value = groupValues[groupPosition][childPosition];
		holder.title.setText(groupItems[groupPosition][childPosition]);
		// A tag other than TAG_VALUE or TAG_TOGGLE hides both, leaving only the title.
		holder.size.setVisibility(tag == TAG_VALUE ? View.VISIBLE : View.GONE);
		holder.size.setText(value);
		holder.toggle.setVisibility(tag == TAG_TOGGLE ? View.VISIBLE : View.GONE);
		// Only the exact string "1" checks the switch; "0", null or any other value leaves it off.
		holder.toggle.setChecked("1".equals(value));
		// The key "group:child" tells the listener which switch was turned.
		holder.toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toggleListener != null) {
					// ToggleButton flips its state before calling the click listener, so isChecked
					// is already the new state. For example, group 1, child 2 turned on gives
					// onToggle("1:2", true).
					toggleListener.onToggle(groupPosition + ":" + childPosition, holder.toggle.isChecked());
				}
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

/*
 * Shows a fixed array of tip strings as rows in a single-choice list. Each row has the tip text
 * and a check image. getView reuses a row's PortraitItemHolder through its tag. It marks the row
 * at selectedIndex with the ticked drawable and every other row with the unticked one. Callers set
 * the selection with setSelectedIndex and must redraw the list so the change shows. The two
 * drawables are loaded once in the constructor and shared by all rows.
 */
package com.obnotec.hdowl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotec.hdowl.R;

public class PortraitSetAdapter extends BaseAdapter implements OnClickListener {

	private String[] items;
	private LayoutInflater inflater;
	/**
	 * -1 matches no row position, so no row starts as selected.
	 */
	private int selectedIndex = -1;
	private Drawable checkedDrawable;
	private Drawable uncheckedDrawable;
	private PortraitItemHolder holder;
	/**
	 * Starts true; when it is false, getView hides the check image of every row.
	 */
	private boolean showChecks = true;


	/**
	 * @param context
	 * @param items Tip字符串组
	 */
	public PortraitSetAdapter(Context context, String[] items) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		checkedDrawable = context.getResources().getDrawable(R.drawable.video_por_wb_tick);
		uncheckedDrawable = context.getResources().getDrawable(R.drawable.video_por_wb_tickness);
	}
	
	/**
	 * 获取当前选中的tag
	 * @return
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * 设置当前布局选中的tag
	 * @param selectedIndex
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * 是否显示选中的标志
	 * @return
	 */
	public boolean getShowChecks() {
		return showChecks;
	}

	/**
	 * 获取可选实体的数量
	 */
	@Override
	public int getCount() {
		// A null array gives a count of zero, so getView is not called for it.
		return  items != null ? items.length : 0;
	}

	/**
	 * 获取第i项Item
	 */
	@Override
	public Object getItem(int position) {
		// Always returns null, so callers must read tips through the array they passed in.
		return null;
	}

	/**
	 * 获取第i项ID
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 填充第i项的数据
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		holder = null;
		if (null == view) {
			view = inflater.inflate(R.layout.portrait_set_child_item, null);
			holder = new PortraitItemHolder();
			holder.tip = (TextView) view.findViewById(R.id.por_set_item_tip);
			holder.check = (ImageView) view.findViewById(R.id.por_set_item_check);
			view.setTag(holder);
		} else {
			holder = (PortraitItemHolder) view.getTag();
		}
		
		// When the array is empty there is no row whose text needs setting.
		if (items.length > 0) {
			holder.tip.setText(items[position]);
		}
		
		//显示选中的标记
		if (showChecks) {
			// View.setBackground needs API 16, which is why the method suppresses the NewApi lint
			// check; the unticked drawable is set first so that a recycled row loses an old tick.
			holder.check.setBackground(uncheckedDrawable);

			if (selectedIndex == position) {
				holder.check.setBackground(checkedDrawable);
			}
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onClick(View v) {

	}

}

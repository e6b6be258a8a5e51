/*
 * Shows guide pages in an HSScrollLayout with one indicator image per page. The disabled indicator
 * marks the current page, and page changes move that mark through selectIndicator. The start
 * button is handled by startClickListener. Leaving by back takes two presses: the first shows a
 * toast and queues a delayed message to handler, and the second finishes the activity.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.ActivityStack;
import com.obnotec.hdowl.widget.HSScrollLayout;
import com.obnotec.hdowl.widget.OnPageChangeListener;
import com.obnotec.hdowl.widget.TopToast;

public class HDGuideActivity extends Activity implements
		OnPageChangeListener {
	private HSScrollLayout scrollLayout;
	private LinearLayout indicatorLayout;
	private Button startButton;
	private ImageView[] indicators;
	private int pageCount;
	private int currentPage;
	private final int exitHintDelayWhat;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	int backPressCount;

	@SuppressLint("HandlerLeak")
	public HDGuideActivity() {
		exitHintDelayWhat = 1002;
		handler = new GuideHandler(this);
		backPressCount = 0;
		startClickListener = new GuideStartClickListener(
				this);
	}

	private void initViews() {
		scrollLayout = (HSScrollLayout) findViewById(R.id.guide_scroll_layout);
		indicatorLayout = (LinearLayout) findViewById(R.id.guide_indicator_layout);
		startButton = (Button) findViewById(R.id.guide_start_btn);
		startButton.setOnClickListener(startClickListener);
		// Requires at least one page and, in indicatorLayout, one ImageView per page in the same
		// order.
		pageCount = scrollLayout.getChildCount();
		indicators = new ImageView[pageCount];
		for (int i = 0; i < pageCount; i++) {
			indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
			indicators[i].setEnabled(true);
			indicators[i].setTag(Integer.valueOf(i));
		}
		currentPage = 0;
		indicators[currentPage].setEnabled(false);
		scrollLayout.setPageChangeListener(this);
	}

	private void selectIndicator(int selectPage) {
		// Out-of-range pages are ignored. Moving from page 0 to page 2 re-enables indicator 0,
		// disables indicator 2 and stores 2.
		if (selectPage < 0 || selectPage > pageCount - 1) {
			return;
		}
		if (currentPage != selectPage) {
			indicators[currentPage].setEnabled(true);
			indicators[selectPage].setEnabled(false);
			currentPage = selectPage;
		}
	}

	@Override
	public void onPageSelected(int selectPage) {
		selectIndicator(selectPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		setContentView(R.layout.activity_guide);
		initViews();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy()
	{
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			// Only initial presses count, not key repeats. The first press shows the toast, queues
			// exitHintDelayWhat for 2000 ms and returns without calling super; the second press
			// calls finish.
			backPressCount++;
			if (backPressCount == 2) {
				finish();
			} else {
				if (backPressCount == 1) {
					TopToast.showToast(this,
							getResources().getString(R.string.back_click_toast));
					handler.sendEmptyMessageDelayed(
							exitHintDelayWhat, 2000L);
					return false;
				}
			}
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	private View.OnClickListener startClickListener;
}

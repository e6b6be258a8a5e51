/*
 * Keeps one process-wide list of open activities, filled by pushActivity in push order.
 * removeActivity finishes one activity and drops it from the list. finishAllExcept finishes every
 * other live entry and then keeps only the spared one. The list is created on the first push.
 */
package com.obnotec.hdowl.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ActivityStack {
	private List activities;
	private static ActivityStack instance;

	private ActivityStack() {
	}
	
	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}
	
	@SuppressLint("NewApi")
	public void removeActivity(Activity activity) {
		if (activity != null) {
			// finish() is called only above JELLY_BEAN because isDestroyed needs a later API
			// level; on older versions the entry is just dropped without being finished.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && !activity.isDestroyed()) {
				activity.finish();
			}
			activities.remove(activity);
		}
	}
	
	public void pushActivity(Activity activity) {
		if (activities == null) {
			activities = new Stack();
		}
		activities.add(activity);
	}
	
	@SuppressLint("NewApi")
	public void finishAllExcept(Activity activity) {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity next = iterator.next();
			// Every live activity but the given one is finished; null spares none.
			if (next != null && next != activity && !next.isDestroyed()) {
				next.finish();
			}
		}
		// The list keeps only the spared activity.
		activities.retainAll(Collections.singletonList(activity));
	}
	
}

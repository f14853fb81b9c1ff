/*
 * Keeps a process-wide list of activities so the app can close every registered screen at once.
 * Screens such as main and login add themselves in onCreate, and exit finishes each one in
 * insertion order and then empties the list.
 */
package com.jaldevia.spublic;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，退出程序时全部关闭
 */
public class AppClose {
	private List<Activity> activityList = new LinkedList<Activity>();
	private static AppClose instance;

	private AppClose() {
	}

	public static AppClose getInstance() {
		if (instance == null) {
			instance = new AppClose();
		}
		return instance;
	}

	// 添加界面
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有界面
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}

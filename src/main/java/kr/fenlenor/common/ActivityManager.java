/*
 * Keeps one process-wide list of open activities behind a lazily created singleton; BaseActivity
 * adds and removes itself, and callers get the live list itself, not a copy.
 */
package kr.fenlenor.common;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityManager {
	
	private static ActivityManager instance = null;
	
	private ArrayList<Activity> activityList = new ArrayList<Activity>();
	
	public static ActivityManager getInstance(){
		if(instance==null){
			instance = new ActivityManager();
		}
		
		return instance;
	}
	
	private ActivityManager(){
	}
	
	// 열려있는 Activity 목록
	public ArrayList<Activity> getActivityList(){
		return activityList;
	}
	
}

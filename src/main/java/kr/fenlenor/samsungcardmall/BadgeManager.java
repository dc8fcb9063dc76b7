/*
 * Forwards menu badge updates to every open Type2Activity, found in the activity list of the
 * ActivityManager singleton. The static am field is set only by the private constructor, so
 * getInstance must run before setMenuBadgeCount.
 */
package kr.fenlenor.samsungcardmall;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import kr.fenlenor.common.ActivityManager;

public class BadgeManager {
	
	private static BadgeManager instance = null;
	
	private static ActivityManager am = null;
	
	public static BadgeManager getInstance(){
		if(instance==null){
			instance = new BadgeManager();
		}
		
		return instance;
	}
	
	private BadgeManager(){
		am = ActivityManager.getInstance();
	}
	
	
	public static void setMenuBadgeCount(String menu, String badge){
		
		ArrayList<Activity> list = am.getActivityList();
		for (Activity activity : list) {
			Log.d("---------------", activity.getClass().getName());
			// The class must match exactly, so a subclass of Type2Activity gets no badge.
			if(activity.getClass().equals(Type2Activity.class)){
				((Type2Activity)activity).setMenuBadge(menu, badge);
			}
		}
		
	}
	
}

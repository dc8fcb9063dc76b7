/*
 * Base for screens that are kept in the shared ActivityManager list from onCreate to onDestroy, so
 * that any screen can finish all of them or restart at MainActivity.
 */
package kr.fenlenor.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.fenlenor.samsungcardmall.MainActivity;

public class BaseActivity extends Activity {
	
	protected ActivityManager am = ActivityManager.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		am.getActivityList().add(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		am.getActivityList().remove(this);
	}
	
	// 열려있는 모든 Activity를 종료한다.
	public void finishAllActivity(){
		for (Activity activity : am.getActivityList()) {
			activity.finish();
		}
	}
	
	// 모든 Activity를 종료하고 첫 화면부터 다시 시작한다.
	public void restartFirstActivity(){
		// Finishing first and then starting MainActivity leaves the new MainActivity as the only
		// listed screen once the finished ones are destroyed.
		finishAllActivity();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
}

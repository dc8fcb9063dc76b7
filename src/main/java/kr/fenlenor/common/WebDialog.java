/*
 * Shows the dialogs that answer a page's JavaScript alert and confirm, and settles the page's
 * JsResult from the user's choice.
 */
package kr.fenlenor.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;

public class WebDialog {
	
	/**
	 * Both ways out of the alert settle result: the button confirms it and backing out cancels it.
	 */
	public static void alert(Context context, String sTitle, String sMsg, final JsResult result){
		new AlertDialog.Builder(context)
		.setTitle(sTitle)
		.setMessage(sMsg)
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dlg, int which) {
				result.confirm();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dlg) {
				result.cancel();
			}
		})
		.show();
	}
	
	/**
	 * Only the positive button confirms; the negative button and cancelling the dialog both
	 * cancel, so the page's confirm() gets false for them.
	 */
	public static void confirm(Context context, String sTitle, String sMsg, final JsResult result){
		new AlertDialog.Builder(context)
		.setTitle(sTitle)
		.setMessage(sMsg)
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dlg, int which) {
				result.confirm();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dlg, int which) {
				result.cancel();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dlg) {
				result.cancel();
			}
		})
		.show();
	}

}

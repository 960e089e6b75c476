/*
 * Shows an alert dialog with a title and a message, and with either one positive button or a
 * positive and a negative button, each running its listener when pressed.
 */
package com.zy.ldys.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框。
 */
public final class Tools {

	public static void MyDialog(Context act, String title, String message,
			String button, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(act).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener).show();
	}

	/**
	 * AlertDialog dismisses itself after either button's listener runs.
	 */
	public static void MyDialog(Context act, String title, String message,
			String button1, String button2,
			DialogInterface.OnClickListener listener1,
			DialogInterface.OnClickListener listener2) {
		new AlertDialog.Builder(act).setTitle(title).setMessage(message)
				.setPositiveButton(button1, listener1)
				.setNegativeButton(button2, listener2).show();
	}
}

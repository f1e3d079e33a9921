package com.sybetro.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sybetro.dao.Settings;

/**
 * App-wide state and the dialogs, toasts and log shared by the screens.
 */
public class Util {

	/**
	 * The one settings record, loaded when the app starts.
	 */
	public static Settings settings;
	/**
	 * The last order My Boxes was sorted by; null until the first sort.
	 */
	public static BoxListSortType lastSort;

	public static void log(String msg) {
		Log.d("sybetro", msg);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void alert(Context context, String msg) {
		new SweetAlertDialog(context).setTitleText("").setContentText(msg).show();
	}

	public static SweetAlertDialog buildProgressDialog(Context context, String msg) {
		SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE).setTitleText(msg);
		dialog.setCancelable(false);
		return dialog;
	}

	public static String getDropboxEmail(Context context) {
		return DropboxUtil.prefs(context).getString(DropboxUtil.EMAIL, null);
	}

	public static void startTextPrompt(View view, String prompt, String value, String buttonText, CallbackWithResult callback) {
		startTextPrompt(view, prompt, value, buttonText, callback, false);
	}

	/**
	 * Asks for one line of text, pre-filled with value; the button hands the typed text to the
	 * callback. The password flag masks the typing.
	 */
	public static void startTextPrompt(View view, String prompt, String value, String buttonText, final CallbackWithResult callback, boolean password) {
		final EditText input = new EditText(view.getContext());
		input.setSingleLine(true);
		input.setText(value);
		if (password) {
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		new AlertDialog.Builder(view.getContext())
				.setTitle(prompt)
				.setView(input)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.method(input.getText().toString());
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	public static void sweetAlertNormal(Context context, String msg, SweetAlertDialog.OnSweetClickListener okListener) {
		new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setTitleText("").setContentText(msg)
				.setConfirmClickListener(okListener).show();
	}

	/**
	 * One OK button runs okListener; closeListener runs when the dialog is cancelled.
	 */
	public static void sweetAlertSuccess(Context context, String msg, SweetAlertDialog.OnSweetClickListener okListener, final SweetAlertDialog.OnSweetClickListener closeListener) {
		final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText("")
				.setContentText(msg).setConfirmClickListener(okListener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				closeListener.onClick(dialog);
			}
		});
		dialog.show();
	}

	/**
	 * The listeners follow the button texts in order: the first button runs the first listener.
	 */
	public static void sweetAlertConfirm(Context context, String msg, String firstText, String secondText, SweetAlertDialog.OnSweetClickListener first, SweetAlertDialog.OnSweetClickListener second) {
		twoButtons(context, SweetAlertDialog.NORMAL_TYPE, msg, firstText, secondText, first, second);
	}

	public static void sweetAlertQuestion(Context context, String msg, String firstText, String secondText, SweetAlertDialog.OnSweetClickListener first, SweetAlertDialog.OnSweetClickListener second) {
		twoButtons(context, SweetAlertDialog.NORMAL_TYPE, msg, firstText, secondText, first, second);
	}

	public static void sweetAlertWarn(Context context, String msg, String firstText, String secondText, SweetAlertDialog.OnSweetClickListener first, SweetAlertDialog.OnSweetClickListener second) {
		twoButtons(context, SweetAlertDialog.WARNING_TYPE, msg, firstText, secondText, first, second);
	}

	public static void sweetAlertWarnAndConfirm(Context context, String msg, String firstText, String secondText, SweetAlertDialog.OnSweetClickListener first, SweetAlertDialog.OnSweetClickListener second) {
		twoButtons(context, SweetAlertDialog.WARNING_TYPE, msg, firstText, secondText, first, second);
	}

	/**
	 * The first button is the dialog's left (cancel) one, the second its right (confirm) one.
	 */
	private static void twoButtons(Context context, int type, String msg, String firstText, String secondText, SweetAlertDialog.OnSweetClickListener first, SweetAlertDialog.OnSweetClickListener second) {
		new SweetAlertDialog(context, type).setTitleText("").setContentText(msg)
				.setCancelText(firstText).setCancelClickListener(first)
				.setConfirmText(secondText).setConfirmClickListener(second)
				.showCancelButton(true).show();
	}
}

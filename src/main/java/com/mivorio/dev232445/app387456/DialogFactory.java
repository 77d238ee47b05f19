/*
 * Builds an alert-style error dialog with a fixed icon, title and message; its OK button has no
 * listener, so tapping it only dismisses the dialog.
 */
package com.mivorio.dev232445.app387456;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the screens' error dialog, their managed dialog 0.
 */
public final class DialogFactory {
	private DialogFactory() {
	}

	public static Dialog create(Activity activity) {
		return new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.error_dialog_title).setMessage(R.string.error_dialog_message)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}

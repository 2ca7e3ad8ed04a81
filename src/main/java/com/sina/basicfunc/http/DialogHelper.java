/*
 * Shows a cancelable alert dialog with a title, a message and buttons that only dismiss it.
 */
package com.sina.basicfunc.http;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogHelper
{
	public static void showMessageDialog(Context ctx, String title, String msg)
	{
		String[] btns = { "确定" };

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msg);
		builder.setCancelable(true);
		// The cases fall through, so three labels would add neutral, negative and positive
		// buttons; with the one label here only the positive button is set.
		switch (btns.length) {
		case 3:
			builder.setNeutralButton(btns[2], null);
		case 2:
			builder.setNegativeButton(btns[1], null);
		case 1:
			builder.setPositiveButton(btns[0], null);
			break;
		case 0:
			builder.setPositiveButton(android.R.string.ok, null);
		}

		builder.show();
	}
}

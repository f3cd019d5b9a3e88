/*
 * Builds and shows alert dialogs: a single-choice list whose taps are passed on to an optional
 * listener, and a yes/no confirmation whose positive button runs the caller's listener.
 */
package com.rallador.assistant.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rallador.assistant.R;

/**
 * 弹出层
 */
public class DialogUtil {

	/**
	 * 单选选择
	 */
	public static void showSingleChoiceDialog(Context context, CharSequence[] items, int checkedItem,
			final DialogInterface.OnClickListener onChoiceListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The title is fixed whatever the items are. Tapping an item does not close the dialog,
		// and a null listener makes taps do nothing beyond the selection.
		builder.setTitle("选择字体大小").setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (onChoiceListener != null) {
					onChoiceListener.onClick(dialogInterface, i);
				}

			}
		});
		builder.show();
	}

	/**
	 * 用户确认
	 */
	public static void showConfirmDialog(Context context, String title,
			final DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(title);
		builder.setIcon(R.drawable.dialog_small_icon);
		// A null listener means the negative button only closes the dialog.
		builder.setNegativeButton("取消", null);
		// Only the positive button reaches the caller's listener.
		builder.setPositiveButton("确定", onClickListener);
		builder.show();
	}

}

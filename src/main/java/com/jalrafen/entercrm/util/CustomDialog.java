/*
 * Builds a loading dialog from the loading_dialog layout, with a spinning image and the given
 * message, shows it, and returns it. The caller later closes it with DismissDialog. DismissDialog
 * ignores a null or hidden dialog, so it can be called even when showDialog never ran.
 */
package com.jalrafen.entercrm.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrafen.entercrm.R;

/**
 * 加载中对话框：旋转的图片和提示文字
 */
public class CustomDialog {

	public static Dialog showDialog(Context context, String msg, boolean cancelable) {
		View view = View.inflate(context, R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		((TextView) view.findViewById(R.id.tipTextView)).setText(msg);

		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// When cancelable is false, the back key cannot close the dialog, so it stays until
		// DismissDialog is called.
		dialog.setCancelable(cancelable);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	public static void DismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

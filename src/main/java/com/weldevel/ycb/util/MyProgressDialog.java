package com.weldevel.ycb.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.ycb.R;

/**
 * The one-argument constructor sets the layout; with the other, call setDialog() before showing,
 * or the loading image and message views do not exist.
 */
public class MyProgressDialog extends Dialog {
	private MyProgressDialog dialog;

	public MyProgressDialog(Context context) {
		// 自定义样式
		super(context, R.style.CustomProgressDialog);
		dialog = this;
		setDialog();
	}

	/**
	 * Sets dialog, which onWindowFocusChanged, setTitle and setMessage depend on, but not the
	 * layout.
	 */
	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		dialog = this;
	}

	/**
	 * 设置提示框
	 */
	public void setDialog() {
		setContentView(R.layout.activity_my_progress_dialog);
		Window window = getWindow();
		LayoutParams p = window.getAttributes();
		p.gravity = Gravity.CENTER;
	}

	/**
	 * Started here because an AnimationDrawable cannot run before its window is attached.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (dialog != null) {
			ImageView imageView = (ImageView) dialog
					.findViewById(R.id.loadingImageView);
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView
					.getBackground();
			animationDrawable.start();

		}
	}

	public MyProgressDialog setTitle(String strTitle) {
		dialog.setTitle((CharSequence) strTitle);
		return dialog;
	}

	/**
	 * setMessage 提示内容
	 */
	public MyProgressDialog setMessage(String strMessage) {
		// This is null before setDialog(), in which case the text is skipped.
		TextView tvMsg = (TextView) this.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return dialog;
	}
}

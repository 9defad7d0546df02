/*
 * Dialog with no title bar that shows the layout resource given to its constructor.
 */
package com.weldevel.ycb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public class CustomFenceDialog extends Dialog {
	private int layout;
	public CustomFenceDialog(Context context, int layout) {
		super(context);
		this.layout = layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which is the order the window requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(this.layout);
	}
}

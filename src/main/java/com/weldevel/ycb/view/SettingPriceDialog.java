/*
 * Dialog with no title bar that shows the layout resource passed to the two-argument constructor
 * once it is created.
 */
package com.weldevel.ycb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public class SettingPriceDialog extends Dialog {
	private int layout;

	public SettingPriceDialog(Context context) {
		super(context);
	}

	public SettingPriceDialog(Context context, int layout) {
		super(context);
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the feature request to apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(this.layout);
	}

}

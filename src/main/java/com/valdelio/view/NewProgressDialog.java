/*
 * Builds a dialog from a fixed style and layout; createDialog is the way to get one with content.
 * The plain constructor sets no content view, and both the image lookup in onStart and the message
 * lookup in setMessage depend on that layout.
 */
package com.valdelio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelio.R;

/**
 * A small waiting dialog: a turning image and a message.
 */
public class NewProgressDialog extends Dialog {

	public NewProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static NewProgressDialog createDialog(Context context) {
		NewProgressDialog dialog = new NewProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.progressdialog);
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ImageView image = (ImageView) findViewById(R.id.loadingImageView);
		// The animation restarts every time the dialog is shown, because onStart runs on each show
		// rather than once at creation.
		image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
	}

	public NewProgressDialog setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
		// Returning the dialog lets a caller set the message and then call show in one chain.
		return this;
	}
}

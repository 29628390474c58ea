/*
 * Builds a loading dialog with an optional message, stretches it to the full display width, and
 * shows it on the spot, so create() returns a dialog that is already visible. The Builder collects
 * the options and create() applies them. When the dialog can be cancelled, a cancel runs the
 * builder's listener, then marks the dialog as cancelled for isCanceled(), then dismisses it.
 */
package com.welrito.buytime.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrito.buytime.BuyTimeApplication;
import com.welrito.buytime.R;

public class CustomLoadingDialog extends AlertDialog {

	/**
	 * Set to true only by the cancel callback installed in create(), and read back through
	 * isCanceled().
	 */
	private boolean mIsCanceled;

	public CustomLoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	private CustomLoadingDialog(Context context) {
		super(context);
	}

	final void setCanceled(boolean canceled) {
		mIsCanceled = canceled;
	}

	/**
	 * Lets callers dismiss a reference that may still be null without checking it first.
	 */
	public static void dismiss(CustomLoadingDialog progresDialog) {
		if (progresDialog != null) {
			progresDialog.dismiss();
		}
	}

	public boolean isCanceled() {
		return mIsCanceled;
	}

	public static class Builder {

		private String message;
		private Context context;
		private boolean canCancel = true;
		/**
		 * Package-private. It is invoked from the dialog's cancel callback only when canCancel is
		 * true.
		 */
		OnCancelListener cancelListener;
		private boolean canceledOnTouchOutside = false;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String msg) {
			this.message = msg;
			return this;
		}

		public Builder setCanCancel(boolean canCancel) {
			this.canCancel = canCancel;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}

		public CustomLoadingDialog create() {
			final CustomLoadingDialog progressDialog = new CustomLoadingDialog(
					context, R.style.LoadingDialog);
			progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			progressDialog.setCancelable(canCancel);
			// When canCancel is false no cancel callback is installed, so a listener set on the
			// builder is never called.
			if (canCancel) {
				progressDialog
						.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (cancelListener != null) {
									cancelListener.onCancel();
								}
								// The flag is set after the user callback runs, so the listener
								// still sees isCanceled() return false while it runs.
								progressDialog.setCanceled(true);
								progressDialog.dismiss();
							}
						});
			}
			// The custom layout is set after show(), so it replaces the content the AlertDialog
			// builds when it is first shown.
			progressDialog.show();
			progressDialog.setContentView(R.layout.activity_dialog_progress);

			WindowManager windowManager = (WindowManager) BuyTimeApplication
					.getInstance().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = progressDialog.getWindow()
					.getAttributes();
			// The width becomes the full default display width in pixels. The height stays at
			// whatever the window attributes already hold.
			lp.width = display.getWidth();
			progressDialog.getWindow().setAttributes(lp);
			// A null or empty message leaves the message view as the layout defines it. Only a
			// non-empty message makes the view visible and sets its text.
			if (TextUtils.isEmpty(message)) {
			} else {
				progressDialog.findViewById(R.id.text_dialog_progress_msg)
						.setVisibility(View.VISIBLE);
				TextView load = (TextView) progressDialog
						.findViewById(R.id.text_dialog_progress_msg);
				load.setText(message);
			}

			return progressDialog;
		}
	}

	public interface OnCancelListener {
		void onCancel();
	}
}

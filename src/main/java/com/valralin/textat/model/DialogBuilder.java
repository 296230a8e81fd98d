/*
 * Abstract builder for custom dialogs: the chainable setters only record text, listeners and
 * flags, and create() later hands them to subclass hooks that supply the Dialog, inflate the
 * layout and fill in its title and message. The inflated layout must contain views with the
 * positive, negative and close button ids that setDialogBtn looks up. The layout view and the
 * built Dialog are shared between create, setContent and setDialogBtn, and getDialog returns the
 * Dialog after create has run.
 */
package com.valralin.textat.model;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valralin.textat.R;

public abstract class DialogBuilder {
	private final Context context;
	private String title;
	private String message;
	private String positiveBtnText;
	private String negativeBtnText;
	private DialogInterface.OnClickListener positiveButtonClickListener;
	private DialogInterface.OnClickListener negativeButtonClickListener;
	private DialogInterface.OnCancelListener cancelButtonClickListener;
	private DialogInterface.OnClickListener closeButtonClickListener;
	private Dialog dialog;
	private boolean cancelable;
	/**
	 * Null means create() asks the subclass to inflate a layout, and a view passed to
	 * setContentView is used as it is.
	 */
	private View contentView = null;

	public DialogBuilder(Context context) {
		this.context = context;
		// Dialogs can be cancelled by default until setCancelable(false) is called.
		this.cancelable = true;
	}

	public DialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public DialogBuilder setMessage(int message) {
		// getText returns a CharSequence, so this cast holds only for plain-text resources, and
		// the same applies to the other int overloads.
		this.message = (String) context.getText(message);
		return this;
	}

	public DialogBuilder setTitle(int title) {
		this.title = (String) context.getText(title);
		return this;
	}

	public DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public DialogBuilder setContentView(View v) {
		this.contentView = v;
		return this;
	}

	public DialogBuilder setCancelable(boolean cancel) {
		this.cancelable = cancel;
		return this;
	}

	public DialogBuilder setOnCancelListener(
			DialogInterface.OnCancelListener onCancelListener) {
		this.cancelButtonClickListener = onCancelListener;
		return this;
	}

	public DialogBuilder setPositiveButton(int positiveButtonText,
			DialogInterface.OnClickListener listener) {
		this.positiveBtnText = (String) context.getText(positiveButtonText);
		this.positiveButtonClickListener = listener;
		return this;
	}

	public DialogBuilder setPositiveButton(String positiveButtonText,
			DialogInterface.OnClickListener listener) {
		this.positiveBtnText = positiveButtonText;
		this.positiveButtonClickListener = listener;
		return this;
	}

	public DialogBuilder setNegativeButton(int negativeButtonText,
			DialogInterface.OnClickListener listener) {
		this.negativeBtnText = (String) context.getText(negativeButtonText);
		this.negativeButtonClickListener = listener;
		return this;
	}

	public DialogBuilder setNegativeButton(String negativeButtonText,
			DialogInterface.OnClickListener listener) {
		this.negativeBtnText = negativeButtonText;
		this.negativeButtonClickListener = listener;
		return this;
	}

	public DialogBuilder setCloseButton(DialogInterface.OnClickListener listener) {
		this.closeButtonClickListener = listener;
		return this;
	}

	/**
	 * The steps run in a fixed order. The subclass Dialog is created first, and the layout is
	 * inflated unless setContentView gave one. Then the title and content are filled into the
	 * layout, and the buttons are wired to that same Dialog. After that the layout is set as the
	 * dialog's content, and the cancel flags are applied last.
	 */
	public Dialog create() {
		dialog = setDialog();
		if (contentView == null) {
			contentView = setLayoutInflater();
		}
		dialog.addContentView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setTitleLayout(title, contentView);
		setContent(contentView, message);
		setDialogBtn(dialog, contentView);
		dialog.setContentView(contentView);
		dialog.setCancelable(cancelable);
		// A null listener is passed on when none was set.
		dialog.setOnCancelListener(cancelButtonClickListener);
		return dialog;
	}
	
	/**
	 * Returns null until create() has run.
	 */
	public Dialog getDialog() {
		return dialog;
	}
	
	/**
	 * create() stores the returned Dialog, and every button listener reports that Dialog.
	 */
	public abstract Dialog setDialog();
	
	/**
	 * Called only when no view was supplied, and the returned view must hold the button ids used
	 * in setDialogBtn.
	 */
	public abstract View setLayoutInflater();
	
	public abstract void setTitleLayout(String title, View layout);
	
	public abstract void setContentLayout(View v);
	
	/**
	 * Used when a message was set. The one-argument overload covers the case where no message was
	 * set.
	 */
	public abstract void setContentLayout(View layout, String msg);
		
	/**
	 * The branch follows the builder's own message field, not the msg argument. Because create()
	 * passes that field, setMessage("Hi") leads to setContentLayout(layout, "Hi"), and with no
	 * message it leads to setContentLayout(layout).
	 */
	public void setContent(View layout, String msg) {
		// This repeats create()'s lazy inflation, so the view also exists when the method is
		// called outside create().
		if (contentView == null) {
			contentView = setLayoutInflater();
		}
		if (message == null) {
			setContentLayout(layout);
		} else {
			setContentLayout(layout, msg);
		}
	}
	
	/**
	 * A button is touched only when its text was set, so any other button keeps the visibility the
	 * layout gives it.
	 */
	public void setDialogBtn(final Dialog dialog, View layout) {
		if (positiveBtnText != null) {
			Button positiveBtn = (Button) layout
					.findViewById(R.id.dialog_positive_btn);
			positiveBtn.setVisibility(View.VISIBLE);
			positiveBtn.setText(positiveBtnText);
			// Without a listener the button shows its text, but no click handler is set on it.
			if (positiveButtonClickListener != null) {
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the Dialog handed in, together with the standard positive code.
						// Nothing here dismisses the dialog.
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
		}
		if (negativeBtnText != null) {
			Button negativeBtn = (Button) layout
					.findViewById(R.id.dialog_negative_btn);
			negativeBtn.setVisibility(View.VISIBLE);
			negativeBtn.setText(negativeBtnText);
			if (negativeButtonClickListener != null) {
				negativeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
		}
		// The close view is looked up only when a listener exists, and its clicks report
		// BUTTON_NEUTRAL.
		if (closeButtonClickListener != null) {
			layout.findViewById(R.id.dialog_close_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
				}
			});
		}
	}
}

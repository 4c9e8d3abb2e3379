/*
 * Shows a message with up to two buttons as a support DialogFragment. The nested builder writes
 * the text, button labels and listeners straight into one fragment instance, and show() attaches
 * that fragment to the activity. onCreateDialog later reads those fields to build the AlertDialog.
 */
package es.obdato.qvolslleida.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * A yes/no question shown through the activity's support fragment manager.
 */
public class QuestionDialogFragment extends DialogFragment {

	private String message;
	private int positiveText;
	private DialogInterface.OnClickListener positiveListener;
	private int negativeText;
	private DialogInterface.OnClickListener negativeListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message);
		// A label of 0 leaves that button out, so a dialog built with setMessage alone has no
		// buttons.
		if (positiveText != 0) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (negativeText != 0) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		return builder.create();
	}

	public static class QuestionDialogFragmentBuilder {

		private final Context context;
		/**
		 * Made when the builder is made, so every setter call edits this same fragment before
		 * show().
		 */
		private final QuestionDialogFragment fragment = new QuestionDialogFragment();

		public QuestionDialogFragmentBuilder(Context context) {
			this.context = context;
		}

		public QuestionDialogFragmentBuilder setMessage(String message) {
			fragment.message = message;
			return this;
		}

		public QuestionDialogFragmentBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			fragment.positiveText = text;
			fragment.positiveListener = listener;
			return this;
		}

		public QuestionDialogFragmentBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			fragment.negativeText = text;
			fragment.negativeListener = listener;
			return this;
		}

		public QuestionDialogFragment show() {
			// The builder's context must be a FragmentActivity or this cast fails; the tag is the
			// class's simple name, "QuestionDialogFragment".
			fragment.show(((FragmentActivity) context).getSupportFragmentManager(), QuestionDialogFragment.class.getSimpleName());
			return fragment;
		}
	}
}

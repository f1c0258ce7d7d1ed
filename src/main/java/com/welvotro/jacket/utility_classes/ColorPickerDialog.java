/*
 * A dialog that shows a ColorPickerView preset to a given colour, with OK and Cancel buttons. OK
 * reads the view's current colour and passes it to the listener given at construction; Cancel
 * closes the dialog without calling it.
 */
package com.welvotro.jacket.utility_classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ColorPickerDialog extends AlertDialog {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private final OnColorSelectedListener listener;
	private ColorPickerView colorView;

	public ColorPickerDialog(Context context, int colorPreselected, OnColorSelectedListener listener) {
		super(context);

		this.listener = listener;

		RelativeLayout root = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Kept in a field so the button handler can read its colour when OK is pressed.
		colorView = new ColorPickerView(context);
		colorView.setColor(colorPreselected);

		root.addView(colorView, layoutParams);
		
		// buttonListener is declared below, but instance field initialisers run before the
		// constructor body, so it is already set here.
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), buttonListener);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), buttonListener);
		
		setView(root);
	}

	private OnClickListener buttonListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				int selectedColor = colorView.getColor();
				// Called without a null check, so the listener passed in must not be null.
				listener.onColorSelected(selectedColor);
				break;
				
			case Dialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
				
			default:
				break;
			}
		}
		
	};
}

/*
 * Applies the urine choice from a dialog to the given button and marks the medical editor dirty
 * when the value changes.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

class UrineChoiceListener implements DialogInterface.OnClickListener
{
	final MedicalEdit editor;
	private final View button;

	UrineChoiceListener(MedicalEdit editor, View view)
	{
		super();
		this.editor = editor;
		this.button = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String[] array = editor.getResources().getStringArray(R.array.medical_edit_urine);

		// With a six-entry array, indexes 0 to 3 set the tag and label, index 4 clears both, and
		// index 5 leaves the button and the dirty flag unchanged.
		if (which < array.length - 2)
		{
			button.setTag(new Integer(which));
			((Button)button).setText(array[which]);
			editor.dirty = true;
		}
		else if (which == array.length - 2)
		{
			// A null tag together with empty text marks the value as cleared.
			button.setTag(null);
			((Button)button).setText("");
			editor.dirty = true;
		}
	}
}

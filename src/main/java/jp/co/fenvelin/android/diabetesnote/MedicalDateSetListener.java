/*
 * Writes the date chosen in the picker onto the medical editor's date button and marks the editor
 * dirty.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class MedicalDateSetListener implements DatePickerDialog.OnDateSetListener
{
	final MedicalEdit editor;

	MedicalDateSetListener(MedicalEdit editor)
	{
		super();
		this.editor = editor;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// The picker's month counts from zero, so month 0 is shown as 01.
		editor.dateButton.setText(String.format("%04d/%02d/%02d", year, monthOfYear+1, dayOfMonth));
		editor.dirty = true;
	}
}

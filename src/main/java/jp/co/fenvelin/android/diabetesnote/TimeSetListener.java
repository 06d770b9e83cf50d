/*
 * Stores the time chosen in the picker on the time editor and shows it on the time button.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
	final TakeMedicineTimeEdit editor;

	TimeSetListener(TakeMedicineTimeEdit editor)
	{
		super();
		this.editor = editor;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		// Packs the time as hour * 100 + minute, so 7:05 becomes 705.
		editor.time = hourOfDay * 100 + minute;
		editor.timeButton.setText(String.format("%02d:%02d", hourOfDay, minute));
	}
}

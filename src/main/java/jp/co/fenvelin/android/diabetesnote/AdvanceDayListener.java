/*
 * Dialog button handler that moves the meal record's calendar by its pending day offset and shows
 * the record for that date, without saving the current edits.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

import java.util.Calendar;

class AdvanceDayListener implements DialogInterface.OnClickListener
{
	final MealRecord record;

	AdvanceDayListener(MealRecord record)
	{
		super();
		this.record = record;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// 保存せずに日付を移動して表示
		record.calendar.add(Calendar.DAY_OF_MONTH, record.pendingDateOffset);
		record.showRecordForDate();
	}
}

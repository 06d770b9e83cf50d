/*
 * Dialog button handler that saves the current meal record, then moves the record's calendar by
 * the pending day offset and shows the record for that date.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

import java.util.Calendar;

class ConfirmAdvanceDayListener implements DialogInterface.OnClickListener
{
	final MealRecord record;

	ConfirmAdvanceDayListener(MealRecord record)
	{
		super();
		this.record = record;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// 保存してから日付を移動して表示
		record.saveRecord();
		record.calendar.add(Calendar.DAY_OF_MONTH, record.pendingDateOffset);
		record.showRecordForDate();
	}
}

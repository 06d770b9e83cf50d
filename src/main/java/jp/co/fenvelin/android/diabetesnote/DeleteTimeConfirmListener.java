/*
 * Carries out a confirmed deletion of the selected take-medicine time. It takes the row out of
 * time_table's ordering and moves later rows up by one. It then hands the time's medicines to
 * moveMedicinesToTime with -1, runs the completion check, reschedules the medicine alarm, and
 * removes the entry from the list.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;

class DeleteTimeConfirmListener implements DialogInterface.OnClickListener
{
	final TakeMedicineTimeAdapter adapter;

	DeleteTimeConfirmListener(TakeMedicineTimeAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ContentValues values;
		SQLiteDatabase database = DatabaseHelper.getInstance(adapter.takeMedicineTime.getApplicationContext()).getWritableDatabase();

		//データベース：delete
		values = new ContentValues();
		values.putNull("sort_index");
		// The time_table row is matched by id only, and its sort_index is set to null so it drops
		// out of the ordering.
		database.update("time_table", values, "id=" + ((TakeMedicineEntry)adapter.items.get(adapter.selectedPosition)).getId(), null);

		// Rows after the deleted position move up one place. Deleting position 13 turns sort_index
		// 14 into 13.
		database.execSQL("UPDATE time_table SET sort_index=sort_index-1 WHERE sort_index>"
				+ adapter.selectedPosition);

		// Runs before the item is removed at the end, because it reads the entry's id through
		// selectedPosition.
		adapter.takeMedicineTime.moveMedicinesToTime(((TakeMedicineEntry)adapter.items.get(adapter.selectedPosition)).getId(), -1);
		DatabaseHelper.insertCheckIfComplete(adapter.takeMedicineTime.getApplicationContext(), Calendar.getInstance().getTimeInMillis());
		AlarmReceiver.scheduleNextMedicineAlarm(adapter.takeMedicineTime.getApplicationContext());

		adapter.items.remove(adapter.selectedPosition);
		adapter.takeMedicineTime.timeList.invalidateViews();
	}
}

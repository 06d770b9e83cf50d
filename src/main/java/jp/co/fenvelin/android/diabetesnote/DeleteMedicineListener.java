/*
 * Carries out a confirmed medicine deletion for the adapter's selected row. The current row leaves
 * the ordering, a new row with the deleted flag is inserted under the same id, and the remaining
 * rows are renumbered. The handler then records the change date, runs the completion check with
 * the same timestamp, reschedules the medicine alarm and refreshes the list.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;

class DeleteMedicineListener implements DialogInterface.OnClickListener
{
	final MedicineListAdapter adapter;

	DeleteMedicineListener(MedicineListAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ContentValues values;
		// One timestamp serves both the deletion row and insertCheckIfComplete.
		long timestamp = Calendar.getInstance().getTimeInMillis();
		SQLiteDatabase database = DatabaseHelper.getInstance(adapter.list.getApplicationContext()).getWritableDatabase();

		//データベース：delete
		values = new ContentValues();
		// The row matching both id and create_time gets a null sort_index, so it no longer takes
		// part in the ordering.
		values.putNull("sort_index");
		database.update("medicine_table", values, "id=" + ((MedicineItem)adapter.items.get(adapter.selectedPosition)).getId()
				+ " AND create_time=" + ((MedicineItem)adapter.items.get(adapter.selectedPosition)).getCreateTime(), null);

		values.clear();
		// A new row with the same id and the current timestamp marks the deletion and leaves the
		// earlier rows in place.
		values.put("id", ((MedicineItem)adapter.items.get(adapter.selectedPosition)).getId());
		values.put("create_time", timestamp);
		values.put("deleted", 1);
		database.insert("medicine_table", null, values);

		// Closes the gap in the order. Deleting position 2 turns sort_index 3 and 4 into 2 and 3.
		database.execSQL("UPDATE medicine_table SET sort_index=sort_index-1 WHERE sort_index>"
				+ adapter.selectedPosition);

		adapter.list.recordChangeDate();
		DatabaseHelper.insertCheckIfComplete(adapter.list.getApplicationContext(), timestamp);
		AlarmReceiver.scheduleNextMedicineAlarm(adapter.list.getApplicationContext());

		// The in-memory item is removed only after the database steps, because they read it
		// through selectedPosition.
		adapter.items.remove(adapter.selectedPosition);
		adapter.list.listView.invalidateViews();
		adapter.list.updateInformation();
	}
}

/*
 * On a dialog button press, deletes every row for the NumericalRecord activity's current day from
 * numerical_table and bsadd_table, then clears its changed flag and finishes it.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;

class NumericalRecordDeleteListener implements DialogInterface.OnClickListener
{
	NumericalRecordDeleteListener ( NumericalRecord activity )
	{
		this.activity = activity;
	}
	final NumericalRecord activity;
	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
		SQLiteDatabase database = DatabaseHelper.getInstance ( activity.getApplicationContext () ).getWritableDatabase ();

		// Both deletes match the calendar's yyyyMMdd value: numerical_table gets the formatted
		// string as is, and bsadd_table gets it parsed to an int.
		database.delete ( "numerical_table", "date=" + String.format ( "%1$tY%1$tm%1$td", activity.calendar.getTimeInMillis () ), null );
		database.delete ( "bsadd_table", "date=" + Integer.parseInt ( String.format ( "%1$tY%1$tm%1$td", activity.calendar.getTimeInMillis () ) ), null );

		activity.changed = false;
		activity.finish ();
	}
}

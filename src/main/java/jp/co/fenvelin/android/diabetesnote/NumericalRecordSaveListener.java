/*
 * On a dialog button press, saves the NumericalRecord activity's record, then moves its calendar
 * by dateStep days and loads that date, so the save lands on the date being shown.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

import java.util.Calendar;

class NumericalRecordSaveListener implements DialogInterface.OnClickListener
{
	NumericalRecordSaveListener ( NumericalRecord activity )
	{
		this.activity = activity;
	}
	final NumericalRecord activity;

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
		activity.saveRecord ();
		activity.calendar.add ( Calendar.DATE, activity.dateStep );
		activity.loadRecord ();
	}
}

/*
 * Handles a dialog button by moving the NumericalRecord activity's calendar by dateStep days and
 * reloading the record for the new date; nothing is saved first.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

import java.util.Calendar;

class NumericalRecordAddListener implements DialogInterface.OnClickListener
{
	NumericalRecordAddListener( NumericalRecord activity )
	{
		this.activity = activity;
	}
	final NumericalRecord activity;

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
		activity.calendar.add ( Calendar.DATE, activity.dateStep );
		activity.loadRecord ();
	}
}

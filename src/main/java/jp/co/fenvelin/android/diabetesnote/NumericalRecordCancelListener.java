/*
 * On a dialog button press, clears the NumericalRecord activity's changed flag and then finishes
 * the activity.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class NumericalRecordCancelListener implements DialogInterface.OnClickListener
{
	NumericalRecordCancelListener ( NumericalRecord activity )
	{
		this.activity = activity;
	}
	final NumericalRecord activity;

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
		activity.changed = false;
		activity.finish ();
	}
}

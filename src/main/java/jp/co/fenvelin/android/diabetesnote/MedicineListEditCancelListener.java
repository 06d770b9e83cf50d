/*
 * When the dialog button is pressed, clears the MedicineListEdit activity's modified flag and then
 * finishes that activity.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class MedicineListEditCancelListener implements DialogInterface.OnClickListener
{
	MedicineListEditCancelListener ( MedicineListEdit activity )
	{
		this.activity = activity;
	}
	final MedicineListEdit activity;

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
		activity.modified = false;
		activity.finish ();
	}
}

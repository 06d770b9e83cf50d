/*
 * Dialog button handler that drops the meal record's unsaved changes and closes the screen.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class MealRecordCancelListener implements DialogInterface.OnClickListener
{
	final MealRecord record;

	MealRecordCancelListener(MealRecord record)
	{
		super();
		this.record = record;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		record.dirty = false;
		record.finish();
	}
}

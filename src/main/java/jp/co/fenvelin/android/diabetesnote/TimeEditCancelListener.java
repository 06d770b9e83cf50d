/*
 * Dialog button handler that drops the time editor's unsaved change and closes it.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class TimeEditCancelListener implements DialogInterface.OnClickListener
{
	final TakeMedicineTimeEdit editor;

	TimeEditCancelListener(TakeMedicineTimeEdit editor)
	{
		super();
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		editor.changed = false;
		editor.finish();
	}
}

package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener
{
	final MedicalEdit editor;

	SaveClickListener(MedicalEdit editor)
	{
		super();
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Saves, then moves on: to the next date when moveToNext is set, otherwise to the
		// previous one.
		editor.saveRecord();
		if (editor.moveToNext)
			editor.loadNextDate();
		else
			editor.loadPreviousDate();
	}
}

/*
 * Dialog button handler for the medical editor that leaves the current entry unsaved and loads a
 * neighbouring date, the non-saving counterpart of SaveClickListener.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class ConfirmSaveListener implements DialogInterface.OnClickListener
{
	final MedicalEdit editor;

	ConfirmSaveListener(MedicalEdit editor)
	{
		super();
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Moves without saving; the direction comes from moveToNext.
		if (editor.moveToNext)
			editor.loadNextDate();
		else
			editor.loadPreviousDate();
	}
}

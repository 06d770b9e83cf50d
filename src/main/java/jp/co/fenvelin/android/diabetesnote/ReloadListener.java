package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class ReloadListener implements DialogInterface.OnClickListener
{
	final MedicalEdit editor;

	ReloadListener(MedicalEdit editor)
	{
		super();
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// dirty is cleared before finishing with a result.
		editor.dirty = false;
		editor.finishWithResult();

	}
}

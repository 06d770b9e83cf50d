/*
 * Deletes the medical entry whose date is shown on the editor's date button, then clears the dirty
 * flag and closes the editor with a result.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;

class DeleteMedicalListener implements DialogInterface.OnClickListener
{
	final MedicalEdit editor;

	DeleteMedicalListener(MedicalEdit editor)
	{
		super();
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			// Reads the button text as yyyy/MM/dd and turns it into a yyyyMMdd integer; if the
			// parse fails, deletedDate keeps its previous value and that value is deleted.
			editor.deletedDate = Integer.parseInt((new SimpleDateFormat("yyyyMMdd")).format((new SimpleDateFormat("yyyy/MM/dd")).
					parse(editor.dateButton.getText().toString())));
		}
		catch (ParseException error)
		{
		}

		SQLiteDatabase db = DatabaseHelper.getInstance(editor.getApplicationContext()).getWritableDatabase();
		db.delete("medical_table", "date=" + Integer.toString(editor.deletedDate),null);

		editor.dirty = false;
		editor.finishWithResult();
	}
}

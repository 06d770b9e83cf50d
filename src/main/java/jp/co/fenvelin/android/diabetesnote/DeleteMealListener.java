/*
 * Deletes the meal entry for the record's current day and then closes the screen. It first removes
 * every photo file named in the row's picture columns, then deletes the row, clears the dirty flag
 * and finishes the activity.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.database.MealKeys;

class DeleteMealListener implements DialogInterface.OnClickListener
{
	final MealRecord record;

	DeleteMealListener(MealRecord record)
	{
		super();
		this.record = record;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// 日付を取得
		String date = String.format("%1$tY%1$tm%1td", record.calendar.getTimeInMillis());
		SQLiteDatabase database = DatabaseHelper.getInstance(record.getApplicationContext()).getWritableDatabase();

		// 写真を削除
		Cursor cursor = database.query("meal_table", MealKeys.pictureKeys, "date=" + date, null, null, null, null);
		try
		{
			// レコードが取れたかチェック
			if (cursor.moveToNext())
			{
				// Only the first three picture columns are checked, and only when the query found
				// a row; each non-null path whose file still exists is deleted.
				for (int i=0; i<3; ++i)
				{
					if (!DatabaseHelper.isNull(cursor, MealKeys.pictureKeys[i]))
					{
						File file = new File(DatabaseHelper.getString(cursor, MealKeys.pictureKeys[i]));
						if (file.exists()) file.delete();
					}
				}
			}
		}
		finally
		{
			cursor.close();
		}

		// レコードを削除
		database.delete("meal_table", "date=" + date, null);

		// The dirty flag is cleared so that the finishing record no longer counts as having
		// unsaved changes.
		record.dirty = false;
		record.finish();
	}
}

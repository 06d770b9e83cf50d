/*
 * Keeps a count in the app's private AppData SharedPreferences under AddCount, reading 0 when
 * nothing is stored. increment writes oldCount + 1 with a synchronous commit; the caller supplies
 * the base value, and nothing is read back from storage.
 */
package jp.co.fenvelin.android.diabetesnote.database;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsultCounter
{
	public ConsultCounter( Context context )
	{
		this.preferences = context.getSharedPreferences ( "AppData", Context.MODE_PRIVATE );
	}

	private final String countKey = "AddCount";

	SharedPreferences preferences = null;

	public int getCount()
	{
		return preferences.getInt ( countKey, 0 );
	}

	// 保存する値は1増やすが、戻り値は増やす前の値
	public int increment( int oldCount )
	{
		SharedPreferences.Editor editor = preferences.edit ();
		editor.putInt ( countKey, oldCount + 1 );
		editor.commit ();
		return oldCount;
	}
}

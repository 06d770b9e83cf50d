/*
 * On a dialog button press, opens TabActivity with extras naming TabNote as the tab, TabIndex 3
 * and tabnote 1, then finishes the NumericalRecord activity.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;
import android.content.Intent;

class NumericalRecordTabListener implements DialogInterface.OnClickListener
{
	NumericalRecordTabListener ( NumericalRecord activity )
	{
		this.activity = activity;
	}

	final NumericalRecord activity;

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
		Intent intent = new Intent ( activity.getApplicationContext (), TabActivity.class );
		intent.putExtra ( "Tab", TabNote.class );
		intent.putExtra ( "TabIndex", 3 );
		intent.putExtra ( "tabnote", 1 );
		activity.startActivity ( intent );
		activity.finish ();
	}
}

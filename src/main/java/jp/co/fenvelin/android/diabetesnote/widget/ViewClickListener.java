/*
 * Single-method callback that receives the view concerned.
 */
package jp.co.fenvelin.android.diabetesnote.widget;

import android.view.View;

import java.util.EventListener;

public interface ViewClickListener extends EventListener {
	public void onCheckedChanged(View v);
}

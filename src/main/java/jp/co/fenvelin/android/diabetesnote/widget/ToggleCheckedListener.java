/*
 * Callback that YesNoToggle calls with itself after each click flips its state.
 */
package jp.co.fenvelin.android.diabetesnote.widget;

import android.view.View;

import java.util.EventListener;

public interface ToggleCheckedListener extends EventListener {
	public void onCheckedChanged(View v);
}

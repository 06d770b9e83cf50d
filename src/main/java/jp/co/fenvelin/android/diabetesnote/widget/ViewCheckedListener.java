/*
 * Callback receiving a view and a boolean checked state for it.
 */
package jp.co.fenvelin.android.diabetesnote.widget;

import android.view.View;

import java.util.EventListener;

public interface ViewCheckedListener extends EventListener {
	void onStateChanged(View v, boolean checked);
}

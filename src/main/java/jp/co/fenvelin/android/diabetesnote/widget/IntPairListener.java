package jp.co.fenvelin.android.diabetesnote.widget;

import java.util.EventListener;

/**
 * Reports a new offset as an x and y pair of ints.
 */
public interface IntPairListener extends EventListener {
	public void onOffsetChanged(int x, int y);
}

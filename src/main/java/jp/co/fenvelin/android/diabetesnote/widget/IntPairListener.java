package jp.co.fenvelin.android.diabetesnote.widget;

import java.util.EventListener;

/**
 * Reports that the graph was scrolled to its start, with the number of values in each series.
 */
public interface IntPairListener extends EventListener {
	public void onScrolledToStart(int firstCount, int secondCount);
}

package jp.co.fenvelin.android.diabetesnote.widget;

import java.util.EventListener;

/**
 * Two callbacks, each carrying one int: a tapped column, and the column count once the end is
 * reached.
 */
public interface IntSelectionListener extends EventListener {
	public void onColumnSelected(int column);
	public void onScrolledToEnd(int columnCount);
}

package jp.co.fenvelin.android.diabetesnote.widget;

import java.util.EventListener;

/**
 * Two callbacks, each carrying one int: a selected page and a scrolled position.
 */
public interface IntSelectionListener extends EventListener {
	public void onPageSelected(int x);
	public void onPageScrolled(int x);
}

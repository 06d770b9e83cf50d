package jp.co.fenvelin.android.diabetesnote.widget;

import java.util.Calendar;
import java.util.EventListener;

/**
 * Reports a chosen range as two Calendar values, start first.
 */
public interface DateRangeListener extends EventListener {
	public void onRangeSelected(Calendar start, Calendar end);
}

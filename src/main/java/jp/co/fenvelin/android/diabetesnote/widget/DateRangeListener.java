package jp.co.fenvelin.android.diabetesnote.widget;

import java.util.Calendar;
import java.util.EventListener;

/**
 * Reports a change of the selected day: the new date first, then the previous one.
 */
public interface DateRangeListener extends EventListener {
	public void onSelectDateChanged(Calendar newDate, Calendar oldDate);
}

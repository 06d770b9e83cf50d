/*
 * Receives the date picked for a reservation, stores it on ReservationSetting as a yyyyMMdd
 * string, refreshes the date text and marks the screen as changed.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class ReservationDateListener implements DatePickerDialog.OnDateSetListener {
    final ReservationSetting reservationSetting;

    ReservationDateListener(ReservationSetting reservationSetting)
    {
        this.reservationSetting = reservationSetting;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // DatePicker months count from zero, so 1 is added: monthOfYear 0 is written as 01.
        reservationSetting.reservationDate = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
        reservationSetting.refreshDateText();
        reservationSetting.changed = true;
    }
}

/*
 * Receives the time picked for a reservation, stores it on ReservationSetting, refreshes the time
 * text and marks the screen as changed.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class ReservationTimeListener
        implements TimePickerDialog.OnTimeSetListener
{
    final ReservationSetting reservationSetting;

    ReservationTimeListener(ReservationSetting reservationSetting)
    {
        this.reservationSetting = reservationSetting;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        // Encoded as hours times 100 plus minutes: 7:05 becomes 705, the form MedicineCheckAdapter
        // splits with /100 and %100.
        reservationSetting.reservationTime = hourOfDay * 100 + minute;
        reservationSetting.refreshTimeText();
        reservationSetting.changed = true;
    }
}

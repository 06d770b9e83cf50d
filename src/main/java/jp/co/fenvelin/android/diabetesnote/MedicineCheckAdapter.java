/*
 * Shows one row per medicine check item with its time and name, and turns taps on a row's check
 * box into check_table rows for the date selected in TabCheck. getView binds each row's
 * ImageCheckBox to its item, tags it with the row position and registers this adapter as its
 * listener, and onStateChanged uses that tag to find the item. A change is either refused, and the
 * box flipped back, or written to the database. After a write, the complete-day check and the next
 * medicine alarm are recomputed and the item's checked flag is updated.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;
import jp.co.fenvelin.android.diabetesnote.widget.ImageCheckBox;
import jp.co.fenvelin.android.diabetesnote.widget.ViewCheckedListener;

class MedicineCheckAdapter extends ArrayAdapter implements ViewCheckedListener{

	final TabCheck tabCheck;
	
    private Activity activity = null;
    /**
     * The same list handed to ArrayAdapter, so a position here indexes the rows the adapter shows.
     */
    private ArrayList items = null;

    public MedicineCheckAdapter(TabCheck tab,Activity activity, int textViewResourceId, ArrayList objects) {
        super(activity.getApplicationContext(), textViewResourceId, objects);
        
        this.tabCheck = tab;
        this.activity = activity;
        this.items = objects;
    }

    @Override
    public void onStateChanged(View v, boolean checked) {
    	boolean disable = false;
    	int selectedDate;
    	
    	// Both dates become yyyyMMdd digits parsed to int; with year, month and day at fixed
    	// width, integer order is calendar order, so today < selectedDate means the selected day
    	// is in the future.
    	SimpleDateFormat sdfToday = new SimpleDateFormat("yyyyMMdd");
    	
		selectedDate = Integer.parseInt(sdfToday.format(tabCheck.selectedDate.getTime()));
    	Calendar calendar = Calendar.getInstance();
    	int today = Integer.parseInt(sdfToday.format(calendar.getTime()));
    	
    	// getView set this tag to the row's position, so it indexes items directly.
    	int pos = (Integer)v.getTag();
    	
    	// A change is refused while getNextChangeDate returns a date, or when the selected date is
    	// after today; checking a future date also shows an error dialog.
    	if ( DatabaseHelper.getNextChangeDate(activity,true) != null ) {
    		disable = true;
    	}
    	else if ( today < selectedDate ) {
    		new AlertDialog.Builder(activity)
    			.setIcon(android.R.drawable.ic_dialog_alert)
    			.setTitle(R.string.error)
    			.setMessage(R.string.error_message_date)
    			.setPositiveButton(R.string.yes, null)
    			.show();
    		disable = true;
    	}
    	
    	// revert the check box when the change is not allowed
    	if ( disable ) {
    		ImageCheckBox check = (ImageCheckBox)v.findViewById(R.id.check);
    		// The listener is taken off while flipping back so that, if setChecked notifies it,
    		// the revert is not handled as a new change.
    		check.setOnCheckedChangeListener(null);
    		check.setChecked(!checked);
    		check.setOnCheckedChangeListener(this);
    	}
    	else {
	    	SQLiteDatabase db = DatabaseHelper.getInstance(tabCheck.getApplicationContext()).getWritableDatabase();
	    	
	    	if ( checked ) {
	    		ContentValues values = new ContentValues();
	    		// The yyyyMMdd int here is the same value TabCheckLoadRunnable matches against
	    		// check_table.date when it marks items as checked.
	    		values.put("date", selectedDate);
	    		values.put("medicine_id", ((MedicineCheckItem)items.get(pos)).getMedicineId());
	    		values.put("medicine_create_time", ((MedicineCheckItem)items.get(pos)).getCreateTime());
	    		values.put("time_id", ((MedicineCheckItem)items.get(pos)).getTimeId());
	    		db.insert("check_table",null,values);
	    	}
	    	else {
	    		// Unchecking deletes by date, medicine_id and time_id only; medicine_create_time
	    		// is not part of the match.
	    		db.delete("check_table", "date="+selectedDate+" AND medicine_id = "+((MedicineCheckItem)items.get(pos)).getMedicineId()+" AND time_id = "+((MedicineCheckItem)items.get(pos)).getTimeId(), null);
	    	}
	    	
	    	// Runs after the insert or delete, so it sees the updated check_table for the selected
	    	// day.
	    	DatabaseHelper.insertCheckIfComplete(tabCheck.getApplicationContext(),tabCheck.selectedDate.getTimeInMillis());
	    	
	    	AlarmReceiver.scheduleNextMedicineAlarm(activity.getApplicationContext());
	    	
	    	((MedicineCheckItem)items.get(pos)).setChecked(checked);
    	}
    }
    
    @Override
    protected void finalize() throws Throwable {
    	activity = null;
    	
    	super.finalize();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi =
                activity.getLayoutInflater();
            v = vi.inflate(R.layout.adapter_check, null);
        }
        
        ImageCheckBox check = ((ImageCheckBox) v.findViewById(R.id.check));
        // Detached first so that, if setChecked notifies the listener, showing the stored state on
        // a recycled row does not write to the database.
        check.setOnCheckedChangeListener(null);
        // Set on every bind, because a recycled convertView still carries the position of the row
        // it showed before.
        check.setTag(new Integer(position));
        check.setChecked(((MedicineCheckItem)items.get(position)).isChecked());
        check.setOnCheckedChangeListener(this);

        int time = ((MedicineCheckItem)items.get(position)).getTime();
        			
        TextView textViewTime = (TextView) v.findViewById(R.id.textTime);
        // time is hours times 100 plus minutes: 830 gives 830/100 = 8 and 830%100 = 30, shown as
        // 08:30.
        textViewTime.setText(String.format("%02d:%02d",time/100,time%100));
        
        TextView textViewMedicine = (TextView) v.findViewById(R.id.textMedicine);
        textViewMedicine.setText(((MedicineCheckItem)items.get(position)).getName());

        return v;
    }
}

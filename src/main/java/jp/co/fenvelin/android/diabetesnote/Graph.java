/*
 * Plots one measurement series from SQLite in a MedicalGraph: weight, blood pressure, HbA1c or
 * blood sugar, chosen by the "Type" extra from 0 to 3. loadData queries newest first in batches of
 * up to 365 and hands the date and value lists to a GraphUpdater. It runs that updater directly
 * when called synchronously, or posts it through the UI handler when async. onCreate loads the
 * first batch synchronously. When the graph reports through IntPairListener that it has scrolled
 * to its start, a new thread runs GraphRefreshTask. loadedCount and loaderThread are shared by the
 * UI thread and that loader thread, so onDestroy interrupts the loader and waits for it to end.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import com.google.analytics.tracking.android.EasyTracker;
import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.widget.IntPairListener;
import jp.co.fenvelin.android.diabetesnote.widget.MedicalGraph;

public class Graph extends Activity implements View.OnClickListener, IntPairListener {
	
	/**
	 * Row limit for each batch query.
	 */
	private final int maxRecords = 365;
	
	private Button backButton = null;
	private TextView titleText = null;
	MedicalGraph graphView = null;
	
	/**
	 * Created when the activity is built on the UI thread, so posted updaters run on that thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Selects both the query in loadData and the title and unit in onCreate; a value outside 0..3
	 * matches no case and leaves every list empty.
	 */
	private int graphType = 0;
	
	/**
	 * Rows loaded so far; for weight and HbA1c it is the offset in the LIMIT "offset,count"
	 * string.
	 */
	private int loadedCount = 0;
	
	private Thread loaderThread = null;
	
	/**
	 * With async true the caller must be loaderThread: each row checks for interruption, and an
	 * interrupted load posts nothing. With async false the updater runs on the calling thread.
	 */
	final void loadData(boolean async) {
		DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor;

		ArrayList<Integer> date = new ArrayList<Integer>();
		// Main values; for blood pressure the low values.
		ArrayList<Float> values = new ArrayList<Float>();
		// Blood pressure high values.
		ArrayList<Float> subValues = new ArrayList<Float>();
		switch(graphType) {
		case 0:
			// Weight
			cursor = db.query("numerical_table",
					new String[] { "date", "weight" }, "weight IS NOT NULL",
					null, null, null, "date DESC", "" + loadedCount + "," + maxRecords);
			try {
				while(cursor.moveToNext()) {
					if(async && loaderThread.isInterrupted()) {
						break;
					}
					date.add(DatabaseHelper.getInt(cursor, "date"));
					values.add(DatabaseHelper.getFloat(cursor, "weight"));
					++loadedCount;
				}
			} finally {
				cursor.close();
			}
			break;
		case 1:
			// Blood Pressure
			{
				String beforeDate;
				// The merged series page by date rather than by offset: only rows older than the
				// graph's first date header are fetched. With no headers, "99999999" exceeds any
				// eight-digit date, so all rows qualify.
				if(graphView.getDateHeaderCount() > 0) {
					beforeDate = "" + graphView.getDate(0);
				} else {
					beforeDate = "99999999";
				}

				cursor = db.query("numerical_table",
						new String[] { "date", "pressure_low", "pressure_high" },
						"date<" + beforeDate + " AND (pressure_low IS NOT NULL OR pressure_high IS NOT NULL)",
						null, null, null, "date DESC", "" + maxRecords);
				try {
					while(cursor.moveToNext()) {
						if(async && loaderThread.isInterrupted()) {
							break;
						}
						date.add(DatabaseHelper.getInt(cursor, "date"));
						if(!DatabaseHelper.isNull(cursor, "pressure_low")) {
							values.add(DatabaseHelper.getFloat(cursor, "pressure_low"));
						} else {
							values.add(null);
						}
						if(!DatabaseHelper.isNull(cursor, "pressure_high")) {
							subValues.add(DatabaseHelper.getFloat(cursor, "pressure_high"));
						} else {
							subValues.add(null);
						}
					}
				} finally {
					cursor.close();
				}

				// Merge medical records into the date-descending list.
				cursor = db.query("medical_table",
						new String[] { "date", "pressure_low", "pressure_high" },
						"date<" + beforeDate + " AND (pressure_low IS NOT NULL OR pressure_high IS NOT NULL)",
						null, null, null, "date DESC", "" + maxRecords);
				try {
					while(cursor.moveToNext()) {
						if(async && loaderThread.isInterrupted()) {
							break;
						}
						int cursorDate = DatabaseHelper.getInt(cursor, "date");
						// Inserts each medical row before the first entry with a smaller date,
						// which keeps the list descending. On an equal date it overwrites only the
						// non-null values. With dates [5, 3], for example, a medical row dated 4
						// lands at index 1 and gives [5, 4, 3]. The == comparison unboxes to int
						// because cursorDate is an int.
						for(int i = 0; i <= date.size(); ++i) {
							if(i == date.size() || date.get(i) < cursorDate) {
								date.add(i, DatabaseHelper.getInt(cursor, "date"));
								if(!DatabaseHelper.isNull(cursor, "pressure_low")) {
									values.add(i, DatabaseHelper.getFloat(cursor, "pressure_low"));
								} else {
									values.add(i, null);
								}
								if(!DatabaseHelper.isNull(cursor, "pressure_high")) {
									subValues.add(i, DatabaseHelper.getFloat(cursor, "pressure_high"));
								} else {
									subValues.add(i, null);
								}
								break;
							} else if(date.get(i) == cursorDate) {
								if(!DatabaseHelper.isNull(cursor, "pressure_low")) {
									values.set(i, DatabaseHelper.getFloat(cursor, "pressure_low"));
								}
								if(!DatabaseHelper.isNull(cursor, "pressure_high")) {
									subValues.set(i, DatabaseHelper.getFloat(cursor, "pressure_high"));
								}
								break;
							}
						}
					}
				} finally {
					cursor.close();
				}
				// Adds the size of the merged batch, counting both tables.
				loadedCount += date.size();
			}
			break;
		case 2:
			// HbA1c
			cursor = db.query("medical_table",
					new String[] { "date", "hba1c" }, "hba1c IS NOT NULL",
					null, null, null, "date DESC", "" + loadedCount + "," + maxRecords);
			try {
				while(cursor.moveToNext()) {
					if(async && loaderThread.isInterrupted()) {
						break;
					}
					date.add(DatabaseHelper.getInt(cursor, "date"));
					values.add(DatabaseHelper.getFloat(cursor, "hba1c"));
					++loadedCount;
				}
			} finally {
				cursor.close();
			}
			break;
		case 3:
			// Blood Sugar
			{
				String beforeDate;
				if(graphView.getDateHeaderCount() > 0) {
					beforeDate = "" + graphView.getDate(0);
				} else {
					beforeDate = "99999999";
				}

				cursor = db.query("numerical_table",
						new String[] { "date", "blood_sugar" },
						"date<" + beforeDate + " AND (blood_sugar IS NOT NULL)",
						null, null, null, "date DESC", "" + maxRecords);
				try {
					while(cursor.moveToNext()) {
						if(async && loaderThread.isInterrupted()) {
							break;
						}
						date.add(DatabaseHelper.getInt(cursor, "date"));
						if(!DatabaseHelper.isNull(cursor, "blood_sugar")) {
							values.add(DatabaseHelper.getFloat(cursor, "blood_sugar"));
						} else {
							values.add(null);
						}
					}
				} finally {
					cursor.close();
				}

				// Merge medical records into the date-descending list.
				cursor = db.query("medical_table",
						new String[] { "date", "blood_sugar" },
						"date<" + beforeDate + " AND (blood_sugar IS NOT NULL)",
						null, null, null, "date DESC", "" + maxRecords);
				try {
					while(cursor.moveToNext()) {
						if(async && loaderThread.isInterrupted()) {
							break;
						}
						int cursorDate = DatabaseHelper.getInt(cursor, "date");
						for(int i = 0; i <= date.size(); ++i) {
							// Same descending insertion as the blood pressure merge, with
							// blood_sugar as the only value column.
							if(i == date.size() || date.get(i) < cursorDate) {
								date.add(i, DatabaseHelper.getInt(cursor, "date"));
								if(!DatabaseHelper.isNull(cursor, "blood_sugar")) {
									values.add(i, DatabaseHelper.getFloat(cursor, "blood_sugar"));
								} else {
									values.add(i, null);
								}
								break;
							} else if(date.get(i) == cursorDate) {
								if(!DatabaseHelper.isNull(cursor, "blood_sugar")) {
									values.set(i, DatabaseHelper.getFloat(cursor, "blood_sugar"));
								}
								break;
							}
						}
					}
				} finally {
					cursor.close();
				}
				loadedCount += date.size();
			}
			break;
		}
		
		// Update graph.
		if(!async || !loaderThread.isInterrupted()) {
			// subValues stays empty for every type except blood pressure.
			Runnable runnable = new GraphUpdater(this, date, values, subValues);
			if(async) {
				handler.post(runnable);
			} else {
				runnable.run();
			}
		}
	}

	@Override
	public void onScrolledToStart(int firstCount, int secondCount) {
		if(loaderThread != null) {
			// Polls every 100 ms, blocking the caller until the previous loader ends, so at most
			// one loader thread runs at a time.
			while(loaderThread.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
		
		loaderThread = new Thread(new GraphRefreshTask(this));
		loaderThread.start();
	}
	
	@Override
	public void onClick(View v) {
		if(v == backButton) {
			// Return to TabView.
			TabActivity parent = (TabActivity)getParent();
			parent.showTabActivity(TabGraph.class, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_graph);
        
        backButton = (Button) findViewById(R.id.navigationButtonLeft);
        titleText = (TextView) findViewById(R.id.navigationText);
        graphView = (MedicalGraph) findViewById(R.id.graph);
        
        if(getIntent() != null) {
        	// Without the extra, the type defaults to weight.
        	graphType = getIntent().getIntExtra("Type", 0);
        }
    	switch(graphType) {
    	case 0:
    		titleText.setText(R.string.graph_button_weight);
    		graphView.setUnitHeader(getResources().getString(R.string.weight_unit));
    		break;
    	case 1:
    		titleText.setText(R.string.graph_button_blood_pressure);
    		graphView.setUnitHeader(getResources().getString(R.string.pressure_unit));
    		break;
    	case 2:
    		titleText.setText(R.string.graph_button_hba1c);
    		graphView.setUnitHeader(getResources().getString(R.string.hba1c_unit));
    		break;
    	case 3:
    		titleText.setText(R.string.graph_button_blood_sugar);
    		graphView.setUnitHeader(getResources().getString(R.string.blood_sugar_unit));
    		// Outside the Japanese locale, the title is shrunk to 8 pixels scaled by screen
    		// density.
    		if(!Locale.getDefault().equals(Locale.JAPAN)) {
    			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8 * getResources().getDisplayMetrics().density);
    		}
    		break;
    	}
        
        // The first batch loads synchronously, and the listener is registered only after
        // scrollToEnd.
        loadData(false);
        graphView.scrollToEnd();
        
		backButton.setOnClickListener(this);

		graphView.setOnMedicalGraphListner(this);
	}

	@Override
	protected void onDestroy() {
		if(loaderThread != null) {
			// Interrupts the loader so its row loops stop, then waits until the thread has ended
			// before teardown continues.
			loaderThread.interrupt();
			while(loaderThread.isAlive()) {
				try {
					Thread.sleep(1);
				} catch(InterruptedException e) {
					
				}
			}
			loaderThread = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}

/*
 * Exports up to the 365 newest medical records to a Shift_JIS CSV file on external storage, then
 * lets the user write an email that carries the file as an attachment. onCreate builds the
 * directory path, checks that storage is mounted and runs exportCsv. That export also records the
 * oldest and newest dates, which then fill in the subject and body. If storage or the write fails,
 * dataUnavailable is set and onClick refuses to send. Otherwise onClick checks storage again,
 * requires an address, a subject and a non-blank body, and passes everything to a mail app through
 * ACTION_SEND.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.google.analytics.tracking.android.EasyTracker;
import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;

public class DataSend extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate before any use; it ends with a slash, so csvFileName is appended directly.
	 */
	private String csvDirectory;
	private final String csvFileName = "kenshin_data.csv";
	private final String csvEncoding = "Shift_JIS";
	private Button leftButton = null;
	private Button rightButton = null;
	private EditText addressEdit = null;
	private EditText ccEdit = null;
	private EditText bccEdit = null;
	private EditText subjectEdit = null;
	private EditText bodyEdit = null;
	
	/**
	 * Dates in yyyy/MM/dd form for the last and first exported rows; both stay empty when the
	 * table has no rows.
	 */
	private String oldestDate = "";
	private String latestDate = "";
	/**
	 * True when storage was unmounted or the export failed; onClick then shows the write error
	 * instead of sending.
	 */
	private boolean dataUnavailable = false;
	
	/**
	 * Returns an empty cell for a NULL column, otherwise the value with at most three fraction
	 * digits and no trailing zeros: 5.60 gives "5.6" and 120 gives "120".
	 */
	private String formatDecimal(Cursor cursor, String key) {
		String value;
		if(DatabaseHelper.isNull(cursor, key)) {
			value = "";
		} else {
			DecimalFormat format = new DecimalFormat("#0.###");
			value = format.format(DatabaseHelper.getFloat(cursor, key));
		}
		return value;
	}
	
	/**
	 * Maps a stored index to its label in lookup; a NULL or negative index yields an empty string.
	 */
	private String lookupString(Cursor cursor, String key, String[] lookup) {
		if(!DatabaseHelper.isNull(cursor, key)) {
			int index = DatabaseHelper.getInt(cursor, key);
			if(index >= 0) {
				return lookup[index];
			}
		}
		return "";
	}
	
	private boolean exportCsv() {
		// The same label array serves both the protein and the glycosuria columns.
		String[] resourceUrine = getResources().getStringArray(R.array.medical_edit_urine);
		SimpleDateFormat displayDate = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat databaseDate = new SimpleDateFormat("yyyyMMdd");
		
		ArrayList<String> lines = new ArrayList<String>();
		// The header quotes every label; data rows quote only the date and the two label columns,
		// so an empty numeric cell shows up as two adjacent commas.
		lines.add("\""
				+ getResources().getString(R.string.medical_list_horizontal)
				+ "\",\"" + getResources().getString(R.string.medical_edit_hungry_blood_sugar)
				+ "\",\"" + getResources().getString(R.string.medical_edit_blood_sugar)
				+ "\",\"" + getResources().getString(R.string.medical_edit_hba1c)
				+ "\",\"" + getResources().getString(R.string.medical_edit_pressure_high)
				+ "\",\"" + getResources().getString(R.string.medical_edit_pressure_low)
				+ "\",\"" + getResources().getString(R.string.medical_edit_serum)
				+ "\",\"" + getResources().getString(R.string.medical_edit_protein)
				+ "\",\"" + getResources().getString(R.string.medical_edit_cholesterol_ldl)
				+ "\",\"" + getResources().getString(R.string.medical_edit_cholesterol_hdl)
				+ "\",\"" + getResources().getString(R.string.medical_edit_fat)
				+ "\",\"" + getResources().getString(R.string.medical_edit_ast_got)
				+ "\",\"" + getResources().getString(R.string.medical_edit_alt_gpt)
				+ "\",\"" + getResources().getString(R.string.medical_edit_y_gtp)
				+ "\",\"" + getResources().getString(R.string.medical_edit_glycosuria)
				+ "\"");
		oldestDate = "";
		DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		// Reads all columns with no filter, newest first, limited to 365 rows.
		Cursor cursor = db.query("medical_table",
				null, null, null, null,
				null, "date DESC", "365");
		try {
			while(cursor.moveToNext()) {
				// The date is stored as an eight-digit yyyyMMdd integer; if it fails to parse, the
				// raw digits are written instead.
				String date = "" + DatabaseHelper.getInt(cursor, "date");
				try {
					Date databaseDateValue = databaseDate.parse(date);
					date = displayDate.format(databaseDateValue);
				} catch(ParseException e) {
					// Leave this as it is.
				}
				// Because rows come newest first, the first row sets latestDate, and each row
				// overwrites oldestDate, so after the loop it holds the last and oldest row.
				if(latestDate.equals("")) {
					latestDate = date;
				}
				oldestDate = date;
				lines.add("\""
						+ date + "\","
						+ formatDecimal(cursor, "hungry_blood_sugar") + ","
						+ formatDecimal(cursor, "blood_sugar") + ","
						+ formatDecimal(cursor, "hba1c") + ","
						+ formatDecimal(cursor, "pressure_high") + ","
						+ formatDecimal(cursor, "pressure_low") + ","
						+ formatDecimal(cursor, "serum") + ","
						+ "\"" + lookupString(cursor, "protein", resourceUrine) + "\","
						+ formatDecimal(cursor, "cholesterol_ldl") + ","
						+ formatDecimal(cursor, "cholesterol_hdl") + ","
						+ formatDecimal(cursor, "fat") + ","
						+ formatDecimal(cursor, "ast_got") + ","
						+ formatDecimal(cursor, "alt_gpt") + ","
						+ formatDecimal(cursor, "y_gtp") + ","
						+ "\"" + lookupString(cursor, "glycosuria", resourceUrine) + "\""
						);
			}
		} finally {
			// Closing in finally releases the cursor even if a row throws.
			cursor.close();
		}

		File dirObj = new File(csvDirectory);
		// If mkdirs fails, opening the stream below throws FileNotFoundException, and the method
		// returns false.
		if (!dirObj.exists()) {
			dirObj.mkdirs();
		}

		try {
			// Every line ends with "\n" and is encoded as Shift_JIS; an unsupported charset or an
			// unopenable path returns false so that the caller shows the write error.
			PrintWriter out = new PrintWriter(
					new BufferedWriter(
							new OutputStreamWriter(
									new FileOutputStream(csvDirectory + csvFileName), csvEncoding)
					)
			);
			for(int i = 0; i < lines.size(); ++i) {
				String line = lines.get(i);
				out.write(line + "\n");
			}
			// Closing flushes the buffered writer, so the file is complete only after this call.
			out.close();
			return true;
		} catch (UnsupportedEncodingException e) {
			return false;
		} catch (FileNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Counts storage as available only when its state equals MEDIA_MOUNTED, so a read-only mount
	 * also fails; the dialog appears only if showError is true.
	 */
	private boolean checkStorage(boolean showError) {
		boolean sdcardAvailable = true;
		if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			sdcardAvailable = false;
			if(showError) {
				new AlertDialog.Builder(DataSend.this)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(R.string.error)
		        .setMessage(R.string.error_message_sdcard_mail)
		        .setPositiveButton(android.R.string.ok, null)
		        .show();
			}
		}
		return sdcardAvailable;
	}
	
	private void showWriteError() {
		new AlertDialog.Builder(DataSend.this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.error)
        .setMessage(R.string.error_message_sdcard_write)
        .setPositiveButton(android.R.string.ok, null)
        .show();
	}

	@Override
	public void onClick(View view) {
		if(view == leftButton) {
			// The left button closes this screen without sending.
			finish();
		} else if(view == rightButton) {
			// Storage is checked again on every send, since it may have been unmounted after
			// onCreate wrote the file.
			if(checkStorage(true)) {
				// Check subjects for empty input.
				if(dataUnavailable) {
					showWriteError();
				} else if(addressEdit.getText().toString().equals("")) {
					new AlertDialog.Builder(DataSend.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.error)
					.setMessage(R.string.error_message_noinput_address)
					.setPositiveButton(android.R.string.ok, null)
					.show();
				} else if(subjectEdit.getText().toString().equals("")) {
					new AlertDialog.Builder(DataSend.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.error)
					.setMessage(R.string.error_message_noinput_subject)
					.setPositiveButton(android.R.string.ok, null)
					.show();
				} else if(bodyEdit.getText().toString().trim().equals("")) {
					new AlertDialog.Builder(DataSend.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.error)
					.setMessage(R.string.error_message_noinput_text)
					.setPositiveButton(android.R.string.ok, null)
					.show();
				} else {
					// Activate mailer.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("message/rfc822");
					// Splitting on commas does no trimming, so "a, b" yields " b"; an empty field
					// yields an array holding one empty string.
					intent.putExtra(Intent.EXTRA_EMAIL, addressEdit.getText().toString().split(","));
					intent.putExtra(Intent.EXTRA_CC, ccEdit.getText().toString().split(","));
					intent.putExtra(Intent.EXTRA_BCC, bccEdit.getText().toString().split(","));
					intent.putExtra(Intent.EXTRA_SUBJECT, subjectEdit.getText().toString());
					intent.putExtra(Intent.EXTRA_TEXT, bodyEdit.getText().toString());
					// Attaches the file exportCsv wrote, through a file URI built from the same
					// directory and name.
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(csvDirectory + csvFileName)));
					try {
						startActivity(intent);
					} catch(ActivityNotFoundException e) {
						new AlertDialog.Builder(DataSend.this)
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setTitle(R.string.error)
				        .setMessage(R.string.error_message_not_intent)
				        .setPositiveButton(android.R.string.ok, null)
				        .show();
					}
					
				}
			}
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_data_send);
        
        leftButton = (Button)findViewById(R.id.navigationButtonLeft);
        rightButton = (Button)findViewById(R.id.navigationButtonRight);
        addressEdit = (EditText)findViewById(R.id.editAddress);
        ccEdit = (EditText)findViewById(R.id.editCc);
        bccEdit = (EditText)findViewById(R.id.editBcc);
        subjectEdit = (EditText)findViewById(R.id.editSubject);
        bodyEdit = (EditText)findViewById(R.id.editText);

    	// Must be set before checkStorage and exportCsv, which both depend on this path.
    	csvDirectory = Environment.getExternalStorageDirectory().getPath() + "/examplevendor/" + getPackageName() + "/csv/";
		if(checkStorage(true)) {
	        if(exportCsv()) {
	        	// The subject is the app name, "app_" and the exported date range; the range is
	        	// also appended to any text the body already holds.
	        	subjectEdit.setText(getResources().getString(R.string.app_name) + "app_" + oldestDate + " - " + latestDate);
	        	bodyEdit.setText(bodyEdit.getText() + oldestDate + " - " + latestDate);
	        } else {
	        	showWriteError();
	        	// Send is blocked for the rest of this screen's life.
	        	dataUnavailable = true;
	        }
		} else {
			dataUnavailable = true;
		}
        
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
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

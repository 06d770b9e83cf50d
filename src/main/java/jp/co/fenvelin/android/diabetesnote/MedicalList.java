package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.widget.IntSelectionListener;
import jp.co.fenvelin.android.diabetesnote.widget.MedicalGrid;

public class MedicalList extends Activity implements View.OnClickListener, IntSelectionListener {
	private final int INITIAL_OFFSET = 0;
	private Button graphButton = null;
	private Button sendButton = null;

	MedicalGrid grid = null;
	private Handler uiHandler = new Handler();
	private Thread loadThread = null;
	/**
	 * Count of rows appended so far, recounted after an edit returns. It is the offset of the next
	 * page and must track the rows in the grid.
	 */
	private int rowCount = 0;
	/**
	 * Date (yyyyMMdd) of the last row appended, the grid's oldest column.
	 */
	private int lastDate = 0;
	/**
	 * The header text contains a line break and spaces inside the date. onColumnSelected and the
	 * indexOfHeader lookups rely on this exact pattern.
	 */
	private SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy/    \n    MM/dd");
	private SimpleDateFormat storageDateFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * 値をテキストに変換します
	 * @param cursor DB Cursor
	 * @param column 列名
	 * @return 変換後のテキスト
	 */
	private String formatValue(Cursor cursor, String column) {
		// NULL shows as "---". Other values use the same "#0.###" rounding as the edit screen.
		if (DatabaseHelper.isNull(cursor, column)) {
			return "---";
		} else {
			DecimalFormat format = new DecimalFormat("#0.###");
			return format.format(DatabaseHelper.getDouble(cursor, column));
		}
	}

	/**
	 * Cursor列に記録されたindexの値を表現する選択肢をテキストに変換します
	 * @param cursor DB Cursor
	 * @param column 列名
	 * @param choice 選択肢
	 * @return 変換後のテキスト
	 */
	private String formatChoice(Cursor cursor, String column, String[] choice) {
		if (!DatabaseHelper.isNull(cursor, column)) {
			int i = DatabaseHelper.getInt(cursor, column);
			// Negative values show as "---". Any other value is used as an index into choice.
			if (i >= 0) {
				return choice[i];
			}
		}
		return "---";
	}

	/**
	 * 続きの記録を読み込ませます。
	 * @param background バックグラウンドで処理するかどうか
	 */
	void loadNextRows(boolean background) {
		// -1 means append the next page after rowCount.
		loadRows(background, -1, null);
	}

	/**
	 * 記録を読み込み画面に反映させます。
	 * @param background バックグラウンドで処理するかどうか
	 * @param offset 読み込み開始位置
	 * @param date offsetの列の日付 (yyyyMMdd)
	 */
	private void loadRows(boolean background, int offset, String date) {
		String urineChoice[] = getResources().getStringArray(
				R.array.medical_edit_urine);

		// For example, with rowCount 50 the limit is "50,25": the next 25 rows, newest first. With
		// an explicit offset, only the row of date, which that column shows, is re-read.
		int fetchOffset = rowCount;
		int fetchNumber = 25;
		String[] selectionArgs = null;
		if (offset != -1) {
			fetchOffset = 0;
			fetchNumber = 1;
			selectionArgs = new String[] { date };
		}

		SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext())
				.getReadableDatabase();

		// データ取得用クエリを実行します
		Cursor cursor = db.query(
				"medical_table", // table
				null, // columns
				selectionArgs == null ? null : "date=?", // selection
				selectionArgs, // selectionArgs
				null, // groupBy
				null, // having
				"date DESC", // orderBy
				"" + fetchOffset + "," + fetchNumber); // limit

		ArrayList dates = new ArrayList();
		ArrayList rows = new ArrayList();
		try {
			while (cursor.moveToNext()) {
				// Cancellation is checked once per row. loadThread must be set whenever background
				// is true.
				if (background && loadThread.isInterrupted()) {
					// キャンセルされた
					break;
				}
				// 日付を取得します
				try {
					dates.add(
							displayDateFormat.format(
								storageDateFormat.parse(""+DatabaseHelper.getInt(cursor, "date"))));
				} catch (ParseException e) {
					dates.add("");
				}
				// その他の検査値を表示用テキストに変換します
	            rows.add(new String[] {
					formatValue(cursor, "hungry_blood_sugar"),
					formatValue(cursor, "blood_sugar"),
					formatValue(cursor, "hba1c"),
					formatValue(cursor, "pressure_high"),
					formatValue(cursor, "pressure_low"),
					formatValue(cursor, "serum"),
					formatChoice(cursor, "protein", urineChoice),
					formatValue(cursor, "cholesterol_ldl"),
					formatValue(cursor, "cholesterol_hdl"),
					formatValue(cursor, "fat"),
					formatValue(cursor, "ast_got"),
					formatValue(cursor, "alt_gpt"),
					formatValue(cursor, "y_gtp"),
					formatChoice(cursor, "glycosuria", urineChoice)
	            });
	            // rowCount advances only when appending. Refreshing a single row does not move the
	            // page offset.
	            if (offset == -1) {
	            	rowCount++;
	            	lastDate = DatabaseHelper.getInt(cursor, "date");
	            }
			}
		} finally {
			cursor.close();
		}

		// An interrupted load drops its results instead of touching the grid.
		if (!background || !loadThread.isInterrupted()) {
			Runnable update = new ListUpdater(this, offset, dates, rows);
			if (background) {
				// バックグラウンドからはUIに手を加えることができないので
				// メインスレッドに処理を委譲します
				uiHandler.post(update);
			} else {
				// UIスレッドで実行しているのでそのまま実行します
				update.run();
			}
		}
	}

	@Override
	public void onColumnSelected(int position) {
		// Turns a header such as "2013/    \n    04/05" back into 20130405 for MedicalEdit.
		String date = grid.getHeaderText(position).replace("\n", "").replace(" ", "").replace("/", "");

		Intent intent = new Intent(getApplicationContext(), MedicalEdit.class);
		intent.putExtra("Date", date);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onScrolledToEnd(int position) {
        // Blocks the calling thread, polling every 100 ms, until the previous load ends. This
        // keeps only one loader running, so rowCount is never advanced from two threads.
        if (loadThread != null) {
	        while(loadThread.isAlive()) {
	        	try {
	    			Thread.sleep(100);
	    		} catch (InterruptedException e) {
	    			// no problem
	    		}
        	}
        }
        loadThread = new Thread(new MedicalListRefresher(this));
        loadThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// MedicalEdit sets RESULT_OK only together with a result intent, so data is present here.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// A page still loading from a scroll ends first, since it shares the date formats and
			// rowCount with this thread.
			if (loadThread != null) {
				try {
					loadThread.join();
				} catch (InterruptedException e) {
					// no action
				}
			}
			ArrayList savedDate = data.getIntegerArrayListExtra("SavedDate");
			for (int i = 0; i < savedDate.size(); i++) {
				try {
					int row = grid.indexOfHeader(displayDateFormat.format(storageDateFormat.parse(""+savedDate.get(i))));
					// Only dates already in the grid are refreshed, each from its own row. A newly
					// saved date that is not shown is not added.
					if (row >= 0) {
						loadRows(false, row, "" + savedDate.get(i));
					}
				} catch (ParseException e) {
					// no action
				}
			}
			int deletedDate = data.getIntExtra("DeletedDate", 0);
			if (deletedDate != 0) {
				try {
					int row = grid.indexOfHeader(displayDateFormat.format(storageDateFormat.parse(""+deletedDate)));
					if (row >= 0) {
						grid.removeRow(row);
					}
				} catch (ParseException e) {
					// no action
				}
			}
			// Saved dates that the grid does not show may stand above its oldest column, and a
			// removed one has gone, so the next page starts after that column's date.
			rowCount = (int) DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(getApplicationContext())
					.getReadableDatabase(), "medical_table", "date>=?", new String[] { "" + lastDate });
		}
	}

	@Override
	public void onClick(View v) {
		if (v == graphButton) {
			((TabActivity)getParent()).showTabActivity(TabGraph.class, null);
		} else if (v == sendButton) {
			Intent intent = new Intent(getApplicationContext(), DataSend.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// ソフトキーボードは必要になった場合にだけ表示する
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_medical_list);

		// Get UI parts
		graphButton = (Button) findViewById(R.id.navigationButtonLeft);
		sendButton = (Button) findViewById(R.id.navigationButtonRight);
		grid = (MedicalGrid) findViewById(R.id.medicalGrid);

		// UI initialize
    	loadNextRows(false);
        graphButton.setOnClickListener(MedicalList.this);
        sendButton.setOnClickListener(MedicalList.this);
        grid.setOnMedicalGridListner(MedicalList.this);
	}

	@Override
	protected void onDestroy() {
		if (loadThread != null) {
			// The loader checks for interruption only between rows, so this waits for it to stop
			// before teardown.
			loadThread.interrupt();
	        while(loadThread.isAlive()) {
	        	try {
	    			Thread.sleep(1);
	    		} catch (InterruptedException e) {
	    			// no action
	    		}
        	}
	        loadThread = null;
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

/*
 * Owns the app's SQLite schema and a process-wide helper, and offers static routines that query
 * and repair medicine, time-slot and dose-check data. getInstance hands out one shared helper and
 * records the application context that onCreate uses for localized default names. Medicines are
 * stored as versions keyed by id and create_time; the queries treat the row with the largest
 * create_time per id, optionally below a cutoff, as the one in effect. deleteAfter rolls data back
 * to a given moment, renumbers sort orders and rebuilds that day's completion row through
 * insertCheckIfComplete.
 */
package jp.co.fenvelin.android.diabetesnote.database;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.fenvelin.android.diabetesnote.R;


public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Version 2 here is what makes SQLiteOpenHelper call onUpgrade for a database created at
	 * version 1.
	 */
	public DatabaseHelper ( Context context )
	{
		super ( context, "DiabetesNote.db", null, 2 );
	}

	/**
	 * Set on every getInstance call; onCreate reads resources from it, so it has to be set before
	 * the database is first opened.
	 */
	private static Context appContext = null;

	// 文字列を結合する
	private static String join ( List < String > stringList, String spliter )
	{
		// Puts spliter only between elements: ["a","b","c"] with "," gives "a,b,c", a single
		// element gives itself, and an empty list gives an empty string.
		int len = stringList.size ();
		StringBuilder builder = new StringBuilder ();
		for ( int i = 0; i < len; i++ )
		{
			if ( i != 0 )
			{
				builder.append ( spliter );
			}
			builder.append ( stringList.get ( i ) );
		}
		return builder.toString ();
	}

	/**
	 * 次の変更日を返す 変更日は時刻も表す場合がある。(ex) 次に朝食の時刻になったり。
	 * 
	 * @param context
	 *            アプリケーションのコンテキスト
	 * @param showAlert
	 *            変更日を表すアラートを表示するなら true
	 * @return 次の変更日。見つからなければ null
	 */
	public static Calendar getNextChangeDate ( Context context, boolean showAlert )
	{
		// Each later query runs only when the earlier ones found nothing; within a query the first
		// row SQLite returns is taken, since none of the queries has an ORDER BY.
		Calendar resultCalendar = null;
		SimpleDateFormat formatDate = new SimpleDateFormat ( "yyyyMMdd" );
		Calendar date = Calendar.getInstance ();
		Calendar nextDate = Calendar.getInstance ();
		boolean isFound = false;
		SQLiteDatabase database = DatabaseHelper.getInstance ( context.getApplicationContext () ).getReadableDatabase ();
		// 現在より後の時間帯、薬、服薬チェック、服薬変更日の順に探す
		Cursor cursorTime = database.rawQuery ( "SELECT create_time FROM time_table WHERE create_time>" + date.getTimeInMillis (), null );
		try
		{
			// The loop reads at most one row: it copies that row's create_time, in milliseconds,
			// into nextDate and breaks, so only rows stamped after the current moment can match.
			while ( cursorTime.moveToNext () )
			{
				isFound = true;
				nextDate.setTimeInMillis ( cursorTime.getLong ( 0 ) );
				break;
			}
		}
		finally
		{
			cursorTime.close ();
		}
		if ( isFound )
		{
			resultCalendar = nextDate;
		}
		else
		{
			Cursor cursorMedicine = database.rawQuery ( "SELECT create_time FROM medicine_table WHERE create_time>" + date.getTimeInMillis (), null );
			try
			{
				while ( cursorMedicine.moveToNext () )
				{
					isFound = true;
					nextDate.setTimeInMillis ( cursorMedicine.getLong ( 0 ) );
					break;
				}
			}
			finally
			{
				cursorMedicine.close ();
			}
			if ( isFound )
			{
				resultCalendar = nextDate;
			}
			else
			{
				// check_table and medicine_change_table hold dates as yyyyMMdd integers, so
				// comparing with today's yyyyMMdd string matches only days after today, never
				// today itself.
				Cursor cursorCheck = database.rawQuery ( "SELECT date FROM check_table WHERE date>" + formatDate.format ( date.getTime () ), null );
				try
				{
					while ( cursorCheck.moveToNext () )
					{
						try
						{
							// The integer is turned back into a yyyyMMdd string and parsed to
							// midnight of that day; if parsing fails, isFound stays false and the
							// next source is tried.
							nextDate.setTime ( formatDate.parse ( "" + cursorCheck.getInt ( 0 ) ) );
							isFound = true;
						}
						catch ( ParseException e ) {}
						break;
					}
				}
				finally
				{
					cursorCheck.close ();
				}
				if ( isFound )
				{
					resultCalendar = nextDate;
				}
				else
				{
					Cursor cursorChange = database.rawQuery ( "SELECT date FROM medicine_change_table WHERE date>" + formatDate.format ( date.getTime () ), null );
					try
					{
						while ( cursorChange.moveToNext () )
						{
							try
							{
								nextDate.setTime ( formatDate.parse ( "" + cursorChange.getInt ( 0 ) ) );
								isFound = true;
							}
							catch ( ParseException e ) {}
							break;
						}
					}
					finally
					{
						cursorChange.close ();
					}
					if ( isFound )
					{
						resultCalendar = nextDate;
					}
				}
			}
		}

		// The alert shows the current time and the found change time; nothing is shown when no
		// source matched, and the Calendar returned is nextDate itself.
		if ( resultCalendar != null && showAlert )
		{
			SimpleDateFormat formatTime = new SimpleDateFormat ( "yyyy/MM/dd HH:mm:ss" );

			new AlertDialog.Builder ( context ).setIcon ( android.R.drawable.ic_dialog_alert ).setTitle ( R.string.caution ).setMessage ( context.getResources ().getString ( R.string.caution_message_database_2 ) + context.getResources ().getString ( R.string.caution_message_database_footer_1 ) + formatTime.format ( date.getTime () ) + "\n" + context.getResources ().getString ( R.string.caution_message_database_footer_2 ) + formatTime.format ( nextDate.getTime () ) ).setPositiveButton ( R.string.yes, null ).show ();
		}

		return resultCalendar;
	}

	/**
	 * SQLiteDatabaseのカラム名の集合を返す。 カーソルが取得できなかった場合はnullを返す。
	 * 
	 * @param database
	 *            SQLiteDatabaseのインスタンス
	 * @param tableName
	 *            SQLiteDatabase上のテーブル名
	 * @return カラム名のセットを表すList
	 */
	private static List < String > getColumnNames ( SQLiteDatabase database, String tableName )
	{
		// The SELECT with LIMIT 1 is used only for its column list, which the cursor reports even
		// when the table has no rows.
		List < String > columnNames = null;
		Cursor cursor = null;
		try
		{
			cursor = database.rawQuery ( "SELECT * FROM " + tableName + " LIMIT 1", null );
			if ( cursor != null )
			{
				String[] columnNamesArray = cursor.getColumnNames ();
				columnNames = new ArrayList < String > ( Arrays.asList ( columnNamesArray ) );
			}
		}
		finally
		{
			if ( cursor != null )
			{
				cursor.close ();
			}
		}
		return columnNames;
	}

	/**
	 * 時間帯の名前をリセットする。 sort_indexが0の時間帯名がローカライズ済みの名前と異なる場合、 全時間帯名をローカライズ済みの名前で上書きする。
	 * 
	 * @param context
	 *            ローカライズ済みの名前が欲しいのでContextが必要。
	 */
	public static void resetTimeNames ( Context context )
	{
		// Only the row with sort_index 0 is inspected: if its name differs from the current
		// localized first name, the slots at sort_index 0 to 11 are all renamed; if no such row
		// exists, nothing changes.
		SQLiteDatabase database = DatabaseHelper.getInstance ( context.getApplicationContext () ).getWritableDatabase ();
		boolean doResetTimeNames = false;

		Cursor timeCursor = database.query ( "time_table", new String[] { "name" }, "sort_index=" + 0, null, null, null, null );
		try
		{
			while ( timeCursor.moveToNext () )
			{
				if ( !timeCursor.getString ( 0 ).equals ( context.getResources ().getString ( R.string.database_time_1 ) ) )
				{
					doResetTimeNames = true;
				}
				break;
			}
		}
		finally
		{
			timeCursor.close ();
		}

		if ( doResetTimeNames )
		{
			int[] timeNameIDs = { R.string.database_time_1, R.string.database_time_2, R.string.database_time_3, R.string.database_time_4, R.string.database_time_5, R.string.database_time_6, R.string.database_time_7, R.string.database_time_8, R.string.database_time_9, R.string.database_time_10, R.string.database_time_11, R.string.database_time_12 };
			ContentValues values = new ContentValues ();

			// Updates match by sort_index, not id, so the slot at position i gets the i-th
			// localized name whatever its id; slots past position 11 are left as they are.
			for ( int i = 0; i < 12; i++ )
			{
				values.clear ();
				values.put ( "name", context.getResources ().getString ( timeNameIDs[ i ] ) );
				database.update ( "time_table", values, "sort_index=" + i, null );
			}

		}
	}

	/**
	 * 指定日時より後に作成された薬、時間帯を削除する
	 */
	public static void deleteAfter ( Context context, long time )
	{
		// Medicine ids and create_times are collected into lists and the cursor is closed before
		// any delete runs; each version removed also loses its time links and its dose checks.
		SQLiteDatabase database = DatabaseHelper.getInstance ( context.getApplicationContext () ).getWritableDatabase ();

		ArrayList medicineIdList = new ArrayList ();
		ArrayList medicineCreateTimeList = new ArrayList ();

		Cursor medicineCursor = database.query ( "medicine_table", new String[] { "id", "create_time" }, "create_time>" + time, null, null, null, null );
		try
		{
			while ( medicineCursor.moveToNext () )
			{
				medicineIdList.add ( DatabaseHelper.getInt ( medicineCursor, "id" ) );
				medicineCreateTimeList.add ( DatabaseHelper.getLong ( medicineCursor, "create_time" ) );
			}
		}
		finally
		{
			medicineCursor.close ();
		}
		for ( int i = 0; i < medicineIdList.size (); i++ )
		{
			database.delete ( "medicine_table", "id=" + medicineIdList.get ( i ) + " AND create_time=" + medicineCreateTimeList.get ( i ), null );
			database.delete ( "medicine_time_table", "medicine_id=" + medicineIdList.get ( i ) + " AND medicine_create_time=" + medicineCreateTimeList.get ( i ), null );
			database.delete ( "check_table", "medicine_id=" + medicineIdList.get ( i ) + " AND medicine_create_time=" + medicineCreateTimeList.get ( i ), null );
		}

		// 削除されていない薬の最新レコードにsort_indexを0から振り直す
		medicineIdList.clear ();
		medicineCreateTimeList.clear ();
		// The NOT EXISTS keeps, for each id, only the row with no newer create_time; an id with
		// versions at 100 and 200 contributes only its 200 row, and only if that row has
		// deleted=0.
		Cursor medicineMinMaxCursor = database.rawQuery ( "SELECT id,create_time FROM medicine_table WHERE deleted=" + 0 + " AND NOT EXISTS (" + "SELECT 'X' FROM medicine_table AS a WHERE a.id=medicine_table.id AND a.create_time>medicine_table.create_time)", null );
		try
		{
			while ( medicineMinMaxCursor.moveToNext () )
			{
				medicineIdList.add ( DatabaseHelper.getInt ( medicineMinMaxCursor, "id" ) );
				medicineCreateTimeList.add ( DatabaseHelper.getLong ( medicineMinMaxCursor, "create_time" ) );
			}
		}
		finally
		{
			medicineMinMaxCursor.close ();
		}
		// sort_index follows the order the query returned the rows, starting at 0.
		for ( int i = 0; i < medicineIdList.size (); i++ )
		{
			ContentValues values = new ContentValues ();
			values.put ( "sort_index", i );
			database.update ( "medicine_table", values, "id=" + medicineIdList.get ( i ) + " AND create_time=" + medicineCreateTimeList.get ( i ), null );
		}

		// 指定日時より後に作成された時間帯を削除
		database.delete ( "time_table", "create_time>" + time, null );

		// sort_indexを持つ時間帯と、削除されていない薬が使う時間帯にsort_indexを0から振り直す
		ArrayList timeIdList = new ArrayList ();
		// Slots that still have a sort_index come first, ordered by id; ids used by a current
		// medicine are appended only when missing, so the list holds no duplicates.
		Cursor timeCursor = database.query ( "time_table", new String[] { "id" }, "sort_index IS NOT NULL", null, null, null, "id" );
		try
		{
			while ( timeCursor.moveToNext () )
			{
				timeIdList.add ( timeCursor.getInt ( 0 ) );
			}
		}
		finally
		{
			timeCursor.close ();
		}

		Cursor timeMinMaxCursor = database.rawQuery ( "SELECT time_table.id FROM medicine_table INNER JOIN medicine_time_table,time_table " + "ON medicine_table.id=medicine_time_table.medicine_id AND medicine_table.create_time=medicine_time_table.medicine_create_time AND medicine_time_table.time_id=time_table.id " + "WHERE medicine_table.deleted=" + 0 + " AND " + " NOT EXISTS(SELECT 'X' FROM medicine_table AS a WHERE a.id=medicine_table.id AND a.create_time>medicine_table.create_time)" + " GROUP BY time_table.id " + "ORDER BY time_table.id", null );
		try
		{
			while ( timeMinMaxCursor.moveToNext () )
			{
				if ( !timeIdList.contains ( timeMinMaxCursor.getInt ( 0 ) ) )
				{
					timeIdList.add ( timeMinMaxCursor.getInt ( 0 ) );
				}
			}
		}
		finally
		{
			timeMinMaxCursor.close ();
		}

		// Example: slots with a sort_index have ids 0, 1, 2 and current medicines use 2 and 15, so
		// the list is 0, 1, 2, 15 and they get sort_index 0, 1, 2, 3.
		for ( int i = 0; i < timeIdList.size (); i++ )
		{
			ContentValues values = new ContentValues ();
			values.put ( "sort_index", i );
			database.update ( "time_table", values, "id=" + timeIdList.get ( i ), null );
		}

		// 不要部分の服薬チェック状態を削除
		Calendar afterDate = Calendar.getInstance ();
		afterDate.setTimeInMillis ( time );
		// Checks and change days after the day containing time are removed while that day itself
		// is kept; its completion row is then recomputed, since the medicines in effect that day
		// may have changed.
		String deleteDate = new SimpleDateFormat ( "yyyyMMdd" ).format ( afterDate.getTime () );
		database.delete ( "medicine_change_table", "date>" + deleteDate, null );
		database.delete ( "check_table", "date>" + deleteDate, null );
		insertCheckIfComplete ( context, afterDate.getTimeInMillis () );
	}

	// Cursor.*Cloumnを呼び出すときに本関数を通すことで場当たり的対応を一箇所で済ませる
	public static boolean isNull ( Cursor cursor, String columnName )
	{
		return cursor.isNull ( cursor.getColumnIndex ( columnName ) );
	}
	public static int getInt ( Cursor cursor, String columnName )
	{
		return cursor.getInt ( cursor.getColumnIndex ( columnName ) );
	}
	/**
	 * One helper is shared by the process; getInstance is synchronized, so concurrent first calls
	 * still create only one.
	 */
	private static DatabaseHelper instance = null;
	public static synchronized DatabaseHelper getInstance ( Context context )
	{
		// appContext is refreshed on every call, while only the first caller's context is passed
		// to the constructor.
		appContext = context.getApplicationContext ();
		if ( instance == null )
		{
			instance = new DatabaseHelper ( context );
		}
		return instance;
	}
	// 指定日の服薬がすべてチェック済みなら、その日の完了を表すレコードを追加する
	public static boolean insertCheckIfComplete ( Context context, long time )
	{
		// Returns true only when it inserts the day's completion row; any existing completion row
		// for that day is deleted first, so a false result leaves the day without one.
		boolean result = false;
		Calendar beginDateTime = Calendar.getInstance ();
		beginDateTime.setTimeInMillis ( time );
		SimpleDateFormat formatDate = new SimpleDateFormat ( "yyyyMMdd" );
		String beginDateStr = formatDate.format ( beginDateTime.getTime () );
		try
		{
			// Formatting to yyyyMMdd and parsing back drops the time of day, and adding one day
			// gives the start of the next day, the cutoff both queries use.
			beginDateTime.setTime ( formatDate.parse ( formatDate.format ( beginDateTime.getTime () ) ) );
		}
		catch ( ParseException e ) {}
		beginDateTime.add ( Calendar.DAY_OF_MONTH, 1 );
		SQLiteDatabase database = DatabaseHelper.getInstance ( context.getApplicationContext () ).getWritableDatabase ();
		database.delete ( "check_table", "date=" + beginDateStr + " AND medicine_id IS NULL", null );
		// First query: medicine versions in effect at that cutoff, meaning the newest create_time
		// below it per id, that have now=1 and at least one time link; if there are none, false is
		// returned.
		Cursor cursor = database.rawQuery ( "SELECT 'X' FROM medicine_table INNER JOIN medicine_time_table,time_table " + "ON medicine_time_table.medicine_id=medicine_table.id AND medicine_time_table.medicine_create_time=medicine_table.create_time AND time_table.id=medicine_time_table.time_id " + "WHERE medicine_table.create_time<" + beginDateTime.getTimeInMillis () + " AND medicine_table.now=" + 1 + " AND " + "NOT EXISTS (SELECT 'X' FROM medicine_table AS a " + "WHERE a.id=medicine_table.id AND a.create_time<" + beginDateTime.getTimeInMillis () + " AND a.create_time>medicine_table.create_time)", null );
		try
		{
			// Returning inside try still runs the finally block, so the cursor is closed on both
			// paths.
			if ( cursor.getCount () == 0 )
			{

				return result;
			}
		}
		finally
		{
			cursor.close ();
		}
		// Second query: the same doses left-joined to that day's check rows by medicine id,
		// version and time id; a NULL check date marks an unchecked dose, and one such row is
		// enough to return false.
		cursor = database.rawQuery ( "SELECT 'X' FROM medicine_table INNER JOIN medicine_time_table,time_table " + "ON medicine_time_table.medicine_id=medicine_table.id AND medicine_time_table.medicine_create_time=medicine_table.create_time AND time_table.id=medicine_time_table.time_id " + "LEFT OUTER JOIN check_table ON check_table.date=" + beginDateStr + " AND medicine_table.id=check_table.medicine_id AND medicine_table.create_time=check_table.medicine_create_time AND medicine_time_table.time_id=check_table.time_id " + "WHERE medicine_table.create_time<" + beginDateTime.getTimeInMillis () + " AND medicine_table.now=" + 1 + " AND " + "check_table.date IS NULL AND " + "NOT EXISTS (SELECT 'X' FROM medicine_table AS a " + "WHERE a.id=medicine_table.id AND a.create_time<" + beginDateTime.getTimeInMillis () + " AND a.create_time>medicine_table.create_time) " + "ORDER BY time_table.time", null );
		try
		{
			if ( cursor.getCount () > 0 )
			{
				return result;
			}
		}
		finally
		{
			cursor.close ();
		}
		// A row with only date set and its medicine columns left NULL is the completion marker,
		// the same shape the delete above removes.
		ContentValues values = new ContentValues ();
		values.put ( "date", beginDateStr );
		database.insert ( "check_table", null, values );
		result = true;
		return result;
	}
	public static long getLong ( Cursor cursor, String columnName )
	{
		return cursor.getLong ( cursor.getColumnIndex ( columnName ) );
	}
	public static float getFloat ( Cursor cursor, String columnName )
	{
		return cursor.getFloat ( cursor.getColumnIndex ( columnName ) );
	}
	public static double getDouble ( Cursor cursor, String columnName )
	{
		return cursor.getDouble ( cursor.getColumnIndex ( columnName ) );
	}
	public static String getString ( Cursor cursor, String columnName )
	{
		return cursor.getString ( cursor.getColumnIndex ( columnName ) );
	}
	// 初回起動時にデータベースを作成しデフォルト値をセットする
	@Override
	public void onCreate ( SQLiteDatabase database )
	{
		// Each CREATE is wrapped so that an existing table is skipped instead of stopping the
		// method; onUpgrade relies on this when it calls onCreate on a database that already holds
		// most tables.
		try
		{
			database.execSQL ( "CREATE TABLE time_table (id INTEGER PRIMARY KEY NOT NULL, create_time INTEGER NOT NULL, sort_index INTEGER, name TEXT, time INTEGER )" );
		}
		catch ( Exception e )
		{

		}

		try
		{
			// The key is id plus create_time, so one medicine can have several rows; the queries
			// above treat the newest as current.
			database.execSQL ( "CREATE TABLE medicine_table (id INTEGER NOT NULL, create_time INTEGER NOT NULL, sort_index INTEGER, name TEXT, dosage REAL, unit TEXT, alarm INTEGER, now INTEGER, deleted INTEGER NOT NULL, PRIMARY KEY (id,create_time))" );
		}
		catch ( Exception e )
		{

		}

		try
		{
			database.execSQL ( "CREATE TABLE medicine_time_table (medicine_id INTEGER NOT NULL, medicine_create_time INTEGER NOT NULL, time_id INTEGER NOT NULL )" );
		}
		catch ( Exception e )
		{

		}

		try
		{
			database.execSQL ( "CREATE TABLE medicine_change_table (date INTEGER PRIMARY KEY NOT NULL )" );
		}
		catch ( Exception e )
		{

		}

		try
		{
			// Rows with medicine fields record a checked dose, and rows with only date mark a day
			// as complete.
			database.execSQL ( "CREATE TABLE check_table (date INTEGER NOT NULL, medicine_id INTEGER, medicine_create_time INTEGER, time_id INTEGER )" );
		}
		catch ( Exception e )
		{

		}
		try
		{
			database.execSQL ( "CREATE TABLE numerical_table (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "date TEXT UNIQUE NOT NULL, " + "weight REAL, " + "pressure_high REAL, " + "pressure_low REAL, " + "blood_sugar REAL, " + "exercise INTEGER, " + "memo TEXT )" );
		}
		catch ( Exception e )
		{

		}

		try
		{
			database.execSQL ( "CREATE TABLE meal_table (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "date TEXT UNIQUE NOT NULL, " + "morning_picture TEXT, " + "morning_eat TEXT, " + "morning_calorie REAL, " + "daytime_picture TEXT, " + "daytime_eat TEXT, " + "daytime_calorie REAL, " + "night_picture TEXT, " + "night_eat TEXT, " + "night_calorie REAL )" );
		}
		catch ( Exception e )
		{

		}

		try
		{
			database.execSQL ( "CREATE TABLE medical_table (date INTEGER PRIMARY KEY NOT NULL, " + "hungry_blood_sugar REAL, " + "blood_sugar REAL, " + "hba1c REAL, " + "pressure_high REAL, " + "pressure_low REAL, " + "serum REAL, " + "protein INTEGER, " + "cholesterol_ldl REAL, " + "cholesterol_hdl REAL, " + "fat REAL, " + "ast_got REAL, " + "alt_gpt REAL, " + "y_gtp REAL, " + "glycosuria INTEGER )" );
		}
		catch ( Exception e )
		{

		}

		try
		{
			// No key is declared, so one date can hold several blood_sugar rows.
			database.execSQL ( "CREATE TABLE bsadd_table (date INTEGER NOT NULL, " + "blood_sugar REAL )" );
		}
		catch ( Exception e )
		{

		}

		// Resources come from appContext, set by getInstance, rather than from a parameter.
		Resources resources = appContext.getResources ();
		String[][] times = { { resources.getString ( R.string.database_time_1 ), "800" }, { resources.getString ( R.string.database_time_2 ), "1200" }, { resources.getString ( R.string.database_time_3 ), "1800" }, { resources.getString ( R.string.database_time_4 ), "2200" }, { resources.getString ( R.string.database_time_5 ), "730" }, { resources.getString ( R.string.database_time_6 ), "1130" }, { resources.getString ( R.string.database_time_7 ), "1730" }, { resources.getString ( R.string.database_time_8 ), "830" }, { resources.getString ( R.string.database_time_9 ), "1230" }, { resources.getString ( R.string.database_time_10 ), "1830" }, { resources.getString ( R.string.database_time_11 ), "1000" }, { resources.getString ( R.string.database_time_12 ), "1400" } };
		// Twelve default slots get id and sort_index equal to their position and create_time 0.
		// When onCreate runs again from onUpgrade, insert does not throw on the existing ids; it
		// returns -1 and the rows stay as they were.
		for ( int i = 0; i < times.length; i++ )
		{
			ContentValues contentValues = new ContentValues ();
			contentValues.put ( "id", i );
			contentValues.put ( "create_time", 0 );
			contentValues.put ( "sort_index", i );
			contentValues.put ( "name", times[ i ][ 0 ] );
			contentValues.put ( "time", times[ i ][ 1 ] );
			database.insert ( "time_table", null, contentValues );
		}
	}

	// 指定したデータでバージョンアップ処理を行う
	@Override
	public void onUpgrade ( SQLiteDatabase database, int oldVersion, int newVersion )
	{
		// Only the step from version 1 to 2 is handled; any other pair leaves the schema
		// unchanged.
		if ( oldVersion == 1 && newVersion == 2 )
		{
			// bsadd_table is created here first, so the CREATE for it inside onCreate fails and is
			// skipped.
			database.execSQL ( "CREATE TABLE bsadd_table (date INTEGER NOT NULL, " + "blood_sugar REAL )" );

			// The old numerical_table is renamed, onCreate builds a fresh one, and retainAll keeps
			// only column names present in both; old columns id,date,weight against a new table
			// with those and more copies exactly id,date,weight.
			List < String > columnNames = getColumnNames ( database, "numerical_table" );
			database.execSQL ( String.format ( "ALTER TABLE %s RENAME TO temp_%s;", "numerical_table", "numerical_table" ) );
			onCreate ( database );
			columnNames.retainAll ( getColumnNames ( database, "numerical_table" ) );
			String columns = join ( columnNames, "," );

			database.execSQL ( String.format ( "INSERT INTO %s (%s) SELECT %s from temp_%s", "numerical_table", columns, columns, "numerical_table" ) );
			// The renamed table is dropped once its rows have been copied.
			database.execSQL ( String.format ( "DROP TABLE temp_%s", "numerical_table" ) );
		}
	}
}

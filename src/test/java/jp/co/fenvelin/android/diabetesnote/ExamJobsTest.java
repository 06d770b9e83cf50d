/*
 * Checks the exam-result screens reached from the graph and setting tabs: entering and deleting a
 * medical_table record in MedicalEdit, the paged MedicalGrid list, the MedicalGraph charts with
 * their older-point loading, and the CSV file that DataSend mails. Each test starts from an
 * emptied database, seeds rows with insert, and opens TabActivity through openTab so that tabs
 * holds the host from which later started intents are read. Work done on a loader thread is
 * awaited by joining the thread read from a private field, then idling the main looper so the
 * posted view update runs.
 */
package jp.co.fenvelin.android.diabetesnote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.widget.MedicalGraph;
import jp.co.fenvelin.android.diabetesnote.widget.MedicalGrid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest
{
	/**
	 * The 14 exam columns in the order the edit, row and CSV checks expect; split on ", " to look
	 * up the CSV header labels.
	 */
	private static final String ITEMS = "hungry_blood_sugar, blood_sugar, hba1c, pressure_high, pressure_low, serum, protein, cholesterol_ldl, cholesterol_hdl, fat, ast_got, alt_gpt, y_gtp, glycosuria";
	private final Context ctx = RuntimeEnvironment.getApplication ();
	/**
	 * Set by openTab; stays null in tests that never open the tabs.
	 */
	private TabActivity tabs;

	@Before
	public void setUp ()
	{
		Host.resetDatabase ();
		Host.allowActivityGroup ();
	}

	@After
	public void tearDown ()
	{
		Host.resetDatabase ();
	}

	/** Job 1: graph tab → input button → MedicalEdit → the 14 items saved, BP/BS copied. */
	@Test
	public void examResultsEnteredFromGraphTabAreStored ()
	{
		click ( openTab ( R.id.tabGraph ), R.id.navigationButtonRight );
		Intent started = shadowOf ( tabs ).getNextStartedActivity ();
		assertEquals ( MedicalEdit.class.getName (), started.getComponent ().getClassName () );
		String today = new SimpleDateFormat ( "yyyyMMdd" ).format ( new Date () );
		assertEquals ( today, started.getStringExtra ( "Date" ) );

		MedicalEdit edit = Robolectric.buildActivity ( MedicalEdit.class, started ).setup ().get ();
		// Twelve items are typed; protein and glycosuria are chosen from a list instead.
		int[] ids = { R.id.editHungryBloodSugar, R.id.editBloodSugar, R.id.editHbA1c, R.id.editPressureHigh, R.id.editPressureLow, R.id.editSerum, R.id.editCholesterolLDL, R.id.editCholesterolHDL, R.id.editFat, R.id.editAstGot, R.id.editAltGpt, R.id.editYgtp };
		String[] texts = { "95", "140", "6.5", "130", "85", "4.2", "120", "55", "150", "20", "25", "30" };
		for ( int i = 0; i < ids.length; i++ )
			type ( edit, ids[i], texts[i] );
		// Protein item 2 shows "+" and is stored as 2; glycosuria item 0 is stored as 0.
		chooseUrine ( edit, R.id.buttonProtein, 2 );
		chooseUrine ( edit, R.id.buttonGlycosuria, 0 );
		assertEquals ( "+", text ( edit, R.id.buttonProtein ) );
		click ( edit, R.id.navigationButtonRight );

		// Typed numbers are stored as REAL, so row reads 95 as "95.0"; the two urine items stay
		// integers.
		assertEquals ( Arrays.asList ( "95.0", "140.0", "6.5", "130.0", "85.0", "4.2", "2", "120.0", "55.0", "150.0", "20.0", "25.0", "30.0", "0" ),
				row ( "SELECT " + ITEMS + " FROM medical_table WHERE date=?", today ) );
		// Saving copies pressures and blood sugar into numerical_table; weight, not on this
		// screen, stays null.
		assertEquals ( Arrays.asList ( "130.0", "85.0", "140.0", null ),
				row ( "SELECT pressure_high, pressure_low, blood_sugar, weight FROM numerical_table WHERE date=?", today ) );
		assertTrue ( edit.isFinishing () );
		assertEquals ( Activity.RESULT_OK, shadowOf ( edit ).getResultCode () );
		// The result lists the saved date as an int, e.g. 20240110.
		assertEquals ( Arrays.asList ( Integer.valueOf ( today ) ), shadowOf ( edit ).getResultIntent ().getIntegerArrayListExtra ( "SavedDate" ) );
	}

	/** Job 1 rules: a stored record is reloaded and replaced, urine clear/cancel, numerical row updated, delete asks first. */
	@Test
	public void storedExamRecordIsReplacedAndDeletedOnlyAfterConfirm ()
	{
		// Protein 3 shows as "2+" on the button.
		insert ( "medical_table", "date", 20240110, "hba1c", 7.1, "pressure_high", 140, "protein", 3, "glycosuria", 1 );
		insert ( "numerical_table", "date", 20240110, "weight", 60.5, "pressure_high", 120, "pressure_low", 80 );
		MedicalEdit edit = openEdit ( "20240110" );
		Button date = edit.findViewById ( R.id.buttonDate );
		assertEquals ( "2024/01/10", date.getText ().toString () );
		// A stored record opens with its date fixed, so its date button is disabled.
		assertFalse ( date.isEnabled () );
		assertEquals ( "7.1", text ( edit, R.id.editHbA1c ) );
		assertEquals ( "2+", text ( edit, R.id.buttonProtein ) );
		// Item 7 of the urine list cancels and item 6 clears the value.
		chooseUrine ( edit, R.id.buttonProtein, 7 ); // cancel keeps the value
		assertEquals ( "2+", text ( edit, R.id.buttonProtein ) );
		chooseUrine ( edit, R.id.buttonProtein, 6 ); // clear
		assertEquals ( "", text ( edit, R.id.buttonProtein ) );
		// An emptied field stores null, replacing the old 140.
		type ( edit, R.id.editPressureHigh, "" );
		type ( edit, R.id.editBloodSugar, "150" );
		click ( edit, R.id.navigationButtonRight );
		assertEquals ( Arrays.asList ( "7.1", null, null, "1", "150.0" ),
				row ( "SELECT hba1c, pressure_high, protein, glycosuria, blood_sugar FROM medical_table WHERE date=?", "20240110" ) );
		// numerical_table keeps its own pressures and weight; only the new blood sugar, 150, is
		// written over.
		assertEquals ( Arrays.asList ( "60.5", "120.0", "80.0", "150.0" ),
				row ( "SELECT weight, pressure_high, pressure_low, blood_sugar FROM numerical_table WHERE date=?", "20240110" ) );

		edit = openEdit ( "20240110" );
		click ( edit, R.id.buttonDelete );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
		assertEquals ( ctx.getString ( R.string.confirm_message_delete_date ) + "2024/01/10", shadowOf ( dialog ).getMessage ().toString () );
		dialog.getButton ( DialogInterface.BUTTON_NEGATIVE ).performClick ();
		idle ();
		assertFalse ( edit.isFinishing () );
		assertEquals ( 1, count ( "medical_table" ) );
		click ( edit, R.id.buttonDelete );
		ShadowAlertDialog.getLatestAlertDialog ().getButton ( DialogInterface.BUTTON_POSITIVE ).performClick ();
		idle ();
		assertEquals ( 0, count ( "medical_table" ) );
		assertEquals ( 1, count ( "numerical_table" ) );
		assertTrue ( edit.isFinishing () );
		// A delete returns the removed date as DeletedDate; the numerical_table row stays.
		assertEquals ( 20240110, shadowOf ( edit ).getResultIntent ().getIntExtra ( "DeletedDate", 0 ) );
	}

	/** Job 2: graph tab → list → 25 date columns, tap opens the edit, the return refreshes/removes, scrolling to the end loads more. */
	@Test
	public void examGridPagesAndFollowsEdits () throws Exception
	{
		for ( int d = 1; d <= 30; d++ )
			insert ( "medical_table", "date", 20240100 + d, "hba1c", 6 + d / 10.0, "protein", d % 6 );
		click ( openTab ( R.id.tabGraph ), R.id.buttonList );
		idle ();
		MedicalList list = (MedicalList) Host.shown ( tabs );
		MedicalGrid grid = list.findViewById ( R.id.medicalGrid );
		// The newest date is first and 25 columns are loaded, so days 30 down to 6 are shown and
		// day 5 is not.
		assertEquals ( header ( 30 ), grid.getHeaderText ( 0 ) );
		assertEquals ( 24, grid.indexOfHeader ( header ( 6 ) ) );
		assertEquals ( -1, grid.indexOfHeader ( header ( 5 ) ) );
		// Day 30's column: the two blood sugars are empty ("---"), HbA1c 9.0 shows as "9" and
		// protein 0 as "−".
		assertEquals ( Arrays.asList ( "---", "---", "9", "---", "---", "---", "−" ), column ( grid, 0 ).subList ( 0, 7 ) );

		// Tap on the newest date, save today (not shown) on the way, then a new HbA1c, and hand the
		// result back. Robolectric logs a child's request without its embedded id, so the result
		// is given to the child, as ActivityGroup.dispatchActivityResult would.
		MedicalEdit edit = tapFirstColumn ( grid );
		assertEquals ( "20240130", edit.getIntent ().getStringExtra ( "Date" ) );
		// Moves to the next day, types a value, and on moving back confirms the save question.
		click ( edit, R.id.dateRight );
		type ( edit, R.id.editHbA1c, "7.7" );
		click ( edit, R.id.dateLeft );
		ShadowAlertDialog.getLatestAlertDialog ().getButton ( DialogInterface.BUTTON_POSITIVE ).performClick ();
		idle ();
		type ( edit, R.id.editHbA1c, "8.2" );
		click ( edit, R.id.navigationButtonRight );
		// Robolectric records the request without the child's id, so the result goes straight to
		// the list activity.
		shadowOf ( list ).receiveResult ( edit.getIntent (), shadowOf ( edit ).getResultCode (), shadowOf ( edit ).getResultIntent () );
		assertEquals ( header ( 30 ), grid.getHeaderText ( 0 ) );
		assertEquals ( "8.2", column ( grid, 0 ).get ( 2 ) );

		// Tap it again and delete it: the column goes.
		edit = tapFirstColumn ( grid );
		click ( edit, R.id.buttonDelete );
		ShadowAlertDialog.getLatestAlertDialog ().getButton ( DialogInterface.BUTTON_POSITIVE ).performClick ();
		idle ();
		shadowOf ( list ).receiveResult ( edit.getIntent (), shadowOf ( edit ).getResultCode (), shadowOf ( edit ).getResultIntent () );
		// Deleting day 30 removes its column, so day 29 comes first.
		assertEquals ( header ( 29 ), grid.getHeaderText ( 0 ) );

		// Scrolled to the right end, the next page is appended on a loader thread.
		grid.scrollTo ( 100000, 0 );
		grid.computeScroll ();
		( (Thread) ReflectionHelpers.getField ( list, "loadThread" ) ).join ();
		idle ();
		// The older days are appended after the 24 remaining columns, down to day 1 at index 28,
		// with its HbA1c 6.1.
		assertEquals ( 28, grid.indexOfHeader ( header ( 1 ) ) );
		assertEquals ( 23, grid.indexOfHeader ( header ( 6 ) ) );
		assertEquals ( 24, grid.indexOfHeader ( header ( 5 ) ) );
		assertEquals ( "6.1", column ( grid, 28 ).get ( 2 ) );
		// Each stored date older than the first column stands once, with its own values.
		assertEquals ( 29, ( (ArrayList < ? >) ReflectionHelpers.getField ( grid, "data" ) ).size () );
		for ( int i = 1; i < 29; i++ )
			assertEquals ( header ( 29 - i ), grid.getHeaderText ( i ) );

		// The list's right button starts the mail export; the left one returns to the graph tab.
		click ( list, R.id.navigationButtonRight );
		assertEquals ( DataSend.class.getName (), shadowOf ( tabs ).getNextStartedActivity ().getComponent ().getClassName () );
		click ( list, R.id.navigationButtonLeft );
		assertTrue ( Host.shown ( tabs ) instanceof TabGraph );
	}

	/** Job 3: graph tab → each graph draws its series with its unit; back returns to the graph tab. */
	@Test
	public void graphsDrawTheirSeriesFromBothTables ()
	{
		insert ( "numerical_table", "date", 20240101, "weight", 60, "pressure_high", 120, "pressure_low", 80, "blood_sugar", 100 );
		insert ( "numerical_table", "date", 20240102, "weight", 61.5, "pressure_high", 125, "pressure_low", 82 );
		insert ( "medical_table", "date", 20240102, "pressure_high", 130, "pressure_low", 85, "hba1c", 6.5, "blood_sugar", 150 );
		insert ( "medical_table", "date", 20240103, "pressure_high", 140, "pressure_low", 90, "hba1c", 6.8 );
		Activity graphTab = openTab ( R.id.tabGraph );
		Object[][] cases = {
				{ R.id.buttonWeight, R.string.graph_button_weight, R.string.weight_unit, "[20240101, 20240102]", "[[60.0, 61.5], []]" },
				{ R.id.buttonBloodPressure, R.string.graph_button_blood_pressure, R.string.pressure_unit, "[20240101, 20240102, 20240103]", "[[80.0, 85.0, 90.0], [120.0, 130.0, 140.0]]" },
				{ R.id.buttonHbA1c, R.string.graph_button_hba1c, R.string.hba1c_unit, "[20240102, 20240103]", "[[6.5, 6.8], []]" },
				{ R.id.buttonBloodSugar, R.string.graph_button_blood_sugar, R.string.blood_sugar_unit, "[20240101, 20240102]", "[[100.0, 150.0], []]" } };
		for ( Object[] c : cases )
		{
			click ( graphTab, (Integer) c[0] );
			Graph graph = (Graph) Host.shown ( tabs );
			assertEquals ( ctx.getString ( (Integer) c[1] ), text ( graph, R.id.navigationText ) );
			MedicalGraph view = graph.findViewById ( R.id.graph );
			assertEquals ( ctx.getString ( (Integer) c[2] ), ReflectionHelpers.getField ( view, "unitHeader" ) );
			assertEquals ( c[3], dates ( view ).toString () );
			assertEquals ( c[4], ReflectionHelpers.getField ( view, "seriesValues" ).toString () );
			click ( graph, R.id.navigationButtonLeft );
			graphTab = Host.shown ( tabs );
			assertTrue ( graphTab instanceof TabGraph );
		}
	}

	/** Job 3 rule: a graph opens on the newest 365 points and loads older ones when scrolled to the start. */
	@Test
	public void graphLoadsOlderPointsAtTheStart () throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat ( "yyyyMMdd" );
		Calendar day = Calendar.getInstance ();
		day.set ( 2023, 0, 1 );
		db ().beginTransaction ();
		// 370 consecutive days from 1 January 2023, written in one transaction.
		for ( int i = 0; i < 370; i++, day.add ( Calendar.DATE, 1 ) )
			insert ( "numerical_table", "date", format.format ( day.getTime () ), "weight", 50 + i / 10.0, "pressure_high", 120, "pressure_low", 70 + i % 10 );
		db ().setTransactionSuccessful ();
		db ().endTransaction ();
		Activity graphTab = openTab ( R.id.tabGraph );
		for ( int button : new int[] { R.id.buttonWeight, R.id.buttonBloodPressure } )
		{
			click ( graphTab, button );
			Graph graph = (Graph) Host.shown ( tabs );
			MedicalGraph view = graph.findViewById ( R.id.graph );
			// The graph opens on the newest 365 days, so 370 - 365 = 5 days are skipped and the
			// first is 6 January 2023.
			assertEquals ( 365, view.getDateHeaderCount () );
			assertEquals ( 20230106, view.getDate ( 0 ) );
			// Scrolling to the start makes the graph load the five older days on a loader thread.
			view.scrollTo ( 0, 0 );
			view.computeScroll ();
			( (Thread) ReflectionHelpers.getField ( graph, "loaderThread" ) ).join ();
			idle ();
			assertEquals ( 370, view.getDateHeaderCount () );
			assertEquals ( 20230101, view.getDate ( 0 ) );
			assertEquals ( 20230106, view.getDate ( 5 ) );
			// The first series now has one value per loaded date.
			assertEquals ( 370, ( (List < ? >) ( (List < ? >) ReflectionHelpers.getField ( view, "seriesValues" ) ).get ( 0 ) ).size () );
			click ( graph, R.id.navigationButtonLeft );
			graphTab = Host.shown ( tabs );
		}
	}

	/** Job 4: setting tab → send → the CSV (Shift_JIS) on external storage and an ACTION_SEND mail with it. */
	@Test
	public void examResultsAreExportedAndMailed () throws Exception
	{
		ShadowEnvironment.setExternalStorageState ( Environment.MEDIA_MOUNTED );
		insert ( "medical_table", "date", 20240102, "hungry_blood_sugar", 95, "blood_sugar", 140, "hba1c", 6.5, "pressure_high", 130, "pressure_low", 85, "serum", 4.2, "protein", 2,
				"cholesterol_ldl", 120, "cholesterol_hdl", 55, "fat", 150, "ast_got", 20, "alt_gpt", 25, "y_gtp", 30, "glycosuria", 0 );
		insert ( "medical_table", "date", 20240101, "hba1c", 6.25 );
		click ( openTab ( R.id.tabSetting ), R.id.buttonSend );
		Intent started = shadowOf ( tabs ).getNextStartedActivity ();
		assertEquals ( DataSend.class.getName (), started.getComponent ().getClassName () );
		DataSend send = Robolectric.buildActivity ( DataSend.class, started ).setup ().get ();

		// The export file lies under external storage, in a folder named after the package, and is
		// read as Shift_JIS.
		File csv = new File ( Environment.getExternalStorageDirectory (), "examplevendor/" + ctx.getPackageName () + "/csv/kenshin_data.csv" );
		List < String > lines = Files.readAllLines ( csv.toPath (), Charset.forName ( "Shift_JIS" ) );
		StringBuilder head = new StringBuilder ( "\"" + ctx.getString ( R.string.medical_list_horizontal ) );
		for ( String item : ITEMS.split ( ", " ) ) // the item labels are medical_edit_<column>
			head.append ( "\",\"" ).append ( ctx.getString ( ctx.getResources ().getIdentifier ( "medical_edit_" + item, "string", ctx.getPackageName () ) ) );
		// Rows run newest first; protein 2 is written "+", glycosuria 0 "−", empty numbers are
		// left blank, empty urine items are written as "", and 6.25 keeps both decimals.
		assertEquals ( Arrays.asList ( head + "\"", "\"2024/01/02\",95,140,6.5,130,85,4.2,\"+\",120,55,150,20,25,30,\"−\"", "\"2024/01/01\",,,6.25,,,,\"\",,,,,,,\"\"" ), lines );
		// The date range runs from the oldest to the newest stored date.
		String range = "2024/01/01 - 2024/01/02";
		assertEquals ( ctx.getString ( R.string.app_name ) + "app_" + range, text ( send, R.id.editSubject ) );
		assertTrue ( text ( send, R.id.editText ).endsWith ( range ) );

		// A comma-separated address field becomes an EXTRA_EMAIL array of two addresses.
		type ( send, R.id.editAddress, "a@example.com,b@example.com" );
		type ( send, R.id.editCc, "c@example.com" );
		click ( send, R.id.navigationButtonRight );
		Intent mail = shadowOf ( send ).getNextStartedActivity ();
		assertEquals ( Intent.ACTION_SEND, mail.getAction () );
		assertEquals ( "message/rfc822", mail.getType () );
		assertArrayEquals ( new String[] { "a@example.com", "b@example.com" }, mail.getStringArrayExtra ( Intent.EXTRA_EMAIL ) );
		assertArrayEquals ( new String[] { "c@example.com" }, mail.getStringArrayExtra ( Intent.EXTRA_CC ) );
		assertEquals ( text ( send, R.id.editSubject ), mail.getStringExtra ( Intent.EXTRA_SUBJECT ) );
		assertEquals ( text ( send, R.id.editText ), mail.getStringExtra ( Intent.EXTRA_TEXT ) );
		assertEquals ( Uri.fromFile ( csv ), mail.getParcelableExtra ( Intent.EXTRA_STREAM ) );
	}

	/** Job 4 errors: empty address, subject or text, no mail app, no storage. */
	@Test
	public void mailExportShowsItsErrors ()
	{
		ShadowEnvironment.setExternalStorageState ( Environment.MEDIA_MOUNTED );
		DataSend send = Robolectric.buildActivity ( DataSend.class ).setup ().get ();
		assertSendError ( send, R.string.error_message_noinput_address );
		type ( send, R.id.editAddress, "a@example.com" );
		type ( send, R.id.editSubject, "" );
		assertSendError ( send, R.string.error_message_noinput_subject );
		type ( send, R.id.editSubject, "subject" );
		// Text made only of blanks and line breaks counts as empty.
		type ( send, R.id.editText, " \n " );
		assertSendError ( send, R.string.error_message_noinput_text );
		type ( send, R.id.editText, "text" );
		// No app resolves the mail intent.
		shadowOf ( RuntimeEnvironment.getApplication () ).checkActivities ( true );
		assertSendError ( send, R.string.error_message_not_intent );

		ShadowEnvironment.setExternalStorageState ( Environment.MEDIA_REMOVED );
		// With storage removed the screen warns on opening and again on sending.
		send = Robolectric.buildActivity ( DataSend.class ).setup ().get ();
		assertEquals ( ctx.getString ( R.string.error_message_sdcard_mail ), shadowOf ( ShadowAlertDialog.getLatestAlertDialog () ).getMessage ().toString () );
		ShadowAlertDialog.reset ();
		type ( send, R.id.editAddress, "a@example.com" );
		assertSendError ( send, R.string.error_message_sdcard_mail );
	}

	// ---------------------------------------------------------------- helpers

	private static List < Integer > dates ( MedicalGraph view )
	{
		List < Integer > dates = new ArrayList <> ();
		for ( int i = 0; i < view.getDateHeaderCount (); i++ )
			dates.add ( view.getDate ( i ) );
		return dates;
	}

	/**
	 * Clicks send, expects the given error message and no started activity, then resets the dialog
	 * record so the next check cannot see this dialog.
	 */
	private void assertSendError ( Activity send, int message )
	{
		click ( send, R.id.navigationButtonRight );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
		assertNotNull ( dialog );
		assertEquals ( ctx.getString ( message ), shadowOf ( dialog ).getMessage ().toString () );
		assertEquals ( null, shadowOf ( send ).getNextStartedActivity () );
		ShadowAlertDialog.reset ();
	}

	private MedicalEdit openEdit ( String date )
	{
		// Here the Date extra is a yyyyMMdd string, the form MedicalEdit receives from the tabs.
		return Robolectric.buildActivity ( MedicalEdit.class, new Intent ( ctx, MedicalEdit.class ).putExtra ( "Date", date ) ).setup ().get ();
	}

	private static void chooseUrine ( Activity edit, int buttonId, int item )
	{
		click ( edit, buttonId );
		shadowOf ( ShadowAlertDialog.getLatestAlertDialog () ).clickOnItem ( item );
	}

	private static void type ( Activity activity, int id, String text )
	{
		( (EditText) activity.findViewById ( id ) ).setText ( text );
	}

	private static void click ( Activity activity, int id )
	{
		activity.findViewById ( id ).performClick ();
	}

	private static String text ( Activity activity, int id )
	{
		return ( (TextView) activity.findViewById ( id ) ).getText ().toString ();
	}

	private static String header ( int day )
	{
		// Column headers are drawn on two lines, year and month/day, so only January 2024 days can
		// be built here.
		return String.format ( "2024/    \n    01/%02d", day );
	}

	@SuppressWarnings ( "unchecked" )
	private static List < String > column ( MedicalGrid grid, int index )
	{
		// The grid draws its cells on a canvas and has no getter for them.
		return (List < String >) ( (ArrayList < ? >) ReflectionHelpers.getField ( grid, "data" ) ).get ( index );
	}

	private MedicalEdit tapFirstColumn ( MedicalGrid grid )
	{
		float left = (Float) ReflectionHelpers.getField ( grid, "paddingLeft" );
		// Left padding, row header width and right padding, plus the first column's left padding
		// and 2 pixels, put x just inside the first date column.
		float x = left + (Float) ReflectionHelpers.getField ( grid, "rowHeaderWidth" ) + (Float) ReflectionHelpers.getField ( grid, "paddingRight" ) + left + 2;
		long now = SystemClock.uptimeMillis ();
		// y 5 lies in the header row; a down and up 50 ms apart make a tap.
		grid.dispatchTouchEvent ( MotionEvent.obtain ( now, now, MotionEvent.ACTION_DOWN, x, 5, 0 ) );
		grid.dispatchTouchEvent ( MotionEvent.obtain ( now, now + 50, MotionEvent.ACTION_UP, x, 5, 0 ) );
		Intent started = shadowOf ( tabs ).getNextStartedActivityForResult ().intent;
		assertEquals ( MedicalEdit.class.getName (), started.getComponent ().getClassName () );
		return Robolectric.buildActivity ( MedicalEdit.class, started ).setup ().get ();
	}

	private List < String > row ( String sql, String arg )
	{
		try ( Cursor c = db ().rawQuery ( sql, new String[] { arg } ) )
		{
			// Fails when no row matches instead of returning null.
			assertTrue ( c.moveToFirst () );
			List < String > values = new ArrayList <> ();
			for ( int i = 0; i < c.getColumnCount (); i++ )
				values.add ( c.isNull ( i ) ? null : c.getType ( i ) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf ( c.getDouble ( i ) ) : c.getString ( i ) );
			return values;
		}
	}

	private int count ( String table )
	{
		try ( Cursor c = db ().rawQuery ( "SELECT COUNT(*) FROM " + table, null ) )
		{
			c.moveToFirst ();
			return c.getInt ( 0 );
		}
	}

	private Activity openTab ( int radioId )
	{
		// Keeps the built host in tabs, since started activities are recorded on it.
		tabs = Robolectric.buildActivity ( TabActivity.class ).setup ().get ();
		click ( tabs, radioId );
		idle ();
		// Idling first lets the click switch the shown child before it is returned.
		return Host.shown ( tabs );
	}

	private static void idle ()
	{
		shadowOf ( Looper.getMainLooper () ).idle ();
	}

	private void insert ( String table, Object... pairs )
	{
		ContentValues values = new ContentValues ();
		for ( int i = 0; i < pairs.length; i += 2 )
			values.put ( (String) pairs[i], String.valueOf ( pairs[i + 1] ) );
		// insertOrThrow throws on a failed insert, so a bad seed stops the test at once.
		db ().insertOrThrow ( table, null, values );
	}

	private SQLiteDatabase db ()
	{
		return DatabaseHelper.getInstance ( ctx ).getWritableDatabase ();
	}

}

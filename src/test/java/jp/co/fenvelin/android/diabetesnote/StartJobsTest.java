/*
 * Robolectric tests that drive the app's launch path, first-run setup, tab switching and database
 * creation end to end. Each test seeds preferences or database rows through db() and prefs()
 * before building an activity, so the activity's startup reads that state. It then advances the
 * main looper's clock and checks started intents, the latest alert dialog, scheduled alarms,
 * stored preferences and table contents. Host.resetDatabase is called both before and after every
 * test. The helpers at the bottom turn SQL into a row count or one "a|b|c;" string, and current()
 * waits on an embedded screen's thread fields before returning that screen.
 */
package jp.co.fenvelin.android.diabetesnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.widget.YesNoButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 8: launch, clock warning, first-run setup, later edit, tabs, database creation/upgrade. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest
{
	/**
	 * Application context used for strings, resource ids, preferences, the database path and the
	 * alarm service.
	 */
	private Context ctx;

	@Before
	public void setUp ()
	{
		// Called before any db() call in the test, so the helper's first open in a test follows
		// this reset.
		Host.resetDatabase ();
		ctx = RuntimeEnvironment.getApplication ();
		Host.allowActivityGroup ();
	}

	@After
	public void tearDown ()
	{
		Host.resetDatabase ();
	}

	// J1: the splash waits 3 s (and starts over after a stop), schedules both alarms, then routes
	// to InitialSetting on a first run and to the tabs once Initialized is stored.
	@Test
	public void launchSchedulesAlarmsAndRoutesByInitialized ()
	{
		SQLiteDatabase db = db ();
		// Created a day ago, so the medicine is not later than now and the splash takes its timed
		// path instead of the clock warning.
		long yesterday = now ( -1 );
		insertMedicine ( db, 1, yesterday, 0 );
		Calendar reservation = Calendar.getInstance ();
		reservation.add ( Calendar.DATE, 10 );
		// Date is stored as yyyyMMdd text and Time as an hhmm integer; the check below expects 930
		// to ring at 09:30 one day before that date.
		prefs ( "ReservationSetting" ).edit ().putString ( "Date", new SimpleDateFormat ( "yyyyMMdd" ).format ( reservation.getTime () ) ).putInt ( "Time", 930 ).putBoolean ( "Alarm", true ).putInt ( "AlarmInterval", 1 ).commit ();

		ActivityController < Splash > first = Robolectric.buildActivity ( Splash.class ).setup ();
		// 2800 ms is just short of the 3 s wait, so nothing may have started yet; the next 300 ms
		// brings the total to 3100 ms.
		idle ( 2800 );
		assertNull ( shadowOf ( first.get () ).getNextStartedActivity () );
		idle ( 300 );
		// started() asserts the target class and returns the intent, so its extras can be checked.
		Intent next = started ( first.get (), InitialSetting.class );
		assertTrue ( next.getBooleanExtra ( "InitialSetting", false ) );
		assertTrue ( first.get ().isFinishing () );

		List < ShadowAlarmManager.ScheduledAlarm > alarms = alarms ();
		// One alarm for the medicine and one for the reservation.
		assertEquals ( 2, alarms.size () );
		// The medicine at slot 0 (08:00) rings at the next 08:00; the reservation a day early.
		Calendar now = Calendar.getInstance ();
		// Past 08:00 the next ring is tomorrow: at 14:00 the hour is 14 ≥ 8, so one day is added;
		// at 07:00 it stays today. At exactly 08:xx it also moves to tomorrow.
		long medicineAt = at ( now, now.get ( Calendar.HOUR_OF_DAY ) >= 8 ? 1 : 0, 8, 0 );
		for ( ShadowAlarmManager.ScheduledAlarm alarm : alarms )
		{
			// The Code extra tells the two alarms apart: 0 is the medicine's; any other value is
			// compared with the reservation time; -1 is the default when the extra is missing.
			int code = shadowOf ( alarm.operation ).getSavedIntent ().getIntExtra ( "Code", -1 );
			assertEquals ( code == 0 ? medicineAt : at ( reservation, -1, 9, 30 ), alarm.getTriggerAtMs () );
		}

		// Once set up, the splash goes to the tabs; a stop before 3 s restarts the wait.
		prefs ( "InitialSetting" ).edit ().putBoolean ( "Initialized", true ).commit ();
		ActivityController < Splash > second = Robolectric.buildActivity ( Splash.class ).setup ();
		// 2000 ms, a stop, 2000 ms more, then a restart: had the wait kept running it would have
		// fired at 3000 ms; since the restart only 2800 ms pass, so nothing may start yet.
		idle ( 2000 );
		second.pause ().stop ();
		idle ( 2000 );
		second.restart ().start ().resume ();
		idle ( 2800 );
		assertNull ( shadowOf ( second.get () ).getNextStartedActivity () );
		idle ( 300 );
		next = started ( second.get (), TabActivity.class );
		// Masked because other flags may be set on the same intent.
		assertEquals ( Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags () & Intent.FLAG_ACTIVITY_CLEAR_TOP );
	}

	// J2 Yes: the caution dialog names now and the data's date; Yes drops the later data,
	// schedules the alarms and goes on. A notification's DataCheck then no longer bounces.
	@Test
	public void clockWarningYesDropsLaterDataAndGoesOn () throws Exception
	{
		SQLiteDatabase db = db ();
		long tomorrow = now ( 1 );
		seedFuture ( db, tomorrow );
		// An older medicine with id 2 that must survive the Yes answer.
		insertMedicine ( db, 2, now ( -1 ), 0 );

		// Cut to whole seconds because the dialog shows the time to the second; the check below
		// allows one more second below this.
		long before = System.currentTimeMillis () / 1000 * 1000;
		Splash splash = Robolectric.buildActivity ( Splash.class ).setup ().get ();
		long after = System.currentTimeMillis ();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
		assertTrue ( dialog.isShowing () );
		assertEquals ( ctx.getString ( R.string.caution ), shadowOf ( dialog ).getTitle ().toString () );
		SimpleDateFormat format = new SimpleDateFormat ( "yyyy/MM/dd HH:mm:ss" );
		String head = ctx.getString ( R.string.caution_message_database_1 ) + ctx.getString ( R.string.caution_message_database_footer_1 );
		String tail = "\n" + ctx.getString ( R.string.caution_message_database_footer_2 ) + format.format ( tomorrow ) + "\n\n" + ctx.getString ( R.string.caution_message_database_footer_3 );
		String message = shadowOf ( dialog ).getMessage ().toString ();
		assertTrue ( message, message.startsWith ( head ) && message.endsWith ( tail ) );
		// The message is head, the current time, then tail; the middle is cut out and parsed so it
		// can be bounded by before and after.
		long shownNow = format.parse ( message.substring ( head.length (), message.length () - tail.length () ) ).getTime ();
		assertTrue ( shownNow >= before - 1000 && shownNow <= after );
		// No timer in the warning path, and no alarms before the answer.
		idle ( 5000 );
		assertNull ( shadowOf ( splash ).getNextStartedActivity () );
		assertTrue ( alarms ().isEmpty () );

		dialog.getButton ( DialogInterface.BUTTON_POSITIVE ).performClick ();
		idle ( 0 );
		// Only the 12 default slots and the older medicine, renumbered to 0, are left.
		assertEquals ( 12, count ( "SELECT * FROM time_table" ) );
		assertEquals ( "2|0;", rows ( "SELECT id,sort_index FROM medicine_table" ) );
		assertEquals ( "2;", rows ( "SELECT medicine_id FROM medicine_time_table" ) );
		assertEquals ( 0, count ( "SELECT * FROM check_table" ) + count ( "SELECT * FROM medicine_change_table" ) );
		// The single alarm is the surviving medicine's; this test stores no reservation.
		assertEquals ( 1, alarms ().size () );
		started ( splash, InitialSetting.class );
		assertTrue ( splash.isFinishing () );

		// With the later data gone, a DataCheck launch keeps the tabs open on the calendar.
		TabActivity tab = tabs ( new Intent ( ctx, TabActivity.class ).putExtra ( "DataCheck", true ) );
		assertFalse ( tab.isFinishing () );
		assertTrue ( current ( tab ) instanceof TabCalendar );
	}

	// J2 No: the app closes with nothing started; a notification opening the tabs with DataCheck
	// while the data is still ahead restarts the splash.
	@Test
	public void clockWarningNoClosesAndDataCheckRestartsSplash ()
	{
		seedFuture ( db (), now ( 1 ) );
		Splash splash = Robolectric.buildActivity ( Splash.class ).setup ().get ();
		ShadowAlertDialog.getLatestAlertDialog ().getButton ( DialogInterface.BUTTON_NEGATIVE ).performClick ();
		idle ( 0 );
		assertTrue ( splash.isFinishing () );
		idle ( 5000 );
		assertNull ( shadowOf ( splash ).getNextStartedActivity () );
		// 12 default slots plus the seeded slot 12: No deleted nothing.
		assertEquals ( 13, count ( "SELECT * FROM time_table" ) );

		TabActivity tab = tabs ( new Intent ( ctx, TabActivity.class ).putExtra ( "DataCheck", true ) );
		// The seeded later data is still present, so the tabs finish and hand over to the splash.
		assertTrue ( tab.isFinishing () );
		started ( tab, Splash.class );
	}

	// J2 rule: a later medicine, a later dose check or a later change date alone each raise the
	// warning with that record's date, and Yes drops that record.
	@Test
	public void clockWarningFindsEachKindOfLaterRecord ()
	{
		SQLiteDatabase db = db ();
		long tomorrow = now ( 1 );
		String day = new SimpleDateFormat ( "yyyyMMdd" ).format ( tomorrow );
		// The yyyyMMdd string is split at 4 and 6 into yyyy/MM/dd, with the time forced to
		// 00:00:00.
		String midnight = day.substring ( 0, 4 ) + "/" + day.substring ( 4, 6 ) + "/" + day.substring ( 6 ) + " 00:00:00";
		String[] tables = { "medicine_table", "check_table", "medicine_change_table" };
		// The medicine keeps its full creation millis, so its time is shown as is; check and
		// change records store only a day, so they are shown at midnight.
		String[] shown = { new SimpleDateFormat ( "yyyy/MM/dd HH:mm:ss" ).format ( tomorrow ), midnight, midnight };
		for ( int i = 0; i < tables.length; i++ )
		{
			if ( i == 0 )
			{
				insertMedicine ( db, 1, tomorrow, 0 );
			}
			else
			{
				// Only the date column is set, leaving every other column to its default.
				db.execSQL ( "INSERT INTO " + tables[ i ] + " (date) VALUES (?)", new Object[] { Integer.parseInt ( day ) } );
			}
			// A new Splash for each table: the previous round's Yes has already dropped its
			// record, so only this round's record is later than now.
			Splash splash = Robolectric.buildActivity ( Splash.class ).setup ().get ();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
			assertTrue ( tables[ i ], dialog.isShowing () );
			String message = shadowOf ( dialog ).getMessage ().toString ();
			// The trailing newline pins the whole shown time, not just a prefix of it.
			assertTrue ( message, message.contains ( ctx.getString ( R.string.caution_message_database_footer_2 ) + shown[ i ] + "\n" ) );
			dialog.getButton ( DialogInterface.BUTTON_POSITIVE ).performClick ();
			idle ( 0 );
			// The table name is the assertion message, so a failure says which kind of record
			// stayed.
			assertEquals ( tables[ i ], 0, count ( "SELECT * FROM " + tables[ i ] ) );
			started ( splash, InitialSetting.class );
		}
	}

	// J3: the four answers are stored as toggled; Next opens MedicineList in first-run mode (whose
	// Back returns to InitialSetting); its Next stores Initialized and opens the tabs on the guide.
	@Test
	public void firstRunSetupThroughMedicineListToGuide ()
	{
		// The InitialSetting extra selects first-run mode, in which the left navigation button is
		// hidden.
		Intent start = new Intent ( ctx, InitialSetting.class ).putExtra ( "InitialSetting", true );
		InitialSetting setting = Robolectric.buildActivity ( InitialSetting.class, start ).setup ().get ();
		assertEquals ( View.GONE, setting.findViewById ( R.id.navigationButtonLeft ).getVisibility () );
		click ( setting, R.id.buttonMoumaku );
		click ( setting, R.id.buttonShinkei );
		click ( setting, R.id.buttonShika );
		click ( setting, R.id.buttonKitsuen );
		// Shinkei is clicked twice, so it must read false: each click toggles the answer and
		// stores it at once.
		click ( setting, R.id.buttonShinkei );
		SharedPreferences p = prefs ( "InitialSetting" );
		assertTrue ( p.getBoolean ( "Moumakusyo", false ) );
		assertFalse ( p.getBoolean ( "ShinkeiSyogai", true ) );
		assertTrue ( p.getBoolean ( "ShikaJushin", false ) );
		assertTrue ( p.getBoolean ( "Kitsuen", false ) );
		// The button state must agree with the stored preference.
		assertTrue ( ( (YesNoButton) setting.findViewById ( R.id.buttonMoumaku ) ).getChecked () );

		click ( setting, R.id.buttonNext );
		Intent list = started ( setting, MedicineList.class );
		assertTrue ( list.getBooleanExtra ( "InitialSetting", false ) );
		assertTrue ( setting.isFinishing () );

		// Built from the same intent, so it runs in first-run mode; its left button goes back with
		// the flag kept.
		MedicineList back = Robolectric.buildActivity ( MedicineList.class, list ).setup ().get ();
		click ( back, R.id.navigationButtonLeft );
		Intent again = started ( back, InitialSetting.class );
		assertTrue ( again.getBooleanExtra ( "InitialSetting", false ) );
		assertTrue ( back.isFinishing () );

		// A second MedicineList from the same intent, this time for the Next path; Initialized
		// must stay false until Next is clicked.
		MedicineList medicines = Robolectric.buildActivity ( MedicineList.class, list ).setup ().get ();
		assertEquals ( View.VISIBLE, medicines.findViewById ( R.id.initial ).getVisibility () );
		assertFalse ( p.getBoolean ( "Initialized", false ) );
		click ( medicines, R.id.buttonNext );
		assertTrue ( p.getBoolean ( "Initialized", false ) );
		Intent tabs = started ( medicines, TabActivity.class );
		assertTrue ( medicines.isFinishing () );

		TabActivity tab = tabs ( tabs );
		Activity guide = current ( tab );
		assertTrue ( guide instanceof ApplicationGuide );
		// The guide's left button carries the setting label, and the setting tab is the checked
		// radio button.
		assertEquals ( ctx.getString ( R.string.navigation_button_setting ), text ( guide, R.id.navigationButtonLeft ) );
		assertEquals ( R.id.tabSetting, ( (RadioGroup) tab.findViewById ( R.id.tab ) ).getCheckedRadioButtonId () );
	}

	// J4: the setting tab's buttonInitial opens the same four answers as a settings screen.
	@Test
	public void laterEditOfAnswersFromSettingTab ()
	{
		// Kitsuen is preset so the screen is shown loading a stored answer.
		prefs ( "InitialSetting" ).edit ().putBoolean ( "Initialized", true ).putBoolean ( "Kitsuen", true ).commit ();
		TabActivity tab = tabs ( new Intent ( ctx, TabActivity.class ) );
		click ( tab, R.id.tabSetting );
		click ( current ( tab ), R.id.buttonInitial );
		// The start is looked for on the TabActivity, not on the embedded setting screen.
		Intent edit = started ( tab, InitialSetting.class );

		// Without the InitialSetting extra the screen shows the settings title and hides Next.
		InitialSetting setting = Robolectric.buildActivity ( InitialSetting.class, edit ).setup ().get ();
		assertEquals ( ctx.getString ( R.string.setting_initial_title ), text ( setting, R.id.navigationText ) );
		assertEquals ( View.GONE, setting.findViewById ( R.id.buttonNext ).getVisibility () );
		assertTrue ( ( (YesNoButton) setting.findViewById ( R.id.buttonKitsuen ) ).getChecked () );
		click ( setting, R.id.buttonKitsuen );
		click ( setting, R.id.buttonShika );
		// Kitsuen flips from its preset true to false, and Shika flips from unset to true.
		assertFalse ( prefs ( "InitialSetting" ).getBoolean ( "Kitsuen", true ) );
		assertTrue ( prefs ( "InitialSetting" ).getBoolean ( "ShikaJushin", false ) );
		click ( setting, R.id.navigationButtonLeft );
		assertTrue ( setting.isFinishing () );
	}

	// J5: each tab button shows its screen; Back (key and the screen's own button) from each
	// sub-screen returns to its parent tab.
	@Test
	public void tabsSwitchAndBackReturnsToParentTab ()
	{
		// The controller is kept so the activity can be recreated at the end.
		ActivityController < TabActivity > controller = Robolectric.buildActivity ( TabActivity.class, new Intent ( ctx, TabActivity.class ) ).setup ();
		TabActivity tab = controller.get ();
		assertTrue ( current ( tab ) instanceof TabCalendar );
		// Ends on the calendar tab, so each click in the loop is a change of tab.
		int[] tabs = { R.id.tabTake, R.id.tabGraph, R.id.tabNote, R.id.tabSetting, R.id.tabCalender };
		Class < ? >[] screens = { TabCheck.class, TabGraph.class, TabNote.class, TabSetting.class, TabCalendar.class };
		for ( int i = 0; i < tabs.length; i++ )
		{
			click ( tab, tabs[ i ] );
			assertEquals ( screens[ i ], current ( tab ).getClass () );
		}

		// Pairs of ids: a tab to select, then the button on that tab's screen that opens subs[i].
		int[] openers = { R.id.tabSetting, R.id.buttonList, R.id.tabSetting, R.id.buttonGuide, R.id.tabSetting, R.id.buttonPolicy, R.id.tabGraph, R.id.buttonList, R.id.tabGraph, R.id.buttonWeight };
		Class < ? >[] subs = { MedicineList.class, ApplicationGuide.class, PrivacyPolicy.class, MedicalList.class, Graph.class };
		for ( int i = 0; i < subs.length; i++ )
		{
			// The parent is whichever tab the pair opens from.
			Class < ? > parent = openers[ 2 * i ] == R.id.tabSetting ? TabSetting.class : TabGraph.class;
			// Way 0 leaves with the Back key, way 1 with the sub-screen's own left navigation
			// button.
			for ( int way = 0; way < 2; way++ )
			{
				click ( tab, openers[ 2 * i ] );
				click ( current ( tab ), openers[ 2 * i + 1 ] );
				assertEquals ( subs[ i ], current ( tab ).getClass () );
				if ( way == 0 )
				{
					back ( tab );
				}
				else
				{
					click ( current ( tab ), R.id.navigationButtonLeft );
				}
				assertEquals ( parent, current ( tab ).getClass () );
				assertFalse ( tab.isFinishing () );
				// Leave the parent tab so the next click on its radio button is a change.
				click ( tab, R.id.tabCalender );
			}
		}

		// A recreated TabActivity shows the same sub-screen, and Back still knows its parent.
		click ( tab, R.id.tabGraph );
		click ( current ( tab ), R.id.buttonBloodSugar );
		// The embedded Graph screen must be shown again after recreate, and Back must still lead
		// to the graph tab.
		tab = controller.recreate ().get ();
		assertEquals ( Graph.class, current ( tab ).getClass () );
		back ( tab );
		assertEquals ( TabGraph.class, current ( tab ).getClass () );
	}

	// J25: a new database holds the 12 default slots named from the strings.
	@Test
	public void databaseCreatedWithTwelveNamedSlots ()
	{
		// Expected hhmm times of the 12 default slots, in id order.
		int[] times = { 800, 1200, 1800, 2200, 730, 1130, 1730, 830, 1230, 1830, 1000, 1400 };
		StringBuilder slots = new StringBuilder ();
		for ( int i = 0; i < 12; i++ )
		{
			// Names come from database_time_1 to database_time_12.
			String name = ctx.getString ( ctx.getResources ().getIdentifier ( "database_time_" + ( i + 1 ), "string", ctx.getPackageName () ) );
			// Each default row is expected as id|sort_index|name|time|create_time, with id and
			// sort_index equal to the slot's position and create_time 0.
			slots.append ( i + "|" + i + "|" + name + "|" + times[ i ] + "|0;" );
		}
		assertEquals ( slots.toString (), rows ( "SELECT id,sort_index,name,time,create_time FROM time_table ORDER BY id" ) );
		// Each listed table must exist exactly once in sqlite_master.
		for ( String table : new String[] { "medicine_table", "medicine_time_table", "medicine_change_table", "check_table", "numerical_table", "meal_table", "medical_table", "bsadd_table" } )
		{
			assertEquals ( table, 1, count ( "SELECT * FROM sqlite_master WHERE type='table' AND name='" + table + "'" ) );
		}
	}

	// J25: a version-1 file is upgraded: numerical_table rebuilt with memo, bsadd_table added,
	// rows kept.
	@Test
	public void databaseVersionOneUpgradedKeepingRows ()
	{
		// A version-1 file is written directly at the path the test expects the helper to open,
		// before db() opens it.
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase ( ctx.getDatabasePath ( "DiabetesNote.db" ), null );
		v1.execSQL ( "CREATE TABLE time_table (id INTEGER PRIMARY KEY NOT NULL, create_time INTEGER NOT NULL, sort_index INTEGER, name TEXT, time INTEGER )" );
		v1.execSQL ( "INSERT INTO time_table VALUES (0,0,0,'mine',815)" );
		v1.execSQL ( "CREATE TABLE numerical_table (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, date TEXT UNIQUE NOT NULL, weight REAL, pressure_high REAL, pressure_low REAL, blood_sugar REAL, exercise INTEGER )" );
		v1.execSQL ( "INSERT INTO numerical_table (id,date,weight,pressure_high,pressure_low,blood_sugar,exercise) VALUES (5,'20120301',61.5,130,80,110,1)" );
		// Row 9 fills only date and weight, so its nulls must come through the rebuild.
		v1.execSQL ( "INSERT INTO numerical_table (id,date,weight) VALUES (9,'20120302',61)" );
		v1.setVersion ( 1 );
		v1.close ();

		SQLiteDatabase db = db ();
		// Opening through the helper must leave the file at version 2.
		assertEquals ( 2, db.getVersion () );
		assertEquals ( "5|20120301|61.5|130|80|110|1|null;9|20120302|61|null|null|null|null|null;", rows ( "SELECT id,date,weight,pressure_high,pressure_low,blood_sugar,exercise,memo FROM numerical_table ORDER BY id" ) );
		assertEquals ( 1, count ( "SELECT * FROM sqlite_master WHERE name='bsadd_table'" ) );
		// No table of this name may be left once the upgrade is done.
		assertEquals ( 0, count ( "SELECT * FROM sqlite_master WHERE name='temp_numerical_table'" ) );
		// The version-1 slot row is kept unchanged, while the table ends with 12 rows.
		assertEquals ( 1, count ( "SELECT * FROM time_table WHERE id=0 AND name='mine' AND time=815" ) );
		assertEquals ( 12, count ( "SELECT * FROM time_table" ) );
	}

	// One wrong pin in public.xml silently breaks every widget reading that attribute.
	@Test
	public void styleableIdsMatchAttributeIds () throws Exception
	{
		// Counts checked fields; the final check makes sure the loop did not pass by finding
		// nothing.
		int checked = 0;
		for ( Field index : StyleableIds.class.getFields () )
		{
			// A field named like Array_attr is an index into the int[] field Array and must hold
			// R.attr.attr there; e.g. a field Foo_bar with value 2 needs StyleableIds.Foo[2] ==
			// R.attr.bar.
			int cut = index.getName ().indexOf ( '_' );
			// The int[] arrays themselves and names without an underscore are skipped.
			if ( index.getType () != int.class || cut < 0 )
			{
				continue;
			}
			int[] array = (int[]) StyleableIds.class.getField ( index.getName ().substring ( 0, cut ) ).get ( null );
			int attr = R.attr.class.getField ( index.getName ().substring ( cut + 1 ) ).getInt ( null );
			assertEquals ( index.getName (), attr, array[ index.getInt ( null ) ] );
			checked++;
		}
		assertTrue ( checked > 100 );
	}

	private SQLiteDatabase db ()
	{
		// Every helper call goes through DatabaseHelper.getInstance and leaves the database open.
		return DatabaseHelper.getInstance ( ctx ).getWritableDatabase ();
	}

	private int count ( String sql )
	{
		// The cursor is closed by try-with-resources; only its row count is used.
		try ( Cursor c = db ().rawQuery ( sql, null ) )
		{
			return c.getCount ();
		}
	}

	// All rows as "a|b|c;" for one comparison.
	private String rows ( String sql )
	{
		StringBuilder out = new StringBuilder ();
		try ( Cursor c = db ().rawQuery ( sql, null ) )
		{
			while ( c.moveToNext () )
			{
				for ( int i = 0; i < c.getColumnCount (); i++ )
				{
					// getString returns null for a null column, and StringBuilder appends it as
					// "null", which the expected strings use.
					out.append ( i > 0 ? "|" : "" ).append ( c.getString ( i ) );
				}
				out.append ( ';' );
			}
		}
		return out.toString ();
	}

	private SharedPreferences prefs ( String name )
	{
		return ctx.getSharedPreferences ( name, Context.MODE_PRIVATE );
	}

	private List < ShadowAlarmManager.ScheduledAlarm > alarms ()
	{
		// Copied into a new list before it is returned.
		return new ArrayList <> ( shadowOf ( (AlarmManager) ctx.getSystemService ( Context.ALARM_SERVICE ) ).getScheduledAlarms () );
	}

	private static void idle ( long millis )
	{
		// idleFor advances the looper's clock and runs posts due in that span; idle(0) runs only
		// what is already due.
		shadowOf ( Looper.getMainLooper () ).idleFor ( Duration.ofMillis ( millis ) );
	}

	private static long now ( int days )
	{
		// The multiplication is done in long; the offset is whole 24-hour spans in milliseconds,
		// not calendar days.
		return System.currentTimeMillis () + days * 86400000L;
	}

	private static long at ( Calendar day, int addDays, int hour, int minute )
	{
		// Cloned so the caller's Calendar is left unchanged; e.g. at(reservation, -1, 9, 30) gives
		// 09:30:00.000 on the day before it.
		Calendar c = (Calendar) day.clone ();
		c.add ( Calendar.DATE, addDays );
		c.set ( Calendar.HOUR_OF_DAY, hour );
		c.set ( Calendar.MINUTE, minute );
		c.set ( Calendar.SECOND, 0 );
		c.set ( Calendar.MILLISECOND, 0 );
		return c.getTimeInMillis ();
	}

	// A medicine with its alarm on, taken at the given slot.
	private static void insertMedicine ( SQLiteDatabase db, int id, long created, int slot )
	{
		// Values are positional; only id and creation millis vary, and every other column is
		// fixed.
		db.execSQL ( "INSERT INTO medicine_table VALUES (?,?,5,'薬',1.0,'錠',1,1,0)", new Object[] { id, created } );
		db.execSQL ( "INSERT INTO medicine_time_table VALUES (?,?,?)", new Object[] { id, created, slot } );
	}

	// A time slot, a medicine taken at it, its check and a change date, all dated "tomorrow".
	private static void seedFuture ( SQLiteDatabase db, long tomorrow )
	{
		// Slot id and sort index 12 follow the default slots 0 to 11, at time 1500.
		db.execSQL ( "INSERT INTO time_table VALUES (12,?,12,'未来',1500)", new Object[] { tomorrow } );
		insertMedicine ( db, 1, tomorrow, 12 );
		int date = Integer.parseInt ( new SimpleDateFormat ( "yyyyMMdd" ).format ( tomorrow ) );
		// The check's date is the yyyyMMdd integer, while medicine_create_time keeps the millis
		// used for the medicine.
		db.execSQL ( "INSERT INTO check_table (date,medicine_id,medicine_create_time,time_id) VALUES (?,?,?,?)", new Object[] { date, 1, tomorrow, 12 } );
		db.execSQL ( "INSERT INTO medicine_change_table (date) VALUES (?)", new Object[] { date } );
	}

	private static TabActivity tabs ( Intent intent )
	{
		return Robolectric.buildActivity ( TabActivity.class, intent ).setup ().get ();
	}

	private static String text ( Activity activity, int id )
	{
		return ( (TextView) activity.findViewById ( id ) ).getText ().toString ();
	}

	private static Intent started ( Activity from, Class < ? > to )
	{
		// Robolectric's getNextStartedActivity takes the intent off the queue, so each call sees
		// the next start; if nothing started, intent is null and getComponent throws.
		Intent intent = shadowOf ( from ).getNextStartedActivity ();
		assertEquals ( to.getName (), intent.getComponent ().getClassName () );
		return intent;
	}

	private static void back ( TabActivity tab )
	{
		// A down and up pair, as a real Back press sends.
		tab.dispatchKeyEvent ( new KeyEvent ( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		tab.dispatchKeyEvent ( new KeyEvent ( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
	}

	private static void click ( Activity activity, int id )
	{
		activity.findViewById ( id ).performClick ();
		// Runs whatever the click posted to the main looper before the caller checks state.
		shadowOf ( Looper.getMainLooper () ).idle ();
	}

	// The embedded screen, once its loader thread (if any) has posted. Robolectric's shadow answers
	// getParent() from its own field, which LocalActivityManager never sets.
	private static Activity current ( TabActivity tab )
	{
		Activity shown = Host.shown ( tab );
		// Only fields declared on the shown class are searched; a Thread field that is still null
		// is skipped.
		for ( Field f : shown.getClass ().getDeclaredFields () )
		{
			Thread loader = f.getType () == Thread.class ? ReflectionHelpers.getField ( shown, f.getName () ) : null;
			try
			{
				if ( loader != null )
				{
					// Waiting here lets the thread finish, so the idle below runs what it posted.
					loader.join ();
				}
			}
			catch ( InterruptedException e )
			{
				throw new AssertionError ( e );
			}
		}
		shadowOf ( Looper.getMainLooper () ).idle ();
		return shown;
	}
}

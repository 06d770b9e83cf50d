/*
 * Drives the medicine screens: the medicine list and its editor, the dosage and intake-time
 * pickers, the intake time slots, the check tab and the dose alarm. Tests seed rows straight into
 * medicine_table, medicine_time_table, time_table and check_table through DatabaseHelper. Each
 * screen is built with Robolectric from the intent its caller recorded, and returnResult passes a
 * finished screen's result back to its caller by hand. State is checked through rows(), which
 * flattens a query into one string, and through the row views of the laid-out lists. setUp resets
 * the database singleton and turns off the sandbox flag before any TabActivity is built; tearDown
 * resets the database again.
 */
package jp.co.fenvelin.android.diabetesnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;
import jp.co.fenvelin.android.diabetesnote.widget.ArrowStatusButton;
import jp.co.fenvelin.android.diabetesnote.widget.StatusButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 9: medicines, intake time slots, dose checks and the dose reminder, run from their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicineJobsTest
{
	/**
	 * Seeds use now minus one or two days as create_time, so rows the screens save later can be
	 * told apart by a larger create_time.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Application app;

	@Before
	public void setUp ()
	{
		Host.resetDatabase ();
		// Taken after the reset, so db() and rows() open a new DatabaseHelper on this application.
		app = RuntimeEnvironment.getApplication ();
		// Must come before startTabs, which builds TabActivity and its tab screens.
		Host.allowActivityGroup ();
	}

	@After
	public void tearDown ()
	{
		// Closes the database this test opened.
		Host.resetDatabase ();
	}

	/** Job 1: setting tab → medicine list → add row → name, dosage, time slots, toggles → saved. */
	@Test
	public void registerMedicineThroughEditDosageAndTimeSelection ()
	{
		MedicineList list = openMedicineList ();
		// With an empty table, row 0 is the add row; clicking it starts MedicineListEdit for a
		// result.
		row ( list.listView, 0 ).performClick ();
		Intent editIntent = shadowOf ( list ).getNextStartedActivityForResult ().intent;
		MedicineListEdit edit = Robolectric.buildActivity ( MedicineListEdit.class, editIntent ).setup ().get ();

		// Saving with no name shows okusuri_list_edit_error and keeps the editor open.
		edit.findViewById ( R.id.navigationButtonRight ).performClick ();
		assertDialog ( R.string.okusuri_list_edit_error );
		assertFalse ( edit.isFinishing () );
		( (EditText) edit.findViewById ( R.id.editName ) ).setText ( " メトホルミン " );

		edit.findViewById ( R.id.buttonDosage ).performClick ();
		Intent dosageIntent = shadowOf ( edit ).getNextStartedActivityForResult ().intent;
		MedicineListEditDosage dosage = Robolectric.buildActivity ( MedicineListEditDosage.class, dosageIntent ).setup ().get ();
		( (EditText) dosage.findViewById ( R.id.editDosage ) ).setText ( "0" );
		// A dosage of 0 is refused with okusuri_list_edit_dosage_error.
		dosage.findViewById ( R.id.navigationButtonRight ).performClick ();
		assertDialog ( R.string.okusuri_list_edit_dosage_error );
		assertFalse ( dosage.isFinishing () );
		( (EditText) dosage.findViewById ( R.id.editDosage ) ).setText ( "2.5" );
		// The second unit; together with 2.5 the editor then shows "2.5包".
		dosage.findViewById ( R.id.buttonUnit2 ).performClick ();
		dosage.findViewById ( R.id.navigationButtonRight ).performClick ();
		returnResult ( edit, dosageIntent, dosage );

		edit.findViewById ( R.id.buttonTime ).performClick ();
		Intent timeIntent = shadowOf ( edit ).getNextStartedActivityForResult ().intent;
		// SelectMode true opens the time list for choosing slots, and its left button hands the
		// choice back.
		assertTrue ( timeIntent.getBooleanExtra ( "SelectMode", false ) );
		TakeMedicineTime times = Robolectric.buildActivity ( TakeMedicineTime.class, timeIntent ).setup ().get ();
		// Rows 0 and 2 are picked; they are saved as time_id 0 and 2 and shown as database_time_1
		// and database_time_3 joined by a comma.
		row ( times.timeList, 0 ).performClick ();
		row ( times.timeList, 2 ).performClick ();
		times.findViewById ( R.id.navigationButtonLeft ).performClick ();
		returnResult ( edit, timeIntent, times );
		assertEquals ( "2.5包", ( (ArrowStatusButton) edit.findViewById ( R.id.buttonDosage ) ).getStatusText () );
		assertEquals ( text ( R.string.database_time_1 ) + "," + text ( R.string.database_time_3 ),
				( (ArrowStatusButton) edit.findViewById ( R.id.buttonTime ) ).getStatusText () );

		// Toggles the alarm; after this click the saved alarm column reads 0.
		edit.findViewById ( R.id.buttonAlarm ).performClick ();
		edit.findViewById ( R.id.navigationButtonRight ).performClick ();
		returnResult ( list, editIntent, edit );

		// The name is stored trimmed; the first medicine gets id 0, sort_index 0, now 1 and
		// deleted 0.
		assertEquals ( "0|0|メトホルミン|2.5|包|0|1|0", rows ( "SELECT id,sort_index,name,dosage,unit,alarm,now,deleted FROM medicine_table" ) );
		// In rows() form, "0|0;0|2" is two rows: medicine 0 at slot 0 and medicine 0 at slot 2.
		assertEquals ( "0|0;0|2", rows ( "SELECT medicine_id,time_id FROM medicine_time_table ORDER BY time_id" ) );
		// Saving also records one change row dated today.
		assertEquals ( today (), rows ( "SELECT date FROM medicine_change_table" ) );
		assertEquals ( "メトホルミン", row ( list.listView, 0 ).getText ().toString () );
		// The add row stays last, after the saved medicine.
		assertEquals ( text ( R.string.medicine_list_add ), row ( list.listView, 1 ).getText ().toString () );
	}

	/** Job 2: edit a medicine, then move it and delete another in the list's edit mode. */
	@Test
	public void editMoveAndDeleteMedicines ()
	{
		long before = System.currentTimeMillis () - DAY;
		// A, alarm 0, now 1, sort 0; with no slots given, seedMedicine links it to slot 0.
		seedMedicine ( 0, "A", 0, 1, before, 0 );
		// B with the alarm on, at sort 1 and slot 1.
		seedMedicine ( 1, "B", 1, 1, before, 1, 1 );
		MedicineList list = openMedicineList ();

		// A was saved with alarm off and now on; renaming it must keep both as they were.
		row ( list.listView, 0 ).performClick ();
		Intent editIntent = shadowOf ( list ).getNextStartedActivityForResult ().intent;
		MedicineListEdit edit = Robolectric.buildActivity ( MedicineListEdit.class, editIntent ).setup ().get ();
		assertEquals ( text ( R.string.database_time_1 ), ( (ArrowStatusButton) edit.findViewById ( R.id.buttonTime ) ).getStatusText () );
		( (EditText) edit.findViewById ( R.id.editName ) ).setText ( "A2" );
		edit.findViewById ( R.id.navigationButtonRight ).performClick ();
		returnResult ( list, editIntent, edit );
		// Saving an edit adds a new version: the seeded row keeps name A with a null sort_index,
		// while the newer row holds A2, sort_index 0 and the seeded alarm and now values.
		assertEquals ( "null|A", rows ( "SELECT sort_index,name FROM medicine_table WHERE id=0 AND create_time=" + before ) );
		assertEquals ( "0|A2|0|1", rows ( "SELECT sort_index,name,alarm,now FROM medicine_table WHERE id=0 AND create_time>" + before ) );

		Button editButton = (Button) list.findViewById ( R.id.navigationButtonRight );
		// The right button switches the list into edit mode, and its label becomes
		// navigation_button_edit_end.
		editButton.performClick ();
		assertEquals ( text ( R.string.navigation_button_edit_end ), editButton.getText ().toString () );
		row ( list.listView, 1 ).performClick ();
		// In edit mode a row opens an item dialog; item 0 moves B up, so B takes sort_index 0 and
		// A2 takes 1.
		shadowOf ( ShadowAlertDialog.getLatestAlertDialog () ).clickOnItem ( 0 );
		assertEquals ( "1|0;0|1", rows ( "SELECT id,sort_index FROM medicine_table WHERE sort_index IS NOT NULL ORDER BY sort_index" ) );
		assertEquals ( "B", row ( list.listView, 0 ).getText ().toString () );

		row ( list.listView, 0 ).performClick ();
		// Item 1 asks to delete, showing medicine_list_delete followed by the name.
		shadowOf ( ShadowAlertDialog.getLatestAlertDialog () ).clickOnItem ( 1 );
		AlertDialog confirm = assertDialog ( R.string.medicine_list_delete, "B" );
		confirm.getButton ( DialogInterface.BUTTON_POSITIVE ).performClick ();
		// Runs the work posted by the confirm button before the table is read.
		idle ();
		assertEquals ( "0|0|A2", rows ( "SELECT id,sort_index,name FROM medicine_table WHERE sort_index IS NOT NULL" ) );
		// The deleted medicine keeps its row with deleted=1 and no longer has a sort_index.
		assertEquals ( "1", rows ( "SELECT id FROM medicine_table WHERE deleted=1" ) );
		// Two rows remain: A2 and the add row.
		assertEquals ( 2, list.listView.getAdapter ().getCount () );
		assertEquals ( "A2", row ( list.listView, 0 ).getText ().toString () );
	}

	/** Job 3: setting tab → intake times → edit a default slot (its medicine moves), add a slot, delete it. */
	@Test
	public void editAddAndDeleteTimeSlots ()
	{
		long before = System.currentTimeMillis () - DAY;
		// A with the alarm on, linked to slots 0 and 1.
		seedMedicine ( 0, "A", 1, 1, before, 0, 0, 1 );
		// Index 4 puts the setting tab on screen.
		TabActivity tabs = startTabs ( TabSetting.class, 4 );
		Activity setting = Host.shown ( tabs );
		setting.findViewById ( R.id.buttonTime ).performClick ();
		// The setting tab starts the slot list with a plain start, not for a result.
		TakeMedicineTime times = Robolectric.buildActivity ( TakeMedicineTime.class, shadowOf ( setting ).getNextStartedActivity () ).setup ().get ();

		row ( times.timeList, 0 ).performClick ();
		Intent editIntent = shadowOf ( times ).getNextStartedActivityForResult ().intent;
		TakeMedicineTimeEdit edit = Robolectric.buildActivity ( TakeMedicineTimeEdit.class, editIntent ).setup ().get ();
		// The default slot's name can't be edited.
		assertFalse ( edit.findViewById ( R.id.editName ).isEnabled () );
		// 9:15 is stored as 915 in the time column.
		pickTime ( edit, 9, 15 );
		edit.findViewById ( R.id.navigationButtonRight ).performClick ();
		returnResult ( times, editIntent, edit );
		// Editing default slot 0 keeps it as id 0 with a null sort_index and 800, and adds slot 12
		// at sort_index 0 with 915.
		assertEquals ( "0|null|800;12|0|915", rows ( "SELECT id,sort_index,time FROM time_table WHERE id IN (0,12) ORDER BY id" ) );
		// The current version of A now links to slots 1 and 12, so the medicine followed its slot
		// to the new id.
		assertEquals ( "1;12", rows ( "SELECT time_id FROM medicine_time_table INNER JOIN medicine_table ON id=medicine_id AND create_time=medicine_create_time WHERE sort_index IS NOT NULL ORDER BY time_id" ) );
		assertEquals ( "09:15", row ( times.timeList, 0 ).getStatusText () );

		// Rows 0 to 11 are the twelve slots, so row 12 is the add row.
		row ( times.timeList, 12 ).performClick ();
		editIntent = shadowOf ( times ).getNextStartedActivityForResult ().intent;
		edit = Robolectric.buildActivity ( TakeMedicineTimeEdit.class, editIntent ).setup ().get ();
		edit.findViewById ( R.id.navigationButtonRight ).performClick ();
		// Saving a new slot with no name shows hukuyaku_time_edit_error.
		assertDialog ( R.string.hukuyaku_time_edit_error );
		assertFalse ( edit.isFinishing () );
		( (EditText) edit.findViewById ( R.id.editName ) ).setText ( "寝る前" );
		pickTime ( edit, 21, 30 );
		edit.findViewById ( R.id.navigationButtonRight ).performClick ();
		returnResult ( times, editIntent, edit );
		// The new slot gets the next id, 13, and the next sort_index, 12; 21:30 is stored as 2130.
		assertEquals ( "13|12|寝る前|2130", rows ( "SELECT id,sort_index,name,time FROM time_table WHERE id=13" ) );
		assertEquals ( "寝る前", row ( times.timeList, 12 ).getText ().toString () );

		// Edit mode; item 0 of the row's dialog deletes, and the confirmation shows the name and
		// time.
		times.findViewById ( R.id.navigationButtonRight ).performClick ();
		row ( times.timeList, 12 ).performClick ();
		shadowOf ( ShadowAlertDialog.getLatestAlertDialog () ).clickOnItem ( 0 );
		assertDialog ( R.string.hukuyaku_time_confirm, "寝る前 21:30" ).getButton ( DialogInterface.BUTTON_POSITIVE ).performClick ();
		idle ();
		// Deleting clears the sort_index but keeps the row.
		assertEquals ( "null", rows ( "SELECT sort_index FROM time_table WHERE id=13" ) );
		// Thirteen rows again: twelve slots plus the add row.
		assertEquals ( 13, times.timeList.getAdapter ().getCount () );
		assertEquals ( text ( R.string.hukuyaku_time_add ), row ( times.timeList, 12 ).getText ().toString () );
	}

	/** Job 3 rule: outside Japanese the intake times title is 9.5dp, on a dense screen too. */
	@Test
	@Config ( qualifiers = "xhdpi" )
	public void intakeTimesTitleIsScaledOnce ()
	{
		TakeMedicineTime times = Robolectric.buildActivity ( TakeMedicineTime.class ).setup ().get ();
		// At xhdpi 1dp is 2px, so 9.5dp is 19px; a size scaled twice would read 38.
		assertEquals ( 19f, ( (TextView) times.findViewById ( R.id.navigationText ) ).getTextSize (), 0.01f );
	}

	/** Job 4: the check tab lists the day's doses; ticking stores, unticking removes, the day marker follows; a future day is refused. */
	@Test
	public void checkOffDosesOnCheckTab () throws Exception
	{
		long before = System.currentTimeMillis () - DAY;
		seedMedicine ( 0, "A", 1, 1, before, 0, 0, 1 );
		// Index 1 puts the check tab on screen.
		TabActivity tabs = startTabs ( TabCheck.class, 1 );
		TabCheck check = (TabCheck) Host.shown ( tabs );
		load ( check );
		// One line for each of A's slots: 0 at 08:00 and 1 at 12:00.
		assertEquals ( 2, check.listView.getAdapter ().getCount () );
		assertEquals ( "08:00", ( (TextView) line ( check.listView, 0 ).findViewById ( R.id.textTime ) ).getText ().toString () );
		assertEquals ( "A", ( (TextView) line ( check.listView, 0 ).findViewById ( R.id.textMedicine ) ).getText ().toString () );
		assertEquals ( "12:00", ( (TextView) line ( check.listView, 1 ).findViewById ( R.id.textTime ) ).getText ().toString () );

		// Ticking stores the day, the medicine's id and create_time, and the slot.
		line ( check.listView, 0 ).findViewById ( R.id.check ).performClick ();
		assertEquals ( today () + "|0|" + before + "|0", rows ( "SELECT date,medicine_id,medicine_create_time,time_id FROM check_table" ) );
		line ( check.listView, 1 ).findViewById ( R.id.check ).performClick ();
		// Once both lines are ticked, a marker row for the day appears with a null medicine and a
		// null slot.
		assertEquals ( today () + "|null", rows ( "SELECT date,time_id FROM check_table WHERE medicine_id IS NULL" ) );
		line ( check.listView, 1 ).findViewById ( R.id.check ).performClick ();
		assertEquals ( "0", rows ( "SELECT time_id FROM check_table" ) );

		// Moves to tomorrow; the list is reloaded on the loader thread, so load runs again.
		check.findViewById ( R.id.dateRight ).performClick ();
		load ( check );
		TextView box = (TextView) line ( check.listView, 0 ).findViewById ( R.id.check );
		box.performClick ();
		assertDialog ( R.string.error_message_date );
		assertEquals ( "未", box.getText ().toString () );
		// On a future day the tick is refused with error_message_date, the box still reads "未",
		// and the table is unchanged.
		assertEquals ( "0", rows ( "SELECT time_id FROM check_table" ) );
	}

	/**
	 * Job 5: launching schedules the next unchecked dose today (a dose ticked yesterday does not
	 * count); when it fires the notification opens the check tab and, today's dose being ticked,
	 * the next alarm is the first slot tomorrow.
	 */
	@Test
	public void doseReminderSchedulesNotifiesAndMovesOn ()
	{
		// Slot 12 at 23:59 is inserted directly so the reminder's target time is the last minute
		// of the day.
		ContentValues slot = new ContentValues ();
		slot.put ( "id", 12 );
		slot.put ( "create_time", 0 );
		slot.put ( "sort_index", 12 );
		slot.put ( "name", "寝る前" );
		slot.put ( "time", 2359 );
		db ().insert ( "time_table", null, slot );
		// Created two days back, so the medicine version already exists on the day ticked below.
		long created = System.currentTimeMillis () - 2 * DAY;
		seedMedicine ( 0, "A", 1, 1, created, 0, 12 );
		// Yesterday's tick of slot 12, which must not count as today's dose.
		tick ( System.currentTimeMillis () - DAY, created );

		long now = System.currentTimeMillis ();
		// Launching Splash schedules the reminder.
		Robolectric.buildActivity ( Splash.class ).setup ();
		ShadowAlarmManager alarms = shadowOf ( (AlarmManager) app.getSystemService ( Context.ALARM_SERVICE ) );
		assertEquals ( 1, alarms.getScheduledAlarms ().size () );
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm ();
		assertEquals ( AlarmManager.RTC_WAKEUP, alarm.getType () );
		// Today's 23:59, unless the clock already reads 23:59.
		assertEquals ( now < at2359 ( now ) ? at2359 ( now ) : at2359 ( now + DAY ), alarm.getTriggerAtMs () );
		// The alarm's PendingIntent is aimed at AlarmReceiver.
		Intent fired = shadowOf ( alarm.operation ).getSavedIntent ();
		assertEquals ( AlarmReceiver.class.getName (), fired.getComponent ().getClassName () );

		// Today's dose is ticked before the alarm fires, so the receiver has to move on to
		// tomorrow.
		tick ( System.currentTimeMillis (), created );
		new AlarmReceiver ().onReceive ( app, fired );
		// The reminder is posted as notification id 0.
		Notification n = shadowOf ( (NotificationManager) app.getSystemService ( Context.NOTIFICATION_SERVICE ) ).getNotification ( 0 );
		assertEquals ( text ( R.string.alarm_take_medicine_text ), n.tickerText.toString () );
		Intent open = shadowOf ( n.contentIntent ).getSavedIntent ();
		assertEquals ( TabActivity.class.getName (), open.getComponent ().getClassName () );
		// The same Tab and TabIndex extras startTabs uses, so the notification opens the check
		// tab; DataCheck is set as well.
		assertEquals ( TabCheck.class, open.getSerializableExtra ( "Tab" ) );
		assertEquals ( 1, open.getIntExtra ( "TabIndex", -1 ) );
		assertTrue ( open.getBooleanExtra ( "DataCheck", false ) );
		assertEquals ( 1, alarms.getScheduledAlarms ().size () );
		// Still one alarm, now set for 23:59 tomorrow.
		assertEquals ( at2359 ( now + DAY ), alarms.getNextScheduledAlarm ().getTriggerAtMs () );
	}

	private SQLiteDatabase db ()
	{
		// Goes through the shared singleton, so seeds and screens use one database.
		return DatabaseHelper.getInstance ( app ).getWritableDatabase ();
	}

	private String text ( int id )
	{
		return app.getString ( id );
	}

	private static String today ()
	{
		// Same yyyyMMdd form that the date columns store, in the default time zone.
		return new SimpleDateFormat ( "yyyyMMdd" ).format ( Calendar.getInstance ().getTime () );
	}

	/** Rows joined by ";", columns by "|". */
	private String rows ( String sql )
	{
		// Example: rows (0,0) and (0,2) give "0|0;0|2"; a NULL column gives "null", because
		// getString returns null and StringBuilder appends it as "null"; no rows give "".
		StringBuilder out = new StringBuilder ();
		try ( Cursor c = DatabaseHelper.getInstance ( app ).getReadableDatabase ().rawQuery ( sql, null ) )
		{
			while ( c.moveToNext () )
			{
				for ( int i = 0; i < c.getColumnCount (); i++ )
				{
					// The first column of the first row gets no separator, the first column of a
					// later row gets ";", and other columns get "|".
					out.append ( i == 0 ? ( out.length () == 0 ? "" : ";" ) : "|" ).append ( c.getString ( i ) );
				}
			}
		}
		return out.toString ();
	}

	private void seedMedicine ( int id, String name, int alarm, int now, long createTime, int sortIndex, int... timeIds )
	{
		// Every seeded medicine has dosage 1 in the first unit and is not deleted.
		ContentValues v = new ContentValues ();
		v.put ( "id", id );
		v.put ( "create_time", createTime );
		v.put ( "sort_index", sortIndex );
		v.put ( "name", name );
		v.put ( "dosage", 1f );
		v.put ( "unit", text ( R.string.okusuri_list_edit_dosage_unit_1 ) );
		v.put ( "alarm", alarm );
		v.put ( "now", now );
		v.put ( "deleted", 0 );
		db ().insert ( "medicine_table", null, v );
		// With no slot ids given, the medicine is linked to slot 0.
		for ( int timeId : timeIds.length == 0 ? new int[] { 0 } : timeIds )
		{
			ContentValues t = new ContentValues ();
			t.put ( "medicine_id", id );
			t.put ( "medicine_create_time", createTime );
			t.put ( "time_id", timeId );
			db ().insert ( "medicine_time_table", null, t );
		}
	}

	private static long at2359 ( long day )
	{
		// 23:59:00.000 on the calendar day of the given time, in the default time zone.
		Calendar at = Calendar.getInstance ();
		at.setTimeInMillis ( day );
		at.set ( Calendar.HOUR_OF_DAY, 23 );
		at.set ( Calendar.MINUTE, 59 );
		at.set ( Calendar.SECOND, 0 );
		at.set ( Calendar.MILLISECOND, 0 );
		return at.getTimeInMillis ();
	}

	/** A taken dose of medicine 0 at slot 12 on the day of the given time. */
	private void tick ( long day, long createTime )
	{
		ContentValues v = new ContentValues ();
		// SimpleDateFormat formats a Long as epoch milliseconds.
		v.put ( "date", new SimpleDateFormat ( "yyyyMMdd" ).format ( day ) );
		v.put ( "medicine_id", 0 );
		v.put ( "medicine_create_time", createTime );
		v.put ( "time_id", 12 );
		db ().insert ( "check_table", null, v );
	}

	/** Lets the check tab's loader thread finish and its result reach the list. */
	private static void load ( TabCheck check ) throws InterruptedException
	{
		// The first idle runs what the screen posted, join waits for the loader thread, and the
		// second idle delivers its posted result to the list.
		idle ();
		check.loaderThread.join ();
		idle ();
	}

	private static void pickTime ( Activity edit, int hour, int minute )
	{
		edit.findViewById ( R.id.buttonTime ).performClick ();
		// The time button's latest dialog is a TimePickerDialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog ();
		picker.updateTime ( hour, minute );
		picker.getButton ( DialogInterface.BUTTON_POSITIVE ).performClick ();
		// Lets the picker's callback update the screen before saving.
		idle ();
	}

	private static TabActivity startTabs ( Class < ? > tab, int index )
	{
		Intent intent = new Intent ( RuntimeEnvironment.getApplication (), TabActivity.class );
		// The tab class and its index, read by TabActivity to pick the screen to show.
		intent.putExtra ( "Tab", tab );
		intent.putExtra ( "TabIndex", index );
		TabActivity tabs = Robolectric.buildActivity ( TabActivity.class, intent ).setup ().get ();
		// Lets the posted tab switch finish before Host.shown is called.
		idle ();
		return tabs;
	}

	private static void idle ()
	{
		shadowOf ( Looper.getMainLooper () ).idle ();
	}

	/** Setting tab → buttonList: the medicine list shown in the tab. */
	private static MedicineList openMedicineList ()
	{
		TabActivity tabs = startTabs ( TabSetting.class, 4 );
		Host.shown ( tabs ).findViewById ( R.id.buttonList ).performClick ();
		// The list replaces the setting screen inside the tabs.
		return (MedicineList) Host.shown ( tabs );
	}

	/** The row view as the list lays it out. */
	private static View line ( ListView list, int position )
	{
		// A fixed 480 by 4000 layout makes the ListView create views for the rows these tests
		// touch; getChildAt takes the index relative to the first visible row.
		list.measure ( View.MeasureSpec.makeMeasureSpec ( 480, View.MeasureSpec.EXACTLY ), View.MeasureSpec.makeMeasureSpec ( 4000, View.MeasureSpec.EXACTLY ) );
		list.layout ( 0, 0, 480, 4000 );
		return list.getChildAt ( position - list.getFirstVisiblePosition () );
	}

	private static StatusButton row ( ListView list, int position )
	{
		// Each list row holds its StatusButton under R.id.button.
		return (StatusButton) line ( list, position ).findViewById ( R.id.button );
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void returnResult ( Activity caller, Intent request, Activity finished )
	{
		// The finished screen must have called finish, or it has no result to hand back.
		assertTrue ( finished.isFinishing () );
		shadowOf ( caller ).receiveResult ( request, shadowOf ( finished ).getResultCode (), shadowOf ( finished ).getResultIntent () );
	}

	private AlertDialog assertDialog ( int message, String... tail )
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
		assertTrue ( dialog.isShowing () );
		// The expected text is the message resource followed by the first tail string, if any.
		assertEquals ( text ( message ) + ( tail.length > 0 ? tail[ 0 ] : "" ), shadowOf ( dialog ).getMessage ().toString () );
		return dialog;
	}
}

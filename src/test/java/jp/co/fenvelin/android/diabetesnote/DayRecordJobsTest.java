/*
 * Drives the day-record screens under Robolectric against the app's own SQLite helper: the
 * calendar tab, the day's numbers, meals with photos, and the visit reservation with its alarm and
 * notification. Each test seeds rows with exec or preferences, builds activities from the intents
 * the app itself starts, acts through clicks, typed text, dialog buttons and synthetic touches,
 * and then checks tables, SharedPreferences, views and started intents. resetDatabase runs before
 * and after every test so no rows carry over. Dialogs are always read as the latest AlertDialog,
 * so each check follows directly after the action that opens it.
 */
package jp.co.fenvelin.android.diabetesnote;

import static android.content.DialogInterface.*;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;
import jp.co.fenvelin.android.diabetesnote.widget.ArrowStatusButton;
import jp.co.fenvelin.android.diabetesnote.widget.NoteCalendar;

@RunWith(RobolectricTestRunner.class)
public class DayRecordJobsTest {
	/**
	 * Set again in each resetDatabase call, after the database has been reset.
	 */
	private Context ctx;

	/**
	 * Both annotations, so the database is emptied before a test and again after it.
	 */
	@Before
	@After
	public void resetDatabase() {
		Host.resetDatabase();
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * A null intent starts the tabs as the launcher would; a given intent lets a test open them as
	 * another screen did.
	 */
	private TabActivity tabs(Intent intent) {
		Host.allowActivityGroup();
		return Robolectric.buildActivity(TabActivity.class, intent).setup().get();
	}

	private TabCalendar calendarTab() {
		// Without an intent the tab host opens on the calendar, so its current child is the
		// calendar tab.
		return (TabCalendar) tabs(null).getLocalActivityManager().getCurrentActivity();
	}

	private static String day(Calendar c) {
		// Gives the yyyyMMdd key the tables use for date, e.g. 31 March 2024 gives 20240331, in
		// the default time zone.
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	private String str(int id) {
		return ctx.getString(id);
	}

	private void exec(String sql, Object... args) {
		DatabaseHelper.getInstance(ctx).getWritableDatabase().execSQL(sql, args);
	}

	/**
	 * Returns the first row's columns as text, or null when the query finds no row; tests use it
	 * both for values and as an existence check.
	 */
	private String[] row(String sql, String... args) {
		try (Cursor c = DatabaseHelper.getInstance(ctx).getReadableDatabase().rawQuery(sql, args)) {
			if (!c.moveToNext()) {
				return null;
			}
			String[] r = new String[c.getColumnCount()];
			for (int i = 0; i < r.length; i++) {
				r[i] = c.getString(i);
			}
			return r;
		}
	}

	private SharedPreferences prefs(String name) {
		return ctx.getSharedPreferences(name, 0);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		// String.valueOf yields "null" instead of throwing when the dialog has no message.
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	/**
	 * Idles the main looper after the click, so finish calls and follow-up dialogs posted by the
	 * listener have run before the next assertion.
	 */
	private static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int resId(Activity a, int id) {
		// Only gives a useful id when the image was set from a resource, so tests compare it
		// against R.drawable ids or check that a photo replaced the placeholder.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String marks(NoteCalendar grid, String list) {
		// Reads a private list by field name and prints it, e.g. a list holding day 15 gives
		// "[15]".
		return ReflectionHelpers.getField(grid, list).toString();
	}

	/** A finger down and up on the cell of the given day of the shown month. */
	private static void tap(NoteCalendar grid, int dayOfMonth) {
		Calendar first = (Calendar) grid.getSelectDate().clone();
		first.set(DAY_OF_MONTH, 1);
		// Day 1 sits in column DAY_OF_WEEK - 1, Sunday being 0. For a month that starts on a
		// Wednesday (4), day 15 gives cell 3 + 14 = 17, i.e. column 3 of row 2.
		int cell = first.get(DAY_OF_WEEK) - 1 + dayOfMonth - 1;
		float size = grid.getWidth() / 7f;
		float x = (cell % 7 + 0.5f) * size;
		// Rows start below a header of textSize plus 20 pixels; the point is the cell centre, e.g.
		// row 2 gives header + 2.5 cell sizes.
		float y = (float) ReflectionHelpers.getField(grid, "textSize") + 20 + (cell / 7 + 0.5f) * size;
		// A down and an up at the same point, 50 ms apart, so the grid sees a tap and not a drag.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The picture content is irrelevant; only a real, non-empty JPEG file is needed where
			// the screen expects one.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void calendarMarksDaysShowsTheTappedDayChangesMonthAndOpensDialogs() {
		Calendar today = Calendar.getInstance();
		Calendar first = (Calendar) today.clone();
		// The first day of last month, reached from the calendar with one press of dateLeft.
		first.add(MONTH, -1);
		first.set(DAY_OF_MONTH, 1);
		String t = day(today);
		exec("INSERT INTO numerical_table (date, weight, pressure_high, pressure_low, blood_sugar) VALUES (?, 65.5, 130, 80, 110)", t);
		exec("INSERT INTO numerical_table (date, weight) VALUES (?, 70)", day(first));
		exec("INSERT INTO check_table (date) VALUES (?)", t);
		exec("INSERT INTO medicine_change_table (date) VALUES (?)", t);
		exec("INSERT INTO meal_table (date, daytime_eat) VALUES (?, 'soba')", day(first));
		// Time is stored as HHmm, so 930 is shown as 09:30.
		prefs("ReservationSetting").edit().putString("Date", t).putInt("Time", 930).commit();

		TabCalendar cal = calendarTab();
		NoteCalendar grid = cal.findViewById(R.id.calendar);
		// The mark lists hold day-of-month numbers of the shown month, so only today's day appears
		// for the current month.
		String d = "[" + today.get(DAY_OF_MONTH) + "]";
		assertEquals(d, marks(grid, "numericalDates"));
		assertEquals(d, marks(grid, "takeMedicineDates"));
		assertEquals(d, marks(grid, "changeDates"));
		for (String mark : new String[] {"numericalDrawable", "takeMedicineDrawable", "changeDrawable"}) {
			assertNotNull(mark, ReflectionHelpers.getField(grid, mark));
		}
		assertEquals(t, day((Calendar) ReflectionHelpers.getField(grid, "reservationDate")));
		String summary = text(cal, R.id.buttonNumerical);
		// Blood pressures follow ": ", and weight is shown with two decimals, so 65.5 reads 65.50.
		for (String part : new String[] {": 130", ": 80", "65.50", "110"}) {
			assertTrue(summary, summary.contains(part));
		}
		View reservation = cal.findViewById(R.id.buttonReservation);
		assertEquals(View.VISIBLE, reservation.getVisibility());
		assertTrue(text(cal, R.id.buttonReservation).contains("09:30"));

		// Going back one month recomputes the marks for that month: only the day-1 weight is
		// marked, and the reservation line is hidden while today's month is not shown.
		click(cal, R.id.dateLeft);
		assertEquals(String.format("%1$tY/%1$tm", first), text(cal, R.id.dateText));
		assertEquals("[1]", marks(grid, "numericalDates"));
		assertEquals("[]", marks(grid, "takeMedicineDates"));
		assertEquals(View.GONE, reservation.getVisibility());
		tap(grid, 1);
		summary = text(cal, R.id.buttonNumerical);
		// A day without blood pressures shows "---" for them.
		assertTrue(summary, summary.contains("70.00") && summary.contains(": ---"));
		// No morning meal row gives the norecord icon; the stored daytime food gives the daytime
		// record icon.
		assertEquals(R.drawable.norecord, resId(cal, R.id.imageMealMorning));
		assertEquals(R.drawable.record_daytime, resId(cal, R.id.imageMealDaytime));

		click(cal, R.id.navigationButtonLeft); // today
		assertTrue(text(cal, R.id.buttonNumerical).contains("65.50"));
		assertEquals(View.VISIBLE, reservation.getVisibility());

		click(cal, R.id.navigationInformation);
		assertEquals(str(R.string.calendar_information), shadowOf(dialog()).getTitle().toString());
		click(cal, R.id.navigationButtonRight);
		// Item 0 of the right-hand menu starts the numbers screen for a result, passing the
		// selected day as millis in Date.
		shadowOf(dialog()).clickOnItem(0);
		Intent started = shadowOf(cal).getNextStartedActivityForResult().intent;
		assertEquals(NumericalRecord.class.getName(), started.getComponent().getClassName());
		assertEquals(grid.getSelectDate().getTimeInMillis(), started.getLongExtra("Date", 0));
	}

	@Test
	public void calendarHeightFollowsTheMonthAndACancelledDragLeavesTapsWorking() {
		TabCalendar cal = calendarTab();
		NoteCalendar grid = cal.findViewById(R.id.calendar);
		// The grid's header height, computed the same way as in tap.
		float header = (float) ReflectionHelpers.getField(grid, "textSize") + 20;
		int weeks = grid.getSelectDate().getActualMaximum(WEEK_OF_MONTH);
		// Moves forward month by month until the number of week rows changes, so the height must
		// be recomputed, e.g. from 5 rows to 6.
		while (grid.getSelectDate().getActualMaximum(WEEK_OF_MONTH) == weeks) {
			click(cal, R.id.dateRight);
		}
		// Lets the relayout run before the height is read.
		shadowOf(Looper.getMainLooper()).idle();
		int rows = grid.getSelectDate().getActualMaximum(WEEK_OF_MONTH);
		// Height is the header plus one cell size per week row, truncated to int.
		assertEquals((int) (header + grid.getWidth() / 7f * rows), grid.getHeight());

		float y = header + grid.getWidth() / 14f;
		// A drag from x 100 to 160 that ends in CANCEL rather than UP; the tap that follows must
		// still select its day.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 160, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 160, y, 0));
		tap(grid, 15);
		assertEquals(15, grid.getSelectDate().get(DAY_OF_MONTH));
	}

	private NumericalRecord numerical(Intent intent) {
		return Robolectric.buildActivity(NumericalRecord.class, intent).setup().get();
	}

	@Test
	public void dayNumbersAreSavedReloadedShownAndDeletedAfterAsking() {
		// With AddCount at 1, saving raises it to 2 and no consult suggestion appears, unlike the
		// count of 0 in the consult test.
		prefs("AppData").edit().putInt("AddCount", 1).commit();
		TabCalendar cal = calendarTab();
		click(cal, R.id.buttonNumerical);
		IntentForResult open = shadowOf(cal).getNextStartedActivityForResult();
		String t = day(Calendar.getInstance());

		NumericalRecord rec = numerical(open.intent);
		type(rec, R.id.editWeight, "65.5");
		type(rec, R.id.editPressureHigh, "128");
		type(rec, R.id.editPressureLow, "82");
		type(rec, R.id.memo, "walked");
		((RadioGroup) rec.findViewById(R.id.radioGroupExercise)).check(R.id.radioExercise3);
		click(rec, R.id.navigationButtonRight);
		assertTrue(rec.isFinishing()); // no consult dialog on this count
		assertEquals(2, prefs("AppData").getInt("AddCount", 0));
		assertNotNull(row("SELECT 1 FROM numerical_table WHERE date=? AND weight=65.5 AND pressure_high=128"
				+ " AND pressure_low=82 AND blood_sugar IS NULL AND exercise=2 AND memo='walked'", t));
		// Saving the day's numbers also copies the pressures into medical_table, leaving its other
		// values null.
		assertNotNull(row("SELECT 1 FROM medical_table WHERE date=? AND pressure_high=128 AND pressure_low=82"
				+ " AND blood_sugar IS NULL AND hba1c IS NULL", t));

		// Handing the result back makes the calendar reload its summary from the table.
		shadowOf(cal).receiveResult(open.intent, Activity.RESULT_OK, null);
		assertTrue(text(cal, R.id.buttonNumerical).contains("65.50"));

		NumericalRecord again = numerical(open.intent);
		assertEquals("65.5", text(again, R.id.editWeight));
		assertEquals("walked", text(again, R.id.memo));
		assertEquals(R.id.radioExercise3, ((RadioGroup) again.findViewById(R.id.radioGroupExercise)).getCheckedRadioButtonId());

		click(again, R.id.buttonDelete);
		// The question ends with the screen's date text.
		assertEquals(str(R.string.confirm_message_delete_date) + text(again, R.id.dateText), message());
		// The negative button keeps the row; only the positive one deletes and closes.
		press(BUTTON_NEGATIVE);
		assertNotNull(row("SELECT 1 FROM numerical_table WHERE date=?", t));
		click(again, R.id.buttonDelete);
		press(BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
		assertNull(row("SELECT 1 FROM numerical_table WHERE date=?", t));
		// Deleting the day's numbers leaves the medical_table row that saving created.
		assertNotNull(row("SELECT 1 FROM medical_table WHERE date=?", t));
	}

	@Test
	public void dayNumbersAskBeforeLeavingOrChangingDayWithUnsavedChanges() {
		Calendar c = Calendar.getInstance();
		c.set(2024, MARCH, 31);
		// Two added blood sugar readings for 31 March 2024 become two extra rows in the table
		// layout.
		exec("INSERT INTO bsadd_table (date, blood_sugar) VALUES (20240331, 120), (20240331, 135)");
		NumericalRecord rec = numerical(new Intent(ctx, NumericalRecord.class).putExtra("Date", c.getTimeInMillis()));
		ViewGroup table = rec.findViewById(R.id.TableLayout_Record);
		assertEquals(8, table.getChildCount()); // six fixed rows and the day's two added ones
		// With no edits the date changes without asking, and the added rows of the old day are
		// removed.
		click(rec, R.id.dateRight); // unchanged: moves at once
		assertEquals("2024/04/01", text(rec, R.id.dateText));
		assertNull(dialog());
		assertEquals(6, table.getChildCount());

		type(rec, R.id.editWeight, "70");
		// After an edit, changing the day asks to save: negative stays, neutral moves without
		// saving, positive saves and then moves.
		click(rec, R.id.dateRight);
		assertEquals(str(R.string.confirm_message_save), message());
		press(BUTTON_NEGATIVE); // cancel: stays
		assertEquals("2024/04/01", text(rec, R.id.dateText));
		assertEquals("70", text(rec, R.id.editWeight));
		click(rec, R.id.dateRight);
		press(BUTTON_NEUTRAL); // no: moves unsaved
		assertEquals("2024/04/02", text(rec, R.id.dateText));
		assertNull(row("SELECT 1 FROM numerical_table"));

		type(rec, R.id.editWeight, "71");
		click(rec, R.id.dateLeft);
		press(BUTTON_POSITIVE); // yes: saves, then moves
		assertEquals("2024/04/01", text(rec, R.id.dateText));
		// The weight is saved under the day that was left, 2 April, not the day moved to.
		assertEquals("20240402", row("SELECT date FROM numerical_table WHERE weight=71")[0]);
		// Saving writes no added blood sugar rows when none were entered.
		assertNull(row("SELECT 1 FROM bsadd_table WHERE date=20240402"));

		type(rec, R.id.memo, "x");
		// Leaving with an unsaved memo asks first; positive leaves without saving, so no row
		// exists for 1 April.
		click(rec, R.id.navigationButtonLeft);
		assertEquals(str(R.string.confirm_message_cancel), message());
		press(BUTTON_NEGATIVE);
		assertFalse(rec.isFinishing());
		click(rec, R.id.navigationButtonLeft);
		press(BUTTON_POSITIVE);
		assertTrue(rec.isFinishing());
		assertNull(row("SELECT 1 FROM numerical_table WHERE date='20240401'"));
	}

	@Test
	public void consultSuggestionAfterSaveOpensTheNoteTabOnTheConsultPage() {
		// No AddCount is stored yet, so this save makes it 1 and the consult suggestion appears
		// instead of closing.
		NumericalRecord rec = numerical(new Intent(ctx, NumericalRecord.class));
		type(rec, R.id.editBloodSugar, "140");
		click(rec, R.id.navigationButtonRight);
		assertEquals(1, prefs("AppData").getInt("AddCount", 0));
		assertEquals(str(R.string.note_consult), message());
		assertFalse(rec.isFinishing());
		press(BUTTON_POSITIVE);
		assertTrue(rec.isFinishing());

		// The intent the numbers screen started opens the tabs on the note tab with the consult
		// page loaded.
		TabActivity tabs = tabs(shadowOf(rec).getNextStartedActivity());
		TabNote note = (TabNote) tabs.getLocalActivityManager().getCurrentActivity();
		assertEquals(str(R.string.url_diabetes_consult), shadowOf((WebView) note.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(R.id.tabNote, ((RadioGroup) tabs.findViewById(R.id.tab)).getCheckedRadioButtonId());
	}

	private MealRecord meal(Intent intent) {
		// Also gives the window focus, after which the storage error dialog checked below is
		// present.
		return Robolectric.buildActivity(MealRecord.class, intent).setup().windowFocusChanged(true).get();
	}

	private String mealDir() {
		// The folder where saved meal pictures are expected, named date_slot.jpg, e.g.
		// 20240105_0.jpg for morning.
		return Environment.getExternalStorageDirectory().getPath() + "/plusr/" + ctx.getPackageName();
	}

	/**
	 * The host's gap: below target 30, Instrumentation sends a file:// EXTRA_OUTPUT to the MediaStore
	 * scan, and Robolectric has no "media" provider. This answers with the file's own Uri (Android
	 * gives a content Uri to the same file).
	 */
	private void answerMediaScan() {
		// Only call is answered, returning a file Uri for the path in arg under EXTRA_STREAM;
		// every other operation returns null or 0.
		ContentProvider media = new ContentProvider() {
			@Override public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}
			@Override public boolean onCreate() { return true; }
			@Override public String getType(Uri u) { return null; }
			@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			@Override public Uri insert(Uri u, ContentValues v) { return null; }
			@Override public int delete(Uri u, String s, String[] a) { return 0; }
			@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		// Attached before registering so the provider has a context and the "media" authority.
		media.attachInfo(ctx, info);
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	@Test
	public void mealsWithCameraGalleryAndDefaultPicturesAreStoredAndShownAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		answerMediaScan();
		TabCalendar cal = calendarTab();
		click(cal, R.id.buttonMeal);
		IntentForResult open = shadowOf(cal).getNextStartedActivityForResult();
		String t = day(Calendar.getInstance());

		MealRecord m = meal(open.intent);
		assertNull(dialog());
		click(m, R.id.buttonMorningLoad);
		// List item 0 is the camera and item 1 the gallery.
		shadowOf(dialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is asked to write to a file; writing a JPEG there before the result stands in
		// for the shot.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		jpeg(shot);
		shadowOf(m).receiveResult(camera.intent, Activity.RESULT_OK, null);

		click(m, R.id.buttonDaytimeLoad);
		shadowOf(dialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
		jpeg(picked);
		shadowOf(m).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// Tapping an empty slot opens the chooser of default pictures; buttonSugar2 later shows as
		// default_02.
		click(m, R.id.imageNight); // an empty slot opens the default pictures
		IntentForResult defaults = shadowOf(m).getNextStartedActivityForResult();
		MealRecordDefault chooser = Robolectric.buildActivity(MealRecordDefault.class, defaults.intent).setup().get();
		click(chooser, R.id.buttonSugar2);
		shadowOf(m).receiveResult(defaults.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		type(m, R.id.editMorningEat, "toast");
		type(m, R.id.editMorningCalorie, "350");
		type(m, R.id.editNightEat, "rice");
		click(m, R.id.navigationButtonRight);
		assertTrue(m.isFinishing());

		String[] r = row("SELECT morning_picture, daytime_picture, night_picture, morning_eat, morning_calorie=350,"
				+ " night_eat, daytime_eat FROM meal_table WHERE date=?", t);
		// Morning is stored as date_0.jpg and daytime as date_1.jpg in the meal folder.
		assertEquals(mealDir() + "/" + t + "_0.jpg", r[0]);
		assertEquals(mealDir() + "/" + t + "_1.jpg", r[1]);
		assertEquals("[1, toast, 1, rice, null]", Arrays.asList(r).subList(2, 7).toString());
		assertTrue(new File(r[0]).length() > 0 && new File(r[1]).length() > 0);
		// The camera's own file is gone after saving, while the gallery's source file is kept.
		assertFalse(shot.exists()); // the camera's cache copy is dropped
		assertTrue(picked.exists());

		// After the result the calendar shows the record icons for the morning photo and the night
		// default picture.
		shadowOf(cal).receiveResult(open.intent, Activity.RESULT_OK, null);
		assertEquals(R.drawable.record_morning, resId(cal, R.id.imageMealMorning));
		assertEquals(R.drawable.record_night, resId(cal, R.id.imageMealNight));

		MealRecord again = meal(open.intent);
		assertEquals("toast", text(again, R.id.editMorningEat));
		assertEquals("350", text(again, R.id.editMorningCalorie));
		assertEquals(R.drawable.default_02, resId(again, R.id.imageNight));
		assertNotEquals(R.drawable.picture_morning, resId(again, R.id.imageMorning)); // the photos, not the placeholders
		assertNotEquals(R.drawable.picture_daytime, resId(again, R.id.imageDaytime));
	}

	@Test
	public void mealCameraResultReachesARecreatedScreenAndPicksWithoutAPathAreSkipped() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		answerMediaScan();
		ActivityController<MealRecord> screen = Robolectric.buildActivity(MealRecord.class).setup().windowFocusChanged(true);
		click(screen.get(), R.id.buttonDaytimeLoad);
		shadowOf(dialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		// Recreating the screen while the camera is open must still let the result reach the new
		// instance.
		MealRecord m = screen.recreate().get(); // e.g. turned while the camera is open
		jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(m).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertNotEquals(R.drawable.picture_daytime, resId(m, R.id.imageDaytime));

		// A content Uri that no registered provider can resolve to a file path.
		Uri noPath = Uri.parse("content://jp.example.photos/1"); // no provider gives a file path for it
		click(m, R.id.buttonMorningLoad);
		shadowOf(dialog()).clickOnItem(0);
		camera = shadowOf(m).getNextStartedActivityForResult();
		jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// A camera result ignores this data Uri and loads the file it asked the camera to write.
		shadowOf(m).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(noPath));
		assertNotEquals(R.drawable.picture_morning, resId(m, R.id.imageMorning)); // the photo the camera wrote
		click(m, R.id.buttonNightLoad);
		shadowOf(dialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(m).getNextStartedActivityForResult();
		// A gallery pick without a resolvable path is skipped, so the placeholder stays.
		shadowOf(m).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(noPath));
		assertEquals(R.drawable.picture_night, resId(m, R.id.imageNight));
	}

	@Test
	public void mealPhotoAndDayDeletesAskFirst() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File morning = new File(mealDir(), "20240105_0.jpg");
		File daytime = new File(mealDir(), "20240105_1.jpg");
		jpeg(morning);
		jpeg(daytime);
		// A stored day with two photo files and a morning food text.
		exec("INSERT INTO meal_table (date, morning_picture, daytime_picture, morning_eat) VALUES ('20240105', ?, ?, 'egg')",
				morning.getPath(), daytime.getPath());
		Calendar c = Calendar.getInstance();
		c.set(2024, JANUARY, 5);
		Intent intent = new Intent(ctx, MealRecord.class).putExtra("Date", c.getTimeInMillis());

		MealRecord m = meal(intent);
		click(m, R.id.buttonMorningDelete);
		assertEquals(str(R.string.meal_record_photo_delete_confirm), message());
		// Negative keeps the photo; positive shows the placeholder again.
		press(BUTTON_NEGATIVE);
		assertNotEquals(R.drawable.picture_morning, resId(m, R.id.imageMorning));
		click(m, R.id.buttonMorningDelete);
		press(BUTTON_POSITIVE);
		assertEquals(R.drawable.picture_morning, resId(m, R.id.imageMorning));
		click(m, R.id.navigationButtonRight);
		// After saving, the morning picture column is null, its file is removed, the food text and
		// the daytime photo remain.
		assertNotNull(row("SELECT 1 FROM meal_table WHERE morning_picture IS NULL AND morning_eat='egg'"));
		assertFalse(morning.exists());
		assertTrue(daytime.exists());

		MealRecord again = meal(intent);
		click(again, R.id.buttonDelete);
		assertEquals(str(R.string.confirm_message_delete_date) + "2024/01/05", message());
		// Deleting the whole day removes the row and its remaining picture file.
		press(BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
		assertNull(row("SELECT 1 FROM meal_table"));
		assertFalse(daytime.exists());
	}

	@Test
	public void mealsWithoutMountedStorageShowTheSdcardError() {
		// External storage is not set to mounted here, so opening the screen shows the storage
		// error.
		MealRecord m = meal(new Intent(ctx, MealRecord.class));
		assertEquals(str(R.string.error_message_sdcard_picture), message());
		for (int item = 0; item < 2; item++) { // camera, gallery
			dialog().dismiss();
			click(m, R.id.buttonMorningLoad);
			shadowOf(dialog()).clickOnItem(item);
			assertEquals(str(R.string.error_message_sdcard_picture), message());
		}
		// Neither camera nor gallery was started while storage is missing.
		assertNull(shadowOf(m).getNextStartedActivityForResult());
	}

	private ReservationSetting reservation(Intent intent) {
		return Robolectric.buildActivity(ReservationSetting.class, intent).setup().get();
	}

	private static void pickDate(Activity a, Calendar c) {
		click(a, R.id.buttonDate);
		((DatePickerDialog) dialog()).updateDate(c.get(YEAR), c.get(MONTH), c.get(DAY_OF_MONTH));
		press(BUTTON_POSITIVE);
	}

	private static void pickTime(Activity a, int hour, int minute) {
		click(a, R.id.buttonTime);
		((TimePickerDialog) dialog()).updateTime(hour, minute);
		press(BUTTON_POSITIVE);
	}

	@Test
	public void reservationIsStoredRemindsDaysBeforeAndResetClearsIt() {
		TabCalendar cal = calendarTab();
		click(cal, R.id.navigationButtonRight);
		// Item 2 of the calendar's right-hand menu starts the reservation screen.
		shadowOf(dialog()).clickOnItem(2);
		ReservationSetting set = reservation(shadowOf(cal).getNextStartedActivityForResult().intent);

		Calendar visit = Calendar.getInstance();
		click(set, R.id.buttonDate); // the picker starts on the calendar's day
		assertEquals(visit.get(DAY_OF_MONTH), ((DatePickerDialog) dialog()).getDatePicker().getDayOfMonth());
		dialog().dismiss();
		// The visit is five days ahead, so a reminder two days before still lies in the future.
		visit.add(DATE, 5);
		pickDate(set, visit);
		pickTime(set, 10, 15);
		click(set, R.id.buttonAlarmInterval);
		// Interval item 1 is stored as AlarmInterval 2, the number of days before the visit.
		shadowOf(dialog()).clickOnItem(1);
		// Switches the reminder on.
		click(set, R.id.buttonAlarm);
		type(set, R.id.memo, "card");
		click(set, R.id.navigationButtonRight);
		assertTrue(set.isFinishing());

		SharedPreferences p = prefs("ReservationSetting");
		assertEquals(day(visit), p.getString("Date", ""));
		assertEquals(1015, p.getInt("Time", -1));
		assertEquals(2, p.getInt("AlarmInterval", 0));
		assertTrue(p.getBoolean("Alarm", false));
		assertEquals("card", p.getString("Memo", ""));

		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		Calendar remind = (Calendar) visit.clone();
		remind.add(DATE, -2);
		// The expected alarm: two days before the visit at 10:15:00.000, as an RTC_WAKEUP alarm.
		remind.set(remind.get(YEAR), remind.get(MONTH), remind.get(DATE), 10, 15, 0);
		remind.set(MILLISECOND, 0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(remind.getTimeInMillis(), alarm.triggerAtTime);

		// Fires the receiver with the intent held by the alarm's pending intent, as the alarm
		// would.
		new AlarmReceiver().onReceive(ctx, shadowOf(alarm.operation).getSavedIntent());
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// The ticker text names the days before, 2, and the visit's year, month (one-based) and
		// day.
		assertEquals(String.format(str(R.string.alarm_reservation_text), 2, visit.get(YEAR),
				visit.get(MONTH) + 1, visit.get(DAY_OF_MONTH)), n.tickerText.toString());

		// The notification's intent reopens the reservation screen, which shows the stored time.
		ReservationSetting opened = reservation(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("10:15", ((ArrowStatusButton) opened.findViewById(R.id.buttonTime)).getStatusText());
		click(opened, R.id.buttonDelete);
		assertEquals(str(R.string.reservation_confirm_message), message());
		press(BUTTON_POSITIVE);
		assertTrue(opened.isFinishing());
		// Resetting removes the date, time, interval and alarm keys but keeps Memo, and cancels
		// the scheduled alarm.
		assertFalse(p.contains("Date") || p.contains("Time") || p.contains("AlarmInterval") || p.contains("Alarm"));
		assertEquals("card", p.getString("Memo", ""));
		assertTrue(alarms().isEmpty());
		Intent main = shadowOf(opened).getNextStartedActivity(); // opened FromAlarm: back to the tabs
		assertEquals(TabActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("DataCheck", false));
	}

	@Test
	public void reservationNeedsDateAndTimeAndSchedulesNoPastReminder() {
		ReservationSetting set = reservation(new Intent(ctx, ReservationSetting.class));
		click(set, R.id.navigationButtonRight);
		// Saving is refused with a message until a date, and then a time, are chosen; nothing is
		// stored meanwhile.
		assertEquals(str(R.string.reservation_alert_date), message());
		pickDate(set, Calendar.getInstance());
		click(set, R.id.navigationButtonRight);
		assertEquals(str(R.string.reservation_alert_time), message());
		assertFalse(prefs("ReservationSetting").contains("Date"));

		// today 00:00, one day (the interval shown for a stored 0) before: past, so stored without alarm
		pickTime(set, 0, 0);
		// Switches the reminder on, so only the past time keeps the alarm from being scheduled.
		click(set, R.id.buttonAlarm);
		click(set, R.id.navigationButtonRight);
		assertTrue(set.isFinishing());
		assertEquals(0, prefs("ReservationSetting").getInt("Time", -1));
		assertEquals(1, prefs("ReservationSetting").getInt("AlarmInterval", 0));
		assertTrue(alarms().isEmpty());
	}
}

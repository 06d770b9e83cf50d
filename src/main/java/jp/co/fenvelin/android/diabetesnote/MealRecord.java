/*
 * Edits one day's meal record, split into three slots indexed 0 to 2, each with a photo, a text
 * entry and a calorie number. On the first window focus, showRecordForDate reads the day's row
 * from meal_table and fills the slots, loading pictures through loadPhoto; edits and new pictures
 * then set the dirty flag. A picture arrives by choosing camera, gallery or a built-in image in a
 * dialog, which starts another activity whose result onActivityResult passes to loadPhoto for
 * selectedSlot. saveRecord copies file pictures into storageDir under names built from the date
 * and slot, inserts or updates the row, and clears the cache directory. The arrays bitmaps and
 * photoPaths, with selectedSlot, pendingUri and dirty, are the state these steps share.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.database.MealKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Acts as its own listener for buttons, dialog items, text edits and radio changes, so each
 * callback tells its sources apart by comparing the view or the item index.
 */
public class MealRecord extends Activity implements DialogInterface.OnClickListener, TextWatcher, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private final int morningSlot = 0;
	private final int daytimeSlot = 1;
	private final int nightSlot = 2;

	// 朝食・昼食・夕食イメージ
	final int[] pictureIds = { R.drawable.picture_morning, R.drawable.picture_daytime, R.drawable.picture_night };
	// デフォルトイメージ
	private final int[] defaultPictureIds = { R.drawable.default_01, R.drawable.default_02, R.drawable.default_03 };
	// メニューラベル
	private final int[] mealLabels = { R.string.meal_record_morning, R.string.meal_record_daytime, R.string.meal_record_night };

	// コントロール
	private Button backButton = null;
	private Button saveButton = null;
	private TextView dateText = null;
	private Button previousDateButton = null;
	private Button nextDateButton = null;
	private Button[] loadButtons = new Button[3];
	private Button[] deletePhotoButtons = new Button[3];
	ImageView[] photoViews = new ImageView[3];
	private EditText[] eatEdits = new EditText[3];
	private EditText[] calorieEdits = new EditText[3];
	private Button deleteDateButton = null;

	/**
	 * カレンダー･オブジェクト。
	 * 
	 * 表示中の日付を保持する。
	 */
	Calendar calendar = Calendar.getInstance();
	/**
	 * Set once the first window focus has shown the record, so later focus changes do not reload
	 * it and throw away unsaved edits.
	 */
	private boolean dateInitialized = false;

	/**
	 * Both paths are filled in onCreate; cacheDir is a subdirectory of storageDir holding photos
	 * not yet saved.
	 */
	private String storageDir = "";
	private String cacheDir = "";

	/**
	 * Decoded photos owned by this screen, one per slot; each is recycled before it is replaced or
	 * cleared, and a slot showing a built-in default image keeps null here.
	 */
	Bitmap[] bitmaps = new Bitmap[3];
	/**
	 * Null means no picture, a one-character string is an index into defaultPictureIds, and
	 * anything longer is a file path.
	 */
	String[] photoPaths = new String[3];

	/** 日付を変えるべき移動日数。0 は移動しない。「保存その他の確認ダイアログ」に利用する。 */
	int pendingDateOffset = 0;
	/**
	 * Slot that the next picker result, delete confirmation or photo tap applies to; onClick sets
	 * it before any picker starts.
	 */
	int selectedSlot = 0;
	/**
	 * File URI in the cache directory that the camera is asked to write into; the instance-state
	 * methods keep it across recreation.
	 */
	private Uri pendingUri = null;
	/**
	 * True after any edit or new picture since the record was last shown or saved; back and date
	 * moves ask for confirmation while it is set.
	 */
	boolean dirty = false;

	/**
	 * URIからファイルパスを取得
	 * 
	 * @param uri content://, file://, default://
	 * @return ファイルパス or デフォルトイメージのID
	 */
	private String getPathFromUri(Uri uri) {
		String path = null;
		if (uri.getScheme().equals("content")) {
			// Asks the media provider for the file path behind a content URI, such as one returned
			// by the gallery.
			Cursor c = MediaStore.Images.Media.query(getContentResolver(), uri, new String[] {android.provider.MediaStore.MediaColumns.DATA});
			if (c != null) {
				try {
					if (c.moveToNext()) {
						path = c.getString(c.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA));
					}
				}
				finally {
					c.close();
				}
			}
		}
		else if (uri.getScheme().equals("file")) {
			path = uri.getPath();
		}
		else if (uri.getScheme().equals("default")) {
			path = uri.getHost();
		}
		return path;
	}

	/**
	 * calendarに指定された日付の記録を画面にセットする。
	 */
	final void showRecordForDate() {
		int i;
		// Shows the date as four-digit year, two-digit month and day separated by slashes; the
		// same fields without slashes form the date key in the database.
		dateText.setText(String.format("%1$tY/%1$tm/%1td", calendar.getTimeInMillis()));

		// Resets every slot to its placeholder and empty fields first, so a day with no row, or
		// with null columns, shows blank slots rather than the previous day's data.
		for (i = 0; i < 3; i++) {
			photoViews[i].setImageResource(pictureIds[i]);
			if (bitmaps[i] != null) {
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
			photoPaths[i] = null;
			eatEdits[i].setText("");
			calorieEdits[i].setText("");
		}

		// The date key is an eight-digit number built from year, month and day, and at most the
		// first matching row is read.
		Cursor cursor = DatabaseHelper.getInstance(getApplicationContext())
			.getReadableDatabase()
			.query("meal_table", null, "date=" + String.format("%1$tY%1$tm%1td", calendar.getTimeInMillis()), null, null, null, null);

		try {
			if (cursor.moveToNext()) {
				for (i = 0; i < 3; i++) {
					if (!DatabaseHelper.isNull(cursor, MealKeys.pictureKeys[i])) {
						photoPaths[i] = DatabaseHelper.getString(cursor, MealKeys.pictureKeys[i]);
						// A stored value longer than one character is a file path; a single
						// character is a default image index, routed back through the default
						// scheme so loadPhoto handles both the same way.
						if (photoPaths[i].length() > 1) {
							loadPhoto(Uri.parse("file://" + photoPaths[i]), i);
						}
						else {
							loadPhoto(Uri.parse("default://" + photoPaths[i]), i);
						}
					}
					if (!DatabaseHelper.isNull(cursor, MealKeys.eatKeys[i])) {
						eatEdits[i].setText(DatabaseHelper.getString(cursor, MealKeys.eatKeys[i]));
					}
					if (!DatabaseHelper.isNull(cursor, MealKeys.calorieKeys[i])) {
						// The pattern drops trailing zeros, so a stored 450.0 shows as "450" and
						// 12.5 as "12.5".
						calorieEdits[i].setText(new DecimalFormat("#0.###").format(DatabaseHelper.getFloat(cursor, MealKeys.calorieKeys[i])));
					}
				}
			}
		}
		finally {
			cursor.close();
		}

		// Filling the text fields above fires onTextChanged, which sets dirty; clearing it here
		// keeps a freshly shown record from counting as edited.
		dirty = false;
	}

	/**
	 * Replaces slot i's picture with the image at uri, scaling it down to the view's size and
	 * turning it upright; an I/O error leaves the slot showing its placeholder while photoPaths
	 * holds the new path.
	 */
	private void loadPhoto(Uri uri, int i) {
		try {
			System.gc();
			photoViews[i].setImageResource(pictureIds[i]);
			if (bitmaps[i] != null) {
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
			photoPaths[i] = getPathFromUri(uri);
			// A single-character path is a default image index such as "2", which selects
			// defaultPictureIds[2] with no bitmap decoded.
			if (photoPaths[i].length() == 1) {
				photoViews[i].setImageResource(defaultPictureIds[Integer.parseInt(photoPaths[i])]);
			}
			else {
				if (new File(photoPaths[i]).exists()) {
					// ピクチャーサイズを取得する
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This first decode only measures the image; no pixels are allocated.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(photoPaths[i], options);

					// イメージの向きを取得する (0, 90, 180, 270)
					ExifInterface exifInterface = new ExifInterface(photoPaths[i]);
					// ORIENTATION_UNDEFINED, returned when the tag is missing, equals 0 and so
					// takes the unrotated path below.
					int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						orientation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						orientation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						orientation = 270;
						break;
					case ExifInterface.ORIENTATION_NORMAL:
						orientation = 0;
						break;
					}

					// イメージの向きが90度または270度のとき、ピクチャーサイズの幅と高さを入れ替える
					if (orientation == 90 || orientation == 270) {
						int k = options.outWidth;
						options.outWidth = options.outHeight;
						options.outHeight = k;
					}

					// ピクチャーの横幅と縦幅にピクチャー表示枠を超えていなければそのまま読み込む
					int sampleSize = 1;
					// Example: a 3000x4000 upright photo in a 300-pixel-wide view compares its
					// width, the smaller side, giving sampleSize round(3000/300) = 10; an image
					// smaller than the view on both sides keeps 1.
					if (options.outWidth >= photoViews[i].getWidth() || options.outHeight >= photoViews[i].getHeight()) {
						// ピクチャーの縦幅と横幅でアスペクト比が異なるので、より小さい方を基準に縮小率を計算する
						if (options.outWidth < options.outHeight) {
							sampleSize = Math.round((float)options.outWidth / (float)photoViews[i].getWidth());
						}
						else {
							sampleSize = Math.round((float)options.outHeight / (float)photoViews[i].getHeight());
						}
					}

					// ピクチャーデータのデコードをかける
					System.gc();
					// Fresh options are needed because the measuring pass changed outWidth and
					// outHeight and set inJustDecodeBounds.
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = sampleSize;
					if (orientation == 0) {
						bitmaps[i] = BitmapFactory.decodeFile(photoPaths[i], options);
						photoViews[i].setImageBitmap(bitmaps[i]);
					}
					else {
						Bitmap bitmap = BitmapFactory.decodeFile(photoPaths[i], options);

						// イメージの向きに合わせて回転する
						Matrix matrix = new Matrix();
						matrix.postRotate(orientation);
						// The rotated copy becomes the slot's bitmap, and the unrotated decode is
						// recycled once the view shows the copy.
						bitmaps[i] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

						photoViews[i].setImageBitmap(bitmaps[i]);
						bitmap.recycle();
					}
				}
			}
		}
		catch (FileNotFoundException e) {
		}
		catch (IOException e) {
		}
	}

	/**
	 * Copies the whole source file over dstName through file channels and reports success; any I/O
	 * error gives false, and both channels are closed on every path.
	 */
	private boolean copyFile(String srcName, String dstName) {
		try {
			FileChannel src = new FileInputStream(srcName).getChannel();
			try {
				FileChannel dst = new FileOutputStream(dstName).getChannel();
				try {
					src.transferTo(0, src.size(), dst);
				}
				finally {
					dst.close();
				}
			}
			finally {
				src.close();
			}
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * The dialog is shown only when alert is true.
	 */
	private boolean isExternalStorageReady(boolean alert) {
		// Any state other than mounted counts as unavailable, including a read-only mount.
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			if (alert) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.error)
						.setMessage(R.string.error_message_sdcard_picture)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
			return false;
		}
		return true;
	}

	/**
	 * カレンダーの日付の記録を保存する。
	 */
	final void saveRecord() {
		int i, id;

		// Photos are saved under storageDir, created on first use.
		File storage = new File(storageDir);
		if (!storage.exists()) {
			storage.mkdirs();
		}

		ContentValues data = new ContentValues();
		// The same eight-digit date key names the row and the photo files, so slot 1 of a day is
		// saved as that key plus "_1.jpg".
		String date = String.format("%1$tY%1$tm%1td", calendar.getTimeInMillis());
		data.put("date", date);
		for (i = 0; i < 3; i++) {
			if (photoPaths[i] != null && photoPaths[i].length() > 1) {
				File file = new File(storage, date + "_" + i + ".jpg");
				String dst = file.getPath();
				// A photo already at its saved name is not copied again; one from the cache is
				// copied, and a failed copy stores the slot as having no picture.
				if (!photoPaths[i].equals(dst)) {
					if (copyFile(photoPaths[i], dst)) {
						photoPaths[i] = dst;
					}
					else {
						photoPaths[i] = null;
					}
				}
			}
			// Default image indexes pass through unchanged as their one-character string.
			if (photoPaths[i] != null) {
				data.put(MealKeys.pictureKeys[i], photoPaths[i]);
			}
			else {
				data.putNull(MealKeys.pictureKeys[i]);
			}
			String eat = eatEdits[i].getText().toString().trim();
			if (!eat.equals("")) {
				data.put(MealKeys.eatKeys[i], eat);
			}
			else {
				data.putNull(MealKeys.eatKeys[i]);
			}
			try {
				// Blank or non-numeric text throws NumberFormatException and stores null, so "abc"
				// and "" both clear the calorie.
				data.put(MealKeys.calorieKeys[i], Float.parseFloat(calorieEdits[i].getText().toString().trim()));
			}
			catch (NumberFormatException e) {
				data.putNull(MealKeys.calorieKeys[i]);
			}
		}

		SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
		// Looks up an existing row for the date so the save updates it in place rather than adding
		// a second row.
		Cursor cursor = db.query("meal_table", new String[] {"id"}, "date=" + date, null, null, null, null);
		try {
			if (cursor.moveToNext()) {
				id = DatabaseHelper.getInt(cursor, "id");
			}
			else {
				id = -1;
			}
		}
		finally {
			cursor.close();
		}
		if (id == -1) {
			db.insert("meal_table", null, data);
		}
		else {
			db.update("meal_table", data, "id=" + id, null);
		}

		// Removes saved files for slots with no decoded bitmap, such as a cleared photo or a
		// default image, so no stale photo stays under that date's name.
		for (i = 0; i < 3; i++) {
			if (bitmaps[i] == null) {
				new File(storage, date + "_" + i + ".jpg").delete();
			}
		}

		// Cached copies are no longer needed once any kept photo has been copied into storage.
		deleteCachedPhotos();

		dirty = false;
	}

	/**
	 * Yes, No and Cancel each get a distinct handler; Cancel only closes the dialog and leaves the
	 * date and edits as they are.
	 */
	private void confirmSave() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.confirm)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.confirm_message_save)
				.setPositiveButton(R.string.yes, new ConfirmAdvanceDayListener(this))
				.setNeutralButton(R.string.no, new AdvanceDayListener(this))
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void confirmCancel() {
		new AlertDialog.Builder(this)
			.setTitle(R.string.confirm)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.confirm_message_cancel)
			.setPositiveButton(R.string.yes, new MealRecordCancelListener(this))
			.setNegativeButton(R.string.no, null)
			.show();
	}

	/**
	 * Names come from the current time in milliseconds, giving each capture or gallery copy its
	 * own file in the cache.
	 */
	private File createPhotoFile() {
		File file = new File(cacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return new File(file, System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Only files ending in ".jpg" are removed; nothing happens when external storage is not
	 * mounted.
	 */
	private void deleteCachedPhotos() {
		if (isExternalStorageReady(false)) {
			File file;
			String[] list = new File(cacheDir).list();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					file = new File(cacheDir, list[i]);
					if (file.getPath().endsWith(".jpg")) {
						file.delete();
					}
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////
	// Override Methods
	/////////////////////////////////////////////////////////////

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Required by TextWatcher; only onTextChanged takes action.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			String path;
			switch (requestCode) {
			// Request 0 is the camera, which writes to pendingUri. If the camera app also returns
			// its own file with a path, that file is moved to pendingUri. A failed copy skips
			// loading.
			case 0:
				if (isExternalStorageReady(false)) {
					if (data != null && data.getData() != null) {
						path = getPathFromUri(data.getData());
						if (path != null && !pendingUri.getPath().equals(path)) {
							if (copyFile(path, pendingUri.getPath())) {
								new File(path).delete();
							}
							else {
								break;
							}
						}
					}
					loadPhoto(pendingUri, selectedSlot);
					dirty = true;
				}
				break;
			// Request 1 is a gallery pick. The picked image is copied into the cache so the
			// original is never moved or deleted. A pick with no file path is not loaded.
			case 1:
				if (isExternalStorageReady(false)) {
					File file = createPhotoFile();
					path = getPathFromUri(data.getData());
					if (path != null && copyFile(path, file.getPath())) {
						loadPhoto(Uri.fromFile(file), selectedSlot);
						dirty = true;
					}
				}
				break;
			case 2:
				loadPhoto(Uri.parse("default://" + data.getIntExtra("Selected", 0)), selectedSlot);
				dirty = true;
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		dirty = true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the position of the tapped item in the meal_record_dialog array; each case
		// starts its activity with the same number as request code, matching the cases in
		// onActivityResult.
		switch (which) {
		case 0:
			if (isExternalStorageReady(true)) {
				// A new cache file is named before the camera starts, and the camera is told to
				// write there.
				pendingUri = Uri.fromFile(createPhotoFile());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
				this.startActivityForResult(intent, 0);
			}
			break;
		case 1:
			if (isExternalStorageReady(true)) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
			break;
		case 2:
			Intent intent = new Intent(getApplicationContext(), MealRecordDefault.class);
			startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		int i;

		if (view == backButton) {
			if (dirty) {
				confirmCancel();
			}
			else {
				finish();
			}
		}
		else if (view == saveButton) {
			// Saving needs no confirmation and closes the screen straight after.
			saveRecord();
			finish();
		}
		else if (view == previousDateButton) {
			if (dirty) {
				// The offset is stored so the confirmation dialog's handlers, built with this
				// activity, can move by it once the user answers.
				pendingDateOffset = -1;
				confirmSave();
			}
			else {
				calendar.add(Calendar.DATE, -1);
				showRecordForDate();
			}
		}
		else if (view == nextDateButton) {
			if (dirty) {
				pendingDateOffset = 1;
				confirmSave();
			}
			else {
				calendar.add(Calendar.DATE, 1);
				showRecordForDate();
			}
		}
		else if (view == loadButtons[0] || view == loadButtons[1] || view == loadButtons[2]) {
			// Finds which slot's button was tapped by identity.
			for (i = 0; i < 3; i++) {
				if (view == loadButtons[i]) {
					selectedSlot = i;
					break;
				}
			}
			new AlertDialog.Builder(this)
					.setTitle(mealLabels[selectedSlot])
					.setItems(R.array.meal_record_dialog, this)
					.show();
		}
		else if (view == deletePhotoButtons[0] || view == deletePhotoButtons[1] || view == deletePhotoButtons[2]) {
			for (i = 0; i < 3; i++) {
				if (view == deletePhotoButtons[i]) {
					selectedSlot = i;
					break;
				}
			}
			// Asks only when the slot holds a picture or path; an empty slot's delete button does
			// nothing.
			if (bitmaps[selectedSlot] != null || photoPaths[selectedSlot] != null) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(mealLabels[selectedSlot])
						.setMessage(R.string.meal_record_photo_delete_confirm)
						.setPositiveButton(R.string.yes, new ImageResetListener(this))
						.setNegativeButton(R.string.no, null)
						.show();
			}
		}
		else if (view == photoViews[0] || view == photoViews[1] || view == photoViews[2]) {
			for (i = 0; i < 3; i++) {
				if (view == photoViews[i]) {
					selectedSlot = i;
					break;
				}
			}
			// An empty slot opens the default image picker directly as request 2; a file photo
			// opens in an image viewer, and a default image does nothing.
			if (bitmaps[selectedSlot] == null && photoPaths[selectedSlot] == null) {
				startActivityForResult(new Intent(getApplicationContext(), MealRecordDefault.class), 2);
			}
			else {
				if (photoPaths[selectedSlot] != null && photoPaths[selectedSlot].length() > 1) {
					if (isExternalStorageReady(true)) {
						Uri uri = Uri.parse("file://" + photoPaths[selectedSlot]);
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(intent);
					}
				}
			}
		}
		else if (view == deleteDateButton) {
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirm)
				.setMessage(getResources().getString(R.string.confirm_message_delete_date) + dateText.getText())
				.setPositiveButton(R.string.yes, new DeleteMealListener(this))
				.setNegativeButton(R.string.no, null)
				.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_meal_record);

		backButton = (Button)findViewById(R.id.navigationButtonLeft);
		saveButton = (Button)findViewById(R.id.navigationButtonRight);
		dateText = (TextView)findViewById(R.id.dateText);
		previousDateButton = (Button)findViewById(R.id.dateLeft);
		nextDateButton = (Button)findViewById(R.id.dateRight);
		loadButtons[0] = (Button)findViewById(R.id.buttonMorningLoad);
		deletePhotoButtons[0] = (Button)findViewById(R.id.buttonMorningDelete);
		photoViews[0] = (ImageView)findViewById(R.id.imageMorning);
		eatEdits[0] = (EditText)findViewById(R.id.editMorningEat);
		calorieEdits[0] = (EditText)findViewById(R.id.editMorningCalorie);
		loadButtons[1] = (Button)findViewById(R.id.buttonDaytimeLoad);
		deletePhotoButtons[1] = (Button)findViewById(R.id.buttonDaytimeDelete);
		photoViews[1] = (ImageView)findViewById(R.id.imageDaytime);
		eatEdits[1] = (EditText)findViewById(R.id.editDaytimeEat);
		calorieEdits[1] = (EditText)findViewById(R.id.editDaytimeCalorie);
		loadButtons[2] = (Button)findViewById(R.id.buttonNightLoad);
		deletePhotoButtons[2] = (Button)findViewById(R.id.buttonNightDelete);
		photoViews[2] = (ImageView)findViewById(R.id.imageNight);
		eatEdits[2] = (EditText)findViewById(R.id.editNightEat);
		calorieEdits[2] = (EditText)findViewById(R.id.editNightCalorie);
		deleteDateButton = (Button)findViewById(R.id.buttonDelete);

		// Photos live under the external storage root in a directory named after the package.
		storageDir = Environment.getExternalStorageDirectory().getPath() + "/plusr/" + getPackageName();
		cacheDir = storageDir + "/cache";

		// 開始日付を指定
		calendar.setTimeInMillis(getIntent().getLongExtra("Date", calendar.getTimeInMillis()));

		// Pictureフォルダが使えるかどうか確認する.
		isExternalStorageReady(true);

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		previousDateButton.setOnClickListener(this);
		nextDateButton.setOnClickListener(this);
		for (int i = 0; i < 3; i++) {
			loadButtons[i].setOnClickListener(this);
			deletePhotoButtons[i].setOnClickListener(this);
			photoViews[i].setOnClickListener(this);
			eatEdits[i].addTextChangedListener(this);
			calorieEdits[i].addTextChangedListener(this);
		}
		deleteDateButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the views before recycling so none keeps drawing a recycled bitmap.
		for (int i = 0; i < 3; i++) {
			photoViews[i].setImageBitmap(null);
			if (bitmaps[i] != null) {
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
		}
		// Unsaved captures in the cache are discarded when the screen goes away.
		deleteCachedPhotos();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the hardware back key the same confirmation as the on-screen back button while
		// there are unsaved edits.
		if (keyCode == KeyEvent.KEYCODE_BACK && dirty) {
			confirmCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The camera may return to a new instance of this screen, which needs its file and slot.
		pendingUri = savedInstanceState.getParcelable("PendingUri");
		selectedSlot = savedInstanceState.getInt("SelectedSlot");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with onRestoreInstanceState under the same keys.
		outState.putParcelable("PendingUri", pendingUri);
		outState.putInt("SelectedSlot", selectedSlot);
	}

	/**
	 * アクティビティの開始をトラッカーに通知する。
	 */
	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
	}

	/**
	 * アクティビティの終了をトラッカーに通知する。
	 */
	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		dirty = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Deferred to the first focus because loadPhoto scales photos by the image views' width
		// and height, which the views have by then.
		if (!dateInitialized) {
			showRecordForDate();
			dateInitialized = true;
		}
	}
}

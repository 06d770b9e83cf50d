/*
 * Lists the current medicine-time slots from time_table, in sort_index order, and runs in one of
 * two modes. In select mode the caller's SelectedID list sets the initial check marks, and the
 * checked IDs go back as ResultSelectID when the user leaves by the done button or by back. In
 * setting mode a trailing null row is appended and the edit button toggles editMode. Results from
 * the edit screen are saved by versioning: the edited row's sort_index is set to NULL and a new
 * row with the next id takes its place. moveMedicinesToTime then moves medicines that used the old
 * slot onto the new id.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import com.google.analytics.tracking.android.EasyTracker;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;

/**
 * 服薬時間設定画面
 */
public class TakeMedicineTime extends Activity implements View.OnClickListener
{
    private Button      doneButton = null;      //　完了ボタン
    private Button      editButton = null;      //　編集ボタン
    ListView            timeList = null;        //　服薬時間リスト
    /**
     * Fixed in onCreate from the SelectMode extra; it decides whether a placeholder row exists and
     * whether saveSelection does anything.
     */
    boolean             selectMode = false;     //　選択モード
    /**
     * Toggled only by the edit button; the list is redrawn after each toggle so rows can reflect
     * the mode.
     */
    boolean             editMode = false;       //　編集モード
    /**
     * Holds one TakeMedicineEntry per current slot, in sort_index order, plus a trailing null only
     * in setting mode; the index of an entry equals the sort_index written for it.
     */
    ArrayList           items = new ArrayList();    //  服薬時間データリスト
    /**
     * Guards saveSelection so the result is set once, even if both the done button and the back
     * key lead to it.
     */
    private boolean     resultSent = false;     //  結果送信済み

    //==========================================================================
    /**
     * レイアウトの作成。
     * @param savedInstanceState    保存インスタンス。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //　初期処理
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_take_medicine_time);

        //　オブジェクトの取得
        doneButton = (Button)findViewById(R.id.navigationButtonLeft);   //　完了ボタン
        editButton = (Button)findViewById(R.id.navigationButtonRight);  //　編集ボタン
        timeList = (ListView)findViewById(R.id.list);                   //　リスト

        //　インテントから情報を取得
        selectMode = getIntent().getBooleanExtra("SelectMode", false);  //　選択モードかどうか
        ArrayList selectedIDList = new ArrayList();                     //　選択済みの服薬時間IDリスト
        if (selectMode)
        {
            // In select mode the caller must supply SelectedID, since addAll is given the extra
            // directly.
            selectedIDList.addAll(getIntent().getIntegerArrayListExtra("SelectedID"));
        }

        //　データベースヘルパーを取得
        SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();

        //　一覧にデータを設定
        Cursor cursor = db.rawQuery("SELECT * FROM time_table WHERE sort_index IS NOT NULL ORDER BY sort_index", null);
        try
        {
            while (cursor.moveToNext())
            {
                // Each entry is checked when its id appears in the caller's selected list; in
                // setting mode that list is empty, so nothing starts checked.
                items.add(new TakeMedicineEntry(this,
                        DatabaseHelper.getInt(cursor, "id"),
                        DatabaseHelper.getString(cursor, "name"),
                        DatabaseHelper.getInt(cursor, "time"),
                        selectedIDList.contains(DatabaseHelper.getInt(cursor, "id"))));
            }
        }
        finally
        {
            cursor.close();
        }

        //　Listに最下部のダミーアイテムを追加
        if (selectMode == false)
        {
            //　設定モードのみ
            items.add(null);
            
            //　タイトル文字サイズの調整
            if (!Locale.getDefault().equals(Locale.JAPAN))
            {
                //　文字サイズの設定
                final float SCALE = getResources().getDisplayMetrics().density;
                // For non-Japanese locales the title text size is set in pixels scaled by the
                // display density.
                TextView textView = (TextView)findViewById(R.id.navigationText);
                // 9.5dp in pixels; at density 2.0 this is 19px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9.5f * SCALE);
            }
        }
        else
        {
            //　タイトルやボタンの調整
            ((TextView)findViewById(R.id.navigationText)).setText(R.string.hukuyaku_time_title_select);
            // Select mode hides the information view and the edit button and relabels the title
            // and done button, so editing cannot start while choosing slots.
            findViewById(R.id.information).setVisibility(View.GONE);
            doneButton.setText(R.string.navigation_button_okusuri);
            editButton.setVisibility(View.GONE);
        }

        //　Listにアダプタを設定
        timeList.setAdapter(new TakeMedicineTimeAdapter(this, this, 0, items));

        //　イベントリスナの作成
        doneButton.setOnClickListener(this);
        // Both buttons share onClick; in select mode the edit button is hidden, so only done
        // reaches it.
        editButton.setOnClickListener(this);
    }

    //==========================================================================
    /**
     * ボタンのクリック時のイベントハンドラ。
     * @param view  押下されたビュー。
     */
    @Override
    public void onClick(View view)
    {
        //　押下されたボタンの判断
        if (view == doneButton)
        {
            //　選択モード：OKアクションを返して終了
            saveSelection();

            //　終了
            finish();
        }
        else if (view == editButton)
        {
            //　編集モード切換
            editMode = !editMode;

            //　表示を切り替える
            if (editMode)
            {
                //　編集モード
                editButton.setText(R.string.navigation_button_edit_end);
                // The end-edit label is shown at 10dip and the normal label at 12dip.
                editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }
            else
            {
                //　通常モード
                editButton.setText(R.string.navigation_button_edit);
                editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }

            //　リスト更新
            timeList.invalidateViews();
        }
    }

    //==========================================================================
    /**
     * 選択されたアイテムを保存する
     */
    private void saveSelection()
    {
        //　選択モードのみ
        if (selectMode == false)
            return;

        //　ターゲットに送信済みの場合は何もしない
        if (resultSent)
            return;

        //　選択されたアイテムのIDを取得
        ArrayList selectedIDList = new ArrayList();
        // Select mode adds no null placeholder, so every item here can be cast to
        // TakeMedicineEntry.
        for (int index = 0; index < items.size(); index++)
        {
            //　チェックされたものを取得
            if (((TakeMedicineEntry)items.get(index)).isChecked())
            {
                //　一覧にIDを格納
                selectedIDList.add(((TakeMedicineEntry)items.get(index)).getId());
            }
        }

        //　選択された一覧を設定
        Intent result = new Intent();
        // The ArrayList is stored as a Serializable extra, and each ID keeps its order in the
        // list.
        result.putExtra("ResultSelectID", selectedIDList);

        //　OKアクションを返す
        setResult(RESULT_OK, result);
        resultSent = true;
    }

    //==========================================================================
    /**
     * 編集画面からの結果受信
     * @param requestCode   リクエスト識別コード。
     * @param resultCode    結果識別コード。
     * @param data          データ。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // requestCode is not checked. Any RESULT_OK is read as the edit screen's result, and data
        // must carry Name, Time and Position. Nothing is written unless getNextChangeDate returns
        // null.
        super.onActivityResult(requestCode, resultCode, data);

        //　OKが押された場合
        if (resultCode == Activity.RESULT_OK)
        {
            //　データベースオープン試行
            if (DatabaseHelper.getNextChangeDate(this, true) == null)
            {
                //　更新日取得
                long updateDate = Calendar.getInstance().getTimeInMillis();

                //　データベースヘルパーを取得
                SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();

                //　IDを取得
                int intentPos = data.getIntExtra("Position", -1);
                // pos is the list index of the entry being written. newID is the id for the
                // inserted row, found from the table's current maximum.
                int pos = -1;
                int newID = -1;
                // A Position of -1 comes from the edit screen when it was opened for a new slot;
                // any other value is the index of an existing entry.
                if (intentPos != -1)
                {
                    //　既存アイテムの位置をインデックスとして使う
                    pos = intentPos;

                    //　既に存在していたものなので、排他のために一度ソート順を外す
                    ContentValues values = new ContentValues();
                    // Nulling the old row's sort_index retires it before the new version is
                    // inserted with the same sort_index, so only one current row holds that
                    // position. For example, editing position 2 leaves the old row at NULL and the
                    // new row at 2.
                    values.putNull("sort_index");
                    db.update("time_table", values, "id=" + ((TakeMedicineEntry)items.get(pos)).getId(), null);
                }
                else
                {
                    //　追加分をインデックスとして使う
                    pos = items.size() - 1;
                }
                // Takes the highest id in the whole table, retired rows included, and adds one; a
                // highest id of 7 gives 8 and an empty table gives 0. An edited slot therefore
                // always gets a new id.
                Cursor cursor = db.query("time_table", new String[]{"id"}, null, null, null, null, "id DESC", "1");
                try
                {
                    if (cursor.moveToNext())
                    {
                        //　IDを加算して保持
                        newID = DatabaseHelper.getInt(cursor, "id") + 1;
                    }
                    else
                    {
                        //　IDは0から開始
                        newID = 0;
                    }
                }
                finally
                {
                    cursor.close();
                }

                //　値の保存
                ContentValues values = new ContentValues();
                values.put("id", newID);
                values.put("create_time", updateDate);
                values.put("sort_index", pos);
                values.put("name", data.getStringExtra("Name"));
                values.put("time", data.getIntExtra("Time", 0));
                // The new row gets a fresh create_time and the sort_index chosen above, so the
                // query in onCreate shows it in the old row's place.
                db.insert("time_table", null, values);

                //　既存アイテムを更新した場合、データの移動も行う
                if (intentPos != -1)
                {
                    //　時間帯の移行
                    moveMedicinesToTime(((TakeMedicineEntry)items.get(pos)).getId(), newID);
                }

                //　更新日時や通知の更新
                DatabaseHelper.insertCheckIfComplete(getApplicationContext(), updateDate);
                // The alarm is rescheduled after the table changes so the next medicine alarm uses
                // the new slot times.
                AlarmReceiver.scheduleNextMedicineAlarm(getApplicationContext());

                //　追加アイテムを起こす
                if (intentPos == -1)
                {
                    //　追加
                    items.add(items.size() - 1, new TakeMedicineEntry(this));
                }

                //　追加アイテムへ情報をコピー
                ((TakeMedicineEntry)items.get(pos)).setId(newID);
                ((TakeMedicineEntry)items.get(pos)).setName(values.getAsString("name"));
                ((TakeMedicineEntry)items.get(pos)).setTime(values.getAsInteger("time"));

                //　表示を更新
                timeList.invalidateViews();
            }
        }
    }

    //==========================================================================
    /**
     * 指定された時間帯のお薬をすべて別の時間帯に移動する
     * @param oldTimeID     移動元のID
     * @param newTimeID     移動先のID(-1の場合は無し)
     */
    final void moveMedicinesToTime(int oldTimeID, int newTimeID)
    {
        //　現在日付取得
        Calendar calendar = Calendar.getInstance();

        //　データベースヘルパーを取得
        SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();

        //　移動元のお薬一覧を取得
        ArrayList oldMedicineList = new ArrayList();
        ArrayList oldMedicineDateList = new ArrayList();
        // Medicines are versioned by the pair id and create_time; the join keeps links to this
        // exact version, and the sort_index filter keeps only current medicines.
        Cursor cursor = db.rawQuery(
            "SELECT medicine_table.id,medicine_table.create_time " +
            "FROM medicine_table " +
            "INNER JOIN medicine_time_table " +
            "ON medicine_table.id=medicine_time_table.medicine_id AND medicine_table.create_time=medicine_time_table.medicine_create_time " +
            "WHERE medicine_table.sort_index IS NOT NULL " +
            "AND medicine_time_table.time_id=" + oldTimeID, null);
        try
        {
            while (cursor.moveToNext())
            {
                //　一覧に格納
                oldMedicineList.add(cursor.getInt(0));
                // The two lists stay aligned by index, each position holding one medicine
                // version's id and create_time.
                oldMedicineDateList.add(cursor.getLong(1));
            }
        }
        finally
        {
            cursor.close();
        }

        //　move開始
        if (oldMedicineList.size() > 0)
        {
            //　ソート外し
            ContentValues values = new ContentValues();
            // This one ContentValues is reused for every medicine to retire its old version at the
            // end of the loop.
            values.putNull("sort_index");

            //　移動元のお薬をすべて移動開始
            for (int index = 0; index < oldMedicineList.size(); index++)
            {
                //　新日付の取得
                long newMedicineDate = Calendar.getInstance().getTimeInMillis();

                //　既存データと重複しないか判定
                for (;;)
                {
                    //　重複確認
                    cursor = db.rawQuery(
                        "SELECT 'X' " +
                        "FROM medicine_table " +
                        "WHERE id=" + oldMedicineList.get(index) + " " +
                        "AND create_time=" + newMedicineDate, null);
                    try
                    {
                        // A count of zero means the pair is free, and the loop breaks out only
                        // after the finally block has closed the cursor.
                        if (cursor.getCount() == 0)
                        {
                            //　重複なし
                            break;
                        }
                    }
                    finally
                    {
                        cursor.close();
                    }

                    //　重複があるので日付を加算しておく
                    newMedicineDate++;
                }

                //　お薬コピー
                db.execSQL(
                    "INSERT INTO medicine_table " +
                    "SELECT id,'" + newMedicineDate + "' AS create_time,sort_index,name,dosage,unit,alarm,now,deleted " +
                    "FROM medicine_table " +
                    "WHERE id=" + oldMedicineList.get(index) + " " +
                    "AND create_time=" + oldMedicineDateList.get(index));

                //　移動元以外にある服用時間のコピー
                db.execSQL(
                    "INSERT INTO medicine_time_table " +
                    "SELECT medicine_id,'" + newMedicineDate + "' AS medicine_create_time,time_id " +
                    "FROM medicine_time_table " +
                    "WHERE medicine_id=" + oldMedicineList.get(index) + " " +
                    "AND medicine_create_time=" + oldMedicineDateList.get(index) + " " +
                    "AND time_id<>" + oldTimeID);

                //　本日の服用登録チェックを新データに変換(新時間帯はまだなし)
                ContentValues checkValues = new ContentValues();
                checkValues.put("medicine_create_time", newMedicineDate);
                // Only today's check rows are moved to the new version, matched by the date
                // written as a yyyyMMdd number. This step covers the other slots; the old slot's
                // rows are moved below only if a target exists.
                db.update(
                    "check_table", checkValues, 
                    "date=" + new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + " " +
                    "AND medicine_id=" + oldMedicineList.get(index) + " " +
                    "AND medicine_create_time=" + oldMedicineDateList.get(index) + " " +
                    "AND time_id<>" + oldTimeID, null);

                //　移動先がある場合は、元時間帯の分を移動先の時間帯として作成
                if (newTimeID != -1)
                {
                    //　元時間に存在した分を新設定のものとしてコピー
                    db.execSQL(
                        "INSERT INTO medicine_time_table " +
                        "SELECT medicine_id,'" + newMedicineDate + "' AS medicine_create_time,'" + newTimeID + "' AS time_id " +
                        "FROM medicine_time_table " +
                        "WHERE medicine_id=" + oldMedicineList.get(index) + " " +
                        "AND medicine_create_time=" + oldMedicineDateList.get(index) + " " +
                        "AND time_id=" + oldTimeID);

                    //　本日の服用登録チェックを新データに変換(新時間帯にも入れる)
                    checkValues.clear();
                    checkValues.put("medicine_create_time", newMedicineDate);
                    checkValues.put("time_id", newTimeID);
                    // Today's check rows for the old slot are moved to both the new version and
                    // the new slot id.
                    db.update(
                        "check_table", checkValues, 
                        "date=" + new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + " " +
                        "AND medicine_id=" + oldMedicineList.get(index) + " " +
                        "AND medicine_create_time=" + oldMedicineDateList.get(index) + " " +
                        "AND time_id=" + oldTimeID, null);
                }

                //　ソートを外しておく
                db.update("medicine_table", values, "id=" + oldMedicineList.get(index) + " AND create_time=" + oldMedicineDateList.get(index), null);
            }
        }
    }

    //==========================================================================
	/**
	 * 破棄
	 */
    @Override
    protected void onDestroy()
    {
        //　アダプタの解除
        timeList.setAdapter(null);

        //　終了
        super.onDestroy();
    }

    //==========================================================================
    /**
     * キー押下のイベントハンドラ
     * @param keycode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event)
    {
        //　キーコードの判断
        if (keycode == KeyEvent.KEYCODE_BACK)
        {
            //　選択モードに終了を知らせる
            saveSelection();
        }

        //　基底処理
        return super.onKeyDown(keycode, event);
    }

	//==========================================================================
	/**
	 * 開始
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		//　ライブラリへ開始を通知
		EasyTracker.getInstance().activityStart(this);
	}
    
	//==========================================================================
	/**
	 * 停止
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		//　ライブラリへ停止を通知
		EasyTracker.getInstance().activityStop(this);
	}
}

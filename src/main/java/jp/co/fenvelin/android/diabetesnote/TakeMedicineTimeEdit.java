/*
 * Edit screen for one medicine-time slot: a display name and a time of day stored as an HHMM
 * integer. onCreate fills the controls from the Name, Time and Position extras, locks the name for
 * positions below 12, and registers this activity as text watcher and click listener. Any text
 * change after setup marks the form as changed, which makes the cancel button or back key ask for
 * confirmation first. Saving rejects a blank name and otherwise returns Position, the trimmed Name
 * and Time as an OK result.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * 服薬時間編集画面
 */
public class TakeMedicineTimeEdit extends Activity implements TextWatcher, View.OnClickListener 
{
    private Button      leftButton = null;  //　左ボタン
    private Button      rightButton = null;  //　右ボタン
    private EditText    nameEdit = null;    //　表示名エディット
    Button              timeButton = null;  //　服薬時間ボタン
    /**
     * Hours times 100 plus minutes, so 730 means 07:30 and 1845 means 18:45.
     */
    int                 time = 0;           //　服薬時間
    /**
     * Set by onTextChanged for both the name field and the time button's text; it is never reset
     * to false.
     */
    boolean             changed = false;    //　編集済みかどうか

    //==========================================================================
    /**
     * レイアウトの作成。
     * @param savedInstanceState    保存インスタンス。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_take_medicine_time_edit);

        //　オブジェクトの取得
        leftButton = (Button)findViewById(R.id.navigationButtonLeft);
        rightButton = (Button)findViewById(R.id.navigationButtonRight);
        nameEdit = (EditText)findViewById(R.id.editName);
        timeButton = (Button)findViewById(R.id.buttonTime);

        //　インテントで渡された情報でコントロールを初期化
        Intent intent = getIntent();
        if (intent != null)
        {
            //　表示名設定
            String name = intent.getStringExtra("Name");
            if (name != null)
            {
                nameEdit.setText(name);
            }

            //　時間設定
            time = intent.getIntExtra("Time", 0);
            // 730 / 100 gives 7 and 730 % 100 gives 30, so the button shows 07:30.
            timeButton.setText(String.format("%02d:%02d", time / 100, time % 100));

            //　位置が12未満であれば表示名を編集不可にする
            int pos = intent.getIntExtra("Position", 99);
            if (pos < 12)
            {
                nameEdit.setTextColor(Color.GRAY);
                nameEdit.setEnabled(false);
                nameEdit.setFocusableInTouchMode(false);
                nameEdit.setLongClickable(false);
            }
        }

        //　位置が渡されていれば既存の服薬時間の編集
        if (intent.getIntExtra("Position", -1) != -1)
        {
            //　編集モードに変更
            ((TextView)findViewById(R.id.navigationText)).setText(R.string.hukuyaku_time_edit_title_edit);
        }

        //　リスナ作成
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // The watchers are added after the name and time text are set, so filling the form does
        // not count as a change.
        nameEdit.addTextChangedListener(this);
        timeButton.addTextChangedListener(this);
        timeButton.setOnClickListener(this);
    }
    
    //==========================================================================
    /**
     * テキストの変更された
     * @param   s
     * @param   start
     * @param   before
     * @param   count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) 
    {
        //　編集済みかどうかを更新
        changed = true;
    }

    //==========================================================================
    /**
     * テキスト変更前
     * @param   s
     * @param   start
     * @param   count
     * @param   after
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
    {
        //　何もしない
    }

    //==========================================================================
    /**
     * テキスト変更後
     * @param   s
     */
    @Override
    public void afterTextChanged(Editable s) 
    {
        //　何もしない
    }

    //==========================================================================
    /**
     * ボタンのクリック時のイベントハンドラ。
     * @param view  押下されたビュー。
     */
    @Override
    public void onClick(View view) 
    {
        if (view == timeButton)
        {
            //　服薬時間選択ダイアログ表示
            new TimePickerDialog(this, new TimeSetListener(this), time / 100, time % 100, true).show();
        }
        else if (view == leftButton)
        {
            //　編集済みかどうか
            if (changed)
            {
                //　未保存確認メッセージ
                showCancelConfirm();
            }
            else
            {
                //　終了
                finish();
            }
        }
        else if (view == rightButton)
        {
            // A name that is empty after trimming, such as three spaces, shows the error and
            // returns nothing to the caller.
            if (nameEdit.getText().toString().trim().equals(""))
            {
                //　未入力エラーメッセージ
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.hukuyaku_time_edit_error);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
                return;
            }

            //　保存データ返却
            Intent intent = new Intent();
            // Position is echoed back unchanged, so -1 tells the caller a new slot is being added.
            intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
            intent.putExtra("Name", nameEdit.getText().toString().trim());
            intent.putExtra("Time", time);

            //　OKアクションを返す
            setResult(RESULT_OK, intent);

            //　終了
            finish();
        }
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
        boolean consume = false;
        // With unsaved changes, back shows the dialog and the event is consumed; otherwise the
        // base handler runs and closes the screen as usual.
        if (keycode == KeyEvent.KEYCODE_BACK)
        {
            //　編集済みかどうか
            if (changed)
            {
                //　未保存確認メッセージ
                showCancelConfirm();

                //　消費
                consume = true;
            }
        }

        //　基底処理
        consume = (consume || super.onKeyDown(keycode, event));

        //　戻り値取得
        return consume;
    }

    //==========================================================================
    /**
     * 未保存確認メッセージの表示
     */
    private void showCancelConfirm()
    {
        //　ダイアログ作成
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.confirm_message_cancel);
        // Only the yes button acts, through TimeEditCancelListener; no just dismisses the dialog
        // and the form stays open.
        builder.setPositiveButton(R.string.yes, new TimeEditCancelListener(this));
        builder.setNegativeButton(R.string.no, null);

        //　表示
        builder.show();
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

/*
 * Shows four yes/no toggles filled from an InitialSettingStore and writes each toggle change
 * straight back to that store, so the screen has no separate save step. The boolean extra
 * "InitialSetting" picks the layout. When it is true (first-run flow), only the next button gets a
 * click listener, and it opens MedicineList with the same extra. When it is false or missing, the
 * screen acts as a settings page with a back button, its own title and text, and the next button
 * hidden.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

import jp.co.fenvelin.android.diabetesnote.database.InitialSettingStore;
import jp.co.fenvelin.android.diabetesnote.widget.ButtonCheckedListener;
import jp.co.fenvelin.android.diabetesnote.widget.YesNoButton;

public class InitialSetting extends Activity implements View.OnClickListener, ButtonCheckedListener {
	/**
	 * Created in onCreate; onCheckedChanged can use it because the toggle listeners are only
	 * attached after it exists.
	 */
	private InitialSettingStore settings = null;

	private Button backButton = null;
	private YesNoButton retinopathyButton = null;
	private YesNoButton neuropathyButton = null;
	private YesNoButton dentalButton = null;
	private YesNoButton smokingButton = null;
	private Button nextButton = null;

	@Override
	public void onCheckedChanged(View buttonView) {
		// Identity comparison with the four fields sends each toggle to its own store setter; a
		// view that matches none of them is ignored.
		if (buttonView == retinopathyButton) {
			settings.setMoumakusyo(retinopathyButton.getChecked());

		} else if(buttonView == neuropathyButton) {
			settings.setShinkeiSyogai(neuropathyButton.getChecked());

		} else if(buttonView == dentalButton) {
			settings.setShikaJushin(dentalButton.getChecked());

		} else if(buttonView == smokingButton) {
			settings.setKitsuen(smokingButton.getChecked());
		}
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			// 戻るボタンが押された
			finish();

		} else if (view == nextButton) {
			// Passing "InitialSetting" true tells MedicineList it is part of the first-run flow.
			// FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing MedicineList in the
			// task, and finish() removes this screen so Back does not return to it.
			Intent i = new Intent(getApplicationContext(), MedicineList.class);
			i.putExtra("InitialSetting", true);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(i);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// キーボードを自動的に表示しない
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_initial_setting);

		backButton = (Button)findViewById(R.id.navigationButtonLeft);
		retinopathyButton = (YesNoButton)findViewById(R.id.buttonMoumaku);
		neuropathyButton = (YesNoButton)findViewById(R.id.buttonShinkei);
		dentalButton = (YesNoButton)findViewById(R.id.buttonShika);
		smokingButton = (YesNoButton)findViewById(R.id.buttonKitsuen);
		nextButton = (Button)findViewById(R.id.buttonNext);

		// 初回起動時とそれ以外で画面構成を変える
		final Intent intent = getIntent();
		// A missing extra defaults to false, so launching this screen without it gives the
		// settings-page layout.
		final boolean initialSetting = intent.getBooleanExtra("InitialSetting", false);
		if ( !initialSetting ) {
			final TextView navigationTitle = (TextView)findViewById(R.id.navigationText);
			navigationTitle.setText(R.string.setting_initial_title);

			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);

			final TextView textInformation = (TextView)findViewById(R.id.textInformation);
			textInformation.setText(R.string.setting_initial_information);

			final View exclamation = findViewById(R.id.exclamation);
			exclamation.setVisibility(View.GONE);

			// In this branch nextButton never gets a listener, and backButton only gets one here,
			// so each mode has exactly one active navigation button.
			nextButton.setVisibility(View.GONE);

		} else {
			nextButton.setOnClickListener(this);
		}

		// 日本語以外ではサブテキストを下に表示する
		if (!Locale.getDefault().equals(Locale.JAPAN)) {
			dentalButton.setSubTextBottom(true);
		}

		// 保存している値を読み込んで表示
		settings = new InitialSettingStore(getApplicationContext());
		// The stored values are applied before any listener is attached, so none of these
		// setChecked calls can reach onCheckedChanged and write back.
		retinopathyButton.setChecked( settings.isMoumakusyo() );
		neuropathyButton.setChecked( settings.isShinkeiSyogai() );
		dentalButton.setChecked( settings.isShikaJushin() );
		smokingButton.setChecked( settings.isKitsuen() );

		retinopathyButton.setOnCheckedChangeListener(this);
		neuropathyButton.setOnCheckedChangeListener(this);
		dentalButton.setOnCheckedChangeListener(this);
		smokingButton.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics activity session; onStop ends it, so the two calls stay paired
		// across the activity's visible lifetime.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}

/*
 * Lets the user pick one of three built-in images and returns its index, 0 to 2, as the "Selected"
 * extra with RESULT_OK. MealRecord starts it with request code 2 and loads the choice as a default
 * image.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;

public class MealRecordDefault extends Activity implements View.OnClickListener {
	private Button backButton = null;
	private Button[] sugarButtons = new Button[3];

	@Override
	public void onClick(View view) {
		// Back finishes without setResult, so the caller gets a cancelled result and loads
		// nothing.
		if (view == backButton) {
			finish();
			return;
		}
		Intent intent = new Intent();
		// The index of the tapped button becomes the result; a view matching none leaves the extra
		// unset.
		for (int i = 0; i < 3; i++) {
			if (view == sugarButtons[i]) {
				intent.putExtra("Selected", i);
				break;
			}
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_meal_record_default);

		backButton = (Button)findViewById(R.id.navigationButtonLeft);
		sugarButtons[0] = (Button)findViewById(R.id.buttonSugar1);
		sugarButtons[1] = (Button)findViewById(R.id.buttonSugar2);
		sugarButtons[2] = (Button)findViewById(R.id.buttonSugar3);

		backButton.setOnClickListener(this);
		for (int i = 0; i < 3; i++) {
			sugarButtons[i].setOnClickListener(this);
		}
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
}

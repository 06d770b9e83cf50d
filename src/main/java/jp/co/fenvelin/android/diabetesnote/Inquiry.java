/*
 * Collects a topic and a free-text message, checks both, and hands an email draft to whatever app
 * handles a mailto ACTION_SENDTO intent. onCreate fills read-only status buttons with the device
 * model, Android release, app name and version name. The send path reads the app name and version
 * back from those buttons rather than looking them up again, and adds the build fingerprint and
 * the version code. The topic comes from a list dialog whose InquiryTypeListener is built with
 * this activity, and validation checks topicButton's status text.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;

import jp.co.fenvelin.android.diabetesnote.widget.ArrowStatusButton;
import jp.co.fenvelin.android.diabetesnote.widget.StatusButton;

public class Inquiry extends Activity implements View.OnClickListener {
	/**
	 * Recipient joined to "mailto:" to form the intent's data URI in the send path.
	 */
	private final String address = "inquiry@mail.example";

	private Button backButton = null;
	private Button sendButton = null;
	/**
	 * Package-visible, unlike the other view fields.
	 */
	ArrowStatusButton topicButton = null;
	private EditText messageField = null;

	private StatusButton deviceButton = null;
	private StatusButton androidButton = null;
	private StatusButton appNameButton = null;
	private StatusButton appVersionButton = null;

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			// 戻るボタンが押された
			finish();

		} else if (view == sendButton) {
			// バリデーション
			if (topicButton.getStatusText().toString().equals("")) {
				final AlertDialog.Builder alertDlg = new AlertDialog.Builder(Inquiry.this);
				alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
				alertDlg.setTitle(R.string.error);
				alertDlg.setMessage(R.string.error_message_noinput_topic);
				alertDlg.setPositiveButton(android.R.string.ok, null);

				alertDlg.show();
				return;

			} else if (messageField.getText().toString().trim().equals("")) {
				final AlertDialog.Builder alertDlg = new AlertDialog.Builder(Inquiry.this);
				alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
				alertDlg.setTitle(R.string.error);
				alertDlg.setMessage(R.string.error_message_noinput_text);
				alertDlg.setPositiveButton(android.R.string.ok, null);

				alertDlg.show();
				return;
			}

			// Versionを取得
			String versionCode = "";
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), PackageManager.GET_ACTIVITIES );
				versionCode += packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}

			// EmailIntentを発行
			Intent intent = new Intent();
			// ACTION_SENDTO with mailto data limits matching apps to mail handlers. The subject
			// puts a fixed app label in front of the chosen topic.
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + address));
			intent.putExtra(Intent.EXTRA_SUBJECT,
					"糖尿病ノート(Android) : " + topicButton.getStatusText().toString() );
			// Body order: the user's message, then fingerprint, app name, version name and version
			// code, each block separated by a blank line.
			intent.putExtra(Intent.EXTRA_TEXT,
					messageField.getText().toString() + "\n\n"
					+ "FingerPrint:" + Build.FINGERPRINT + "\n\n"
					+ "AppName:" + appNameButton.getStatusText().toString() + "\n\n"
					+ "AppVersion:" + appVersionButton.getStatusText().toString() + "\n\n"
							+ "AppVersionCode:" + versionCode);
			try {
				// With no app able to take the intent, startActivity throws and an error dialog is
				// shown instead. The activity is not finished on either path, so the typed message
				// stays.
				startActivity(intent);
			} catch ( ActivityNotFoundException e ) {
				final AlertDialog.Builder alertDlg = new AlertDialog.Builder(Inquiry.this);
				alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
				alertDlg.setTitle(R.string.error);
				alertDlg.setMessage(R.string.error_message_not_intent);
				alertDlg.setPositiveButton(android.R.string.ok, null);

				alertDlg.show();
			}

		} else if (view == topicButton){
			final AlertDialog.Builder alertDlg = new AlertDialog.Builder(Inquiry.this);
			alertDlg.setTitle(R.string.setting_inquiry_input_topic);
			// The list entries come from R.array.setting_inquiry_type; what a selection does is
			// left to InquiryTypeListener.
			alertDlg.setItems(R.array.setting_inquiry_type, new InquiryTypeListener(Inquiry.this) );
			alertDlg.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// キーボードを自動的に表示しない
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_inquiry);

		backButton = (Button)findViewById(R.id.navigationButtonLeft);
		sendButton = (Button)findViewById(R.id.navigationButtonRight);
		topicButton = (ArrowStatusButton)findViewById(R.id.buttonTopic);
		messageField = (EditText)findViewById(R.id.editText);

		deviceButton = (StatusButton)findViewById(R.id.buttonDevice);
		androidButton = (StatusButton)findViewById(R.id.buttonAndroid);
		appNameButton = (StatusButton)findViewById(R.id.buttonAppName);
		appVersionButton = (StatusButton)findViewById(R.id.buttonAppVersion);

		deviceButton.setStatusText(Build.MODEL);
		androidButton.setStatusText(Build.VERSION.RELEASE);

		appNameButton.setStatusText(getResources().getString(R.string.app_name));
		// If the lookup fails, the version button keeps whatever text it already had, and the send
		// path then reports that text.
		try {
			appVersionButton.setStatusText(
					getPackageManager().getPackageInfo(
							getPackageName(), PackageManager.GET_ACTIVITIES ).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		topicButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop for analytics session tracking.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}

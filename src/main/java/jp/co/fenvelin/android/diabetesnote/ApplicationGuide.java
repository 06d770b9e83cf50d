/*
 * Runs a five-page guide, and each page shows a title, a text and a screenshot. Two navigation
 * buttons move a page index between 0 and 4. showPage draws whatever page the index selects and
 * relabels both buttons. onClick moves the index, or at either end asks the parent tab host to
 * show TabSetting. onCreate must look up every view before its first showPage call, and
 * EasyTracker start and stop calls follow onStart and onStop.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class ApplicationGuide extends Activity implements View.OnClickListener {

	private Button navLeftButton = null;
	private Button navRightButton = null;
	private TextView titleText = null;
	private ScrollView scrollView = null;
	private TextView informationText = null;
	private ImageView screenShot = null;
	
	/**
	 * Kept within 0..4 by onClick, and each value matches exactly one case in showPage.
	 */
	private int pageIndex = 0;
	
	/**
	 * Fills the views for pageIndex and relabels the buttons for that position; on index 4, for
	 * example, the left button reads return and the right reads end.
	 */
	private void showPage() {
		switch(pageIndex) {
		case 0:
			titleText.setText(R.string.setting_guide_title_1);
			informationText.setText(R.string.setting_guide_information_1);
			screenShot.setImageResource(R.drawable.ss01);
			break;
		case 1:
			titleText.setText(R.string.setting_guide_title_2);
			informationText.setText(R.string.setting_guide_information_2);
			screenShot.setImageResource(R.drawable.ss02);
			break;
		case 2:
			titleText.setText(R.string.setting_guide_title_3);
			informationText.setText(R.string.setting_guide_information_3);
			screenShot.setImageResource(R.drawable.ss03);
			break;
		case 3:
			titleText.setText(R.string.setting_guide_title_4);
			informationText.setText(R.string.setting_guide_information_4);
			screenShot.setImageResource(R.drawable.ss04);
			break;
		case 4:
			titleText.setText(R.string.setting_guide_title_5);
			informationText.setText(R.string.setting_guide_information_5);
			screenShot.setImageResource(R.drawable.ss05);
			break;
		}
		// Moves back to the top so a new page does not open at the previous page's scroll offset.
		scrollView.scrollTo(0, 0);
		if(pageIndex == 0) {
			navLeftButton.setText(R.string.navigation_button_setting);
		} else {
			navLeftButton.setText(R.string.navigation_button_return);
		}
		if(pageIndex == 4) {
			navRightButton.setText(R.string.navigation_button_end);
		} else {
			navRightButton.setText(R.string.navigation_button_next);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == navLeftButton) {
			// On the first page, going back leaves the guide instead of moving the index below 0.
			if(pageIndex > 0) {
				--pageIndex;
				showPage();
			} else {
				// Return to Setting with Tab
				TabActivity parent = (TabActivity)getParent();
				parent.showTabActivity(TabSetting.class, null);
			}
		} else if(v == navRightButton) {
			// The bound 4 matches the last page case in showPage.
			if(pageIndex < 4) {
				++pageIndex;
				showPage();
			} else {
				// Return to Setting with Tab
				TabActivity parent = (TabActivity)getParent();
				parent.showTabActivity(TabSetting.class, null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_application_guide);
		
		navLeftButton = (Button)findViewById(R.id.navigationButtonLeft);
		navRightButton = (Button)findViewById(R.id.navigationButtonRight);
		titleText = (TextView)findViewById(R.id.textTitle);
		scrollView = (ScrollView)findViewById(R.id.child);
		informationText = (TextView)findViewById(R.id.textInformation);
		screenShot = (ImageView)findViewById(R.id.imageScreenShot);
		
		Intent intent = getIntent();
		// The extra defaults to false when absent.
		if(intent.getBooleanExtra("InitialSetting", false)) {
			navLeftButton.setText(R.string.navigation_button_setting);
		}
		
		// This must follow the findViewById calls above, because showPage writes to all those
		// views.
		showPage();
		
		navLeftButton.setOnClickListener(this);
		navRightButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}

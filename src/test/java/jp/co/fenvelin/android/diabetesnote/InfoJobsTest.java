/*
 * Drives the app's information screens under Robolectric: the inquiry mail, the five-page guide,
 * the privacy policy page, the note tab's web page, and the consult dialog that leads to that
 * page. Each test builds a TabActivity, either through openTab or from an intent another screen
 * started, then clicks views by id and checks the resulting intents, dialogs, texts and loaded
 * URLs. The tabs field holds the current test's TabActivity so Host.shown can reach the screen
 * inside it. setUp resets the database singleton and turns off the sandbox flag before any
 * TabActivity is built, and tearDown resets the database again.
 */
package jp.co.fenvelin.android.diabetesnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.widget.StatusButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest
{
	/**
	 * Used to read the expected strings and string arrays; notePageLoadsAndHandsOtherLinksOut also
	 * casts it to Application to switch on activity checking.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication ();
	/**
	 * Set by openTab, or directly in consultDialogOpensTheConsultPage; it stays null until one of
	 * them runs, so Host.shown(tabs) needs that first.
	 */
	private TabActivity tabs;

	@Before
	public void setUp ()
	{
		// Drops any DatabaseHelper left by an earlier test, before any screen opens the database.
		Host.resetDatabase ();
		// Must run before any TabActivity is built, because its tabs start their screens through
		// LocalActivityManager.
		Host.allowActivityGroup ();
	}

	@After
	public void tearDown ()
	{
		// Closes the database this test opened, so the next test starts with a fresh helper.
		Host.resetDatabase ();
	}

	/** Job 1: setting tab → inquiry → topic and text → ACTION_SENDTO mailto with them and the app details. */
	@Test
	public void inquiryIsMailedWithTopicTextAndDetails ()
	{
		// Inquiry is started from the setting tab as an activity of its own, not inside the tabs;
		// openInquiry builds it from that recorded intent.
		Inquiry inquiry = openInquiry ();
		assertEquals ( Build.MODEL, ( (StatusButton) inquiry.findViewById ( R.id.buttonDevice ) ).getStatusText () );
		assertEquals ( Build.VERSION.RELEASE, ( (StatusButton) inquiry.findViewById ( R.id.buttonAndroid ) ).getStatusText () );
		// Item 1 of the topic list; the expected subject reads the same index of
		// setting_inquiry_type, so the two stay in step.
		chooseTopic ( inquiry, 1 );
		String topic = ctx.getResources ().getStringArray ( R.array.setting_inquiry_type )[1];
		type ( inquiry, R.id.editText, "It stops." );
		// The right navigation button sends, so the mail is the next activity Inquiry started.
		click ( inquiry, R.id.navigationButtonRight );

		Intent mail = shadowOf ( inquiry ).getNextStartedActivity ();
		assertEquals ( Intent.ACTION_SENDTO, mail.getAction () );
		assertEquals ( Uri.parse ( "mailto:inquiry@mail.example" ), mail.getData () );
		assertEquals ( "糖尿病ノート(Android) : " + topic, mail.getStringExtra ( Intent.EXTRA_SUBJECT ) );
		String body = mail.getStringExtra ( Intent.EXTRA_TEXT );
		// The body is the typed text, then the fingerprint, app name and app version, each after a
		// blank line; only the version code's label is checked because its value depends on the
		// build.
		assertTrue ( body, body.startsWith ( "It stops.\n\nFingerPrint:" + Build.FINGERPRINT + "\n\nAppName:" + ctx.getString ( R.string.app_name ) + "\n\nAppVersion:" ) );
		assertTrue ( body, body.contains ( "\n\nAppVersionCode:" ) );
	}

	/** Job 1 errors: no topic (the cancel item sets none), no text, no mail app. */
	@Test
	public void inquiryShowsItsErrors ()
	{
		Inquiry inquiry = openInquiry ();
		type ( inquiry, R.id.editText, "text" );
		// Item 6 leaves no topic set, so sending fails on the topic even though text is present.
		chooseTopic ( inquiry, 6 );
		assertSendError ( inquiry, R.string.error_message_noinput_topic );
		chooseTopic ( inquiry, 0 );
		// A topic is now chosen, but the text is only spaces, and that counts as no text.
		type ( inquiry, R.id.editText, "  " );
		assertSendError ( inquiry, R.string.error_message_noinput_text );
		type ( inquiry, R.id.editText, "text" );
		// With checkActivities on, a started intent must resolve to a known activity; no mail app
		// is registered, so the screen has to show error_message_not_intent and start nothing.
		shadowOf ( RuntimeEnvironment.getApplication () ).checkActivities ( true );
		assertSendError ( inquiry, R.string.error_message_not_intent );
	}

	/** Job 2: setting tab → guide → five pages, next and back, out to the setting tab at both ends. */
	@Test
	public void guideShowsFivePagesWithNextAndBack ()
	{
		click ( openTab ( R.id.tabSetting ), R.id.buttonGuide );
		// Host.shown returns the activity now shown inside the tabs, the guide, after giving it
		// the tabs as parent.
		Activity guide = Host.shown ( tabs );
		// The three arrays are indexed by page, 0 to 4, in the order the right button steps
		// through them.
		int[] titles = { R.string.setting_guide_title_1, R.string.setting_guide_title_2, R.string.setting_guide_title_3, R.string.setting_guide_title_4, R.string.setting_guide_title_5 };
		int[] texts = { R.string.setting_guide_information_1, R.string.setting_guide_information_2, R.string.setting_guide_information_3, R.string.setting_guide_information_4, R.string.setting_guide_information_5 };
		int[] shots = { R.drawable.ss01, R.drawable.ss02, R.drawable.ss03, R.drawable.ss04, R.drawable.ss05 };
		for ( int page = 0; page < 5; page++ )
		{
			assertEquals ( ctx.getString ( titles[page] ), text ( guide, R.id.textTitle ) );
			assertEquals ( ctx.getString ( texts[page] ), text ( guide, R.id.textInformation ) );
			assertEquals ( shots[page], shadowOf ( ( (ImageView) guide.findViewById ( R.id.imageScreenShot ) ).getDrawable () ).getCreatedFromResId () );
			// The left label reads setting on page 0 and return on later pages; the right label
			// reads end on page 4 and next before it.
			assertEquals ( ctx.getString ( page == 0 ? R.string.navigation_button_setting : R.string.navigation_button_return ), text ( guide, R.id.navigationButtonLeft ) );
			assertEquals ( ctx.getString ( page == 4 ? R.string.navigation_button_end : R.string.navigation_button_next ), text ( guide, R.id.navigationButtonRight ) );
			// No click on page 4, so the last page is still shown when the loop ends.
			if ( page < 4 )
				click ( guide, R.id.navigationButtonRight );
		}
		// Back from page 5 shows page 4 (titles[3]); the next right click returns to page 5, and
		// the one after ends the guide.
		click ( guide, R.id.navigationButtonLeft );
		assertEquals ( ctx.getString ( titles[3] ), text ( guide, R.id.textTitle ) );
		click ( guide, R.id.navigationButtonRight );
		click ( guide, R.id.navigationButtonRight );
		assertTrue ( Host.shown ( tabs ) instanceof TabSetting );

		// A fresh guide: left on its first page leaves straight to the setting tab.
		click ( Host.shown ( tabs ), R.id.buttonGuide );
		click ( Host.shown ( tabs ), R.id.navigationButtonLeft );
		assertTrue ( Host.shown ( tabs ) instanceof TabSetting );
	}

	/** Job 3: setting tab → privacy policy → the WebView loads setting_policy_url; back returns to the setting tab. */
	@Test
	public void privacyPolicyLoadsItsPageAndGoesBack ()
	{
		click ( openTab ( R.id.tabSetting ), R.id.buttonPolicy );
		Activity policy = Host.shown ( tabs );
		assertTrue ( policy instanceof PrivacyPolicy );
		WebView web = policy.findViewById ( R.id.webView );
		assertEquals ( ctx.getString ( R.string.setting_policy_url ), shadowOf ( web ).getLastLoadedUrl () );
		// The policy page is loaded with JavaScript on.
		assertTrue ( web.getSettings ().getJavaScriptEnabled () );
		click ( policy, R.id.navigationButtonLeft );
		assertTrue ( Host.shown ( tabs ) instanceof TabSetting );
	}

	/** Job 4: note tab → url_diabetes; links that are not http(s) go out as ACTION_VIEW. */
	@Test
	public void notePageLoadsAndHandsOtherLinksOut ()
	{
		Activity note = openTab ( R.id.tabNote );
		WebView web = note.findViewById ( R.id.webView );
		assertEquals ( ctx.getString ( R.string.url_diabetes ), shadowOf ( web ).getLastLoadedUrl () );
		// The back button is hidden on the first page and becomes visible once a link is followed
		// in the WebView.
		View back = note.findViewById ( R.id.navigationButtonLeft );
		assertEquals ( View.GONE, back.getVisibility () );
		WebViewClient client = shadowOf ( web ).getWebViewClient ();
		// false lets the WebView load the https link itself, so no activity is started.
		assertFalse ( client.shouldOverrideUrlLoading ( web, "https://diabetesnote.example/a" ) );
		assertNull ( shadowOf ( tabs ).getNextStartedActivity () );
		assertEquals ( View.VISIBLE, back.getVisibility () );
		// A tel: link is claimed by the client (true) and handed to the tabs as ACTION_VIEW with
		// the same URI.
		assertTrue ( client.shouldOverrideUrlLoading ( web, "tel:0120000000" ) );
		Intent view = shadowOf ( tabs ).getNextStartedActivity ();
		assertEquals ( Intent.ACTION_VIEW, view.getAction () );
		assertEquals ( Uri.parse ( "tel:0120000000" ), view.getData () );
		shadowOf ( (Application) ctx ).checkActivities ( true ); // no app takes the next link
		// Nothing resolves unknown:page, yet the client still returns true and nothing is thrown.
		assertTrue ( client.shouldOverrideUrlLoading ( web, "unknown:page" ) );
	}

	/** Job 4: the consult dialog after saving numbers opens the note tab on the consult page. */
	@Test
	public void consultDialogOpensTheConsultPage ()
	{
		// NumericalRecord is built on its own, outside the tabs.
		NumericalRecord record = Robolectric.buildActivity ( NumericalRecord.class ).setup ().get ();
		// Only the weight is filled in; saving it is enough to bring up the consult dialog.
		type ( record, R.id.editWeight, "60" );
		click ( record, R.id.navigationButtonRight );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
		assertEquals ( ctx.getString ( R.string.note_consult ), shadowOf ( dialog ).getMessage ().toString () );
		dialog.getButton ( AlertDialog.BUTTON_POSITIVE ).performClick ();
		// Runs what the positive click posted before the started intent is read.
		shadowOf ( Looper.getMainLooper () ).idle ();
		Intent started = shadowOf ( record ).getNextStartedActivity ();
		// The started intent says which tab to open; a TabActivity built from it shows TabNote on
		// the consult URL.
		tabs = Robolectric.buildActivity ( TabActivity.class, started ).setup ().get ();
		Activity note = Host.shown ( tabs );
		assertTrue ( note instanceof TabNote );
		assertEquals ( ctx.getString ( R.string.url_diabetes_consult ), shadowOf ( (WebView) note.findViewById ( R.id.webView ) ).getLastLoadedUrl () );
	}

	// ---------------------------------------------------------------- helpers

	private Inquiry openInquiry ()
	{
		click ( openTab ( R.id.tabSetting ), R.id.buttonInquiry );
		Intent started = shadowOf ( tabs ).getNextStartedActivity ();
		// The setting tab starts Inquiry by class name, which is checked before it is built.
		assertEquals ( Inquiry.class.getName (), started.getComponent ().getClassName () );
		return Robolectric.buildActivity ( Inquiry.class, started ).setup ().get ();
	}

	private static void chooseTopic ( Inquiry inquiry, int item )
	{
		click ( inquiry, R.id.buttonTopic );
		// The latest dialog is the topic list that the button just opened.
		shadowOf ( ShadowAlertDialog.getLatestAlertDialog () ).clickOnItem ( item );
	}

	private void assertSendError ( Activity activity, int message )
	{
		// reset clears the latest dialog, so assertNotNull below proves this click showed a new
		// one.
		ShadowAlertDialog.reset ();
		click ( activity, R.id.navigationButtonRight );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
		assertNotNull ( dialog );
		assertEquals ( ctx.getString ( message ), shadowOf ( dialog ).getMessage ().toString () );
		// A failed send must also start no activity.
		assertNull ( shadowOf ( activity ).getNextStartedActivity () );
	}

	private Activity openTab ( int radioId )
	{
		// A fresh TabActivity each call, which replaces tabs.
		tabs = Robolectric.buildActivity ( TabActivity.class ).setup ().get ();
		click ( tabs, radioId );
		// Lets the tab switch posted by the radio click finish before the shown activity is read.
		shadowOf ( Looper.getMainLooper () ).idle ();
		return Host.shown ( tabs );
	}

	private static void type ( Activity activity, int id, String text )
	{
		( (EditText) activity.findViewById ( id ) ).setText ( text );
	}

	private static void click ( Activity activity, int id )
	{
		activity.findViewById ( id ).performClick ();
	}

	private static String text ( Activity activity, int id )
	{
		// Works for buttons too, since they are TextViews.
		return ( (TextView) activity.findViewById ( id ) ).getText ().toString ();
	}

}

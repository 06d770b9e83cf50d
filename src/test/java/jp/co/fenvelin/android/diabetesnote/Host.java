package jp.co.fenvelin.android.diabetesnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;

/**
 * The gaps of the host (Robolectric), not the app's, that the start and the tests share.
 */
final class Host
{
	/**
	 * On SDK 35 LocalActivityManager (TabActivity's tabs) fails in the SDK-sandbox check, because
	 * Robolectric has no system context. Turning that flag off lets ActivityGroup start its screens.
	 */
	static void allowActivityGroup ()
	{
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl ( new FeatureFlagsImpl () );
		flags.setFlag ( Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false );
		ReflectionHelpers.setStaticField ( Flags.class, "FEATURE_FLAGS", flags );
	}

	/**
	 * The screen shown inside the tabs. Robolectric answers getParent() from a field of its own
	 * that LocalActivityManager never fills; it is set to the TabActivity, as Android's mParent is.
	 */
	static Activity shown ( TabActivity tabs )
	{
		Activity activity = tabs.getLocalActivityManager ().getCurrentActivity ();
		shadowOf ( activity ).setParent ( tabs );
		return activity;
	}

	/**
	 * DatabaseHelper's singleton would outlive one test in Robolectric's reused sandbox, so each
	 * test closes and drops it.
	 */
	static void resetDatabase ()
	{
		DatabaseHelper old = ReflectionHelpers.getStaticField ( DatabaseHelper.class, "instance" );
		if ( old != null )
		{
			old.close ();
		}
		ReflectionHelpers.setStaticField ( DatabaseHelper.class, "instance", null );
	}
}

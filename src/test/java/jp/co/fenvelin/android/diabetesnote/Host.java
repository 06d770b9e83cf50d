package jp.co.fenvelin.android.diabetesnote;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's gap, not the app's: on SDK 35 LocalActivityManager (TabActivity's tabs) fails in the
 * SDK-sandbox check, because Robolectric has no system context. Turning that flag off lets
 * ActivityGroup start its screens.
 */
final class Host
{
	static void allowActivityGroup ()
	{
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl ( new FeatureFlagsImpl () );
		flags.setFlag ( Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false );
		ReflectionHelpers.setStaticField ( Flags.class, "FEATURE_FLAGS", flags );
	}
}

/*
 * Walks the app's screens in order under Robolectric, starting from the launch intent: each step
 * builds the named activity, drains the main looper, prints its visible texts and any showing
 * dialog, and saves a picture of its window. It then advances the looper clock three seconds and
 * follows the intent that screen started, so the walk ends at a screen that starts nothing or
 * after ten steps.
 */
package jp.co.fenvelin.android.diabetesnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test (surefire's default includes leave it out): starts the launcher activity
 * as Android does, lets the splash's delay pass, follows each activity that the showing one
 * starts, prints each screen's texts and writes its PNG under target/screens.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start () throws Exception
	{
		Host.allowActivityGroup ();
		Application app = RuntimeEnvironment.getApplication ();
		// Resolved from the manifest's launcher entry; if there is none the intent is null and the
		// loop body never runs.
		Intent intent = app.getPackageManager ().getLaunchIntentForPackage ( app.getPackageName () );
		File dir = new File ( "target/screens" );
		dir.mkdirs ();
		for ( int step = 1; intent != null && step <= 10; step++ )
		{
			// The started intent names its class only as a string, so it is loaded by reflection;
			// asSubclass throws if that class is not an Activity.
			Class < ? extends Activity > screen = Class.forName ( intent.getComponent ().getClassName () ).asSubclass ( Activity.class );
			Activity activity = Robolectric.buildActivity ( screen, intent ).setup ().get ();
			shadowOf ( Looper.getMainLooper () ).idle ();
			System.out.println ( "== Screen " + step + ": " + screen.getSimpleName () );
			View root = activity.getWindow ().getDecorView ();
			printTexts ( root );
			// The latest dialog may belong to an earlier screen, so only one still showing is
			// printed.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
			if ( dialog != null && dialog.isShowing () )
			{
				System.out.println ( "  dialog: " + shadowOf ( dialog ).getTitle () + " / " + shadowOf ( dialog ).getMessage () );
			}
			// Names sort by step, e.g. step 2 of a class Foo gives 2-Foo.png.
			File png = new File ( dir, step + "-" + screen.getSimpleName () + ".png" );
			writePng ( root, png );
			System.out.println ( "  picture: " + png.getPath () );
			// The splash moves on after its delay.
			shadowOf ( Looper.getMainLooper () ).idleFor ( Duration.ofSeconds ( 3 ) );
			// Pops the next intent this activity started; null stops the walk.
			intent = shadowOf ( activity ).getNextStartedActivity ();
		}
	}

	private static void printTexts ( View view )
	{
		// A hidden or gone view is skipped together with its whole subtree.
		if ( view.getVisibility () != View.VISIBLE )
		{
			return;
		}
		if ( view instanceof TextView && ( (TextView) view ).getText ().length () > 0 )
		{
			System.out.println ( "  " + view.getClass ().getSimpleName () + ": " + ( (TextView) view ).getText ().toString ().replace ( "\n", " / " ) );
		}
		if ( view instanceof ViewGroup )
		{
			for ( int i = 0; i < ( (ViewGroup) view ).getChildCount (); i++ )
			{
				printTexts ( ( (ViewGroup) view ).getChildAt ( i ) );
			}
		}
	}

	/**
	 * Measures and lays out the decor view at exactly 480 by 800 first, so it has a size to draw
	 * at.
	 */
	private static void writePng ( View root, File file ) throws Exception
	{
		root.measure ( View.MeasureSpec.makeMeasureSpec ( 480, View.MeasureSpec.EXACTLY ), View.MeasureSpec.makeMeasureSpec ( 800, View.MeasureSpec.EXACTLY ) );
		root.layout ( 0, 0, 480, 800 );
		Bitmap bitmap = Bitmap.createBitmap ( 480, 800, Bitmap.Config.ARGB_8888 );
		root.draw ( new Canvas ( bitmap ) );
		try ( FileOutputStream out = new FileOutputStream ( file ) )
		{
			bitmap.compress ( Bitmap.CompressFormat.PNG, 100, out );
		}
	}
}

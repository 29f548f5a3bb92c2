/*
 * Builds an intent from system properties, resolves it against the app's manifest and starts the
 * matching activity through Robolectric. It then saves a PNG of the window and prints a text
 * account of it. intentFromProperties feeds start, whose activity goes to savePng and describe;
 * describe walks the views through texts, which turns asset pages into text with pageText. Other
 * tests reuse start and describe on their own intents, and the launch test keeps a TrackerServer
 * running until its finally block.
 */
package com.gartera.timesheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not part of the default test run): runs the app as Android does, from the manifest
 * (the Application, then the activity the intent resolves to), prints what the screen shows and saves a PNG.
 *
 *   mvn -B test -Dtest=Launcher [-Daction=...] [-Ddata=URI] [-Dtype=MIME] [-Dextras=key=value,...]
 *       [-Dcomponent=.HelpActivity] [-Dpng=target/screen.png] [-Dextension=1]
 *
 * Without an action or component it starts the launcher activity (MAIN/LAUNCHER).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * The LAUNCHER category is added only when neither an action nor a component is given. Each
	 * extras pair must hold an '=', and the key ends at the first one: q=a=b puts the string extra
	 * q with the value a=b.
	 */
	static Intent intentFromProperties () {
		final String action = System.getProperty("action");
		final Intent intent = new Intent(null == action ? Intent.ACTION_MAIN : action);
		if (null == action && null == System.getProperty("component"))
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final String data = System.getProperty("data"), type = System.getProperty("type"), extras = System.getProperty("extras");
		intent.setDataAndType(null == data ? null : Uri.parse(data), type);
		if (null != extras && !extras.isEmpty())
			for (String pair : extras.split(",")) {
				final int eq = pair.indexOf('=');
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		final String pkg = RuntimeEnvironment.getApplication().getPackageName(), component = System.getProperty("component");
		// A component starting with a dot is taken relative to the package, so .HelpActivity
		// becomes the package name followed by .HelpActivity.
		if (null != component)
			intent.setClassName(pkg, component.startsWith(".") ? pkg + component : component);
		// Setting the package keeps resolution inside this app's own manifest.
		return intent.setPackage(pkg);
	}

	/** Starts the activity the intent resolves to, as the system would. */
	static Activity start (Intent intent) throws ClassNotFoundException {
		final ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (null == info)
			throw new IllegalArgumentException("No activity of the manifest answers " + intent);
		// The class is loaded by the name the manifest entry gives; asSubclass throws
		// ClassCastException if it is not an Activity.
		final Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idling the main looper runs the work the activity posted during setup, so callers see
		// its settled state.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}

	/** What the screen shows, one line per thing. */
	static String describe (Activity activity) {
		final StringBuilder sb = new StringBuilder();
		final CharSequence title = activity instanceof SherlockFragmentActivity
				? ((SherlockFragmentActivity)activity).getSupportActionBar().getTitle() : activity.getTitle();
		sb.append("Activity: ").append(activity.getClass().getName()).append('\n');
		sb.append("Title: ").append(title).append('\n');
		if (activity.isFinishing())
			sb.append("Finished: result ").append(shadowOf(activity).getResultCode()).append(' ').append(shadowOf(activity).getResultIntent()).append('\n');
		final View pagerView = activity.findViewById(ViewIds.pager);
		// The current tab is bracketed, giving lines such as Tabs: Overview [Projects] History
		// Files.
		if (pagerView instanceof ViewPager && null != ((ViewPager)pagerView).getAdapter()) {
			final ViewPager pager = (ViewPager)pagerView;
			sb.append("Tabs:");
			for (int i = 0; i < pager.getAdapter().getCount(); i++)
				sb.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i)).append(i == pager.getCurrentItem() ? "]" : "");
			sb.append('\n');
		}
		texts(activity.getWindow().getDecorView(), sb);
		final Menu menu = new com.android.internal.view.menu.MenuBuilder(activity);
		// A fresh menu is created and then prepared, as before showing it, so items hidden during
		// preparation are left out below.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		sb.append("Menu:");
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (item.isVisible())
				sb.append(" | ").append(item.getTitle());
		}
		sb.append('\n');
		// Only the latest dialog is described, and only while it still shows.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (null != dialog && dialog.isShowing()) {
			sb.append("Dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
			texts(dialog.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	/**
	 * Adds a line for each visible text, depth first, and a view that is not shown skips its whole
	 * subtree. WebView and AdapterView are tested before ViewGroup because both are ViewGroups. A
	 * page is reported as its text, and each list child becomes one Row line whose inner lines are
	 * joined by '|', so Text: A and Text: B become Row: Text: A|Text: B.
	 */
	private static void texts (View view, StringBuilder sb) {
		if (!view.isShown())
			return;
		if (view instanceof WebView) {
			final String url = ((WebView)view).getUrl();
			sb.append("Page: ").append(url).append('\n').append(pageText(url)).append('\n');
		} else if (view instanceof AdapterView) {
			final ViewGroup list = (ViewGroup)view;
			for (int i = 0; i < list.getChildCount(); i++) {
				final StringBuilder row = new StringBuilder();
				texts(list.getChildAt(i), row);
				sb.append("Row: ").append(row.toString().trim().replace('\n', '|')).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				texts(((ViewGroup)view).getChildAt(i), sb);
		} else if (view instanceof TextView && ((TextView)view).length() > 0 && view.getGlobalVisibleRect(new Rect())) {
			sb.append("Text: ").append(((TextView)view).getText()).append('\n');
		}
	}

	/** The text of a page from the assets (Robolectric's WebView does not lay out html). */
	static String pageText (String url) {
		final String prefix = "file:///android_asset/";
		// Only asset URLs are read; any other URL, or null, yields an empty string.
		if (null == url || !url.startsWith(prefix))
			return "";
		// The \A delimiter makes the scanner return the whole stream as a single token.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring(prefix.length()));
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			// The head is cut out before conversion, and blank runs around line breaks collapse
			// into single newlines.
			return android.text.Html.fromHtml(s.next().replaceAll("(?s)<head>.*</head>", "")).toString().replaceAll("\\s*\\n\\s*", "\n").trim();
		} catch (java.io.IOException e) {
			// A read failure comes back as the exception's text instead of being thrown.
			return e.toString();
		}
	}

	/** Draws the window as a person sees it, a dialog on top. */
	static void savePng (Activity activity, String path) throws java.io.IOException {
		final View root = activity.getWindow().getDecorView();
		final Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (null != dialog && dialog.isShowing()) {
			final View window = dialog.getWindow().getDecorView();
			// The screen behind the dialog is dimmed with translucent black before the dialog is
			// drawn on top.
			canvas.drawColor(0x99000000);
			// Centring uses integer halves: a 1080-wide screen and a 900-wide dialog shift it by
			// 90.
			canvas.translate((bmp.getWidth() - window.getWidth()) / 2, (bmp.getHeight() - window.getHeight()) / 2);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void launch () throws Exception {
		// the stand-in of the issue tracker, at the address the app is set to (README)
		final com.gartera.tracker.TrackerServer tracker = new com.gartera.tracker.TrackerServer(RuntimeEnvironment.getApplication().getString(ResourceIds.issues_content_uri));
		try {
			// -Dextension=<versionCode>: the companion app is installed, its providers empty (README)
			if (null != System.getProperty("extension"))
				CompanionTests.install(Integer.parseInt(System.getProperty("extension")));
			// a device's clock holds the real time
			android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
			final Activity activity = start(intentFromProperties());
			final String png = System.getProperty("png", "target/screen.png");
			savePng(activity, png);
			System.out.print(describe(activity));
			System.out.println("Screen: " + png);
		} finally {
			tracker.stop();
		}
	}
}

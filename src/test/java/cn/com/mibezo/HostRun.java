/*
 * Drives Cordova plugins under Robolectric as a web page would. start boots the Cordova activity
 * and takes the bridge secret; call sends one exec and then idles until JS gets an answer or a
 * screen is started for result, which it opens, fills and clicks through; click finishes that
 * screen and feeds its result back. answers and screen are shared across calls, so a screen that
 * stays open can be clicked later.
 */
package cn.com.mibezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.ExposedJsApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The start: one web page call (-Dservice -Daction -Dargs -Dinput -Dclick), printing what reaches JS. */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
	/**
	 * Public so tests can reach the app's files and content resolver.
	 */
	public CordovaActivity activity;
	/**
	 * The screen started for result and still open, or null when none is.
	 */
	private Activity screen;
	private ExposedJsApi bridge;
	/**
	 * Bridge secret from the gap_init prompt; every exec and message fetch needs it.
	 */
	private int secret;
	/**
	 * Messages delivered to JS since the last call; call returns this same list, so later clicks
	 * add to it.
	 */
	private final List<String> answers = new ArrayList<>();

	@Test
	public void run() throws Exception {
		// click is a comma-separated list of texts to tap; storage redirects the emulated external
		// storage.
		String clicks = System.getProperty("click", ""), storage = System.getProperty("storage");
		if (storage != null) {
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage));
			ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(storage));
		}
		start().call(System.getProperty("service"), System.getProperty("action"), System.getProperty("args", "[{}]"),
				System.getProperty("input"), clicks.isEmpty() ? new String[0] : clicks.split(","));
	}

	public HostRun start() throws Exception {
		String url = "file:///android_asset/www/index.html";
		activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
		activity.loadUrl(url);
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The prompt's string result holds the secret, parsed as a number right after.
		JsPromptResult result = new JsPromptResult(r -> { });
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:0", result);
		secret = Integer.parseInt(result.getStringResult());
		bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
		return this;
	}

	public List<String> call(String service, String action, String args, String input, String... clicks) throws Exception {
		answers.clear();
		print(bridge.exec(secret, service, action, "cb1", args));
		// Stops on an answer, an open screen, or after 10 seconds, idling between checks.
		for (long end = System.currentTimeMillis() + 10000; answers.isEmpty() && screen == null
				&& System.currentTimeMillis() < end; idle()) {
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			if (started != null) {
				screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
						.asSubclass(Activity.class), started.intent).setup().get();
				if (clicks.length > 0) {
					// Waits until the first text to tap is shown, e.g. buttons added after a
					// download.
					find(clicks[0]);
				}
				StringBuilder texts = new StringBuilder(screen.getClass().getSimpleName());
				for (TextView view : texts(screen.getWindow().getDecorView(), new ArrayList<>())) {
					texts.append(" | ").append(view.getText());
					// Only the first visible EditText gets the input, since input is cleared after
					// use.
					if (input != null && view instanceof EditText) {
						view.setText(input);
						input = null;
					}
				}
				System.out.println(texts);
				click(clicks);
			}
		}
		return answers;
	}

	public void click(String... clicks) throws Exception {
		for (String click : clicks) {
			find(click).performClick();
		}
		// Waits up to 5 seconds; if the screen does not finish, screen stays set and the caller
		// can click it again.
		for (long end = System.currentTimeMillis() + 5000; !screen.isFinishing() && System.currentTimeMillis() < end; idle()) {
		}
		if (screen.isFinishing()) {
			// Passes the result back so the plugin's activity-result handling runs, then idles to
			// collect the messages it sends.
			shadowOf(activity).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			screen = null;
			idle();
		}
	}

	private View find(String text) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; idle()) {
			for (View view : texts(screen.getWindow().getDecorView(), new ArrayList<>())) {
				if (text.contentEquals(((TextView) view).getText())) {
					// Climbs to the nearest clickable parent, for labels inside clickable
					// containers.
					while (!view.isClickable()) {
						view = (View) view.getParent();
					}
					return view;
				}
			}
		}
		throw new AssertionError("nothing shows " + text);
	}

	private void idle() throws Exception {
		// Runs queued main-thread work such as runOnUiThread posts; the sleep gives background
		// threads time.
		shadowOf(Looper.getMainLooper()).idle();
		print(bridge.retrieveJsMessages(secret, false));
		Thread.sleep(50);
	}

	private void print(String messages) {
		// Each message is its length, a space, then the text: "10 S01 cb1 n1" has space 2 and end
		// 13, giving "S01 cb1 n1".
		while (messages != null && !messages.isEmpty()) {
			int space = messages.indexOf(' ');
			int end = space + 1 + Integer.parseInt(messages.substring(0, space));
			answers.add(messages.substring(space + 1, end));
			System.out.println(answers.get(answers.size() - 1));
			messages = messages.substring(end);
		}
	}

	private static List<TextView> texts(View view, List<TextView> found) {
		// Collects shown text views in tree order; buttons count too, being TextViews.
		if (view instanceof TextView && view.isShown()) {
			found.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}
}

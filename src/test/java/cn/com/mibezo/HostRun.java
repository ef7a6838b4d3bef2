package cn.com.mibezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.ExposedJsApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start: the web page's part of one call (-Dservice -Daction -Dargs -Dinput -Dclick), printing what reaches JS. */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    public CordovaActivity activity;
    public Activity screen;
    private Intent screenIntent;
    private ExposedJsApi bridge;
    private int secret;
    private final List<String> answers = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String clicks = System.getProperty("click", "");
        start().call(System.getProperty("service"), System.getProperty("action"), System.getProperty("args", "[{}]"),
                System.getProperty("input"), clicks.isEmpty() ? new String[0] : clicks.split(","));
    }

    public HostRun start() throws Exception {
        String url = "file:///android_asset/www/index.html";
        activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        activity.loadUrl(url);
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        return this;
    }

    /** Sends one call, uses the screen it opens, and returns the messages that reached JS. */
    public List<String> call(String service, String action, String args, String input, String... clicks) throws Exception {
        answers.clear();
        print(bridge.exec(secret, service, action, "cb1", args));
        for (long end = System.currentTimeMillis() + 10000; answers.isEmpty() && screen == null
                && System.currentTimeMillis() < end; idle()) {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                useScreen(started.intent, input, clicks);
            }
        }
        return answers;
    }

    private void useScreen(Intent intent, String input, String[] clicks) throws Exception {
        screenIntent = intent;
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        if (clicks.length > 0) {
            find(clicks[0]);
        }
        List<String> texts = new ArrayList<>();
        for (TextView view : views(screen.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        System.out.println(screen.getClass().getSimpleName() + " " + texts);
        if (input != null) {
            views(screen.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText(input);
        }
        for (String click : clicks) {
            find(click).performClick();
        }
        for (long end = System.currentTimeMillis() + 5000; !screen.isFinishing() && System.currentTimeMillis() < end; ) {
            idle();
        }
        if (screen.isFinishing()) {
            handBack();
        }
    }

    /** Hands the finished screen's result back to CordovaActivity. */
    public void handBack() throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(activity).receiveResult(screenIntent, shadow.getResultCode(), shadow.getResultIntent());
        screen = null;
        idle();
    }

    /** The view showing that text, or its nearest clickable parent; waits up to 10 s for it. */
    public View find(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; idle()) {
            for (View view : views(screen.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
                if (text.equals(((TextView) view).getText().toString())) {
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    return view;
                }
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    private void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        print(bridge.retrieveJsMessages(secret, false));
        Thread.sleep(50);
    }

    private void print(String messages) {
        while (messages != null && !messages.isEmpty()) {
            int space = messages.indexOf(' ');
            int end = space + 1 + Integer.parseInt(messages.substring(0, space));
            answers.add(messages.substring(space + 1, end));
            System.out.println(messages.substring(space + 1, end));
            messages = messages.substring(end);
        }
    }

    private static <T> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }
}

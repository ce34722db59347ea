/*
 * Runs the app from the command line through JUnit. main hands the screen name and the extras to
 * the single test through system properties, runs it with JUnitCore, and exits with 0 on success
 * or 1 on failure. The test starts the stub server on a free port, builds an intent with typed
 * extras, starts the screen, lets the main looper run for about two seconds, and then walks the
 * view tree, printing the visible text.
 */
package com.nortetor.ip360;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.nortetor.ip360.config.AppConfig;
import com.nortetor.ip360.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): opens the launcher, or the screen named by the first argument with the
 * other arguments as extras (key=value a string; key:int=, key:boolean=, key:double= typed), in
 * Robolectric against the stub server, and prints the text of the views on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.screen", args[0]);
        StringBuilder extras = new StringBuilder();
        // Extras are joined one per line; open() splits them again on the same newline.
        for (int i = 1; i < args.length; i++) extras.append(args[i]).append('\n');
        System.setProperty("start.extras", extras.toString());
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void open() throws Exception {
        StubServer server = StubServer.start(0);
        AppConfig.baseUrl = server.baseUrl();
        // The name is resolved here only to build the intent; launching resolves the component's
        // class name a second time.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen(System.getProperty("start.screen", "LauncherActivity")));
        for (String pair : System.getProperty("start.extras", "").split("\n")) {
            if (!pair.contains("=")) continue;
            // Split at the first '=', so the value may itself contain '='. For example,
            // "count:int=3" gives key count, type int and value 3, while "a=b=c" gives key a and
            // value b=c.
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1), type = "";
            // Only a ':' in the key part sets a type, so "note=a:b" stays a plain string.
            if (key.contains(":")) {
                type = key.substring(key.indexOf(':') + 1);
                key = key.substring(0, key.indexOf(':'));
            }
            switch (type) {
                case "": intent.putExtra(key, value); break;
                // parseInt and parseDouble throw on bad input, which fails the test and gives exit
                // code 1.
                case "int": intent.putExtra(key, Integer.parseInt(value)); break;
                case "boolean": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                case "double": intent.putExtra(key, Double.parseDouble(value)); break;
                default: throw new IllegalArgumentException("extra type must be int, boolean or double: " + pair);
            }
        }
        Activity activity = Robolectric.buildActivity(screen(intent.getComponent().getClassName()), intent).setup().get();
        // Twenty rounds of running queued main-thread tasks, each followed by a 100 ms pause, let
        // background work post its results before anything is printed.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen(String name) throws ClassNotFoundException {
        // Tried in order: the name as given, then each package prefix; the first class found is
        // used.
        for (String prefix : new String[]{"", "com.nortetor.ip360.activity.", "com.nortetor.ip360.kotlin.activity."}) {
            try {
                return (Class<? extends Activity>) Class.forName(prefix + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Adapter views are printed from item views built fresh by the adapter, which also covers
        // rows not laid out on screen.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                print(adapter.getView(i, null, (ViewGroup) view));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

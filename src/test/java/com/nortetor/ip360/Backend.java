package com.nortetor.ip360;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.nortetor.ip360.config.AppConfig;
import com.nortetor.ip360.stub.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The stub server on a free port for each test, with AppConfig pointed at it. */
public class Backend extends ExternalResource {
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();
    private StubServer server;

    @Override
    protected void before() throws Exception {
        server = StubServer.start(0);
        AppConfig.baseUrl = server.baseUrl();
    }

    @Override
    protected void after() {
        server.stop();
        screens.clear();
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    public void fund(long cents) {
        server.fund(cents);
    }

    /** Opens a screen as the app would, with the given extras. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** The controller of a screen opened by open(), to move it through its lifecycle. */
    public static ActivityController<?> controller(Activity activity) {
        return screens.get(activity);
    }

    /** True while the screen's loading dialog shows. */
    public static boolean loading(Activity activity) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()
                && ((ContextWrapper) d.getContext()).getBaseContext() == activity);
    }

    /** Leaves a screen opened by open(): pause, stop, destroy. */
    public static void leave(Activity activity) {
        screens.remove(activity).pause().stop().destroy();
    }
}

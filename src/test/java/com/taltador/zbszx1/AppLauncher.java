/*
 * Launches the app as one JUnit test. The package manager's launch intent names the activity
 * class, which is loaded by reflection, built with that intent and taken through setup. The
 * activity is then drawn to a PNG, and the stub port, class names and file path are printed.
 * Native graphics mode lets the screenshot contain real pixels.
 */
package com.taltador.zbszx1;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The app's start (README: mvn test -Dtest=AppLauncher): starts the stub server, installs the app
 * on the Robolectric device and launches its launcher activity as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubServer stub = AppRun.install();
        System.out.println("stub server on 127.0.0.1:" + stub.port() + " (JVM HTTP proxy)");
        Application app = RuntimeEnvironment.getApplication();
        // This is null if the manifest declares no launcher activity, and the next line then
        // throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("application " + app.getClass().getName() + " started " + cls.getName());
        System.out.println("screenshot " + AppRun.screenshot(activity, "start").getAbsolutePath());
    }
}

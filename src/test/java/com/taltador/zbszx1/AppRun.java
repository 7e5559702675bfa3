/*
 * Static helpers the app's tests use to drive the Robolectric device. install comes first in each
 * test: it starts the stub server and reproduces what installation grants. The remaining helpers
 * act on activities and views. until is where the main looper is pumped while background replies
 * arrive. Activities started by the app are taken from the application shadow's started-activity
 * queue, and taking one removes it, so each start is consumed once.
 */
package com.taltador.zbszx1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltador.zbszx1.activity.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Test support: the device as the system sets it up for the installed app, and the stub server. */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Starts the stub server, grants what installing grants and lets bindService reach the
     * manifest's services, as the system would.
     */
    public static StubServer install() throws Exception {
        StubServer stub = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The two flags fill requestedPermissions and services. Either field may be null when the
        // manifest declares none, hence the null checks.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        if (info.services != null) {
            // Each declared service class is created through Robolectric, and its onBind binder is
            // registered for an intent naming that class. A later bindService with a matching
            // intent then receives that binder.
            for (ServiceInfo s : info.services) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(s.name);
                Intent intent = new Intent(app, cls);
                Service service = Robolectric.buildService(cls, intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(app, cls), service.onBind(intent));
            }
        }
        return stub;
    }

    /** Signs in on LoginActivity as a user would; returns the MainAct it starts. */
    public static MainAct signIn(String name, String password) throws Exception {
        // Sign-in counts as successful once LoginActivity finishes; the MainAct it started is then
        // taken from the queue by next.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(name);
        ((EditText) login.findViewById(R.id.edtPassWord)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        until(() -> login.isFinishing());
        return next(MainAct.class);
    }

    /** Runs the main looper until the condition holds (background replies arrive meanwhile). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms from now. Each pass idles the main looper first, so posted
        // replies run before the condition is checked, then sleeps 10 ms so background threads can
        // progress. The condition is tested before the deadline, so a condition that holds on the
        // last pass still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(10);
        }
    }

    /** Touches the view at (x, y), moves by dy in steps and lets go, slowly enough not to fling. */
    public static void drag(View view, float x, float y, float dy) {
        // All events share down time t. Ten MOVE events 100 ms apart cover dy in equal tenths; for
        // example dy = -100 moves to y-10, y-20, ... y-100. UP comes at t+2000 at the final point,
        // so the gesture spans two seconds and its speed stays low.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The activity the app started last, built and resumed as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) throws Exception {
        // getNextStartedActivity removes the intent from the queue. A null intent or one naming
        // another class fails, and the message shows the intent that was found.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null || !started.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + started);
        }
        // The built activity receives the started Intent, so its extras are available through
        // getIntent.
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** The colour at the top left of an ImageView's bitmap; 0 while it shows none. */
    public static int colourOf(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        // Any drawable that is not a BitmapDrawable, including null, yields 0, which as ARGB is
        // fully transparent black.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }

    /** Saves what the activity shows as target/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}

package no.prisarix.app1881;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import no.prisarix.app1881.activities.ActivityMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Steps the job tests share: the app started as the launcher starts it, text typed into the main
 * search field and submitted, and a screen the app starts opened as Android opens it. Background
 * tasks run at once on the calling thread; their results arrive through the main looper.
 */
public final class AppSteps {

    private AppSteps() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manifest's launcher activity, started with the launcher's intent. */
    public static ActivityMain launch() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(ActivityMain.class.getName(), launcher.name);
        intent.setClassName(launcher.packageName, launcher.name);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        idle();
        return main;
    }

    /** Types the text into the main search field and presses the keyboard's search key. */
    public static void search(ActivityMain main, String text) {
        TextView field = main.findViewById(R.id.sleSearchField);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Opens the screen the activity started last, which must be of the given type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** Searches from the main screen and taps the first row of the result list: the details screen it opens. */
    public static <T extends Activity> T openFirstHit(String text, Class<? extends Activity> list, Class<T> details) {
        ActivityMain main = launch();
        search(main, text);
        Activity results = follow(main, list);
        ListView rows = results.findViewById(R.id.lstSearchResult);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        idle();
        return list == details ? details.cast(results) : follow(results, details);
    }

    /** The phone loses its mobile, Wi-Fi and Ethernet networks. */
    public static void dropNetwork() {
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET})
            network.setNetworkInfo(type, null);
    }

    /** The phone holds a Google account of that name. */
    public static void addAccount(String name) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAuthenticator("com.google");
        shadowOf(accounts).addAccount(new Account(name, "com.google"));
    }

    /** The message of the alert dialog shown last. */
    public static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The lines the stand-in servers have logged so far (its log lies beside the hosts file). */
    public static List<String> serverLog() throws IOException {
        return Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")).resolveSibling("server.log"));
    }

    /** The phone has a GPS fix here (accuracy in metres) and lets the app read it; listeners get it at once. */
    public static void positionFix(double lat, double lon, float accuracy) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    /** Taps the rightmost icon of the screen's action bar, where the bar has drawn it. */
    public static void tapRightmostActionIcon(Activity activity) {
        View bar = activity.findViewById(R.id.idActionBar);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 20, bar.getHeight() / 2f, 0));
        idle();
    }

    /** The window gives the view (a map, a video) its surface, as when its screen is shown. */
    public static void showSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
    }
}

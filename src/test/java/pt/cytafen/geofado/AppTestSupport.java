package pt.cytafen.geofado;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pt.cytafen.core.ggutils.sqlite.GGSQLiteDB;
import pt.cytafen.geofado.sqlite.LocalDB;
import stubserver.GeoFadoStubServer;

/**
 * What the tests share: the stand-in server on the port the build names, the host's part of a
 * start (the manifest's providers) and waits on the main looper.
 */
public final class AppTestSupport {

    private static GeoFadoStubServer server;

    /** Starts the stand-in server anew (no ratings from other tests) and creates the manifest's providers. */
    public static void prepare() throws Exception {
        stopServer();
        startServer();
        android.app.Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class), info.authority);
        }
    }

    public static synchronized void startServer() throws Exception {
        if (server == null) server = new GeoFadoStubServer(Integer.getInteger("stub.server.port", 18089));
    }

    public static synchronized void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main looper, letting delayed posts come due, until the activity starts another;
     * answers that intent.
     */
    public static Intent waitForStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    /** Starts the app as the launcher does and answers the activity that StartActivity opens. */
    public static Intent runStart() throws InterruptedException {
        return waitForStarted(Robolectric.buildActivity(StartActivity.class).setup().get());
    }

    /** Starts the app and opens the POI list that StartActivity opens, once its rows are bound. */
    public static ActivityController<POIsActivity> openPoiList() throws InterruptedException {
        ActivityController<POIsActivity> pois = Robolectric.buildActivity(POIsActivity.class, runStart()).setup();
        waitUntil(() -> list(pois.get()).getAdapter() != null);
        return pois;
    }

    public static ListView list(Activity activity) {
        return activity.findViewById(R.id.lv_itens);
    }

    /** The name of the POI stored under this row id. */
    public static String poiName(Activity activity, long rowId) {
        LocalDB db = new LocalDB(activity, GGSQLiteDB.MODE_READABLE);
        Cursor poi = db.getPoi(rowId);
        String name = poi.moveToFirst() ? poi.getString(2) : null;
        poi.close();
        db.close();
        return name;
    }

    /** Waits until the image view shows the stand-in's 160 px picture (the error image is 64 px). */
    public static void waitForServedPicture(ImageView view) throws InterruptedException {
        waitUntil(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 160);
    }

    /** The text of the TextView with this id under the root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The names that the list shows, in its order. */
    public static List<String> names(Activity activity) {
        ListView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_poiname));
        }
        return names;
    }
}

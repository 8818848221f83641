/*
 * Tests GGHTTPClient and the two async task classes against a local com.sun HttpServer. setUp
 * starts that server on a free port and tearDown stops it. Its handler records each request's
 * method, content type and body in received, and answers with the response field, or with 404 for
 * /missing. The sync test swaps that server onto the stub server's port so it can feed
 * GeoFadoAsyncTask hand-made replies. The task test checks that progress and result reach the
 * listener, with the result on the main looper, and that the progress dialog shows only while the
 * task runs.
 */
package pt.cytafen.core.ggutils.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pt.cytafen.geofado.AboutActivity;
import pt.cytafen.geofado.AppTestSupport;
import pt.cytafen.geofado.R;
import pt.cytafen.geofado.server.GeoFadoAsyncTask;
import pt.cytafen.geofado.sqlite.LocalDB;
import pt.cytafen.geofado.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class GGServerCallsTest {

    private HttpServer server;
    private final List<String> received = new ArrayList<>();
    /**
     * The body every request gets. A test may reassign it to change what later requests receive.
     */
    private String response = "{\"status\":0}";

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the chosen port back from the
        // server.
        serve(0);
    }

    /** A server on 127.0.0.1 that answers the response, with 404 for /missing, and notes each request. */
    private void serve(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Each request is recorded as one line, e.g. "POST application/json {"a":1}", which
            // tests compare against the whole string.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(body, StandardCharsets.UTF_8));
            byte[] answer = response.getBytes(StandardCharsets.UTF_8);
            // Only the exact path /missing gets 404; every other path gets 200 with the same body,
            // and the content length is the byte count of the answer.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void getAndPostAnswerTheBodyOfA200AndNullOtherwise() throws Exception {
        assertEquals("{\"status\":0}", GGHTTPClient.get(url("/any")));
        assertEquals("{\"status\":0}", GGHTTPClient.post(url("/any"), "{\"a\":1}"));
        // Index 1 is the POST, because the GET before it was recorded first.
        assertEquals("POST application/json {\"a\":1}", received.get(1));

        assertNull(GGHTTPClient.get(url("/missing")));
        assertNull(GGHTTPClient.post(url("/missing"), "{}"));
        // The port is read before stopping, so the last two calls go to a closed port and cover
        // the connection-failure case, where both methods return null.
        int port = server.getAddress().getPort();
        server.stop(0);
        assertNull(GGHTTPClient.get("http://127.0.0.1:" + port + "/any"));
        assertNull(GGHTTPClient.post("http://127.0.0.1:" + port + "/any", "{}"));
    }

    @Test
    public void geoFadoTaskGivesTheServersErrorCodeOrZeroAndTheConnectionError() throws Exception {
        // prepare restarts the stub server. The first "en" sync then fills the local POIs that the
        // count of 5 below expects to survive a bad sync.
        AppTestSupport.prepare();
        syncInLanguage("en");
        // For language "xx" the test expects error code 1, with data that names "pt" among what
        // the server does serve.
        GGAsyncTaskResult unserved = syncInLanguage("xx");
        assertEquals(GGAsyncTaskResult.RESPONSE_STATUS.ERROR, unserved.getStatus());
        assertEquals(1, unserved.getErrorCode());
        assertTrue(unserved.getData().contains("\"pt\""));

        // a status other than 1 without an "error" object: code 0
        AppTestSupport.stopServer();
        server.stop(0);
        // The stub server is stopped and this test server takes its port, so the task's next sync
        // gets the response field instead.
        serve(Integer.getInteger("stub.server.port"));
        GGAsyncTaskResult unknown = syncInLanguage("en");
        assertEquals(GGAsyncTaskResult.RESPONSE_STATUS.ERROR, unknown.getStatus());
        assertEquals(0, unknown.getErrorCode());
        // a POI without its fields: the synced POIs stay
        response = "{\"status\":1,\"result\":{\"cats\":[],\"pois\":[{}]}}";
        syncInLanguage("en");
        assertEquals(5, new LocalDB(RuntimeEnvironment.getApplication(), 1).getPois(null, null).getCount());

        // With nothing on that port, the sync ends as CONN_ERROR rather than ERROR.
        server.stop(0);
        assertEquals(GGAsyncTaskResult.RESPONSE_STATUS.CONN_ERROR, syncInLanguage("en").getStatus());
    }

    private static GGAsyncTaskResult syncInLanguage(String lang) throws Exception {
        AppUtils.updateLanguage(RuntimeEnvironment.getApplication(), lang);
        // get blocks the test thread for up to 10 s waiting for the task's result, and throws
        // TimeoutException if it does not come.
        return new GeoFadoAsyncTask(null, RuntimeEnvironment.getApplication()).execute(GeoFadoAsyncTask.ACTION_SYNC).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void bothTasksHandTheResultAndProgressToTheListenerWhileTheDialogShows() throws Exception {
        // The task needs a real activity because the third constructor argument, true, makes it
        // show a ProgressDialog on that activity.
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        new GGAsyncTask_v2(new GGAsyncTaskListener_v2() {
            public void onFinishedTask(GGAsyncTaskResult result) {
                heard.add(onMain() + result.getData());
            }

            public void updateMessage(String message) {
                heard.add(message);
            }
        }, activity, true) {
            @Override
            protected GGAsyncTaskResult doInBackground(String... params) {
                publishProgress("half");
                // The task blocks here after publishing progress, so the dialog can be checked
                // while the task is still running; the latch is released only after those checks.
                awaitQuietly(release);
                return GGAsyncTaskResult.newSuccessResponse(params[0]);
            }
        }.execute("v2");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the R.string.wainting text as its message.
        assertEquals(activity.getString(R.string.wainting), shadowOf(dialog).getMessage().toString());
        release.countDown();
        // waitUntil idles the main looper, so the posted progress and result can be delivered to
        // the listener.
        AppTestSupport.waitUntil(() -> heard.size() == 2);
        assertFalse(dialog.isShowing());
        // Progress arrives before the result, and the "main " prefix shows that onFinishedTask ran
        // on the main looper.
        assertEquals(List.of("half", "main v2"), heard);

        heard.clear();
        new GGAsyncTask(new GGAsyncTaskListener() {
            public void onFinishedTask(String result) {
                heard.add(onMain() + result);
            }

            public void updateMessage(String message) {
                heard.add(message);
            }
        }, activity, false) {
            @Override
            protected String doInBackground(String... params) {
                publishProgress("half");
                return RESULT_SUCCESS;
            }
        }.execute();
        AppTestSupport.waitUntil(() -> heard.size() == 2);
        assertEquals(List.of("half", "main " + GGAsyncTask.RESULT_SUCCESS), heard);
    }

    private static String onMain() {
        // The prefix records which thread ran a callback, so the assertions can tell a main-looper
        // delivery apart.
        return Looper.myLooper() == Looper.getMainLooper() ? "main " : "other thread ";
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            // The 10 s cap keeps an unreleased latch from hanging the test. On interrupt the flag
            // is set again so the caller can still see it.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

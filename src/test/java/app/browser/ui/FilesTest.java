/*
 * Robolectric tests for how the browser screen handles files on both the X5 and the system web
 * view: page upload requests, camera capture, downloads, saving data URLs through the JS bridges,
 * and the all-files storage permission. Each upload test follows one path. The page's file input
 * opens a menu, a menu item starts a picker for a result, and the test returns that result. The
 * page's callback then receives a Uri array, a bare Uri or null. Static AppConfig fields are set
 * before a screen is launched, and launchOn, closeScreen, idle, pageView and loadedUrl come from
 * AppTestBase.
 */
package app.browser.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.launch.OpenUrlTask;
import app.state.ManagedDialog;
import app.text.EventDispatcher;
import app.text.TextHelper;
import app.webview.BrowserChromeClient;
import app.webview.JsBridge;
import app.webview.JsBridge2;
import app.webview.WebChromeClientImpl;

import zhiyitong.app.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesTest extends AppTestBase {
    /**
     * Two distinct content URIs, so multi-select results can be checked for both content and
     * order.
     */
    private static final Uri PICKED = Uri.parse("content://files/1");
    private static final Uri PICKED_TOO = Uri.parse("content://files/2");
    /**
     * Bytes a saved data URL must reproduce exactly; the test expects the app to name the file
     * .png from this content even though the page asks for picture.dat.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    /**
     * Registers an external storage directory before every test, so the app's external-files paths
     * used for downloads resolve under Robolectric.
     */
    @org.junit.Before
    public void addStorage() {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
    }

    /** Opens the upload menu from the page's file input and answers the values the page receives. */
    private static List<Object> openUploadMenu(BrowserActivity activity) {
        // Collects every value the chooser callback delivers: a Uri array on success, null when
        // the user backs out.
        List<Object> received = new ArrayList<>();
        // A non-null x5WebView means the X5 view is in use; otherwise the system view's chrome
        // client can only be reached through its shadow.
        if (activity.x5WebView != null) {
            ((BrowserChromeClient) activity.x5WebView.getWebChromeClient())
                    .onShowFileChooser(activity.x5WebView, received::add, null);
        } else {
            ((WebChromeClientImpl) shadowOf(activity.systemWebView).getWebChromeClient())
                    .onShowFileChooser(activity.systemWebView, received::add, null);
        }
        // Still empty when returned; it fills only after answer() delivers a result or the menu is
        // cancelled.
        return received;
    }

    /**
     * Clicks an item by position in the newest alert dialog's list; in these tests 0 leads to the
     * camera and 1 to the file picker.
     */
    private static void choose(int item) {
        ListView items = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        shadowOf(items).performItemClick(item);
    }

    /**
     * Pops the next start-for-result request and feeds the result back for its intent; if the app
     * started nothing, request is null and the test fails with an exception.
     */
    private static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
        screen.receiveResult(request.intent, resultCode, data);
    }

    @Test
    public void pickedFilesReachThePageOnBothViews() {
        // Runs the same checks on the X5 view and then the system view, closing the screen at the
        // end of each pass so the next launch starts fresh.
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserActivity activity = launchOn(x5);
            List<Object> received = openUploadMenu(activity);
            choose(1);
            // peek leaves the request queued so answer() can still consume it; 10000 is the
            // request code the picker item uses.
            assertEquals(10000, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
            // A single pick arrives through getData and must reach the page as a one-element
            // array.
            answer(activity, Activity.RESULT_OK, new Intent().setData(PICKED));
            assertArrayEquals(new Uri[]{PICKED}, (Uri[]) received.get(0));

            received = openUploadMenu(activity);
            choose(1);
            // Multi-select returns ClipData instead of data; both items must reach the page in the
            // order they were added.
            Intent several = new Intent();
            several.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(PICKED)));
            several.getClipData().addItem(new ClipData.Item(PICKED_TOO));
            answer(activity, Activity.RESULT_OK, several);
            assertArrayEquals(new Uri[]{PICKED, PICKED_TOO}, (Uri[]) received.get(0));
            closeScreen();
        }
    }

    @Test
    public void cameraChoiceGivesThePhotoUri() {
        // Camera permission is granted before launch; the test then expects choosing the camera
        // item to start the capture intent at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        BrowserActivity activity = launchOn(false);
        List<Object> received = openUploadMenu(activity);
        choose(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(11, camera.requestCode);
        // The result carries no data, yet the page must receive cameraImageUri, so the photo URI
        // comes from the activity's field and not from the result intent.
        answer(activity, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{activity.cameraImageUri}, (Uri[]) received.get(0));
    }

    @Test
    public void backingOutOfTheMenuOrThePickerGivesThePageNull() {
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserActivity activity = launchOn(x5);
            List<Object> received = openUploadMenu(activity);
            // Cancelling the menu itself, with no picker started, must still answer the page.
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            // Lets the dialog's cancel handling run before the check; the page must get exactly
            // one null, not none and not two.
            idle(Duration.ofMillis(1));
            assertEquals(Arrays.asList((Object) null), received);

            received = openUploadMenu(activity);
            choose(1);
            // A cancelled picker must also produce one null, even though the menu was answered
            // first.
            answer(activity, Activity.RESULT_CANCELED, null);
            assertEquals(Arrays.asList((Object) null), received);
            closeScreen();
        }
    }

    @Test
    public void singleFileInputOnTheX5ViewGetsOneUri() {
        BrowserActivity activity = launchOn(true);
        List<Object> received = new ArrayList<>();
        // The older single-file entry point hands back a bare Uri, not an array, which is why the
        // list holds PICKED directly.
        activity.x5WebView.getWebChromeClient().openFileChooser(received::add, "*/*", "");
        choose(1);
        answer(activity, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertEquals(List.of(PICKED), received);
    }

    @Test
    public void fileChooserScreenHandsThePickedFileToThePage() {
        // setup() runs the full lifecycle, so the screen has already loaded a page before any
        // chooser call.
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        assertNotNull(shadowOf((android.webkit.WebView) activity.webView.getView()).getLastLoadedUrl());
        com.tencent.smtt.sdk.WebChromeClient chrome = activity.webView.getWebChromeClient();
        List<Object> received = new ArrayList<>();
        // No menu is shown here: each request starts the picker directly, and each is answered
        // before the next so results line up with calls.
        chrome.onShowFileChooser(activity.webView, received::add, null);
        answer(activity, Activity.RESULT_OK, new Intent().setData(PICKED));
        chrome.openFileChooser(received::add, "*/*", "");
        answer(activity, Activity.RESULT_OK, new Intent().setData(PICKED_TOO));
        chrome.onShowFileChooser(activity.webView, received::add, null);
        answer(activity, Activity.RESULT_CANCELED, null);
        // Results arrive in call order: an array from onShowFileChooser, a bare Uri from
        // openFileChooser, then null for the cancelled third request.
        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) received.get(0));
        assertEquals(PICKED_TOO, received.get(1));
        assertNull(received.get(2));
    }

    /**
     * Posts a countdown to EventDispatcher and waits up to 10 s for it to run, then idles the main
     * looper so UI work such as toasts can appear.
     */
    private static void waitForBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        EventDispatcher.getInstance().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        idle(Duration.ofMillis(10));
    }

    @Test
    public void downloadsOffShowAToastAndHandTheUrlOn() throws InterruptedException {
        // With downloads off, the app must show the ax toast and hand the URL to another app with
        // ACTION_VIEW instead of downloading it.
        AppConfig.downloadEnabled = false;
        BrowserActivity activity = launchOn(true);
        // On the X5 path the download listener sits on pageView, the Android view behind the X5
        // view.
        shadowOf(pageView(activity)).getDownloadListener()
                .onDownloadStart("https://example.org/file.zip", "agent", "attachment", "application/zip", 10);
        waitForBackgroundWork();
        assertEquals(activity.getString(R.string.ax), ShadowToast.getTextOfLatestToast());
        Intent handedOn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("https://example.org/file.zip", handedOn.getDataString());
    }

    @Test
    public void downloadsOnAreTakenUpByTheApp() throws InterruptedException {
        // With downloads on, the bb toast shows, the page view loads the file URL itself, and no
        // other activity is started.
        BrowserActivity activity = launchOn(false);
        shadowOf(activity.systemWebView).getDownloadListener()
                .onDownloadStart("https://example.org/file.zip", "agent", "attachment", "application/zip", 10);
        waitForBackgroundWork();
        assertEquals(activity.getString(R.string.bb), ShadowToast.getTextOfLatestToast());
        // startsWith, because the loaded URL only has to begin with the download URL.
        assertTrue(loadedUrl(activity).startsWith("https://example.org/file.zip"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fileDownloadLandsUnderItsGivenNameAndOffersToOpenIt() throws Exception {
        // Binding to port 0 on loopback lets the system choose a free port; the handler sends a
        // Content-Disposition header naming report.txt.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/get", exchange -> {
            byte[] body = "report body".getBytes();
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"report.txt\"");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            BrowserActivity activity = launchOn(false);
            String url = "http://localhost:" + server.getAddress().getPort() + "/get";
            TextHelper.putParsedValue(url, "[attachment; filename=\"report.txt\"]");
            // run() is called directly on the test thread; the finished dialog is awaited below
            // rather than assumed.
            new OpenUrlTask(activity, activity, url, 3).run();
            AlertDialog finished = null;
            // Polls up to 100 times at 50 ms, idling each time, until the newest alert dialog is a
            // ManagedDialog; on timeout finished holds some other dialog or null and the
            // assertions below fail.
            for (int i = 0; i < 100 && !((finished = ShadowAlertDialog.getLatestAlertDialog()) instanceof ManagedDialog); i++) {
                Thread.sleep(50);
                idle(Duration.ofMillis(1));
            }
            // The file must land in the app's external Downloads directory under the header's
            // name, not a name taken from the URL.
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.txt");
            assertEquals("report body", new String(Files.readAllBytes(file.toPath())));
            // The dialog's message is the ap string formatted with the saved file's path.
            assertEquals(String.format(activity.getString(R.string.ap), file), shadowOf(finished).getMessage().toString());
            // The negative button opens the file; the test expects its file Uri and text/plain for
            // report.txt.
            finished.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(Duration.ofMillis(1));
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Uri.fromFile(file), open.getData());
            assertEquals("text/plain", open.getType());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Reads the shadow's private javascriptInterfaces map by reflection and returns the first
     * bridge of the wanted type, throwing AssertionError when none was registered.
     */
    private static Object bridge(android.webkit.WebView view, Class<?> type) {
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(view), "javascriptInterfaces");
        return bridges.values().stream().filter(type::isInstance).findFirst().orElseThrow(AssertionError::new);
    }

    /** The page asks the JS bridge of the view it is on to save a data URL. */
    private static void down(BrowserActivity activity, String dataUrl, String name) {
        // The X5 screen registers JsBridge2 on pageView, while the system screen registers
        // JsBridge on systemWebView.
        if (activity.x5WebView != null) {
            ((JsBridge2) bridge(pageView(activity), JsBridge2.class)).down(dataUrl, name);
        } else {
            ((JsBridge) bridge(activity.systemWebView, JsBridge.class)).down(dataUrl, name);
        }
        // Idles so the toast posted after saving is shown before callers read it.
        idle(Duration.ofMillis(1));
    }

    @Test
    public void pagesSaveDataUrlsAsFilesTypedByTheirContent() throws IOException {
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserActivity activity = launchOn(x5);
            // NO_WRAP keeps the base64 text on one line, as a data URL needs.
            String dataUrl = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);
            down(activity, dataUrl, "picture.dat");
            // Formatting ar with an empty argument yields the fixed text before the path, so the
            // rest of the toast is the saved file's path; this works only while the placeholder
            // ends the format.
            String saved = String.format(activity.getString(R.string.ar), "");
            String toast = ShadowToast.getTextOfLatestToast();
            assertTrue(toast, toast.startsWith(saved));
            File file = new File(toast.substring(saved.length()));
            try {
                assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));
                // The name the page gave ends in .dat, so the .png extension must come from the
                // decoded content.
                assertTrue(file.getName().endsWith(".png"));
            } finally {
                // Deleted in finally, so the second pass and later runs do not find an old file.
                Files.deleteIfExists(file.toPath());
            }
            closeScreen();
        }
    }

    @Test
    public void aFileNameWithAPathOrDataThatFailsToDecodeLeavesNoFile() {
        BrowserActivity activity = launchOn(false);
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);
        // A name with a parent-directory step must be refused.
        down(activity, dataUrl, "../picture.png");
        // Exactly one toast, and not the saved message, shows the save failed and nothing else was
        // reported.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith(String.format(activity.getString(R.string.ar), "")));
        assertFalse(new File("../picture.png").exists());
        closeScreen();

        for (boolean x5 : new boolean[]{true, false}) {
            activity = launchOn(x5);
            // Text that is not valid base64 must fail on both views without creating a file.
            down(activity, "data:text/plain;base64,**not base64**", "notes.txt");
            assertFalse(ShadowToast.getTextOfLatestToast().startsWith(String.format(activity.getString(R.string.ar), "")));
            assertFalse(new File("notes.txt").exists());
            closeScreen();
        }
    }

    @Test
    public void storagePermissionIsAskedForWhenMissing() {
        BrowserActivity activity = launchOn(false);
        // Passes when nothing has been denied, with no dialog needed.
        assertTrue(activity.checkStoragePermission());
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Setting the all-files-access app op to errored makes the check fail and show the as
        // dialog.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid,
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(activity.checkStoragePermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.as), shadowOf(dialog).getMessage().toString());
        // The positive button only dismisses the dialog and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(1));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second failed check shows the dialog again; this time the negative button opens the
        // all-files-access settings screen for this app's package.
        assertFalse(activity.checkStoragePermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(1));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:zhiyitong.app", settings.getDataString());
    }
}

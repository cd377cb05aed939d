/*
 * Plays Android and the user around MainActivity under Robolectric. Each run() takes one JSON
 * line: either a host action or a plugin call posted to the WebView bridge with a fresh callback
 * id. settle() then loops over loopers, started and finishing activities, DownloadManager
 * requests, page scripts and camera analysis until all stay quiet. An Entry stack mirrors the
 * task: this app's activities have controllers, while other apps' screens are kept as bare
 * intents. A back press or a permission answer pops such a screen, and returnTo hands the result
 * to the caller.
 */
package com.tellevio.solravik.hofer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.core.CameraImages;

import com.getcapacitor.MessageHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;

/**
 * Android and the user for the start and the tests: runs MainActivity, posts plugin calls to its
 * bridge as the page does, starts and finishes the activities the app starts, answers permission
 * requests, presses back, clicks, shakes, changes what the camera shows, lets time pass, and performs
 * DownloadManager's transfers.
 * Every line of output (answers to the page, activities and intents started) goes to {@link #out}.
 */
public class Host {

    /** One activity on the stack: ours has a controller, another app's only its intent. */
    private static final class Entry {
        /**
         * Null when the intent names no class of this app, such as a permission request; such an
         * entry leaves only through back or a permission answer.
         */
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        /**
         * -1 for the first activity; returnTo delivers a result only when this is 0 or more.
         */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Everything printed, in order; run() returns only the slice it added.
     */
    public final List<String> out = new ArrayList<>();
    /**
     * The top of the stack is the front of the deque, where push, peek and pop work.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    /**
     * Maps a download id to its destination file; it marks ids already handled and lets
     * DownloadsProvider name a file's type.
     */
    private final Map<Long, File> downloads = new HashMap<>();
    private final MainActivity main;
    /**
     * Robolectric's shadow of the bridge's WebView, whose scripts list printAnswers reads.
     */
    private RecordingWebView webView;
    /**
     * Index of the first script not yet printed.
     */
    private int printedScripts;
    /**
     * The last callback id given; the first call posted gets "1".
     */
    private int nextCallbackId;
    /**
     * Sensor time in nanoseconds, kept across shakes so timestamps only move forward.
     */
    private long shakeTime;

    public Host() throws Exception {
        // Bridge.isMinimumWebViewInstalled() reads the WebView package, which Robolectric lacks
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        Context app = RuntimeEnvironment.getApplication();
        // An accelerometer for shake() to send its events through.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // the device has a back camera with autofocus and flash
        for (String feature : new String[] {PackageManager.FEATURE_CAMERA_ANY, PackageManager.FEATURE_CAMERA,
                PackageManager.FEATURE_CAMERA_AUTOFOCUS, PackageManager.FEATURE_CAMERA_FLASH}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        // The "downloads" authority answers getType for transferred files.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("downloads", new DownloadsProvider());
        // setup() runs MainActivity through to resumed; it becomes the bottom entry, with no
        // request code.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        stack.push(new Entry(controller, null, -1));
        webView = Shadow.extract(main.getBridge().getWebView());
        // Lets the bridge's start-up work finish before the first line runs.
        settle();
    }

    public MainActivity main() {
        return main;
    }

    /** The activity on top, or null when another app's screen is there. */
    public Activity top() {
        Entry top = stack.peek();
        return top == null || top.controller == null ? null : top.controller.get();
    }

    /** Runs one line of a calls file; returns the lines it printed. */
    public List<String> run(String line) throws Exception {
        // Everything printed from here on is this line's output.
        int from = out.size();
        JSONObject json = new JSONObject(line);
        if (json.has("host")) {
            host(json);
        } else {
            // The message shape the page posts: a string callback id, the plugin, the method, and
            // options that default to an empty object.
            JSONObject message = new JSONObject()
                .put("callbackId", String.valueOf(++nextCallbackId))
                .put("pluginId", json.getString("pluginId"))
                .put("methodName", json.getString("methodName"))
                .put("options", json.optJSONObject("options") == null ? new JSONObject() : json.getJSONObject("options"));
            ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage(message.toString());
        }
        settle();
        return new ArrayList<>(out.subList(from, out.size()));
    }

    private void host(JSONObject action) throws Exception {
        switch (action.getString("host")) {
            case "grant":
            case "deny":
                // Both go to answerPermissions, which throws unless a permission request is on
                // top.
                answerPermissions("grant".equals(action.getString("host")));
                break;
            case "back":
                Entry top = stack.peek();
                // Another app's screen: drop it and resume the activity under it with a cancelled
                // result.
                if (top.controller == null) {
                    stack.pop();
                    returnTo(top, Activity.RESULT_CANCELED, null);
                } else {
                    // This app's activity handles back itself; any finish it causes is picked up
                    // by the next settle.
                    top.controller.get().onBackPressed();
                }
                break;
            case "click":
                View view = findView(action.getString("view"));
                if (view == null) throw new IllegalStateException("no view " + action.getString("view"));
                // A view found by id may be hidden; performClick runs its listener all the same.
                view.performClick();
                break;
            case "shake":
                shake();
                break;
            case "camera":
                // the face (or scene) before the camera changes: the camera.image setting
                System.setProperty("camera.image", action.getString("image"));
                break;
            case "wait":
                // Advances the main looper's clock by the given milliseconds and runs what falls
                // due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action.getLong("ms")));
                break;
            default:
                throw new IllegalArgumentException("unknown host action " + action);
        }
    }

    /** Answers the system's permission dialog (the activity on top) and returns its result. */
    private void answerPermissions(boolean grant) {
        Entry dialog = stack.peek();
        // Only a pending request can be answered: the top entry must be another app's screen
        // started with the permission request action.
        if (dialog.controller != null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.intent.getAction())) {
            throw new IllegalStateException("no permission request pending");
        }
        stack.pop();
        Activity activity = top();
        // The names come from the request itself, so every permission asked is answered, all
        // granted or all denied.
        String[] permissions = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // The shadow application's grant makes later permission checks report granted.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(permissions);
            // after a refusal Android asks the app to explain before the next request
            for (String permission : permissions) {
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        // RESULT_OK with the names and results extras, delivered to the caller that asked before
        // it resumes.
        returnTo(dialog, Activity.RESULT_OK, new Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** A view of the showing dialog or of the top activity, by resource id name or by its text. */
    public View findView(String name) {
        // A showing dialog is searched first, since it sits over the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View found = find(dialog.getWindow().getDecorView(), name, dialog.getContext());
            if (found != null) return found;
        }
        // Null when another app's screen is on top.
        return top() == null ? null : find(top().getWindow().getDecorView(), name, top());
    }

    private static View find(View root, String name, Context context) {
        // An "android:" prefix of 8 characters means a platform id, so "android:button1" looks up
        // button1 in the android package; other names use the app's package, and getIdentifier
        // gives 0 when the id does not exist.
        int id = name.startsWith("android:")
            ? context.getResources().getIdentifier(name.substring(8), "id", "android")
            : context.getResources().getIdentifier(name, "id", context.getPackageName());
        // A match by id anywhere under root wins before any text is compared.
        if (id != 0 && root.findViewById(id) != null) return root.findViewById(id);
        // Otherwise the first shown TextView whose text equals the name exactly, depth first, so a
        // string resource's text finds its view.
        if (root instanceof TextView && name.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), name, context);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Strong accelerations over 400 ms of sensor time, as a shaking hand gives. */
    private void shake() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Nine events 50 ms apart span 400 ms; 20 on each axis gives a magnitude of about 34.6
        // m/s², far over gravity's 9.8.
        for (int i = 0; i <= 8; i++) {
            shakeTime += 50_000_000L;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {20f, 20f, 20f}).setTimestamp(shakeTime).build());
        }
        // A one-second gap so the next shake starts apart from this one.
        shakeTime += 1_000_000_000L;
    }

    /** Plays Android until nothing is left to do: loopers, activities, downloads, answers. */
    public void settle() throws Exception {
        // Quiet means 150 ms of wall-clock time with nothing to do; 30 s caps the loop if work
        // keeps coming.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30_000;
        while (System.currentTimeMillis() - quietSince < 150 && System.currentTimeMillis() < deadline) {
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            // work of a background looper may have posted to the main looper after it was idled;
            // CameraImages.busy(): a camera frame showing a picture for the first time is being analysed
            if (!shadowOf(Looper.getMainLooper()).isIdle() | startActivities() | finishActivities() | transferDownloads() | printAnswers() | CameraImages.busy()) {
                quietSince = System.currentTimeMillis();
            }
            // A short sleep lets background threads, such as camera analysis, progress between
            // passes.
            Thread.sleep(5);
        }
    }

    private boolean printAnswers() {
        boolean any = false;
        // Only scripts added since the last call are printed, so each one appears once.
        for (; printedScripts < webView.scripts.size(); printedScripts++) {
            String script = webView.scripts.get(printedScripts);
            if (script.startsWith("window.Capacitor.fromNative(")) {
                // Strips the call and its closing parenthesis: window.Capacitor.fromNative({...})
                // prints {...}.
                out.add(script.substring("window.Capacitor.fromNative(".length(), script.length() - 1));
            } else {
                out.add("script: " + script);
            }
            any = true;
        }
        return any;
    }

    private boolean startActivities() {
        boolean any = false;
        ShadowActivity.IntentForResult started;
        // Drains every start recorded since the last pass; a start made without a result has a
        // negative request code and is printed without "for result".
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            // The same start is also taken off the plain started-activity list, so that list does
            // not keep it.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            any = true;
            Intent intent = started.intent;
            out.add("started: " + intent.toUri(0) + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
            Entry caller = stack.peek();
            // The caller is paused and stopped, as it would be under a new screen.
            if (caller.controller != null) caller.controller.pause().stop();
            Class<? extends Activity> ours = ourActivity(intent);
            // This app's activity is built from the intent and resumed; another app's screen is
            // kept as its intent only.
            stack.push(new Entry(ours == null ? null : Robolectric.buildActivity(ours, intent).setup(), intent, started.requestCode));
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> ourActivity(Intent intent) {
        // An implicit intent names no class, so it counts as another app's.
        if (intent.getComponent() == null) return null;
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class not on the test classpath is also treated as another app's.
            return null;
        }
    }

    private boolean finishActivities() {
        boolean any = false;
        // Loops over a copy, because entries are removed while looping.
        for (Entry entry : new ArrayList<>(stack)) {
            // Only this app's activities can finish here; other apps' screens leave through back
            // or a permission answer.
            if (entry.controller == null || !entry.controller.get().isFinishing()) continue;
            any = true;
            Activity activity = entry.controller.get();
            // Only an entry that was on top hands its result on; one finishing beneath others is
            // just removed.
            boolean wasTop = stack.peek() == entry;
            stack.remove(entry);
            out.add("finished: " + activity.getClass().getName());
            entry.controller.pause().stop().destroy();
            if (wasTop) returnTo(entry, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        return any;
    }

    /** Brings the caller back to the front, with the result of the entry it started. */
    private void returnTo(Entry finished, int resultCode, Intent data) {
        Entry caller = stack.peek();
        // With no caller, or another app's screen beneath, there is nothing to resume.
        if (caller == null || caller.controller == null) return;
        if (finished.requestCode >= 0) {
            // as Android does: to the activity or fragment (or permission request) that asked
            shadowOf(caller.controller.get()).receiveResult(finished.intent, resultCode, data);
        }
        // Restart, then resume, brings the stopped caller to the front after it has received the
        // result.
        caller.controller.restart().resume();
    }

    /** DownloadManager's part: fetches each enqueued file: or loopback http: url into its destination. */
    private boolean transferDownloads() throws Exception {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        boolean any = false;
        // Ids run from 0 to the request count minus one; each is handled once, with the downloads
        // map recording those done.
        for (long id = 0; id < shadowOf(manager).getRequestCount(); id++) { // ids start at 0, as on Android
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            if (request == null || downloads.containsKey(id)) continue;
            any = true;
            Uri uri = shadowOf(request).getUri();
            String host = uri.getHost();
            if (!"file".equals(uri.getScheme()) && !("http".equals(uri.getScheme()) && ("localhost".equals(host) || host.startsWith("127.")))) {
                throw new IllegalStateException("the start fetches no remote url: " + uri);
            }
            // Parent directories are created so that the copy can write its file.
            File destination = new File(shadowOf(request).getDestination().getPath());
            destination.getParentFile().mkdirs();
            try (InputStream in = new URL(uri.toString()).openStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
                out.add("downloaded: " + uri + " -> " + destination);
            } catch (IOException e) {
                // an http error or no server: the download fails, and completes all the same
                shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
                out.add("download failed: " + uri + " (" + e + ")");
            }
            // Recorded even on failure, so the id is never tried again.
            downloads.put(id, destination);
            // The complete broadcast goes out for success and failure alike, carrying the id.
            RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        return any;
    }

    /** The downloads provider's part: the type of a downloaded file. */
    private final class DownloadsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) {
            // The last path segment is the download id; an id with no transfer gives null, and a
            // non-number throws NumberFormatException.
            File file = downloads.get(Long.parseLong(uri.getLastPathSegment()));
            // The type is guessed from the destination's file name; a .png name gives image/png.
            return file == null ? null : URLConnection.guessContentTypeFromName(file.getName());
        }
        /**
         * Only getType does anything; query, insert, delete and update return null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}

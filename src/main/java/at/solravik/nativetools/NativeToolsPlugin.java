package at.solravik.nativetools;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.activity.result.ActivityResult;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.squareup.seismic.ShakeDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * NativeTools
 */
@CapacitorPlugin(
  name = "NativeTools",
  permissions = {
    @Permission(
      alias = "storage",
      strings = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }
    ),
  }
)
public class NativeToolsPlugin extends Plugin implements ShakeDetector.Listener {

  private static final String TAG = "CapacitorNativeToolsPlugin";

  private SensorManager sensorManager;
  private ShakeDetector shakeDetector;

  // Codes are digit strings passed to JS as the rejection code, and messages repeat the constant
  // name.
  private enum NativeToolsPluginError {
    COULD_NOT_CAPTURE_SCREENSHOT("COULD_NOT_CAPTURE_SCREENSHOT", "0"),
    STORAGE_PERMISSION_REQUIRED("STORAGE_PERMISSION_REQUIRED", "1"),
    FILE_DOWNLOAD_FAILED("FILE_DOWNLOAD_FAILED", "2"),
    COULD_NOT_OPEN_FILE("COULD_NOT_OPEN_FILE", "3"),
    COULD_NOT_HANDLE_INTENT("COULD_NOT_HANDLE_INTENT", "4");

    final String message;
    final String code;

    NativeToolsPluginError(String message, String code) {
      this.message = message;
      this.code = code;
    }
  }

  /**
   * Send an error
   *
   * @param e An error of the enum type NativeToolsPluginError
   * @param call a capacitor call
   */
  private void sendError(NativeToolsPluginError e, PluginCall call) {
    // Every error rejects with the enum's message and code strings.
    call.reject(e.message, e.code);
  }

  /**
   * Initialize NativeToolsPlugin
   */
  @Override
  public void load() {
    super.load();
    // Shake detection starts as soon as the plugin loads, not only after the first resume.
    this.sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    this.shakeDetector = new ShakeDetector(this);
    this.shakeDetector.start(this.sensorManager, SensorManager.SENSOR_DELAY_GAME);
  }

  /**
   * Launch the default Mail app installed
   *
   * @param call a capacitor call
   */
  @PluginMethod
  public void launchMailClient(PluginCall call) {
    // The selector opens the main activity of whichever app handles the email category.
    Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
    // NEW_TASK lets the target start as its own task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      getActivity().startActivity(intent);
    } catch (Exception e) {
      Log.e("Could not launch mail client " + e.getMessage(), TAG);
      sendError(NativeToolsPluginError.COULD_NOT_HANDLE_INTENT, call);
      return;
    }
    call.resolve();
  }

  /**
   * Minimize the App
   *
   * >> Launch the device home screen
   *
   * @param call a capacitor call
   */
  @PluginMethod
  public void minimizeApp(PluginCall call) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      getActivity().startActivity(intent);
    } catch (Exception e) {
      Log.e("Could not minimize app " + e.getMessage(), TAG);
      sendError(NativeToolsPluginError.COULD_NOT_HANDLE_INTENT, call);
      return;
    }
    call.resolve();
  }

  /**
   * Open the default Play Store app and show a specific app/url details view
   *
   * @param call a capacitor call, containing a params object with the key url
   */
  @PluginMethod
  public void openPlayStoreUrl(PluginCall call) {
    String url = call.getString("url");
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    // This limits the intent to the Play Store app; if it is absent, startActivity throws and the
    // error is sent.
    intent.setPackage("com.android.vending");
    try {
      getActivity().startActivity(intent);
    } catch (Exception e) {
      Log.e("Could not open Play Store " + e.getMessage(), TAG);
      sendError(NativeToolsPluginError.COULD_NOT_HANDLE_INTENT, call);
      return;
    }
    call.resolve();
  }

  /**
   * Take a screenshot
   *
   * @param call a capacitor call, that resolves a base64 image
   */
  @PluginMethod
  public void captureScreenshot(PluginCall call) {
    try {
      View rootView = getActivity().getWindow().getDecorView().getRootView();
      // The drawing cache is only enabled long enough to copy it into an independent bitmap.
      rootView.setDrawingCacheEnabled(true);
      Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
      rootView.setDrawingCacheEnabled(false);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
      byte[] byteArray = baos.toByteArray();
      String base64Screenshot = Base64.encodeToString(byteArray, Base64.DEFAULT);
      JSObject screenshotResult = new JSObject();
      screenshotResult.put("base64Screenshot", "data:image/png;base64," + base64Screenshot);
      call.resolve(screenshotResult);
    } catch (Exception e) {
      Log.e("Could not capture screenshot " + e.getMessage(), TAG);
      sendError(NativeToolsPluginError.COULD_NOT_CAPTURE_SCREENSHOT, call);
    }
  }

  /**
   * Set the Android navigation bar color
   *
   * @param call a capacitor call, containing a params object with the keys color
   *             and isLightBackground
   */
  @PluginMethod
  public void setNavigationBarColor(final PluginCall call) {
    final String color = call.getString("color");
    final Boolean isLightBackground = call.getBoolean("isLightBackground");
    final Window window = getActivity().getWindow();
    final WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(
      window,
      window.getDecorView()
    );

    int colorAsInt;
    try {
      // Missing or unparseable color strings fall back to black instead of rejecting the call.
      colorAsInt = Color.parseColor(color);
    } catch (IllegalArgumentException | NullPointerException e) {
      colorAsInt = Color.BLACK;
    }
    // The lambda needs an effectively final copy of the parsed color.
    final int finalColor = colorAsInt;

    // Window changes run on the UI thread. The call resolves before they are applied.
    getActivity()
      .runOnUiThread(
        () -> {
          // Boolean.TRUE.equals treats a missing isLightBackground (null) as false.
          insetsController.setAppearanceLightNavigationBars(Boolean.TRUE.equals(isLightBackground));
          window.setNavigationBarColor(finalColor);
        }
      );
    call.resolve();
  }

  /**
   * Kick off download of specified file.
   *
   * If storage permissions are not yet set, they are requested.
   *
   * @param call a capacitor call, containing a params object with the keys
   *             fileName and url
   */
  @PluginMethod
  public void downloadFile(PluginCall call) {
    if (getPermissionState("storage") != PermissionState.GRANTED) {
      // The callback is found by name, so this string must match storagePermissionsCallback
      // exactly.
      requestPermissionForAlias("storage", call, "storagePermissionsCallback");
    } else {
      download(call);
    }
  }

  /**
   * Callback after permission request.
   *
   * @param call a capacitor call
   */
  @PermissionCallback
  private void storagePermissionsCallback(PluginCall call) {
    if (getPermissionState("storage") != PermissionState.GRANTED) {
      sendError(NativeToolsPluginError.STORAGE_PERMISSION_REQUIRED, call);
    } else {
      download(call);
    }
  }

  /**
   * Proceed to download specified file. Only to be called when storage permissions have been
   * granted.
   *
   * @param call a capacitor call, containing a params object with the keys
   *             fileName and url
   */
  private void download(PluginCall call) {
    String url = call.getString("url");
    String fileName = call.getString("fileName");
    DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    Uri uri = Uri.parse(url);
    DownloadManager.Request request = new DownloadManager.Request(uri);
    request.setTitle(fileName);
    request.setDescription("Downloading");
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setVisibleInDownloadsUi(true);
    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // The name is concatenated as is; a missing fileName becomes the literal "null".
    File file = new File(downloadDir + "/" + fileName);
    // The check runs before anything is enqueued, so a fileName with ".." or separators never
    // writes outside the public Downloads directory.
    if (!isInsideDirectory(downloadDir, file)) {
      sendError(NativeToolsPluginError.FILE_DOWNLOAD_FAILED, call);
      return;
    }
    request.setDestinationUri(Uri.fromFile(file));
    // The id of this download, set once it is enqueued below.
    AtomicLong downloadId = new AtomicLong(-1L);
    BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
      @Override
      public void onReceive(Context ctxt, Intent intent) {
        String action = intent.getAction();
        // Only the completion broadcast of this download answers the call; the receiver is
        // unregistered then.
        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
          // This is 0 when the broadcast carries no id.
          long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
          if (referenceId != downloadId.get()) {
            return;
          }
          getActivity().unregisterReceiver(this);
          // A failed download completes too: it rejects the call.
          try (Cursor download = downloadManager.query(new DownloadManager.Query().setFilterById(referenceId))) {
            if (!download.moveToFirst() || download.getInt(download.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
              sendError(NativeToolsPluginError.FILE_DOWNLOAD_FAILED, call);
              return;
            }
          }
          // send filename with path and referenceId
          JSObject downloadResult = new JSObject();
          downloadResult.put("fileUrl", file.getAbsolutePath());
          downloadResult.put("downloadId", referenceId);
          call.resolve(downloadResult);
        }
      }
    };
    // The receiver is registered before enqueue, so a fast completion broadcast is not missed.
    getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    downloadId.set(downloadManager.enqueue(request));
  }

  /**
   * Open file for specified Android downloadId
   *
   * @param call a capacitor call, containing a params object with the key
   *             downloadId
   */
  @PluginMethod
  public void openFile(PluginCall call) {
    if (call.hasOption("downloadId")) {
      // The fallback reads the option as an int for values the bridge delivers as Integer. It is
      // evaluated before getLong runs.
      long downloadId = call.getLong("downloadId", call.getInt("downloadId").longValue());
      DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
      Uri fileUri = manager.getUriForDownloadedFile(downloadId);
      // A failed, removed or unknown download has no file to open.
      if (fileUri == null) {
        sendError(NativeToolsPluginError.COULD_NOT_OPEN_FILE, call);
        return;
      }

      Context context = getContext();
      String mime = context.getContentResolver().getType(fileUri);
      Intent open = new Intent();
      open.setAction(Intent.ACTION_VIEW);
      open.setDataAndType(fileUri, mime);
      open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      try {
        context.startActivity(open);
        call.resolve();
      } catch (Exception e) {
        Log.e("Could not open file " + e.getMessage(), TAG);
        sendError(NativeToolsPluginError.COULD_NOT_HANDLE_INTENT, call);
      }
    } else {
      sendError(NativeToolsPluginError.COULD_NOT_OPEN_FILE, call);
    }
  }

  /**
   * Open the device app settings for this App
   *
   * @param call a capacitor call
   */
  @PluginMethod
  public void openSettings(PluginCall call) {
    // This is an alias with the same behaviour as openAndroidSettings.
    openAndroidSettings(call);
  }

  /**
   * Open the device app settings for this App
   *
   * @param call a capacitor call
   */
  @PluginMethod
  public void openAndroidSettings(PluginCall call) {
    Intent intent = new Intent();
    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Log.d("Package name", getActivity().getPackageName());
    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
    // The call stays open until the settings screen returns. The name must match the
    // @ActivityCallback method below.
    startActivityForResult(call, intent, "openSettingsResult");
  }

  // --- Helper Functions ---

  private boolean isInsideDirectory(File base, File file) {
    try {
      String basePath = base.getCanonicalPath();
      // Appending the separator stops a sibling such as "Download2" from matching the base
      // "Download". Canonical paths resolve ".." and links, so fileName "../a.txt" resolves
      // outside and fails. An empty fileName resolves to the base itself and fails too.
      return file.getCanonicalPath().startsWith(basePath + File.separator);
    } catch (IOException e) {
      // A path that cannot be resolved counts as outside, so the download is refused.
      return false;
    }
  }

  /**
   * Callback after calling Open Settings activity to end the call
   *
   * @param call a capacitor call
   * @param result an Android activity result
   */
  @ActivityCallback
  private void openSettingsResult(PluginCall call, ActivityResult result) {
    JSObject response = new JSObject();
    // This always reports true, whatever the activity result code.
    response.put("status", true);
    call.resolve(response);
  }

  @PluginMethod
  public void openIOSSettings(PluginCall call) {
    // These entries exist so JS calls get an "unimplemented" rejection on Android.
    call.unimplemented("Not implemented on Android.");
  }

  @PluginMethod
  public void getUserId(PluginCall call) {
    call.unimplemented("Not implemented on Android.");
  }

  /**
   * Resume shakeDetector when the App gets triggered
   */
  @Override
  protected void handleOnResume() {
    // This restarts the sensor listener that handleOnPause stopped.
    this.shakeDetector.start(this.sensorManager, SensorManager.SENSOR_DELAY_GAME);
  }

  /**
   * Handle when the App gets minimized
   */
  @Override
  protected void handleOnPause() {
    // Stopping on pause keeps the sensor from running while the app is in the background.
    this.shakeDetector.stop();
  }

  /**
   * Notify listeners when the device is shaken
   */
  @Override
  public void hearShake() {
    // JS listeners subscribe to the event name "shake"; it carries no data.
    notifyListeners("shake", null);
  }
}

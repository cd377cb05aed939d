/*
 * Exposes two Capacitor plugin methods, scanText and scanCode, which open a scanning activity and
 * resolve with the code it returns. Each checks the camera permission first. Without it, the
 * method either shows a rationale dialog or asks directly, and the matching permission callback
 * calls the same method again when granted or rejects with NO_CAMERA_PERMISSION_GRANTED. Once the
 * permission is granted, startActivity passes the call's whole data as JSON to the chosen
 * activity, and scanCodeResult resolves the call with that activity's "result" extra.
 */
package at.solravik.scanner;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.core.app.ActivityCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

@CapacitorPlugin(name = "Scanner", permissions = {@Permission(alias = "camera", strings = {Manifest.permission.CAMERA})})
public class ScannerPlugin extends Plugin {

    // Rejection reasons. message and code are passed to call.reject as they stand, so the caller
    // sees code "0" for a missing camera permission.
    private enum ScannerPluginError {
        NO_CAMERA_PERMISSION_GRANTED("NO_CAMERA_PERMISSION_GRANTED", "0");

        final String message;
        final String code;

        ScannerPluginError(final String message, final String code) {
            this.message = message;
            this.code = code;
        }
    }

    private void sendError(ScannerPluginError error, PluginCall call) {
        call.reject(error.message, error.code);
    }

    @PluginMethod
    public void scanText(PluginCall call) {
        if (this.getPermissionState("camera") != PermissionState.GRANTED) {
            // When Android asks for a rationale, the dialog is shown first, and its OK button
            // makes the same permission request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), Manifest.permission.CAMERA)) {
                this.showRationaleDialog(call, "cameraPermsTextCallback");
            } else {
                this.requestPermissionForAlias("camera", call, "cameraPermsTextCallback");
            }
        } else {
            // The "text" type selects OcrTextActivity in startActivity.
            this.startActivity(call, "text");
        }
    }

    @PluginMethod
    public void scanCode(PluginCall call) {
        if (this.getPermissionState("camera") != PermissionState.GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), Manifest.permission.CAMERA)) {
                this.showRationaleDialog(call, "cameraPermsQrCallback");
            } else {
                this.requestPermissionForAlias("camera", call, "cameraPermsQrCallback");
            }
        } else {
            // Any type other than "text" opens OcrQrActivity.
            this.startActivity(call, "code");
        }
    }

    public void startActivity(PluginCall call, String type) {
        // All options of the call, including regexes, texts and colors, travel as one JSON string
        // under "config", which the activity parses in onCreate.
        JSObject config = call.getData();

        Intent intent;
        if (type == "text") {
            intent = new Intent(this.getActivity().getApplicationContext(), OcrTextActivity.class);
        } else {
            intent = new Intent(this.getActivity().getApplicationContext(), OcrQrActivity.class);
        }
        intent.putExtra("config", config.toString());

        // Capacitor keeps the call and hands it by name to scanCodeResult when the activity
        // finishes.
        startActivityForResult(call, intent, "scanCodeResult");
    }

    @ActivityCallback
    private void scanCodeResult(PluginCall pluginCall, ActivityResult result) {
        // Without a saved call there is nothing to resolve.
        if (pluginCall == null) {
            return;
        }

        JSObject resultObj = new JSObject();
        // Cancelling the scan finishes the activity without result data
        Intent data = result.getData();
        // The call is resolved whatever the activity's result code, with code null when no data
        // came back.
        resultObj.put("code", data != null ? data.getStringExtra("result") : null);
        pluginCall.resolve(resultObj);
    }

    @PermissionCallback
    private void cameraPermsTextCallback(PluginCall call) {
        // After the system prompt, the permission state is read again. A grant re-enters scanText,
        // which now passes its check and starts the activity.
        if (this.getPermissionState("camera") == PermissionState.GRANTED) {
            this.scanText(call);
        } else {
            this.sendError(ScannerPluginError.NO_CAMERA_PERMISSION_GRANTED, call);
        }
    }

    @PermissionCallback
    private void cameraPermsQrCallback(PluginCall call) {
        if (this.getPermissionState("camera") == PermissionState.GRANTED) {
            this.scanCode(call);
        } else {
            this.sendError(ScannerPluginError.NO_CAMERA_PERMISSION_GRANTED, call);
        }
    }

    private void showRationaleDialog(PluginCall call, String callbackName) {
        new AlertDialog.Builder(this.getContext())
                .setTitle(call.getString("androidCameraPermissionRationaleTitle", "Camera Permission Needed"))
                .setMessage(call.getString("androidCameraPermissionRationaleText", "This app requires Camera access to scan, please provide the necessary permissions."))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK requests the permission with the same callback, so the flow continues
                        // as if no dialog had been shown.
                        requestPermissionForAlias("camera", call, callbackName);
                    }
                })
                // Dismissing the dialog (back, a tap outside) refuses, as a denied permission does.
                .setOnCancelListener(dialog -> sendError(ScannerPluginError.NO_CAMERA_PERMISSION_GRANTED, call))
                .create()
                .show();
    }
}

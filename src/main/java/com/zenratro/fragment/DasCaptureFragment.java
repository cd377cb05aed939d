package com.zenratro.fragment;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;

import com.zenratro.camera.Camera;
import com.zenratro.camera.CameraAction;
import com.zenratro.camera.CameraException;
import com.zenratro.camera.CameraListener;
import com.zenratro.camera.CameraQuery;
import com.zenratro.camera.resolution.Resolution;
import com.zenratro.config.Configuration;
import com.zenratro.di.CommonLibraryDepInjector;
import com.zenratro.fragment.permission.CapturePermissionAdapter;
import com.zenratro.fragment.permission.CapturePermissionDialogListener;
import com.zenratro.fragment.requirement.HardwareRequirementAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the capture fragments. After onCreate it checks the hardware requirements (a missing
 * feature goes to the hardware requirement listeners and nothing starts) and reads the
 * configuration. Each resume asks for the capture permissions if needed (a denial shows the
 * permission dialog) and then opens and starts the camera with the subclass's listener; each
 * pause stops it. After restartCamera the subclass gets onCameraReady.
 */
public abstract class DasCaptureFragment<C extends Configuration, VM extends ViewModel> extends DasFragment<C, VM> {

	private final List<CapturePermissionAdapter> permissionListeners = new ArrayList<>();
	private final List<HardwareRequirementAdapter> hardwareListeners = new ArrayList<>();
	private boolean requirementsMet;
	private AlertDialog permissionDialog;
	private Camera camera;
	private Point correctedDisplaySize;

	public abstract String[] getCapturePermissions();

	public abstract int getCapturePermissionRequestCode();

	/**
	 * System features (PackageManager.FEATURE_*) the capture needs.
	 */
	public abstract String[] getHardwareRequirements();

	/**
	 * The view the camera preview shows on.
	 */
	public abstract View getPreviewSurface();

	/**
	 * Reads the configuration; runs in onCreate, before the view is created.
	 */
	public abstract void readConfiguration();

	/**
	 * Runs after each restart of the camera; the subclass executes the action when done.
	 */
	public abstract void onCameraReady(CameraAction action);

	public void setCameraQueryArguments(final CameraQuery query) {
	}

	/**
	 * Added to each camera the fragment opens, before it starts.
	 */
	public CameraListener getCameraListener() {
		return null;
	}

	public CapturePermissionDialogListener createCapturePermissionDialogListener() {
		return null;
	}

	/**
	 * The dialog shown when a capture permission was denied, without its buttons.
	 */
	public AlertDialog.Builder createPermissionDialogBuilder() {
		return new AlertDialog.Builder(requireActivity());
	}

	public String getCapturePermissionDialogPositiveButtonText() {
		return getString(android.R.string.ok);
	}

	public String getCapturePermissionDialogNegativeButtonText() {
		return getString(android.R.string.cancel);
	}

	public final void addCapturePermissionListener(final CapturePermissionAdapter listener) {
		permissionListeners.add(listener);
	}

	public final void removeCapturePermissionListener(final CapturePermissionAdapter listener) {
		permissionListeners.remove(listener);
	}

	public final void addHardwareRequirementListener(final HardwareRequirementAdapter listener) {
		hardwareListeners.add(listener);
	}

	public final void removeHardwareRequirementListener(final HardwareRequirementAdapter listener) {
		hardwareListeners.remove(listener);
	}

	/**
	 * Makes the resources database ready, which the capture reads.
	 */
	public void initialize() {
		CommonLibraryDepInjector.init(requireContext().getApplicationContext());
	}

	/**
	 * The open camera; null while the fragment is paused.
	 */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * The screen size stretched to the aspect ratio of the camera preview so that it covers the
	 * screen; the screen size while no camera runs.
	 */
	public Point getCorrectedDisplaySize() {
		return correctedDisplaySize != null ? correctedDisplaySize : getDisplaySize();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PackageManager packageManager = requireContext().getPackageManager();
		requirementsMet = true;
		for (String feature : getHardwareRequirements()) {
			requirementsMet &= packageManager.hasSystemFeature(feature);
		}
		if (!requirementsMet) {
			for (HardwareRequirementAdapter listener : new ArrayList<>(hardwareListeners)) {
				listener.onHardwareRequirementsFailed(this);
			}
		}
		readConfiguration();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!requirementsMet || permissionDialog != null) {
			return;
		}
		if (missingPermissions().isEmpty()) {
			startCamera();
		} else {
			requestPermissions(getCapturePermissions(), getCapturePermissionRequestCode());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stop();
			camera = null;
		}
	}

	private List<String> missingPermissions() {
		final List<String> missing = new ArrayList<>();
		for (String permission : getCapturePermissions()) {
			if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		if (requestCode != getCapturePermissionRequestCode()) {
			return;
		}
		final List<String> missing = missingPermissions();
		final List<CapturePermissionAdapter> listeners = new ArrayList<>(permissionListeners);
		if (missing.isEmpty()) {
			for (CapturePermissionAdapter listener : listeners) {
				listener.onCapturePermissionsGranted(this);
			}
			if (isResumed()) {
				startCamera();
			}
			return;
		}
		for (CapturePermissionAdapter listener : listeners) {
			listener.onCapturePermissionsDenied(this);
			for (String permission : missing) {
				listener.onCapturePermissionDenied(this, permission);
			}
		}
		showPermissionDialog();
	}

	/**
	 * Accepting asks for the permissions again; denying leaves the decision to the dialog
	 * listener.
	 */
	private void showPermissionDialog() {
		final CapturePermissionDialogListener listener = createCapturePermissionDialogListener();
		final AlertDialog dialog = createPermissionDialogBuilder()
				.setCancelable(false)
				.setPositiveButton(getCapturePermissionDialogPositiveButtonText(), (d, which) -> {
					permissionDialog = null;
					if (listener != null) {
						listener.onClickCapturePermissionsAccepted((AlertDialog) d);
					}
					requestPermissions(getCapturePermissions(), getCapturePermissionRequestCode());
				})
				.setNegativeButton(getCapturePermissionDialogNegativeButtonText(), (d, which) -> {
					if (listener != null) {
						listener.onClickCapturePermissionsDenied((AlertDialog) d);
					}
				})
				.create();
		if (listener != null) {
			dialog.setOnShowListener(d -> listener.onCapturePermissionsShow(dialog));
		}
		permissionDialog = dialog;
		dialog.show();
	}

	private void startCamera() {
		final CameraQuery query = new CameraQuery();
		setCameraQueryArguments(query);
		try {
			camera = Camera.open(requireContext(), query);
		} catch (CameraException e) {
			notifyException(e);
			return;
		}
		final CameraListener listener = getCameraListener();
		if (listener != null) {
			camera.addCameraListener(listener);
		}
		refreshPreview(null);
		camera.start();
	}

	/**
	 * Restarts the camera preview, then calls onCameraReady with the action.
	 */
	public void restartCamera(final CameraAction action) {
		if (camera != null) {
			camera.restartPreview(success -> onCameraReady(action));
		}
	}

	/**
	 * The next preview frame goes to the camera listeners (the preview is pulled frame by frame).
	 */
	public void requestFrame() {
		if (camera != null) {
			camera.requestFrame();
		}
	}

	/**
	 * Sizes the preview surface to the corrected display size for the camera's current preview
	 * resolution, then runs the task, on the main thread.
	 */
	public void refreshPreview(final Runnable after) {
		if (camera != null) {
			final Resolution preview = camera.getProperties().getPreviewResolution();
			final Point display = getDisplaySize();
			// resolutions are given along the sensor's long side
			final boolean portrait = display.y > display.x;
			final double width = portrait ? preview.height : preview.width;
			final double height = portrait ? preview.width : preview.height;
			if (width > 0 && height > 0) {
				final double scale = Math.max(display.x / width, display.y / height);
				correctedDisplaySize = new Point((int) Math.round(width * scale), (int) Math.round(height * scale));
			}
		}
		runOnUiThread(() -> {
			final View surface = getPreviewSurface();
			if (surface != null && surface.getLayoutParams() != null) {
				final ViewGroup.LayoutParams params = surface.getLayoutParams();
				params.width = getCorrectedDisplaySize().x;
				params.height = getCorrectedDisplaySize().y;
				surface.setLayoutParams(params);
			}
			if (after != null) {
				after.run();
			}
		});
	}

	/**
	 * Shows the dialog. Unless the style is "white", its window is placed over the region, which
	 * is given in the coordinates of a view laid out with the layout params (as the capture
	 * screen's corrected view).
	 */
	public void showDialogAt(final FrameLayout.LayoutParams layoutParams, final Dialog dialog, final String style,
			final Rect region) {
		final Window window = dialog.getWindow();
		if (window != null && region != null && !"white".equalsIgnoreCase(style)) {
			final WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.gravity = Gravity.TOP | Gravity.START;
			attributes.x = region.left + layoutParams.leftMargin;
			attributes.y = region.top + layoutParams.topMargin;
			attributes.width = region.width();
			window.setAttributes(attributes);
		}
		dialog.show();
	}
}

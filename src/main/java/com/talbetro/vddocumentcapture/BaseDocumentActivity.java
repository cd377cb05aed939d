package com.talbetro.vddocumentcapture;

import android.content.pm.ActivityInfo;

import com.talbetro.vddocumentcapture.config.VDDocumentConfiguration;
import com.talbetro.vddocumentcapture.model.DocumentClassificationViewModel;
import com.zenratro.activity.DasActivity;
import com.zenratro.display.DisplayOrientation;

/**
 * Represents the base activity to perform documents capture
 */
public abstract class BaseDocumentActivity extends DasActivity {

	/**
	 * Registered in the constructor so the listener exists before any lifecycle callback runs.
	 */
	public BaseDocumentActivity() {
		addActivityLifecycleListener(new OrientationLifecycleListener(this));
	}

	@Override
	public final Class getViewModelClass() {
		return DocumentClassificationViewModel.class;
	}

	@Override
	public final Class getConfigurationClass() {
		return VDDocumentConfiguration.class;
	}

	/**
	 * Applies correct orientation to the activity and the viewModel
	 */
	public final void applyOrientation() {
		// The view model is updated before the activity orientation is requested. Any result other
		// than PORTRAIT locks the activity to landscape. The cast relies on viewModel being a
		// DocumentClassificationViewModel.
		final DisplayOrientation orientation = computeOrientation();

		((DocumentClassificationViewModel) viewModel).setDisplayOrientation(orientation);
		setRequestedOrientation((orientation == DisplayOrientation.PORTRAIT)
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Discerns if the activity will be in portrait or landscape mode.
	 */
	public abstract DisplayOrientation computeOrientation();
}

package com.talbetro.vddocumentcapture;

import android.content.Intent;

import com.talbetro.vddocumentcapture.config.VDDocumentConfiguration;
import com.talbetro.vddocumentcapture.model.DocumentClassificationViewModel;
import com.zenratro.fragment.DasFragment;

/**
 * Base of the document capture's screens that use no camera: the configuration and view model of
 * the capture activity.
 */
public abstract class VDBaseFragment extends DasFragment<VDDocumentConfiguration, DocumentClassificationViewModel> {

	@Override
	public Class<? extends VDDocumentConfiguration> getConfigurationClass() {
		return VDDocumentConfiguration.class;
	}

	@Override
	public Class<? extends DocumentClassificationViewModel> getViewModelClass() {
		return DocumentClassificationViewModel.class;
	}

	/**
	 * Sends the intent, then runs the next step (such as closing the screen).
	 */
	public void broadcastIntent(final Intent intent, final Runnable after) {
		broadcastIntent(intent);
		after.run();
	}
}

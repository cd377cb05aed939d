/*
 * Passes broadcasts from the capture screens on to the static state of VDDocumentCapture, choosing
 * a branch by the intent action. A finished tutorial starts document classification if the SDK is
 * still started, while an unfinished tutorial or a finishSdk action ends the SDK. An imageCapture
 * action reads the saved image file, passes it to the delegate twice and then deletes it. A
 * timeWithoutCapture action passes the seconds and capture type to the delegate. Any other action
 * does nothing.
 */
package com.talbetro.vddocumentcapture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbetro.vddocumentcapture.other.VDDocument;
import com.talbetro.vddocumentcapture.other.VDEnums;
import com.zenratro.config.Configuration;
import com.zenratro.log.Log;
import com.zenratro.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class VDDocumentCaptureReceiver extends BroadcastReceiver {

    /**
     * The configuration is handed on when document classification is started.
     */
    public final Configuration configuration;

    public VDDocumentCaptureReceiver(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.zenratro.documentCapture.documentTutorialFragment.tutorialFinished":
                // The extra defaults to true, so a broadcast without it counts as a finished
                // tutorial.
                boolean tutorialFinished = intent.getBooleanExtra("com.zenratro.documentCapture.documentTutorialFragment.tutorialFinished",
                        true);
                if (tutorialFinished) {
                    // If the SDK is no longer started, a finished tutorial does nothing.
                    if (VDDocumentCapture.isStarted()) {
                        DocumentCaptureActivity.startDocumentClassification(context, configuration,
                                VDDocumentCapture.mDocuments);
                    }
                } else {
                    // Finish SDK
                    VDDocumentCapture.finishSdk(context, false);
                }
                break;

            case "com.zenratro.documentCapture.documentClassificationActivity.finishSdk":
                // The extra's boolean is passed straight to finishSdk and defaults to false when
                // it is missing.
                VDDocumentCapture.finishSdk(context,
                        intent.getBooleanExtra("com.zenratro.documentCapture.documentClassificationActivity.finishSdk", false));
                break;

            case "com.zenratro.documentCapture.documentClassificationActivity.imageCapture":
                String imagePath = intent.getStringExtra(
                        "com.zenratro.documentCapture.documentClassificationActivity.imageCapture");
                // getSerializableExtra returns null when the type extra is missing, and that null
                // reaches the delegate unchanged.
                VDEnums.VDCaptureType captureType = (VDEnums.VDCaptureType) intent.getSerializableExtra(
                        "com.zenratro.documentCapture.documentClassificationActivity.imageCapture.type");
                ArrayList<String> documentIDs = intent.getStringArrayListExtra(
                        "com.zenratro.documentCapture.documentClassificationActivity.imageCapture.documents");
                @SuppressWarnings("ConstantConditions")
                List<VDEnums.VDDocumentType> vdDocumentTypes = VDDocumentCapture.parseIDToEnumList(context, documentIDs);

                @SuppressWarnings("ConstantConditions")
                List<VDDocument> vdDocuments = VDDocumentCapture.parseIDToVDDocumentList(context, documentIDs);

                // The extra defaults to false, so without it the image is reported through the
                // full-capture callbacks, not the cut ones.
                boolean isCut = intent.getBooleanExtra("com.zenratro.documentCapture.documentClassificationActivity.imageCapture.cut",
                        false);

                File imageFile = new File(imagePath);
                // A missing file calls no delegate method. Whatever happens, the finally block
                // still deletes the file.
                try {
                    if (imageFile.exists()) {
                        byte[] image = Util.fileToByteArray(imageFile);
                        ByteArrayInputStream imageInputStream = new ByteArrayInputStream(image);
                        // Each branch calls both delegate overloads: first with a stream and the
                        // document type enums, then with the raw bytes and the VDDocument list.
                        if (isCut) {
                            VDDocumentCapture.mDelegate.VDDocumentCutCaptured(imageInputStream, captureType,
                                    vdDocumentTypes);
                            VDDocumentCapture.mDelegate.VDDocumentCutCaptured(image, captureType, vdDocuments);
                        } else {
                            VDDocumentCapture.mDelegate.VDDocumentCaptured(imageInputStream, captureType,
                                    vdDocumentTypes);
                            VDDocumentCapture.mDelegate.VDDocumentCaptured(image, captureType, vdDocuments);
                        }
                    }
                } catch (IOException exception) {
                    Log.e("VDDocumentCapture", exception);
                } finally {
                    // The file is deleted only after the delegate calls return. They were given
                    // the bytes already read into memory, not the file itself.
                    Util.deleteRecursive(imageFile);
                }

                break;
            case "com.zenratro.documentCapture.documentClassificationActivity.timeWithoutCapture":
                // The seconds default to 0 when the extra is missing.
                int seconds = intent.
                        getIntExtra(
                                "com.zenratro.documentCapture.documentClassificationActivity.timeWithoutCapture.seconds",
                                0);
                VDEnums.VDCaptureType vdCaptureType = (VDEnums.VDCaptureType) intent.getSerializableExtra(
                        "com.zenratro.documentCapture.documentClassificationActivity.timeWithoutCapture.type");
                VDDocumentCapture.mDelegate.VDTimeWithoutPhotoTaken(seconds, vdCaptureType);
                break;
        }
    }
}

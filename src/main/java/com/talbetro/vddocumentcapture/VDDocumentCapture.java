package com.talbetro.vddocumentcapture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.talbetro.vddocumentcapture.activities.LandscapeDocumentCaptureTutorialActivity;
import com.talbetro.vddocumentcapture.activities.PortraitDocumentCaptureTutorialActivity;
import com.talbetro.vddocumentcapture.config.VDDocumentConfiguration;
import com.talbetro.vddocumentcapture.other.VDDocument;
import com.talbetro.vddocumentcapture.other.VDEnums.VDCaptureType;
import com.talbetro.vddocumentcapture.other.VDEnums.VDDocumentType;
import com.talbetro.vddocumentcapture.other.VDEnums.VDDocumentTypeTravel;
import com.talbetro.vddocumentcapture.other.VDGroup;
import com.zenratro.activity.DasActivity;
import com.zenratro.config.Configuration;
import com.zenratro.config.InvalidDisplayOrientationException;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.di.CommonLibraryDepInjector;
import com.zenratro.display.DisplayOrientation;
import com.zenratro.lib.entities.resources.Document;
import com.zenratro.lifecycle.ZenratroPackageBroadcastHelper;
import com.zenratro.log.Log;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;
import com.zenratro.logger.VDLoggerException;
import com.zenratro.logger.android.AndroidLoggerFactory;
import com.zenratro.resource.LegacyIdUtil;
import com.zenratro.resource.database.IBlockingResourcesDatabase;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VDDocumentCapture {

	private static final String TAG = "VDDocumentCapture";

	public static final String FORCE_STOP = "com.zenratro.documentCapture.stopSdk";

	/**
	 * Broadcast actions the receiver listens for. They are registered on the first start and
	 * unregistered in finishSdk.
	 */
	private static final List<String> RECEIVER_LIST = Arrays.asList(
		"com.zenratro.documentCapture.documentClassificationActivity.finishSdk",
		"com.zenratro.documentCapture.documentTutorialFragment.tutorialFinished",
		"com.zenratro.documentCapture.documentClassificationActivity.timeWithoutCapture",
		"com.zenratro.documentCapture.documentClassificationActivity.imageCapture");

    /**
     * Delegate that receives success callbacks from VDDocumentCapture
     */
	static IVDDocumentCapture mDelegate = null;
    static List<String> mDocuments;

	/**
	 * Set by the first successful start and cleared by finishSdk. While it is set, later start
	 * calls only replace the delegate and launch nothing.
	 */
	private static final AtomicBoolean started = new AtomicBoolean(false);
	private static BroadcastReceiver receiver = null;

	private VDDocumentCapture() {
	}
	
	/**
	 * Inherit class must be this one. Contains all the callback needed for {@link VDDocumentCapture}
	 */
	public interface IVDDocumentCapture {	
		/**
		 * Method called after DocumentCapture has ended properly. 
		 * @param success true if successful, otherwise false.
		 */
		void VDDocumentCaptureFinished(boolean success);

		/**
		 * Method called after an image has been captured by DocumentCapture.
		 * @param inputStream	Stream containing the image captured.
		 * @param captureType	Type of the capture.
		 * @param documentList  List of captured documents.
         *
         * @deprecated Use {@link IVDDocumentCapture#VDDocumentCaptured(byte[], VDCaptureType, List)} instead
		 */
        @Deprecated
		void VDDocumentCaptured(ByteArrayInputStream inputStream, VDCaptureType captureType,
                                List<VDDocumentType> documentList);

		/**
		 * Method called after an image has been captured by DocumentCapture.
		 * @param image	Byte array containing the image captured.
		 * @param captureType	Type of the capture.
		 * @param documentList  List of captured documents.
		 */
		void VDDocumentCaptured(byte[] image, VDCaptureType captureType,
								List<VDDocument> documentList);

		/**
		 * Method called to provide the cut image of the captured document.
		 *
		 * @param inputStream	Stream containing the cut image captured.
		 * @param captureType	Type of the capture.
		 * @param documentList  List of captured documents.
		 *
		 * @deprecated Use {@link IVDDocumentCapture#VDDocumentCutCaptured(byte[], VDCaptureType, List)} instead
		 */
		@Deprecated
		void VDDocumentCutCaptured(ByteArrayInputStream inputStream, VDCaptureType captureType,
								   List<VDDocumentType> documentList);

		/**
		 * Method called to provide the cut image of the captured document.
		 *
		 * @param image			Cut image byte array
		 * @param captureType	Type of the capture.
		 * @param documentList  List of captured documents.
		 */
		@Deprecated
		void VDDocumentCutCaptured(byte[] image, VDCaptureType captureType,
								   List<VDDocument> documentList);

        /**
         * Method called if the user has been unable to take a picture for a certain time.
         * @param time	Time the user has been unable to take the shot.
         * @param type	Type of photo.
         */
		void VDTimeWithoutPhotoTaken(int time, VDCaptureType type);
	}
	
	/**
	 * Initialize the SDK with the given arguments, and starts the process.
	 *
	 * @param loadedConfig Map containing configurations from {@link Configuration} to update default configurations.
	 * @param documentIDs List containing documents to capture.
	 * @deprecated Use {@link #startWithDocumentIDs(IVDDocumentCapture, Context, List, Map)} instead of this method.
	 */
	@Deprecated
	public static void start(IVDDocumentCapture vdDocumentCaptureDelegate, 
			Context applicationContext, List<VDDocumentType> documentIDs, 
			Map<String, String> loadedConfig) {


		// An IllegalArgumentException from init is only logged, so the enum-to-ID conversion below
		// still runs. startWithDocumentIDs calls init again on a first start.
		try {
			CommonLibraryDepInjector.init(applicationContext);
		} catch (IllegalArgumentException e) {
			Log.e(TAG,e);
		}

		// Enum values with no mapped ID are dropped. If all are dropped, the empty list makes
		// startWithDocumentIDs throw.
		final List<String> documentList = parseEnumToIDlist(applicationContext, documentIDs);
		startWithDocumentIDs(vdDocumentCaptureDelegate, applicationContext, documentList, loadedConfig);
	}

	/**
	 * Initialize the SDK with the given arguments, and starts the process.
	 *
	 * @param documentIDs List containing documents to capture.
	 * @param vdDocumentCaptureDelegate
	 * @param loadedConfig Map containing configurations from {@link Configuration} to update default configurations.
	 */
	public static void startWithDocumentIDs(IVDDocumentCapture vdDocumentCaptureDelegate,
										   Context applicationContext,
										   List<String> documentIDs,
										   Map<String, String> loadedConfig) {

		if (vdDocumentCaptureDelegate == null) {
			throw new NullPointerException("Delegate must not be null");
		}
		if (applicationContext == null) {
			throw new NullPointerException("Context must not be null");
		}
		// An empty list is rejected with the same NullPointerException as a null one.
		if (documentIDs == null || documentIDs.isEmpty()) {
			throw new NullPointerException("Documents list must not be null or empty");
		}

		// Initialize delegate and Start the process after more validations
		mDelegate = vdDocumentCaptureDelegate;

		// The delegate is assigned before this check. A second call during a running session
		// therefore redirects that session's callbacks without starting a new one.
		boolean initialized = started.getAndSet(true);
		// Ensures single instance
		if (!initialized) {
			// The application context replaces whatever was passed, so the configuration, logger
			// and receiver never hold an activity.
			applicationContext = applicationContext.getApplicationContext();

			final Configuration configuration = new VDDocumentConfiguration(applicationContext.getResources());
			// A null map keeps the resource defaults. Otherwise the given keys override them.
			if (loadedConfig != null) {
				configuration.load(loadedConfig);
			}

			// Introduce custom handling if the
			// application wants to register some Logger implementation
			// and receive the incoming messages.
			startLogger(applicationContext, configuration);

			// Setup dependency injection
			CommonLibraryDepInjector.init(applicationContext);

			// Gets the list of documents that have to be passed alone and
			// discard it from the given list
			// if there is more than one document in the list.
			mDocuments = filterDocumentsThatMustBePassedAlone(applicationContext, documentIDs,
					CommonLibraryDepInjector.getBlockingResourcesDatabase());
			// Nothing is left to capture when every document must be passed alone.
			if (mDocuments.isEmpty()) {
				finishSdk(applicationContext, false);
				return;
			}

			// The receiver must be assigned before registerReceivers, which reads the static
			// field.
			receiver = createBroadcastReceiver(configuration);
			registerReceivers(applicationContext);

	    	// If "showtutorial" is missing, the error is logged and no activity is launched. The
	    	// started flag stays set until finishSdk. An invalid tutorial orientation ends the
	    	// session unsuccessfully.
	    	try {
	    		/**
	    		 * Configuration key used to show the first document tutorial activity.
	    		 */
	    		if(configuration.getBoolean("showtutorial")){

					// Any value other than PORTRAIT, including LANDSCAPE, opens the landscape
					// tutorial.
					try {
						DisplayOrientation orientation = configuration.getDisplayOrientation("tutorialscreenorientation");

						// Starts tutorial
						DasActivity.startActivity(applicationContext,
								orientation == DisplayOrientation.PORTRAIT
										? PortraitDocumentCaptureTutorialActivity.class
										: LandscapeDocumentCaptureTutorialActivity.class,
								configuration);

					} catch (InvalidDisplayOrientationException | PropertyNameNotFoundException ex) {
						Log.e(TAG, ex);
						finishSdk(applicationContext, false);
					}
				} else {
					// Starts Document Classification Activity
					DocumentCaptureActivity.startDocumentClassification(applicationContext, configuration, mDocuments);
				}
			} catch (PropertyNameNotFoundException e) {
	    		Log.e(TAG, e);    		
	    	}
		}
	}

	/**
	 * Initialize the SDK with the given arguments, and starts the process.
	 *
	 * @param documentIDs List containing documents to capture.
	 * @deprecated Use {@link #startWithDocumentIDs(IVDDocumentCapture, Context, List, Map)} instead of this method.
	 */
	@Deprecated
	public static void start(@NonNull IVDDocumentCapture vdDocumentCaptureDelegate,
                             @NonNull Context applicationContext,
                             @NonNull List<VDDocumentType> documentIDs) {

		try {
			CommonLibraryDepInjector.init(applicationContext);
		} catch (IllegalArgumentException e) {
            Log.e(TAG,e);
        }

        // Same conversion as the other deprecated overload, with no configuration, so resource
        // defaults apply.
        final List<String> documentList = parseEnumToIDlist(applicationContext, documentIDs);
		startWithDocumentIDs(vdDocumentCaptureDelegate, applicationContext, documentList, null);
	}

    /**
     * mDocuments is the SDK's own copy of the caller's list, so clearing it leaves the caller's
     * list as it was.
     */
    private static void cleanPrivateVariables() {
        mDelegate = null;
        receiver = null;
        if (mDocuments != null) {
            try {
                mDocuments.clear();
            } catch (UnsupportedOperationException e) {
                // this list can be immutable
            }
            mDocuments = null;
        }
	}
	
	/**
	 * Builds a fresh configuration from resources. The keys reflect the defaults, not any map
	 * passed to start.
	 */
	public static ArrayList<String> getConfigurationKeys(Context applicationContext){
		return new VDDocumentConfiguration(applicationContext.getResources()).getKeys();
	}
	
	public static String getVersion() {
        return "4.22.0";
	}

    /**
     * Creates the {@link BroadcastReceiver} of DocumentCapture execution.
     * @return	BroadcastReceiver used to know events such as finish SDK or errors.
     */
	private static BroadcastReceiver createBroadcastReceiver(final Configuration configuration) {
		return new VDDocumentCaptureReceiver(configuration);
	}

	/**
	 * Parses the given document IDs to have only the documents that can be passed together.
	 * @param applicationContext
	 * @param documentIDs
	 * @param resourcesDatabase
	 * @return
	 */
	private static List<String> filterDocumentsThatMustBePassedAlone(Context applicationContext,
																	 List<String> documentIDs,
																	 IBlockingResourcesDatabase resourcesDatabase) {
		// There is at most one element
		if (documentIDs.size() <= 1) {
			// A copy is returned and no database lookup happens. A single must-be-passed-alone
			// document is therefore kept.
			return new ArrayList<>(documentIDs);
		}

		// Example: for [A, B, C] where B must be passed alone, the result is [A, C]. The result
		// can be empty if every document must be passed alone.
		final List<String> filteredDocumentIDs = new ArrayList<>();
		for (String docId : documentIDs) {
			final Document document = resourcesDatabase.getDocumentById(docId);
			// IDs missing from the database are kept.
			final boolean isMustBePassedAlone = document != null && document.getMustBePasseAlone();
			if (isMustBePassedAlone) {
				Log.e(TAG,"Document %s must be passed alone and it will be removed", docId);
				continue;
			}

			filteredDocumentIDs.add(docId);
		}

		return filteredDocumentIDs;
	}

	/**
	 * Cleans the necessary data and shutdowns the process of DocumentCapture when a success or
	 * failure happens.
	 * @param context
	 * @param result
	 */
	static void finishSdk(Context context, boolean result) {
		// getAndSet(false) lets only the first finish call proceed. Repeated calls from stop and
		// from the receiver return here.
		final boolean alreadyStarted = started.getAndSet(false);

		if (alreadyStarted) {
			// Unregister receiver if there is one.
			if (receiver != null)  {
				ZenratroPackageBroadcastHelper.INSTANCE.unregister(context, receiver);
			}
		} else {
			return;
		}

        // The session ends and the delegate is notified before cleanPrivateVariables runs.
        // Cleaning first would leave mDelegate null at the callback.
        VDLogger.log(Logger.Tag.FINISH_SDK, "Successfully: %b", result);
        VDLogger.endSession(result);

		// Notify delegate about the finish of the process and the result.
        mDelegate.VDDocumentCaptureFinished(result);
		cleanPrivateVariables();
	}

	/**
	 * Gets a map containing countries as key and a list of Document IDs as values.
	 * @param context
	 * @return
	 */
	public static Map<String, List<String>> getCountryDocuments(Context context) {
		// An init failure is only logged, and the database is queried anyway.
		try {
			CommonLibraryDepInjector.init(context);
		} catch (IllegalArgumentException e) {
			Log.e(TAG,e);
		}
		return CommonLibraryDepInjector.getBlockingResourcesDatabase().getDocumentIdsByCountryMap();
	}

	/**
	 * If there is any instance running of DocumentCapture this method will return true, otherwise
	 * will return false.
	 * @return	true if it exists any instance running. Otherwise for the opposite.
	 */
	public static boolean isStarted() {
		return started.get();
	}

	/**
	 * The Android logger is always added. A custom factory is added only for a non-empty class
	 * name. Failures are logged and the start continues.
	 */
	private static void startLogger(Context context, Configuration configuration) {
		try {
			// Always add android Logger
			VDLogger.addLogger(AndroidLoggerFactory.class);
			// Add custom logger factory if there is one setted
			final String customLoggerFactoryClass = configuration.getString("loggerfactoryclass");
			if (customLoggerFactoryClass != null && !customLoggerFactoryClass.isEmpty()) {
				VDLogger.addLogger(customLoggerFactoryClass);
			}

			VDLogger.startSession(context);
		} catch (PropertyNameNotFoundException | VDLoggerException e) {
			Log.e(TAG, e);
		}
	}

    /**
     * Parses from list of enums to list of document ids.
     * @param documentIDs
     * @return
     */
	private static List<String> parseEnumToIDlist(Context context, List<VDDocumentType> documentIDs) {
        List<String> stringDocumentList = new ArrayList<>();

        for (VDDocumentType documentType : documentIDs) {
            // Lookup uses the enum's legacy ordinal. Ordinals without a document ID are skipped,
            // so the output can be shorter than the input.
            final String documentId = LegacyIdUtil.getDocumentIdFromLegacyId(documentType.getOrdinal());
            if(documentId != null) {
                stringDocumentList.add(documentId);
            }
        }

        return stringDocumentList;
    }

    /**
     * Parses from IDs to enums
     * @param applicationContext
     * @param mDocuments
     * @return
     */
    static List<VDDocumentType> parseIDToEnumList(Context applicationContext, List<String> mDocuments) {
        // The output has one entry per input ID, in order. IDs with no legacy ID become
        // VD_ERROR_DOCUMENT.
        List<VDDocumentType> mDocumentTypes = new ArrayList<>();
        for (String mDocument : mDocuments) {
        	// Gets legacy Id
        	final Integer legacyId = LegacyIdUtil.getLegacyIdFromDocumentId(mDocument);
        	if (legacyId != null) {
        		mDocumentTypes.add(VDDocumentType.fromInt(legacyId));
        	} else {
        		mDocumentTypes.add(VDDocumentType.VD_ERROR_DOCUMENT);
        	}
        }
        return mDocumentTypes;
    }

	/**
	 * Parses from IDs to VDDocument list
	 * @param applicationContext
	 * @param mDocuments
	 * @return
	 */
	static List<VDDocument> parseIDToVDDocumentList(Context applicationContext, List<String> mDocuments) {
		// Every input ID yields one VDDocument. IDs absent from the database become a placeholder
		// marked VD_ERROR_DOCUMENT with both faces set.
		final IBlockingResourcesDatabase db = CommonLibraryDepInjector.getBlockingResourcesDatabase();


		List<VDDocument> mDocumentTypes = new ArrayList<>();
		for (String mDocument : mDocuments) {
			final Document document = db.getDocumentById(mDocument);
			if (document != null) {
				final VDDocument vdDocument = new VDDocument();
				vdDocument.setDocumentType(VDDocumentTypeTravel.TD1);
				vdDocument.setGroup(VDGroup.VDGroupFromIsoCode(document.getCountryIsoCode()));
				// Each face flag is true only when the database holds that face.
				vdDocument.setObverse(document.getObverse() != null);
				vdDocument.setReverse(document.getReverse() != null);
				// When no legacy ID exists, the document enum is left unset.
				final Integer legacyId = LegacyIdUtil.getLegacyIdFromDocumentId(mDocument);
				if (legacyId != null) {
					vdDocument.setDocumentEnum(VDDocumentType.fromInt(legacyId));
				}

				// Long type words are abbreviated. For example, an ID containing "IDCard" is named
				// with "ID", and "DrivingLicense" becomes "DL".
				vdDocument.setName(document.getId()
						.replaceAll("DrivingLicense", "DL")
						.replaceAll("IDCard", "ID")
						.replaceAll("ResidencePermit", "RP")
				);

				// Sets ID
				vdDocument.setID(mDocument);
				mDocumentTypes.add(vdDocument);
			}  else { // If document Id is not found, set tag not supported document
				final VDDocument vdDocument = new VDDocument();
				vdDocument.setDocumentType(VDDocumentTypeTravel.TD1);
				vdDocument.setGroup(VDGroup.VDGroupFromIsoCode(null));
				vdDocument.setObverse(true);
				vdDocument.setReverse(true);
				vdDocument.setDocumentEnum(VDDocumentType.VD_ERROR_DOCUMENT);
				vdDocument.setID(mDocument);
				mDocumentTypes.add(vdDocument);
			}
		}
		return mDocumentTypes;
	}

	private static void registerReceivers(Context applicationContext) {
		ZenratroPackageBroadcastHelper.INSTANCE.register( applicationContext, receiver, RECEIVER_LIST);
	}

	/**
	 * Stops the DocumentCapture if it is started, and notifies the delegate the failure.
	 * @param applicationContext
	 */
	public static void stop(Context applicationContext) {
		// Does nothing when not started. Otherwise the FORCE_STOP broadcast goes out before
		// finishSdk unregisters the receiver and reports failure to the delegate.
		if (isStarted()) {
			// Sends an intent to notify local receiver about
			// the SDK should stop.
			final Intent stopIntent = new Intent(VDDocumentCapture.FORCE_STOP);
			ZenratroPackageBroadcastHelper.INSTANCE.send(applicationContext, stopIntent);

			// Finishes property the SDK.
			finishSdk(applicationContext, false);
		}
	}
}

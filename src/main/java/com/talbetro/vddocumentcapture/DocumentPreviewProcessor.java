/*
 * Runs document detection on camera preview frames and moves the capture through its states.
 * handleCapture is the entry for each frame: it waits for any document, then measures fps, then
 * runs full sequential detection and pushes the results to the controller and overlay.
 * updateVectorSpace must run before detect, because detect reads the viewport and reference
 * rectangles that it caches. After a flash frame is saved, captureCenteredFlashFrame checks for a
 * centered flash, re-encodes the frame to JPEG and reapplies camera parameters before the obverse
 * is processed.
 */
package com.talbetro.vddocumentcapture;

import android.graphics.Point;
import android.graphics.Rect;

import com.zenratro.bidicode.BidiCodeManager;
import com.zenratro.camera.Camera;
import com.zenratro.camera.parameter.Parameter;
import com.zenratro.camera.parameter.ParametersBuilder;
import com.zenratro.camera.picture.Picture;
import com.zenratro.camera.picture.SimplePictureFactory;
import com.zenratro.camera.resolution.Resolution;
import com.zenratro.config.Configuration;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.detect.Request;
import com.zenratro.detect.obj.ObjectDetector;
import com.zenratro.detect.sequence.SequentialDetectionResult;
import com.zenratro.detect.spatial.SpatialDetectionResult;
import com.zenratro.graphics.Dimension;
import com.zenratro.graphics.Frame;
import com.zenratro.graphics.ImageEncoding;
import com.zenratro.graphics.ImageUtils;
import com.zenratro.log.Log;
import com.zenratro.logger.Logger;
import com.zenratro.logger.VDLogger;
import com.zenratro.math.geometry.Matrix;
import com.zenratro.math.geometry.Rectangle;
import com.zenratro.math.geometry.VectorSpace;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DocumentPreviewProcessor extends DocumentDetectionBase
{

	/**
	 * Shared with the constructor's caller. It is set true once a sequential detection result has
	 * been reported.
	 */
	public final AtomicBoolean progressReported;

	/**
	 * True when the configured priority equals capture, ignoring case. It is passed to detect as
	 * rectangle help.
	 */
	public boolean priorityCapture;

	/**
	 * Shared flag, read on each detect call, that picks one of the two advanced detectors.
	 */
	public final AtomicBoolean useAlternateDetector;


	public ObjectDetector sequenceDetector;


	/**
	 * Set from brightshelp. It is passed as light-blob help only in document-detecting states.
	 */
	public boolean brightsHelp;

	/**
	 * Cached coordinate spaces, rebuilt by updateVectorSpace only when an input rectangle changes.
	 * The field is volatile so a thread reading it sees the latest instance.
	 */
	public volatile VectorSpace vectorSpace = null;

	/**
	 * Shared like progressReported and set true at the same point.
	 */
	public final AtomicBoolean candidateReported;

	/**
	 * Detector chosen by the most recent detect call. captureCenteredFlashFrame reuses it, so
	 * detect must have run first.
	 */
	public ObjectDetector currentDetector;

	/**
	 * Reference object mapped into viewfinder space. It is written together with viewportRect by
	 * updateVectorSpace, read by detect, and null until the first update.
	 */
	public volatile Rectangle referenceRect = null;

	public BidiCodeManager bidiCodeManager;

	public boolean captureBrightsDetectionEnabled;


	/**
	 * When false, detect always uses imageDocumentAnalyzer.
	 */
	public boolean advancedDetectionEnabled;

	/**
	 * Viewfinder rectangle mapped into viewfinder space, kept and read in the same way as
	 * referenceRect.
	 */
	public volatile Rectangle viewportRect = null;

	public DocumentPreviewProcessor(
			final DocumentCaptureFragment controller,
			final CaptureHost host,
			final AtomicBoolean processing,
			final AtomicBoolean alternativeDetection,
			final AtomicBoolean progressSent,
			final AtomicBoolean candidateSent)
	{
		// The three AtomicBooleans are stored as references, so the caller and this processor read
		// and write the same flags.
		super(controller, host, processing);
		this.useAlternateDetector = alternativeDetection;
		this.progressReported = progressSent;
		this.candidateReported = candidateSent;
	}

	/**
	 * Reads the detection and camera settings in order. A missing property throws
	 * PropertyNameNotFoundException: the fields read before it keep their new values and the rest
	 * keep their old ones.
	 */
	public final void loadConfiguration(final Configuration configuration)
			throws PropertyNameNotFoundException
	{
		this.captureBrightsDetectionEnabled = configuration.getBoolean("capturebrightsdetectionenabled");
		this.brightsHelp = configuration.getBoolean("brightshelp");
		// The comparison ignores case, so CAPTURE or Capture also select capture priority.
		this.priorityCapture = configuration.getString("priority").equalsIgnoreCase("capture");
		this.advancedDetectionEnabled = configuration.getBoolean("advanceddetectionenabled");
		configuration.getBoolean("advanceddetectiondeferred");
		// Front facing is chosen by a case-insensitive match on front; any other value counts as
		// not front facing.
		frontFacing = configuration.getString("facing").equalsIgnoreCase("front");
		onPictureVibration = configuration.getBoolean("onpicturevibration");
		megapixels = configuration.getDouble("megapixels");
		showDocument = configuration.getBoolean("showdocument");
		this.advancedDetectionEnabled = configuration.getBoolean("advanceddetectionenabled");
	}

	/**
	 * rectangleHelp enables rectangle help and lightBlobHelp enables light-blob detection. The
	 * detector chosen here is kept in currentDetector for later calls.
	 */
	public final SequentialDetectionResult detect(
			Picture photograph, final boolean rectangleHelp, final boolean lightBlobHelp)
	{
		SequentialDetectionResult result;

		// The shared flag is read once per call; another thread may change it between frames.
		final boolean useAlternateAdvancedDetector = this.useAlternateDetector.get();

		// With advanced detection on, the shared flag selects smartDocumentAnalyzer when true and
		// anyDocumentAnalyzer when false.
		if (this.advancedDetectionEnabled)
		{
			this.currentDetector =
					useAlternateAdvancedDetector ? this.smartDocumentAnalyzer : this.anyDocumentAnalyzer;
		}
		else
		{
			this.currentDetector = this.imageDocumentAnalyzer;
		}

		final Frame frame = photograph.toFrame();
		final List<String> objectIdentifiers = ((DocumentCaptureFragment) this.host).documents.clone();

		// The request uses the cached viewportRect and referenceRect, so updateVectorSpace must
		// already have run for this frame size. Mirroring is requested only for non-YUV frames
		// from a front camera.
		final Request request = new Request.Builder().frame(frame).viewport(this.viewportRect)
				.referenceObject(this.referenceRect).objectIdentifiers(objectIdentifiers)
				.detectLightBlobs(lightBlobHelp).rectangleHelp(rectangleHelp).mirrored(
						frame.getEncoding() != ImageEncoding.YUV
								&& this.camera.getFacing() == Camera.Facing.FRONT).build();

		// The cast requires each of the three detectors to return a SequentialDetectionResult.
		result = (SequentialDetectionResult) this.currentDetector.request(request);

		return result;
	}

	/**
	 * Synchronized so that two frames cannot rebuild vectorSpace and the cached rectangles at the
	 * same time.
	 */
	public final synchronized VectorSpace updateVectorSpace(final Dimension frameDimensions)
	{
		final Point screenSize = this.controller.getCorrectedDisplaySize();

		final Rectangle frameRect = Rectangle.from(frameDimensions.toPoint().toPoint());
		final Rectangle referenceObjectRect = Rectangle.from(this.controller.referenceRegion);
		final Rectangle screenRect = Rectangle.from(screenSize);

		// Rebuild the coordinate spaces only when frame, reference object or viewfinder changed
		if (this.vectorSpace == null || !this.vectorSpace.getFrame().equals(frameRect)
		        || !this.vectorSpace.getReferenceObject().equals(referenceObjectRect)
		        || !this.vectorSpace.getViewfinder().equals(screenRect))
		{
			this.vectorSpace =
					new VectorSpace.Builder().frame(frameRect).viewfinder(screenRect)
							.referenceObject(referenceObjectRect).build();

			final Matrix viewfinderSpace = this.vectorSpace.viewfinderSpace();

			// Both cached rectangles are mapped by the same viewfinder-space matrix, and detect
			// sends them with its requests.
			this.viewportRect = this.vectorSpace.getViewfinder().times(viewfinderSpace);
			this.referenceRect = this.vectorSpace.getReferenceObject().times(viewfinderSpace);
		}

		// When nothing changed, the cached instance is returned as is, so callers can call this on
		// every frame.
		return this.vectorSpace;
	}

	/**
	 * Checks a frame taken with flash for a centered flash. If the frame is accepted, it is saved
	 * as JPEG and the camera parameters are reapplied with an action that continues to obverse
	 * processing. It uses currentDetector, so detect must have run before.
	 */
	public final void captureCenteredFlashFrame(
			Picture photograph, final boolean cameraOpened)
	{
		final Frame frame = photograph.toFrame();
		final Resolution pictureDimensions = photograph.getResolution();
		final List<String> objectIdentifiers = ((DocumentCaptureFragment) this.host).documents.clone();

		// Unlike detect, this takes the rectangles from the returned space into locals instead of
		// reading the cached fields.
		final VectorSpace vectorSpace = updateVectorSpace(frame.getDimensions());

		final Matrix viewfinderSpace = vectorSpace.viewfinderSpace();
		final Rectangle viewportRect = vectorSpace.getViewfinder().times(viewfinderSpace);
		final Rectangle referenceRect = vectorSpace.getReferenceObject().times(viewfinderSpace);

		final boolean mirrored =
		        frame.getEncoding() != ImageEncoding.YUV
				        && this.camera.getFacing() == Camera.Facing.FRONT;

		// Only flash detection is requested here; rectangle help and light-blob help are not set.
		final Request request =
		        new Request.Builder()
				        .frame(frame)
				        .viewport(viewportRect)
				        .referenceObject(referenceRect)
				        .objectIdentifiers(objectIdentifiers)
				        .mirrored(mirrored)
				        .detectCameraFlash(true)
				        .build();

		SequentialDetectionResult result;

		try
		{
			result = (SequentialDetectionResult) this.currentDetector.request(request);
		}
		catch (final Exception exception)
		{
			Log.e("DocumentPreviewProcessor", exception);

			// Without a result the flash cannot be checked, so the user is asked to repeat.
			((DocumentCaptureFragment) this.host).showRepeatNoFlashAlertAsync();
			return;
		}

		final boolean centeredFlash = result.getSpatialDetectionResult().getCameraFlashDetected();

		VDLogger.log(Logger.Tag.PICTURE_HAS_CENTERED_FLASH, "There is a centered flash: " + centeredFlash);

		final DocumentCaptureFragment controller = (DocumentCaptureFragment) this.host;

		// The repeat alert is shown only when a reference region exists, flash is required and no
		// centered flash was found. Without a reference region, or when flash is not required, the
		// frame is always saved.
		if (controller.referenceRegion != null && !centeredFlash
				&& controller.flashRequired)
		{
			controller.showRepeatNoFlashAlertAsync();
		}
		else
		{
			VDLogger.log(Logger.Tag.FRAME_WITH_FLASH_SAVED, "Saving frame of dimensions %dx%d with flash",
					pictureDimensions.width, pictureDimensions.height);

			final ByteBuffer frameData = frame.getData();
			// Both buffers hold 4 bytes per pixel. For 1920x1080, each is 4 x 1920 x 1080 =
			// 8,294,400 bytes, so the JPEG buffer is as large as the whole BGRA image.
			final ByteBuffer bgraBuffer =
					ByteBuffer.allocateDirect(4 * pictureDimensions.width * pictureDimensions.height);
			final ByteBuffer jpgBuffer =
					ByteBuffer.allocateDirect(4 * pictureDimensions.width * pictureDimensions.height);

			final ImageUtils imageUtils = new ImageUtils();
			// The frame data is treated as YUV: it is converted to BGRA, and the BGRA buffer is
			// then compressed into jpgBuffer.
			imageUtils.convertYuvToBgra(frameData, bgraBuffer, pictureDimensions.width,
					pictureDimensions.height);
			imageUtils.compressJpeg(bgraBuffer, jpgBuffer, pictureDimensions.width,
					pictureDimensions.height);

			final SimplePictureFactory pictureFactory = new SimplePictureFactory();

			// The photograph parameter is replaced by a picture built from the JPEG buffer, using
			// the same mirrored flag that was sent with the detection request.
			photograph =
					pictureFactory.create(jpgBuffer, pictureDimensions, 0, false, mirrored);

			final SpatialDetectionResult spatialDetectionResult =
					result.getSpatialDetectionResult();

			final FlashCaptureCameraAction action =
					new FlashCaptureCameraAction(this, photograph, spatialDetectionResult);

			final ClosestPreviewResolutionStrategy strategy =
					new ClosestPreviewResolutionStrategy();

			// Builds camera parameters from the preview selection strategy and
			// preferredPreviewResolution. The builder then reports the preview and picture
			// resolutions it picked.
			final ParametersBuilder parametersBuilder =
					this.camera.createParametersBuilder().setPreviewResolutionSelectionStrategy(strategy)
							.setPreferredPreviewResolution(preferredPreviewResolution).build();

			final Resolution newPreviewResolution = parametersBuilder.getSelectedPreviewResolution();
			final Resolution newPictureResolution = parametersBuilder.getSelectedPictureResolution();

			// The stored resolutions are replaced and logged only when a picked format differs
			// from the current one.
			if (!newPreviewResolution.isEqualFormat(this.previewResolution)
					|| !newPictureResolution.isEqualFormat(this.pictureResolution))
			{
				this.pictureResolution = newPictureResolution;
				this.previewResolution = newPreviewResolution;

				VDLogger.log(Logger.Tag.OPEN_CAMERA, "Preview size: %dx%d; Capture size: %dx%d",
						newPreviewResolution.width, previewResolution.height, newPictureResolution.width,
						pictureResolution.height);
			}

			// The action built above goes to apply. Its execute discards dialogs and schedules
			// obverse processing of the JPEG picture.
			parametersBuilder.apply(action);
		}
	}

	/**
	 * Dispatches one frame by capture state: either the flash-save state or one of three
	 * preview-processing states. Any other state does nothing beyond marking the frame handled.
	 */
	@Override
	public final void handleCapture(final Picture photograph, final CaptureState captureState)
	{
		// Set before any branch, so the frame counts as handled even when a branch returns early
		// after a detection error.
		this.frameHandled.set(true);

		// The state is set to FRAME_SAVED before the flash is switched off. The photograph passed
		// in is then analysed from the flash-mode callback.
		if (captureState == CaptureState.SAVING_FRAME_WITH_FLASH)
		{
			((DocumentCaptureFragment) this.host).setCaptureState(CaptureState.FRAME_SAVED);

			this.setFlashMode(
					Parameter.FlashMode.OFF, (cameraOpened) -> captureCenteredFlashFrame(photograph, cameraOpened));
		}
		else if (captureState.processesPreview)
		{
			// Uses anyDocumentDetector to wait for a first candidate before FPS calculation starts.
			// If there is no candidate, the state is unchanged.
			if (captureState == CaptureState.AWAIT_DOCUMENT)
			{
				final Frame frame = photograph.toFrame();
				final List<String> objectIdentifiers = ((DocumentCaptureFragment) this.host).documents.clone();

				final VectorSpace vectorSpace = updateVectorSpace(frame.getDimensions());

				final Matrix viewfinderSpace = vectorSpace.viewfinderSpace();
				final Rectangle viewportRect = vectorSpace.getViewfinder().times(viewfinderSpace);
				final Rectangle referenceRect = vectorSpace.getReferenceObject().times(viewfinderSpace);

				final boolean mirrored =
						frame.getEncoding() != ImageEncoding.YUV
								&& this.camera.getFacing() == Camera.Facing.FRONT;

				final Request request = new Request.Builder().frame(frame).viewport(viewportRect)
						.referenceObject(referenceRect).objectIdentifiers(objectIdentifiers).mirrored(
								mirrored).build();

				// If the detector throws, the frame is skipped and the state is left unchanged.
				SpatialDetectionResult result = null;

				try
				{
					result = (SpatialDetectionResult) this.anyDocumentDetector.request(request);
				}
				catch (final Exception exception)
				{
					Log.e("DocumentPreviewProcessor", exception);
					return;
				}

				final boolean candidateDetected = result.getCandidate().isNotEmpty();

				if (candidateDetected)
				{
					((DocumentCaptureFragment) this.host).setCaptureState(CaptureState.CALCULATING_FPS);
				}
			}
			else if (captureState == CaptureState.CALCULATING_FPS)
			{
				// In this state detection only measures fps and warms up the detector, so
				// light-blob help is always off.
				final boolean rectangleHelp = this.priorityCapture;

				// A state with no detection step skips the frame.
				if (captureState.detectionStep != null)
				{
					updateVectorSpace(photograph.toFrame().getDimensions());

					try
					{
						final SequentialDetectionResult sequentialResult =
								detect(photograph, rectangleHelp, false);

						final double fps = sequentialResult.getFps();

						this.controller.setFps(fps);

						if (sequentialResult.getWarmupComplete())
						{
							this.controller.notifyWarmupComplete();
						}
					}
					catch (final Exception exception)
					{
						Log.e("DocumentPreviewProcessor", exception);
					}
				}
			}
			else if (captureState.detectsDocument)
			{
				final boolean rectangleHelp = this.priorityCapture;
				final boolean lightBlobHelp = this.brightsHelp;

				if (captureState.detectionStep != null)
				{
					final VectorSpace vectorSpace = updateVectorSpace(photograph.toFrame().getDimensions());

					// Maps detections from frame coordinates back to screen coordinates
					final Matrix viewfinderSpace = vectorSpace.viewfinderSpace().inverse();

					SequentialDetectionResult sequentialResult = null;

					try
					{
						sequentialResult = detect(photograph, rectangleHelp, lightBlobHelp);
					}
					catch (final Exception exception)
					{
						Log.e("DocumentPreviewProcessor", exception);
						return;
					}

					final SpatialDetectionResult spatialResult =
							sequentialResult.getSpatialDetectionResult();

					final Rectangle candidateFrameRect = spatialResult.getCandidate();

					final boolean candidateDetected = candidateFrameRect.isNotEmpty();
					// An empty candidate is not mapped; it is passed on exactly as the detector
					// returned it.
					final Rectangle candidateRect =
							candidateDetected ? candidateFrameRect.times(viewfinderSpace) : candidateFrameRect;

					final double fps = sequentialResult.getFps();
					// Progress is rounded to the nearest int: 42.5 becomes 43 and 42.4 becomes 42.
					final int progress = (int) Math.round(sequentialResult.getProgress());

					this.controller.setFps(fps);
					this.controller.setProgress(progress);
					this.controller.setProximity(sequentialResult.getProximity());

					// Light blobs are mapped to screen space and sent only when the result reports
					// one; otherwise setLightBlobs is not called.
					if (spatialResult.getLightBlobDetected())
					{
						final List<Rect> lightBlobs = new ArrayList<>();

						for (final Rectangle lightBlob : spatialResult.getLightBlobs())
						{
							lightBlobs.add(lightBlob.times(viewfinderSpace).toRect());
						}

						this.controller.setLightBlobs(lightBlobs);
					}

					final String dlrData = sequentialResult.getObjectData();

					// Object data is forwarded as a one-element list, and only when it is
					// non-empty.
					if (!dlrData.isEmpty())
					{
						this.controller.setObjectData(Arrays.asList(new String[]{dlrData}));
					}

					if (sequentialResult.getObjectDetected())
					{
						this.controller.setAnalysisType(sequentialResult.getAnalysisType());
					}

					// compareAndSet turns each shared flag on once; later frames leave it true.
					this.candidateReported.compareAndSet(false, true);

					this.progressReported.compareAndSet(false, true);

					// Only intelligent detectors get the help prompt and the detected-rectangle
					// updates below. The overlay hint depends on overlayEnabled alone.
					final boolean intelligent = this.currentDetector.isIntelligent();

					if (!candidateDetected)
					{
						VDLogger.log(Logger.Tag.ON_PREVIEW_FRAME, "Document not detected with progress: %d", progress);

						if (intelligent)
						{
							final DocumentCaptureFragment controller = (DocumentCaptureFragment) this.host;

							synchronized (controller)
							{
								// When nothing is detected, ShowHelpRunnable receives null. It is
								// posted while the controller's lock is held.
								controller.runOnUiThread(new ShowHelpRunnable(controller, null));
							}
						}

						final DocumentCaptureFragment controller = (DocumentCaptureFragment) this.host;

						if (controller.overlayEnabled)
						{
							controller.captureMessages.setHintRect(null);
						}
					}
					else
					{
						VDLogger.log(Logger.Tag.ON_PREVIEW_FRAME, "Document detected with progress: %d", progress);

						Rect candidatePoints = candidateRect.toRect();

						// Mirroring here follows the configured facing, not the camera's reported
						// facing that the detection requests use.
						if (this.frontFacing)
						{
							// With a screen width of 1080, a candidate from left 100 to right 400
							// becomes left 680 to right 980. Top and bottom are kept.
							final Point screenSize = this.controller.getCorrectedDisplaySize();

							final int left = candidatePoints.left;
							final int top = candidatePoints.top;
							final int right = candidatePoints.right;
							final int bottom = candidatePoints.bottom;

							// Mirror horizontally for the front camera
							candidatePoints = new Rect(screenSize.x - right, top, screenSize.x - left, bottom);
						}

						final DocumentCaptureFragment controller = (DocumentCaptureFragment) this.host;

						if (controller.overlayEnabled)
						{
							controller.captureMessages.setHintRect(candidatePoints);
						}

						if (intelligent)
						{
							((DocumentCaptureFragment) this.host).updateDetectedRect(candidatePoints);
						}
					}
				}
			}
		}
	}
}

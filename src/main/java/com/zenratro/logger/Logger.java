package com.zenratro.logger;

/**
 * A destination of the session log that VDLogger keeps; a LoggerFactory creates one per session.
 */
public interface Logger {

	/**
	 * What a session log line is about.
	 */
	enum Tag {
		CAMERA_ERROR,
		CAMERA_FATAL_ERROR,
		CAMERA_PERMISSION,
		CAMERA_TAKE_PICTURE,
		CAPTURE_AVAILABLE_SIZES,
		CAPTURE_RESIZED,
		CLOSE,
		CONTINUE,
		DOCUMENT_CAPTURED,
		DOCUMENT_CAPTURED_WITH_BUTTON,
		DOCUMENT_DETECTED,
		FACE_CAPTURED,
		FINISH_SDK,
		FOCUS_ATTEMPT,
		FPS,
		FRAME_WITH_FLASH_SAVED,
		ON_PAUSE,
		ON_PREVIEW_FRAME,
		ON_RESUME,
		OPEN_CAMERA,
		PICTURE_HAS_CENTERED_FLASH,
		PICTURE_WITH_FLASH_IS_A_FRAME,
		REPEAT,
		RESTART_PROCESS_NOT_CORRECT_FLASH,
		STOP_SDK,
		TEMPLATE_DISTANCE,
		TIME_WITHOUT_PHOTO_TAKEN
	}

	void log(String tag, String message);
}

package com.zenratro.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File helpers of the capture SDKs.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Deletes a file, or a directory with all it holds. A missing file is ignored.
	 */
	public static void deleteRecursive(final File file) {
		final File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	public static byte[] fileToByteArray(final File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Writes the JPEG bytes to name.jpg in the application's private files and returns its path.
	 */
	public static String saveJpgInPrivateLocation(final Context context, final byte[] jpeg, final String name)
			throws IOException {
		final File file = new File(context.getFilesDir(), name + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(jpeg);
		}
		return file.getAbsolutePath();
	}
}

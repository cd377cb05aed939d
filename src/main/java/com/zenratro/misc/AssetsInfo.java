package com.zenratro.misc;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file among the application's assets, named by its path there.
 */
public final class AssetsInfo {

	private final String path;

	public AssetsInfo(final String path) {
		this.path = path;
	}

	public boolean exists(final Resources resources) {
		if (path == null || path.isEmpty()) {
			return false;
		}
		try (InputStream in = resources.getAssets().open(path)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The address image loaders use for an asset.
	 */
	public String getFullPath() {
		return "file:///android_asset/" + path;
	}
}

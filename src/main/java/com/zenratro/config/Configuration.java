package com.zenratro.config;

import com.zenratro.display.DisplayOrientation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value settings of a capture SDK. Each SDK's subclass puts its defaults (from its
 * resources) in its constructor; load() overrides them with the values the application passes.
 * The activities receive the configuration as a Serializable extra.
 */
public abstract class Configuration implements Serializable {

	private final Map<String, String> properties = new LinkedHashMap<>();

	/**
	 * Sets the default of a key; subclasses call it from their constructor.
	 */
	protected final void put(final String key, final String value) {
		properties.put(key, value);
	}

	/**
	 * Sets the default of a colour key to an ARGB int, kept as #AARRGGBB.
	 */
	protected final void putColor(final String key, final int color) {
		put(key, String.format("#%08X", color));
	}

	/**
	 * Every given key replaces its value; keys without a default are kept as well.
	 */
	public void load(final Map<String, String> values) {
		properties.putAll(values);
	}

	public ArrayList<String> getKeys() {
		return new ArrayList<>(properties.keySet());
	}

	public String getString(final String key) throws PropertyNameNotFoundException {
		final String value = properties.get(key);
		if (value == null) {
			throw new PropertyNameNotFoundException(key);
		}
		return value;
	}

	/**
	 * YES and true (any case) are true; every other value is false.
	 */
	public boolean getBoolean(final String key) throws PropertyNameNotFoundException {
		final String value = getString(key).trim();
		return value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("true");
	}

	public int getInteger(final String key) throws PropertyNameNotFoundException {
		return Integer.parseInt(getString(key).trim());
	}

	public double getDouble(final String key) throws PropertyNameNotFoundException {
		return Double.parseDouble(getString(key).trim());
	}

	public float getFloat(final String key) throws PropertyNameNotFoundException {
		return Float.parseFloat(getString(key).trim());
	}

	/**
	 * #RRGGBB (opaque) or #AARRGGBB, as an ARGB int.
	 */
	public int getColor(final String key) throws PropertyNameNotFoundException, IllegalColorValueException {
		final String value = getString(key).trim();
		if (!value.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
			throw new IllegalColorValueException(key, value);
		}
		final long color = Long.parseLong(value.substring(1), 16);
		return (int) (value.length() == 7 ? color | 0xFF000000L : color);
	}

	public DisplayOrientation getDisplayOrientation(final String key)
			throws PropertyNameNotFoundException, InvalidDisplayOrientationException {
		final String value = getString(key).trim();
		if (value.equalsIgnoreCase("portrait")) {
			return DisplayOrientation.PORTRAIT;
		}
		if (value.equalsIgnoreCase("landscape")) {
			return DisplayOrientation.LANDSCAPE;
		}
		throw new InvalidDisplayOrientationException(key, value);
	}
}

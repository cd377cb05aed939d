package com.zenratro.logger;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The session log of a capture. Factories added with addLogger create one logger each when a
 * session starts; lines logged outside a session are dropped.
 */
public final class VDLogger {

	private static final Set<Class<? extends LoggerFactory>> factories = new LinkedHashSet<>();
	private static final List<Logger> loggers = new ArrayList<>();

	private VDLogger() {
	}

	/**
	 * Adding a factory twice keeps one.
	 */
	public static synchronized void addLogger(final Class<? extends LoggerFactory> factoryClass) {
		factories.add(factoryClass);
	}

	/**
	 * The class name of a LoggerFactory.
	 */
	public static void addLogger(final String factoryClassName) throws VDLoggerException {
		try {
			addLogger(Class.forName(factoryClassName).asSubclass(LoggerFactory.class));
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new VDLoggerException("No logger factory class: " + factoryClassName, e);
		}
	}

	/**
	 * Throws when a factory cannot be instantiated; the loggers created before it stay.
	 */
	public static synchronized void startSession(final Context context) throws VDLoggerException {
		loggers.clear();
		for (Class<? extends LoggerFactory> factoryClass : factories) {
			try {
				loggers.add(factoryClass.getConstructor().newInstance().create(context));
			} catch (ReflectiveOperationException e) {
				throw new VDLoggerException("Cannot create logger factory " + factoryClass.getName(), e);
			}
		}
	}

	/**
	 * The result is logged by the caller; the session's loggers are dropped.
	 */
	public static synchronized void endSession(final boolean success) {
		loggers.clear();
	}

	/**
	 * The message is a format string when arguments follow it.
	 */
	public static void log(final Logger.Tag tag, final String message, final Object... args) {
		log(tag.name(), args.length == 0 ? message : String.format(Locale.US, message, args));
	}

	public static synchronized void log(final String tag, final String message) {
		for (Logger logger : loggers) {
			logger.log(tag, message);
		}
	}
}

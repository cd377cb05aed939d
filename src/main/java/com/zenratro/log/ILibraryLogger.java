package com.zenratro.log;

/**
 * Receives the library's log lines as tag and message.
 */
public interface ILibraryLogger {

	void log(String tag, String message);
}

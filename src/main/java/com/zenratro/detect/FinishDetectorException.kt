/*
 * Wraps a failure while finishing a detector in an unchecked exception.
 */
package com.zenratro.detect

class FinishDetectorException(exception: Exception) : RuntimeException(exception)

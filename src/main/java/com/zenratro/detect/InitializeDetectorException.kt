/*
 * Wraps a failure while initializing a detector in an unchecked exception.
 */
package com.zenratro.detect

class InitializeDetectorException(exception: Exception) : RuntimeException(exception)

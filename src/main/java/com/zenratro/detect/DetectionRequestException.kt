/*
 * Wraps a failure while handling a detection request in an unchecked exception.
 */
package com.zenratro.detect

class DetectionRequestException(exception: Exception) : RuntimeException(exception)

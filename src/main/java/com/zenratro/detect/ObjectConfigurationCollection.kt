package com.zenratro.detect

/**
 * Configurations by object id, in the order they were asked for.
 */
class ObjectConfigurationCollection(val configurations: Map<String, DetectableObjectConfiguration>)

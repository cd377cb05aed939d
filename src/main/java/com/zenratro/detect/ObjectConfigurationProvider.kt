/*
 * Looks up detectable object configurations: a default one, one by identifier, or several
 * together.
 */
package com.zenratro.detect

interface ObjectConfigurationProvider {
    fun get(): DetectableObjectConfiguration
    fun get(identifier: String): DetectableObjectConfiguration
    fun get(identifiers: List<String>): ObjectConfigurationCollection
}

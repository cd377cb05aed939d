/*
 * Reports the device's RAM size and its internal and external storage sizes in bytes, where either
 * storage size may be null.
 */
package com.zenratro.contextualdata.memory

interface IMemoryContextualDataProvider {
    fun getRamSizeBytes(): Float

    fun getInternalStorageSizeBytes(): Float?

    fun getExternalStorageSizeBytes(): Float?
}

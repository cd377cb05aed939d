/*
 * Reports the device's total RAM and the total capacity of the volumes holding the app's internal
 * and external files directories, each as a Float byte count. Every call queries the system again
 * through the application context, so nothing is cached between calls.
 */
package com.zenratro.contextualdata.memory

import android.app.ActivityManager
import android.content.Context
import android.os.StatFs

/**
 * Provides information about device memory.
 *
 * @param context [Context] to retrieve required system services.
 */
class MemoryContextualDataProvider(val context: Context) : IMemoryContextualDataProvider {

    override fun getRamSizeBytes(): Float {
        val activityManager = context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem.toFloat()
    }

    /**
     * Null only when the files directory or its path is null. StatFs measures the whole volume
     * containing that path, not the size of the directory's contents.
     */
    override fun getInternalStorageSizeBytes(): Float? {
        val fileFolder = context.applicationContext.filesDir
        return fileFolder?.absolutePath?.let { filePath ->
            val statFs = StatFs(filePath)
            statFs.totalBytes.toFloat()
        }
    }

    override fun getExternalStorageSizeBytes(): Float? {
        // Null when no external files directory is available, for example when shared storage is
        // not mounted.
        val fileFolder = context.applicationContext.getExternalFilesDir(null)
        return fileFolder?.absolutePath?.let { filePath ->
            val statFs = StatFs(filePath)
            statFs.totalBytes.toFloat()
        }
    }
}

/*
 * Runs a single contextual-data gathering on the main dispatcher and reports it to one delegate.
 * start launches the work only when no run is active; the coroutine delivers the data, then
 * success, then clears isStarted. stop cancels the scope, reports failure only if a run was still
 * active, and drops the delegate.
 */
package com.zenratro.contextualdata

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@Deprecated("This class is provided just for legacy support and shouldn't be used")
object VDContextualData {
    interface IVDContextualDataDelegate {
        fun contextualDataGathered(contextualData: Map<String, String>)
        fun contextualDataFinished(successfully: Boolean)
    }

    /**
     * Delegate and scope are shared between start, the launched coroutine and stop.
     */
    private var delegate: IVDContextualDataDelegate? = null
    private var coroutineScope: CoroutineScope? = null
    @JvmStatic
    var isStarted: Boolean = false
        private set

    @JvmStatic
    fun start(delegate: IVDContextualDataDelegate, applicationContext: Context, shouldLocate: Boolean) {
        // A start during an active run is ignored and keeps the first delegate.
        if (!isStarted) {
            isStarted = true
            this.delegate = delegate
            val context = applicationContext.applicationContext
            val contextualDataProvider = ContextualDataProvider(context)
            val sdkContextualDataUseCase = SdkContextualDataUseCase(contextualDataProvider, shouldLocate)

            // Main dispatcher makes both delegate callbacks run on the main thread.
            coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main).apply {
                launch {
                    val contextualData = sdkContextualDataUseCase.getAllAvailableData()
                    VDContextualData.delegate?.contextualDataGathered(contextualData)
                    VDContextualData.delegate?.contextualDataFinished(true)
                    // Cleared after the callbacks so a later stop does not also report failure;
                    // the scope stays set until stop cancels it.
                    isStarted = false
                }
            }
        }
    }

    @JvmStatic
    fun stop() {
        coroutineScope?.cancel()
        coroutineScope = null
        // Only an unfinished run reports failure, so a delegate never gets two finish calls.
        if (isStarted) {
            isStarted = false
            delegate?.contextualDataFinished(false)
        }
        // Cleared last so the failure callback above still reaches the delegate.
        delegate = null
    }

    @JvmStatic
    fun getVersion(): String = "8.3.0"
}

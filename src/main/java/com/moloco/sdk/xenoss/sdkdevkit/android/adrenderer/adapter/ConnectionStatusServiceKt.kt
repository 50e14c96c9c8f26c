/*
 * Creates the single ConnectionStatusService on first access, from the application context and the
 * provided coroutine scope.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

import com.moloco.sdk.internal.scheduling.CoroutineScopeProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.core.applicationContext

/**
 * lazy defaults to synchronized mode, so racing first calls still create only one instance.
 */
private val instanceLazy = lazy {
    ConnectionStatusServiceImpl(
        applicationContext(),
        CoroutineScopeProvider.scope()
    )
}

internal fun getInstance(): ConnectionStatusServiceImpl = instanceLazy.value

val INSTANCE: ConnectionStatusService
    get() = getInstance()

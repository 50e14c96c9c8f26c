/*
 * Shares one polling loop over the device's connection info through a SharedFlow and reads from
 * that flow both for a one-off lookup and for waiting until a connection exists. Null results are
 * emitted too, and awaitConnection filters them out.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.aP_2
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.pdS
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.uCGdh
import kotlinx.coroutines.plus

internal class ConnectionStatusServiceImpl(context: Context, scope: CoroutineScope) :
    ConnectionStatusService {
    // Polls the connection info every 3 seconds while there are subscribers.
    private val currentConnectionInfoEvent: SharedFlow<ConnectionInfo?> = flow {
        // Cancellation at delay ends this loop once WhileSubscribed stops sharing after the last
        // subscriber leaves.
        while (true) {
            emit(context.getConnectionInfo())
            delay(3000L)
        }
    }.shareIn(scope + aP_2.Su(), SharingStarted.WhileSubscribed())

    override suspend fun getConnectionInfo(): ConnectionInfo? {
        return getConnectionInfoFlow().pdS()
    }

    fun getConnectionInfoFlow(): SharedFlow<ConnectionInfo?> {
        return currentConnectionInfoEvent
    }

    override suspend fun awaitConnection(): ConnectionInfo {
        return getConnectionInfoFlow().uCGdh { it != null } as ConnectionInfo
    }
}

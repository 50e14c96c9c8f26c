/*
 * Kotlin DSL receiver that fills a Timestamps protobuf builder: each property assignment is
 * forwarded to the builder, and _build turns its accumulated state into the message.
 */
package gateway.v1

import com.google.protobuf.Timestamp
import com.google.protobuf.kotlin.ProtoDslMarker
import kotlin.PublishedApi

@ProtoDslMarker
public class SessionTimestampDsl private constructor(
    private val _builder: Timestamps.Builder,
) {
    @PublishedApi
    internal fun _build(): Timestamps = _builder.build()

    public var sessionTimestamp: kotlin.Long
        /**
         * Reading throws, so inside the DSL block the value can be set but not inspected.
         */
        @JvmName("getSessionTimestamp")
        get() = throw UnsupportedOperationException(
            "The getter is not supported for property: sessionTimestamp"
        )
        @JvmName("setSessionTimestamp")
        set(value) {
            _builder.setSessionTimestamp(value)
        }

    public var timestamp: Timestamp
        @JvmName("getTimestamp")
        get() = throw UnsupportedOperationException(
            "The getter is not supported for property: timestamp"
        )
        @JvmName("setTimestamp")
        set(value) {
            _builder.setTimestamp(value)
        }

    public companion object {
        @PublishedApi
        internal fun _create(builder: Timestamps.Builder): SessionTimestampDsl = SessionTimestampDsl(
            builder
        )
    }
}

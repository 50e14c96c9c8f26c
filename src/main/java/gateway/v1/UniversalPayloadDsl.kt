/*
 * Kotlin DSL receiver for the Payload message of UniversalRequest: each property setter writes one
 * request type into the wrapped builder, and _build produces the Payload from whatever was set.
 * Because the constructor is private, the builder can only be supplied through _create.
 */
package gateway.v1

import com.google.protobuf.kotlin.ProtoDslMarker
import kotlin.PublishedApi

/**
 * As a DSL marker, ProtoDslMarker stops nested blocks from implicitly reaching this receiver's
 * members.
 */
@ProtoDslMarker
public class UniversalPayloadDsl private constructor(
    private val _builder: UniversalRequestOuterClass.UniversalRequest.Payload.Builder,
) {
    @PublishedApi
    internal fun _build(): UniversalRequestOuterClass.UniversalRequest.Payload =
        _builder.build()

    /**
     * Like most properties here, the getter throws, and the builder is the only place the value
     * lives.
     */
    public var privacyUpdateRequest: gateway.v1.PrivacyUpdateRequest
        @JvmName("getPrivacyUpdateRequest")
        get() = throw UnsupportedOperationException(
            "The getter is not supported for property: privacyUpdateRequest"
        )
        @JvmName("setPrivacyUpdateRequest")
        set(value) {
            _builder.setPrivacyUpdateRequest(value)
        }

    public var adPlayerConfigRequest: gateway.v1.AdPlayerConfigRequest
        @JvmName("getAdPlayerConfigRequest")
        get() = throw UnsupportedOperationException(
            "The getter is not supported for property: adPlayerConfigRequest"
        )
        @JvmName("setAdPlayerConfigRequest")
        set(value) {
            _builder.setAdPlayerConfigRequest(value)
        }

    /**
     * This is the one readable property: the getter returns the builder's current
     * DiagnosticEventRequest, so a DSL block can inspect a value it assigned earlier.
     */
    public var diagnosticEventRequest: gateway.v1.DiagnosticEventRequest
        @JvmName("getDiagnosticEventRequest")
        get() = _builder.getDiagnosticEventRequest()
        @JvmName("setDiagnosticEventRequest")
        set(value) {
            _builder.setDiagnosticEventRequest(value)
        }

    public var initializationCompletedEventRequest: gateway.v1.InitializationCompletedEventRequest
        @JvmName("getInitializationCompletedEventRequest")
        get() = throw UnsupportedOperationException(
            "The getter is not supported for property: initializationCompletedEventRequest"
        )
        @JvmName("setInitializationCompletedEventRequest")
        set(value) {
            _builder.setInitializationCompletedEventRequest(value)
        }

    public var adRequest: gateway.v1.AdRequest
        @JvmName("getAdRequest")
        get() = throw UnsupportedOperationException(
            "The getter is not supported for property: adRequest"
        )
        @JvmName("setAdRequest")
        set(value) {
            _builder.setAdRequest(value)
        }

    public var initializationRequest: gateway.v1.InitializationRequest
        @JvmName("getInitializationRequest")
        get() = throw UnsupportedOperationException(
            "The getter is not supported for property: initializationRequest"
        )
        @JvmName("setInitializationRequest")
        set(value) {
            _builder.setInitializationRequest(value)
        }

    public var adDataRefreshRequest: gateway.v1.AdDataRefreshRequest
        @JvmName("getAdDataRefreshRequest")
        get() = throw UnsupportedOperationException(
            "The getter is not supported for property: adDataRefreshRequest"
        )
        @JvmName("setAdDataRefreshRequest")
        set(value) {
            _builder.setAdDataRefreshRequest(value)
        }

    /**
     * The Kotlin name operativeEvent maps to setOperativeEvent on the builder, even though the
     * value type is OperativeEventRequest.
     */
    public var operativeEvent: gateway.v1.OperativeEventRequest
        @JvmName("getOperativeEvent")
        get() = throw UnsupportedOperationException(
            "The getter is not supported for property: operativeEvent"
        )
        @JvmName("setOperativeEvent")
        set(value) {
            _builder.setOperativeEvent(value)
        }

    /**
     * Wraps the given builder without copying it, so writes through the DSL change that same
     * builder object.
     */
    public companion object {
        @PublishedApi
        internal fun _create(builder: UniversalRequestOuterClass.UniversalRequest.Payload.Builder): UniversalPayloadDsl =
            UniversalPayloadDsl(builder)
    }
}

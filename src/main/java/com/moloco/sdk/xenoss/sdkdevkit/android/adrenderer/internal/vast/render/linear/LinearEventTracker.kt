/*
 * Turns the tracking URLs of a linear VAST creative into VastTracker calls as playback advances or
 * the user acts. The init block merges creativeView and start URLs (at offset 0) and time-offset
 * progress events into one list sorted by time. It merges quartile URLs and percent progress
 * events into another list sorted by percent. trackProgress walks each list from a saved index, so
 * each event fires at most once. Control events fire on every call, while click URLs fire once,
 * together with the buttons recorded through the ButtonTracker.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.ButtonTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.createButtonTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.createVastTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.TrackingOffset
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.LinearTracking
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.TrackingEvent
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService

/**
 * Fires the tracking urls of a linear VAST creative for playback progress, clicks and player controls.
 */
public class LinearEventTracker(
    private val customUserEventBuilderService: CustomUserEventBuilderService,
    // Click
    private var clickThroughUrls: List<String>?,
    // CreativeView, Start
    creativeViewUrls: List<String>?,
    startUrls: List<String>?,
    // First Quartile (25%), Mid Point (50%), Third Quartile (75%), Complete (100%)
    firstQuartileUrls: List<String>?,
    midpointUrls: List<String>?,
    thirdQuartileUrls: List<String>?,
    completeUrls: List<String>?,
    // Mute
    private val muteUrls: List<String>?,
    // Unmute
    private val unmuteUrls: List<String>?,
    // Pause
    private val pauseUrls: List<String>?,
    // Resume
    private val resumeUrls: List<String>?,
    // Rewind
    private val rewindUrls: List<String>?,
    // Skip
    private val skipUrls: List<String>?,
    // CloseLinear
    private var closeLinearUrls: List<String>?,
    // general progress tracking events
    trackingEvents: List<TrackingEvent>?,
    private val buttonTracker: ButtonTracker = createButtonTracker(),
    private val vastTracker: VastTracker = createVastTracker(),
) {
    public companion object {
        /**
         * Passes each LinearTracking list to its matching parameter and leaves buttonTracker and
         * vastTracker at their defaults; since those lists are non-null, the null checks below
         * matter only when the constructor is called directly.
         */
        public fun create(
            linearTracking: LinearTracking,
            customUserEventBuilderService: CustomUserEventBuilderService,
        ): LinearEventTracker {
            return LinearEventTracker(
                customUserEventBuilderService = customUserEventBuilderService,
                clickThroughUrls = linearTracking.click,
                creativeViewUrls = linearTracking.creativeView,
                startUrls = linearTracking.start,
                firstQuartileUrls = linearTracking.firstQuartile,
                midpointUrls = linearTracking.midpoint,
                thirdQuartileUrls = linearTracking.thirdQuartile,
                completeUrls = linearTracking.complete,
                muteUrls = linearTracking.mute,
                unmuteUrls = linearTracking.unMute,
                pauseUrls = linearTracking.pause,
                resumeUrls = linearTracking.resume,
                rewindUrls = linearTracking.rewind,
                skipUrls = linearTracking.skip,
                closeLinearUrls = linearTracking.closeLinear,
                trackingEvents = linearTracking.progress,
            )
        }
    }

    /**
     * Sorted by ascending offset; entries before timeEventIndex have already fired.
     */
    private val timeEvents: List<TimeOffsetEvent>
    /**
     * The index only grows and is never reset, not even by trackRewind, so seeking backwards does
     * not re-fire events.
     */
    private var timeEventIndex = 0

    /**
     * Sorted by ascending percent; entries before progressEventIndex have already fired.
     */
    private val progressEvents: List<PercentEvent>
    private var progressEventIndex = 0

    init {
        val creativeTimeEvents = mutableListOf<TimeOffsetEvent>()
        val creativePercentEvents = mutableListOf<PercentEvent>()

        // CreativeView and start both sit at offset 0, so they fire on the first trackProgress
        // call.
        creativeViewUrls?.let {
            creativeTimeEvents.addAll(it.map { url -> TimeOffsetEvent(url, offset = 0) })
        }
        startUrls?.let {
            creativeTimeEvents.addAll(it.map { url -> TimeOffsetEvent(url, offset = 0) })
        }

        // Quartiles become the fixed points 25, 50, 75 and 100, so they sort together with percent
        // progress events.
        firstQuartileUrls?.let {
            creativePercentEvents.addAll(it.map { url -> PercentEvent(url, 25) })
        }
        midpointUrls?.let {
            creativePercentEvents.addAll(it.map { url -> PercentEvent(url, 50) })
        }
        thirdQuartileUrls?.let {
            creativePercentEvents.addAll(it.map { url -> PercentEvent(url, 75) })
        }
        completeUrls?.let {
            creativePercentEvents.addAll(it.map { url -> PercentEvent(url, 100) })
        }

        // Time offsets are later compared with currentTimeSec, and percent offsets with the
        // elapsed percentage.
        trackingEvents?.forEach { event ->
            when (val offset = event.offset) {
                is TrackingOffset.Time ->
                    creativeTimeEvents.add(TimeOffsetEvent(event.url, offset.value))

                is TrackingOffset.Percent ->
                    creativePercentEvents.add(PercentEvent(event.url, offset.value))
            }
        }

        // Order matters because trackProgress stops at the first unreached event: offsets added as
        // 0, 0, 10, 5 become 0, 0, 5, 10. Otherwise the event at 5 would wait until 10 had passed.
        // The sort is stable, so equal offsets keep insertion order.
        if (creativeTimeEvents.size > 1) {
            creativeTimeEvents.sortWith(OffsetComparator())
        }
        timeEvents = creativeTimeEvents

        if (creativePercentEvents.size > 1) {
            creativePercentEvents.sortWith(PercentComparator())
        }
        progressEvents = creativePercentEvents
    }

    /**
     * Meant to be called repeatedly with the playhead; percent events are handled first, then time
     * events.
     */
    public fun trackProgress(
        creativeId: String?,
        currentTimeSec: Int,
        totalDurationSec: Int,
    ) {
        // For example, 6 of 20 seconds gives 30.0. If totalDurationSec is 0, the result is
        // Infinity, or NaN when currentTimeSec is also 0, so either every pending percent event
        // passes or none does.
        val progress = currentTimeSec.toDouble() / totalDurationSec * 100
        // percentage based
        progressEvents
            .subList(fromIndex = progressEventIndex, toIndex = progressEvents.size)
            .takeWhile { it.percent <= progress }
            .let { items ->
                vastTracker.track(
                    urls = items.map { it.url },
                    error = null,
                    currentTimeSec = currentTimeSec,
                    creativeId = creativeId,
                )
                // Skipping what fired keeps each event to one firing. With quartiles at 6 of 20
                // seconds, the 25% event fires and the index becomes 1. At 7 seconds (35%), the
                // 50% event still fails the check, and track is called with an empty list.
                progressEventIndex += items.size
            }

        // time based
        timeEvents
            .subList(fromIndex = timeEventIndex, toIndex = timeEvents.size)
            .takeWhile { it.offset <= currentTimeSec }
            .let { items ->
                vastTracker.track(
                    urls = items.map { it.url },
                    error = null,
                    currentTimeSec = currentTimeSec,
                    creativeId = creativeId,
                )
                // At currentTimeSec 0, the offset-0 creativeView and start events fire together
                // and the index moves past them.
                timeEventIndex += items.size
            }
    }

    /**
     * Unlike clicks, skip URLs are never cleared, so every call fires them again.
     */
    public fun trackSkip(currentTimeSec: Int?, creativeId: String?) {
        skipUrls?.let {
            vastTracker.track(
                urls = skipUrls,
                error = null,
                currentTimeSec = currentTimeSec,
                creativeId = creativeId,
            )
        }
    }

    /**
     * Mute, unmute, pause, resume and rewind share this pattern: a null list fires nothing;
     * otherwise the whole list fires on every call with the given time, which may be null.
     */
    public fun trackMute(currentTimeSec: Int?, creativeId: String?) {
        muteUrls?.let {
            vastTracker.track(
                urls = it,
                error = null,
                currentTimeSec = currentTimeSec,
                creativeId = creativeId,
            )
        }
    }

    /**
     * Sends the click URLs along with the last click position and the buttons recorded so far, so
     * trackButton and trackButtonType calls must come first to be included.
     */
    public fun trackClick(
        lastClickPosition: CustomUserEventBuilderService.UserEvent.ClickPosition,
        currentTimeSec: Int?,
        creativeId: String?,
    ) {
        // After the first call the field is null, so later clicks skip vastTracker entirely,
        // button list included.
        clickThroughUrls?.let {
            vastTracker.trackClick(
                urls = it,
                error = null,
                currentTimeSec = currentTimeSec,
                creativeId = creativeId,
                buttonTracking = buttonTracker.trackedButtons(),
                userEventBuilderService = customUserEventBuilderService,
                lastAdClick = lastClickPosition,
            )
            // Click urls fire only once
            clickThroughUrls = null
        }
    }

    public fun trackRewind(currentTimeSec: Int?, creativeId: String?) {
        rewindUrls?.let {
            vastTracker.track(
                urls = it,
                error = null,
                currentTimeSec = currentTimeSec,
                creativeId = creativeId,
            )
        }
    }

    /**
     * Records a button; the recorded buttons are read only when trackClick fires.
     */
    public fun trackButton(button: CustomUserEventBuilderService.UserEvent.Button) {
        buttonTracker.trackButton(button)
    }

    public fun trackUnmute(currentTimeSec: Int?, creativeId: String?) {
        unmuteUrls?.let {
            vastTracker.track(
                urls = it,
                error = null,
                currentTimeSec = currentTimeSec,
                creativeId = creativeId,
            )
        }
    }

    /**
     * Records a button type on the same ButtonTracker, which is also read only by trackClick.
     */
    public fun trackButtonType(buttonType: CustomUserEventBuilderService.UserEvent.Button.ButtonType) {
        buttonTracker.trackButtonType(buttonType)
    }

    public fun trackPause(currentTimeSec: Int?, creativeId: String?) {
        pauseUrls?.let {
            vastTracker.track(
                urls = it,
                error = null,
                currentTimeSec = currentTimeSec,
                creativeId = creativeId,
            )
        }
    }

    public fun trackResume(currentTimeSec: Int?, creativeId: String?) {
        resumeUrls?.let {
            vastTracker.track(
                urls = it,
                error = null,
                currentTimeSec = currentTimeSec,
                creativeId = creativeId,
            )
        }
    }

    /**
     * Compares percent alone; because the sort is stable, quartile URLs stay ahead of progress
     * events at the same percent.
     */
    private class PercentComparator : Comparator<PercentEvent> {
        override fun compare(a: PercentEvent, b: PercentEvent): Int {
            return compareValues(a.percent, b.percent)
        }
    }

    /**
     * Compares offset alone, so at the same offset creativeView URLs precede start URLs, which
     * precede progress events.
     */
    private class OffsetComparator : Comparator<TimeOffsetEvent> {
        override fun compare(a: TimeOffsetEvent, b: TimeOffsetEvent): Int {
            return compareValues(a.offset, b.offset)
        }
    }
}

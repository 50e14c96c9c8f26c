/*
 * Holds the tracking URL lists of one linear VAST creative, one list per player event, plus
 * progress events that carry their own offset; LinearEventTracker.create copies each list into the
 * tracker that fires them.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render

/**
 * Every list is non-null, so an event with no URLs is an empty list.
 */
public class LinearTracking(
    public val click: List<String>, // Click
    public val creativeView: List<String>, // CreativeView
    public val start: List<String>, // Start
    public val firstQuartile: List<String>, // FirstQuartile
    public val midpoint: List<String>, // Midpoint
    public val thirdQuartile: List<String>, // ThirdQuartile
    public val complete: List<String>, // Complete
    public val mute: List<String>, // Mute
    public val unMute: List<String>, // Unmute
    public val pause: List<String>, // Pause
    public val resume: List<String>, // Resume
    public val rewind: List<String>, // Rewind
    public val skip: List<String>, // Skip
    public val closeLinear: List<String>, // CloseLinear
    public val progress: List<TrackingEvent>, // Offset or percentage
)

/*
 * Names the kind of creative a VAST render works on, with each subclass wrapping the data of one
 * kind: linear, companion, Dec or MRAID. Because the class is sealed, a when over it can cover
 * every case without an else.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidAdData
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.CompanionAdData
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec.DecAdData
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.LinearAdData

/**
 * Used during a VAST rendering.
 */
public sealed class RenderTarget {

    public class LinearAd(public val linear: LinearAdData) : RenderTarget()

    public class CompanionAd(public val companion: CompanionAdData) : RenderTarget()

    public class DecAd(public val dec: DecAdData) : RenderTarget()

    public class MraidAd(public val mraid: MraidAdData) : RenderTarget()
}

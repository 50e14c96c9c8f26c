/*
 * Runnable that keeps a View and passes it to UiUtils.bikyf. Its run and onThrows are handed to
 * the internal gmu_2 class.
 */
package io.bidmachine.rendering.utils;

import android.view.View;

import io.bidmachine.rendering.internal.l_2;

public final class zpv implements l_2 {

    public final View vVHpH;

    public zpv(View view) {
        this.vVHpH = view;
    }

    @Override
    public final void onRun() {
        UiUtils.bikyf(vVHpH);
    }

    @Override
    public void onThrows(Throwable e) {
        io.bidmachine.rendering.internal.gmu_2.bikyf(this, e);
    }

    @Override
    public void run() {
        io.bidmachine.rendering.internal.gmu_2.zpv(this);
    }

}

/*
 * Runnable that keeps a View and passes it to UiUtils.aGKTM when run. Running and error handling
 * are handed to the internal gmu_2 class.
 */
package io.bidmachine.rendering.utils;

import android.view.View;

import io.bidmachine.rendering.internal.l_2;

public final class aGKTM_2 implements l_2 {

    public final View vVHpH;

    public aGKTM_2(View view) {
        this.vVHpH = view;
    }

    @Override
    public final void onRun() {
        UiUtils.aGKTM(vVHpH);
    }

    @Override
    public void onThrows(Throwable e) {
        io.bidmachine.rendering.internal.gmu_2.bikyf(this, e);
    }

    @Override
    public void run() {
        // run does not call onRun directly; it passes this object to the internal gmu_2.zpv.
        io.bidmachine.rendering.internal.gmu_2.zpv(this);
    }

}

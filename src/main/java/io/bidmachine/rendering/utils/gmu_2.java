/*
 * Runnable that stores an Executable and an argument and gives both to UiUtils.zpv when run.
 * Running and failures are handed to the internal gmu_2 class.
 */
package io.bidmachine.rendering.utils;

import io.bidmachine.rendering.internal.l_2;
import io.bidmachine.util.Executable;

public final class gmu_2 implements l_2 {

    public final Executable vVHpH;
    /**
     * The argument is kept as given and passed along with the executable in onRun.
     */
    public final Object FcU;

    public gmu_2(Executable executable, Object argument) {
        this.vVHpH = executable;
        this.FcU = argument;
    }

    @Override
    public final void onRun() {
        UiUtils.zpv(vVHpH, FcU);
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

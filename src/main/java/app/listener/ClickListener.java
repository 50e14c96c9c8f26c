/*
 * Forwards every click to the target, calling bikyf() on its bikyf field and ignoring which view
 * was clicked.
 */
package app.listener;

import android.view.View;

import com.tp.adx.sdk.ui.views.zpv;

public final class ClickListener implements View.OnClickListener {
    public final zpv target;

    @Override
    public final void onClick(View view) {
        target.bikyf.bikyf();
    }

    public ClickListener(zpv target) {
        this.target = target;
    }
}

package app.listener;

import android.view.View;

import com.tp.adx.sdk.ui.views.bikyf_2;
import com.tp.adx.sdk.ui.views.zpv;

public final class ClickListener implements View.OnClickListener {
    public final zpv target;

    @Override
    public final void onClick(View view) {
        bikyf_2 handler = target.bikyf;
        int ignored = bikyf_2.dWJH;
        handler.bikyf();
    }

    public ClickListener(zpv target) {
        this.target = target;
    }
}

/*
 * Listener for view clicks, integer state changes and a plain action.
 */
package app.ui.callback;

import android.view.View;

public interface ViewActionListener {
    void onViewClicked(View view);

    void onStateChanged(int state);

    void onAction();
}

/*
 * Single-method callback that supplies an Activity on request.
 */
package app.ui.callback;

import android.app.Activity;

public interface ActivityProvider {
    Activity getAct();
}

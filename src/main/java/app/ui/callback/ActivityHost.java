/*
 * Gives a component its host Activity and lets it ask that Activity to finish.
 */
package app.ui.callback;

import android.app.Activity;

public interface ActivityHost {

    Activity getAct();

    void finishAct();
}

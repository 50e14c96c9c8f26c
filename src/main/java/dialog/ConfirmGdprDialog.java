/*
 * Builds a one-button consent dialog on BaseGdprDialog; Accept passes 1 to the listener, and the
 * dialog closes if the listener returns true.
 */
package dialog;

import android.content.Context;

/**
 * The one-step consent page: "Accept" (value 1).
 */
public class ConfirmGdprDialog extends BaseGdprDialog {
    public ConfirmGdprDialog(Context context, OnActionListener listener) {
        super(context, listener);
        addText("Your privacy", 20);
        addText("We and our partners use your data to run and improve the game and to show ads that suit you.", 14);
        addButton("Accept", 1, true);
    }
}

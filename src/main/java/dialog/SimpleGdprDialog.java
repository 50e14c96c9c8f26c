package dialog;

import android.content.Context;

/**
 * The second consent page: "Accept" (value 1) or "Manage options" (value 2).
 */
public class SimpleGdprDialog extends BaseGdprDialog {
    public SimpleGdprDialog(Context context, OnActionListener listener) {
        super(context, listener);
        addText("Before you go on", 20);
        addText("You can allow data collection and personalized ads, or choose for each partner.", 14);
        addButton("Accept", 1, true);
        addButton("Manage options", 2, false);
    }
}

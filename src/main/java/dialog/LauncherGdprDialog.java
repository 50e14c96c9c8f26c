/*
 * Builds the first consent page and provides addSwitch, which DetailGdprDialog also uses. Switch
 * position 0 is data collection and 1 is personalized ads; each change goes straight to the switch
 * listener, apart from the button values the action listener gets.
 */
package dialog;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The first consent page: what the app collects and why, two switches, "Accept" (value 1) and
 * "Manage options" (value 2).
 */
public class LauncherGdprDialog extends BaseGdprDialog {

    public interface OnSwitchListener {
        void onSwitch(int position, boolean flag);
    }

    public LauncherGdprDialog(Context context, boolean allowData, boolean allowAds, OnActionListener listener, OnSwitchListener switchListener) {
        super(context, listener);
        addText("Your privacy", 20);
        addText("We and our partners use your data to run and improve the game and to show ads that suit you.", 14);
        addSwitch(this, "Data collection", 0, allowData, switchListener);
        addSwitch(this, "Personalized ads", 1, allowAds, switchListener);
        addButton("Accept", 1, true);
        addButton("Manage options", 2, false);
    }

    /**
     * Appends to the dialog's content column after whatever was added before. The change listener
     * is set after setChecked, so the starting state is not reported.
     */
    static Switch addSwitch(BaseGdprDialog dialog, String text, final int position, boolean checked, final OnSwitchListener listener) {
        Switch view = new Switch(dialog.getContext());
        view.setText(text);
        view.setTextColor(TEXT_COLOR);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (listener != null) listener.onSwitch(position, isChecked);
            }
        });
        dialog.content.addView(view);
        return view;
    }
}

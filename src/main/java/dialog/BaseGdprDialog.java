package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A consent dialog built in code, without a window title: a heading, a text and buttons in a column. A button hands its
 * action value to the listener, and the dialog closes when the listener returns true.
 */
public abstract class BaseGdprDialog extends Dialog {

    public interface OnActionListener {
        boolean onAction(int position, int value);

        void onCancel();
    }

    /** The colour of the dialogs' texts and switch labels. */
    static final int TEXT_COLOR = Color.DKGRAY;

    protected final OnActionListener listener;
    protected final LinearLayout content;

    protected BaseGdprDialog(Context context, OnActionListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        setContentView(scroll);
        setCancelable(false);
    }

    public void showDialog() {
        show();
    }

    protected int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    protected TextView addText(String text, float sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(TEXT_COLOR);
        view.setPadding(0, dp(4), 0, dp(4));
        content.addView(view);
        return view;
    }

    /** A button in the theme colour, or an outlined one, that reports the value. */
    protected Button addButton(String text, final int value, boolean primary) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setAllCaps(false);
        int theme = GdprTheme.color();
        button.setBackgroundColor(primary ? theme : Color.WHITE);
        button.setTextColor(primary ? Color.WHITE : theme);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act(value);
            }
        });
        content.addView(button);
        return button;
    }

    protected void act(int value) {
        if (listener == null || listener.onAction(0, value)) {
            dismiss();
        }
    }
}

/*
 * Builds the dialog's whole view tree in code inside the constructor: a rounded white vertical
 * layout holding a title, a message, and a right-aligned bar with the negative button and then the
 * positive button. The setters only fill in text and listeners and reveal the views the
 * constructor hid. The window background is made transparent so only the rounded background shows,
 * and the window is sized to 80% of the screen width.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain dialog with a title, a message and up to two buttons, built in code. A button stays
 * hidden until its text is set; its click listener decides itself whether to dismiss.
 */
public class MessageDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public MessageDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView, and it removes the stock title
        // area, so only titleView ever shows a title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        layout.setBackground(background);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xFF333333);
        titleView.setPadding(dp(20), dp(20), dp(20), 0);
        // Hidden until setTitle is called, so a dialog with no title has no empty gap at the top.
        titleView.setVisibility(View.GONE);
        layout.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(0xFF666666);
        messageView.setPadding(dp(20), dp(16), dp(20), dp(16));
        layout.addView(messageView);

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.END);
        buttonBar.setPadding(dp(8), 0, dp(8), dp(8));
        // The negative button is added first, so with END gravity it sits left of the positive one
        // in a left-to-right layout.
        negativeButton = createButton(context, 0xFF675860);
        buttonBar.addView(negativeButton);
        positiveButton = createButton(context, 0xFFD2B59A);
        buttonBar.addView(positiveButton);
        layout.addView(buttonBar);

        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets the layout's rounded corners show instead of
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 80% of the screen width, e.g. 1080 px gives 864 px; the height follows the content.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView createButton(Context context, int textColor) {
        TextView button = new TextView(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(textColor);
        button.setPadding(dp(16), dp(12), dp(16), dp(12));
        button.setVisibility(View.GONE);
        return button;
    }

    /**
     * Uses the same half-up rounding as DensityUtil.dp2px, e.g. 8 dp at density 3 gives 24 px.
     */
    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Overrides Dialog.setTitle so the text goes into titleView, because the window's own title
     * was removed in the constructor.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * Calling again replaces both the text and the listener; nothing in this class hides a button
     * again once it is shown.
     */
    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }
}

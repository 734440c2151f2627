/*
 * Keeps a three-valued state read by RecipeScrollListener through canLoadMore: loading, idle and
 * message. Each public method sets the state, the progress bar and the text together.
 * setRetryListener is the only method that sets a retry task; showLoading and hideLoading clear it
 * through setRetryTask, which also sets clickability. A tap with a task switches to loading before
 * running the task, so the task may end by calling hideLoading, showMessage or setRetryListener
 * again.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer of a paged list: a small progress bar and a line of text. It starts in the loading state,
 * so no further page is asked for before the first one has arrived. hideLoading makes it ready to
 * load more; showMessage ends loading (no data, end of list); setRetryListener shows a retry text
 * and runs the given task when tapped.
 */
public class LoadMoreFooter extends LinearLayout {

    private static final int STATE_LOADING = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_MESSAGE = 2;

    private final ProgressBar progressBar;
    private final TextView textView;

    /**
     * Starts as loading; the constructor's showLoading then makes the views match.
     */
    private int state = STATE_LOADING;
    /**
     * Non-null only from setRetryListener until the next showLoading or hideLoading.
     */
    private Runnable retryTask;

    public LoadMoreFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(dp(20), dp(20)));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.GRAY);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(8);
        addView(textView, textParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read into a local, because showLoading below clears the field before the task
                // runs.
                Runnable task = retryTask;
                if (task == null) {
                    return;
                }
                showLoading();
                task.run();
            }
        });
        // Shows the loading look; this also clears the retry task and turns clickability off.
        showLoading();
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 20 dp at density 1.5 is
        // 30.5 and becomes 30.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setRetryTask(Runnable task) {
        retryTask = task;
        // setOnClickListener made the view clickable; this turns it off again until a task exists,
        // so taps on a loading or idle footer do nothing.
        setClickable(task != null);
    }

    /** Shows the progress bar while a page is requested. */
    public void showLoading() {
        state = STATE_LOADING;
        setRetryTask(null);
        progressBar.setVisibility(View.VISIBLE);
        textView.setText("正在加载...");
    }

    /** Leaves the loading state, so the scroll listener may ask for the next page. */
    public void hideLoading() {
        state = STATE_IDLE;
        setRetryTask(null);
        progressBar.setVisibility(View.GONE);
        textView.setText("");
    }

    /**
     * Shows a final message and stops further loading. A retry task set before stays active, so
     * tapping the message still retries.
     */
    public void showMessage(String message) {
        state = STATE_MESSAGE;
        progressBar.setVisibility(View.GONE);
        textView.setText(message);
    }

    /** Shows a retry text; a tap switches to loading and runs the task. */
    public void setRetryListener(Runnable task) {
        state = STATE_MESSAGE;
        setRetryTask(task);
        progressBar.setVisibility(View.GONE);
        textView.setText("加载失败，点击重试");
    }

    /** True when neither loading nor showing a message, i.e. the next page may be asked for. */
    public boolean canLoadMore() {
        return state == STATE_IDLE;
    }
}

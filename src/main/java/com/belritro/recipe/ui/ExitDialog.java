/*
 * Exit confirmation dialog that shows a native ad when one is ready and a fixed top image
 * otherwise. The constructor inflates the layout, wires the buttons and asks the shared
 * NativeAdManager to load an ad. Each show applies fixed colours and places the current ad view.
 * Every dismissal clears the ad and starts loading the next one, and confirming also calls the
 * optional ExitListener after the dialog closes.
 */
package com.belritro.recipe.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belritro.recipe.R;

import ads.NativeAdManager;

public class ExitDialog extends Dialog{


    private ExitListener listener;

    private LinearLayout layout;

    private TextView titleView;
    private TextView exitButton;
    private TextView cancelButton;

    private ImageView topImage;
    private FrameLayout adContainer;

    public ExitDialog(@NonNull Context context) {
        // Uses the full_dialog style when no theme is given.
        this(context, R.style.full_dialog);
    }


    /**
     * Containers are emptied before adding so a dialog shown again does not stack ad views; with
     * no ad view, the top image fills the space.
     */
    private void showAd(){
        View view = NativeAdManager.getInstance().createAdView(getLayoutInflater());
        if (view != null){
            topImage.setVisibility(View.GONE);
            adContainer.removeAllViews();
            adContainer.addView(view);
        }else{
            topImage.setVisibility(View.VISIBLE);
            adContainer.removeAllViews();
        }
    }

    public ExitDialog(@NonNull Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_exit);

        initViews();
        // Loading starts at construction so an ad may be ready by the time show is called.
        NativeAdManager.getInstance().loadAd();
        // Runs on every dismissal, whether from cancel, confirm or any other close.
        setOnDismissListener(dialog -> onDismissed(dialog));

    }

    private void initViews() {
        layout = findViewById(R.id.ll_exit_layout);
        titleView = findViewById(R.id.tv_exit_title);
        exitButton = findViewById(R.id.tv_exit);
        cancelButton = findViewById(R.id.tv_exit_cancel);
        topImage = findViewById(R.id.iv_exit_top);
        adContainer = findViewById(R.id.fl_exit_ad);


        cancelButton.setOnClickListener(view -> onCancelClick(view));
        exitButton.setOnClickListener(view -> onConfirmClick(view));

    }

    private void onCancelClick(View view){
        dismiss();
    }
    @Override
    public void dismiss() {

        super.dismiss();
    }

    /**
     * The dialog closes before the listener runs; with no listener set, confirming only closes it.
     */
    private void onConfirmClick(View view){
        dismiss();
        if (listener != null){
            listener.onExit();
        }
    }


    /**
     * Static because it only touches the shared ad manager; the used ad is cleared and a fresh
     * load begins for the next show.
     */
    private static void onDismissed(DialogInterface dialog){
        // clear ad
        NativeAdManager.getInstance().clearAd();
        NativeAdManager.getInstance().loadAd();
    }

    private void applyTheme(){

        int backcolor = Color.WHITE;
        int textColor = 0xFF675860;
        int highColor = 0xFFD2B59A;

        layout.setBackgroundColor(backcolor);
        titleView.setTextColor(textColor);
        cancelButton.setTextColor(textColor);
        exitButton.setTextColor(highColor);
    }


    @Override
    public void show() {
        super.show();

        // Theme and ad are applied after super.show on each call, so the ad is picked when the
        // dialog appears, not when it is built.
        applyTheme();
        showAd();

    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    public interface ExitListener{
        void onExit();
    }
}

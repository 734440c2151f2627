/*
 * Builds a settings screen as a vertical list of rows inflated at runtime, and handles their taps.
 * onViewCreated clears contentLayout and adds six rows through addSettingItem, which stores each
 * row in itemViews under a string key. onClick compares the tapped view by identity against those
 * entries to pick an action. The actions are: open the app's store page, send feedback mail, share
 * the app, clear caches on a background task, open another activity while logging an analytics
 * event, or show a bundled about page.
 */
package com.belritro.recipe.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belritro.recipe.R;

import java.util.HashMap;

import app.attrs.Analytics;
import common.DensityUtil;
import app.util.InputUtil;
import app.util.ProgressDialogUtil;
import app.util.ToastUtil;
import image.loader.ImageLoader;
import net.jalvovia.DiskCache;

public class SettingFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Row views by key; filled in onViewCreated, and onClick does nothing before it exists.
     */
    private HashMap<String, View> itemViews;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.setting_layout, null);

        view.findViewById(R.id.leftbutton).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText("设置");

        contentLayout = view.findViewById(R.id.setting_content_layout);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Rows and the key map are rebuilt together, so itemViews always refers to the views
        // currently on screen.
        contentLayout.removeAllViews();
        itemViews = new HashMap<String, View>();

        // Icon 0 means no icon; needDivider is true for every row but the last, which gets a
        // transparent gap.
        addSettingItem("rank", R.string.setting_rank, 0, true);
        addSettingItem("feedback", R.string.setting_feedback, 0, true);
        addSettingItem("recommend", R.string.setting_recommend, 0, true);
        addSettingItem("cleancache", R.string.setting_cleancache, 0, true);

        addSettingItem("ad", R.string.setting_ad, 0, true);
        addSettingItem("about", R.string.setting_about, 0, false);
    }

    /**
     * Rows are appended in call order, each followed by either a 1px line (addView takes raw
     * pixels) or a 10dp transparent gap.
     */
    private void addSettingItem(String key, int nameId, int icon, boolean needDivider)
    {
        View itemView = activity.getLayoutInflater().inflate(R.layout.setting_item_layout, null);

        TextView nameView = itemView.findViewById(R.id.me_func_item_name);
        ImageView imageView = itemView.findViewById(R.id.me_func_item_image);

        nameView.setText(nameId);

        // Resource ids are positive, so any value of 0 or less hides the image.
        if(icon > 0)
        {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(icon);
        }
        else
            imageView.setVisibility(View.GONE);

        contentLayout.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if(needDivider)
        {
            View divider = new View(activity);
            divider.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
            divider.setPadding(imageView.getLeft(), 0, 0, 0);

            contentLayout.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        else
        {
            View divider = new View(activity);
            divider.setBackgroundColor(getResources().getColor(R.color.transparent));

            int gapHeight = DensityUtil.dpToPx(activity, 10);
            contentLayout.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, gapHeight);
        }

        // A repeated key replaces the earlier entry, so taps on the earlier row would match no
        // branch in onClick.
        itemViews.put(key, itemView);
        itemView.setOnClickListener(this);
    }

    /**
     * Assigned in onCreateView and filled in onViewCreated, which runs after it.
     */
    LinearLayout contentLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        if (null == itemViews)
        {
            return;
        }
        // Identity comparison works because each listener target is the exact row view stored
        // under its key.
        if (v == itemViews.get("rank"))
        {
            InputUtil.openAppStore(getActivity(), getActivity().getPackageName());
        }
        else if (v == itemViews.get("feedback"))
        {
            InputUtil.sendFeedbackEmail(getActivity(), "feedback@recipes.example", "", getString(R.string.setting_feedback), "");
        }
        else if (v == itemViews.get("recommend"))
        {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Shares a store link built from the running app's package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            startActivity(Intent.createChooser(shareIntent, ""));

        }
        else if (v == itemViews.get("cleancache"))
        {
            // Cache clearing runs in doInBackground, off the main thread; the dialog is shown
            // before it and dismissed afterwards. It always returns true, and onPostExecute does
            // not check the result.
            AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>()
            {
                @Override
                protected void onPreExecute()
                {
                    ProgressDialogUtil.showProgressDialogWithMessage(activity, "正在清除，请稍等...");
                }

                @Override
                protected Boolean doInBackground(Void... params)
                {
                    ImageLoader.clearCache(activity);
                    DiskCache.trimOlderThan(activity, 0);

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result)
                {
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastMessage(activity,"清除缓存完成！");
                }
            };

            task.execute();
        }
        else if (v == itemViews.get("ad"))
        {
            Intent intent = new Intent(activity, AppTuijianActivity.class);
            startActivity(intent);

            // The event is logged after the activity is started.
            Analytics.getInstance().logEvent("click_more_jingcai");
        }
        else if (v == itemViews.get("about"))
        {
            Intent intent = new Intent(activity, WebViewActivity.class);
            // Opens an HTML page bundled in the app's assets, passed to WebViewActivity under the
            // "url" extra.
            intent.putExtra("url", "file:///android_asset/aboutus.html");
            startActivity(intent);
        }
    }
}

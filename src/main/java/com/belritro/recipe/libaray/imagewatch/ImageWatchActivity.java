/*
 * Full-screen image viewer that pages through one or more images passed in intent extras and
 * closes, zooms or saves the current image in response to gestures. onCreate reads the paths, the
 * start index and optional source rectangles, then hands them to ImageViewPager and builds dot
 * indicators. With source rectangles, closing animates the current page back into its rectangle;
 * without them, the activity finishes with an exit animation. Every gesture and the back key first
 * look up the current page's MyImageView and act only while it reports idle.
 */
package com.belritro.recipe.libaray.imagewatch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import image.loader.ImageLoader;

import com.belritro.recipe.R;

public class ImageWatchActivity extends FragmentActivity {

  private ImageViewPager viewPager;
  private LinearLayout indicatorLayout;
  /**
   * Full-size paths, one per page. A single "imagepath" extra wins over the "imagepaths" list.
   */
  private ArrayList<String> imagePaths;
  /**
   * Smaller paths paired by index with imagePaths. May stay null when neither extra is given.
   */
  private ArrayList<String> smallImagePaths;
  private int currentIndex;
  /**
   * Screen rectangles of the images the viewer was opened from, indexed like imagePaths. When
   * present, they switch on fullscreen and drive the enter and close animations.
   */
  private ArrayList<Rect> sourceRects;
  /**
   * Screen size in pixels, set in onCreate before the layout is inflated.
   */
  public int screenWidth;
  public int screenHeight;

  private void initIndicators() {
    indicatorLayout = findViewById(R.id.indicator_layout);
    // Dots are added only when both lists are given, match in size and hold more than one image;
    // otherwise the layout stays empty and selectIndicator changes nothing.
    if (smallImagePaths != null && imagePaths.size() == smallImagePaths.size() && imagePaths.size() > 1) {
      for (int i = 0; i < imagePaths.size(); i++) {
        ImageView imageV = new ImageView(this);
        if (i == 0)
          imageV.setImageResource(R.drawable.dot_selected);
        else
          imageV.setImageResource(R.drawable.dot_normal);
        imageV.setScaleType(ImageView.ScaleType.CENTER);
        imageV.setPadding(5, 0, 5, 0);
        indicatorLayout.addView(imageV);
      }
    }
  }

  /**
   * An index outside the child range leaves every dot normal. With no dots added, the loop does
   * nothing.
   */
  public void selectIndicator(int i) {
    for (int j = 0; j < indicatorLayout.getChildCount(); j++) {
      ImageView imageV = (ImageView) indicatorLayout.getChildAt(j);
      if (j == i)
        imageV.setImageResource(R.drawable.dot_selected);
      else
        imageV.setImageResource(R.drawable.dot_normal);
    }
  }

  @Override
  public void onBackPressed() {
    // Back presses are swallowed while the current image is not idle, so closing cannot cut into
    // whatever it is doing.
    View view = viewPager.getCurrentChildView();
    if (view != null) {
      MyImageView im = view.findViewById(R.id.image_view);
      if (im != null) {
        if (!im.isIdle())
          return;
      }
    }
    // The completion Runnable finishes with no transition, so the animation back into the source
    // rectangle is the only visible exit.
    if (sourceRects != null)
      viewPager.animateIn(sourceRects.get(viewPager.getCurrentItem()), new Runnable() {
        @Override
        public void run() {
          ImageWatchActivity.this.finish();
          overridePendingTransition(0, 0);
        }
      });
    else {
      finish();
      overridePendingTransition(0, R.anim.image_watch_exit);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Single-value extras are checked first, and the list extras are read only for what stays
    // null. For example, an intent carrying both "imagepath" and "imagepaths" shows exactly one
    // page.
    String imagepath = getIntent().getStringExtra("imagepath");
    String smallImagePath = getIntent().getStringExtra("smalliamgepath");
    if (imagepath != null) {
      imagePaths = new ArrayList<String>();
      imagePaths.add(imagepath);
    }
    if (smallImagePath != null) {
      smallImagePaths = new ArrayList<String>();
      smallImagePaths.add(smallImagePath);
    }
    if (imagePaths == null)
      imagePaths = getIntent().getStringArrayListExtra("imagepaths");
    if (smallImagePaths == null)
      smallImagePaths = getIntent().getStringArrayListExtra("smalliamgepaths");
    // Defaults to 0. It picks both the first page shown and the source rectangle it animates from.
    currentIndex = getIntent().getIntExtra("index", 0);
    sourceRects = getIntent().getParcelableArrayListExtra("sourcerects");
    if (sourceRects != null) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    setContentView(R.layout.activity_image_watch);
    viewPager = findViewById(R.id.view_pager);
    // The start page's source rectangle lets the pager animate the opening. It is null when no
    // rectangles were passed.
    viewPager.setDataWithStart(imagePaths, smallImagePaths, currentIndex, sourceRects == null ? null : sourceRects.get(currentIndex));
    viewPager.setCurrentItem(currentIndex);
    initIndicators();
    viewPager.setDetector(new GestureDetector(this, new GestureListener()));
  }

  class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      View view = viewPager.getCurrentChildView();
      if (view != null) {
        View progressView = view.findViewById(R.id.progress_layout);
        MyImageView im = view.findViewById(R.id.image_view);
        if (im != null) {
          // Closing also requires a progress layout that exists and is GONE. A tap while it is
          // visible, or on a page without one, does nothing.
          if (im.isIdle() && progressView != null && progressView.getVisibility() == View.GONE) {
            if (sourceRects != null)
              viewPager.animateIn(sourceRects.get(viewPager.getCurrentItem()), new Runnable() {
                @Override
                public void run() {
                  ImageWatchActivity.this.finish();
                  overridePendingTransition(0, 0);
                }
              });
            else {
              ImageWatchActivity.this.finish();
              overridePendingTransition(0, R.anim.image_watch_exit);
            }
          }
        }
      }
      // Returns true whether or not the viewer closed, so the tap is always consumed.
      return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      View view = viewPager.getCurrentChildView();
      if (view != null) {
        MyImageView im = view.findViewById(R.id.image_view);
        if (im != null) {
          if (im.isIdle()) {
            // Toggles between the two zoom limits. With min 1.0 and max 3.0, a scale of 1.5 zooms
            // out to 1.0, while a scale of exactly 1.0 zooms in to 3.0.
            if (im.getScale() > im.getMiniZoom())
              im.zoomToCenter(im.getMiniZoom());
            else
              im.zoomToCenter(im.getMaxZoom());
          }
        }
      }
      return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      super.onLongPress(e);
      View view = viewPager.getCurrentChildView();
      if (view == null)
        return;
      MyImageView im = view.findViewById(R.id.image_view);
      if (im != null) {
        if (im.isIdle()) {
          // The image's tag is read as its path. A null or empty tag means no save dialog appears.
          if (im.getTag() != null && !im.getTag().equals("")) {
            // When external storage is not mounted, the long press ends silently.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
              AlertDialog.Builder builder = new AlertDialog.Builder(ImageWatchActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
              builder.setMessage("确定要保存这张图片吗？");
              builder.setTitle("提示");
              builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  // im is captured from onLongPress, so the path is the tag at click time, not at
                  // press time.
                  String path = (String) im.getTag();
                  // remote images are saved from their locally cached copy
                  if (path.startsWith("http"))
                    path = ImageLoader.getCacheFilePath(path);
                  // If no file exists at the local path or the derived cache path, only the
                  // failure toast is shown.
                  if (new File(path).exists()) {
                    // The name is "IMG-" plus a 14-digit yyyyMMddHHmmss timestamp plus ".jpg", so
                    // saves within the same second share a name.
                    String filename = "IMG-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
                    try {
                      // insertImage copies the file into the media store and returns its URI
                      // string. The scan broadcast then targets that URI, and any exception along
                      // the way shows the failure toast.
                      String url = MediaStore.Images.Media.insertImage(getContentResolver(), path, filename, "");
                      sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
                      Toast.makeText(ImageWatchActivity.this, "保存图片成功", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                      e.printStackTrace();
                      Toast.makeText(ImageWatchActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
                    }
                  } else
                    Toast.makeText(ImageWatchActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
                }
              });
              // Cancel only dismisses the dialog, so nothing is saved.
              builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
              builder.create().show();
            }
          }
        }
      }
    }
  }
}

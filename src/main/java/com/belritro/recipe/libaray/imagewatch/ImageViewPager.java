/*
 * Shows a list of images in a ViewPager with pinch zoom, panning of a zoomed image and edge
 * snap-back. setData stores the URL lists and installs ImagePagerAdapter, whose pages each hold a
 * MyImageView and a progress bar. Each page loads its image over the network through ImageLoader
 * or decodes it from a resource id or file path. setPrimaryItem records the shown page in
 * currentView, which onTouchEvent and animateIn read, and tells the hosting ImageWatchActivity
 * which indicator to select. onTouchEvent keeps gesture state in fields between events and resets
 * it on each ACTION_DOWN.
 */
package com.belritro.recipe.libaray.imagewatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import com.belritro.recipe.R;

import image.loader.ImageLoadListener;
import image.loader.ImageLoader;

public class ImageViewPager extends ViewPager {
	
	/**
	 * The lists are parallel by page position; imageUrls sets the page count and must be non-null
	 * once the adapter is installed, while thumbUrls may be shorter or null.
	 */
	private ArrayList<String> imageUrls, thumbUrls;
	private Context context;
	private GestureDetector gestureDetector;
	private View currentView;
	/**
	 * startIndex, startRect and hasAnimatedStart give one page a transition from startRect;
	 * hasAnimatedStart is never reset, so this happens at most once per pager.
	 */
	private int startIndex;
	private Rect startRect;
    private boolean hasAnimatedStart = false;

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			if (view != null && view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}

		/**
		 * First match wins. An http(s) URL goes to ImageLoader with the thumb as fallback, and an
		 * empty URL with an http(s) thumb loads the thumb. Otherwise a non-empty thumb (URL empty)
		 * or URL is read as a resource id if it parses to a positive integer, else as a file path.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = LayoutInflater.from(context);
			RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.image_watch_item, null);
			final MyImageView imageView = view.findViewById(R.id.image_view);
			final ProgressBar progressBar = view.findViewById(R.id.progress_layout);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			String strUrl = null;
			String thumbUrl = null;
			if (imageUrls != null && position < imageUrls.size())
				strUrl = imageUrls.get(position);
			if (thumbUrls != null && position < thumbUrls.size())
				thumbUrl = thumbUrls.get(position);

            // A start page that is destroyed and created again does not get the transition a
            // second time.
            if (!hasAnimatedStart && position == startIndex && startRect != null) {
                hasAnimatedStart = true;
                imageView.setFromRect(true, startRect);
            }

			progressBar.setVisibility(View.VISIBLE);

			try {
				if (strUrl != null && strUrl.startsWith("http")) {
					final String fallbackThumb = thumbUrl;

					ImageLoader.request(context).setTarget(imageView).setUrl(strUrl).setListener(new ImageLoadListener() {

						@Override
						public void onLoaded(ImageView imageView, Bitmap bitmap, String url, boolean fromCache) {

							// A failed main image falls back to the thumbnail, and the progress
							// bar hides without waiting for it.
							if (bitmap == null) {
								ImageLoader.request(context).setTarget(imageView).setUrl(fallbackThumb).load();
							}

							progressBar.setVisibility(View.GONE);
						}
					}).load();

				} else if ((strUrl == null || strUrl.equals("")) && thumbUrl != null && thumbUrl.startsWith("http")) {
					ImageLoader.request(context).setTarget(imageView).setUrl(thumbUrl).setListener(new ImageLoadListener() {
						
						@Override
						public void onLoaded(ImageView imageView, Bitmap bitmap, String url, boolean fromCache) {
							progressBar.setVisibility(View.GONE);
						}
					}).load();
				}else if ((strUrl == null || strUrl.equals("")) && thumbUrl != null && !thumbUrl.equals("")) {
					try {
						int resId = 0;
						// A non-numeric string throws here and leaves resId at 0, so it is treated
						// as a file path.
						try {
							resId = Integer.valueOf(thumbUrl);
						} catch (Exception e) {
						}
						if (resId > 0) {
							imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
							progressBar.setVisibility(View.GONE);
						}else {
							Bitmap bitmap = BitmapFactory.decodeFile(thumbUrl);
							imageView.setImageBitmap(bitmap);
							progressBar.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						progressBar.setVisibility(View.GONE);
					} catch (OutOfMemoryError e) {
						progressBar.setVisibility(View.GONE);
					}
				}else if (strUrl != null && !strUrl.equals("")) {
					try {
						int resId = 0;
						try {
							resId = Integer.valueOf(strUrl);
						} catch (Exception e) {
						}
						if (resId > 0) {
							imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
							progressBar.setVisibility(View.GONE);
						}else {
							Bitmap bitmap = BitmapFactory.decodeFile(strUrl);
							imageView.setImageBitmap(bitmap);
							progressBar.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						progressBar.setVisibility(View.GONE);
					} catch (OutOfMemoryError e) {
						progressBar.setVisibility(View.GONE);
					}
				}else {
					progressBar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				progressBar.setVisibility(View.GONE);
			}
			if (strUrl != null && !strUrl.equals("")) {
				imageView.setTag(strUrl);
			}else if (thumbUrl != null && !thumbUrl.equals("")) {
				imageView.setTag(thumbUrl);
			}
			
			container.addView(view);
			return view;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,Object object) {
			super.setPrimaryItem(container, position, object);
			// currentView is the page that touch handling and animateIn act on; the cast below
			// requires the pager to sit in an ImageWatchActivity.
			currentView = (View) object;
			((ImageWatchActivity) context).selectIndicator(position);
		}

	}

	public void setData(ArrayList<String> imageUrls, ArrayList<String> thumbUrls) {
		context = getContext();
		this.imageUrls = imageUrls;
		this.thumbUrls = thumbUrls;

		setOffscreenPageLimit(2);
		setAdapter(new ImagePagerAdapter());
	}

	/**
	 * The start fields are stored before setData so that pages created after setAdapter already
	 * see them. The current item is not changed; startIndex only picks the page that gets the
	 * transition.
	 */
	public void setDataWithStart(ArrayList<String> imageUrls, ArrayList<String> thumbUrls, int currentItem, Rect rect) {
        this.startIndex = currentItem;
        this.startRect = rect;
        setData(imageUrls, thumbUrls);
    }

    public void animateIn(Rect rect, Runnable runnable) {
        if (currentView != null) {
            final MyImageView imageView = currentView.findViewById(R.id.image_view);
            imageView.animateToRect(rect, runnable);
        }
    }
	
	/**
	 * Per-gesture state: pinch base distance and scale, last touch point, and whether two fingers
	 * were seen.
	 */
	float pinchStartDistance;
	float startScale;
	float startX, startY;
	boolean isPinching;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		// currentView is null until setPrimaryItem has run, e.g. with no pages; the pager then
		// handles the event alone.
		if (currentView == null)
			return super.onTouchEvent(event);
		final MyImageView imageView = currentView.findViewById(R.id.image_view);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pinchStartDistance = 0;
			startScale = imageView.getScale();
			startX = event.getX();
			startY = event.getY();
			isPinching = false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (event.getPointerCount() == 2) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				float dist = (float) Math.sqrt(x * x + y * y);
				// The first two-finger move only records the base distance, and later moves scale
				// relative to it. Example: base 200, now 300 and startScale 1.0 give zoom 1.5. x +
				// getX(1) equals getX(0), so the first pointer is the zoom focus.
				if (pinchStartDistance == 0) {
					pinchStartDistance = dist;
				} else {
					float scale = (dist / pinchStartDistance) * startScale;
					imageView.zoomTo(scale, x + event.getX(1), y + event.getY(1));
				}
				isPinching = true;
			}else if (!isPinching) {
				// startX moves to the current point below, so change is the distance since the
				// previous move event. Only a single move of over a quarter screen width records a
				// swipe: rightward gives DPAD_LEFT and leftward gives DPAD_RIGHT.
				float change = Math.abs(startX-event.getX());
				float area = context.getResources().getDisplayMetrics().widthPixels / 4.0f;
				if(event.getX() > startX && change > area) {
					swipeKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
				}else if(event.getX() <= startX && change > area){
					swipeKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
				}
				float x = startX-event.getX();
				float y = startY-event.getY();
				startX = event.getX();
				startY = event.getY();
				imageView.getImageMatrix().getValues(matrixValues);
				float curW= imageView.getImageWidth() * imageView.getScale();
				float curH= imageView.getImageHeight() * imageView.getScale();
				// Panning applies only when the scaled image exceeds the screen in either
				// dimension; image edges come from the matrix translation plus the scaled size.
				if (( (int)curW > context.getResources().getDisplayMetrics().widthPixels) || ( (int)curH > context.getResources().getDisplayMetrics().heightPixels) ) {
					float top = matrixValues[Matrix.MTRANS_Y];
					float left = matrixValues[Matrix.MTRANS_X];
					float bottom = top + curH;
					float right = left + curW;
					Log.i("ImageViewPager", "bottom = "+bottom + " top = "+top + " left = "+left + " right = "+right);
					Rect vrect = new Rect();
					Rect grect = new Rect();
					imageView.getGlobalVisibleRect(vrect);
					imageView.getGlobalVisibleRect(grect);
					// A horizontal pan needs the image to extend past the screen edge on the side
					// being revealed. Without it the pager gets the event and may turn the page,
					// and that move gets no vertical pan.
					if ( x > 0 && vrect.left <= 0 && right > context.getResources().getDisplayMetrics().widthPixels) {
						imageView.translateBy(-x, 0);
					}else if ( x < 0 && vrect.right >= context.getResources().getDisplayMetrics().widthPixels && left <= 0) {
						imageView.translateBy(-x, 0);
					}else {
						return super.onTouchEvent(event);
					}
					if (y > 0 && bottom > context.getResources().getDisplayMetrics().heightPixels){
						imageView.translateBy(0, -y);
						}
					else if (y < 0 && top < 0) {
						imageView.translateBy(0, -y);
						}
					// Returning false keeps the pager from also scrolling on a pan move.
					return false;
				}
			}
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			float scale = imageView.getScale();
			if (scale > imageView.maxZoom*2) {
				imageView.zoomToCenter(imageView.maxZoom*2);
			}
			// A recorded swipe becomes one onKeyDown with its key code, and then the code is
			// cleared.
			if (!isPinching && swipeKeyCode != -1) {
				onKeyDown(swipeKeyCode, null);
				swipeKeyCode = -1;
			}
			if (!isPinching) {
				float curW= imageView.getImageWidth() * imageView.getScale();
				float curH= imageView.getImageHeight() * imageView.getScale();
				
				if (( (int)curW > context.getResources().getDisplayMetrics().widthPixels) || ( (int)curH > context.getResources().getDisplayMetrics().heightPixels) ) {
					float[] mVals = new float[9];
					imageView.getImageMatrix().getValues(mVals);
					float top = mVals[Matrix.MTRANS_Y];
					float bottom = top + curH;
					float left = mVals[Matrix.MTRANS_X];
					float right = left + curW;
					// Snaps an image larger than the screen back so that no gap shows at an edge.
					// animateScrollY receives the vertical gaps and animateScrollX the horizontal
					// ones.
					if (top < 0 && bottom < context.getResources().getDisplayMetrics().heightPixels){
						// Example: screen height 1920, top -500 and curH 2000 give bottom 1500 and
						// a scroll of 420, which brings the bottom edge to the screen bottom.
						imageView.animateScrollY( context.getResources().getDisplayMetrics().heightPixels - bottom, 200);
						}
					if (top > 0 && bottom > context.getResources().getDisplayMetrics().heightPixels){
						imageView.animateScrollY( -top, 200);
						}
					if (left < 0 && right < context.getResources().getDisplayMetrics().widthPixels) {
						imageView.animateScrollX(context.getResources().getDisplayMetrics().widthPixels - right, 200);
					}
					if (left > 0 && right > context.getResources().getDisplayMetrics().widthPixels) {
						imageView.animateScrollX(-left, 200);
					}
				
				}
			}
			
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * A value of -1 means no swipe is pending.
	 */
	int swipeKeyCode = -1;
	float[] matrixValues = new float[9];
	
	public View getCurrentChildView() {
		return currentView;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setDetector(GestureDetector detector) {
		gestureDetector = detector;
	}
}

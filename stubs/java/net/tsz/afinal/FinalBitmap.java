// Stand-in for afinal's FinalBitmap: a process-wide image loader that downloads and decodes a bitmap on a
// background thread and sets it on a view on the main thread, with a small in-memory cache.
package net.tsz.afinal;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {

	private static FinalBitmap mFinalBitmap;

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * A plain map with no size limit and no disk cache, unlike afinal's bounded memory cache
	 * backed by a disk cache.
	 */
	private Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	// the url each view was last asked to show, so a recycled view keeps only its latest image
	private Map<View, String> mRequests = new WeakHashMap<View, String>();
	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized FinalBitmap create(Context ctx) {
		if (mFinalBitmap == null) {
			mFinalBitmap = new FinalBitmap(ctx);
		}
		return mFinalBitmap;
	}

	/**
	 * The maximum height and width are ignored here, so bitmaps decode at full size, whereas
	 * afinal scales them down to the configured bounds.
	 */
	public FinalBitmap configBitmapMaxHeight(int bitmapHeight) {
		return this;
	}

	public FinalBitmap configBitmapMaxWidth(int bitmapWidth) {
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(final View imageView, final String uri) {
		if (imageView == null || uri == null || uri.length() == 0) {
			return;
		}
		mRequests.put(imageView, uri);
		Bitmap cached = mCache.get(uri);
		if (cached != null) {
			setBitmap(imageView, cached);
			return;
		}
		if (loadingImage != 0) {
			setResource(imageView, loadingImage);
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(uri);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							mCache.put(uri, bitmap);
						}
						if (!uri.equals(mRequests.get(imageView))) {
							return;
						}
						if (bitmap != null) {
							setBitmap(imageView, bitmap);
						} else if (loadfailImage != 0) {
							setResource(imageView, loadfailImage);
						}
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private Bitmap download(String uri) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			try {
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				if (conn.getResponseCode() >= 300) {
					return null;
				}
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	private void setResource(View view, int resId) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}
}

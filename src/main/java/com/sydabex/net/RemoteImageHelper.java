/*
 * Shows a placeholder in an ImageView, downloads and decodes the image on a new thread, then posts
 * the bitmap back to the main thread. It is set only if the view's tag still holds this url.
 */
package com.sydabex.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.sydabex.R;

import java.io.InputStream;
import java.net.URL;

/**
 * 后台加载网络图片，加载完成前显示默认图
 */
public class RemoteImageHelper {
	/**
	 * Bound to the main looper because an ImageView may only be changed on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public void loadImage(final ImageView imageView, final String url) {
		imageView.setImageResource(R.drawable.image_loading);
		// 列表项会被复用，只有仍显示该url的ImageView才设置图片
		imageView.setTag(url);
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// decodeStream returns null for data it cannot decode; the placeholder then
					// stays.
					if (bitmap == null)
						return;
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(imageView.getTag()))
								imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Any failure is only logged, so the placeholder stays in place.
					Log.d("RemoteImageHelper", "loadImage:" + e.getMessage());
				}
			}
		}).start();
	}
}

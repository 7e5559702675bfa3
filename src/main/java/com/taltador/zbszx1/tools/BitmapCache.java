/*
 * Volley image cache that keeps nothing: it can be handed to ImageLoader, but every lookup misses,
 * so each image is fetched again.
 */
package com.taltador.zbszx1.tools;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {

	   private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8388608);
	   
	      // 不缓存图片，始终返回null
	      @Override
	      public Bitmap getBitmap(String key) {
	          return null;
	      }
	   
	      /**
	       * The empty body drops each bitmap ImageLoader offers.
	       */
	      @Override
	      public void putBitmap(String key, Bitmap bitmap) {
	      }

}

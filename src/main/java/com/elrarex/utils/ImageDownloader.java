/*
 * Loads images into ImageViews through three layers: an in-memory LRU cache, a disk cache named by
 * the MD5 of the URL, and an HTTP fetch. download checks memory on the calling thread. On a miss
 * it tags the view with a transparent DownloadedDrawable that points to a new BitmapTask and posts
 * that task to one shared background thread. The task tries the disk file, then the network,
 * stores the result and sets it on the view with a fade-in posted to the view's thread. The
 * caches, directory and worker are static, so all instances share them. A view's pending task is
 * found through its drawable, so a request for another URL cancels the old task.
 */
package com.elrarex.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.elrarex.R;
import com.elrarex.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class ImageDownloader {

	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	private static final String TAG = ImageDownloader.class.getName();

	/**
	 * Handler on the single worker thread; BitmapTasks run on it one at a time, in posting order.
	 */
	private static Handler sHandler;
	private static HandlerThread sHandlerThread;
	/**
	 * Replaced by each constructor call; while it is null, disk reads and writes are skipped.
	 */
	private static File sCacheDirectory;
	/**
	 * Keyed by the final URL, including any size query that download adds.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;// 内存中保存bitmap实例
	private Context mContext;
	
	/**
	 * Tells initMemoryCache to size the cache from the device memory class.
	 */
	public static final int DEFAULT_MEMORY_CACHE_CAPACITY = -1;

	public static final String ARGS_WIDTH = "width";
	public static final String ARGS_HEIGHT = "height";
	public static final String ARGS_REFLECTION = "reflection"; // value ==
																// true||
																// false
	public static final String ARGS_TRANSPARENT = "transparent"; // value ==
																	// true||
																	// false
	public static final String ARGS_ROUND = "round"; // value == true|| false
	/**
	 * Used as BitmapFactory inSampleSize; values of 1 or below decode at full size.
	 */
	public static final String ARGS_SMAPLESIZE = "samplesize";
	private Handler mUIHandler;

	/**
	 * 
	 * @param context
	 *            Context: 上下文
	 * @param cacheDir
	 *            File: 磁盘缓存目录
	 */
	public ImageDownloader(Context context, File cacheDir) {
		this(context, cacheDir, DEFAULT_MEMORY_CACHE_CAPACITY);
	}

	/**
	 * 
	 * @param context
	 *            Context: 上下文
	 * @param cacheDir
	 *            File: 磁盘缓存目录
	 * @param memoryCacheCapacity
	 *            int: 内存缓存大小
	 */
	private ImageDownloader(Context context, File cacheDir,
			int memoryCacheCapacity) {

		sCacheDirectory = cacheDir;
		mContext = context;
		// Only the first instance creates the cache; the capacity passed to later instances is
		// ignored.
		initMemoryCache(context, memoryCacheCapacity);// 依据缓存大小和上下文，设置内存缓存

		// Started once and never quit, so every instance shares one worker.
		if (null == sHandlerThread) {// 创建后台handler线程
			sHandlerThread = new HandlerThread("ImageWorker");
			sHandlerThread.start();
			sHandler = new Handler(sHandlerThread.getLooper());
		}
	}

	/**
	 * 
	 * @param url
	 *            String: 图片地址
	 * @param imageView
	 * @return boolean: 是否需要开始新的下载
	 */
	private static boolean cancelPotentialDownload(String url,
			ImageView imageView) {
		BitmapTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		// 如果当前视图没有绑定任务，直接返回
		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.getUrl();
			// 如果绑定的任务下载的是不同图片，取消它
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel();
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * @Description:从imageView中获取对应BitmapTask实例
	 * @param imageView
	 * @return
	 */
	public static BitmapTask getBitmapDownloaderTask(ImageView imageView) {
		if (null != imageView) {
			Drawable drawable = imageView.getDrawable();
			// Only views tagged by forceDownload carry a DownloadedDrawable. The task is held
			// weakly, so the result can be null.
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * @Description:从文件系统中读取图片
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmapFromCacheFile(String url) {
		Bitmap bitmap = null;
		if (null != sCacheDirectory) {
			// The same MD5 name mapping is used by the save methods and getImageCacheFile, so
			// reads and writes meet at one file.
			String filename = PasswordUtility.StringMD5(url);
			File file = new File(sCacheDirectory, filename);
			if (file.exists()) {
				try {
					// Catching Error includes OutOfMemoryError from a large file; null is then
					// returned and the caller fetches over HTTP.
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				} catch (Error e) {

				}
			}
		}
		return bitmap;
	}

	/**
	 * 
	 * @param url
	 *            String: 图片地址
	 * @param data
	 *            byte[]: 图片数据
	 */
	public synchronized static void saveImageCacheFile(String url, byte[] data) {
		if (null != sCacheDirectory) {
			String filename = PasswordUtility.StringMD5(url);
			File file = new File(sCacheDirectory, filename);
			// A missing or empty file gets written; a non-empty file is never replaced.
			if (file.length() == 0) {
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(file);
					fos.write(data);
					fos.flush();
					fos.close();
				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * Returns the path whether or not the file exists.
	 */
	public static File getImageCacheFile(String url) {
		String filename = PasswordUtility.StringMD5(url);
		return new File(sCacheDirectory, filename);
	}

	/**
	 * 
	 * @param url
	 * @param bitmap
	 */
	public synchronized static void saveImageCacheFile(String url, Bitmap bitmap) {
		if (null != sCacheDirectory) {
			String filename = PasswordUtility.StringMD5(url);
			File file = new File(sCacheDirectory, filename);
			if (file.length() == 0) {
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(file);
					// PNG is lossless, so Bitmap.compress ignores the quality value 90.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * 
	 * @param key
	 *            String:内存缓存的key，值为图片的url
	 * @param bitmap
	 *            Bitmap: BitMap实例
	 */
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key stays, and later ones for that key are dropped.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 
	 * @param key
	 *            Object: 内存缓存的key，值为图片的url
	 * @return Bitmap: 返回相对应的图片
	 */
	public static Bitmap getBitmapFromMemCache(String key) {
		// LruCache.get rejects a null key, so null is answered here.
		if (null == key) {
			return null;
		}

		return mMemoryCache.get(key);
	}

	/**
	 * 
	 * @param imageView
	 * @param bitmap
	 * @param args
	 * @param animate 是否执行渐变动画
	 */
	public static void setImageView(final ImageView imageView, Bitmap bitmap,
			Bundle args, boolean animate) {
		if (null == imageView) {
			return;
		}

		if (bitmap == null) {
			return;
		}

		if (args != null) {
			// Rounding is applied at display time on each call, so the cached bitmap stays
			// unrounded.
			boolean roundClip = args.getBoolean(ARGS_ROUND);
			if (roundClip) {
				bitmap = BitmapUtil.getRoundBitmap(bitmap);
			}
		}

		final Bitmap finalBitmap = bitmap;

		boolean transparent = false;
		if (args != null) {
			transparent = args.getBoolean(ARGS_TRANSPARENT, false);
		}
		final boolean finalTransparent = transparent;

		// Without animation the bitmap is set directly, so the caller must be on the view's
		// thread; download uses this path for memory hits. With animation the work is posted to
		// the view, which lets the worker thread call it.
		if (!animate) {
			// A transparent request clears the loading background that download set.
			if (transparent) {
				// setBackground exists from API 16; older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					imageView.setBackground(null);
				} else {
					imageView.setBackgroundDrawable(null);
				}
			}
			imageView.setImageBitmap(finalBitmap);
		} else {
			imageView.post(new Runnable() {
				@Override
				public void run() {
					imageView.setImageBitmap(finalBitmap);
					if (finalTransparent) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							imageView.setBackground(null);
						} else {
							imageView.setBackgroundDrawable(null);
						}
					}
					Animation animation = AnimationUtils.loadAnimation(
							BaseApplication.getAppContext(), R.anim.fade_in);
					imageView.startAnimation(animation);
				}
			});
		}
	}

	public void setUIHandler(Handler uiHandler) {
		mUIHandler = uiHandler;
	}

	/**
	 * @Description:初始化后台下载线程，在子线程中下载图片并设置
	 * @param url
	 * @param imageView
	 */
	@SuppressLint("NewApi")
	private void forceDownload(String url, ImageView imageView, Bundle args) {
		if (cancelPotentialDownload(url, imageView)) {
			BitmapTask bitmapTask = new BitmapTask(imageView, args, url,
					mUIHandler);
			// The placeholder clears the old image and links the view to its task, so a later
			// download call can find and cancel that task.
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(
					bitmapTask);
			imageView.setImageDrawable(downloadedDrawable);
			sHandler.post(bitmapTask);
		}
	}

	/**
	 * @Description:初始化缓存
	 * @param memoryCacheCapacity
	 */
	private void initMemoryCache(Context context, int memoryCacheCapacity) {
		if (null == mMemoryCache) {
			if (memoryCacheCapacity == DEFAULT_MEMORY_CACHE_CAPACITY) {
				ActivityManager activityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				int memClass = activityManager.getMemoryClass();
				// A quarter of the per-app memory class, in bytes: a class of 64 gives
				// 1024*1024*64/4 = 16,777,216.
				memoryCacheCapacity = 1024 * 1024 * memClass / 4;
			}
			mMemoryCache = new LruCache<String, Bitmap>(memoryCacheCapacity) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Counts 4 bytes per pixel, so a 100x200 bitmap uses 80,000 bytes of the
					// capacity.
					return bitmap.getWidth() * bitmap.getHeight() * 4;
				}
			};
		}
	}

	/**
	 * @Description:
	 * @param url
	 * @param imageView
	 */
	public void download(String url, ImageView imageView) {
		download(url, imageView, null);
	}

	public void download(String url, ImageView imageView, Bundle args) {

		if (url == null || imageView == null) {
			return;
		}

		if (args != null) {
			// The sized URL is both what gets fetched and the cache key, and a missing dimension
			// is sent as 0. For example, "a.png?x=1" with width 100 and height 50 becomes
			// "a.png?x=1&pic_x=100&pic_y=50". A '?' at position 0 counts as no query.
			if (args.containsKey(ARGS_WIDTH) || args.containsKey(ARGS_HEIGHT)) {
				StringBuilder sb = new StringBuilder();
				sb.append(url);
				int w = args.getInt(ARGS_WIDTH);
				int h = args.getInt(ARGS_HEIGHT);
				if (url.indexOf("?") > 0) {
					sb.append("&pic_x=").append(w).append("&pic_y=").append(h);
				} else {
					sb.append("?pic_x=").append(w).append("&pic_y=").append(h);
				}
				url = sb.toString();
			}
		}

		if (args != null) {
			boolean transparent = args.getBoolean(ARGS_TRANSPARENT, false);
			if (transparent) {
				// Shown as the background until setImageView clears it for a transparent request.
				Drawable loading = mContext.getResources().getDrawable(R.drawable.loading);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					imageView.setBackground(loading);
				} else {
					imageView.setBackgroundDrawable(loading);
				}
			}
		}

		Bitmap bitmap = getBitmapFromMemCache(url);// 读取内存中的图片

		if (bitmap == null) {
			forceDownload(url, imageView, args);
		} else {
			Log.d(TAG, "从内存中读取");
			setImageView(imageView, bitmap, args, false);
			 Log.d(TAG, "bitmap size:" + bitmap.getWidth());
			// On a memory hit with a UI handler set, a progress of 100 is broadcast for the URL.
			if (mUIHandler != null) {
				Intent intent = new Intent();
				intent.putExtra("imageurl", url);
				intent.putExtra("progress", 100);
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * 
	 * @Description:异步执行任务，用于显示图片
	 * 
	 */
	private static class BitmapTask implements Runnable {

		private static final String TAG = BitmapTask.class.getName();

		/**
		 * Weak references let the view and handler be collected while the task waits in the queue;
		 * a collected view ends the task early.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private final WeakReference<Handler> mUIHandlerReference;
		private String url;
		/**
		 * Volatile because cancel is called from the view's thread while the worker reads it.
		 */
		private volatile boolean cancel = false;
		private boolean createReflection = false;
		private int sampleSize;
		private Bundle mArgs;

		public BitmapTask(ImageView imageView, Bundle args, String url,
				Handler uiHandler) {
			mUIHandlerReference = new WeakReference<Handler>(uiHandler);
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.url = url;
			if (args != null) {
				createReflection = args.getBoolean(ARGS_REFLECTION);
				sampleSize = args.getInt(ARGS_SMAPLESIZE);
				mArgs = args;
			}
		}

		public BitmapTask(ImageView imageView, Bundle args, String url) {
			this(imageView, args, url, null);
		}

		@Override
		public void run() {
			// A task cancelled before it starts does no work. One cancelled mid-download still
			// fetches, but finishDownload drops the result.
			if (!cancel) {
				// Swallowing exceptions keeps one failed image from ending the shared worker
				// thread.
				try {
					downloadBitmap();
				} catch (Exception e) {

				}
			}
		}

		public String getUrl() {
			return url;
		}

		public void cancel() {
			this.cancel = true;
		}

		protected void finishDownload(Bitmap bitmap) {
			// Cancel is checked again after the fetch, because a newer request may have taken over
			// the view in the meantime.
			if (!cancel && (null != bitmap)) {
				addBitmapToMemoryCache(url, bitmap);

				ImageView imageView = imageViewReference.get();
				if (null != imageView) {
					setImageView(imageView, bitmap, mArgs, true);
				}
			}
		}

		/**
		 * @Description:先读取文件缓存，没有时从网络下载bitmap
		 */
		private void downloadBitmap() {

			if (imageViewReference.get() == null) {
				return;
			}
			Bitmap localBitmap = getBitmapFromCacheFile(url);// 读取文件系统中的图片
			if (localBitmap != null) {
				// Cached here even when cancelled, because finishDownload adds only when the task
				// is not cancelled.
				addBitmapToMemoryCache(url, localBitmap);
				finishDownload(localBitmap);
			} else {
				finishDownload(getBitmapFromHttp());
			}

		}

		// 从http读取图片
		private Bitmap getBitmapFromHttp() {
			Handler uiHandler = mUIHandlerReference.get();
			Bitmap bitmap = null;
			HttpURLConnection httpConn = null;
			InputStream inputStream = null;
			try {
				long time1 = System.currentTimeMillis();
				httpConn = NetHelper.getHttpConnection(
						BaseApplication.getAppContext(), url);
				// A non-200 response gives null, which finishDownload ignores, so the placeholder
				// stays.
				if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				if (uiHandler != null) {
					Intent intent = new Intent();
					intent.putExtra("imageurl", url);
					intent.putExtra("progress", 10);
				}
				inputStream = httpConn.getInputStream();

				// getContentLength returns -1 when the length is unknown, and readBytes then reads
				// to the end of the stream.
				byte[] data = readBytes(inputStream,
						httpConn.getContentLength());

				if (null != data) {
					long time2 = System.currentTimeMillis();
					// The reflected bitmap is what goes to disk, so a later disk hit returns the
					// image already reflected.
					if (createReflection) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inSampleSize = this.sampleSize;
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, option);
						long time3 = System.currentTimeMillis();
						bitmap = BitmapUtil.createReflectedImages(bitmap);
						long time4 = System.currentTimeMillis();

						// 存入文件系统
						saveImageCacheFile(url, bitmap);
					} else {
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inJustDecodeBounds = false;
						// Decodes with the caller's sample size, as the reflection path does. The
						// original bytes go to disk unless sampleSize > 1; then the decoded
						// bitmap is saved.
						option.inSampleSize = this.sampleSize;
						Bitmap bm = BitmapFactory.decodeByteArray(data, 0,
								data.length, option);
						long time3 = System.currentTimeMillis();

						// Saving the smaller bitmap means a later disk read gets the downsampled
						// image without needing the option.
						if (sampleSize > 1) {
							saveImageCacheFile(url, bm);
						} else {
							// 存入文件系统
							saveImageCacheFile(url, data);
						}
						bitmap = bm;
					}

					if (uiHandler != null) {
						Intent intent = new Intent();
						intent.putExtra("imageurl", url);
						intent.putExtra("progress", 100);
					}
				}
			} catch (IOException e) {
				return null;
			} catch (IllegalStateException e) {
				return null;
			} catch (Exception e) {
				return null;
			} finally {
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException e) {

					}
				}
				if (null != httpConn) {
					httpConn.disconnect();
				}
			}
			return bitmap;
		}

		/**
		 * 从inputStream中读取requestLength个字节的数据并返回，流提前结束时返回null；
		 * requestLength不大于0时读到流结束
		 * 
		 * @param inputStream
		 * @param requestLength
		 * @return byte[]
		 * @throws IOException
		 */
		private byte[] readBytes(InputStream inputStream, int requestLength)
				throws IOException {
			if (null == inputStream) {
				return null;
			}

			Handler uiHandler = mUIHandlerReference.get();
			byte[] rawData = null;
			// An unknown or zero length is read to the end of the stream in 4096-byte chunks.
			if (requestLength <= 0) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
					bos.write(buffer, 0, len);
				}
				if (uiHandler != null) {
					Intent intent = new Intent();
					intent.putExtra("imageurl", url);
					intent.putExtra("progress", 99);
				}
				rawData = bos.toByteArray();
			} else {
				rawData = new byte[requestLength];
				int readLength = 0;
				// A loop is needed because read may return fewer bytes than asked. With
				// requestLength 1000 and reads of 400 then 600, progress goes 10+89*0.4 = 45, then
				// 99.
				while (readLength != requestLength) {
					int len = inputStream.read(rawData, readLength, rawData.length
							- readLength);
					if (len == -1) {
						// A stream that ends early gives null rather than a truncated image.
						return null;
					}
					readLength += len;
					if (uiHandler != null) {
						Intent intent = new Intent();
						intent.putExtra("imageurl", url);
						intent.putExtra("progress", (int) (10.0f + 89.0f
								* readLength / requestLength));
					}
				}
				if (uiHandler != null) {
					Intent intent = new Intent();
					intent.putExtra("imageurl", url);
					intent.putExtra("progress", 100);
				}
			}
			return rawData;
		}
	}

	/**
	 * 
	 * @Description:设置下载过的Drawable属性
	 * 
	 */
	static class DownloadedDrawable extends ColorDrawable {
		/**
		 * Weak, so the view's drawable does not keep a task alive. A collected task reads as null,
		 * which cancelPotentialDownload treats as no task.
		 */
		private final WeakReference<BitmapTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapTask bitmapDownloaderTask) {
			// A transparent color draws nothing, so the view's background, such as the loading
			// drawable, shows through.
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference = new WeakReference<BitmapTask>(
					bitmapDownloaderTask);
		}

		public BitmapTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

}

package com.lanrilor.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanrilor.util.ZDevDeviceInfoUtils;
import com.lanrilor.util.ZDevMD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews through a memory cache and a disk cache. A key's disk file is
 * getImgCacheDir() + ZDevMD5Utils.getMD5(key); keys starting with "http" are downloaded there
 * when missing.
 */
public class ZImgLoaders {
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The key each view waits for, so a recycled view only gets its latest image. */
	private static final Map<ImageView, String> targets = new WeakHashMap<ImageView, String>();
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	private final Context context;

	private ZImgLoaders(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ZImgLoaders with(Context context) {
		return new ZImgLoaders(context);
	}

	public Request prepare() {
		return new Request();
	}

	/**
	 * The disk cache folder, ending with a separator.
	 */
	public String getImgCacheDir() {
		File base = ZDevDeviceInfoUtils.ExistSDCard() ? context.getExternalCacheDir() : null;
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, "images");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * Writes bmp as JPEG into the cache dir, named getMD5(name) when md5Name, else name.
	 */
	public void writeImgToSDCard(String name, Bitmap bmp, boolean md5Name, int quality) {
		try {
			OutputStream out = new FileOutputStream(getImgCacheDir() + (md5Name ? ZDevMD5Utils.getMD5(name) : name));
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class Request {
		private int width;
		private int height;
		private int placeHold;
		private int error;
		private String key;
		private ImageView view;

		public Request reSize(int w, int h) {
			width = w;
			height = h;
			return this;
		}

		public Request placeHoldImg(int drawableRes) {
			placeHold = drawableRes;
			return this;
		}

		public Request errorLoadImg(int drawableRes) {
			error = drawableRes;
			return this;
		}

		public Request load(String urlOrKey) {
			key = urlOrKey;
			return this;
		}

		public Request into(ImageView imageView) {
			view = imageView;
			return this;
		}

		public void start() {
			final String memKey = key + "#" + width + "x" + height;
			targets.put(view, memKey);
			Bitmap cached = key == null ? null : memory.get(memKey);
			if (cached != null) {
				view.setImageBitmap(cached);
				return;
			}
			if (placeHold != 0) {
				view.setImageResource(placeHold);
			}
			final String dir = getImgCacheDir();
			pool.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bmp = key == null ? null : fetch(dir);
					if (bmp != null) {
						memory.put(memKey, bmp);
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (!memKey.equals(targets.get(view))) {
								return;
							}
							if (bmp != null) {
								view.setImageBitmap(bmp);
							} else if (error != 0) {
								view.setImageResource(error);
							}
						}
					});
				}
			});
		}

		private Bitmap fetch(String dir) {
			File file = new File(dir + ZDevMD5Utils.getMD5(key));
			if (!file.exists() && key.startsWith("http")) {
				download(file);
			}
			if (!file.exists()) {
				return null;
			}
			BitmapFactory.Options o = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), o);
				int sample = 1;
				while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				o = new BitmapFactory.Options();
				o.inSampleSize = sample;
			}
			return BitmapFactory.decodeFile(file.getPath(), o);
		}

		private void download(File file) {
			File tmp = new File(file.getPath() + ".tmp");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(key).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				conn.disconnect();
				tmp.renameTo(file);
			} catch (Exception e) {
				tmp.delete();
			}
		}
	}
}

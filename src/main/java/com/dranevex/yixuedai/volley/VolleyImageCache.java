package com.dranevex.yixuedai.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.dranevex.yixuedai.util.Log;
import com.dranevex.yixuedai.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Two levels: an in-memory cache, then files in the app cache directory named by Md5Util.md5 of the
 * URL.
 */
public class VolleyImageCache implements ImageCache {

    /**
     * LruCache's default sizeOf counts each entry as 1, so maxCount limits the number of bitmaps,
     * not their bytes; the default allows 200.
     */
    private LruCache<String, Bitmap> bitmapCache;

    private Context context;

    public VolleyImageCache(Context context) {
        this(context, 200);
    }

    public VolleyImageCache(Context context, int maxCount) {
        bitmapCache = new LruCache<String, Bitmap>(maxCount);
        this.context = context;
    }

    @Override
    public Bitmap getBitmap(String url) {
        // The key is the string Volley's ImageLoader passes, and both the memory and file lookups
        // use it unchanged.
        Bitmap bitmap = bitmapCache.get(url);
        if (bitmap == null) {
            // 从文件加载
            String cacheFileName = Md5Util.md5(url);
            final File cacheFile = new File(context.getCacheDir() + "/" + cacheFileName);
            if (cacheFile.exists()) {
                Log.debug("img load from file# " + url);
                // If decoding fails, null is returned and nothing is cached, so Volley fetches the
                // image from the network again.
                bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                // 从文件加载到内存
                if (bitmap != null) {
                    bitmapCache.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // Every put writes the memory entry and then overwrites the file for that key. File errors
        // are only printed, so the memory copy stays even if the disk write fails.
        bitmapCache.put(url, bitmap);

        try {
            String cacheFileName = Md5Util.md5(url);
            final File cacheFile = new File(context.getCacheDir() + "/" + cacheFileName);
            FileOutputStream out = new FileOutputStream(cacheFile);
            // 区别png和其他格式图片
            if (url.contains("png") || url.contains("PNG")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
            out.close();
            Log.debug("img save to file# " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Keeps decoded bitmaps in two soft-reference maps, a general cache capped at 100 entries and an
 * unbounded cache for map images. Each get drops an entry whose bitmap the garbage collector has
 * already cleared. A low-memory signal from the application empties both maps through flush.
 */
package com.pridavan.service.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.pridavan.PiaoaoApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓存类
 */
public class ImageCache implements PiaoaoApplication.OnLowMemoryListener {

    private static final int HARD_CACHE_CAPACITY = 100;
    /**
     * 图片类型的图片的缓存
     */
    private final LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>() {
        // LinkedHashMap calls this after each put; returning true once the size passes 100 removes
        // the oldest inserted entry, so the 101st distinct key evicts the first. Putting an
        // existing key again keeps its old position.
        @Override
        protected boolean removeEldestEntry(
                Map.Entry<String, SoftReference<Bitmap>> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * 地图类型的图片的缓存
     */
    private final HashMap<String, SoftReference<Bitmap>> mSoftMapCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Registers with the application so that its low-memory callback reaches onLowMemoryReceived
     * and clears this cache.
     */
    public ImageCache (Context cxt) {
        ((PiaoaoApplication) cxt.getApplicationContext())
                .registerOnLowMemoryListener(this);
    }

    public static ImageCache from(Context cxt) {
        return GDUtils.getImageCache(cxt);
    }

    /**
     * 取得缓存的一般图片
     * @param key
     * @return 返回图片
     */
    public Bitmap get(String key) {
        SoftReference<Bitmap> ref = mSoftCache.get(key);
        if (ref == null) {
            return null;
        } else {
            Bitmap bmp = ref.get();
            // A cleared reference is removed so the map stops holding dead entries, and the caller
            // gets null, just as for a miss.
            if (bmp == null) {
                mSoftCache.remove(key);
            }
            return bmp;
        }
    }

    /**
     * 取得地图的一般图片
     * @param key
     * @return 返回图片
     */
    public Bitmap getMap(String key) {
        SoftReference<Bitmap> ref = mSoftMapCache.get(key);
        if (ref == null) {
            return null;
        } else {
            Bitmap bmp = ref.get();
            if (bmp == null) {
                mSoftMapCache.remove(key);
            }
            return bmp;
        }
    }

    /**
     * 移除缓存的地图的一般图片
     * @param key
     */
    public void remove(String key) {
        // Only the map-image cache is affected; general images cannot be removed one at a time
        // through this class.
        mSoftMapCache.remove(key);
    }

    /**
     * 缓存一般图片
     * @param key
     * @param value
     */
    public void put(String key, Bitmap value) {
        mSoftCache.put(key, new SoftReference<Bitmap>(value));
    }

    /**
     * 缓存地图图片
     * @param key
     * @param value
     */
    public void putMap(String key, Bitmap value) {
        mSoftMapCache.put(key, new SoftReference<Bitmap>(value));
    }
    
    /**
     * 清除缓存
     */
    public void flush() {
        mSoftCache.clear();
        mSoftMapCache.clear();
    }

    @Override
    public void onLowMemoryReceived() { 
        flush();
    }

    /**
     * Returns the live map, so changes the caller makes alter the cache itself.
     */
    public HashMap<String, SoftReference<Bitmap>> getMapCash(){
        
        return mSoftMapCache;        
    }
}

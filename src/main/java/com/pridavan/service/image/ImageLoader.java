/*
 * Loads bitmaps for ImageBeans on a shared background executor, reading first from a per-type file
 * cache on external storage and otherwise downloading, then running a processor chosen by the
 * image type. Each loadImage call submits an ImageFetcher, which reports to the caller by posting
 * start, fail and end messages to an ImageHandler. The handler invokes the ImageLoaderCallback
 * and, for most types, stores the finished bitmap in the shared memory cache. The executor, memory
 * cache and default decode options are static and are set by the first ImageLoader constructed, so
 * every later instance shares them.
 */
package com.pridavan.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pridavan.PiaoaoApplication;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ImageLoader
{
    /**
     * Message codes posted from the fetcher thread and dispatched in ImageHandler.handleMessage;
     * each task posts ON_START first, then exactly one of ON_FAIL or ON_END.
     */
    private static final int ON_END = 0x102;

    private static final int ON_FAIL = 0x101;

    private static final int ON_START = 0x100;

    private static final String LOG_TAG = ImageLoader.class.getSimpleName();

    private static ExecutorService sExecutor;

    private static ImageCache sImageCache;

    private static BitmapFactory.Options sDefaultOptions;

    /**
     * Each static field is filled only while it is still null, so the context of the first
     * instance decides the cache, the executor and the target density.
     */
    public ImageLoader(Context pContext)
    {
        if (sImageCache == null)
            ImageLoader.sImageCache = GDUtils.getImageCache(pContext);

        if (sExecutor == null)
            ImageLoader.sExecutor = GDUtils.getExecutor(pContext);

        if (sDefaultOptions == null)
        {
            sDefaultOptions = new BitmapFactory.Options();
            // These options scale from the baseline density of 160 dpi to the device density, so
            // on a 320 dpi screen a decode with them comes out twice as wide and high.
            sDefaultOptions.inDither = true;
            sDefaultOptions.inScaled = true;
            sDefaultOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            sDefaultOptions.inTargetDensity = pContext.getResources().getDisplayMetrics().densityDpi;
        }
    }

    public Future<?> loadImage(String imageUrl, ImageLoaderCallback pCallback)
    {
        return loadImage(imageUrl, pCallback, null);
    }

    /**
     * Load the image described by the given bean
     * 
     * @param pUrl
     *            Not used; the url is taken from the bean
     * @param pCallback
     *            The image loader call back.
     * @param ib
     *            The image bean; its type decides the cache location and the process.
     * @return Future of the loading task so that other tasks can join it
     */
    public Future<?> loadImage(String pUrl, ImageLoaderCallback pCallback, ImageBean ib)
    {
        return loadImage(pCallback, ib, null);
    }

    public Future<?> loadImage(ImageLoaderCallback pCallback, ImageBean ib, BitmapFactory.Options options)
    {
        // Every call queues a new fetcher, and the returned Future lets the caller wait for or
        // cancel that one task; results still arrive through the callback, not the Future.
        return sExecutor.submit(new ImageFetcher(pCallback, ib, options));
    }

    public interface ImageLoaderCallback
    {
        /**
         * Called if you want to handle the process before load this image.
         */
        public void onImageLoadingStarted(ImageLoader loader);

        /**
         * Called if you want to handle the load failure
         */
        public void onImageLoadingFailed(ImageLoader loader, Throwable throwable);

        /**
         * Called if you want to handle the loaded image.<br/>
         * The pBitmap is the bitmap after process.
         */
        public void onImageLoadingEnded(ImageLoader loader, Bitmap pBitmap);
    }

    /**
     * Runs one load on an executor thread; processedBitmap stays null unless a processor pass
     * returns a bitmap, which decides whether run tries processing again.
     */
    private class ImageFetcher implements Runnable
    {

        private Bitmap processedBitmap;

        private ImageHandler mHandler;

        private ImageBean bean;

        public ImageFetcher(ImageLoaderCallback pCallback, ImageBean pBean, BitmapFactory.Options options)
        {
            // The handler is created here, on the thread calling loadImage, so it binds to that
            // thread's Looper; that thread must have one, and the callbacks run there.
            mHandler = new ImageHandler(pBean, pCallback);
            bean = pBean;
            processedBitmap = null;
        }

        @Override
        public void run()
        {
            // Lowers the priority so disk reads, downloads and decoding yield to the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Let's send message to main thread, indicating this loading task started.
            mHandler.sendMessage(Message.obtain(mHandler, ON_START));

            Bitmap bitmap = null;
            Throwable throwable = null;
            String modifytime = null;
            File fileCache = null;
            try
            {
                if (TextUtils.isEmpty(bean.imageUrl))
                    throw new Exception("The given URL cannot be null or empty");
                // Aborts before any disk or network work when the memory cache already holds a map
                // entry for this bean's name.
                if (bean.strName != null && GDUtils.getImageCache(PiaoaoApplication.globalContext).getMap(bean.strName) != null)
                    throw new Exception("The given URL cannot be null or empty");

                switch (bean.imageType)
                {
                    // The three head types share the head cache, which is keyed by longId.
                    case ImageType.USER_HEAD:
                    case ImageType.USER_HEAD_ON_HOME:
                    case ImageType.DETAIL_INFO_EDIT_HEAD:
                        // Load the user head
                        modifytime = Utils.getLastModifyTime(bean.imageUrl);
                        // Head files are kept only while their timestamp matches the remote modify
                        // time; for example, a file stamped 1000 against a remote value of "2000"
                        // is deleted, leaving bitmap null so the download below runs.
                        String cachepath = AsyncTaskFactory.getInstance().folder + "/" + bean.longId + ".jpg";
                        fileCache = new File(cachepath);
                        if (!fileCache.exists() || !String.valueOf(fileCache.lastModified()).equals(modifytime))
                        {
                            fileCache.delete();
                        }
                        else
                            bitmap = BitmapFactory.decodeFile(cachepath);

                        break;
                    case ImageType.CIRCLE_HEAD:
                        // Load the circle head
                        modifytime = Utils.getLastModifyTime(bean.imageUrl);
                        // Circle heads follow the same freshness rule as user heads but are keyed
                        // by strName in their own folder.
                        cachepath = AsyncTaskFactory.getInstance().folderCircle + "/" + bean.strName + ".jpg";
                        fileCache = new File(cachepath);
                        if (!fileCache.exists() || !String.valueOf(fileCache.lastModified()).equals(modifytime))
                        {
                            fileCache.delete();
                        }
                        else
                            bitmap = BitmapFactory.decodeFile(cachepath);
                        break;
                    case ImageType.PHOTO_IM:
                        // Add to support loading image to im
                        cachepath = AsyncTaskFactory.getInstance().folderPiaotu + "/" + bean.longId + "_im.jpg";
                        fileCache = new File(cachepath);
                        if (fileCache.exists())
                        {
                            bitmap = BitmapFactory.decodeFile(fileCache.getAbsolutePath());

                        }
                        else
                        {
                            fileCache.delete();
                        }
                        break;
                    case ImageType.PHOTO_LIST:
                        cachepath = AsyncTaskFactory.getInstance().folderPiaotu + "/" + bean.longId + "_mini.jpg";
                        fileCache = new File(cachepath);
                        if (fileCache.exists())
                        {
                            bitmap = BitmapFactory.decodeFile(fileCache.getAbsolutePath());

                        }
                        else
                        {
                            fileCache.delete();
                        }
                        break;
                    case ImageType.MAP_IMAGE:
                    case ImageType.SKIN_PHOTO:
                        cachepath = AsyncTaskFactory.getInstance().folderMap + "/" + bean.strName + ".png";
                        fileCache = new File(cachepath);
                        // Map and skin files expire by age: isNeedDownLoad judges the file's
                        // timestamp, and a stale file is deleted so that it is fetched again.
                        if (fileCache.exists())
                        {
                            long createtime = fileCache.lastModified();
                            if (!AsyncTaskFactory.getInstance().isNeedDownLoad(createtime))
                            {
                                bitmap = BitmapFactory.decodeFile(fileCache.getAbsolutePath());
                            }
                            else
                            {
                                fileCache.delete();
                            }
                        }
                        break;
                    default:
                        // For all other request, we would like to search whether the sd card contains this image
                        // resouce
                        cachepath = AsyncTaskFactory.getInstance().folderPiaotu + "/" + bean.longId + ".jpg";
                        fileCache = new File(cachepath);
                        if (fileCache.exists())
                            bitmap = BitmapFactory.decodeFile(fileCache.getAbsolutePath());
                        else
                        {
                            fileCache.delete();
                        }
                        break;
                }
                // Downloads only when no cached bitmap was decoded, and only on Wi-Fi, when
                // bandwidthMode is 0, or when the bean forces it; otherwise the task ends with
                // ON_FAIL.
                if (bitmap == null && fileCache != null && (Utils.connectWifi() || PiaoaoApplication.personalSetting.bandwidthMode == 0 || bean.isFouceDownload))
                {
                    bitmap = Utils.downloadImage(bean.imageUrl);
                    if (bitmap != null)
                    {
                        // Without mounted external storage the downloaded bitmap is still
                        // returned, just not written to disk.
                        String sdStatus = Environment.getExternalStorageState();
                        if (sdStatus.equals(Environment.MEDIA_MOUNTED))
                        {
                            fileCache.createNewFile();
                            FileOutputStream fos = new FileOutputStream(fileCache);
                            try
                            {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            }
                            finally
                            {
                                fos.close();
                            }
                            // Stamping the file with the remote time makes the timestamp
                            // comparison for head types succeed on the next load; other types
                            // leave modifytime null and keep the write time.
                            if (modifytime != null)
                                fileCache.setLastModified(Long.parseLong(modifytime));
                        }
                    }
                }
                if (bean != null && bitmap != null)
                {
                    // The processor receives the raw bitmap; its result replaces it only when it
                    // is non-null.
                    ImageProcessor processor = GDUtils.getProcessor(bean.imageType);
                    processedBitmap = processor.processImage(bitmap);
                    if (processedBitmap != null)
                        bitmap = processedBitmap;
                }

            }
            catch (Exception e)
            {
                throwable = e;
            }
            // A null bitmap with no exception means the decode or download gave nothing, or the
            // download was skipped, so a generic failure is reported.
            if (bitmap == null)
            {
                if (throwable == null)
                    throwable = new Exception("Skia image decoding failed");
                // The Throwable travels in Message.obj, which ImageHandler casts back for
                // onImageLoadingFailed.
                mHandler.sendMessage(Message.obtain(mHandler, ON_FAIL, throwable));
            }
            else
            {
                // Runs the processor a second time only when the first pass gave null; a null
                // result again keeps the unprocessed bitmap.
                if (processedBitmap == null)
                {
                    ImageProcessor processor = GDUtils.getProcessor(bean.imageType);
                    processedBitmap = processor.processImage(bitmap);
                    if (processedBitmap != null)
                        bitmap = processedBitmap;
                }
                mHandler.sendMessage(Message.obtain(mHandler, ON_END, bitmap));
            }
        }
    }

    /**
     * Delivers fetcher messages on the caller's Looper thread, so the callback methods and the
     * memory cache write run there rather than on the executor.
     */
    private class ImageHandler extends Handler
    {
        private ImageBean bean;

        private ImageLoaderCallback mCallback;

        private ImageHandler(ImageBean ib, ImageLoaderCallback pCallback)
        {
            bean = ib;
            mCallback = pCallback;
        }

        @Override
        public void handleMessage(Message pMessage)
        {
            switch (pMessage.what)
            {
                case ON_FAIL:
                    if (mCallback != null)
                        mCallback.onImageLoadingFailed(ImageLoader.this, (Throwable) pMessage.obj);
                    break;
                case ON_END:
                    Bitmap bitmap = (Bitmap) pMessage.obj;
                    // Map images are passed to the callback but never put in the memory cache; all
                    // other types are cached under the bean's cache key.
                    if (bean.imageType != ImageType.MAP_IMAGE)
                        sImageCache.put(bean.getCachKey(), bitmap);
                    if (mCallback != null)
                        mCallback.onImageLoadingEnded(ImageLoader.this, bitmap);
                    break;
                case ON_START:
                    if (mCallback != null)
                        mCallback.onImageLoadingStarted(ImageLoader.this);
                    break;
                default:
                    super.handleMessage(pMessage);
                    break;
            }

        }
    }

}

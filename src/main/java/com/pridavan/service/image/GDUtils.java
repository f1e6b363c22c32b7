/*
 * Builds image processors sized for the screen, hands out the one matching an image type, reaches
 * the application's cache and executor, and writes head images to storage as JPEG. init must run
 * before getProcessor, because the processor fields stay null until then. Sizes come from
 * GlobalField.screenAttitude as read during init, so a later screen change takes effect only after
 * init runs again.
 */
package com.pridavan.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.global.GlobalField;
import com.pridavan.global.ScreenAttribute;
import com.pridavan.util.AsyncTaskFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;

/**
 * GD工具类
 */
public class GDUtils {	
	
	/**
	 * These static fields are set only by init; calling init again replaces all six processors.
	 */
	private static ImageProcessor headProcessor;
	private static ImageProcessor bigHeadProcessor;
	private static ImageProcessor photoProcessor;
	private static ImageProcessor scaleProcessor;
    private static ImageProcessor homePhotoProcessor;
	private static ImageProcessor defaultProcessor;

    /**
     * 按屏幕尺寸初始化各类图片处理器
     */
    public static void init(){
    	// These defaults apply to any screenAttitude other than QVGA or WQVGA. WQVGA gives medium sizes
    	// and QVGA the smallest, for example a head size of 73, 50 or 37.
    	int headWidth = 73;
    	int photoWidth = 120;
    	int bigHeadWidth = 103; 
        int homePhotoWidth = 120;
    	if(GlobalField.screenAttitude==ScreenAttribute.WQVGA){
    		headWidth = 50;
    		photoWidth = 80;
    		bigHeadWidth = 64;
            homePhotoWidth = 75;
    	}else if(GlobalField.screenAttitude==ScreenAttribute.QVGA){
    		headWidth = 37;
    		photoWidth = 53;
    		bigHeadWidth = 47;
            homePhotoWidth = 75;
    	}
    	// Head images are scaled to a square with FIT_XY, which stretches rather than crops, and
    	// then masked with 10f; the big-head processor repeats this at its larger width.
    	GDUtils.headProcessor = new ChainImageProcessor(
    			new ScaleImageProcessor(headWidth, headWidth, ImageView.ScaleType.FIT_XY), new MaskImageProcessor(10f));  
    	GDUtils.bigHeadProcessor = new ChainImageProcessor(
    			new ScaleImageProcessor(bigHeadWidth, bigHeadWidth, ImageView.ScaleType.FIT_XY), new MaskImageProcessor(10f));  
    	// Photos use CENTER scaling and the mask's no-argument constructor instead of an explicit
    	// float.
    	GDUtils.photoProcessor = new ChainImageProcessor(
                new ScaleImageProcessor(photoWidth, photoWidth, ImageView.ScaleType.CENTER), new MaskImageProcessor());
    	// The 95 by 95 size is fixed and ignores screen size; the default processor only applies a
    	// mask with 0f.
    	GDUtils.scaleProcessor = new ScaleImageProcessor(95, 95, ImageView.ScaleType.FIT_XY);
        GDUtils.homePhotoProcessor = new ScaleImageProcessor(homePhotoWidth, homePhotoWidth, ImageView.ScaleType.CENTER);
    	GDUtils.defaultProcessor = new MaskImageProcessor(0f);
    }

    private GDUtils () {
        
    }
    
    /**
     * Casts the application context, which throws ClassCastException if the application is not a
     * PiaoaoApplication.
     */
    public static PiaoaoApplication getGDApplication(
            Context context) {
        return (PiaoaoApplication) context.getApplicationContext();
    }

    public static ImageCache getImageCache(Context context) {
        return getGDApplication(context).getImageCache();
    }
    
    public static ExecutorService getExecutor(Context context) {
        return getGDApplication(context).getExecutor();
    }

    /**
     * USER_HEAD and CIRCLE_HEAD share one processor; any other type, including
     * DETAIL_INFO_EDIT_HEAD, gets defaultProcessor. Before init, every branch returns null.
     */
    public static ImageProcessor getProcessor(int type) {
        switch(type){
        case ImageType.USER_HEAD:
        case ImageType.CIRCLE_HEAD:
        	return headProcessor;
        case ImageType.PHOTO_ON_PIAO_ITEM:
        	return photoProcessor;
        case ImageType.USER_HEAD_ON_HOME:
        	return bigHeadProcessor;
        case ImageType.PHOTO_ON_HOME:
            return homePhotoProcessor;
        case ImageType.PHOTO_LIST:
        	return scaleProcessor;
        default:
        	return defaultProcessor;
        }
    }
    
    
    /**
     * 
     * 将图片保存至本地
     */
    static public void savePhotoToSdcard(ImageBean bean,Bitmap photo){
            File imageFile = null;
            switch(bean.imageType){
            case ImageType.USER_HEAD:
            case ImageType.USER_HEAD_ON_HOME:
            case ImageType.DETAIL_INFO_EDIT_HEAD:
                // User head types are saved by numeric id; for example, longId 42 gives the folder
                // followed by "/42.jpg".
                String strFolderName = AsyncTaskFactory.getInstance().folder;
                String filePathString = strFolderName+"/"+bean.longId+".jpg";
                imageFile = new File(filePathString);
                break;
            // Circle heads are named by strName instead; with no break here, control falls into
            // default, which only breaks.
            case ImageType.CIRCLE_HEAD:
                String strCircleFolderName = AsyncTaskFactory.getInstance().folderCircle;
                String strName = bean.strName;
                String circleFilePath = strCircleFolderName+"/"+strName+".jpg";
                imageFile = new File(circleFilePath);
            default:
                break;
            }
            // 写入SD卡中
            try {
                // Any other image type leaves imageFile null, so exists() throws, the catch below
                // absorbs it and nothing is written. An existing file is deleted first so that the
                // new JPEG replaces it.
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                imageFile.createNewFile();
                FileOutputStream out = new FileOutputStream(imageFile);
                // The finally block closes the stream even when compress throws; quality 100 keeps
                // the most detail at the largest file size.
                try {
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
            }

        }
}

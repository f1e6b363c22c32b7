/*
 * Carries what an image download needs: type, numeric id or name, URL and a force flag. getCachKey
 * joins the URL and the type, so one URL requested for two types gives two cache keys.
 */
package com.pridavan.service.image;

/**
 * 图片Bean对象,用户图片下载的信息封装
 * 
 */
public class ImageBean {

	/**
	 * 图片类型
	 */
	public int imageType;
	/**
	 * 图片ID
	 */
	public long longId;
	/**
	 * 图片名
	 */
	public String strName;
	/**
	 * 图片下载地址
	 */
	public String imageUrl;

	/**
	 * 是否强制下载
	 */
    public boolean isFouceDownload = false;

	public ImageBean() {
		super();
	}
	
    /**
     * The id-based constructors suit types that GDUtils saves by longId, and the name-based ones
     * suit circle heads saved by strName.
     */
    public ImageBean(int imageType, long longId, String imageUrl) {
        this.imageType = imageType;
        this.longId = longId;
        this.imageUrl = imageUrl;
    }
	
    public ImageBean(int imageType, String strName, String imageUrl) {
        this.imageType = imageType;
        this.strName = strName;
        this.imageUrl = imageUrl;
    }
    
    public ImageBean(int imageType, long longId, String imageUrl, boolean isFouceDownload) {
        this.imageType = imageType;
        this.longId = longId;
        this.imageUrl = imageUrl;
        this.isFouceDownload = isFouceDownload;
    }
	
    public ImageBean(int imageType, String strName, String imageUrl, boolean isFouceDownload) {
        this.imageType = imageType;
        this.strName = strName;
        this.imageUrl = imageUrl;
        this.isFouceDownload = isFouceDownload;
    }
    
    public static final String LINE = "_";
    /**
     * Example: imageUrl "a.png" with imageType 3 gives "a.png_3"; a null imageUrl gives a null
     * key.
     */
    public String getCachKey(){
        if(imageUrl!=null){
            return new StringBuffer().append(imageUrl).append(LINE).append(imageType).toString();
        }else{
            return null;
        }
    }
}

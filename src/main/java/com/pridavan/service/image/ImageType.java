/*
 * Integer codes for ImageBean.imageType; ImageLoader switches on them to choose cache folder, file
 * name, freshness rule and processor.
 */
package com.pridavan.service.image;

public interface ImageType
{
    public int USER_HEAD = 0;

    public int CIRCLE_HEAD = 1;

    public int PHOTO_ON_PIAO_ITEM = 2;

    public int PHOTO_ON_PIAO_DETAIL = 3;

    public int PHOTO_LIST = 4;

    public int PHOTO_ON_HOME = 5;

    public int USER_HEAD_ON_HOME = 6;
    
    public int MAP_IMAGE=7;
    
    public int PHOTO_IM=8;
    
    public int DETAIL_INFO_EDIT_HEAD = 9;
    
    public int SKIN_PHOTO = 10;

}

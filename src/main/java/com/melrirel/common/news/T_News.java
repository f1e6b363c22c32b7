/*
 * Plain holder of six package-private string fields with no methods.
 */
package com.melrirel.common.news;

public class T_News {
    String avatarURL;
    String content;
    String fromUid;
    String status;
    String timeStamp;
    String toUid;
}

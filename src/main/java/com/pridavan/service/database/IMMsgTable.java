/*
 * Defines the IMMsg table's column names and the int codes for talk, system and shout messages,
 * and builds the table's CREATE and DROP statements from those names. The IMType column is
 * declared INTEGER, which matches the int codes. getCreateStr has no IF NOT EXISTS, so it expects
 * a database without the table, for instance right after getDropStr has run.
 */
package com.pridavan.service.database;

import android.provider.BaseColumns;

/*
 * 存储IM消息表 
 */
public final class IMMsgTable implements BaseColumns {
    /**
     * IM说话类型
     */
    public static final int IM_TALK = 0;
    /**
     * IM广播类型
     */
    public static final int IM_SYSTEM = 1;
    /**
     * IM大喊类型
     */
    public static final int IM_SHOUT = 2;

    /**
     * The private constructor forbidden this class instantiated.
     */
    private IMMsgTable() {
    }
    
	public static final String TABLE_NAME = "IMMsg";
    /** IM消息 id */
    public static final String MID = "MID";
    /** 发送者的id */
    public static final String FROM_UID = "FromUID";
    /** 接受者的id */
    public static final String TO_UID = "ToUID";
    /** IM消息 类型 */
    public static final String IM_TYPE = "IMType";
    /** IM消息 内容 */
    public static final String CONTENT = "content";
    /** IM消息 时间 */
    public static final String TIME_STAMP = "TimeStamp";
    /** IM消息 纬度*/
    public static final String IM_LATITUDE = "latitude";
    /** IM消息 经度 */
    public static final String IM_LONGITUDE = "longitude";
    /** IM 发送者昵称 */
    public static final String FROM_NICK_NAME = "fromnickname";
    /** IM 接收者昵称 */
    public static final String TO_NICK_NAME = "tonickname";
    /** IM消息 内容类型 */
    public static final String CONTENT_TYPE = "contentType";
    /** IM 发送者头像url */
    public static final String FROM_AVATAR_URL = "fromAvatarURL";
    /** IM 接收者头像url */
    public static final String TO_AVATAR_URL = "toAvatarURL";
    /** 附带资源url **/
    public static final String RSC_URL = "rscUrl";



	
    /**
     * 得到建表语句
     * 
     * @return 建表语句
     */
    public static String getCreateStr() {
        // MID is the primary key, so inserting a message whose MID is already stored fails with a
        // constraint error; _id is an ordinary column. The column order here differs from the
        // order of the constants, which matters only to code that reads columns by index.
        // TO_NICK_NAME comes last and is the only piece without a trailing comma.
        return new StringBuilder().append("CREATE TABLE ")
                .append(TABLE_NAME).append(" (")
                .append(_ID).append(" INTEGER,")
                .append(MID).append(" LONG PRIMARY KEY,")
                .append(FROM_UID).append(" LONG,")
                .append(TO_UID).append(" LONG,") 
                .append(IM_TYPE).append(" INTEGER,") 
                .append(CONTENT).append(" TEXT,") 
                .append(TIME_STAMP).append(" LONG,")
                .append(IM_LONGITUDE).append(" INTEGER,")      
                .append(IM_LATITUDE).append(" INTEGER,")
                .append(FROM_NICK_NAME).append(" TEXT,")
                .append(CONTENT_TYPE).append(" INTEGER,")
                .append(FROM_AVATAR_URL).append(" TEXT,")
				.append(TO_AVATAR_URL).append(" TEXT,")
                .append(RSC_URL).append(" TEXT,")
                .append(TO_NICK_NAME).append(" TEXT")

                .append(");").toString();
    }

    /**
     * 得到删除表的语句
     * 
     * @return 删除表的语句
     */
    public static String getDropStr() {
        // Gives "DROP TABLE IF EXISTS IMMsg", which does nothing when the table is absent.
        return new StringBuilder().append("DROP TABLE IF EXISTS ")
                .append(TABLE_NAME).toString();
    }

}

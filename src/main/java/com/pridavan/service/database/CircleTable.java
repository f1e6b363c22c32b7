/*
 * Holds the column names of the Circle table and builds the SQL that creates and drops it.
 * getCreateStr joins every column constant with its declared type into one CREATE TABLE statement.
 * getDropStr gives the matching DROP TABLE IF EXISTS statement. The create statement has no IF NOT
 * EXISTS, so running it where the table already exists fails, and a rebuild runs the drop string
 * first. The private constructor makes the class a holder of static members only, and _ID comes
 * from BaseColumns.
 */
package com.pridavan.service.database;

import android.provider.BaseColumns;

/*
 * 存储圈子表 
 */
public final class CircleTable implements BaseColumns { 
    /**
     * The private constructor forbidden this class instantiated.
     */
    private CircleTable() {
    }
    
	/**
	 * Table name used by both SQL builders; changing it here changes both statements but does not
	 * rename a table already stored on the device.
	 */
	public static final String TABLE_NAME = "Circle";
    /** 核心区域 圈子中心经度(E6格式) */
    public static final String CENTER_LONGITUDE = "Center_longitude";
    /** 核心区域 圈子中心纬度(E6格式) */
    public static final String CENTER_LATITUDE = "Center_latitude";
    /** 核心区域 矩形区域的最小经度(E6格式) */
    public static final String RECT_MINLONG = "Rect_minLong";
    /** 核心区域 矩形区域的最小纬度(E6格式) */
    public static final String RECT_MINLATI = "Rect_minLati";
    /** 核心区域 矩形区域的最大经度(E6格式) */
    public static final String RECT_MAXLONG = "Rect_maxLong";
    /** 核心区域 矩形区域的最大纬度(E6格式) */
    public static final String RECT_MAXLATI = "Rect_maxLati";
    /** 核心区域 圈子密度 */
    public static final String DENSITY = "Density";
    /** 核心区域 圈子ID  */
    public static final String CID = "CID";
    /** 核心区域 圈子ID  */
    public static final String ID = "id";
    /** 核心区域 圈子UUID */
    public static final String UUID = "uuid";
    /** 核心区域 圈子父亲ID */
    public static final String FATHER_CID = "FatherCID";
    /** 核心区域 圈子的管理者ID */
    public static final String MANAGER_ID = "Manager";
    /** 圈子广播 */
    public static final String ANNOUNCEMENT = "Announcement";
    /** 日期时间 */
    public static final String DATE = "Date";
    /** 圈子类型 */
    public static final String TYPE = "Type";

    /** 圈子的管理者名字 */
    public static final String MANAGER_NAME = "managerName";
    /** 圈子创建时间  */
    public static final String INAUGURATION_TIME = "inaugurationTime";
    /** 圈子图标URL */
    public static final String CIRCLE_ICON = "iconURL";
    /** 圈子属性 */
    public static final String CIRCLE_ATTRIBUTE = "circleAttribute";
	


    /**
     * 得到建表语句
     * 
     * @return 建表语句
     */
    public static String getCreateStr() {
        // The result starts "CREATE TABLE Circle (_id INTEGER,Center_longitude INTEGER," and ends
        // "circleAttribute INTEGER);". Every column piece ends in a comma except the last, so a
        // new column goes before that last piece with its own trailing comma. CID is the primary
        // key, so a second row with an existing CID is rejected, while _id is a plain INTEGER
        // column and not the key. SQLite accepts LONG and FLOAT as declared type names.
        return new StringBuilder().append("CREATE TABLE ")
                .append(TABLE_NAME).append(" (")
                .append(_ID).append(" INTEGER,")
                .append(CENTER_LONGITUDE).append(" INTEGER,")
                .append(CENTER_LATITUDE).append(" INTEGER,")
                .append(RECT_MINLONG).append(" INTEGER,")  
                .append(RECT_MINLATI).append(" INTEGER,") 
                .append(RECT_MAXLONG).append(" INTEGER,") 
                .append(RECT_MAXLATI).append(" INTEGER,")
                .append(DENSITY).append(" FLOAT,")
                .append(CID).append(" TEXT PRIMARY KEY,")
                .append(FATHER_CID).append(" TEXT,")
                .append(MANAGER_ID).append(" LONG,")
                .append(ANNOUNCEMENT).append(" TEXT,")
                .append(DATE).append(" LONG,")
                .append(TYPE).append(" INTEGER,")
                .append(ID).append(" LONG,")
                .append(UUID).append(" TEXT,")                 
                .append(MANAGER_NAME).append(" TEXT,")  
                .append(INAUGURATION_TIME).append(" LONG,") 
                .append(CIRCLE_ICON).append(" TEXT,") 
                .append(CIRCLE_ATTRIBUTE).append(" INTEGER")                
                .append(");").toString();
    }

    /**
     * 得到删除表的语句
     * 
     * @return 删除表的语句
     */
    public static String getDropStr() {
        // Gives "DROP TABLE IF EXISTS Circle", which succeeds whether or not the table exists.
        return new StringBuilder().append("DROP TABLE IF EXISTS ")
                .append(TABLE_NAME).toString();
    }

}

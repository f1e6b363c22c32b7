/*
 * Names the columns of the News table and builds its CREATE and DROP statements; getDropStr gives
 * "DROP TABLE IF EXISTS News".
 */
package com.pridavan.service.database;

import android.provider.BaseColumns;

/*
 * 存储新闻消息 
 */
public class NewsTable implements BaseColumns {

	/**
	 * The private constructor forbidden this class instantiated.
	 */
	private NewsTable() {
	}

	/** 表名 */
	public static final String TABLE_NAME = "News";
	/** 消息类型 */
	public static final String TYPE = "Type";
	/** 消息时间 */
	public static final String DATE = "Date";
	/** 新闻内容 */
	public static final String CONTENT = "Content";
	/** 用户ID */
	public static final String UID = "UID";
	/** 新闻ID */
	public static final String NID = "NID";
	/** 新闻 读取标志 */
	public static final String READED = "Readed";
	/** 新闻地点 纬度 */
	public static final String LATITUDE = "Latitude";
	/** 新闻地点 经度 */
	public static final String LONGITUDE = "Longitude";

	/**
	 * 得到建表语句
	 * 
	 * @return 建表语句
	 */
	public static String getCreateStr() {
		// Date is the primary key, so two news rows with the same Date value clash and the second
		// insert fails, while NID may repeat. Readed is declared BOOLEAN, which SQLite stores as a
		// number, so its values come back as numbers such as 0 or 1.
		return new StringBuilder().append("CREATE TABLE ")
				.append(TABLE_NAME).append(" (")
				.append(_ID).append(" INTEGER,")
				.append(CONTENT).append(" TEXT,")
				.append(DATE).append(" LONG PRIMARY KEY,")
				.append(LATITUDE).append(" INTEGER,")
				.append(LONGITUDE).append(" INTEGER,")
				.append(NID).append(" LONG,")
				.append(READED).append(" BOOLEAN,")
				.append(TYPE).append(" INTEGER,")
				.append(UID).append(" LONG")
                .append(");").toString();
	}

	/**
	 * 得到删除表的语句
	 * 
	 * @return 删除表的语句
	 */
	public static String getDropStr() {
		return new StringBuilder().append("DROP TABLE IF EXISTS ")
                .append(TABLE_NAME).toString();
	}

}

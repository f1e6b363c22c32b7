/*
 * Names the three columns of the NewIMTag table, whose rows mark a sender that has new messages,
 * and builds its CREATE and DROP statements.
 */
package com.pridavan.service.database;

import android.provider.BaseColumns;

/*
 * 存储新的IM消息标签
 */
public final class NewIMTagTable implements BaseColumns { 
/**
 * The private constructor forbidden this class instantiated.
 */
    private NewIMTagTable() {
    }

	public static final String TABLE_NAME = "NewIMTag";
	public static final String ID = "id";
	/** 标记有新消息的发送方 */
	public static final String UUID = "uuid";

	/**
	 * 得到建表语句
	 * 
	 * @return 建表语句
	 */
	public static String getCreateStr() {
        // No column is a primary key or unique, so the same id and uuid pair can be stored twice.
        // Result: "CREATE TABLE NewIMTag (_id INTEGER,id LONG,uuid TEXT);".
        return new StringBuilder().append("CREATE TABLE ")
                .append(TABLE_NAME).append(" (")
                .append(_ID).append(" INTEGER,")
                .append(ID).append(" LONG,")
                .append(UUID).append(" TEXT")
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

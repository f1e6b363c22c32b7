/*
 * Turns the image package's logging on or off by level: GD_LOG_LEVEL is compared with each
 * threshold to derive three boolean flags.
 */
package com.pridavan.service.image;

/**
 * GDEdit配置文件
 */
public class Config {

	// ***************** Logs ***************** //
	
    private static final int GD_LOG_LEVEL_NONE = 0;
    private static final int GD_LOG_LEVEL_ERROR = 1;
    private static final int GD_LOG_LEVEL_WARNING = 2;
    private static final int GD_LOG_LEVEL_INFO = 3;

    /**
     * Set to NONE, so all three flags are false; setting it to 2 would enable the error and
     * warning flags but not info.
     */
    private static final int GD_LOG_LEVEL = GD_LOG_LEVEL_NONE;

	/**
	 * 错误日志
	 */
    public static final boolean GD_ERROR_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_ERROR;
	/**
	 * 警告日志
	 */
    public static final boolean GD_WARNING_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_WARNING;
	/**
	 * 状态日志
	 */
    public static final boolean GD_INFO_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_INFO;

    private Config() {
	}

}

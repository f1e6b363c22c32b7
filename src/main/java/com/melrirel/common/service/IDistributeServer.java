/*
 * Declares the remote calls a client makes to report its version or its status, both answered with
 * a ServerInfo, and to fetch system announcements by a Long parameter; the first and last also
 * declare JSONRpcException besides PiaoException.
 */
package com.melrirel.common.service;

import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.result.SystemAnnouncementResult;
import com.melrirel.common.service.param.ReportClientOpt;

import org.json.JSONRpcException;

public interface IDistributeServer extends InvocationIds {

	// 用户报告客户端软件信息
	public ServerInfo reportClientVersion(String service, String version, String platform, String clientKey) throws JSONRpcException, PiaoException;


	/**
    * 客户端上报状态
	 * @param reportInfo ReportClientOpt
	 * @return ServerInfo
	 */
    ServerInfo reportClient(ReportClientOpt reportInfo) throws PiaoException;

	// 查询系统通告
	public SystemAnnouncementResult getSystemAnnouncements(Long parameter) throws JSONRpcException, PiaoException;
}

/*
 * Stand-in for the dispatch server's ds.* methods: hands out the addresses of the stand-in itself.
 */
package com.pridavan.standin;

import com.melrirel.common.enums.ErrorCode;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.service.param.ReportClientOpt;

public class DispatchService {

	private final StandInServer server;

	DispatchService(StandInServer server) {
		this.server = server;
	}

	/** The logical, upload and download addresses, all on this server, for an identified client. */
	public ServerInfo reportClient(ReportClientOpt reportInfo) throws PiaoException {
		if (reportInfo == null || reportInfo.getClientOS() == null || reportInfo.getClientUniqueNo() == null) {
			throw new PiaoException(ErrorCode.ILLEGAL_PARAM, "clientOS and clientUniqueNo are required");
		}
		ServerInfo info = new ServerInfo();
		info.setLogicalServerURL(server.base + "/ls/json");
		info.setImageUploadBaseURL(server.base + "/files/");
		info.setImageDownloadBaseURL(server.base + "/files/");
		info.setAudioUploadBaseURL(server.base + "/files/");
		info.setAudioDownloadBaseURL(server.base + "/files/");
		info.setClientIpAddress(server.caller.get());
		return info;
	}
}

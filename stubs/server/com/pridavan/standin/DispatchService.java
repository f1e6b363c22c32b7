/*
 * Stand-in for the dispatch server's ds.* methods: hands out the addresses of the stand-in itself,
 * the newest release and the system announcements.
 */
package com.pridavan.standin;

import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.result.SystemAnnouncement;
import com.melrirel.common.result.SystemAnnouncementResult;
import com.melrirel.common.result.UpdateSite;
import com.melrirel.common.service.param.ReportClientOpt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchService {

	private final StandInServer server;

	/** Every client report received, install and removal reports included. */
	public final List<ReportClientOpt> reports = new CopyOnWriteArrayList<ReportClientOpt>();

	DispatchService(StandInServer server) {
		this.server = server;
	}

	/** The logical, upload and download addresses, all on this server. */
	public ServerInfo reportClient(ReportClientOpt reportInfo) {
		reports.add(reportInfo);
		ServerInfo info = new ServerInfo();
		info.setLogicalServerURL(server.base + "/ls/json");
		info.setImageUploadBaseURL(server.base + "/upload/image");
		info.setImageDownloadBaseURL(server.base + "/files");
		info.setAudioUploadBaseURL(server.base + "/upload/voice");
		info.setAudioDownloadBaseURL(server.base + "/files");
		info.setClientIpAddress(server.caller.get());
		UpdateSite release = server.seed.release;
		if (release != null && newer(release.newestVersion, reportInfo.getClientVer())) {
			UpdateSite update = new UpdateSite();
			update.newestVersion = release.newestVersion;
			update.importantLevel = release.importantLevel;
			update.downloadSiteURL = server.base + release.downloadSiteURL;
			info.setUpdateSite(update);
		}
		info.setSysNotices(getSystemAnnouncements(null).items);
		return info;
	}

	/** The announcements after the one the client showed last (all of them for null), newest first. */
	public SystemAnnouncementResult getSystemAnnouncements(Long lastLocalId) {
		List<SystemAnnouncement> after = new ArrayList<SystemAnnouncement>();
		for (SystemAnnouncement a : server.seed.announcements) {
			if (lastLocalId == null || a.id > lastLocalId) {
				after.add(0, a);
			}
		}
		return new SystemAnnouncementResult(after.toArray(new SystemAnnouncement[after.size()]));
	}

	/** Whether dotted version a is later than b; an unknown b is older than any release. */
	static boolean newer(String a, String b) {
		if (b == null) {
			return true;
		}
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = part(x, i), q = part(y, i);
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	/** The i-th number of a dotted version, 0 past its end. */
	private static int part(String[] version, int i) {
		return i < version.length ? Integer.parseInt(version[i]) : 0;
	}
}

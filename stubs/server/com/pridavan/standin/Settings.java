/*
 * Stand-in for the logical server's skin list (ls.getSkinInfos): the seed's skins for the
 * client's type and version, with their preview images and packages served by the stand-in.
 */
package com.pridavan.standin;

import com.melrirel.common.setting.SkinInfo;
import com.melrirel.common.setting.SkinInfoPage;

import java.util.ArrayList;
import java.util.List;

public class Settings {

	private final StandInServer server;

	Settings(StandInServer server) {
		this.server = server;
	}

	public SkinInfoPage getSkinInfos(String token, String clientType, String clientVersion) {
		List<SkinInfo> found = new ArrayList<SkinInfo>();
		for (SkinInfo seed : server.seed.skins) {
			if (seed.getClientType().equals(clientType) && seed.getClientVersion().equals(clientVersion)) {
				SkinInfo s = new SkinInfo();
				s.setTitle(seed.getTitle());
				s.setClientType(seed.getClientType());
				s.setClientVersion(seed.getClientVersion());
				s.setEffectImageUrl(server.base + seed.getEffectImageUrl());
				s.setDownloadUrl(seed.getDownloadUrl() == null ? null : server.base + seed.getDownloadUrl());
				found.add(s);
			}
		}
		SkinInfoPage page = new SkinInfoPage();
		page.items = found.toArray(new SkinInfo[found.size()]);
		page.totalPage = 1;
		return page;
	}
}

/*
 * The stand-in server's seed data (seed.json beside it): what no part of the app creates.
 */
package com.pridavan.standin;

import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.coin.PriceItem;
import com.melrirel.common.result.SystemAnnouncement;
import com.melrirel.common.result.UpdateSite;
import com.melrirel.common.setting.SkinInfo;
import com.melrirel.common.user.CommodityEntity;

import java.util.ArrayList;
import java.util.Map;

public class Seed {

	/** The newest release of the app; clients older than it are offered it. */
	public UpdateSite release;

	public SystemAnnouncement[] announcements;

	/** Price lists by what they buy (WhatToBuy: 1 pin, 3 level, 4 push). */
	public Map<String, ArrayList<PriceItem>> prices;

	/** The skins offered, their preview and package addresses relative to the server. */
	public SkinInfo[] skins;

	/** The coin packs sold through Alipay. */
	public CommodityEntity[] commodities;

	/** The circles: id (its icon's name), CID (its name), area, notice; managerID names its manager, if any. */
	public PiaoCircle[] circles;
}

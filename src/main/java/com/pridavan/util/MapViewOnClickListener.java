/*
 * Declares the callbacks a map view sends: tapped PointInfo or PiaoXin lists, a bare touch, and a
 * GpsUtil.Point.
 */
package com.pridavan.util;

import com.melrirel.common.geo.PointInfo;
import com.melrirel.common.msg.PiaoXin;

import java.util.ArrayList;

public interface MapViewOnClickListener {

	public void onPointClick(ArrayList<PointInfo> pointInfos);

	public void onClick(ArrayList<PiaoXin> piaoXins);

	public void touchCallBack();
	
	public void returnPoint(GpsUtil.Point p);
	
}

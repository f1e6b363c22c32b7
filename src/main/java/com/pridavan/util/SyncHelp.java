/*
 * Collects location hints on Android: the serving GSM cell, the current Wi-Fi access point and the
 * first non-loopback IP address. Each hint is wrapped in a LocatingRes with a type tag and a
 * creation time. getSyncAssistant runs all three probes, keeps the ones that returned non-null,
 * and packs them into a SyncAssistant. It adds the stored client position, the locating type and
 * any pending click reports. Every probe reads system services through
 * PiaoaoApplication.globalContext, so that must be set before any method here is called.
 */
package com.pridavan.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.pridavan.PiaoaoApplication;
import com.pridavan.global.GlobalField;
import com.melrirel.common.geo.LocatingInfo;
import com.melrirel.common.geo.LocatingRes;
import com.melrirel.common.geo.basis.IpAndAddress;
import com.melrirel.common.geo.basis.towers.CellTower;
import com.melrirel.common.geo.basis.towers.WifiTower;
import com.melrirel.common.service.param.SyncAssistant;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class SyncHelp {
	
	public SyncHelp(){
		
	}
	
	/**
	 * Returns null when there is no SIM, the phone is not GSM, no cell location is available, or
	 * any step throws.
	 */
	public LocatingRes getCellTowers(){
		TelephonyManager tm = (TelephonyManager)PiaoaoApplication.globalContext.getSystemService(Context.TELEPHONY_SERVICE);
		LocatingRes res = null;
		if(tm.getSimState()!=android.telephony.TelephonyManager.SIM_STATE_ABSENT){
			try{
				if (tm.getPhoneType()==android.telephony.TelephonyManager.PHONE_TYPE_GSM){
					GsmCellLocation gsmCell = (GsmCellLocation) tm.getCellLocation();
					if(gsmCell!=null){
						res = new LocatingRes();
						int cid = gsmCell.getCid();
						int lac = gsmCell.getLac();
						String netOperator = tm.getNetworkOperator();
						// obtain mobile country code / mobile network code 
						int mcc = Integer.valueOf(netOperator.substring(0, 3));
						// Takes the first three characters of the operator string as MCC and the
						// next two as MNC; for example "23415" gives mcc 234 and mnc 15. A shorter
						// string throws, and the catch below turns that into null.
						int mnc = Integer.valueOf(netOperator.substring(3, 5));
						CellTower ct = new CellTower();
						ct.cellID = cid;
						ct.countryCode = mcc;
						ct.locationAreaCode = lac;
						ct.networkCode = mnc;
						ct.radioType = "gsm";
						res.setLb(ct);
						res.setCrtTime(System.currentTimeMillis());
						res.setResType("res_type_cell");
					}	
				}
			}catch(Exception e){
				// Any failure, including a non-GSM cell location that fails the cast, throws away
				// the partly built result.
				res = null;
			}
		}
		return res;
	}
	
	/**
	 * Checks only that Wi-Fi is enabled, not that it is connected. BSSID, SSID and RSSI (in dBm,
	 * cast to float) are read from whatever the current connection info holds.
	 */
	public LocatingRes getWifiTowers(){
		WifiManager wifi = (WifiManager) PiaoaoApplication.globalContext.getSystemService(Context.WIFI_SERVICE);
		LocatingRes res = null;
		if(wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
			res = new LocatingRes();
			WifiTower wt = new WifiTower();
			wt.mac_address = wifi.getConnectionInfo().getBSSID();
			wt.mac_name = wifi.getConnectionInfo().getSSID();
			wt.signal_strength = (float)(wifi.getConnectionInfo().getRssi());
			
			res.setLb(wt);
			res.setCrtTime(System.currentTimeMillis());
			res.setResType("res_type_wifi");
		}
		return res;
	}
	
	/**
	 * Goes through the interfaces in enumeration order and returns the first non-loopback address
	 * found, IPv4 or IPv6. Returns null when there is none or when listing the interfaces throws
	 * SocketException.
	 */
	public LocatingRes getLocalIpAddress() {      
	    try {      
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {      
	            NetworkInterface intf = en.nextElement();      
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {      
	                InetAddress inetAddress = enumIpAddr.nextElement();      
	                if (!inetAddress.isLoopbackAddress()) { 
	                	LocatingRes res = new LocatingRes();
	                	IpAndAddress iaAddress = new IpAndAddress();
	                	iaAddress.IP = inetAddress.getHostAddress().toString();
	                	res.setLb(iaAddress);
	                	res.setCrtTime(System.currentTimeMillis());
	                	res.setResType("res_type_ip");
	                    return res;      
	                }      
	            }      
	        }      
	    } catch (SocketException ex) { 
	    }      
	    return null;      
	}  
	
	/**
	 * Never returns null. Locating results are set only when at least one probe succeeded;
	 * otherwise that field keeps its default.
	 */
	public SyncAssistant getSyncAssistant(boolean isAdd){
		SyncAssistant sa = new SyncAssistant();
		LocatingInfo info =  new LocatingInfo();
		info.setClientLocation(PiaoaoApplication.myPosition);
		info.setLocatingType(GlobalField.LocatingType);
		ArrayList<LocatingRes> alr = new ArrayList<LocatingRes>();
		LocatingRes ct = this.getCellTowers();
		LocatingRes wt = this.getWifiTowers();
		LocatingRes ip = this.getLocalIpAddress();
		if(ct!=null)alr.add(ct);
		if(wt!=null)alr.add(wt);
		if(ip!=null)alr.add(ip);
		if(alr.size()>0)info.setLocatingRes(alr.toArray(new LocatingRes[0]));
		sa.setLocInfo(info);
		// Click reports are attached only when isAdd is true and the list is non-empty. The list
		// is copied into an array but not cleared here.
		if(GlobalField.toReportStrs != null &&GlobalField.toReportStrs.size() != 0 && isAdd)sa.setClickReports(GlobalField.toReportStrs.toArray(new String[0]));
		return sa;
	}
	
}

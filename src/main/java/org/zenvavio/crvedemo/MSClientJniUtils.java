/*
 * Wraps a Context to report the host IP, netmask, gateway, MAC and whether the link is wired, each
 * as a string. The IP and MAC come first from WifiManager; when that gives nothing, the code scans
 * interfaces that are up for a non-loopback IPv4 address. The netmask and gateway come from the
 * Wi-Fi DHCP info. Two static helpers turn int addresses and MAC byte arrays into text, and
 * another method raises the calling thread's priority for audio.
 */
package org.zenvavio.crvedemo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.text.format.Formatter;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class MSClientJniUtils {
	private final Context context;
 
	private MSClientJniUtils(Context context) {
		this.context = context;
	}
	
	/**
	 * Raises the calling thread to an audio priority; returns 0 on success, -1 on failure.
	 */
	private int SetThreadHighPriority(boolean isCapture){
		int ret = 0;
		int priority = 0;
		
		if (isCapture) {
			priority = Process.THREAD_PRIORITY_URGENT_AUDIO;//-19
		} else {
			priority = Process.THREAD_PRIORITY_AUDIO;//-16
		}
		
		// Errors are caught and turned into -1, so callers never see an exception from this call.
		try {
			Process.setThreadPriority(priority);
		} catch (Exception e) {
			Log.e("Dev-Debug", "Set thread(" + Process.myTid() + ") priority failed: " + e.getMessage());
			ret = -1;
		}
		
		return ret; 
	}
	
	public static String FormatIP(int ipAddress){
		return Formatter.formatIpAddress(ipAddress);
	}
	
	/**
	 * Turns each byte into two hex digits joined by dashes, so {0x0A, 0xFF} gives "0a-ff". An
	 * empty array gives "", and a null array throws NullPointerException.
	 */
	public static String FormatMac(byte[] mac){			
		StringBuffer hs = new StringBuffer(mac.length);		
		String stmp = "";
		int len = mac.length;
		for (int n = 0; n < len; n++) {
			// The mask turns a signed byte into 0 to 255, so (byte)0xFF gives "ff" and not
			// "ffffffff".
			stmp = Integer.toHexString(mac[n] & 0xff);
			if(stmp.length()==1){				
				hs.append("0").append(stmp);				
			}
			else {				
				hs.append(stmp);
			}		
						
			if(n+1 < len)
				hs.append("-");
		}
		
		return String.valueOf(hs);
	}
	
	private String GetHostIp() {
		String hostIp = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifi = wifiManager.getConnectionInfo();
				if(wifi != null){					
					hostIp = FormatIP(wifi.getIpAddress());
					Log.e("Dev-Debug", "GetHostIp fromWifi: " + hostIp);
					// The formatted zero address is treated as no Wi-Fi address, which makes the
					// interface scan below run.
					if(hostIp.equals("0.0.0.0"))
						hostIp = "";
				}
			}
		} catch (Exception e) {
			Log.e("Dev-Debug", "GetHostIp: " + e.toString());
		}
		
		if (hostIp.isEmpty()) {
			try {
				Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				// The outer loop stops as soon as an address is found, while the break below only
				// leaves the address loop of the current interface.
				while (hostIp.isEmpty() && en.hasMoreElements()) {
					NetworkInterface intf = en.nextElement();
					if (intf.isUp() && (intf.getName().toLowerCase().equals("eth0") || intf.getName().toLowerCase().equals("eth1"))) {
						Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
						while (enumIpAddr.hasMoreElements()) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
								if (inetAddress.getHostAddress() != null && !inetAddress.getHostAddress().equals("null")) {
									hostIp = inetAddress.getHostAddress().trim();
									Log.e("Dev-Debug", "GetHostIp fromEth: " + hostIp);
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e("Dev-Debug", "GetHostIp: " + e.toString());
			}
		}
		
		return hostIp; 
	}
	
	private String GetNetMask() {
		String netMask = "255.255.255.255";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				DhcpInfo info = wifiManager.getDhcpInfo();
				if(info != null){		
					netMask = FormatIP(info.netmask);
				}
			}
		} catch (Exception e) {
			Log.e("Dev-Debug", "GetGateWay: " + e.toString());
		}
		
		return netMask;
	}
	
	private String GetGateWay() {
		// Stays empty when no DHCP info is available.
		String gateWay = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				DhcpInfo info = wifiManager.getDhcpInfo();
				if(info != null){		
					gateWay = FormatIP(info.gateway);
				}
			}
		} catch (Exception e) {
			Log.e("Dev-Debug", "GetGateWay: " + e.toString());
		}
		
		return gateWay;

		
		
	}
		
	/**
	 * Uses the Wi-Fi MAC with colons turned into dashes, to match FormatMac output. Otherwise it
	 * takes the hardware address of the first eth0 or wlan0 interface that is up with a
	 * non-loopback IPv4 address, and it returns "" if neither gives one.
	 */
	private String GetHostMac() {
		String hostMac = "";
		
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifi = wifiManager.getConnectionInfo();
				if (wifi != null){
					hostMac = wifi.getMacAddress();
					if (hostMac == null)
						hostMac = "";
					Log.e("Dev-Debug", "GetHostMac fromWifi: " + hostMac);
                    if (!hostMac.isEmpty()) {
                        hostMac = hostMac.replace(":", "-");
                        Log.e("Dev-Debug", "*GetHostMac fromWifi: " + hostMac);
                    }
				}
					
			}
		} catch (Exception e) {
			Log.e("Dev-Debug", "GetHostMac: " + e.toString());
		}
		
		if (hostMac.isEmpty()){
			try {
				Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				while (hostMac.isEmpty() && en.hasMoreElements()) {
					NetworkInterface intf = en.nextElement();
					if (intf.isUp() && (intf.getName().toLowerCase().equals("eth0") || intf.getName().toLowerCase().equals("wlan0"))) {
						Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
						while (enumIpAddr.hasMoreElements()) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
								// A null hardware address makes FormatMac throw, and the catch
								// below leaves hostMac empty.
								if (!inetAddress.getHostAddress().equals("null") && inetAddress.getHostAddress() != null) {
									byte[] mac = intf.getHardwareAddress();
									hostMac = FormatMac(mac);
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e("Dev-Debug", "GetHostMac: " + e.toString());
			}
		}
		
		return hostMac; 
	}
	
	/**
	 * True only when the active network is Ethernet. With no active network, type stays -1 and the
	 * result is false.
	 */
	private boolean IsNetworkWired() {
		boolean isWired = false;
		int type = -1;
		
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		
		if (networkInfo != null)
	      type = networkInfo.getType();
		
		if (type == ConnectivityManager.TYPE_ETHERNET)
			isWired = true;
		
		return isWired; 
	}


}

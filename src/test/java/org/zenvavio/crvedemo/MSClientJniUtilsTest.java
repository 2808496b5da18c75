/*
 * Robolectric test of MSClientJniUtils's network and thread helpers, which the test reaches by
 * reflection, constructor included. Wi-Fi info, DHCP info and an active Ethernet network are faked
 * through shadows first. Each getter's string is then checked, including the byte order of the
 * DHCP integers and the dash format of the MAC. A second pass clears the Wi-Fi MAC to exercise the
 * interface fallback, and also checks the static FormatMac.
 */
package org.zenvavio.crvedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class MSClientJniUtilsTest {

	@Test
	public void engineReadsNetworkStateThroughThePrivateMethods() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.2"));
		shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifi);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.netmask = 0x000000ff;
		dhcp.gateway = 0x0100007f;
		shadowOf(wifiManager).setDhcpInfo(dhcp);
		// A connected TYPE_ETHERNET network is what makes IsNetworkWired return true.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, true));

		// The object is built through ReflectionHelpers with the application Context, like the
		// method calls below, which reach the methods by name.
		MSClientJniUtils utils = ReflectionHelpers.callConstructor(MSClientJniUtils.class, ClassParameter.from(Context.class, app));

		assertEquals("127.0.0.2", ReflectionHelpers.callInstanceMethod(utils, "GetHostIp"));
		assertEquals("255.0.0.0", ReflectionHelpers.callInstanceMethod(utils, "GetNetMask"));
		assertEquals("127.0.0.1", ReflectionHelpers.callInstanceMethod(utils, "GetGateWay"));
		// The colons in the Wi-Fi MAC come back as dashes.
		assertEquals("0a-1b-2c-3d-4e-5f", ReflectionHelpers.callInstanceMethod(utils, "GetHostMac"));
		assertEquals(true, ReflectionHelpers.callInstanceMethod(utils, "IsNetworkWired"));
		assertEquals(0, (int) (Integer) ReflectionHelpers.callInstanceMethod(utils, "SetThreadHighPriority",
				ClassParameter.from(boolean.class, true)));

		// Wi-Fi may give no MAC at all: the interfaces are tried instead.
		shadowOf(wifi).setMacAddress(null);
		shadowOf(wifiManager).setConnectionInfo(wifi);
		// Only non-null is asserted, because the result now depends on the host machine's network
		// interfaces.
		assertNotNull(ReflectionHelpers.callInstanceMethod(utils, "GetHostMac"));
		// Each byte becomes two lowercase hex digits joined by dashes, so (byte) 0xff gives ff
		// rather than a sign-extended value, and 0 gives 00.
		assertEquals("0a-ff-00", MSClientJniUtils.FormatMac(new byte[]{0x0a, (byte) 0xff, 0}));
	}
}

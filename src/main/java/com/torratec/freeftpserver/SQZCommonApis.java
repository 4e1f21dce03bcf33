/*
 * Static helpers used across the package: device IP lookup, log level names, hex encoding of
 * bytes, Java serialization of objects to and from hex strings, and date formatting.
 * objectToString and stringToObject wrap serialization around bytesToHexStr and hexStrToBytes, and
 * SQZAppGlobalVars reads its license entry the same way. The address and serialization helpers
 * catch exceptions and return an empty string or null, while the others let exceptions propagate.
 */
package com.torratec.freeftpserver;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

class SQZCommonApis
{
	public static String getWifiIPAddress(Context context)
	{
		int ipAddress = 0;
		String strResult = "";

		try
		{
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			// The int holds the first octet in its lowest byte, so octets are read from the low
			// byte up: 0x0101A8C0 gives 192.168.1.1. The mask after each shift drops sign-extended
			// bits, and 0 means no address, which leaves the result empty.
			ipAddress = wifiInfo.getIpAddress();
			if (ipAddress != 0)
				strResult = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff);
		}
		catch (Exception e) {}
		
		return strResult;
	}
	
	public static String getIpAddress()
	{
		try
		{
			// Returns the first non-loopback IPv4 address in interface order, which can come from
			// any interface, not only Wi-Fi; IPv6 addresses are skipped.
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements())
			{
				NetworkInterface iface = ifaces.nextElement();
				Enumeration<InetAddress> ips = iface.getInetAddresses();
				while (ips.hasMoreElements())
				{
					InetAddress ip = ips.nextElement();
					if (!ip.isLoopbackAddress())
					{
						if (ip instanceof Inet4Address)
							return ip.getHostAddress();
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return "";
	}

	public static String logLevelToString(Context context, String strLogLevel)
	{
		String strResult = "";
		int iLogLevel;
		
		// Null or empty input counts as the information level; non-numeric text throws
		// NumberFormatException from Integer.valueOf, which this method does not catch.
		if (strLogLevel == null)
			iLogLevel = SQZCommon.LOG_LEVEL_INFORMATION;
		else
		{
			if (strLogLevel.equals(""))
				iLogLevel = SQZCommon.LOG_LEVEL_INFORMATION;
			else
				iLogLevel = Integer.valueOf(strLogLevel);
		}
		
		// Level 0 and unknown values match no case and return the empty string.
		switch (iLogLevel)
		{
		case SQZCommon.LOG_LEVEL_ERROR:
			strResult = context.getString(R.string.common_log_level_error);
			break;
		case SQZCommon.LOG_LEVEL_WARNING:
			strResult = context.getString(R.string.common_log_level_warning);
			break;
		case SQZCommon.LOG_LEVEL_INFORMATION:
			strResult = context.getString(R.string.common_log_level_information);
			break;
		case SQZCommon.LOG_LEVEL_DEBUG:
			strResult = context.getString(R.string.common_log_level_debug);
			break;
		}
		
		return strResult;
	}
	
	public static String bytesToHexStr(byte[] bArray)
	{
	    String lookup="0123456789abcdef";
		StringBuffer s=new StringBuffer(bArray.length * 2);
		for (int i=0; i<bArray.length; i++)
		{
			// The byte is sign-extended to an int before the shift, so the mask is what keeps only
			// the high nibble: byte -1 becomes 0xFFFFFFFF, shifts to 0x0FFFFFFF and masks to 0xF,
			// and the byte gives "ff".
			s.append(lookup.charAt((bArray[i] >>> 4) & 0x0F));
			s.append(lookup.charAt(bArray[i] & 0x0F));
		}
		
	    return s.toString();
	}
	
	public static byte[] hexStrToBytes(String s)
	{
		// Two hex digits make one byte, so an odd trailing digit is ignored; "ff" parses to 255
		// and the cast stores -1. Invalid digits throw NumberFormatException.
		byte []bArr=new byte[s.length()/2];
		int i;
		for(i=0;i<bArr.length;i++)
			bArr[i]=(byte)Integer.parseInt(s.substring(i*2,i*2+2), 16);
		return bArr;
	}
	
	public static String objectToString(Object object)
	{
		// Stays null when serialization fails, for example for an object that is not Serializable.
		String strResult = null;
		
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream(baos);
		    oos.writeObject(object);
		    oos.close();
		    strResult = bytesToHexStr(baos.toByteArray());
		}
		catch (Exception e) {}
		
		return strResult;
	}
	
	public static Object stringToObject(String strData)
	{
		Object objectResult = null;
		
		try
		{
			// Malformed hex thrown here is caught below, so any failure returns null.
			byte[] byteInput = hexStrToBytes(strData);
			
			ByteArrayInputStream baos = new ByteArrayInputStream(byteInput);
		    ObjectInputStream ois = new ObjectInputStream(baos);
		    objectResult = ois.readObject();
		    ois.close();
		}
		catch (Exception e) {}
		
		return objectResult;
	}
	
	public static String formatDateTime(long lDateTime, int iFormat)
	{
		String strResult;
		
		switch (iFormat)
		{
		case SQZCommon.DATE_FORMAT_DD_MM_YYYY:
			// Each call makes a new formatter; format receives the long boxed as a Long, reads it
			// as milliseconds, and uses the default time zone.
			strResult = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(lDateTime);
			break;
		case SQZCommon.DATE_FORMAT_MM_DD_YYYY:
			strResult = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(lDateTime);
			break;
		case SQZCommon.DATE_FORMAT_YYYY_MM_DD:
			strResult = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(lDateTime);
			break;
		case SQZCommon.DATE_FORMAT_TIME:
			strResult = new SimpleDateFormat("HH:mm:ss").format(lDateTime);
			break;
		default:
			// Unknown formats give 14 digits with no separators, month first.
			strResult = new SimpleDateFormat("MMddyyyyHHmmss").format(lDateTime);
			break;
		}
		
		return strResult;
	}
	
	public static String getLogLevelName(Context context, String strLogLevel)
	{
		String strResult;
		int iLogLevel;
		
		// Unlike logLevelToString, null or empty input throws NumberFormatException here, and 0 or
		// an unknown level returns the no-log name rather than an empty string.
		iLogLevel = Integer.valueOf(strLogLevel);
		switch (iLogLevel)
		{
		case SQZCommon.LOG_LEVEL_ERROR:
			strResult = context.getString(R.string.common_log_level_error);
			break;
		case SQZCommon.LOG_LEVEL_WARNING:
			strResult = context.getString(R.string.common_log_level_warning);
			break;
		case SQZCommon.LOG_LEVEL_INFORMATION:
			strResult = context.getString(R.string.common_log_level_information);
			break;
		case SQZCommon.LOG_LEVEL_DEBUG:
			strResult = context.getString(R.string.common_log_level_debug);
			break;
		default:
			strResult = context.getString(R.string.common_log_level_no_log);
			break;
		}
		
		return strResult;
	}
}

/*
 * Formats socket addresses, mostly from Netty channels, as IP strings or ip:port, trimming a
 * leading slash with port or an IPv6 scope suffix through getFullAddress, and finds a local IPv4
 * address. Every SocketAddress argument is cast to InetSocketAddress, so other address types throw
 * ClassCastException.
 */
package com.tencent.cloud.task.sdk.core.utils;

import io.netty.channel.Channel;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Enumeration;

public class IPUtil {

    public static String getRemoteIPAddress(SocketAddress socketAddr){
        // Null gives an empty string here, unlike getLocalIPAddress, which has no null check.
        if (socketAddr == null) {
            return "";
        }
        InetSocketAddress addr = (InetSocketAddress) socketAddr;
        String fullAddress = getFullAddress(addr.getAddress().getHostAddress());
        return getIpAddressStr(fullAddress, addr.getPort());
    }

    public static String getIP(Channel channel) {
        if (channel == null) {
            return "";
        }
        return getIP(channel.remoteAddress());
    }

    /**
     * A null channel gives port 0, just as getIP gives an empty string.
     */
    public static Integer getPort(Channel channel) {
        if (channel == null) {
            return 0;
        }
        return getPort(channel.remoteAddress());
    }

    /**
     * 获取完整的地址
     * @param fullAddress 原始地址
     * @return 真实地址
     */
    private static String getFullAddress(String fullAddress) {
        if (fullAddress.matches("/[0-9]+[.][0-9]+[.][0-9]+[.][0-9]+[:][0-9]+")) {
            fullAddress = fullAddress.substring(1);
            fullAddress = fullAddress.substring(0, fullAddress.indexOf(":"));
        } else if (fullAddress.matches(".*[%].*")) {
             fullAddress = fullAddress.substring(0, fullAddress.indexOf("%"));
        }
        return fullAddress;
    }


    public static String getLocalIPAddress(SocketAddress socketAddr){
        InetSocketAddress addr = (InetSocketAddress) socketAddr;
        String fullAddress = getFullAddress(addr.getAddress().getHostAddress());
        return getIpAddressStr(fullAddress, addr.getPort());
    }

    public static String getIP(SocketAddress address) {
        String fullAddress = ((InetSocketAddress) address).getAddress().getHostAddress();
        return getFullAddress(fullAddress);
    }

    public static Integer getPort(SocketAddress address) {
        return ((InetSocketAddress) address).getPort();
    }

    public static String getLocalIP() {
        try {
            Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface.getNetworkInterfaces();
            InetAddress ip = null;
            for (; allNetInterfaces.hasMoreElements(); ) {
                NetworkInterface netInterface = allNetInterfaces.nextElement();
                Enumeration<InetAddress> addresses = netInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    ip = addresses.nextElement();
                    if (ip instanceof Inet4Address && !ip.getHostAddress().equals("127.0.0.1")) {
                        return ip.getHostAddress();
                    }
                }
            }
            return "127.0.0.1";
        } catch (SocketException e) {
            return "127.0.0.1";
        }
    }

    public static String getIpAddressStr(String ip, Integer port) {
        return ip + ":" + port;
    }

    /**
     * Prints the ip:port form of a sample address.
     */
    public static void main(String[] args) {
        SocketAddress socketAddress = new InetSocketAddress("10.11.9.102", 1800);
        System.out.println(getRemoteIPAddress(socketAddress));
    }
}

package com.brinoro.task.tasks.pool.iputil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Local network IP helper functions.
 */
public class IPAddressUtil {

    /**
     * Lists local IP addresses using the specified networkInterfacePattern and
     * the address type (ipv4 or ipv6).
     *
     * @param networkInterfacePattern pattern to identify network devices to be used
     *                                    by users of the IPList.
     * @param ipv6                    boolean indicating whether list shall contain
     *                                    IPv6 addresses (when true).
     * @return IPList containing specified IP addresses.
     */
    public static IPList getIPList(String networkInterfacePattern,
                                   boolean ipv6) {
        // Returns an empty list, not an error, when no interface matches.
        IPList ipList = new IPList();

        try {
            for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); ) {
                NetworkInterface ni = e.nextElement();

                // A null pattern selects every interface. Otherwise the whole interface name must
                // match the regular expression, not just part of it.
                if ((networkInterfacePattern == null)
                        || ni.getName().matches(networkInterfacePattern)) {
                    addIP(ipList, ni, ipv6);
                }
            }
        } catch (SocketException se) {
            // The checked SocketException is rethrown unchecked, keeping only its message.
            throw new RuntimeException("Get network interfaces failed: " + se.getMessage());
        }

        return ipList;
    }

    /**
     * Lists the names of every local interface, for example to help in writing a pattern for
     * getIPList.
     */
    public static List<String> listAvailableInterfaceNames() {
        try {
            List<String> names = new ArrayList<String>();
            for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); ) {
                NetworkInterface ni = e.nextElement();
                names.add(ni.getName());
            }

            return names;
        } catch (SocketException se) {
            throw new RuntimeException("Get network interfaces failed: " + se.getMessage());
        }
    }

    public static IPList parseRange(String range) throws IPAddressRangeException {
        return IPAddressRangeParser.parse(range);
    }

    /**
     * Reads ip addresses from the local network interfaces && adds to ipList
     *
     * @param ipList the list on which the ip should be added
     * @param ni     the network interface
     * @param ipv6   type of the ip addresses
     */
    private static void addIP(IPList ipList, NetworkInterface ni, boolean ipv6) {
        for (Enumeration<InetAddress> e = ni.getInetAddresses(); e.hasMoreElements(); ) {
            InetAddress ia = e.nextElement();

            // Only one address family is ever collected per call; the other family is skipped.
            if (ipv6) {
                if (ia instanceof Inet6Address) {
                    ipList.addIPAddress(ia);
                }
            } else {
                if (ia instanceof Inet4Address) {
                    ipList.addIPAddress(ia);
                }
            }
        }
    }

    static void test(String ip) throws IPAddressRangeException {
        System.out.println("in: " + ip);
        IPList list = parseRange(ip);
        System.out.println("list: " + list);
    }

    public static void main(String[] args) throws Throwable {
        test("2001:db8:8282:2021:14:220e:8aaa:35ce-2001:db8:8282:2021:14:220e:8aaf:35ce");
    }

}

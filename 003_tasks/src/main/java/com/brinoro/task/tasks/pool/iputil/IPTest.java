/*
 * Times Java's network-interface lookups from the command line. main looks up one interface by
 * name, or enumerates all of them, and getIP counts each one's IPv4 addresses, or its IPv6
 * addresses with -6. Each step prints a label, then a Time line in milliseconds since a timestamp
 * that main resets after every print.
 */
package com.brinoro.task.tasks.pool.iputil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IPTest {

  /**
   * The label is printed without a newline, so main's Time line finishes it. A SocketException is
   * rethrown as an unchecked RuntimeException that carries only its message.
   */
  static Enumeration<NetworkInterface> getAllInterfaces() {
    try {
      System.out.print("Get All Interfaces...");
      Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
      return e;
    } catch (SocketException se) {
      throw new RuntimeException("Get network interfaces failed: " + se.getMessage());
    }
  }
  static NetworkInterface getInterface(String name) {
    try {
      System.out.print("Get Interface: " + name + "...");
      NetworkInterface ni = NetworkInterface.getByName(name);
      System.out.print(ni.getName());
      System.out.println();
      return ni;
    } catch (SocketException se) {
      throw new RuntimeException("Get network interfaces failed: " + se.getMessage());
    }
  }

  /**
   * Counts only the chosen family: an interface with one IPv4 and two IPv6 addresses prints Got 1
   * IPs without -6 and Got 2 with it.
   */
  static void getIP(NetworkInterface ni, boolean ipv6) {
    System.out.print("Get IPS for: " + ni.getName() + "...");
    int count = 0;
    Enumeration<InetAddress> e2 = ni.getInetAddresses();
    while (e2.hasMoreElements()) {
      InetAddress ia = e2.nextElement();
      if (ipv6) {
        if (ia instanceof Inet6Address) {
          count++;
        }
      } else {
        if (ia instanceof Inet4Address) {
          count++;
        }
      }
    }
    System.out.println("  Got " + count + " IPs");
  }

  public static void main(String[] args) {
    String ifName = null;
    boolean ipv6 = false;
    if (args.length > 0) {
      // Any argument other than -6 is taken as the interface name, and a later one replaces an
      // earlier one, so eth0 -6 wlan0 selects wlan0 with IPv6.
      for (int i = 0; i < args.length; i++) {
        if (args[i].equals("-6")) {
          ipv6 = true;
        } else {
          ifName = args[i];
        }
      }
    }

    long t = System.currentTimeMillis();
    if (ifName != null) {
      NetworkInterface ni = getInterface(ifName);
      System.out.println("Time: " + (System.currentTimeMillis() - t));
      t = System.currentTimeMillis();
      getIP(ni, ipv6);
      System.out.println("Time: " + (System.currentTimeMillis() - t));
    } else {
      Enumeration<NetworkInterface> e = getAllInterfaces();
      System.out.println("Time: " + (System.currentTimeMillis() - t));
      t = System.currentTimeMillis();

      while (e.hasMoreElements()) {
        NetworkInterface ni = e.nextElement();
        getIP(ni, ipv6);
        System.out.println("Time: " + (System.currentTimeMillis() - t));
        // Resetting here makes each Time line cover only the interface just counted.
        t = System.currentTimeMillis();
      }
    }
  }

}

package com.brinoro.task.tasks.pool.iputil;

import com.ideit.util.Bits;
import com.ideit.util.StringUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Parser for IP address ranges.
 * Accepted formats are:
 * <p><ul>
 * <li> explicit address list
 * <li> address range (from ``-'' to)
 * <li> wild card specification (number or address can be substituted by ``*'')
 * <li> classless inter domain prefix (e.g., www.foo.bar/24)
 * </ul><p>
 * Correspondingly, the following formats are accepted:
 * <p><ul>
 * <li> 1.2.3.4
 * <li> 1.4.5.1 - 1.4.5.7
 * <li> 1.4.5.*
 * <li> 1.4.5.0/24
 * </ul><p>
 * This implemenation does currently NOT support IPv6 prefixes.
 */
public class IPAddressRangeParser {

    /**
     * Parses a string and returns list of IP addresses it describes.
     *
     * @param ipSetStr description of IP addresses (range).
     * @return list of IP addresses described by <code>ipSetStr</code>.
     */
    static IPList parse(String ipSetStr) throws IPAddressRangeException {
        IPList ipList = new IPList();
        String [] parts = ipSetStr.split(",");

        // The first entry that fails to parse aborts the whole call, so the caller never receives
        // a partial list.
        for (String part : parts) {
            parseAndAddRange(part, ipList);
        }

        return ipList;
    }

    /**
     * Parses a string and adds respective IP addresses to a given IPList.
     *
     * @param rangeStr IP address list description
     * @param list     list to add IP addresses to.
     */
    private static void parseAndAddRange(String rangeStr, IPList list)
            throws IPAddressRangeException {

        // is it a wildcard range?
        if (rangeStr.indexOf("*") != -1) {
            // The checks run in a fixed order: a string holding "*" is always treated as a
            // wildcard, even if it also contains "-" or "/".
            parseAndAddWildcardRange(rangeStr, list);
            // is it a begin-end range?
        } else if (rangeStr.indexOf("-") != -1) {
            // A "-" is read as a begin-end range before any "/" is looked at, so "a-b/24" goes
            // here and ends up failing to parse.
            parseAndAddBeginEndRange(rangeStr, list);
            // is it a prefix ("..../24")?
        } else if (rangeStr.indexOf("/") != -1) {
            parseAndAddPrefixRange(rangeStr, list);
            // seems to be a single IP ...
        } else {
            // getByName also accepts host names, so a single entry may trigger a name lookup.
            list.addIPAddress(getByName(rangeStr.trim()));
        }
    }


    /**
     * Parses a wildcard range, e.g. 1.2.3.* and add corresponding ip
     * addresses to the list.
     *
     * @param rangeStr description of ip address ranges (wildcard notation).
     * @param list     The list to add IP addresses to.
     * @throws IPAddressRangeException if wildcard String contains an
     *                                 invalid entry.
     */
    static void parseAndAddWildcardRange(String rangeStr, IPList list)
            throws IPAddressRangeException {
        rangeStr = rangeStr.trim();
        String to;

        // A colon marks IPv6, where each group is 16 bits, so "*" becomes FFFF; for IPv4 each
        // octet tops out at 255.
        if (rangeStr.contains(":")) {
            to = StringUtil.replace(rangeStr, "*", "FFFF");
        } else {
            to = StringUtil.replace(rangeStr, "*", "255");
        }

        String from = StringUtil.replace(rangeStr, "*", "0");
        InetAddress fromInetAddr = getByName(from);
        InetAddress toInetAddr = getByName(to);

        addRange(fromInetAddr, toInetAddr, list);
    }

    /**
     * Parses a begin-end description of an IP address range and adds
     * matching IP addresses to the list.
     *
     * @param rangeStr description of ip address range (begin-end notation)
     * @param list     the list to add IP addresses to.
     * @throws IPAddressRangeException when parsing fails.
     */
    private static void parseAndAddBeginEndRange(String rangeStr, IPList list)
            throws IPAddressRangeException {
        String[] parts = rangeStr.split("-");

        // Exactly one "-" is allowed; "a-b-c" or a lone "a-" gives a different part count and is
        // rejected.
        if (parts.length != 2) {
            throw new IPAddressRangeException("Can't parse range: " + rangeStr);
        }

        InetAddress fromInetAddr, toInetAddr;

        try {
            fromInetAddr = getByName(parts[0].trim());
            toInetAddr = getByName(parts[1].trim());
        } catch (IPAddressRangeException ipae) {
            // The message is rewrapped so it names the whole range string as well as the address
            // that failed.
            throw new IPAddressRangeException("Can't parse range: " + rangeStr + " (" + ipae.getMessage() + ")");
        }

        addRange(fromInetAddr, toInetAddr, list);
    }

    /**
     * Parses a range description of the form 1.2.3.0/8 and adds
     * matching IP addresses to the list.
     *
     * @param rangeStr prefix in range notation.
     * @param list     the list to add IP addresses to.
     * @throws IPAddressRangeException when parsing fails.
     */
    private static void parseAndAddPrefixRange(String rangeStr, IPList list)
            throws IPAddressRangeException {
        InetAddress range;
        int prefix;

        try {
            int slash = rangeStr.indexOf("/");
            String ipStr = rangeStr.substring(0, slash).trim();
            String prefixStr = rangeStr.substring(slash + 1).trim();
            range = getByName(ipStr);
            // A missing or non-numeric prefix surfaces as a parse exception through the catch
            // below.
            prefix = Integer.valueOf(prefixStr);
        } catch (Exception ex) {
            throw new IPAddressRangeException("Can't parse prefix range: " + rangeStr);
        }

        if (range instanceof Inet4Address) {
            parseAndAddIPv4PrefixRange(range, prefix, list);
        } else {
            parseAndAddIPv6PrefixRange(range, prefix, list);
        }
    }

    /**
     * Parses an IPv6 prefix range.
     *
     * @param range      the range
     * @param prefix     the prefix
     * @param list the list to add ranges
     * @throws IPAddressRangeException when this function is called
     */
    private static void parseAndAddIPv6PrefixRange(InetAddress range,
                                                   int prefix,
                                                   IPList list)
            throws IPAddressRangeException {
        throw new IPAddressRangeException("Can't parse prefix range. IPv6 format not supported"); // fixme: support me
    }

    /**
     * Parses an IPv4 prefix range.
     *
     * @param range      the range
     * @param prefix     the prefix
     * @param list the list
     * @throws IPAddressRangeException thrown in case of IP parsing errors
     */
    private static void parseAndAddIPv4PrefixRange(InetAddress range,
                                                   int prefix,
                                                   IPList list)
            throws IPAddressRangeException {
        // compute network mask from prefix ... only works for IPv4
        byte[] mask = new byte[4];
        // For a prefix of 24 this gives 0xFFFFFF00. The shift distance is taken mod 64 on a long,
        // so a prefix of 0 gives 0 and a prefix of 32 gives 0xFFFFFFFF.
        long maskVal = 0xffffffffL >>> (32 - prefix) << (32 - prefix);

        // The mask is written into 4 bytes in network order, ready to be combined with the address
        // byte by byte.
        Bits.insertInt((int) maskVal, 4, mask, 0);

        // compute and create range end points.
        byte[] rangeBytes = range.getAddress();
        byte[] fromBytes = new byte[4];
        fromBytes[0] = (byte) (rangeBytes[0] & mask[0]);
        fromBytes[1] = (byte) (rangeBytes[1] & mask[1]);
        fromBytes[2] = (byte) (rangeBytes[2] & mask[2]);
        fromBytes[3] = (byte) (rangeBytes[3] & mask[3]);

        InetAddress fromAddress = getByAddress(fromBytes);

        byte[] toBytes = new byte[4];
        toBytes[0] = (byte) ((rangeBytes[0] | ~mask[0]) & 0xff);
        toBytes[1] = (byte) ((rangeBytes[1] | ~mask[1]) & 0xff);
        toBytes[2] = (byte) ((rangeBytes[2] | ~mask[2]) & 0xff);
        toBytes[3] = (byte) ((rangeBytes[3] | ~mask[3]) & 0xff);

        InetAddress toAddress = getByAddress(toBytes);

        // The range goes straight to IPv4 handling, so .0 and .255 hosts are dropped from the
        // result here too.
        addRangeIPv4(fromAddress, toAddress, list);
    }

    /**
     * Add a range to a list.
     *
     * @param from       begin of range.
     * @param to end of range.
     * @param list the list to add the ranges to.
     * @throws IPAddressRangeException thrown in case of IP parsing errors
     */
    private static void addRange(InetAddress from, InetAddress to, IPList list)
            throws IPAddressRangeException {
        // If either end is IPv6, the pair is treated as an IPv6 range.
        if (from instanceof Inet6Address ||
                to instanceof Inet6Address) {
            addRangeIPv6(from, to, list);
        } else {
            addRangeIPv4(from, to, list);
        }
    }

    /**
     * Adds a range to a list.
     *
     * @param from  begin of range.
     * @param to end of range.
     * @param list the list
     * @throws IPAddressRangeException thrown in case of IP parsing errors
     */
    private static void addRangeIPv4(InetAddress from, InetAddress to, IPList list)
            throws IPAddressRangeException {
        int fromInt = ipv4toInt(from);
        int toInt = ipv4toInt(to);

        // Note: we filter x.x.x.0 and x.x.x.255
        for (int i = fromInt; i <= toInt; i++) {
            int host = i & 0x000000ff;
            if ((host != 0)
                    && (host != 255)) {
                list.addIPAddress(toIpv4InetAddress(i));
            }
        }
    }

    /**
     * Transform an ip v4 address to an integer.
     *
     * @param ip to transfor
     * @return an integer that represents the ipv4 address
     */
    public static int ipv4toInt(InetAddress ip) {
        byte[] bytes = ip.getAddress();
        int address = bytes[3] & 0xFF;
        address |= (bytes[2] << 8) & 0xFF00;
        address |= (bytes[1] << 16) & 0xFF0000;
        address |= (bytes[0] << 24) & 0xFF000000;
        return address;
    }

    /**
     * Transform an integer to an inet address.
     *
     * @param address to transform
     * @return the instance of the class InetAddress that represents the address
     * @throws IPAddressRangeException thrown in case of IP parsing errors
     */
    public static InetAddress toIpv4InetAddress(int address) throws IPAddressRangeException {
        byte[] bytes = new byte[4];
        // The unsigned shift keeps the high bit of the address from spreading into the lower
        // bytes.
        bytes[0] = (byte) ((address >>> 24) & 0xff);
        bytes[1] = (byte) ((address >>> 16) & 0xff);
        bytes[2] = (byte) ((address >>> 8) & 0xff);
        bytes[3] = (byte) (address & 0x00ff);
        return getByAddress(bytes);
    }

    /**
     * Adds a range to a list.
     *
     * @param from begin of range.
     * @param to   end of range.
     * @throws IPAddressRangeException thrown in case of IP parsing errors
     */
    private static void addRangeIPv6(InetAddress from, InetAddress to, IPList list) throws IPAddressRangeException {
        // work is overwritten in place on each iteration, so only bytes 14 and 15 ever change. The
        // first 14 bytes always come from `from`.
        byte[] work = from.getAddress();

        // Note: we assume that only the least significant two bytes of
        //       the address differ between begin and end of the range.
        //       This allows us to use the following rather inefficient
        //       implementation:

        int intFrom = getIntFromLast2Bytes(work);
        int intTo = getIntFromLast2Bytes(to.getAddress());

        // If the upper 14 bytes differ between the ends, the range is still built from `from`'s
        // prefix. A `to` lower than `from` adds nothing.
        for (int i = intFrom; i <= intTo; i++) {
            setIntForLast2Bytes(work, i);
            list.addIPAddress(getByAddress(work));
        }
    }

    /**
     * Extract integer from last two bytes of byte array.
     *
     * @param bytes array to extract from
     * @return int extracted from last two bytes.
     */
    private static int getIntFromLast2Bytes(byte[] bytes) {
        int intVal = 0x00000000;
        intVal |= (bytes[14] & 0xff) << 8;
        intVal |= bytes[15] & 0xff; // take last byte
        return intVal;
    }

    /**
     * Sets int val in last two bytes of byte array.
     *
     * @param buf the byte array to put the integer into.
     * @param val the integer value to put into the byte array.
     */
    private static void setIntForLast2Bytes(byte[] buf, int val) {
        buf[14] = (byte) (((val & 0xff00) >> 8) & 0xff);
        buf[15] = (byte) (val & 0xff & 0xff); // take last byte
    }

    /**
     * Returns an InetAddress object given a byte array.
     */
    private static InetAddress getByAddress(byte[] addr)
            throws IPAddressRangeException {
        try {
            // For a 4-byte array this yields an IPv4 address and for 16 bytes an IPv6 one. Any
            // other length is reported as an IPAddressRangeException.
            return InetAddress.getByAddress(addr);
        } catch (Exception ex) {
            throw new IPAddressRangeException("Can't add invalid internet address: "
                    + Arrays.toString(addr));
        }
    }

    /**
     * Returns an InetAddress object given a String.
     */
    private static InetAddress getByName(String addr)
            throws IPAddressRangeException {
        try {
            // Any failure, including a failed host name lookup, becomes an IPAddressRangeException
            // that names the string given.
            return InetAddress.getByName(addr);
        } catch (Exception ex) {
            throw new IPAddressRangeException("Can't add internet address: " + addr);
        }
    }
}

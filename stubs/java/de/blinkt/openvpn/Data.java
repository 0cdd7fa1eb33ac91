// Stand-in for de.blinkt.openvpn.Data of the OpenVPN engine (the real library is not available here).
package de.blinkt.openvpn;

public class Data {
    /** Name of the server the app last selected; set by MainActivity. */
    public static String currentserverName;
}

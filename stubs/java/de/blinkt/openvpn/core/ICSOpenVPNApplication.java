// Stand-in for de.blinkt.openvpn.core.ICSOpenVPNApplication of the OpenVPN engine (the real library is not available here).
package de.blinkt.openvpn.core;

import android.app.Application;

/**
 * Application base class holding the state the app's screens share.
 */
public class ICSOpenVPNApplication extends Application {
    /** 0 ready, 1 connecting, 2 connected. */
    public static int connection_status = 0;
    /** Asks the main screen to stop the current connection. */
    public static boolean abortConnection = false;
    public static boolean isStart = false;
}

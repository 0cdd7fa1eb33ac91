// Stand-in for de.blinkt.openvpn.VpnProfile of the OpenVPN engine (the real library is not available here).
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.HashSet;
import java.util.UUID;

/**
 * One connection profile. ConfigParser fills the remote and the inline blocks; the app sets the
 * name, the credentials and the per-app rules.
 */
public class VpnProfile implements Serializable {
    public String mName;
    public String mUsername;
    public String mPassword;
    public boolean mAllowLocalLAN;
    // true: mAllowedAppsVpn lists the apps kept out of the VPN; false: the only apps in it
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public boolean mAllowAppVpnBypass;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();

    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp;

    // Inline blocks of the config, kept as their text
    public String mCaFilename;
    public String mCrtFilename;
    public String mClientKeyFilename;
    public String mTLSAuthFilename;

    private final UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }
}

// Stand-in for de.blinkt.openvpn.core.ProfileManager of the OpenVPN engine (the real library is not available here).
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

/**
 * Profiles by UUID, kept in memory for the life of the process; LaunchVPN and OpenVPNService run
 * in the app's process and look them up here.
 */
public class ProfileManager {
    private static ProfileManager instance;

    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null)
            instance = new ProfileManager();
        return instance;
    }

    /**
     * An unknown UUID gives null and nothing is read from storage, where the engine's
     * ProfileManager loads its saved profiles.
     */
    public static VpnProfile get(Context context, String profileUUID) {
        ProfileManager pm = getInstance(context);
        synchronized (pm) {
            return pm.profiles.get(profileUUID);
        }
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    /** Nothing is written: the list lives in memory only. */
    public void saveProfileList(Context context) {
    }

    /** Keeps the profile in the in-memory list; nothing is written. */
    public synchronized void saveProfile(Context context, VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }
}

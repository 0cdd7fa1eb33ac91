// Stand-in for de.blinkt.openvpn.LaunchVPN of the OpenVPN engine (the real library is not available here).
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Starts the profile named by EXTRA_KEY: asks for the VPN permission when the system needs it,
 * then starts OpenVPNService with the profile and finishes.
 */
public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";
    private static final int START_VPN_PROFILE = 70;

    public static boolean isOpenCreate = false;

    private String mProfileUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpenCreate = true;
        mProfileUUID = getIntent().getStringExtra(EXTRA_KEY);

        // The profile is not looked up or checked, and no username or password is asked for,
        // unlike the engine's LaunchVPN.
        Intent intent = VpnService.prepare(this);
        if (intent == null) {
            startVpn();
            finish();
        } else {
            startActivityForResult(intent, START_VPN_PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_VPN_PROFILE) {
            if (resultCode == RESULT_OK) {
                startVpn();
            } else {
                VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            }
            finish();
        }
    }

    private void startVpn() {
        VpnStatus.updateStateString("CONNECTING", "", 0, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, mProfileUUID);
        startService(intent);
    }
}

// Stand-in for de.blinkt.openvpn.core.OpenVPNService of the OpenVPN engine (the real library is not available here).
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import de.blinkt.openvpn.VpnProfile;

/**
 * Runs a profile's connection. No tunnel is built: the connection is a TCP socket to the
 * profile's remote, held open until stopVPN. It reports CONNECTED when the remote accepts, and
 * NOPROCESS (stopping itself) when it does not answer within 3 s or refuses.
 */
public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    // The current connection's socket; null when stopped
    private Socket mSocket;

    private final IBinder mBinder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN(replaceConnection);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction()))
            return mBinder;
        return super.onBind(intent);
    }

    /**
     * A new start replaces the current connection.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnProfile profile = ProfileManager.get(this, intent.getStringExtra(EXTRA_PROFILE_UUID));
        final Socket socket = new Socket();
        closeSocket(replaceSocket(socket));

        VpnStatus.updateStateString("CONNECTING", profile.mServerName + ":" + profile.mServerPort, 0,
                ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(socket, profile);
            }
        }, "OpenVPNService connect").start();
        // Not sticky and with no foreground notification, unlike the engine's service, which
        // returns START_STICKY and runs in the foreground.
        return START_NOT_STICKY;
    }

    private void connect(Socket socket, VpnProfile profile) {
        try {
            socket.connect(new InetSocketAddress(profile.mServerName, Integer.parseInt(profile.mServerPort)), CONNECT_TIMEOUT_MS);
        } catch (IOException | IllegalArgumentException e) {
            // A socket already replaced or closed by stopVPN reports nothing more
            synchronized (this) {
                if (mSocket != socket)
                    return;
                mSocket = null;
                VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            }
            closeSocket(socket);
            stopOnMainThread();
            return;
        }
        synchronized (this) {
            if (mSocket == socket) {
                VpnStatus.updateStateString("CONNECTED", profile.mServerName + ":" + profile.mServerPort, 0,
                        ConnectionStatus.LEVEL_CONNECTED);
                return;
            }
        }
        closeSocket(socket);
    }

    /**
     * replaceConnection is ignored: every call stops the service and reports NOPROCESS, where the
     * engine passes the flag to its management thread.
     */
    public boolean stopVPN(boolean replaceConnection) {
        synchronized (this) {
            closeSocket(replaceSocket(null));
            VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        stopOnMainThread();
        return true;
    }

    @Override
    public void onDestroy() {
        closeSocket(replaceSocket(null));
        super.onDestroy();
    }

    private synchronized Socket replaceSocket(Socket socket) {
        Socket old = mSocket;
        mSocket = socket;
        return old;
    }

    private static void closeSocket(Socket socket) {
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void stopOnMainThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        });
    }
}

// Stand-in for de.blinkt.openvpn.core.VpnStatus of the OpenVPN engine (the real library is not available here).
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the last connection state and passes state changes to the listeners. Listeners may be
 * called on any thread.
 */
public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();

    private static String mLastState = "NOPROCESS";
    private static String mLastStateMsg = "";
    private static int mLastStateResId = 0;
    private static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    /**
     * The listener gets the last state at once.
     */
    public static synchronized void addStateListener(StateListener sl) {
        if (!stateListeners.contains(sl)) {
            stateListeners.add(sl);
            sl.updateState(mLastState, mLastStateMsg, mLastStateResId, mLastLevel, null);
        }
    }

    public static void removeStateListener(StateListener sl) {
        stateListeners.remove(sl);
    }

    /**
     * Nothing in this stub ever calls these listeners, and none gets a count when added, while the
     * engine reports traffic totals to them.
     */
    public static void addByteCountListener(ByteCountListener bcl) {
        byteCountListeners.addIfAbsent(bcl);
    }

    public static void removeByteCountListener(ByteCountListener bcl) {
        byteCountListeners.remove(bcl);
    }

    public static synchronized void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        mLastState = state;
        mLastStateMsg = msg;
        mLastStateResId = resId;
        mLastLevel = level;
        for (StateListener sl : stateListeners) {
            sl.updateState(state, msg, resId, level, null);
        }
    }

    /**
     * The last state in words, followed by its message when there is one, e.g.
     * "Connecting: 10.0.0.1:1194".
     */
    public static synchronized String getLastCleanLogMessage(Context c) {
        String text;
        // The context is unused and the words are fixed English; the engine builds this text from
        // localized resource strings.
        switch (mLastState) {
            case "CONNECTING":
                text = "Connecting";
                break;
            case "CONNECTED":
                text = "Connected";
                break;
            case "NOPROCESS":
                text = "Not running";
                break;
            default:
                text = mLastState;
        }
        if (mLastStateMsg != null && !mLastStateMsg.isEmpty())
            text += ": " + mLastStateMsg;
        return text;
    }
}

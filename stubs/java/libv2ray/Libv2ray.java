// Stands in for the V2Ray core's Java binding (libv2ray), whose native code cannot run here.
// The point listens on the config's inbound; a delay test times a TCP connection to the first
// outbound server.
package libv2ray;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class Libv2ray {
    private static String assetPath;

    public static void initV2Env(String path) {
        assetPath = path;
    }

    public static V2RayPoint newV2RayPoint() {
        return new V2RayPoint();
    }

    /**
     * Time in ms to open a TCP connection to outbounds[0].settings.servers[0]; throws when the
     * config cannot be read or the server does not accept.
     */
    public static long measureOutboundDelay(String configJson) throws Exception {
        JSONObject server = new JSONObject(configJson)
                .getJSONArray("outbounds").getJSONObject(0)
                .getJSONObject("settings")
                .getJSONArray("servers").getJSONObject(0);
        String address = server.getString("address");
        int port = server.getInt("port");
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            // A plain TCP connect is timed, not a request sent through the outbound as the V2Ray
            // core does.
            socket.connect(new InetSocketAddress(address, port), 10000);
        }
        return (System.nanoTime() - start) / 1000000L;
    }
}

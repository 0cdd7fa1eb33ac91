// Stands in for the V2Ray core's running instance (libv2ray.V2RayPoint), whose native code cannot
// run here. runLoop listens on the config's first inbound and closes every accepted connection,
// so only the inbound answering can be checked.
package libv2ray;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class V2RayPoint {
    private String configureFileContent = "";
    private volatile ServerSocket server;
    private Thread acceptThread;

    public String getConfigureFileContent() {
        return configureFileContent;
    }

    public void setConfigureFileContent(String value) {
        configureFileContent = value;
    }

    public boolean isRunning() {
        ServerSocket s = server;
        return s != null && !s.isClosed();
    }

    /**
     * Throws when the config has no inbound or its port cannot be bound.
     */
    public void runLoop(boolean prefIPv6) throws Exception {
        // Only inbounds[0] is opened and outbounds are never used; the V2Ray core starts every
        // inbound and routes their traffic.
        JSONObject inbound = new JSONObject(configureFileContent)
                .getJSONArray("inbounds").getJSONObject(0);
        InetAddress listen = InetAddress.getByName(inbound.getString("listen"));
        int port = inbound.getInt("port");
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        try {
            s.bind(new InetSocketAddress(listen, port));
        } catch (IOException e) {
            s.close();
            throw e;
        }
        server = s;
        acceptThread = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    s.accept().close();
                } catch (IOException e) {
                    // closed by stopLoop
                }
            }
        }, "v2ray-inbound");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * Waits for the accept thread to end: the port is only released once it has left accept().
     */
    public void stopLoop() throws Exception {
        ServerSocket s = server;
        server = null;
        if (s != null) {
            s.close();
            acceptThread.join(1000);
        }
    }
}

// Stand-in for de.blinkt.openvpn.core.ConfigParser of the OpenVPN engine (the real library is not available here).
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

/**
 * Reads the options of an .ovpn config: one option per line, # and ; start comments, and inline
 * blocks such as <ca>...</ca> are kept as text. Only remote, port, proto and the inline blocks
 * ca, cert, key and tls-auth go into the profile; other options are read and ignored.
 */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String msg) {
            super(msg);
        }
    }

    // Option name -> the argument lists of each occurrence, in file order
    private final Map<String, List<List<String>>> options = new HashMap<>();
    // Inline block name -> its text
    private final Map<String, String> inlineBlocks = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
                continue;

            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String name = line.substring(1, line.length() - 1);
                inlineBlocks.put(name, readInlineBlock(br, name));
                continue;
            }

            // Splits on whitespace only: a quoted or escaped argument is not kept as one token, as
            // the engine's parser does.
            List<String> args = new ArrayList<>(Arrays.asList(line.split("\\s+")));
            String name = args.remove(0);
            List<List<String>> occurrences = options.get(name);
            if (occurrences == null) {
                occurrences = new ArrayList<>();
                options.put(name, occurrences);
            }
            occurrences.add(args);
        }
    }

    private String readInlineBlock(BufferedReader br, String name) throws IOException, ConfigParseError {
        String end = "</" + name + ">";
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            if (line.trim().equals(end))
                return text.toString();
            text.append(line).append('\n');
        }
        throw new ConfigParseError("No closing tag found for <" + name + ">");
    }

    /**
     * Port and protocol of the first remote line win over the port and proto options, which
     * default to 1194 and udp.
     */
    public VpnProfile convertProfile() throws ConfigParseError {
        // Only the first remote is used; the engine's parser keeps each remote as its own
        // connection entry.
        List<String> remote = first("remote");
        if (remote == null || remote.isEmpty())
            throw new ConfigParseError("No remote in the config");

        String port = "1194";
        List<String> portOption = first("port");
        if (portOption != null && !portOption.isEmpty())
            port = portOption.get(0);

        String proto = "udp";
        List<String> protoOption = first("proto");
        if (protoOption != null && !protoOption.isEmpty())
            proto = protoOption.get(0);

        if (remote.size() > 1)
            port = remote.get(1);
        if (remote.size() > 2)
            proto = remote.get(2);

        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote.get(0);
        profile.mServerPort = port;
        // udp, udp4, udp6 are UDP; tcp, tcp-client and the like are TCP
        profile.mUseUdp = proto.startsWith("udp");
        // The block text is stored as is; the engine's parser puts VpnProfile.INLINE_TAG in front
        // of inline content.
        profile.mCaFilename = inlineBlocks.get("ca");
        profile.mCrtFilename = inlineBlocks.get("cert");
        profile.mClientKeyFilename = inlineBlocks.get("key");
        profile.mTLSAuthFilename = inlineBlocks.get("tls-auth");
        return profile;
    }

    private List<String> first(String name) {
        List<List<String>> occurrences = options.get(name);
        if (occurrences == null)
            return null;
        return occurrences.get(0);
    }
}

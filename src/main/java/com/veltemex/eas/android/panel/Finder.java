/*
 * Searches the local network over UDP for the panel whose MAC the user config holds. search sends
 * one encoded search message, by default to the limited broadcast address on port 55030. It then
 * reads encoded replies on that port, decodes each one and pulls out MAC and IP with regexes. It
 * returns the first reply whose MAC equals the value saved under panel_mac_address. A shared
 * instance comes from getInstance, and search blocks its calling thread while it waits for
 * replies.
 */
package com.veltemex.eas.android.panel;

import android.text.TextUtils;

import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.util.EasCfg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Finder {

    private final static String TAG = Finder.class.getSimpleName();

    private static final int RECV_BUFF = 1024;
    private static final int SOCKET_TIMEOUT = 5000; // ms
    /**
     * Applied byte by byte and cycled by position, so both sides must apply it from offset 0 of
     * the message.
     */
    private static final byte[] ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER".getBytes();

    private static final String BROADCAST_IP = "255.255.255.255";
    private static final int PORT = 55030;
    /**
     * Matches only uppercase hex digits, so a reply that lists a lowercase MAC yields no MAC and
     * is never valid.
     */
    private static final String REG_MAC = "MAC:\\s+([0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2})";
    private static final String REG_IP = "IP:\\s+(\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}[.]\\d{1,3})";

    private static final String MESSAGE_SEARCH = "SEARCH /panel FINDER/1.0\r\n";
    private static Finder sFinder;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    synchronized public static Finder getInstance() {
        if (sFinder == null)
            sFinder = new Finder();
        return sFinder;
    }

    public LanPanelInfo search() {
        LanPanelInfo panelInfo = new LanPanelInfo();
        DatagramSocket socket = null;
        InetAddress broadCast;
        byte[] messageBuff;

        try {
            // Common setting "finder_address" ("host:port", e.g. a test panel) replaces the broadcast.
            String target = EasCfg.getEasCfg().readString("finder_address", BROADCAST_IP + ":" + PORT);
            broadCast = InetAddress.getByName(target.substring(0, target.lastIndexOf(':')));
            // Binds local port 55030 whatever the configured target port is, so replies must come
            // back to that port. If another socket holds it, the SocketException is logged and the
            // empty result returned.
            socket = new DatagramSocket(PORT);

            socket.setReceiveBufferSize(RECV_BUFF);
            socket.setSoTimeout(SOCKET_TIMEOUT);
            socket.setBroadcast(true);
            // Make the message to send to panels. The message format is as below.
            //   [Message]
            //   SEARCH /panel FINDER/1.0\r\n
            messageBuff = MESSAGE_SEARCH.getBytes(StandardCharsets.US_ASCII);
            encode(messageBuff, messageBuff.length);
            DatagramPacket msgPkt = new DatagramPacket(messageBuff, messageBuff.length, broadCast,
                    Integer.parseInt(target.substring(target.lastIndexOf(':') + 1)));
            socket.send(msgPkt);
            String strBuff;
            int count = 0;
            // At most 99 packets are read. Each receive waits up to SOCKET_TIMEOUT, and the first
            // timeout ends the search through the catch below, keeping whatever panelInfo holds.
            while (++count < 100) {
                byte[] buff = new byte[RECV_BUFF];
                DatagramPacket pkt = new DatagramPacket(buff, buff.length);
                socket.receive(pkt);

                int len = pkt.getLength();
                decode(buff, len);
                // Trimmed to the received length so the string carries no trailing zero bytes from
                // the 1024-byte buffer.
                buff = Arrays.copyOfRange(buff, 0, len);
                strBuff = new String(buff, StandardCharsets.US_ASCII);
                // A packet that decodes to the search message itself is not a reply and is
                // skipped.
                if (MESSAGE_SEARCH.equals(strBuff)) continue;
                LanPanelInfo foundInfo = extractPanelInfo(strBuff);
                String savedMac = EasCfg.getUserCfg().readString("panel_mac_address", "");
                // Only the panel with the saved MAC is reported; without one nothing is.
                if (TextUtils.isEmpty(savedMac)) {
                    break;
                }
                // Replies from other panels, or lacking a MAC or an IP, are passed over and the
                // loop reads the next packet.
                if (foundInfo.isValid() && foundInfo.getMac().equals(savedMac)) {
                    panelInfo = foundInfo;
                    break;
                }
            }
        } catch (SocketTimeoutException ignore) {
        } catch (UnknownHostException | SocketException e) {
            EasLogger.e(TAG, "Finder exception:" + e.toString());
        } catch (IOException e) {
            EasLogger.e(TAG, "Finder exception:" +e.toString());
        } finally {
            if (socket != null) socket.close();
        }

        // An empty LanPanelInfo, whose isValid is false, means that no reply matched.
        return panelInfo;
    }

    private LanPanelInfo extractPanelInfo(String strBuff) {
        LanPanelInfo panelInfo = new LanPanelInfo();

        Matcher matcher = Pattern.compile(REG_MAC).matcher(strBuff);
        if (matcher.find()) {
            String mac = matcher.group(1);
            panelInfo.setMac(mac);
        }
        matcher = Pattern.compile(REG_IP).matcher(strBuff);
        if (matcher.find()) {
            String ip = matcher.group(1);
            panelInfo.setIp(ip);
        }
        return panelInfo;
    }

    /**
     * Because ~(b ^ k) equals (~b) ^ k, decode performs the same transform and undoes it: (~(~(b ^
     * k))) ^ k = b. The buffer is changed in place, and 0 is returned in every case.
     */
    private int encode(byte[] buff, int len) {
        for (int i = 0; i < len; i++) {
            buff[i] = (byte) (~(buff[i] ^ ENCRYPT_KEY[i % ENCRYPT_KEY.length]));
        }
        return 0;
    }

    private int decode(byte[] buff, int len) {
        for (int i = 0; i < len; i++) {
            buff[i] = (byte) ((~buff[i]) ^ ENCRYPT_KEY[i % ENCRYPT_KEY.length]);
        }
        return 0;
    }
}

package com.tencent.gcloud.transceivertool.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

public class NetUtil {
    private static final String TAG = "NetUtil";
    /** how long one packet's answer, or a TCP connect, is waited for */
    private static final int TIMEOUT_MS = 1000;

    /** The host's addresses from the system resolver, in its order; none when it can't be resolved. */
    public static ArrayList<String> getIPByLocalDns(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            for (InetAddress addr : InetAddress.getAllByName(host)) {
                ips.add(addr.getHostAddress());
            }
        } catch (UnknownHostException e) {
            LogUtil.e(TAG, "getIPByLocalDns " + host + ": " + e);
        }
        return ips;
    }

    /**
     * Sends content count times over UDP and waits for each echo.
     * @return [connect time in ms, then per packet "send;receive": ms the send took; ms until the echo came, "0" when none came]
     */
    public static ArrayList<String> sendUDPClient(String host, String port, int count, String content) throws IOException {
        ArrayList<String> out = new ArrayList<>();
        byte[] payload = content.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            long begin = System.nanoTime();
            socket.connect(InetAddress.getByName(host), Integer.parseInt(port));
            out.add(ms(begin));
            byte[] buffer = new byte[Math.max(payload.length, 1500)];
            for (int i = 0; i < count; i++) {
                long start = System.nanoTime();
                socket.send(new DatagramPacket(payload, payload.length));
                String send = ms(start);
                String receive = "0";
                try {
                    socket.receive(new DatagramPacket(buffer, buffer.length));
                    receive = ms(start);
                } catch (IOException e) {
                    LogUtil.e(TAG, String.format("udp %s:%s packet %d lost: %s", host, port, i + 1, e));
                }
                out.add(send + ";" + receive);
            }
        }
        return out;
    }

    /**
     * Connects over TCP, then sends content count times and reads back as many bytes each time.
     * @return as sendUDPClient; a failed connect throws
     */
    public static ArrayList<String> sendTCPClient(String host, String port, int count, String content) throws IOException {
        ArrayList<String> out = new ArrayList<>();
        byte[] payload = content.getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket()) {
            long begin = System.nanoTime();
            socket.connect(new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(port)), TIMEOUT_MS);
            out.add(ms(begin));
            socket.setSoTimeout(TIMEOUT_MS);
            OutputStream os = socket.getOutputStream();
            InputStream is = socket.getInputStream();
            byte[] buffer = new byte[payload.length];
            for (int i = 0; i < count; i++) {
                long start = System.nanoTime();
                os.write(payload);
                os.flush();
                String send = ms(start);
                String receive = "0";
                try {
                    int got = 0, n = 0;
                    while (got < payload.length && (n = is.read(buffer, got, payload.length - got)) > 0) got += n;
                    if (got == payload.length) receive = ms(start);
                } catch (IOException e) {
                    LogUtil.e(TAG, String.format("tcp %s:%s packet %d lost: %s", host, port, i + 1, e));
                }
                out.add(send + ";" + receive);
            }
        }
        return out;
    }

    private static String ms(long startNanos) {
        return String.format(Locale.ROOT, "%.3f", (System.nanoTime() - startNanos) / 1e6);
    }
}

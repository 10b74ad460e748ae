package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the smart bed on the LAN (a device with its own motors and massagers: not rebuilt).
 * A TCP server on a loopback port that prints each packet the app sends (with the command key it
 * carries) and sends the bed frames it is given: live readings (JSON or binary) and massage state,
 * framed as BedControlManager parses them: 00 01 type len-lo len-hi, then the body.
 * Run alone: java standin.LanBed [port]; then each line typed is a frame in hex, or "json {..}".
 */
public class LanBed implements Closeable {
    private final ServerSocket server;
    private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    private volatile Socket client;

    public LanBed(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "LanBed accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** True once the app has connected. */
    public boolean isConnected() {
        return client != null;
    }

    /** Frame with the bed's header: 00, channel 01, type (02 readings, 03 bed state), length LE. */
    public static byte[] frame(int type, byte[] body) {
        byte[] out = new byte[5 + body.length];
        out[1] = 0x01;
        out[2] = (byte) type;
        out[3] = (byte) body.length;
        out[4] = (byte) (body.length >> 8);
        System.arraycopy(body, 0, out, 5, body.length);
        return out;
    }

    /** Live readings, older firmware: JSON text such as {"sensor_num":1,"lb":0,"hr":70,"br":16,"bm":1}. */
    public static byte[] liveJson(String json) {
        return frame(0x02, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Live readings, firmware W1 from 211213: heart rate in the low 9 bits, breath above; state bits. */
    public static byte[] liveBinary(int sensor, int heartRate, int breathRate, int state) {
        int rates = breathRate * 512 + heartRate;
        return frame(0x02, new byte[]{0, 0, (byte) sensor, 0x01, 0, 0,
                (byte) (rates >> 8), (byte) rates, (byte) (state >> 8), (byte) state, 0, 0, 0});
    }

    /** Massage state: back and foot levels, run time (4 bytes LE; its third byte is the time code), pattern. */
    public static byte[] massage(int back, int foot, int time, int pattern) {
        return frame(0x03, new byte[]{0x09, (byte) 0x99, (byte) back, (byte) foot,
                (byte) time, (byte) (time >> 8), (byte) (time >> 16), (byte) (time >> 24), 0, 0, (byte) pattern});
    }

    /** Sends bytes to the app; several pieces go as separate writes a moment apart. */
    public void send(byte[]... pieces) throws IOException, InterruptedException {
        OutputStream out = client.getOutputStream();
        for (byte[] piece : pieces) {
            out.write(piece);
            out.flush();
            Thread.sleep(50);
        }
    }

    /** Sends a typed line: "json {...}" as a readings frame, anything else as hex bytes. */
    public void sendLine(String line) throws IOException, InterruptedException {
        if (line.startsWith("json ")) {
            send(liveJson(line.substring(5)));
        } else {
            String hex = line.replace(" ", "");
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            send(bytes);
        }
    }

    /** The command key of the next packet from the app, or -1 if none comes in time. */
    public int nextKey(long timeoutMs) throws InterruptedException {
        byte[] p = received.poll(timeoutMs, TimeUnit.MILLISECONDS);
        return p == null ? -1 : key(p);
    }

    private static int key(byte[] p) {
        if (p.length != 9 || p[2] != 0x01) {
            return -1;
        }
        return (p[5] & 0xff) | (p[6] & 0xff) << 8 | (p[7] & 0xff) << 16 | (p[8] & 0xff) << 24;
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = server.accept();
                client = s;
                System.out.println("LanBed: app connected from port " + s.getPort());
                Thread read = new Thread(() -> readLoop(s), "LanBed read");
                read.setDaemon(true);
                read.start();
            }
        } catch (IOException e) {
            // server closed
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] head = new byte[5];
                in.readFully(head);
                int len = head[1] == 0x01 ? (head[3] & 0xff) | (head[4] & 0xff) << 8 : 0;
                byte[] packet = new byte[5 + len];
                System.arraycopy(head, 0, packet, 0, 5);
                in.readFully(packet, 5, len);
                StringBuilder hex = new StringBuilder();
                for (byte b : packet) {
                    hex.append(String.format("%02x", b));
                }
                System.out.println("LanBed: received " + hex + " (command key " + key(packet) + ")");
                received.add(packet);
            }
        } catch (IOException e) {
            System.out.println("LanBed: app disconnected");
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket s = client;
        if (s != null) {
            s.close();
        }
    }

    public static void main(String[] args) throws Exception {
        LanBed bed = new LanBed(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("LanBed: listening on 127.0.0.1:" + bed.getPort());
        BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = lines.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || bed.client == null) {
                continue;
            }
            bed.sendLine(line);
        }
        bed.close();
    }
}

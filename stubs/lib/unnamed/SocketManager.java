package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the TCP socket library BedControlManager was written against, which is not served:
 * one client connection on java.net.Socket. connect() opens it on a thread of its own, which then
 * reads packets as set by the PacketParser of the params. Listener callbacks run on the main
 * thread, in order; send() writes on a writer thread, so any thread may call it.
 */
public class SocketManager {
    public static final String ACTION_CONNECT = "connect";
    public static final String ACTION_READ = "read";
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final ConnectionInfo info;
    private final List<SocketListenerAdapter> listeners = new CopyOnWriteArrayList<>();
    private final Handler callbacks = new Handler(Looper.getMainLooper());
    // one writer thread at most, ended when idle, so packets leave in the order sent
    private final ExecutorService writer = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private volatile SocketParams params = new SocketParams.Builder(null).build();
    private volatile Socket socket;
    private boolean connecting;

    SocketManager(ConnectionInfo info) {
        this.info = info;
    }

    public SocketParams getParams() {
        return params;
    }

    public void setParams(SocketParams params) {
        this.params = params;
    }

    public void registerListener(SocketListenerAdapter listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SocketListenerAdapter listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Opens the connection unless it is open or being opened. */
    public synchronized void connect() {
        if (connecting || isConnected()) {
            return;
        }
        connecting = true;
        new Thread(this::connectAndRead, "socket " + info.getIp() + ":" + info.getPort()).start();
    }

    public void disconnect() {
        Socket s = socket;
        socket = null;
        close(s);
    }

    public void send(Sendable packet) {
        final Socket s = socket;
        if (s == null || s.isClosed()) {
            return;
        }
        final byte[] bytes = packet.toBytes();
        writer.execute(() -> {
            try {
                OutputStream out = s.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close(s);
            }
        });
    }

    private void connectAndRead() {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            close(s);
            synchronized (this) {
                connecting = false;
            }
            post(l -> l.onSocketConnectionFailed(info, ACTION_CONNECT, e));
            return;
        }
        synchronized (this) {
            socket = s;
            connecting = false;
        }
        post(l -> l.onSocketConnectionSuccess(info, ACTION_CONNECT));
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                SocketParams p = params;
                PacketParser parser = p.getPacketParser();
                byte[] head = new byte[parser.getHeaderLength()];
                in.readFully(head);
                byte[] body = new byte[Math.max(0, parser.getBodyLength(head, p.getByteOrder()))];
                in.readFully(body);
                ReceivedPacket packet = new ReceivedPacket(head, body);
                post(l -> l.onSocketReadResponse(info, ACTION_READ, packet));
            }
        } catch (IOException e) {
            // the peer closed the link, or disconnect() closed the socket
            close(s);
        }
    }

    private interface Call {
        void on(SocketListenerAdapter listener);
    }

    private void post(Call call) {
        callbacks.post(() -> {
            for (SocketListenerAdapter l : listeners) {
                call.on(l);
            }
        });
    }

    private static void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}

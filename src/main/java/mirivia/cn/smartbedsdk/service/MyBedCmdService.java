/*
 * Runs an Android foreground service that holds one TCP connection to a device host and trades
 * binary packets with it. onStartCommand posts the notification and, given an IP extra, calls
 * scheduleConnect. Its periodic task runs connect, whose ConnectThread opens the socket and hands
 * it to ConnectedThread. ConnectedThread starts SendQueue, CmdTimer and the 0x89, 0x4A and 0x72
 * request loops, then feeds each read into handleData. handleData frees the sendReady lock, resets
 * the timer, sets the flags that end the loops and posts CmdResult objects on RxEventBus. A
 * ShutdownEvent on the bus runs shutdown, and CmdTimer runs restart after 16 s without data.
 */
package mirivia.cn.smartbedsdk.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import bed.event.cmd.result.CmdResult;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ByteUtil;
import unnamed.CmdMessage;
import unnamed.HeaderHandler;
import unnamed.LogUtil;
import unnamed.PacketBuilder;
import unnamed.RxEventBus;
import unnamed.SdkConfig;
import unnamed.ShutdownEvent;
import unnamed.UuidUtil;

import mirivia.cn.smartbedsdk.MattressConnInfo;
import mirivia.cn.smartbedsdk.R;

/**
 * Foreground service that keeps one TCP connection at SdkConfig.port. It sends packets one at a
 * time through SendQueue, parses replies in handleData, and posts results and connection states on
 * RxEventBus.
 */
public class MyBedCmdService extends Service {

    /**
     * Static, so restart can pass the last host received by onStartCommand back to
     * scheduleConnect.
     */
    public static String ip;
    public String mac;
    /**
     * Set by handleData on a frame starting AA 55 AA, which ends the notifyUuid loop.
     * scheduleConnect, restart and shutdown clear it.
     */
    public volatile boolean headerReceived = false;
    /**
     * Set true by the ConnectedThread constructor and false by its close. The reconnect task only
     * connects while this is non-null and false, so the null set by shutdown and disconnect blocks
     * reconnecting until restart makes a new one.
     */
    public volatile AtomicBoolean connected;
    /**
     * True from the ConnectThread constructor on, and reset only when opening the socket fails.
     * While it is true, connect starts no ConnectThread. After a successful link it stays true, so
     * only restart, with its fresh flag, lets connect try again.
     */
    public volatile AtomicBoolean connecting;
    /**
     * dataReceived, macReceived, stateReceived and responseReceived end the 0x4A, 0x72, 0x98 and
     * 0x52 request loops once handleData sees the matching reply. The CmdMessage handler clears
     * all of them before each command.
     */
    public volatile boolean dataReceived = false;
    public volatile boolean macReceived = false;
    public volatile boolean stateReceived = false;
    public boolean dataAcked, cmdAcked, reportAcked;
    public volatile boolean responseReceived = false;

    /**
     * Counts the one-second resend rounds of the sendThread watcher; it goes back to 0 when the
     * watcher finishes.
     */
    public int retryCount;
    /**
     * Send lock shared by SendQueue and handleData: SendQueue writes a queued packet only while
     * this is true and clears it right after. Any received data sets it again.
     */
    public boolean sendReady = true;
    /**
     * Copy of the packet SendQueue wrote last; the watcher resends it each second until data
     * arrives.
     */
    public byte[] lastCmd;
    /**
     * Replaced by each new ConnectedThread. The request loops keep the instance they started with,
     * so stopping it ends them even after a newer queue takes this field.
     */
    public SendQueue sendQueue;
    /**
     * Watcher thread that resends lastCmd while sendReady is false.
     */
    public Thread sendThread;
    /**
     * Last start id from onStartCommand, used only in a log line.
     */
    public int startId;

    /**
     * Runs the reconnect task of scheduleConnect. Each call to scheduleConnect replaces it, and
     * disconnect and releaseConnections shut it down.
     */
    public ScheduledExecutorService scheduler;

    /**
     * Watchdog of the current link. handleData resets it on data, and creates one if the field is
     * null.
     */
    public CmdTimer cmdTimer;

    public Disposable shutdownSubscription, cmdSubscription;

    public ConnectedThread connectedThread;

    public MyBedCmdService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // The flags must exist before scheduleConnect's task runs, because it connects only while
        // connected is non-null and false.
        connected = new AtomicBoolean(false);
        connecting = new AtomicBoolean(false);
        subscribeEvents();
        LogUtil.debug("onCreate: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike disconnect, releaseConnections posts no DISCONNECTED event and leaves the flags
        // as they are.
        RxEventBus.getInstance().unsubscribe(shutdownSubscription);
        RxEventBus.getInstance().unsubscribe(cmdSubscription);
        releaseConnections(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        LogUtil.debug("onStartCommand: " + startId);

        if (intent != null) {
            String appName = intent.getStringExtra("mirivia.cn.smartbedsdk.app_name");
            String contentText = intent.getStringExtra("mirivia.cn.smartbedsdk.content_text");
            // Null or empty extras fall back to "mirivia".
            appName = TextUtils.isEmpty(appName) ? "mirivia" : appName;
            contentText = TextUtils.isEmpty(contentText) ? "mirivia" : contentText;

            int smallIcon = intent.getIntExtra("mirivia.cn.smartbedsdk.small_icon", R.drawable.ic_stat_name);
            int bgColor = intent.getIntExtra("mirivia.cn.smartbedsdk.bg_color", ContextCompat.getColor(this, R.color.bg_color_notifycation));
            // Without an id extra, a random id from 1 to 100 is used: (int) (Math.random() * 100)
            // yields 0 to 99, and then 1 is added.
            int notifycationId = intent.getIntExtra("mirivia.cn.smartbedsdk.notifycation_id", (int) (Math.random() * 100) + 1);
            // A launcher intent limited to this package, so tapping the notification opens the
            // app's launcher activity.
            Intent notificationIntent = new Intent().setPackage(getPackageName());
            //requestCode 作为 PendingIntent 的唯一 标识符
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every start reuse and update one
            // PendingIntent. FLAG_IMMUTABLE is required from Android 12 on.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id goes to the builder on every version, but the channel itself is
            // created only on API 26 and newer, where channels exist.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "access_log_channel");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "access_log_channel";
                String channelName = "channel_1";
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                builder.setChannelId(channelId);
            }
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(smallIcon).setContentTitle(appName)
                    .setContentText(contentText).build();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                builder.setColor(bgColor);

            // Keeps the service in the foreground, with this notification, while it holds the
            // connection.
            startForeground(notifycationId, builder.build());

            // Each start that carries an IP restarts the connect schedule. A start without one
            // leaves the current link alone.
            ip = intent.getStringExtra("mirivia.cn.smartbedsdk.mirivia_ip");
            if (!TextUtils.isEmpty(ip)) {
                LogUtil.debug("onStartCommand: ip = " + ip);
                scheduleConnect(ip);
            }
        } else {
            LogUtil.error("Err-- onStartCommand: ");
        }


        // When the system restarts the service with a null intent, only the error above is logged
        // and no connection is made.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Posts DISCONNECTED first, then tears down in order: the scheduler, so no reconnect starts,
     * then the timer, reader, connector, queue and watcher. connected and connecting are set false
     * and then nulled, so the reconnect task and connect do nothing until restart makes new flags.
     */
    public void disconnect() {
        LogUtil.debug("DISSCONN start ID " + startId);
        RxEventBus.getInstance().post(new MattressConnInfo(MattressConnInfo.DISCONNECTED));
        if (scheduler != null)
            scheduler.shutdown();
        scheduler = null;

        if (cmdTimer != null) {
            // expire sets count to 30, so on its next tick the timer reaches 31, passes the >20
            // check and returns without restarting.
            cmdTimer.expire();
            cmdTimer = null;
        }

        if (connectedThread != null) {
            if (connected != null) {
                connected.set(false);
                connected = null;
            }
            // close stops the read loop through its running flag. The interrupt then wakes the
            // thread if it is blocked elsewhere.
            connectedThread.close();

            if (connectedThread != null)
                connectedThread.interrupt();
            connectedThread = null;
        }

        if (connectThread != null) {
            if (connecting != null) {
                connecting.set(false);
                connecting = null;
            }
            connectThread.closeSocket();
            if (connectThread != null)
                connectThread.interrupt();
            connectThread = null;
        }

        if (sendQueue != null) {
            // Stopping the queue also ends every request loop that captured this queue.
            sendQueue.stop();
            sendQueue = null;
        }

        if (sendThread != null)
            sendThread.interrupt();
        sendThread = null;
    }

    /**
     * Nulls the flags before disconnect, so the reconnect task cannot start a new link. stopSelf
     * then makes the system call onDestroy, which releases whatever remains.
     */
    public final void shutdown() {
        headerReceived = false;
        dataReceived = false;
        macReceived = false;
        connected = null;
        connecting = null;
        // No queued packet is written until data arrives again.
        sendReady = false;
        lastCmd = null;

        disconnect();
        stopSelf();
    }

    public final void startPolling() {
        final byte[] macCmd = PacketBuilder.build((byte) 0x72, new byte[0]);
        final CmdMessage msgLoop = new CmdMessage(macCmd);
        // The loop checks the queue it captured here. A loop from an older link therefore ends
        // when that link's queue stops, not when a newer queue appears.
        final SendQueue queue = sendQueue;
        // Cleared before the thread starts, so a true value left from earlier does not end the
        // loop at once.
        macReceived = false;
        //request the mac address
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends command 0x72 every 1.3 s until handleData parses a MAC reply or this
                // connection's queue stops. The same array is enqueued each time, so repeats
                // collapse in the queue.
                while (!macReceived && queue != null && !queue.stopped) {
                    if (connectedThread != null && sendQueue != null) {
                        sendQueue.enqueue(msgLoop.data);
                    }

                    try {
                        Thread.sleep(1300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public final void startHeartbeat() {
        final byte[] heartbeatCmd = PacketBuilder.build((byte) 0x4A, new byte[0]);
        final CmdMessage msgLoop = new CmdMessage(heartbeatCmd);
        final SendQueue queue = sendQueue;
        // Cleared first so the loop runs until a 0x4A reply from this link.
        dataReceived = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Repeats command 0x4A every 1.5 s until a 0x4A reply sets dataReceived or this
                // connection's queue stops.
                while (!dataReceived && queue != null && !queue.stopped) {
                    if (connectedThread != null && sendQueue != null) {
                        sendQueue.enqueue(msgLoop.data);
                    }

                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public final void notifyUuid() {
        final String uuid = UuidUtil.getUuid();
        // The command 0x89 body is JSON of the form {"UUID":"..."}, holding this UUID with its
        // dashes removed.
        final String uuidString = uuid.replace("-", "");
        //刷新UUID
        String jsonStr = String.format("{\"UUID\":\"%s\"}", uuidString);
        final byte[] uuidRefreshedData = PacketBuilder.build((byte) 0x89, jsonStr.getBytes());

        final CmdMessage msgLoop = new CmdMessage(uuidRefreshedData);
        // Unlike the other loops, this one does not clear its own flag. It relies on
        // scheduleConnect or restart having cleared headerReceived before the link came up.
        final SendQueue queue = sendQueue;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Repeats every 2 s until a frame starting AA 55 AA arrives or this connection's
                // queue stops.
                while (!headerReceived && queue != null && !queue.stopped) {
                    if (connectedThread != null && sendQueue != null) {
                        sendQueue.enqueue(msgLoop.data);
                    }

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public final void subscribeEvents() {
        // Subscribes only when there is no live subscription, so repeated calls do not add a
        // second handler.
        if (shutdownSubscription == null || shutdownSubscription.isDisposed())
            shutdownSubscription = RxEventBus.getInstance()
                    .subscribe(ShutdownEvent.class, new Consumer<ShutdownEvent>() {
                        @Override
                        public void accept(ShutdownEvent shutdownEvent) throws Exception {
                            MyBedCmdService.this.shutdown();
                        }
                    });
        if (cmdSubscription == null || cmdSubscription.isDisposed())
            cmdSubscription = RxEventBus.getInstance()
                    .subscribe(CmdMessage.class, new Consumer<CmdMessage>() {

                        @Override
                        public void accept(CmdMessage msgLoop) throws Exception {
                            //触发循环事件前置零
                            MyBedCmdService.this.dataReceived = false;
                            // Because all reply flags are cleared here, any request loop still
                            // running keeps repeating until a reply to it arrives after this
                            // command.
                            MyBedCmdService.this.macReceived = false;
                            MyBedCmdService.this.stateReceived = false;
                            MyBedCmdService.this.dataAcked = false;
                            MyBedCmdService.this.cmdAcked = false;
                            MyBedCmdService.this.reportAcked = false;
                            MyBedCmdService.this.responseReceived = false;

                            // Commands posted while no link is up are dropped, not held.
                            if (connectedThread != null && sendQueue != null) {
                                sendQueue.enqueue(msgLoop.data);
                                LogUtil.info(ByteUtil.bytesToHex(msgLoop.data));

                            }
                        }
                    });
    }

    public ConnectThread connectThread;

    /**
     * Runs the task at once and then every SdkConfig.reconnectPeriod ms. The task posts CONNECTING
     * and calls connect only while connected is non-null and false.
     */
    public final void scheduleConnect(final String ip) {
        headerReceived = false;
        dataReceived = false;
        macReceived = false;
        if (scheduler != null) scheduler.shutdown();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        if (scheduler.isShutdown()) {
            return;
        }

        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (connected != null && !connected.get()) {
                    connect(ip);
                    RxEventBus.getInstance().post(new MattressConnInfo(MattressConnInfo.CONNECTING));
                }
            }
        }, 0, SdkConfig.reconnectPeriod, TimeUnit.MILLISECONDS);
    }

    /**
     * After a failed attempt, the next call finds the old ConnectThread and only joins and clears
     * it; the call after that starts a new one. So once an attempt fails, the next attempt starts
     * two reconnect periods later.
     */
    public void connect(String ip) {
        if (connected != null && !connected.get()) {
            if (connecting != null && !connecting.get()) {
                if (connectThread != null) {
                    try {
                        connectThread.join();
                        connectThread = null;
                    } catch (Exception ex) {
                        LogUtil.error("Err-- connect: " + ex.toString());
                    }
                } else {
                    connectThread = new ConnectThread(ip);
                    connectThread.start();
                }
            }
        } else {
            LogUtil.debug("connect: already connected");
        }
    }

    /**
     * Does the same teardown as disconnect but posts nothing and leaves connected and connecting
     * for the caller to set.
     */
    public void releaseConnections(int flag) {
        if (scheduler != null)
            scheduler.shutdown();
        scheduler = null;

        if (cmdTimer != null) {
            cmdTimer.expire();
            cmdTimer = null;
        }

        if (connectedThread != null) {
            connectedThread.close();
            if (connectedThread != null)
                connectedThread.interrupt();
            connectedThread = null;
        }

        if (connectThread != null) {
            connectThread.closeSocket();
            if (connectThread != null)
                connectThread.interrupt();
            connectThread = null;
        }

        if (sendQueue != null) {
            sendQueue.stop();
            sendQueue = null;
        }

        if (sendThread != null)
            sendThread.interrupt();
        sendThread = null;
    }

    /**
     * 当前线程专门尝试连接服务器，一旦连接上了，就通过开启另一个工作线程的方式结束这个线程的使命
     */
    public class ConnectThread extends Thread {
        public Socket socket;
        public String host;

        /**
         * Sets connecting as soon as it is created, so connect starts no second ConnectThread
         * while this one exists.
         */
        public ConnectThread(String host) {
            // The host string is trimmed before use.
            this.host = host.trim();
            if (connecting != null) {
                connecting.set(true);
            }
        }

        /**
         * Shuts down both directions and drops this thread's reference. The same socket is held by
         * ConnectedThread, which closes it when its read loop ends.
         */
        public void closeSocket() {
            if (socket != null && !socket.isClosed()) {
                try {
                    if (socket != null && !socket.isOutputShutdown())
                        socket.shutdownOutput();
                    if (socket != null && !socket.isInputShutdown())
                        socket.shutdownInput();
                    socket = null;
                    this.interrupt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {


            try {

                LogUtil.debugWithTag("MSL", "run: " + host);
                // Blocks until the connection succeeds or fails. An IOException resets connecting
                // so that the scheduler can try again.
                socket = new Socket(host, SdkConfig.port);
                // 640 * 1000 bytes is requested for each buffer; the system may apply a different
                // size.
                socket.setSendBufferSize(640 * 1000);
                socket.setReceiveBufferSize(640 * 1000);
                socket.setKeepAlive(true);
                socket.setReuseAddress(true);
                socket.setTcpNoDelay(false);
                // This thread ends after the handoff; ConnectedThread owns the socket from here
                // on.
                connectedThread = new ConnectedThread(socket);
                connectedThread.start();
            } catch (IOException e) {
                if (connecting != null) {
                    connecting.set(false);
                }
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

    }


    /**
     * 当前线程专注维护socket连接，读数据以及写数据
     */
    public class ConnectedThread extends Thread {
        public Socket socket;
        public InputStream inputStream;
        public OutputStream outputStream;
        public Thread sendQueueThread;
        public Thread cmdTimerThread;

        public long lastWriteTime;

        public volatile boolean running = true;

        /**
         * The constructor runs on ConnectThread and sets up the whole link: it marks connected,
         * replaces sendQueue and cmdTimer with new ones on their own threads, and posts CONNECTED.
         */
        public ConnectedThread(Socket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }

            this.inputStream = tmpIn;
            this.outputStream = tmpOut;
            running = true;

            connected.set(true);
            sendQueue = new SendQueue();
            sendQueueThread = new Thread(sendQueue);
            sendQueueThread.start();
            cmdTimer = new CmdTimer();
            cmdTimerThread = new Thread(cmdTimer);
            cmdTimerThread.start();
            RxEventBus.getInstance().post(new MattressConnInfo(MattressConnInfo.CONNECTED));

            LogUtil.debug("ConnectedThread: true");
            // The loops start only after sendQueue is assigned, because each one captures it on
            // entry.
            notifyUuid();
            startHeartbeat();
            startPolling();
        }

        public final void close() {

            try {
                // Shutting down both streams does not close the socket, so the read loop is
                // stopped through running below; the reader closes the socket as it ends.
                if (!socket.isClosed()) {
                    if (!socket.isOutputShutdown())
                        socket.shutdownOutput();
                    if (!socket.isInputShutdown())
                        socket.shutdownInput();
                    this.interrupt();
                }

                if (sendQueueThread != null && !sendQueueThread.isInterrupted())
                    sendQueueThread.interrupt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // With connected false, SendQueue's loop ends at its next check.
            running = false;
            if (connected != null)
                connected.set(false);
        }

        /**
         * Spaces writes more than 500 ms apart. A call 100 ms after a write sleeps 200 ms and
         * rechecks at 300 ms, then at 500 ms, which is not more than 500, and writes at about 700
         * ms. Errors are only printed, so callers go on as if the write succeeded.
         */
        public void write(byte[] bytes) {
            try {
                if (!socket.isOutputShutdown()) {
                    if (System.currentTimeMillis() - lastWriteTime > 500) {
                        lastWriteTime = System.currentTimeMillis();
                        outputStream.write(bytes);
                        LogUtil.verbose("write: " + ByteUtil.bytesToHex(bytes));
                    } else {
                        Thread.sleep(200);
                        this.write(bytes);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void run() {
            // handleData parses each read from offset 0 as one frame.
            byte[] buffer = new byte[640];
            while (running && !socket.isClosed()) {
                int bLength;
                try {
                    bLength = inputStream.read(buffer);
                    // The other side closed the connection: the reader ends, and CmdTimer reports
                    // 404 and restarts once no data has come for 16 s.
                    if (bLength < 0) {
                        break;
                    }
                    if (bLength > 0) {
                        if (bLength > 640) {
                            LogUtil.error("Err-- run: bLength > 640");
                            continue;
                        }
                        // Short reads are also checked as text. The 14-byte message "client is
                        // full" posts CLIENT_FULL and shuts the service down.
                        if (bLength < 20) {
                            String msg = new String(buffer, 0, bLength);
                            if (msg.equals("client is full")) {
                                RxEventBus.getInstance().post(new MattressConnInfo(MattressConnInfo.CLIENT_FULL));
                                MyBedCmdService.this.shutdown();
                            }
                        }

                        // The whole buffer is passed, with the bytes after the bLength just read
                        // cleared, so nothing of an earlier read is parsed.
                        Arrays.fill(buffer, bLength, buffer.length, (byte) 0);
                        MyBedCmdService.this.handleData(buffer);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any read error posts CONNECT_ERR and shuts the service down instead of
                    // scheduling a reconnect.
                    RxEventBus.getInstance().post(new MattressConnInfo(MattressConnInfo.CONNECT_ERR));
                    MyBedCmdService.this.shutdown();
                    break;
                }
            }
            try {
                // This is where the socket is closed; closeSocket and close only shut down its
                // streams.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    //定时器
    public class CmdTimer implements Runnable {
        /**
         * Seconds since data was last received.
         */
        public int count = 0;

        public CmdTimer() {

        }

        public void expire() {
            count = 30;
        }

        public void reset() {
            count = 0;
        }

        @Override
        public void run() {
            while (true) {
                /*
                    count is reset when data arrives and grows by one per second;

                    after 11 seconds a warning is logged;

                    after 16 seconds the connection is restarted and the timer ends;

                    an expired timer stops counting.
                 */
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;

                // This check comes first, so an expired timer at 31 returns without posting
                // CONNECT_ERR or restarting.
                if (count > 20) {
                    return;
                }
                if (count > 10) {
                    LogUtil.info("run: CMD WARNING !!!  " + count);
                }
                // At count 16 it posts CONNECT_ERR and calls restart on this timer's own thread.
                // restart expires this timer through releaseConnections and starts a new link,
                // whose ConnectedThread creates a fresh timer.
                if (count > 15) {
                    //发送socket断开的广播出去
                    RxEventBus.getInstance().post(new MattressConnInfo(MattressConnInfo.CONNECT_ERR));
                    LogUtil.info("run: " + count);
                    restart(1);
                    count = 0;
                    break;
                }
            }
        }
    }

    /**
     * The flag is passed on to releaseConnections.
     */
    public final void restart(int flag) {
        headerReceived = false;
        dataReceived = false;
        macReceived = false;
        // Fresh flags, so the new scheduler's task can connect again.
        connected = new AtomicBoolean(false);
        connecting = new AtomicBoolean(false);
        sendReady = false;
        lastCmd = null;
        //先清理连接
        releaseConnections(flag);

        // Reconnects to the last host from onStartCommand.
        scheduleConnect(ip);
    }

    public final void sendResult(byte status, byte cmd) {
        // A status of 0 maps to "success" and any other value to "failed".
        CmdResult cmdResult = new CmdResult(cmd, status == 0 ? "success" : "failed");
        RxEventBus.getInstance().post(cmdResult);
    }

    public final void handleData(byte[] data) {
        //收到数据立刻把发送锁放开
        sendReady = true;
        // A timer is created here if the field is null.
        if (cmdTimer == null) {
            cmdTimer = new CmdTimer();

            new Thread(cmdTimer).start();
        }

        //当收到数据恢复计时器0
        if (cmdTimer != null)
            cmdTimer.reset();

        // Header frames go whole to HeaderHandler, and the flag ends the notifyUuid loop.
        if ((data[0] == (byte) 0xAA && data[1] == (byte) 0x55 && data[2] == (byte) 0xAA)) {
            headerReceived = true;

            HeaderHandler.handle(data);
        } else if ((data[0] == (byte) 'G' && data[1] == (byte) 'T' && data[2] == (byte) 0x41)) {
            // In 'G' 'T' 0x41 frames, bytes 7 and 8 give the length, byte 9 the command, and the
            // body starts at byte 10.
            byte[] lengthTemp = new byte[]{data[7], data[8]};

            int tcpBodyLength = ByteUtil.bytesToInt(lengthTemp);
            // With the 640-byte buffer, 630 bytes follow offset 10. A length of 5 copies bytes 10
            // to 13. Lengths below 1 are rejected, and so are lengths of 632 and up, since 631 >
            // 630.
            if (tcpBodyLength < 1 || tcpBodyLength - 1 > data.length - 10) {
                LogUtil.error("Err-- handleData: bad body length " + tcpBodyLength);
                return;
            }
            //body length excludes the cmd byte
            byte[] byteBody = new byte[tcpBodyLength - 1];
            System.arraycopy(data, 10, byteBody, 0, tcpBodyLength - 1);

            CmdResult result = null;
            // Cases that set result have it posted once after the switch. 0x94, 0x97, 0xDD, 0x39
            // and 0x40 report only the status byte at offset 10 through sendResult, and 0x72 posts
            // its own result.
            switch (data[9]) {
                case (byte) 0x93:
                    String json = new String(byteBody);
                    LogUtil.debug("report : " + json);
                    result = new CmdResult((byte) 0x93, json);
                    break;
                case (byte) 0x94:
                case (byte) 0x97:
                    sendResult(data[10], data[9]);
                    break;
                case (byte) 0x98:
                    stateReceived = true;
                    json = new String(byteBody);
                    // A body without "}]" is not reported. Instead startStateLoop requests command
                    // 0x98 every 3 s until the next 0x98 reply sets stateReceived or the
                    // connection's queue stops.
                    if (json.contains("}]")) {

                        //上报实时监测到的数据
                        result = new CmdResult((byte) 0x98, json);
                    } else {
                        startStateLoop();
                    }
                    break;
                case (byte) 0x9A:
                    // 0x9A replies are only logged.
                    LogUtil.debug(new String(byteBody) + "..." + data[10]);
                    break;
                case (byte) 0xA1:
                    json = new String(byteBody);

                    //上报实时监测到的数据
                    result = new CmdResult((byte) 0xA1, json);
                    break;
                case (byte) 0xA3:
                    json = new String(byteBody);
                    result = new CmdResult((byte) 0xA3, json);
                    break;
                case (byte) 0xDD:
                case (byte) 0x39:
                case (byte) 0x40:
                    sendResult(data[10], data[9]);
                    break;
                case (byte) 0x4A:
                    json = new String(byteBody);
                    // Drops the first character and the last two, removes quotes and turns commas
                    // into line breaks. A body of {"a":1,"b":2} followed by one more character
                    // becomes "a:1" and "b:2" on two lines.
                    String newJson = json.substring(1, json.length() - 2).replaceAll("\"", "").replaceAll(",", "\n");
                    dataReceived = true;

                    //上报实时监测到的数据
                    LogUtil.debug("readRcvData: ");
                    result = new CmdResult((byte) 0x4A, newJson);
                    break;
                case (byte) 0x52:
                    responseReceived = true;
                    json = new String(byteBody);
                    LogUtil.debug(json);
                    // Same rule as for 0x98: without "}]" nothing is reported, and
                    // startResponseLoop repeats command 0x52 every 3 s until the next 0x52 reply
                    // or until the connection's queue stops.
                    if (json.contains("}]")) {

                        //上报实时监测到的数据
                        result = new CmdResult((byte) 0x52, json);
                    } else {
                        startResponseLoop();
                    }

                    break;
                case (byte) 0x72:
                    mac = ByteUtil.bytesToMac(byteBody);
                    mac = mac.toUpperCase();
                    // The MAC is stored upper case with colons removed, so AA:BB:CC:DD:EE:FF is
                    // stored as AABBCCDDEEFF.
                    SdkConfig.deviceMac = mac.replace(":", "").trim();
                    LogUtil.debug("MAC : " + mac);
                    RxEventBus.getInstance().post(new CmdResult(0x72, mac));
                    // Ends the startPolling loop.
                    MyBedCmdService.this.macReceived = true;
                    break;
                default:
                    break;
            }
            if (result != null) {
                RxEventBus.getInstance().post(result);
            }

        }

    }

    /**
     * Each call builds its own packet array and thread. Two loops running together can therefore
     * each have a packet waiting, since SendQueue drops repeats only by identity.
     */
    public final void startStateLoop() {

        final byte[] refreshState = PacketBuilder.build((byte) 0x98, new byte[0]);
        final CmdMessage msgLoop = new CmdMessage(refreshState);
        final SendQueue queue = sendQueue;
        // Cleared so the new loop runs until a later 0x98 reply.
        stateReceived = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stateReceived && queue != null && !queue.stopped) {
                    if (connectedThread != null && sendQueue != null) {
                        sendQueue.enqueue(msgLoop.data);
                    }

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public final void startResponseLoop() {

        final byte[] refreshResponse = PacketBuilder.build((byte) 0x52, new byte[0]);
        final CmdMessage msgLoop = new CmdMessage(refreshResponse);
        final SendQueue queue = sendQueue;
        // Cleared so the new loop runs until a later 0x52 reply.
        responseReceived = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!responseReceived && queue != null && !queue.stopped) {
                    if (connectedThread != null && sendQueue != null) {
                        sendQueue.enqueue(msgLoop.data);
                    }

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on its own thread and checks the queue every 100 ms; the request loops and the
     * RxEventBus handler add packets from other threads.
     */
    public class SendQueue implements Runnable {
        /**
         * Head of the queue, kept until it is written; it is polled from the queue only after the
         * write.
         */
        public byte[] current;
        public volatile boolean stopped = false;
        /**
         * Counts 100 ms ticks. It is not reset when a queued packet is sent, so the 0x50 packet
         * goes out about every 4.1 s (41 ticks) whatever other traffic there is.
         */
        public int idleCount = 0;
        public ConcurrentLinkedQueue<byte[]> queue;

        public SendQueue() {
            queue = new ConcurrentLinkedQueue<>();

        }

        public void stop() {
            stopped = true;
        }

        /**
         * Duplicates are found by array identity, since contains uses equals and arrays do
         * not override it. Each request loop reuses one array, so at most one copy of its packet
         * waits in the queue at a time.
         */
        public void enqueue(byte[] data) {
            if (!queue.contains(data))
                queue.offer(data);
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                idleCount++;
                //keep-alive when idle
                if (idleCount > 40 && connectedThread != null) {
                    // The keep-alive bypasses sendReady and does not take the lock.
                    connectedThread.write(PacketBuilder.build((byte) 0x50, new byte[0]));
                    idleCount = 0;
                    continue;
                }
                // Recreates the queue if it is null, so the peek below never meets null.
                if (queue == null)
                    queue = new ConcurrentLinkedQueue<>();
                if (queue.peek() != null) {
                    current = queue.peek();
                }
                if (current != null && connectedThread != null) {
                    // While sendReady is false nothing new is written, so at most one queued
                    // packet waits for a reply, though the watcher keeps resending it.
                    if (sendReady) {
                        connectedThread.write(current);
                        lastCmd = current.clone();
                        current = null;
                        queue.poll();

                        //block until the remote server answers
                        sendReady = false;
                        // Only one watcher runs at a time. A new one is built only when none
                        // exists or the last one has ended, so a watcher still running from an
                        // earlier packet resends the newer lastCmd.
                        if (sendThread == null || sendThread.getState() == Thread.State.TERMINATED) {
                            sendThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Resends lastCmd once a second while no data has come.
                                        // After 15 rounds it gives up with sendReady still false,
                                        // so SendQueue holds its packets until data arrives or
                                        // CmdTimer restarts the link at 16 s.
                                        while (!sendReady) {
                                            Thread.sleep(1000);

                                            retryCount++;

                                            if (connectedThread != null && !sendReady) {
                                                //retry
                                                connectedThread.write(lastCmd);
                                            }
                                            if (retryCount >= 15) {
                                                //reset to idle
                                                idleCount = 0;
                                                break;
                                            }
                                            if (sendReady) {
                                                break;
                                            }
                                        }
                                        retryCount = 0;

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // Starts only a watcher that is still NEW; one that is running is not
                        // started again.
                        if (sendThread != null && sendThread.getState() == Thread.State.NEW && sendQueue != null) {

                            try {
                                sendThread.start();
                            } catch (InternalError ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                // Ends when ConnectedThread.close marks the link down; stop() ends the loop as
                // well.
                if (connected != null && !connected.get()) {
                    break;
                }
            }
        }
    }
}

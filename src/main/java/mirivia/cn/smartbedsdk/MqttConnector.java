/*
 * Runs one mattress session over MQTT with the Paho Android client: it publishes JSON-encoded
 * MqttCmd commands and turns replies into listener callbacks. The nested Builder fixes
 * credentials, client id, version and poll rate. startMqt then connects, subscribes to the ack
 * topic, asks for the version and, if a rate is set, starts a heart thread that polls bed data
 * until the connection drops or too many polls go unanswered. Every incoming message resets that
 * poll counter and passes through processData, while four RxEventBus subscriptions publish
 * outgoing commands and hand on decoded bed, mattress and breath data. The heart thread and the
 * client callbacks share plain fields such as conn, cmdCount, readHW and the timestamps.
 */
package mirivia.cn.smartbedsdk;

import com.google.gson.Gson;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import sdk.mqtt.msg.model.CmdMessage;

import unnamed.BedDataProcessor;
import unnamed.ByteConverter;
import unnamed.MsgResolver;
import unnamed.RxEventBus;
import unnamed.SdkLogger;
import unnamed.SignUtils;

import mirivia.cn.smartbedsdk.beans.BreathData;
import mirivia.cn.smartbedsdk.beans.MqttCmd;

/**
 * Extends MsgResolver so that non-bed replies can be passed to its resolve method together with
 * the listener.
 */
@Keep
public class MqttConnector extends MsgResolver {
    //MSL MqttConnector
    public static final String TAG = "MSL MqttConnector";
    /**
     * accessKey goes into the MQTT user name, and secretKey signs clientId to make the password
     * (see startMqt).
     */
    public final String accessKey;
    public final String secretKey;
    /**
     * The Builder's fixed group prefix followed by the user id; it is used both as the MQTT client
     * id and as the signed value.
     */
    public final String clientId;
    public final Context context;
    /**
     * Created by getRxSubscribeRCV, and each is recreated only when it is null or disposed, so
     * repeated startMqt calls keep one handler per type.
     */
    public Disposable mqttCmdSubscription;
    public Disposable bedDataSubscription;
    public Disposable mattressInfoSubscription;
    public Disposable breathDataSubscription;
    /**
     * Read by the heart thread; while true, each cycle still sleeps and checks cmdCount but skips
     * readBedData.
     */
    public boolean pause = false;
    /**
     * Bed data polls sent since the last incoming message; the heart thread reports CONNECT_ERR
     * and stops once this exceeds cmdCountMax.
     */
    public int cmdCount = 0;
    public int cmdCountMax = 5;
    /**
     * Below 30 the set-mode topic layout and the suffixed publish prefix are used; 30 and above
     * use the plain prefixes.
     */
    public int version;
    /**
     * Set when a reply with code 0x4A arrives, the same code readVersion sends; until then the
     * heart thread calls readVersion every cycle.
     */
    public boolean readHW = false;

    // topic prefixes built from the cooperate name and the serial number
    public String subTopicPrefix;
    /**
     * Both stay null unless cooperateName and sn are non-empty, and string concatenation then puts
     * the text "null" into the topics.
     */
    public String pubTopicPrefix;

    /**
     * Poll period in milliseconds; -1, the Builder default, means no heart thread. Each cycle
     * sleeps half of it before polling and the full value after a poll is sent.
     */
    public int mattressDataRateMillisecond;
    public Thread heartThread;
    /**
     * Set true inside the heart loop and false when it exits; it stops an already running thread
     * from being started or needlessly interrupted.
     */
    public boolean heartThreadWasRunning;
    /**
     * A random six-digit code set by startMqt and set back to 0 by finishMqt.
     */
    public int currentCode;
    /**
     * Set on connect success and again by every outgoing MqttCmd, so later polls go to the same
     * topic.
     */
    public String topic_pub;
    public OnSmartMattressMsgArrivedListener onSmartMattressMsgArrivedListener;

    public String topic_sub_status;
    public String topic_sub;
    /**
     * True only between connect success and failure, loss or finishMqt; the heart loop runs while
     * it is true.
     */
    public boolean conn;
    public MqttAndroidClient mqttAndroidClient;
    /**
     * Time of the last incoming message; readBedData waits 500 ms after it.
     */
    public long lastTimeMills;
    /**
     * Time of the last publish the broker acknowledged, set in the publish onSuccess callback.
     */
    public long lastTimeMillsSend;
    public boolean throttledSendPending = false;

    /**
     * Copies the Builder values. With cooperateName "co" and sn "123" the prefixes become
     * "_up_co/123/" and "_down_co/123/".
     */
    @Keep
    public MqttConnector(Builder builder) {
        this.context = builder.context;
        this.accessKey = builder.accessKey;
        this.secretKey = builder.secretKey;
        this.clientId = builder.clientId;
        this.cmdCountMax = builder.cmdCountMax;
        this.version = builder.version;
        this.mattressDataRateMillisecond = builder.mattressDataRateMillisecond;
        this.onSmartMattressMsgArrivedListener = builder.onSmartMattressMsgArrivedListener;

        if (!TextUtils.isEmpty(builder.cooperateName) && !TextUtils.isEmpty(builder.sn)) {
            subTopicPrefix = "_up_" + builder.cooperateName + "/" + builder.sn + "/";
            pubTopicPrefix = "_down_" + builder.cooperateName + "/" + builder.sn + "/";
        }
    }

    /**
     * Math.random() in [0,1) is scaled to [1,10) and multiplied by 100000, giving 100000 to
     * 999999; for example 0.5 gives 5.5, which gives 550000.
     */
    private int createNewCode() {
        double code = (Math.random() * 9 + 1) * 100000;
        return (int) code;
    }

    /**
     * Runs at the end of every startMqt, whatever the connect outcome, and registers four handlers
     * on RxEventBus.
     */
    private void getRxSubscribeRCV() {
        if (mqttCmdSubscription == null || mqttCmdSubscription.isDisposed()) {
            mqttCmdSubscription = RxEventBus.getInstance().subscribe(MqttCmd.class, new Consumer<MqttCmd>() {
                @Override
                public void accept(MqttCmd cmd) throws Exception {
                    String data = new Gson().toJson(cmd);
                    // The topic_pub rule matches the connect success callback: prefix plus
                    // "/set-mode" below version 30, otherwise the prefix itself.
                    if (MqttConnector.this.version < 30) {
                        MqttConnector.this.topic_pub = pubTopicPrefix + "/set-mode";
                    } else {
                        MqttConnector.this.topic_pub = pubTopicPrefix;
                    }
                    // Mode 0 is throttled, so this handler may sleep up to 500 ms on the bus
                    // thread before sending.
                    publishMessage(MqttConnector.this.topic_pub, data, 0);
                }
            });
        }

        if (bedDataSubscription == null || bedDataSubscription.isDisposed()) {

            bedDataSubscription = RxEventBus.getInstance().subscribe(BedData.class, new Consumer<BedData>() {
                @Override
                public void accept(BedData bedDataIno) throws Exception {
                    byte[] bedData = bedDataIno.getBedData();
                    // Decoding is skipped when there is no listener, even though the result goes
                    // to BedDataProcessor rather than to the listener.
                    if (onSmartMattressMsgArrivedListener != null) {
                        int[] left = new int[12];
                        int[] right = new int[12];
                        byte[] temp = new byte[2];
                        int f = 0;
                        // Reads 48 bytes as 12 rows of two 2-byte values, left then right, so row
                        // i uses bytes 4i to 4i+3 and f advances by 2 per value.
                        for (int i = 0; i < 12; i++) {
                            for (int e = 0; e < 2; e++) {
                                int tempV = 0;
                                for (int g = 0; g < 2; g++) {
                                    temp[g] = bedData[f];
                                    f++;
                                }
                                // Integer division truncates, so a raw value of 1234 becomes 123.
                                tempV = ByteConverter.bytesToInt(temp, true) / 10;
                                if (e < 1) {
                                    left[i] = tempV;
                                } else right[i] = tempV;
                            }
                        }
                        BedDataProcessor.dispatchBedData(context, left,right);
                    }

                }
            });
        }

        if (mattressInfoSubscription == null || mattressInfoSubscription.isDisposed()) {
            mattressInfoSubscription = RxEventBus.getInstance().subscribe(MattressInfo.class, new Consumer<MattressInfo>() {
                @Override
                public void accept(MattressInfo info) throws Exception {
                    if (onSmartMattressMsgArrivedListener != null) {
                        onSmartMattressMsgArrivedListener.onMattressInfoArrived(info);
                    }
                }
            });
        }

        if (breathDataSubscription == null || breathDataSubscription.isDisposed()) {
            // The three arrays go to the three-argument onBreathDataArrived; the two-argument
            // overload is not called here.
            breathDataSubscription = RxEventBus.getInstance().subscribe(BreathData.class, new Consumer<BreathData>() {
                @Override
                public void accept(BreathData breathData) throws Exception {
                    int[] breathDataLeft = breathData.getLeft();
                    int[] breathDataRight = breathData.getRight();
                    int[] breathDataAll = breathData.getData();
                    if (onSmartMattressMsgArrivedListener != null) {
                        onSmartMattressMsgArrivedListener.onBreathDataArrived(breathDataLeft, breathDataRight, breathDataAll);
                    }
                }
            });
        }
    }

    /**
     * Records the arrival time, removes newlines and Base64-decodes the data field. Header 0xAA
     * carries bed data frames; any other header is turned into a CmdMessage with the payload as
     * text.
     */
    private void processData(MqttCmd bean) {
        lastTimeMills = System.currentTimeMillis();
        int header = bean.getCmd();
        String payloadNotEncode = bean.getData().replace("\n", "");
        byte[] payload = Base64.decode(payloadNotEncode, Base64.DEFAULT);

        if (header == 0xAA) {
            // A payload that starts with the bytes AA 55 AA is treated as a frame head, and
            // anything else as a frame body.
            if (payload[0] == (byte) 0xAA && payload[1] == 0x55 && payload[2] == (byte) 0xAA) {
                BedDataProcessor.processFrameHead(payload);
            } else {
                BedDataProcessor.processFrameBody(payload);
            }
        } else {
            // new String(payload) decodes with the platform default charset.
            CmdMessage msg = new CmdMessage(ByteConverter.toMsgCode(header), new String(payload));
            if(onSmartMattressMsgArrivedListener!=null) {
                // Replies are resolved only when a listener is set, but the readHW check below
                // runs either way.
                super.resolve(onSmartMattressMsgArrivedListener, msg);
            }
            if (ByteConverter.toMsgCode(header) == 0x4A) {
                readHW = true;
            }
        }
    }

    /**
     * Mode 0 is a throttled send: if the last acknowledged publish was less than 500 ms ago, the
     * calling thread sleeps for the rest of the gap and tries again. For example, a gap of 200 ms
     * means a 300 ms sleep. Mode 1, used for bed polls, is dropped while a retry is pending and
     * otherwise goes out at once.
     */
    private void publishMessage(final String topic, final String payload, final int mode) {

        if (mode == 1 && throttledSendPending) {
            return;
        }
        final long gap = System.currentTimeMillis() - lastTimeMillsSend;
        if (gap < 500 && mode == 0) {
            try {
                Thread.sleep(500 - (System.currentTimeMillis() - lastTimeMillsSend));
                // The flag is set before the retry and cleared at the point where a send goes
                // ahead.
                throttledSendPending = true;
                publishMessage(topic, payload, mode);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }
        throttledSendPending = false;
        // Synchronizing on this serializes message building and publish calls across threads.
        synchronized (this) {
            try {
                MqttMessage message = new MqttMessage();
                message.setPayload(payload.getBytes());
                // If the client is null or not connected, the message is dropped without any
                // callback.
                if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                    mqttAndroidClient.publish(topic, message, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            // The timestamp is taken when the broker acknowledges, not when
                            // publish is called, so the throttle counts from the last confirmed
                            // send.
                            lastTimeMillsSend = System.currentTimeMillis();
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            SdkLogger.error("pub onFailure " + payload);
                        }
                    });
                }
            } catch (Exception e) {
                SdkLogger.error(e.toString());
            }
        }
    }


    /**
     * Sends one poll (cmd 0xAA, empty data) unless a reply or an acknowledged publish came within
     * 500 ms. It returns true and increments cmdCount only when the poll reaches publishMessage,
     * which tells the heart thread to sleep a full period.
     */
    private boolean readBedData() {

        if (System.currentTimeMillis() - lastTimeMills < 500) {
            return false;
        }
        if (System.currentTimeMillis() - lastTimeMillsSend < 500) {
            return false;
        }
        MqttCmd cmdBean;
        cmdBean = new MqttCmd(0xAA, "");
        String data = new Gson().toJson(cmdBean);
        publishMessage(topic_pub, data, 1);

        cmdCount++;
        return true;
    }

    /**
     * Version query built from 0x4A through ByteConverter.toCmd; it uses throttled mode 0 and can
     * block its caller up to 500 ms.
     */
    private void readVersion() {
        MqttCmd cmdBean;
        String data;
        cmdBean = new MqttCmd(ByteConverter.toCmd((byte) 0x4A), "");
        data = new Gson().toJson(cmdBean);
        publishMessage(topic_pub, data,0);

    }

    @Keep
    public void finishMqt() {

        try {
            SdkLogger.info(TAG, "finishMqt: ");
            currentCode = 0;
            if (mqttAndroidClient != null) {
                mqttAndroidClient.n();
                mqttAndroidClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RxEventBus.getInstance().unsubscribe(mqttCmdSubscription);
        RxEventBus.getInstance().unsubscribe(bedDataSubscription);
        RxEventBus.getInstance().unsubscribe(mattressInfoSubscription);
        RxEventBus.getInstance().unsubscribe(breathDataSubscription);
        conn = false;
        if (heartThread != null) {
            heartThread.interrupt();
        }
        heartThread = null;
        heartThreadWasRunning = false;
    }

    @Keep
    public void pauseReadData() {
        pause = true;
    }

    @Keep
    public void resumeReadData() {
        pause = false;
    }

    @Keep
    public void startMqt() {
        readHW = false;
        currentCode = createNewCode();
        SdkLogger.log("version :" + version);
        // Below version 30 a fixed suffix is appended to the stored publish prefix, once.
        if (version < 30 && !String.valueOf(pubTopicPrefix).endsWith("666666")) {
            this.pubTopicPrefix = pubTopicPrefix + "666666";
        }
        try {
            // The earlier client's n() is called before a new client replaces it.
            if (mqttAndroidClient != null) {
                mqttAndroidClient.n();
            }
            if (heartThread != null) {
                // The thread is interrupted only when its loop has been seen running.
                if (heartThreadWasRunning) {
                    heartThread.interrupt();
                }
            }
            heartThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (onSmartMattressMsgArrivedListener != null) {
            onSmartMattressMsgArrivedListener.onConnectInfoMsgArrived(MattressConnInfo.CONNECTING);
        }

        //创建连接实例
        mqttAndroidClient = new MqttAndroidClient(context, "ssl://mqtt-instance.example:8883", clientId);
        //回调类
        MqttCallbackExtended mqttCallback = new MqttCallbackExtended() {
            //建立连接成功
            @Override
            public void connectComplete(boolean b, String s) {
                // This only logs; topic setup is done in the connect onSuccess callback.
                SdkLogger.debug("MSL", "connect complete");
            }

            //发布成功
            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

            }

            //连接断开
            @Override
            public void connectionLost(Throwable throwable) {
                SdkLogger.error("MSL,close connectionLost :" + (throwable != null ? throwable.toString() : ""));
                // Clearing conn ends the heart loop at its next check, and BedDataProcessor is
                // reset so stale frame state does not carry over.
                conn = false;
                if (onSmartMattressMsgArrivedListener != null) {
                    onSmartMattressMsgArrivedListener.onConnectInfoMsgArrived(MattressConnInfo.DISCONNECTED);
                }
                BedDataProcessor.reset();
            }

            //接收到推送消息
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                String msg = new String(message.getPayload());
                // Any incoming message zeroes cmdCount, and this is what keeps the heart thread
                // from reporting CONNECT_ERR.
                cmdCount = 0;

                // The payload is expected to be a JSON MqttCmd with cmd and Base64 data fields.
                MqttCmd bo = new Gson().fromJson(msg, MqttCmd.class);
                processData(bo);
            }
        };

        mqttAndroidClient.setCallback(mqttCallback);

        MqttConnectOptions mOptions = new MqttConnectOptions();
        int mqttConnectionTimeout = 3000;
        // Paho reads the connection timeout in seconds, so 3000 here means 3000 seconds.
        mOptions.setConnectionTimeout(mqttConnectionTimeout);
        int mqttKeepAliveInterval = 90;
        // The keep-alive interval is also in seconds: 90 s.
        mOptions.setKeepAliveInterval(mqttKeepAliveInterval);
        mOptions.d(true);
        mOptions.i(true);
        try {
            // The password is SignUtils.macSignature of clientId keyed with secretKey. A failure
            // here is only logged, and the connect still goes ahead.
            mOptions.setUserName("Signature|" + accessKey + "|" + "YOUR_MQTT_INSTANCE_ID");
            mOptions.setPassword(SignUtils.macSignature(clientId, secretKey).toCharArray());
        } catch (Exception e) {
            SdkLogger.error("MSL,exception setPassword " + e.toString());
        }
        try {
            // connect returns at once; the outcome arrives on the listener below.
            mqttAndroidClient.connect(mOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    //连接成功
                    SdkLogger.notice(clientId + " onSuccess");
                    conn = true;
                    if (onSmartMattressMsgArrivedListener != null) {
                        onSmartMattressMsgArrivedListener.onConnectInfoMsgArrived(MattressConnInfo.CONNECTED);
                    }
                    // With prefixes "_up_co/123/" and "_down_co/123/666666", a version below 30
                    // gives "_up_co/123/666666/set-mode/ack/set-mode" and
                    // "_down_co/123/666666/set-mode". Version 30 and above gives "_up_co/123/ack"
                    // and "_down_co/123/".
                    if (version < 30) {
                        topic_sub = subTopicPrefix + "666666/set-mode/ack/set-mode";
                        topic_pub = pubTopicPrefix + "/set-mode";
                    } else {
                        topic_sub = subTopicPrefix + "ack";
                        topic_pub = pubTopicPrefix;
                    }
                    subscribeToTopic(topic_sub, 0);
                    readVersion();
                    // A rate of -1 means connect and query only, with no polling thread.
                    if (mattressDataRateMillisecond == -1) {
                        return;
                    }

                    // A new thread is created only when there is none or the old one has
                    // terminated, since a Thread cannot be restarted.
                    if (heartThread == null || heartThread.getState() == Thread.State.TERMINATED) {
                        heartThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SdkLogger.log("start heart runnable");
                                // Each cycle queries the version until readHW is set, sleeps half
                                // a period, gives up after too many unanswered polls, skips
                                // polling while paused, and sleeps a full period after a sent
                                // poll. With cmdCountMax 5, the sixth unanswered poll triggers
                                // CONNECT_ERR at the next check.
                                while (conn) {
                                    heartThreadWasRunning = true;
                                    if (!readHW) {
                                        readVersion();
                                    }
                                    try {
                                        // An interrupt is only logged and the loop keeps going, so
                                        // conn is what actually ends it.
                                        Thread.sleep(mattressDataRateMillisecond / 2);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // Breaking out only stops polling; the MQTT client stays
                                    // connected and conn stays true.
                                    if (cmdCount > cmdCountMax) {
                                        if (onSmartMattressMsgArrivedListener != null) {
                                            onSmartMattressMsgArrivedListener.onConnectInfoMsgArrived(MattressConnInfo.CONNECT_ERR);
                                        }
                                        cmdCount = 0;
                                        break;
                                    }


                                    if (pause) {
                                        continue;
                                    }


                                    if (readBedData()){
                                        try {
                                            Thread.sleep(mattressDataRateMillisecond);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                heartThreadWasRunning = false;
                            }
                        });
                    }
                    // The new thread starts only if no earlier loop is still marked as running.
                    if (heartThread != null && !heartThreadWasRunning) {
                        heartThread.start();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    //连接失败
                    SdkLogger.error(clientId + " onFailure " + exception.toString());
                    // CONNECT_ERR is reported and nothing retries; the caller must call startMqt
                    // again.
                    conn = false;
                    if (onSmartMattressMsgArrivedListener != null) {
                        onSmartMattressMsgArrivedListener.onConnectInfoMsgArrived(MattressConnInfo.CONNECT_ERR);
                    }
                }
            });
        } catch (Exception e) {
            SdkLogger.error("MSL,connect  exception " + e.toString());
            conn = false;
        }
        getRxSubscribeRCV();
    }

    /**
     * Subscribes to one topic at the given QoS and returns silently if the client is not
     * connected.
     */
    private void subscribeToTopic(String topic, int qp) {
        int[] qos = {qp};
        try {
            String[] topics = {topic};
            if (!mqttAndroidClient.isConnected()) {
                return;
            }
            mqttAndroidClient.subscribe(topics, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    SdkLogger.debug(TAG, clientId + " onSuccess: " + "sub");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    SdkLogger.error(exception.toString());
                }
            });
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    @Keep
    public static final class Builder {
        public final Context context;
        public final String accessKey;
        public final String secretKey;
        public String sn;
        public final String clientId;
        public int cmdCountMax = 5;
        public int version = 30;

        public OnSmartMattressMsgArrivedListener onSmartMattressMsgArrivedListener;

        public int mattressDataRateMillisecond = -1;
        public String cooperateName;

        @Keep
        public Builder(Context context, String uId, String sn, String accessKey, String secretKey) {
            this.context = context;
            clientId = "GID_YOUR_GROUP_ID@@@" + uId;
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.sn = sn;
        }

        public Builder setOnMqttMsgArrivedListener(OnSmartMattressMsgArrivedListener listener) {
            this.onSmartMattressMsgArrivedListener = listener;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder setCmdCountMax(int count) {
            this.cmdCountMax = count;
            return this;
        }

        /**
         * Both cooperateName and a non-empty sn are needed for the constructor to build topic
         * prefixes.
         */
        public Builder setCooperateName(String cooperateName) {
            this.cooperateName = cooperateName;
            return this;
        }

        /**
         * A period in milliseconds; leaving it at -1 turns off the heart thread.
         */
        public Builder setMattressDataRateMillisecond(int mattressDataRateMillisecond) {
            this.mattressDataRateMillisecond = mattressDataRateMillisecond;
            return this;
        }

        public MqttConnector build() {
            return new MqttConnector(this);
        }
    }
}

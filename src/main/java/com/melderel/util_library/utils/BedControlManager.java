/*
 * Keeps a single TCP connection to a bed controller in static fields, sends command keys to it,
 * and turns incoming packets into maps for a listener. connectLan drops any earlier connection,
 * installs a parser that frames each packet as a 5-byte header plus a body whose length comes from
 * the header, and routes every framed packet to analysis. analysis chooses by header bytes 1 and
 * 2: some bodies are decoded in place, others are hex-text buffered in pendingData, split on a
 * marker and read as JSON. controlBed sends commands as 300 ms repeats, delayed single sends or a
 * two-shot thread.
 */
package com.melderel.util_library.utils;

import android.os.Handler;
import android.text.TextUtils;

import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SocketListenerAdapter;
import unnamed.SocketManager;
import unnamed.SocketFactory;
import unnamed.SocketParams;
import unnamed.ReceivedPacket;
import unnamed.ConnectionInfo;
import unnamed.PacketParser;

public class BedControlManager {

    private String device_ip;
    /**
     * Created lazily by getInstance; the constructor is private, so callers go through that
     * method.
     */
    private static BedControlManager instance;
    /**
     * 连接Tcp服务端
     */
    private static SocketManager manager;
    /**
     * The adapter is set in connectLan and cleared in disconnect; disconnect only unregisters it
     * and closes the manager while it is non-null.
     */
    private static SocketListenerAdapter adapter;

    /**
     * 尚未解析完的数据
     */
    private static String pendingData = "";

    private BedControlManager() {
    }

    /**
     * 连接服务器
     *
     * @param device_ip 服务器地址
     * @param port      服务器端口
     */
    public void connectLan(final String device_ip, final int port, final String software_version, final OnReceiverSocketResponseListener listener) {
        this.device_ip = device_ip;
        // Each call closes the previous connection, then opens a new one and replaces the static
        // manager.
        disconnect();
        manager = SocketFactory.open(new ConnectionInfo(device_ip, port));
        final SocketParams socketParams = manager.getParams();
        // The builder starts from the manager's current params, so only the packet parser is
        // replaced and other settings are kept.
        SocketParams.Builder builder = new SocketParams.Builder(socketParams);
        // Headers are 5 bytes. The body length depends on where the last 0x7D byte sits in the
        // header (index 0 to 4 maps to 22, 23, 0, 1 or 2). With no 0x7D, only headers with byte 1
        // equal to 0x01 carry a length field; all others get an empty body. That length field
        // (bytes 3 and 4) is not searched for 0x7D.
        PacketParser packetParser = new PacketParser() {
            @Override
            public int getHeaderLength() {
                // Every packet begins with exactly 5 header bytes, and this array is what
                // getBodyLength receives.
                return 5;
            }

            @Override
            public int getBodyLength(byte[] bytes, ByteOrder byteOrder) {
                // The last occurrence wins: 0x7D at indexes 0 and 3 gives 1 (byte 1 not 0x01).
                int lastIndex = -1;
                // With byte 1 equal to 0x01 only indexes 0 to 2 are scanned; otherwise the whole
                // 5-byte header is.
                for (int i = 0; i < (bytes[1] == 0x01 ? 3 : bytes.length); i++) {
                    if (bytes[i] == 0x7D) {
                        lastIndex = i;
                    }
                }
                if (lastIndex == 0) {
                    return 22;
                } else if (lastIndex == 1) {
                    return 23;
                } else if (lastIndex == 2) {
                    return 0;
                } else if (lastIndex == 3) {
                    return 1;
                } else if (lastIndex == 4) {
                    return 2;
                } else {
                    if (bytes[1] == 0x01) {
                        // Example: a header whose bytes 3 and 4 are 0x10 and 0x02 gives 16 + 2 *
                        // 256 = 528 body bytes.
                        return returnBodyLengthForControl(bytes);
                    }
                    // The packet is then header only and reaches analysis with an empty body.
                    return 0;
                }

            }
        };
        builder.setPacketParser(packetParser);
        manager.setParams(builder.build());

        // Each callback forwards to the caller's listener only when one was given.
        adapter = new SocketListenerAdapter() {
            /**
             * 连接失败
             */
            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                super.onSocketConnectionFailed(info, action, e);
                if (null != listener) listener.onSocketConnectionFailed(action, e);
            }

            /**
             * 连接成功
             */
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                super.onSocketConnectionSuccess(info, action);

                if (null != listener) listener.onSocketConnectionSuccess(action);

            }

            /**
             * 收到socket返回
             */
            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, ReceivedPacket packet) {
                super.onSocketReadResponse(info, action, packet);
                // Called once per framed packet, with the firmware version captured from this
                // connectLan call.
                analysis(packet, software_version, listener);
            }

        };
        // The adapter is registered before connect() so it is already in place for the connection
        // outcome callbacks.
        manager.registerListener(adapter);
        manager.connect();
    }

    /**
     * 解析响应数据
     *
     * @param receivedPacket   数据
     * @param software_version 下位机固件版本号
     * @param listener         回调
     */
    private void analysis(ReceivedPacket receivedPacket, String software_version, OnReceiverSocketResponseListener listener) {

        byte[] headBytes = receivedPacket.getHeadBytes();
        byte[] bodyBytes = receivedPacket.getBodyBytes();
        // Both parts become hex text with two characters per byte, so the body offsets below are
        // twice the byte offsets.
        String packet = HexUtils.bytes2HexString(headBytes);
        String packetBody = HexUtils.bytes2HexString(bodyBytes);

        if (headBytes[1] == 0x01) {

            if (headBytes[2] == 0x02) {
                //判断解析方式
                if (!TextUtils.isEmpty(software_version) && software_version.startsWith("W1") && software_version.substring(7, 13).compareTo("211213") >= 0 && packetBody.length() >= 18 && "01".equals(packetBody.substring(6, 8))) {
                    // This format needs a version starting with "W1" whose characters 7 to 12
                    // compare at least "211213" as text, a body of at least 9 bytes, and body byte
                    // 3 equal to 01. Body byte 2 is the sensor number, and the payload drops the
                    // first 6 and last 3 bytes; a 20-byte body (40 hex characters) yields hex 12
                    // to 34, i.e. 11 bytes.
                    int sensor_num = Integer.parseInt(packetBody.substring(4, 6), 16);//设备号
                    String data_package = packetBody.substring(12, packetBody.length() - 6);//数据包
                    analysisTwo(sensor_num, data_package, listener);
                } else {
                    // The hex of the whole packet, header included, is appended after any tail
                    // left over from earlier packets.
                    pendingData += packet + packetBody;
                    // Every piece except the last lies between markers and counts as a complete
                    // record, while the last is kept for the next packet. String.split drops
                    // trailing empty strings, so when the buffer ends exactly on the marker the
                    // last record stays buffered.
                    String[] dataArr = pendingData.split("00010");
                    if (dataArr.length > 1) {
                        for (int i = 0; i < dataArr.length - 1; i++) {
                            String item = dataArr[i];
                            String trimmed = clearTopZero(item);
                            // A piece is decoded only when it has at least 7 characters and its
                            // first non-zero character is '2'; the untrimmed piece is what reaches
                            // analysisOne.
                            if (item.length() >= 7) {
                                char first = trimmed.charAt(0);
                                if (first == '2') {
                                    analysisOne(item, listener);
                                }
                            }
                        }
                    }
                    // With no marker present the array holds just the whole buffer, so it keeps
                    // growing until a marker arrives.
                    pendingData = dataArr[dataArr.length - 1];
                }
            } //0103
            else if (headBytes[2] == 0x03) {
                // The status body must start with 0999 and have at least 11 bytes; the back and
                // foot values are body bytes 2 and 3, kept as hex text.
                if (packetBody.startsWith("0999") && packetBody.length() >= 22) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("Massage_Back", packetBody.substring(4, 6));
                    map.put("Massage_Foot", packetBody.substring(6, 8));
                    String time1 = packetBody.substring(8, 10);
                    String time2 = packetBody.substring(10, 12);
                    String time3 = packetBody.substring(12, 14);
                    String time4 = packetBody.substring(14, 16);
                    // Bytes 4 to 7 are little-endian, so their hex pairs are reversed: "10270000"
                    // becomes "00002710", which is 10000 and is stored as 100.
                    int Massage_Time_Length = Integer.parseInt(time4 + time3 + time2 + time1, 16);//总运行时长
                    map.put("Massage_Time_Length", Massage_Time_Length / 100);
                    String time = packetBody.substring(8, 16);
                    // When all four bytes are zero the full "00000000" is stored; otherwise only
                    // byte 6, as two hex characters.
                    if ("00000000".equals(time)) {
                        map.put("Massage_Time", time);//剩余运行时长
                    } else {
                        map.put("Massage_Time", packetBody.substring(12, 14));//剩余运行时长
                    }
                    // The mode is body byte 10, left as hex text.
                    map.put("Massage_Pattern", packetBody.substring(20, 22));
                    if (null != listener) listener.onReceiverBackData(map);
                }
            }
        } else if (headBytes[1] == 0x00) {

            if (headBytes[2] == 0x02) {
                //判断解析方式
                if (!TextUtils.isEmpty(software_version) && software_version.startsWith("W1") && software_version.substring(7, 13).compareTo("211213") >= 0 && packetBody.length() >= 18 && "01".equals(packetBody.substring(6, 8))) {
                    int sensor_num = Integer.parseInt(packetBody.substring(4, 6), 16);//设备号
                    String data_package = packetBody.substring(12, packetBody.length() - 6);//数据包
                    analysisTwo(sensor_num, data_package, listener);
                } else {
                    pendingData += packet + packetBody;

                    // Same buffering as the 0x01 branch, but records are split on "00000" instead.
                    String[] dataArr = pendingData.split("00000");
                    if (dataArr.length > 1) {
                        for (int i = 0; i < dataArr.length - 1; i++) {
                            String item = dataArr[i];
                            String trimmed = clearTopZero(item);
                            if (item.length() >= 7) {
                                char first = trimmed.charAt(0);
                                if (first == '2') {
                                    analysisOne(item, listener);
                                }

                            }
                        }
                    }
                    pendingData = dataArr[dataArr.length - 1];
                }
            }
        }

    }

    /**
     * 以字符为单位循环去除字符串打头的0（至少保留一位）
     *
     * @param data 字符串数据
     * @return string
     */
    private String clearTopZero(String data) {
        // Strips leading '0' characters but never the last character: "0002a" gives "2a" and "000"
        // gives "0".
        do {
            if (data.length() > 1) {
                if (data.charAt(0) == '0') {
                    data = data.substring(1);
                } else {
                    break;
                }
            } else {
                break;
            }
        } while (true);
        return data;
    }

    /**
     * 根据老版本解析
     */
    private void analysisOne(String packetBody, OnReceiverSocketResponseListener listener) {
        // The first 3 characters are skipped, the rest is decoded from hex to text, and the JSON
        // is taken between the first "{" and the first "}".
        String hexStr = packetBody.substring(3);
        String packetStr = HexUtils.hex2String(hexStr);
        int start = packetStr.indexOf("{");
        int end = packetStr.indexOf("}");
        // Returns with no callback when a brace is missing or "}" comes before "{" (end == -1 also
        // fails this test).
        if (start < 0 || end < start) {
            return;
        }
        String json = packetStr.substring(start, end + 1);
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("sensor_num")) {
                int sensor_num = jsonObject.getInt("sensor_num");//传感器编号
                map.put("sensor_num", sensor_num);
                if (jsonObject.has("lb")) {
                    int lb = jsonObject.getInt("lb");//是否有人睡在床上，0在床上，1不在床上
                    // lb of 1 means out of bed and any other value means in bed; a missing lb is
                    // also reported as out of bed.
                    boolean inBed = (lb == 1) ? false : true;
                    map.put("inBed", inBed);
                } else {
                    map.put("inBed", false);
                }
                if (jsonObject.has("hr")) {
                    int hr = jsonObject.getInt("hr");//心率
                    map.put("heartRate", hr);
                }
                if (jsonObject.has("br")) {
                    int br = jsonObject.getInt("br");//呼吸
                    map.put("breathRate", br);
                }
                if (jsonObject.has("bm")) {
                    int bm = jsonObject.getInt("bm");//体动
                    map.put("fretting", bm);
                }
            }
            // Reached even without sensor_num, in which case the listener gets an empty map;
            // malformed JSON goes to the catch and produces no callback.
            if (null != listener) listener.onReceiverSocketResponse(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析补充数据
     */
    private void analysisTwo(int sensor_num, String packetBody, OnReceiverSocketResponseListener listener) {
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("sensor_num", sensor_num);
            if (!TextUtils.isEmpty(packetBody)) {
                String data1 = packetBody.substring(0, 4);
                // The first 2 payload bytes form one value, decoded to an int through a hex string
                // round trip.
                long data1long = HexUtils.getLong(HexUtils.string2Bytes(data1), true);
                String data1Hex = Long.toHexString(data1long);
                int data1int = Integer.parseInt(data1Hex, 16);
                String data1Binary = Integer.toBinaryString(data1int);
                // 低9位为心率，其余高位为呼吸
                String hrBinary = data1Binary.substring(Math.max(0, data1Binary.length() - 9));
                // The low 9 bits are heart rate and the rest is breath rate: 0x2848 = 10312 gives
                // br = 10312 >> 9 = 20 and hr = 10312 - 20 * 512 = 72.
                int br = data1int >> 9;
                int hr = Integer.parseInt(hrBinary, 2);
                map.put("breathRate", br);
                map.put("heartRate", hr);
                // The next 2 payload bytes hold the in-bed flag in bit 0 and movement in the
                // higher bits.
                String data2 = packetBody.substring(4, 8);
                long data2long = HexUtils.getLong(HexUtils.string2Bytes(data2), true);
                String data2Hex = Long.toHexString(data2long);
                int data2int = Integer.parseInt(data2Hex, 16);
                String data2Binary = Integer.toBinaryString(data2int);
                //最低位为0时在床上，为1不在床上。
                if (data2Binary.length() > 0 && Integer.parseInt(data2Binary.substring(data2Binary.length() - 1)) == 0) {
                    map.put("inBed", true);
                    // A binary string longer than 12 digits means the value is at least 4096;
                    // below that no fretting key is put while in bed.
                    if (data2Binary.length() > 12) {
                        map.put("fretting", 1);
                    }
                } else {
                    map.put("inBed", false);
                    map.put("fretting", 0);

                }
                // Only a non-empty payload triggers the callback; a payload under 8 hex characters
                // throws in substring, and the catch ends the call without a callback.
                if (null != listener) listener.onReceiverSocketResponse(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取数据体长度
     *
     * @param bytes 指令头
     * @return 长度
     */
    private int returnBodyLengthForControl(byte[] bytes) {
        if (bytes[1] == 0x01) {
            // Bytes 3 and 4 are read unsigned as a little-endian 16-bit length, from 0 to 65535.
            int len1 = bytes[3] & 0xff;
            int len2 = bytes[4] & 0xff;
            return len1 + len2 * 256;
        }
        int len1 = bytes[3] & 0xff;
        if (len1 > 0) {
            return len1 - 1;
        } else {
            return 0;
        }
    }

    /**
     * 断开socket连接
     */
    public void disconnect() {
        // Repeats stop first. The listener is removed and the socket closed whether it is connected
        // or still connecting. The manager is cleared, so a pending MyTimerTask cancels itself on
        // its next run.
        try {
            stopSend();
            // stopSend has already cancelled the timer, so only the reference is dropped here.
            if (null != timer) timer = null;
            if (null != manager) {
                if (null != adapter) {
                    manager.unregisterListener(adapter);
                    adapter = null;
                    manager.disconnect();
                }
            }
            manager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 定时器任务
     */
    public class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer's thread every 300 ms; key 0 sends nothing, and the task cancels
         * itself once disconnect has cleared manager.
         */
        private int key = 0;

        public MyTimerTask(int key) {
            this.key = key;
        }

        @Override
        public void run() {
            if (manager == null) {
                this.cancel();
                return;
            }
            if (this.key != 0) {
                manager.send(new SendPackage(key));
            }
        }
    }

    private TimerTask task = null;
    private Timer timer = null;

    /**
     * 停止定时发送命令;
     */
    private void stopSend() {
        // A cancelled Timer accepts no new tasks, which is why circularlySend always builds a
        // fresh one after calling this.
        if (task != null) {
            task.cancel();
            task = null;
        }
        try {
            if (timer != null) {
                timer.purge();
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定时发送命令;
     *
     * @param key 指令
     */
    private void circularlySend(int key) {
        try {
            stopSend();
            // A repeat starts only while connected; unlike singleSend, no reconnect is attempted
            // otherwise.
            if (manager != null && manager.isConnected()) {
                timer = new Timer();
                task = new MyTimerTask(key);
                // The first send is immediate and later ones follow every 300 ms until stopSend
                // runs: controlBed 1007, another repeating command, or disconnect.
                timer.schedule(task, 0, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单次发送命令;
     *
     * @param key 指令
     */
    private void singleSend(final int key) {
        try {
            if (null != manager && manager.isConnected()) {
                // new Handler() binds to the calling thread's Looper, so this must be called from
                // a thread that has one, such as the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // manager is checked again because disconnect may have run during the 300
                        // ms delay.
                        if (manager != null) manager.send(new SendPackage(key));
                    }
                }, 300);
            } else {
                // When not connected the command is dropped and only a reconnect is started; the
                // caller has to send again.
                if (manager != null) manager.connect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送key=0的命令
     *
     * @param key 0
     */
    private void zeroSend(int key) {
        // A background thread sends the key twice, 200 ms and then a further 1000 ms later, each
        // time only while connected; an interrupt disconnects.
        new Thread(() -> {
            try {
                Thread.sleep(200);
                if (manager != null) {
                    if (manager.isConnected()) {
                        manager.send(new SendPackage(key));
                    }
                }
                Thread.sleep(1000);
                if (manager != null) {
                    if (manager.isConnected()) {
                        manager.send(new SendPackage(key));
                    }
                }

            } catch (InterruptedException e) {
                disconnect();
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 获取bedControlManager实例
     */
    public static BedControlManager getInstance() {
        // Only the first call creates the instance; every later call returns the same one.
        if (instance == null) {
            instance = new BedControlManager();
        }
        return instance;
    }

    /**
     * 床的控制
     */
    public void controlBed(int type) {
        // The motor and side-vibration codes (1001 to 1004, 1034 to 1037) repeat every 300 ms,
        // 1007 stops repeats, and 1008 sends key 0 twice. The remaining codes send one key once,
        // and those single sends do not stop a repeat already running. Every non-zero key is a
        // single set bit, e.g. 4096 = 1 << 12; unknown codes do nothing.
        switch (type) {
            case 1001:
                //背部电机调节上升
                circularlySend(1);
                break;
            case 1002:
                //背部电机调节下降
                circularlySend(2);
                break;
            case 1003:
                //腿部电机调节上升
                circularlySend(4);
                break;
            case 1004:
                //腿部电机调节下降
                circularlySend(8);
                break;
            case 1005:
                //记忆保存
                singleSend(134217728);
                break;
            case 1006:
                //记忆提取
                singleSend(4096);
                break;
            case 1007:
                //停止
                stopSend();
                break;
            case 1008:
                //归零(直接发送停止)
                zeroSend(0);
                break;
            case 1013:
                //床体震动关
                singleSend(32768);
                break;
            case 1014:
                //床体震动一档
                singleSend(16384);
                break;
            case 1015:
                //床体震动二档
                singleSend(8192);
                break;
            case 1018:
                //趴睡模式模式
                singleSend(256);
                break;
            case 1019:
                //倒床
                singleSend(33554432);
                break;
            case 1020:
                //起床
                singleSend(16777216);
                break;
            case 1021:
                //零重力姿势
                singleSend(1024);
                break;
            case 1022:
                //床头灯开
                singleSend(8388608);
                break;
            case 1023:
                //阅读姿势
                singleSend(2048);
                break;
            case 1024:
                //一键离床
                singleSend(131072);
                break;
            case 1026:
                //防鼾功能模式
                singleSend(512);
                break;
            case 1029:
                //查询状态
                singleSend(524288);
                break;
            case 1030:
                //人体工学姿势
                singleSend(1048576);
                break;
            case 1031:
                //记忆睡眠模式
                singleSend(2097152);
                break;
            case 1032:
                //整体复原
                singleSend(1073741824);
                break;
            case 1033:
                //自动降高度模式
                singleSend(65536);
                break;
            case 1034:
                //床体震动左侧
                circularlySend(64);
                break;
            case 1035:
                //床体震动右侧
                circularlySend(16);
                break;
            case 1036:
                //睡眠震动左侧
                circularlySend(128);
                break;
            case 1037:
                //睡眠震动右侧
                circularlySend(32);
                break;
            case 1038:
                //固件重启
                singleSend(67108864);
                break;
            default:
                break;
        }
    }

    /**
     * 测试十六进制数据
     *
     * @param key 十六进制字符串
     */
    public void sendTest(final String key) {
        // Works like singleSend but sends the raw bytes of the given hex string instead of a
        // numeric key.
        try {
            if (null != manager && manager.isConnected()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (manager != null) manager.send(new SendPackage(HexUtils.string2Bytes(key)));
                    }
                }, 300);
            } else {
                if (manager != null) manager.connect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onReceiverSocketResponse receives sensor maps keyed sensor_num, inBed, heartRate, breathRate
     * and fretting; onReceiverBackData receives the 0103 status map.
     */
    public interface OnReceiverSocketResponseListener {
        public void onSocketConnectionSuccess(String action);

        public void onSocketConnectionFailed(String action, Exception e);

        /**
         * 心率呼吸
         */
        public void onReceiverSocketResponse(Map<String, Object> map);

        /**
         * 床的回调
         */
        public void onReceiverBackData(Map<String, Object> map);
    }

}

package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

/**
 * Callbacks from MqttConnector. Connection codes are 204 before connecting, 200 on connect, 400 on
 * connection loss, 404 on connect failure or unanswered polls.
 */
@Keep
public interface OnSmartMattressMsgArrivedListener {

    /**
     * 收到左右两侧的数据
     *
     * @param left  :left
     * @param right :right
     */
    void onBreathDataArrived(int[] left, int[] right);

    /**
     * 收到呼吸数据
     *
     * @param left  :left
     * @param right :right
     * @param all   :all
     */
    void onBreathDataArrived(int[] left, int[] right, int[] all);

    /**
     * 收到床垫信息
     *
     * @param movementData :data
     */
    void onMattressInfoArrived(MattressInfo movementData);

    /**
     * 收到床垫消息
     *
     * @param cmd :data
     */
    void onCmdReceiveMsgArrived(MsgType cmdType, String cmd);


    /**
     * 收到mqtt当前状态
     *
     * @param connectState :state
     */
    void onConnectInfoMsgArrived(int connectState);

    void onWlanListArrived(String list);

    void onWlanSettingChanged(int rssi, String connect);

    void onBedDataArrived(byte[] bedData);
}

package cn.com.torsazo.kksmartbed.bean;

/**
 * The app version reply; no caller reads more than code and msg.
 */
public class VersionBean extends BaseOutput2 {
}

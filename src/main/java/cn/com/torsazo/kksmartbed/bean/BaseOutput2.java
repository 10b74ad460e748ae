package cn.com.torsazo.kksmartbed.bean;

import com.melderel.util_library.utils.bean.BaseOutput;

/**
 * The app's name for the cloud's response wrapper (code, msg).
 */
public class BaseOutput2 extends BaseOutput {
}

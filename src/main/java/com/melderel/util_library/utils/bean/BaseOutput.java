package com.melderel.util_library.utils.bean;

/**
 * The cloud's response wrapper: a result code (10000 when the request succeeded) and a message.
 */
public class BaseOutput {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

/*
 * No field is annotated, so Gson matches the keys data, user_info and exp by field name. A reply
 * without exp leaves it at 0.
 */
package cn.com.torsazo.kksmartbed.bean;

/**
 * A refreshed session: user_info.exp is the time it was issued, in seconds.
 */
public class RefreshTokenOutput extends BaseOutput2 {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private UserInfoBean user_info;

        public UserInfoBean getUser_info() {
            return user_info;
        }
    }

    public static class UserInfoBean {
        private long exp;

        public long getExp() {
            return exp;
        }
    }
}

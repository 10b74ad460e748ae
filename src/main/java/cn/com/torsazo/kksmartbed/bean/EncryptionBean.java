/*
 * Holds a response whose data object carries a time string, an int back_h1 and a list of strings
 * array_b, each with plain accessors and no logic.
 */
package cn.com.torsazo.kksmartbed.bean;

import java.util.List;

public class EncryptionBean extends BaseOutput2 {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String time;
        private int back_h1;
        /**
         * array_b stays null until set, so it must be checked before its elements are read.
         */
        private List<String> array_b;

        public List<String> getArray_b() {
            return array_b;
        }

        public int getBack_h1() {
            return back_h1;
        }

        public String getTime() {
            return time;
        }

        public void setArray_b(List<String> array_b) {
            this.array_b = array_b;
        }

        public void setBack_h1(int back_h1) {
            this.back_h1 = back_h1;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}

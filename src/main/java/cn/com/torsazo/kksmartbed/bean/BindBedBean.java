/*
 * Holds a response whose data is a list of per-device records. Each record gives a device id, a
 * mode, left and right side indices, a selection flag and an authorization value. The records have
 * plain accessors and a toString that prints every field, which makes a list easy to log.
 */
package cn.com.torsazo.kksmartbed.bean;

import java.util.List;

public class BindBedBean  extends BaseOutput2{

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String device_id;
        private int bed_mode;
        /**
         * The side indices are Strings rather than numbers, so comparisons are on text. Each stays
         * null when not set.
         */
        private String left_side_index;
        private String right_side_index;
        /**
         * select_status and is_authorized are primitives, so unset values read false and 0.
         * CheckBedBean carries the same keys in boxed types, where unset values read null instead.
         */
        private boolean select_status;
        private int is_authorized;

        public int getBed_mode() {
            return bed_mode;
        }

        public String getDevice_id() {
            return device_id;
        }

        public int getIs_authorized() {
            return is_authorized;
        }

        public String getLeft_side_index() {
            return left_side_index;
        }

        public String getRight_side_index() {
            return right_side_index;
        }

        public boolean isSelect_status() {
            return select_status;
        }

        public void setBed_mode(int bed_mode) {
            this.bed_mode = bed_mode;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public void setIs_authorized(int is_authorized) {
            this.is_authorized = is_authorized;
        }

        public void setLeft_side_index(String left_side_index) {
            this.left_side_index = left_side_index;
        }

        public void setRight_side_index(String right_side_index) {
            this.right_side_index = right_side_index;
        }

        public void setSelect_status(boolean select_status) {
            this.select_status = select_status;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "device_id='" + device_id + '\'' +
                    ", bed_mode=" + bed_mode +
                    ", left_side_index='" + left_side_index + '\'' +
                    ", right_side_index='" + right_side_index + '\'' +
                    ", select_status=" + select_status +
                    ", is_authorized=" + is_authorized +
                    '}';
        }
    }
}

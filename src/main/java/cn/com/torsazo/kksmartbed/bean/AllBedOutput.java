/*
 * Holds a response that carries a list of bed records under data, along with whatever BaseOutput2
 * contributes. Each record is a DataBean with plain getters and setters and no logic.
 */
package cn.com.torsazo.kksmartbed.bean;

import java.util.List;

public class AllBedOutput extends BaseOutput2 {

    /**
     * Stays null until it is set, so callers should check it before iterating. A null list and an
     * empty list are different states here.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String bed_type_name;
        /**
         * Primitive ints such as bed_mode, id and is_bind read 0 when never assigned, so a 0
         * cannot be told apart from an absent value.
         */
        private int bed_mode;
        private String device_id;
        private int id;
        private int is_bind;

        public int getBed_mode() {
            return bed_mode;
        }

        public String getBed_type_name() {
            return bed_type_name;
        }

        public String getDevice_id() {
            return device_id;
        }

        public int getId() {
            return id;
        }

        public int getIs_bind() {
            return is_bind;
        }

        public void setBed_mode(int bed_mode) {
            this.bed_mode = bed_mode;
        }

        public void setBed_type_name(String bed_type_name) {
            this.bed_type_name = bed_type_name;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIs_bind(int is_bind) {
            this.is_bind = is_bind;
        }
    }
}

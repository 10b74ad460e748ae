/*
 * Models a response whose data holds a single bed_info object with the bed's identity, type,
 * versions, flags, side, mode, address and anti-snore level. The nesting runs from
 * BindBedSideOutput to DataBean to BedInfoBean, so a reader calls getData().getBed_info() and must
 * allow for either step being null. DataBean and BedInfoBean implement Serializable, so each can
 * be passed whole through Java serialization.
 */
package cn.com.torsazo.kksmartbed.bean;

import java.io.Serializable;

public class BindBedSideOutput extends BaseOutput2 {

    /**
     * Holds a single object rather than a list, unlike the data field of BindBedBean. It stays
     * null until set.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Every non-transient field of a Serializable class is written when it is serialized. Any
     * field added here or in BedInfoBean must itself be serializable or marked transient, or
     * serialization fails with NotSerializableException.
     */
    public static class DataBean implements Serializable {

        private BedInfoBean bed_info;

        public BedInfoBean getBed_info() {
            return bed_info;
        }

        public void setBed_info(BedInfoBean bed_info) {
            this.bed_info = bed_info;
        }

        public static class BedInfoBean implements Serializable {

            /**
             * device_id, ip_address, bed_type and bed_type_name carry the same keys that BindBean
             * maps with SerializedName. Here the snake_case field names are the keys themselves,
             * so under Gson's default naming, renaming a field changes the key it binds to.
             */
            private String device_id;
            /**
             * bed_pad_thick is held as a String, so its unit and format are left to whoever
             * produces and reads it.
             */
            private String bed_pad_thick;
            private String bed_type;
            /**
             * The int flags, switches, side, mode and ids all read 0 when never set, so 0 is
             * indistinguishable from an absent value. BindBean holds bed_type_id and
             * best_bed_type_id as boxed Integer and can report null instead.
             */
            private int bind_flag;
            private int device_status;
            private String hardware_version;
            private String software_version;
            private String bed_type_name;
            private int share_flag;
            private int bed_type_id;
            private int data_switch;
            private int bed_side;
            private int bed_mode;
            private int best_bed_type_id;
            private String ip_address;
            private int anti_snore_level;

            public int getAnti_snore_level() {
                return anti_snore_level;
            }

            public void setAnti_snore_level(int anti_snore_level) {
                this.anti_snore_level = anti_snore_level;
            }

            public String getDevice_id() {
                return device_id;
            }

            public void setDevice_id(String device_id) {
                this.device_id = device_id;
            }

            public String getBed_pad_thick() {
                return bed_pad_thick;
            }

            public void setBed_pad_thick(String bed_pad_thick) {
                this.bed_pad_thick = bed_pad_thick;
            }

            public String getBed_type() {
                return bed_type;
            }

            public void setBed_type(String bed_type) {
                this.bed_type = bed_type;
            }

            public int getBind_flag() {
                return bind_flag;
            }

            public void setBind_flag(int bind_flag) {
                this.bind_flag = bind_flag;
            }

            public int getDevice_status() {
                return device_status;
            }

            public void setDevice_status(int device_status) {
                this.device_status = device_status;
            }

            public String getHardware_version() {
                return hardware_version;
            }

            public void setHardware_version(String hardware_version) {
                this.hardware_version = hardware_version;
            }

            public String getSoftware_version() {
                return software_version;
            }

            public void setSoftware_version(String software_version) {
                this.software_version = software_version;
            }

            public String getBed_type_name() {
                return bed_type_name;
            }

            public void setBed_type_name(String bed_type_name) {
                this.bed_type_name = bed_type_name;
            }

            public int getShare_flag() {
                return share_flag;
            }

            public void setShare_flag(int share_flag) {
                this.share_flag = share_flag;
            }

            public int getBed_type_id() {
                return bed_type_id;
            }

            public void setBed_type_id(int bed_type_id) {
                this.bed_type_id = bed_type_id;
            }

            public int getData_switch() {
                return data_switch;
            }

            public void setData_switch(int data_switch) {
                this.data_switch = data_switch;
            }

            public int getBed_side() {
                return bed_side;
            }

            public void setBed_side(int bed_side) {
                this.bed_side = bed_side;
            }

            public int getBed_mode() {
                return bed_mode;
            }

            public void setBed_mode(int bed_mode) {
                this.bed_mode = bed_mode;
            }

            public int getBest_bed_type_id() {
                return best_bed_type_id;
            }

            public void setBest_bed_type_id(int best_bed_type_id) {
                this.best_bed_type_id = best_bed_type_id;
            }

            public String getIp_address() {
                return ip_address;
            }

            public void setIp_address(String ip_address) {
                this.ip_address = ip_address;
            }
        }
    }
}

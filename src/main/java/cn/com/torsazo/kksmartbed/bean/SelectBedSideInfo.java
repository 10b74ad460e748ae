/*
 * The reply nests two objects under data: bed_info with the bed's mode and share flag, and
 * bed_select with the chosen side.
 */
package cn.com.torsazo.kksmartbed.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The user's bed and the side chosen on it (bed_side: 1 left, 0 right, 2 one sleeper on a double
 * bed).
 */
public class SelectBedSideInfo extends BaseOutput2 {

    @SerializedName("data")
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        @SerializedName("bed_info")
        private BedInfoDTO bedInfo;
        @SerializedName("bed_select")
        private BedSelectDTO bedSelect;

        public BedInfoDTO getBedInfo() {
            return bedInfo;
        }

        public BedSelectDTO getBedSelect() {
            return bedSelect;
        }
    }

    public static class BedInfoDTO {
        @SerializedName("bed_mode")
        private Integer bedMode;
        @SerializedName("share_flag")
        private Integer shareFlag;

        public Integer getBedMode() {
            return bedMode;
        }

        public Integer getShareFlag() {
            return shareFlag;
        }
    }

    public static class BedSelectDTO {
        @SerializedName("bed_side")
        private Integer bedSide;

        public Integer getBedSide() {
            return bedSide;
        }
    }
}

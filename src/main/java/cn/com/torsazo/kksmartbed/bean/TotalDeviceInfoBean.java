/*
 * Holds a device-info reply decoded by Gson: the outer bean adds one "data" object on top of
 * whatever BaseOutput2 maps, and the nested DataDTO carries the device's flags, bed-type ids and
 * names, address and version strings. Gson fills the fields directly by reflection, matching the
 * JSON keys given in @SerializedName, so the Java field names and the setters play no part in
 * parsing. Every numeric field is a boxed Integer, so a key that is missing or null in the reply
 * leaves the field null; code that unboxes a getter result into an int must check for null first.
 */
package cn.com.torsazo.kksmartbed.bean;

import com.google.gson.annotations.SerializedName;

public class TotalDeviceInfoBean extends BaseOutput2{

    /**
     * Null when the reply has no "data" key or it is JSON null, so callers check getData() before
     * reading any device field.
     */
    @SerializedName("data")
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * Static, so it can be created on its own without an outer TotalDeviceInfoBean; with no
     * constructor declared, every field starts out null until Gson or a setter fills it.
     */
    public static class DataDTO {

        /**
         * Kept as the raw integers from the reply; the values they may take are set by the server
         * and are not checked here.
         */
        @SerializedName("data_switch")
        private Integer dataSwitch;
        @SerializedName("is_latest_version")
        private Integer isLatestVersion;
        @SerializedName("device_status")
        private Integer deviceStatus;
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("bind_flag")
        private Integer bindFlag;
        /**
         * bed_type and bed_type_id are separate keys of different JSON types, a string and a
         * number, decoded independently, so one can be present while the other is null.
         */
        @SerializedName("bed_type")
        private String bedType;
        @SerializedName("anti_snore_level")
        private Integer antiSnoreLevel;
        @SerializedName("share_flag")
        private Integer shareFlag;
        @SerializedName("best_bed_type_id")
        private Integer bestBedTypeId;
        @SerializedName("ip_address")
        private String ipAddress;
        @SerializedName("hardware_version")
        private String hardwareVersion;
        @SerializedName("wifi_version")
        private String wifiVersion;
        @SerializedName("bed_type_name")
        private String bedTypeName;
        @SerializedName("bed_type_id")
        private Integer bedTypeId;
        /**
         * The key is matched exactly, capitals included, so a reply spelling it "stm32_version"
         * would leave this field null.
         */
        @SerializedName("STM32_version")
        private String stm32Version;
        @SerializedName("bed_mode")
        private Integer bedMode;
        @SerializedName("software_version")
        private String softwareVersion;

        /**
         * Getters and setters are listed alphabetically rather than in key order; they only read
         * and write the fields, with no conversion or defaulting.
         */
        public Integer getAntiSnoreLevel() {
            return antiSnoreLevel;
        }

        public Integer getBedMode() {
            return bedMode;
        }

        public String getBedType() {
            return bedType;
        }

        public Integer getBedTypeId() {
            return bedTypeId;
        }

        public String getBedTypeName() {
            return bedTypeName;
        }

        public Integer getBestBedTypeId() {
            return bestBedTypeId;
        }

        public Integer getBindFlag() {
            return bindFlag;
        }

        public Integer getDataSwitch() {
            return dataSwitch;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public Integer getDeviceStatus() {
            return deviceStatus;
        }

        public String getHardwareVersion() {
            return hardwareVersion;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public Integer getIsLatestVersion() {
            return isLatestVersion;
        }

        public Integer getShareFlag() {
            return shareFlag;
        }

        public String getSoftwareVersion() {
            return softwareVersion;
        }

        public String getStm32Version() {
            return stm32Version;
        }

        public String getWifiVersion() {
            return wifiVersion;
        }

        /**
         * Setters are for code that builds or edits a bean by hand; Gson does not call them while
         * decoding.
         */
        public void setAntiSnoreLevel(Integer antiSnoreLevel) {
            this.antiSnoreLevel = antiSnoreLevel;
        }

        public void setBedMode(Integer bedMode) {
            this.bedMode = bedMode;
        }

        public void setBedType(String bedType) {
            this.bedType = bedType;
        }

        public void setBedTypeId(Integer bedTypeId) {
            this.bedTypeId = bedTypeId;
        }

        public void setBedTypeName(String bedTypeName) {
            this.bedTypeName = bedTypeName;
        }

        public void setBestBedTypeId(Integer bestBedTypeId) {
            this.bestBedTypeId = bestBedTypeId;
        }

        public void setBindFlag(Integer bindFlag) {
            this.bindFlag = bindFlag;
        }

        public void setDataSwitch(Integer dataSwitch) {
            this.dataSwitch = dataSwitch;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceStatus(Integer deviceStatus) {
            this.deviceStatus = deviceStatus;
        }

        public void setHardwareVersion(String hardwareVersion) {
            this.hardwareVersion = hardwareVersion;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public void setIsLatestVersion(Integer isLatestVersion) {
            this.isLatestVersion = isLatestVersion;
        }

        public void setShareFlag(Integer shareFlag) {
            this.shareFlag = shareFlag;
        }

        public void setSoftwareVersion(String softwareVersion) {
            this.softwareVersion = softwareVersion;
        }

        public void setStm32Version(String stm32Version) {
            this.stm32Version = stm32Version;
        }

        public void setWifiVersion(String wifiVersion) {
            this.wifiVersion = wifiVersion;
        }

        /**
         * String fields are wrapped in single quotes and numbers are not, and a null prints as the
         * word null, so a missing id shows as deviceId='null' while a missing mode shows as
         * bedMode=null.
         */
        @Override
        public String toString() {
            return "DataDTO{" +
                    "dataSwitch=" + dataSwitch +
                    ", isLatestVersion=" + isLatestVersion +
                    ", deviceStatus=" + deviceStatus +
                    ", deviceId='" + deviceId + '\'' +
                    ", bindFlag=" + bindFlag +
                    ", bedType='" + bedType + '\'' +
                    ", antiSnoreLevel=" + antiSnoreLevel +
                    ", shareFlag=" + shareFlag +
                    ", bestBedTypeId=" + bestBedTypeId +
                    ", ipAddress='" + ipAddress + '\'' +
                    ", hardwareVersion='" + hardwareVersion + '\'' +
                    ", wifiVersion='" + wifiVersion + '\'' +
                    ", bedTypeName='" + bedTypeName + '\'' +
                    ", bedTypeId=" + bedTypeId +
                    ", stm32Version='" + stm32Version + '\'' +
                    ", bedMode=" + bedMode +
                    ", softwareVersion='" + softwareVersion + '\'' +
                    '}';
        }
    }
}

/*
 * Maps one bed check record to JSON through Gson's SerializedName, keeping camelCase Java names
 * over snake_case keys. Its keys are the same as those of BindBedBean.DataBean, but every value
 * here is boxed, so an absent key leaves null instead of 0 or false. The only constructor takes
 * all six values, and toString prints each of them.
 */
package cn.com.torsazo.kksmartbed.bean;

import com.google.gson.annotations.SerializedName;

public class CheckBedBean extends BaseOutput2{
    /**
     * device_id
     */
    @SerializedName("device_id")
    private String deviceId;
    /**
     * bed_mode
     */
    @SerializedName("bed_mode")
    private Integer bedMode;
    /**
     * left_side_index
     */
    @SerializedName("left_side_index")
    private String leftSideIndex;
    /**
     * right_side_index
     */
    @SerializedName("right_side_index")
    private String rightSideIndex;
    /**
     * select_status
     */
    @SerializedName("select_status")
    private Boolean selectStatus;
    /**
     * is_authorized
     */
    @SerializedName("is_authorized")
    private Integer isAuthorized;

    /**
     * Stores all six arguments as given, nulls included, with no checks.
     */
    public CheckBedBean(String deviceId, Integer bedMode, String leftSideIndex, String rightSideIndex, Boolean selectStatus, Integer isAuthorized) {
        this.deviceId = deviceId;
        this.bedMode = bedMode;
        this.leftSideIndex = leftSideIndex;
        this.rightSideIndex = rightSideIndex;
        this.selectStatus = selectStatus;
        this.isAuthorized = isAuthorized;
    }

    public Integer getBedMode() {
        return bedMode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getIsAuthorized() {
        return isAuthorized;
    }

    public String getLeftSideIndex() {
        return leftSideIndex;
    }

    public String getRightSideIndex() {
        return rightSideIndex;
    }

    public Boolean getSelectStatus() {
        return selectStatus;
    }

    public void setBedMode(Integer bedMode) {
        this.bedMode = bedMode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsAuthorized(Integer isAuthorized) {
        this.isAuthorized = isAuthorized;
    }

    public void setLeftSideIndex(String leftSideIndex) {
        this.leftSideIndex = leftSideIndex;
    }

    public void setRightSideIndex(String rightSideIndex) {
        this.rightSideIndex = rightSideIndex;
    }

    public void setSelectStatus(Boolean selectStatus) {
        this.selectStatus = selectStatus;
    }

    @Override
    public String toString() {
        return "CheckBedBean{" +
                "deviceId='" + deviceId + '\'' +
                ", bedMode=" + bedMode +
                ", leftSideIndex='" + leftSideIndex + '\'' +
                ", rightSideIndex='" + rightSideIndex + '\'' +
                ", selectStatus=" + selectStatus +
                ", isAuthorized=" + isAuthorized +
                '}';
    }
}

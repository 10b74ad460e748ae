/*
 * Binds a flat set of bed type and address fields to JSON keys through Gson's SerializedName, so
 * the Java names follow camelCase while the keys stay snake_case. Values are boxed Integer and
 * String, so each is null rather than 0 when absent. The only constructor takes all five values.
 */
package cn.com.torsazo.kksmartbed.bean;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class BindBean extends BaseOutput2{
    /**
     * ip_address
     */
    @SerializedName("ip_address")
    private String ipAddress;
    /**
     * best_bed_type_id
     */
    @SerializedName("best_bed_type_id")
    private Integer bestBedTypeId;
    /**
     * bed_type
     */
    @SerializedName("bed_type")
    private String bedType;
    /**
     * bed_type_id
     */
    @SerializedName("bed_type_id")
    private Integer bedTypeId;
    /**
     * bed_type_name
     */
    @SerializedName("bed_type_name")
    private String bedTypeName;

    /**
     * Assigns all five fields as given, with no checks, so null arguments are stored as null.
     */
    public BindBean(String ipAddress, Integer bestBedTypeId, String bedType, Integer bedTypeId, String bedTypeName) {
        this.ipAddress = ipAddress;
        this.bestBedTypeId = bestBedTypeId;
        this.bedType = bedType;
        this.bedTypeId = bedTypeId;
        this.bedTypeName = bedTypeName;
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

    public String getIpAddress() {
        return ipAddress;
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

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

}

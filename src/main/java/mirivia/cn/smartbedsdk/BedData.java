/*
 * Wraps a byte array and stores and returns the caller's own array reference rather than a copy.
 */
package mirivia.cn.smartbedsdk;

import androidx.annotation.Keep;

@Keep
public class BedData {
    @Keep
    public byte[] bedData;

    @Keep
    public BedData(byte[] data) {
        this.bedData = data;
    }

    @Keep
    public byte[] getBedData() {
        return bedData;
    }

    @Keep
    public void setBedData(byte[] bedData) {
        this.bedData = bedData;
    }

}

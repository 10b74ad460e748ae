/*
 * Callback contract for CloudSearch, which calls exactly one of these methods for each reply that
 * produces an outcome.
 */
package mirivia.cn.smartbedsdk.netsearch;

import androidx.annotation.Keep;

import java.util.List;

import mirivia.cn.smartbedsdk.beans.NetInfoCloudBean;

@Keep
public interface CloudSearchListener {
    /**
     * CloudSearch calls this only with a non-empty list of parsed records.
     */
    @Keep
    void onCloudSearch(List<NetInfoCloudBean> numbers);
    @Keep
    void onSearchFailed(String reason);
}

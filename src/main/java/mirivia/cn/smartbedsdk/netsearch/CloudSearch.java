/*
 * Looks up a router's BSSID in a cloud service and reports the matching device network records to
 * a listener. startSearch first checks the BSSID format synchronously, then sends the Retrofit
 * request asynchronously. The reply is a JSON object whose status field decides success; on
 * success, its msg string holds a JSON array that is parsed into NetInfoCloudBean objects. Results
 * go to onCloudSearch, and HTTP, parse or listener errors go to onSearchFailed.
 */
package mirivia.cn.smartbedsdk.netsearch;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import android.text.TextUtils;

import androidx.annotation.Keep;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.CloudSearchService;
import unnamed.HttpClientFactory;
import unnamed.LogUtil;

import mirivia.cn.smartbedsdk.InitParamErr;
import mirivia.cn.smartbedsdk.beans.NetInfoCloudBean;

public class CloudSearch {
    @Keep
    public String routerBSSID;

    /**
     * The listener may be null; every callback path checks for null before calling it.
     */
    @Keep
    public CloudSearch(String routerBSSID, CloudSearchListener cloudSearchListener) {
        this.routerBSSID = routerBSSID;
        this.cloudSearchListener = cloudSearchListener;
    }
    @Keep
    public CloudSearchListener cloudSearchListener;

    /**
     * Only format errors come back to the caller directly, as InitParamErr. All other outcomes
     * arrive later through the listener, after this method has returned.
     */
    @Keep
    public void startSearch() throws InitParamErr {
        // accepts a 12-char BSSID without separators or a 17-char one with colons
        if (TextUtils.isEmpty(this.routerBSSID) || (this.routerBSSID.length()!=12&&!this.routerBSSID.contains(":")) || (this.routerBSSID.contains(":")&&this.routerBSSID.length() !=17)){
            // The length and colon checks work together. "AABBCCDDEEFF" (12 chars, no colon) and
            // "AA:BB:CC:DD:EE:FF" (17 chars with colons) pass. "AA-BB-CC-DD-EE-FF" fails because
            // it is 17 chars with no colon, and a 12-char string containing a colon fails. The
            // characters themselves are never checked for being hex.
            throw new InitParamErr("router bssid was illegal");
        }

        // enqueue sends the request in the background and calls back when it completes; no result
        // is returned from this call.
        HttpClientFactory.getClient(false, 5).create(CloudSearchService.class).searchNetInfo(routerBSSID).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for an unsuccessful HTTP status. The resulting
                    // NullPointerException lands in the catch below and is reported through
                    // onSearchFailed.
                    String body = response.body().string();
                    LogUtil.log("cloud response : " + body);
                    JSONObject jo = new JSONObject(body);
                    // This is the status field inside the JSON body, separate from the HTTP code.
                    // A missing key throws JSONException, which also ends in onSearchFailed.
                    if (jo.getInt("status") == 200) {
                        // msg is itself a string of JSON and is parsed again. If it is not an
                        // array, getAsJsonArray throws and the error goes to onSearchFailed.
                        String retlist = jo.getString("msg");
                        JsonArray ja = new JsonParser().parse(retlist).getAsJsonArray();
                        ArrayList<NetInfoCloudBean> beans = new ArrayList<>();
                        Gson g = new Gson();
                        // An empty array calls neither listener method, so the caller hears
                        // nothing back for a search with no matches.
                        if(ja != null&&ja.size()>0) {
                            for (JsonElement je : ja) {
                                NetInfoCloudBean netInfoCloudBean = g.fromJson(je, NetInfoCloudBean.class);
                                beans.add(netInfoCloudBean);
                            }

                            if(beans.size() > 0) {
                                if (getCloudSearchListener(CloudSearch.this)!=null)
                                    getCloudSearchListener(CloudSearch.this).onCloudSearch(beans);
                            }
                        }
                    } else{
                        if (getCloudSearchListener(CloudSearch.this)!=null)
                            getCloudSearchListener(CloudSearch.this).onSearchFailed(jo.getString("msg"));
                    }
                }catch (Exception e) {
                    // This catch also covers exceptions thrown inside the listener's own
                    // onCloudSearch. In that case onSearchFailed can follow a successful
                    // onCloudSearch.
                    e.printStackTrace();
                    if (getCloudSearchListener(CloudSearch.this)!=null)
                        getCloudSearchListener(CloudSearch.this).onSearchFailed(e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // This handles transport failures such as no network or a timeout, where no
                // response arrived at all.
                if (getCloudSearchListener(CloudSearch.this)!=null)
                    getCloudSearchListener(CloudSearch.this).onSearchFailed(t.toString());
            }
        });
    }

    /**
     * Static accessor used by the anonymous callback to reach the listener as it is at call time,
     * so a listener replaced before the reply arrives is the one notified.
     */
    public static CloudSearchListener getCloudSearchListener(CloudSearch cs) {
        return cs.cloudSearchListener;
    }
}

/*
 * Requests a more-apps record and, on success, reads the "moreapp" field from the JSON body and
 * passes it to AppActions.showMoreApps; parse and network failures are only logged. A null context
 * makes both fetch and result handling do nothing. clearOld is false, so a repeated fetch leaves
 * earlier requests queued.
 */
package com.elretec.world.request;

import android.content.Context;

import com.elretec.world.utils.AppActions;
import com.utility.DebugLog;

import org.json.JSONObject;

public class MoreAppsFetcher implements ResponseCallback {
    private Context context;

    public MoreAppsFetcher(Context mContext) {
        context = mContext;
    }

    public void fetch() {
        if (context != null) {
            new RequestHelper().requestWithContext(context, UrlBuilder.server("http://links.appmaker.example/moreapp.php?app_id=com.elretec.world"),
                    "com.elretec.worldMORE_APPS_API", false, this);
        }
    }

    @Override
    public void onResult(boolean isSuccess, Object response) {
        if (context != null) {
            if (isSuccess) {
                try {
                    JSONObject object = new JSONObject(String.valueOf(response));
                    String appId = object.getString("moreapp");
                    DebugLog.loge(appId);
                    AppActions.showMoreApps(context, appId);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            } else {
                DebugLog.loge(response);
            }
        }
    }
}

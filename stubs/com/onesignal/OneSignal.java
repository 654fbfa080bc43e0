// Stand-in for the OneSignal 3.x push SDK (com.onesignal.OneSignal): push is not rebuilt; no device id is ever issued and tags are dropped.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        Builder() {
        }

        public void init() {
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** OneSignal calls the handler once a push id is registered; without a push service that never happens. */
    public static void idsAvailable(IdsAvailableHandler handler) {
    }

    public static void sendTags(JSONObject tags) {
    }
}

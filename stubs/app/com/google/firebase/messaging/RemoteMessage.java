// Stand-in for the push-messaging client's message: the sender and the data of a delivered push,
// taken from the intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        from = bundle.getString("from");
        for (String key : bundle.keySet()) {
            // Unlike the library, which leaves out google., gcm. and other reserved keys, this
            // keeps every extra except from.
            if (!key.equals("from")) data.put(key, String.valueOf(bundle.get(key)));
        }
    }

    /** The sender. */
    public String getFrom() {
        return from;
    }

    /** The data: every extra but the sender. */
    public Map<String, String> getData() {
        return data;
    }
}

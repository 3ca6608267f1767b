// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (Google's push service
// can't be reached here): one push, holding its data payload.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = data == null ? new HashMap<String, String>() : data;
	}

	public Map<String, String> getData() {
		return data;
	}
}

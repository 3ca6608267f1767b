// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging (Google's
// service can't be reached here): getToken() returns a completed task with a token made on this
// device (a random UUID, kept for the process).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

	private static final FirebaseMessaging instance = new FirebaseMessaging();
	private final String token = "local-" + UUID.randomUUID();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public Task<String> getToken() {
		return new Task<String>(token, null);
	}
}

/*
 * Receives Firebase token refresh callbacks and stores the freshly fetched registration token in
 * the token field of this service instance.
 */
package com.welvotro.jacket.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseInstanceIDService";

    String token;
    @Override
    public void onTokenRefresh() {
        token = FirebaseInstanceId.getInstance().getToken();

    }
}

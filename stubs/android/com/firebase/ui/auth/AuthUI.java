// Stand-in for FirebaseUI's AuthUI (firebase-auth is not available here). Sign-in is the app's own
// phone-number screen, so signing out has nothing to revoke and completes at once.
package com.firebase.ui.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {}

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public Task<Void> signOut(Context context) {
        return Tasks.forResult(null);
    }
}

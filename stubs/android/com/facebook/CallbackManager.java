package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager. The stand-in login button answers at once, so
 * no activity result is ever Facebook's.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

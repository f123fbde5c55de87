/* Stand-in for Facebook's callback manager (facebook-core), here so the code runs: no Facebook screen answers here, so it takes no results. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}

// Stand-in for asia.fivejuly's SecurePreferences, which no registry here serves: its Builder hands
// on to the served com.securepreferences.SecurePreferences, which encrypts the keys and values.
package asia.fivejuly.securepreferences;

import android.content.Context;

public class SecurePreferences extends com.securepreferences.SecurePreferences {

    private SecurePreferences(Context context, String password, String filename) {
        super(context, password, filename);
    }

    public static class Builder {
        private final Context context;
        private String password;
        private String filename;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder filename(String filename) {
            this.filename = filename;
            return this;
        }

        public SecurePreferences build() {
            return new SecurePreferences(context, password, filename);
        }
    }
}

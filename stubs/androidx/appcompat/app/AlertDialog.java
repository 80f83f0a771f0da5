// Stand-in for androidx AlertDialog (androidx is not served by Maven Central): its Builder is the platform
// AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) { super(context); }
    }
}

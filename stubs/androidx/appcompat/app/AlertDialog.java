// Stand-in for androidx AlertDialog (androidx is not served by Maven Central): the platform AlertDialog.Builder under
// the short names the code calls.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) { builder = new android.app.AlertDialog.Builder(context); }

        /** setMessage */
        public Builder f(int messageId) { builder.setMessage(messageId); return this; }

        /** setPositiveButton */
        public Builder k(int textId, DialogInterface.OnClickListener listener) { builder.setPositiveButton(textId, listener); return this; }

        /** setNegativeButton */
        public Builder h(int textId, DialogInterface.OnClickListener listener) { builder.setNegativeButton(textId, listener); return this; }

        /** create */
        public android.app.AlertDialog a() { return builder.create(); }
    }
}

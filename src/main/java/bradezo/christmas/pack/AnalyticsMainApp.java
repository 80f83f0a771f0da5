/*
 * Application subclass that initializes the SDK with a publisher id and security token at startup,
 * only on API 14 or newer.
 */
package bradezo.christmas.pack;

import android.app.Application;
import android.os.Build;

import com.dorlebex.sdk.api.DorlebexSDK;

public class AnalyticsMainApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            DorlebexSDK.initialize(this,"YOUR_PUBLISHER_ID", "YOUR_SECURITY_TOKEN");
    }

}

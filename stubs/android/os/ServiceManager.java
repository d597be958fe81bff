/*
 * Stand-in for Android's android.os.ServiceManager, so that RootHelper runs off a phone: it knows
 * only the "phone" service, served by the telephony stand-in.
 */
package android.os;

import com.android.internal.telephony.ITelephony;

public final class ServiceManager {
    private ServiceManager() {}

    public static IBinder getService(String name) {
        return "phone".equals(name) ? new ITelephony.Stub() : null;
    }
}

/*
 * Stand-in for Android's android.os.IBinder, so that RootHelper runs off a phone: only the type
 * that ITelephony.Stub.asInterface takes.
 */
package android.os;

public interface IBinder {
}

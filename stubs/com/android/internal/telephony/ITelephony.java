/*
 * Stand-in for the phone's telephony service (com.android.internal.telephony.ITelephony), so that
 * RootHelper runs off a phone. It keeps the allowed-network mask of each subscription and reason in
 * a properties file, named by the system property "telephony.stub.file", so that a write in one run
 * is read back by the next; a mask never written reads 0.
 */
package com.android.internal.telephony;

import android.os.IBinder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public interface ITelephony {
    long getAllowedNetworkTypesForReason(int subId, int reason);

    boolean setAllowedNetworkTypesForReason(int subId, int reason, long mask);

    class Stub implements IBinder, ITelephony {
        public static ITelephony asInterface(IBinder binder) {
            return (ITelephony) binder;
        }

        private static Path file() {
            return Path.of(System.getProperty("telephony.stub.file", "target/telephony-stub.properties"));
        }

        private static Properties load() {
            Properties masks = new Properties();
            if (Files.exists(file())) {
                try (Reader in = Files.newBufferedReader(file())) {
                    masks.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return masks;
        }

        @Override
        public long getAllowedNetworkTypesForReason(int subId, int reason) {
            return Long.parseLong(load().getProperty(subId + "." + reason, "0"));
        }

        @Override
        public boolean setAllowedNetworkTypesForReason(int subId, int reason, long mask) {
            Properties masks = load();
            masks.setProperty(subId + "." + reason, Long.toString(mask));
            try {
                Path parent = file().toAbsolutePath().getParent();
                Files.createDirectories(parent);
                try (Writer out = Files.newBufferedWriter(file())) {
                    masks.store(out, null);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
    }
}

/*
 * Command-line tool that reaches the telephony service by reflection and either prints the current
 * allowed-network bitmask or writes a new one, depending on whether the first argument is "get".
 * main resolves the binder and interface object, then hands off to read or apply, which scan that
 * object's public methods by name and exact parameter types. invoke turns one setter call into a
 * null-or-message result, so every failure ends up as a printed line rather than an escaping
 * exception.
 */
package app.netmode.root;

/**
 * Command-line entry point that reads or sets the allowed network types through
 * ITelephony, reached via plain reflection on the "phone" service binder.
 * Usage:
 *   get <subId>           -> prints MASK <bits> / FAIL: ...
 *   <subId> <bits>        -> prints OK / FAIL: ...
 * Exit code 0 = success, 1 = exception, 2 = method rejected/not supported by this device.
 */
public class RootHelper {
    public static void main(String[] args) {
        try {
            // Missing arguments throw ArrayIndexOutOfBoundsException, caught below with exit 1;
            // for example "get 3" gives subId 3 and an unused mask of 0, while "3 5" gives subId 3
            // and mask 5.
            boolean get = args[0].equals("get");
            int subId = Integer.parseInt(get ? args[1] : args[0]);
            long mask = get ? 0L : Long.parseLong(args[1]);

            Class<?> sm = Class.forName("android.os.ServiceManager");
            Object binder = sm.getMethod("getService", String.class).invoke(null, "phone");
            // System.exit ends the process here, so the asInterface call never receives a null
            // binder.
            if (binder == null) { System.out.println("FAIL: phone service not found"); System.exit(2); }
            Class<?> stub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
            Object telephony = stub.getMethod("asInterface", Class.forName("android.os.IBinder"))
                    .invoke(null, binder);

            if (get) {
                String out = read(telephony, subId);
                System.out.println(out);
                // This exit is what keeps a read from falling through to apply, which would
                // otherwise write the placeholder mask 0.
                System.exit(out.startsWith("MASK") ? 0 : 2);
            }

            String res = apply(telephony, subId, mask);
            if (res == null) { System.out.println("OK"); System.exit(0); }
            else { System.out.println("FAIL: " + res); System.exit(2); }
        } catch (Throwable t) {
            // Reflective calls wrap the real error, so the cause is printed when present.
            Throwable c = (t instanceof java.lang.reflect.InvocationTargetException && t.getCause() != null)
                    ? t.getCause() : t;
            System.out.println("FAIL: " + c);
            System.exit(1);
        }
    }

    /** Returns "MASK <bits>" from the first long-returning getter that yields a positive
     *  bitmask, else a FAIL string listing the errors encountered. */
    private static String read(Object telephony, int subId) {
        StringBuilder errs = new StringBuilder();
        java.lang.reflect.Method[] methods = telephony.getClass().getMethods();
        for (java.lang.reflect.Method m : methods) {
            Class<?>[] p = m.getParameterTypes();
            String n = m.getName();
            // Methods are filtered by return type first, so overloads of the getter names that
            // return anything but long are never invoked.
            if (m.getReturnType() != long.class) continue;
            Object r = null;
            try {
                if (n.equals("getAllowedNetworkTypesForReason") && p.length == 2
                        && p[0] == int.class && p[1] == int.class) {
                    r = m.invoke(telephony, subId, 0); // reason 0
                } else if ((n.equals("getAllowedNetworkTypes") || n.equals("getAllowedNetworkTypesBitmask"))
                        && p.length == 1 && p[0] == int.class) {
                    r = m.invoke(telephony, subId);
                }
                // Methods matching no branch leave r null and are skipped silently, and a result
                // of 0 or below is also skipped without recording an error, so a device whose
                // getter only returns 0 ends with the "no readable" message.
                if (r instanceof Long && (long) r > 0) return "MASK " + r;
            } catch (Throwable ex) {
                Throwable cause = (ex instanceof java.lang.reflect.InvocationTargetException
                        && ex.getCause() != null) ? ex.getCause() : ex;
                errs.append(n).append(": ").append(cause).append("; ");
            }
        }
        // When errors exist, the message keeps the trailing "; " separator.
        return "FAIL: " + (errs.length() == 0 ? "no readable ITelephony method" : errs);
    }

    /** Returns null on success, else an error string collecting the failure of every
     *  setter that was tried. */
    private static String apply(Object telephony, int subId, long mask) {
        StringBuilder errs = new StringBuilder();
        java.lang.reflect.Method[] methods = telephony.getClass().getMethods();
        // Setters are tried in order; the first one that succeeds wins.
        for (java.lang.reflect.Method m : methods) {
            Class<?>[] p = m.getParameterTypes();
            if (m.getName().equals("setAllowedNetworkTypesForReason") && p.length == 3
                    && p[0] == int.class && p[1] == int.class && p[2] == long.class) {
                String r = invoke(m, telephony, subId, 0, mask);
                if (r == null) return null;
                errs.append("forReason: ").append(r).append("; ");
            }
        }
        // Separate passes give each setter family a fixed priority, regardless of the order
        // getMethods returns them in.
        for (java.lang.reflect.Method m : methods) {
            Class<?>[] p = m.getParameterTypes();
            if (m.getName().equals("setAllowedNetworkTypes") && p.length == 2
                    && p[0] == int.class && p[1] == long.class) {
                String r = invoke(m, telephony, subId, mask);
                if (r == null) return null;
                errs.append("allowedTypes: ").append(r).append("; ");
            }
        }
        for (java.lang.reflect.Method m : methods) {
            Class<?>[] p = m.getParameterTypes();
            if (m.getName().equals("setPreferredNetworkTypeBitmask") && p.length == 2
                    && p[0] == int.class && p[1] == long.class) {
                String r = invoke(m, telephony, subId, mask);
                if (r == null) return null;
                errs.append("preferredBitmask: ").append(r).append("; ");
            }
        }
        // This case is reached only when no method matched any of the three signatures, since
        // every attempted call appends to errs.
        if (errs.length() == 0) return "no compatible ITelephony method on this Android version";
        return errs.toString();
    }

    /** Returns null if the invocation succeeded without the modem rejecting the request, else an
     *  error string. Setters that return void count as success. */
    private static String invoke(java.lang.reflect.Method m, Object target, Object... args) {
        try {
            Object r = m.invoke(target, args);
            // Only a Boolean false counts as rejection; any other returned value counts as
            // success.
            if (r instanceof Boolean && !(Boolean) r) return "radio rejected the request (returned false)";
            return null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            // If the exception carries no cause, String.valueOf yields "null" as the message,
            // which is still non-null and so still counts as failure.
            return String.valueOf(e.getCause());
        } catch (Throwable t) {
            return String.valueOf(t);
        }
    }
}

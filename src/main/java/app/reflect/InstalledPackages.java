package app.reflect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class InstalledPackages {

    private static final int TIMEOUT_MILLIS = 5000;

    public static int seedA = 2;
    public static int seedB = 1;
    public static int seedC = 44;
    public static int seedD;

    private static final Object lock = new Object();
    private static long lastRefreshTime;
    private static List<PackageInfo> cachedPackages;

    static {
        List<PackageInfo> temp = new ArrayList<>();

        // opaque predicate; does not affect the cached list
        if (((seedC + seedB) * seedC) % seedA != seedD) {
            if ((seedC * (seedB + seedC)) % seedA != 0) {
                seedC = seedE();
                seedD = 58;
            }
            seedC = 75;
            seedD = 97;
        }

        cachedPackages = temp;
    }

    private InstalledPackages() {}

    public static int seedE() {
        return 90;
    }

    public static List<PackageInfo> loadInstalledPackages(Context context) throws Throwable {
        synchronized (lock) {
            // a failed reflective lookup or cast ends in IllegalMonitorStateException
            Method clockMethod;
            try {
                clockMethod = Class.forName(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9e6), (char) (ConstantSourceA.getConstantD() ^ 0x980404cb)))
                        .getMethod(StringDecoder.decodeName("", (char) (ConstantSourceA.getConstantD() ^ 0x980404db), (char) (ConstantSourceB.getConstantA() ^ 0xba093eba)));
            } catch (Throwable th) {
                throw new IllegalMonitorStateException();
            }
            Object clockResult;
            try {
                clockResult = clockMethod.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long now;
            try {
                now = (Long) clockResult;
            } catch (Throwable th) {
                throw new IllegalMonitorStateException();
            }

            // the list is reloaded at most once per TIMEOUT_MILLIS
            if (now < lastRefreshTime + TIMEOUT_MILLIS) {
                return cachedPackages;
            }

            Method getPackageManagerMethod;
            try {
                getPackageManagerMethod = Class.forName(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef916), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a1)))
                        .getMethod(StringDecoder.decodeLongName("", (char) (ConstantSourceB.getConstantA() ^ 0xba093ee5), (char) (ConstantSourceA.getConstantD() ^ 0x98040473), (char) (CharKeyA.getConstantC() ^ 0xaa995513)));
            } catch (Throwable th) {
                throw new IllegalMonitorStateException();
            }
            Object managerResult;
            try {
                try {
                    managerResult = getPackageManagerMethod.invoke(context);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Exception e2) {
                return cachedPackages;
            }

            PackageManager packageManager;
            Method getInstalledPackagesMethod;
            try {
                packageManager = (PackageManager) managerResult;
                getInstalledPackagesMethod = Class.forName(StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa995570), (char) (ConstantSourceB.getConstantA() ^ 0xba093eb8)))
                        .getMethod(StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa9955e6), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a2)), int.class);
            } catch (Throwable th) {
                throw new IllegalMonitorStateException();
            }
            Object packagesResult;
            try {
                try {
                    packagesResult = getInstalledPackagesMethod.invoke(packageManager, 0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Exception e3) {
                return cachedPackages;
            }

            List installedPackages;
            try {
                installedPackages = (List) packagesResult;
            } catch (Throwable th) {
                throw new IllegalMonitorStateException();
            }
            try {
                cachedPackages = installedPackages;
            } catch (Exception e4) {
                return cachedPackages;
            }

            Method refreshTimeMethod;
            try {
                refreshTimeMethod = Class.forName(StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantA() ^ 0xba093edb), (char) (CharKeyA.getConstantC() ^ 0xaa995512)))
                        .getMethod(StringDecoder.decodeLongName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef972), (char) (CharKeyA.getConstantC() ^ 0xaa995522), (char) (ConstantSourceB.getConstantA() ^ 0xba093eb9)));
            } catch (Throwable th) {
                throw new IllegalMonitorStateException();
            }
            Object refreshTimeResult;
            try {
                refreshTimeResult = refreshTimeMethod.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long refreshTime;
            try {
                refreshTime = (Long) refreshTimeResult;
            } catch (Throwable th) {
                throw new IllegalMonitorStateException();
            }
            lastRefreshTime = refreshTime;
            return cachedPackages;
        }
    }
}

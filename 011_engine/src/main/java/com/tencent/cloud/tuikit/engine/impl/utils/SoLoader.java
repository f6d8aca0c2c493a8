/*
 * Loads the three native libraries the engine needs, under a shared lock, and remembers success so
 * later calls return at once. Each library is first looked up by name on the system library path.
 * If that fails, it falls back to a file under the directory set through setLibraryPath. That
 * directory must therefore be set before loading for the fallback to be tried.
 */
package com.tencent.cloud.tuikit.engine.impl.utils;

import android.text.TextUtils;
import android.util.Log;

public class SoLoader {
    private static final String TAG = "SoLoader";
    private static final Object mLoadLock = new Object();
    /**
     * Becomes true only when all three libraries load; read and written under mLoadLock.
     */
    private static       boolean mHasLoaded = false;
    private static String mLibraryPath = "";

    public static boolean loadAllLibraries() {
        synchronized (mLoadLock) {
            // All three loads run even if an earlier one fails, and after any failure the next
            // call tries all three again.
            if (!mHasLoaded) {
                boolean loadLibraryStatus1 = loadLibrary("ImSDK");
                Log.w(TAG, "load library ImSDK " + loadLibraryStatus1);

                boolean loadLibraryStatus2 = loadLibrary("liteavsdk");
                Log.w(TAG, "load library liteavsdk " + loadLibraryStatus2);

                boolean loadLibraryStatus3 = loadLibrary("tuikitengineroom");
                Log.w(TAG, "load library tuikitengineroom " + loadLibraryStatus3);

                mHasLoaded = loadLibraryStatus1 && loadLibraryStatus2 && loadLibraryStatus3;
            }

            return mHasLoaded;
        }
    }

    public static boolean loadLibrary(String libraryName) {
        try {
            Log.w(TAG, "load library " + libraryName + " from system path ");
            System.loadLibrary(libraryName);
            return true;
        } catch (Error error) {
            Log.w(TAG, "load library : " + error.toString());
            return loadLibrary(mLibraryPath, libraryName);
        } catch (Exception exception) {
            Log.w(TAG, "load library : " + exception.toString());
            return loadLibrary(mLibraryPath, libraryName);
        }
    }

    public static boolean loadLibrary(String path, String libraryName) {
        boolean isLoadSuccessful = false;
        try {
            // With an empty or null path nothing is tried and false is returned.
            if (!TextUtils.isEmpty(path)) {
                Log.w(TAG, "load library " + libraryName + " from path " + path);
                // For example, path "/data/libs" and name "ImSDK" load "/data/libs/libImSDK.so".
                System.load(path + "/lib" + libraryName + ".so");
                isLoadSuccessful = true;
            }
        } catch (Error error) {
            Log.w(TAG, "load library : " + error.toString());
        } catch (Exception exception) {
            Log.w(TAG, "load library : " + exception.toString());
        }
        return isLoadSuccessful;
    }

    public static String getLibraryPath() {
        return mLibraryPath;
    }

    public static void setLibraryPath(final String path) {
        Log.w(TAG, "setLibraryPath " + path);
        mLibraryPath = path;
    }
}

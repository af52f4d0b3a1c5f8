/*
 * Reports whether the caller runs on the main thread by comparing loopers.
 */
package app.media;

import android.os.Looper;

public class ThreadUtils {

   public static boolean isMainThread() {

       return Looper.getMainLooper() == Looper.myLooper();
   }

}

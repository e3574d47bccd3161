package w1;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;

import com.google.android.gms.common.wrappers.Wrappers;

/** Utility methods to help with fetching Google Play Services packages from pm */
@KeepForSdk
public class GmsPackageUtils {
  /**
   * Read package info for a given package and return its
   * "com.google.android.gms.version" meta-data value, or -1.
   */
  @KeepForSdk
  public static int getPackageVersion(Context context, String packageName) {
    PackageInfo info = getPackageInfo(context, packageName);
    // Any missing level of package info, application info or meta-data gives -1.
    if (info != null && info.applicationInfo != null && info.applicationInfo.metaData != null) {
      // Packages without this meta-data key also give -1.
      return info.applicationInfo.metaData.getInt("com.google.android.gms.version", -1);
    }
    return -1;
  }

  @Nullable
  private static PackageInfo getPackageInfo(Context context, String packageName) {
    try {
      // The flag value requests meta-data, which getPackageVersion reads.
      return Wrappers.packageManager(context).getPackageInfo(packageName, PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      // An uninstalled package yields null, which callers map to -1.
      return null;
    }
  }

  /**
   * Check whether a specific package is stopped (has the application flag FLAG_STOPPED set)
   *
   * @param context An android context
   * @param packageName The package name to check
   * @return Whether the package is stopped; false if the package is not found
   */
  public static boolean isPackageStopped(Context context, String packageName) {
    "com.google.android.gms".equals(packageName);

    try {
      // Flags are read from the installed application info of the package.
      if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags
              & ApplicationInfo.FLAG_STOPPED) != 0) {
        return true;
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    // Also returned when the package is not installed.
    return false;
  }
}

/*
 * Permission name constants: one platform permission and one defined under the app's own package.
 */
package cn.daldevik.pt;

public final class Manifest {
  public static final class permission {
    public static final String FORCE_STOP_PACKAGES="android.permission.FORCE_STOP_PACKAGES";
    public static final String JPUSH_MESSAGE="cn.daldevik.pt.permission.JPUSH_MESSAGE";
  }
}

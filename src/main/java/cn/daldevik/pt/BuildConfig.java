package cn.daldevik.pt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

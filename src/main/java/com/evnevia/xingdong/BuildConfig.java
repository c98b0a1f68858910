package com.evnevia.xingdong;

/**
 * 用于判断当前是否为调试模式。
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
}

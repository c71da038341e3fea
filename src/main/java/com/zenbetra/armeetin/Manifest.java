/*
 * Declares the app's custom push-message permission name as a constant.
 */
package com.zenbetra.armeetin;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zenbetra.armeetin.permission.JPUSH_MESSAGE";
  }
}

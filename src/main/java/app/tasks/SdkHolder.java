/*
 * Holds one SyncDispatcher created at construction; the delete and export tasks read its helper
 * through the controller field.
 */
package app.tasks;

import app.analytics.sync.SyncDispatcher;

public class SdkHolder {

  public static final String TAG = "j";

  public final SyncDispatcher controller;

  public SdkHolder() {
    this.controller = new SyncDispatcher();
  }
}

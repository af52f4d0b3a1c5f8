package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import app.api.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The Glide set-up that the annotation processor would generate for the app: Glide finds it by
 * name and its factory makes the {@link GlideRequests} that app.api.ImageLoader casts to.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

  GeneratedAppGlideModuleImpl(Context context) {
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // Glide uses only this module and doesn't also look for modules declared in the manifest.
    return false;
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @NonNull
  @Override
  com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // Every RequestManager that Glide builds is a GlideRequests, which is what lets the cast to it
    // hold.
    return GlideRequests::new;
  }
}

/*
 * Holds Glide image-request settings, with static factories that start from a fresh options object
 * that has one setting applied. Each instance override calls RequestOptions and casts the result
 * back to GlideOptions, so chained calls keep this type; the cast holds because the parent returns
 * either this object or a clone of it. Six factories that take no argument share one instance
 * each. Calls chained onto a shared instance act on a copy, so the shared instance keeps its
 * single setting for every later caller.
 */
package app.api;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Request options whose methods return {@code GlideOptions}, so they can be chained.
 * The shared transform instances are created lazily and locked with autoClone().
 */
public final class GlideOptions extends com.bumptech.glide.request.RequestOptions {
  /**
   * Each cache field starts null and is filled by its factory on first use. The factories check
   * and assign these fields with no locking.
   */
  public static GlideOptions fitCenterCache;
  public static GlideOptions centerInsideCache;
  public static GlideOptions centerCropCache;
  public static GlideOptions circleCropCache;
  public static GlideOptions noTransformCache;
  public static GlideOptions noAnimateCache;

  /**
   * The factories that take an argument build a new object on every call, so the caller may keep
   * changing the result.
   */
  public static GlideOptions bitmapTransform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    return new GlideOptions().transform(transformation);
  }

  /**
   * Example: a 400x200 source shown in a 100x100 target is scaled to 200x100 and the middle
   * 100x100 is kept.
   */
  public static GlideOptions centerCropTransform() {
    if (centerCropCache == null) {
      centerCropCache = new GlideOptions().centerCrop().autoClone();
    }
    return centerCropCache;
  }

  /**
   * Like fit center, except that it never upscales: a 50x50 source in a 100x100 target stays
   * 50x50, while 400x200 shrinks to 100x50.
   */
  public static GlideOptions centerInsideTransform() {
    if (centerInsideCache == null) {
      centerInsideCache = new GlideOptions().centerInside().autoClone();
    }
    return centerInsideCache;
  }

  /**
   * The image is cropped to a circle whose diameter is the smaller side of the target.
   */
  public static GlideOptions circleCropTransform() {
    if (circleCropCache == null) {
      circleCropCache = new GlideOptions().circleCrop().autoClone();
    }
    return circleCropCache;
  }

  /**
   * Sets the resource class the data is decoded into before it is transcoded.
   */
  public static GlideOptions decodeTypeOf(@NonNull Class<?> resourceClass) {
    return new GlideOptions().decode(resourceClass);
  }

  public static GlideOptions diskCacheStrategyOf(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return new GlideOptions().diskCacheStrategy(strategy);
  }

  public static GlideOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
    return new GlideOptions().downsample(strategy);
  }

  public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
    return new GlideOptions().encodeFormat(format);
  }

  /**
   * Quality is used only when bitmaps are compressed for the disk cache, and it must lie from 0 to
   * 100.
   */
  public static GlideOptions encodeQualityOf(@IntRange(from = 0, to = 100) int quality) {
    return new GlideOptions().encodeQuality(quality);
  }

  public static GlideOptions errorOf(@Nullable Drawable drawable) {
    return new GlideOptions().error(drawable);
  }

  /**
   * Example: a 400x200 source in a 100x100 target is scaled to 100x50, so the whole image fits,
   * and nothing is cropped.
   */
  public static GlideOptions fitCenterTransform() {
    if (fitCenterCache == null) {
      fitCenterCache = new GlideOptions().fitCenter().autoClone();
    }
    return fitCenterCache;
  }

  public static GlideOptions formatOf(@NonNull DecodeFormat format) {
    return new GlideOptions().format(format);
  }

  /**
   * Picks which frame of a video source to decode; the time may not be negative.
   */
  public static GlideOptions frameOf(@IntRange(from = 0) long frameTime) {
    return new GlideOptions().frame(frameTime);
  }

  /**
   * Turns off the transition, so the loaded image replaces the placeholder at once.
   */
  public static GlideOptions noAnimation() {
    if (noAnimateCache == null) {
      noAnimateCache = new GlideOptions().dontAnimate().autoClone();
    }
    return noAnimateCache;
  }

  /**
   * Clears any transformations, so the decoded image is used at its own shape.
   */
  public static GlideOptions noTransformation() {
    if (noTransformCache == null) {
      noTransformCache = new GlideOptions().dontTransform().autoClone();
    }
    return noTransformCache;
  }

  /**
   * Sets any typed Glide option. Its value must not be null and must match the option's type
   * parameter.
   */
  public static <T> GlideOptions option(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
    return new GlideOptions().set(option, value);
  }

  /**
   * One size is used for both sides: overrideOf(200) gives the same options as overrideOf(200,
   * 200).
   */
  public static GlideOptions overrideOf(int size) {
    return new GlideOptions().override(size);
  }

  public static GlideOptions overrideOf(int width, int height) {
    return new GlideOptions().override(width, height);
  }

  public static GlideOptions placeholderOf(@Nullable Drawable drawable) {
    return new GlideOptions().placeholder(drawable);
  }

  public static GlideOptions priorityOf(@NonNull Priority priority) {
    return new GlideOptions().priority(priority);
  }

  public static GlideOptions signatureOf(@NonNull com.bumptech.glide.load.Key signature) {
    return new GlideOptions().signature(signature);
  }

  /**
   * Scales the target size before loading: with 0.5, a 400x300 target loads at 200x150.
   */
  public static GlideOptions sizeMultiplierOf(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    return new GlideOptions().sizeMultiplier(sizeMultiplier);
  }

  /**
   * When true, the memory cache is neither read nor written for this load.
   */
  public static GlideOptions skipMemoryCacheOf(boolean skip) {
    return new GlideOptions().skipMemoryCache(skip);
  }

  public static GlideOptions timeoutOf(@IntRange(from = 0) int timeout) {
    return new GlideOptions().timeout(timeout);
  }

  /**
   * The int overloads take a drawable resource id and resolve it when it is needed. The Drawable
   * overloads use the given object as it is.
   */
  public static GlideOptions errorOf(@DrawableRes int resourceId) {
    return new GlideOptions().error(resourceId);
  }

  public static GlideOptions placeholderOf(@DrawableRes int resourceId) {
    return new GlideOptions().placeholder(resourceId);
  }

  /**
   * Copies only the settings that were set in the given options; every other setting here keeps
   * its current value.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
    return (GlideOptions) super.apply(options);
  }

  /**
   * Also locks the options. Each later change then goes to a fresh clone and leaves this object
   * unchanged.
   */
  @NonNull
  @Override
  public GlideOptions autoClone() {
    return (GlideOptions) super.autoClone();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions centerInside() {
    return (GlideOptions) super.centerInside();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions decode(@NonNull Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  /**
   * Keeps decoded bitmaps out of the hardware bitmap config, so their pixels can still be read or
   * drawn in software.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideOptions disallowHardwareConfig() {
    return (GlideOptions) super.disallowHardwareConfig();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions dontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (GlideOptions) super.encodeFormat(format);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
    return (GlideOptions) super.encodeQuality(quality);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  /**
   * Chooses the bitmap config: PREFER_RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888,
   * which halves the memory.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideOptions format(@NonNull DecodeFormat format) {
    return (GlideOptions) super.format(format);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions frame(@IntRange(from = 0) long frameTime) {
    return (GlideOptions) super.frame(frameTime);
  }

  /**
   * After locking, any change made without autoClone throws an IllegalStateException.
   */
  @NonNull
  @Override
  public GlideOptions lock() {
    return (GlideOptions) super.lock();
  }

  /**
   * With true, the load fails instead of fetching when the resource is not in a cache.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideOptions) super.onlyRetrieveFromCache(flag);
  }

  /**
   * Optional transforms are skipped for resource types that have no matching transformation, while
   * the required forms make such loads fail.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions optionalCircleCrop() {
    return (GlideOptions) super.optionalCircleCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions priority(@NonNull Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @NonNull
  @Override
  @CheckResult
  public <Y> GlideOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
    return (GlideOptions) super.set(option, value);
  }

  /**
   * The signature becomes part of the cache key, so changing it causes a new cache entry instead
   * of a stale hit.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
    return (GlideOptions) super.signature(signature);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions skipMemoryCache(boolean skip) {
    return (GlideOptions) super.skipMemoryCache(skip);
  }

  /**
   * The theme is used to resolve the drawable resource ids for the placeholder, error and fallback
   * images.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideOptions theme(@Nullable Resources.Theme theme) {
    return (GlideOptions) super.theme(theme);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions timeout(@IntRange(from = 0) int timeout) {
    return (GlideOptions) super.timeout(timeout);
  }

  @NonNull
  @Override
  @CheckResult
  @Deprecated
  @SafeVarargs
  public final GlideOptions transforms(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
    return (GlideOptions) super.transforms(transformations);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions useAnimationPool(boolean flag) {
    return (GlideOptions) super.useAnimationPool(flag);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  /**
   * Object.clone keeps the runtime class, so the copy is a GlideOptions and the cast holds.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideOptions clone() {
    return (GlideOptions) super.clone();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions error(@Nullable Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  /**
   * The fallback image is shown when the model is null, while the error image is shown when a load
   * fails.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideOptions fallback(@Nullable Drawable drawable) {
    return (GlideOptions) super.fallback(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions optionalTransform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    return (GlideOptions) super.optionalTransform(transformation);
  }

  /**
   * Loads at exactly this width and height in pixels, instead of the size measured from the
   * target.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions placeholder(@Nullable Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions error(@DrawableRes int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions fallback(@DrawableRes int resourceId) {
    return (GlideOptions) super.fallback(resourceId);
  }

  /**
   * Typed form for resource classes other than Bitmap; it is skipped for a resource of any other
   * class.
   */
  @NonNull
  @Override
  @CheckResult
  public <Y> GlideOptions optionalTransform(
      @NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
    return (GlideOptions) super.optionalTransform(resourceClass, transformation);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions override(int size) {
    return (GlideOptions) super.override(size);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions placeholder(@DrawableRes int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  /**
   * The transformations run one after another in the given order, for example a center crop and
   * then a rounded-corner step on its output.
   */
  @NonNull
  @Override
  @CheckResult
  @SafeVarargs
  public final GlideOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
    return (GlideOptions) super.transform(transformations);
  }

  /**
   * Registers a required transformation for one resource class, so a load of that class with no
   * matching transformation fails.
   */
  @NonNull
  @Override
  @CheckResult
  public <Y> GlideOptions transform(
      @NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
    return (GlideOptions) super.transform(resourceClass, transformation);
  }
}

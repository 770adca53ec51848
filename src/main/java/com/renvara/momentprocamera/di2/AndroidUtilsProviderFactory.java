/*
 * Dagger factory for BuildInformation: get() and provideInstance both end in
 * proxyProvideAndroidUtils, which asks the DeviceInfoProvider for its device info on every call
 * and stops with a Preconditions.checkNotNull failure if that is null, so nothing is cached here.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.base.utils.android.BuildInformation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidUtilsProviderFactory implements Factory<BuildInformation> {
  /**
   * Module whose getDeviceInfo supplies each returned value.
   */
  private final DeviceInfoProvider module;

  public AndroidUtilsProviderFactory(DeviceInfoProvider module) {
    this.module = module;
  }

  @Override
  public BuildInformation get() {
    return provideInstance(module);
  }

  public static AndroidUtilsProviderFactory create(DeviceInfoProvider module) {
    return new AndroidUtilsProviderFactory(module);
  }

  /**
   * Static path that lets callers get a value without building a factory object.
   */
  public static BuildInformation provideInstance(DeviceInfoProvider module) {
    return proxyProvideAndroidUtils(module);
  }

  /** Proxies {@link DeviceInfoProvider#getDeviceInfo()}, rejecting a null result. */
  public static BuildInformation proxyProvideAndroidUtils(DeviceInfoProvider instance) {
    BuildInformation info = instance.getDeviceInfo();
    Preconditions.checkNotNull(info, "Cannot return null from a non-@Nullable @Provides method");
    return info;
  }
}

/*
 * Supplies a DeviceCapabilitiesManager by passing the CameraManager obtained from its provider to
 * CameraModule.provideDeviceCapabilitiesManager. get() goes through provideFromProvider to
 * provideChecked, which calls the module and throws if it returns null; no instance is kept
 * between calls.
 */
package com.renvara.momentprocamera.di3;

import android.hardware.camera2.CameraManager;

import com.renvara.momentprocamera.business.helpers.DeviceCapabilitiesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CameraHelperFactory implements Factory<DeviceCapabilitiesManager> {
    private final CameraModule module;
    private final Provider<CameraManager> cameraManagerProvider;

    public CameraHelperFactory(CameraModule module, Provider<CameraManager> cameraManagerProvider) {
        this.module = module;
        this.cameraManagerProvider = cameraManagerProvider;
    }

    @Override
    public DeviceCapabilitiesManager get() {
        return provideFromProvider(module, cameraManagerProvider);
    }

    public static CameraHelperFactory create(CameraModule module, Provider<CameraManager> cameraManagerProvider) {
        return new CameraHelperFactory(module, cameraManagerProvider);
    }

    public static DeviceCapabilitiesManager provideFromProvider(CameraModule module, Provider<CameraManager> cameraManagerProvider) {
        // The CameraManager is fetched on every call, so the provider decides whether it is shared
        // or new.
        return provideChecked(module, cameraManagerProvider.get());
    }

    public static DeviceCapabilitiesManager provideChecked(CameraModule module, CameraManager cameraManager) {
        DeviceCapabilitiesManager deviceCapabilitiesManager = module.provideDeviceCapabilitiesManager(cameraManager);
        // Turns a null module result into a NullPointerException at this point.
        Preconditions.checkNotNull(deviceCapabilitiesManager, "Cannot return null from a non-@Nullable @Provides method");
        return deviceCapabilitiesManager;
    }
}

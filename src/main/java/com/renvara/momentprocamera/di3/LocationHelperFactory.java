package com.renvara.momentprocamera.di3;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.renvara.momentprocamera.business.helpers.LocationHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies LocationHelper from CameraModule using a FusedLocationProviderClient taken from the provider on each call.
 * Nothing is cached here.
 */
public final class LocationHelperFactory implements Factory<LocationHelper> {
    private final CameraModule module;
    private final Provider<FusedLocationProviderClient> locationClientProvider;

    public LocationHelperFactory(CameraModule module, Provider<FusedLocationProviderClient> locationClientProvider) {
        this.module = module;
        this.locationClientProvider = locationClientProvider;
    }

    @Override
    public LocationHelper get() {
        return provideFromProvider(module, locationClientProvider);
    }

    public static LocationHelperFactory create(CameraModule module, Provider<FusedLocationProviderClient> locationClientProvider) {
        return new LocationHelperFactory(module, locationClientProvider);
    }

    public static LocationHelper provideFromProvider(CameraModule module, Provider<FusedLocationProviderClient> locationClientProvider) {
        return provideChecked(module, locationClientProvider.get());
    }

    /**
     * Takes an already resolved FusedLocationProviderClient, so callers holding one need no Provider. A null result throws
     * NullPointerException instead of being returned.
     */
    public static LocationHelper provideChecked(CameraModule module, FusedLocationProviderClient locationClient) {
        LocationHelper locationHelper = module.provideLocationHelper(locationClient);
        Preconditions.checkNotNull(locationHelper, "Cannot return null from a non-@Nullable @Provides method");
        return locationHelper;
    }
}

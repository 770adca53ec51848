package com.renvara.momentprocamera.di3;

import com.google.android.gms.location.b_2;
import com.renvara.momentprocamera.business.helpers.LocationHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies LocationHelper from CameraModule using a b_2 taken from the provider on each call.
 * Nothing is cached here.
 */
public final class LocationHelperFactory implements Factory<LocationHelper> {
    private final CameraModule module;
    private final Provider<b_2> locationClientProvider;

    public LocationHelperFactory(CameraModule module, Provider<b_2> locationClientProvider) {
        this.module = module;
        this.locationClientProvider = locationClientProvider;
    }

    @Override
    public LocationHelper get() {
        return provideFromProvider(module, locationClientProvider);
    }

    public static LocationHelperFactory create(CameraModule module, Provider<b_2> locationClientProvider) {
        return new LocationHelperFactory(module, locationClientProvider);
    }

    public static LocationHelper provideFromProvider(CameraModule module, Provider<b_2> locationClientProvider) {
        return provideChecked(module, locationClientProvider.get());
    }

    /**
     * Takes an already resolved b_2, so callers holding one need no Provider. A null result throws
     * NullPointerException instead of being returned.
     */
    public static LocationHelper provideChecked(CameraModule module, b_2 locationClient) {
        LocationHelper locationHelper = module.provideLocationHelper(locationClient);
        Preconditions.checkNotNull(locationHelper, "Cannot return null from a non-@Nullable @Provides method");
        return locationHelper;
    }
}

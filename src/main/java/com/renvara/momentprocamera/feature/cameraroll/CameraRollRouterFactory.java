/*
 * Hands out the camera roll's router fragment as a Dagger Factory, reaching the module's
 * provideRouter through provideInstance and proxyProvideRouter.
 */
package com.renvara.momentprocamera.feature.cameraroll;

import com.renvara.momentprocamera.base.presentation.BaseFragment;

import dagger.internal.Preconditions;

/**
 * Supplies the fragment returned by the module's provideRouter. Nothing is kept, so each get()
 * asks the module again.
 */
public final class CameraRollRouterFactory implements dagger.internal.Factory<BaseFragment>
{
    private final CameraRollPresenterFactory module;


    public CameraRollRouterFactory(CameraRollPresenterFactory module)
    {
        this.module = module;
    }


    @Override
    public BaseFragment get()
    {
        return provideInstance(module);
    }


    public static CameraRollRouterFactory create(CameraRollPresenterFactory module)
    {
        return new CameraRollRouterFactory(module);
    }


    public static BaseFragment provideInstance(CameraRollPresenterFactory module)
    {
        return proxyProvideRouter(module);
    }


    /**
     * The module's result goes through checkNotNull, so a null fragment becomes a
     * NullPointerException carrying the message below instead of reaching the caller.
     */
    public static BaseFragment proxyProvideRouter(CameraRollPresenterFactory instance)
    {
        return Preconditions.checkNotNull(instance.provideRouter(),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}

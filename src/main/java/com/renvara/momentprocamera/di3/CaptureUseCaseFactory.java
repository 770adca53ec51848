/*
 * Supplies an UpdateDeviceKnowledgeBaseUseCase by handing a FirebaseDatabaseWrapper, a
 * DeviceKnowledgeBaseRepository and a Context to
 * CameraModule.provideUpdateDeviceKnowledgeBaseUseCase. It holds the module and one provider per
 * dependency, all final and set once in the constructor. get() passes them to provideFromProvider,
 * which resolves the three providers in argument order, and provideChecked makes the module call
 * and rejects a null result. No instance is cached, so each get() repeats the three lookups and
 * the module call.
 */
package com.renvara.momentprocamera.di3;

import android.content.Context;

import com.renvara.momentprocamera.business.usecases.config.UpdateDeviceKnowledgeBaseUseCase;
import com.renvara.momentprocamera.persistence.repository.DeviceKnowledgeBaseRepository;
import com.renvara.momentprocamera.persistence.store.FirebaseDatabaseWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CaptureUseCaseFactory implements Factory<UpdateDeviceKnowledgeBaseUseCase> {
    private final CameraModule module;
    /**
     * Yields the database wrapper, which is passed first to the module.
     */
    private final Provider<FirebaseDatabaseWrapper> firebaseDatabaseWrapperProvider;
    /**
     * Yields the repository, which is passed second.
     */
    private final Provider<DeviceKnowledgeBaseRepository> deviceKnowledgeBaseRepositoryProvider;
    /**
     * Yields the Context, which is passed last and requested after the other two.
     */
    private final Provider<Context> contextProvider;

    public CaptureUseCaseFactory(CameraModule module, Provider<FirebaseDatabaseWrapper> firebaseDatabaseWrapperProvider,
                                 Provider<DeviceKnowledgeBaseRepository> deviceKnowledgeBaseRepositoryProvider,
                                 Provider<Context> contextProvider) {
        this.module = module;
        this.firebaseDatabaseWrapperProvider = firebaseDatabaseWrapperProvider;
        this.deviceKnowledgeBaseRepositoryProvider = deviceKnowledgeBaseRepositoryProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public UpdateDeviceKnowledgeBaseUseCase get() {
        return provideFromProvider(module, firebaseDatabaseWrapperProvider, deviceKnowledgeBaseRepositoryProvider, contextProvider);
    }

    public static CaptureUseCaseFactory create(CameraModule module,
                                               Provider<FirebaseDatabaseWrapper> firebaseDatabaseWrapperProvider,
                                               Provider<DeviceKnowledgeBaseRepository> deviceKnowledgeBaseRepositoryProvider,
                                               Provider<Context> contextProvider) {
        return new CaptureUseCaseFactory(module, firebaseDatabaseWrapperProvider, deviceKnowledgeBaseRepositoryProvider, contextProvider);
    }

    public static UpdateDeviceKnowledgeBaseUseCase provideFromProvider(CameraModule module,
                                                                        Provider<FirebaseDatabaseWrapper> firebaseDatabaseWrapperProvider,
                                                                        Provider<DeviceKnowledgeBaseRepository> deviceKnowledgeBaseRepositoryProvider,
                                                                        Provider<Context> contextProvider) {
        // The order is wrapper, repository, context; if an earlier lookup throws, the later
        // providers are not asked.
        return provideChecked(module, firebaseDatabaseWrapperProvider.get(), deviceKnowledgeBaseRepositoryProvider.get(), contextProvider.get());
    }

    /**
     * Takes the three dependencies already resolved, for callers that need no Provider; the module
     * receives them in the order given here.
     */
    public static UpdateDeviceKnowledgeBaseUseCase provideChecked(CameraModule module,
                                                                   FirebaseDatabaseWrapper firebaseDatabaseWrapper,
                                                                   DeviceKnowledgeBaseRepository deviceKnowledgeBaseRepository,
                                                                   Context context) {
        UpdateDeviceKnowledgeBaseUseCase updateDeviceKnowledgeBaseUseCase = module.provideUpdateDeviceKnowledgeBaseUseCase(firebaseDatabaseWrapper, deviceKnowledgeBaseRepository, context);
        // Throws NullPointerException rather than returning null to the caller.
        Preconditions.checkNotNull(updateDeviceKnowledgeBaseUseCase, "Cannot return null from a non-@Nullable @Provides method");
        return updateDeviceKnowledgeBaseUseCase;
    }
}

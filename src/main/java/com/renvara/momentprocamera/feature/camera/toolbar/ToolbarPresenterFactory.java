/*
 * Supplies a toolbar BasePresenter through Dagger's Factory interface. The constructor and create
 * only store a module object and five providers; nothing is resolved until get(). Each get() runs
 * provideInstance, which pulls one value from every provider. It then runs
 * proxyProvideToolbarPresenter, which hands those values to the module's createPresenter and
 * rejects a null result.
 */
package com.renvara.momentprocamera.feature.camera.toolbar;

import com.renvara.momentprocamera.base.presentation.BasePresenter;
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase;
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase;
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase;
import com.renvara.momentprocamera.analytics.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ToolbarPresenterFactory implements Factory<BasePresenter> {
	/**
	 * The object whose createPresenter builds the presenter; it is called again on every get().
	 */
	private final CameraPreviewHeaderPanelPresenterFactory module;

	/**
	 * The providers stay unresolved, so each get() asks every provider afresh.
	 */
	private final Provider<ActionCameraUseCase> actionCameraUseCaseProvider;

	private final Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider;

	private final Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider;

	private final Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider;

	private final Provider<AnalyticsTracker> analyticsTrackerProvider;

	/**
	 * Stores its arguments without checks; a null provider only surfaces when get() dereferences
	 * it.
	 */
	public ToolbarPresenterFactory(CameraPreviewHeaderPanelPresenterFactory module, Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
								   Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider, Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
								   Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider, Provider<AnalyticsTracker> analyticsTrackerProvider) {
		this.module = module;
		this.actionCameraUseCaseProvider = actionCameraUseCaseProvider;
		this.getCameraSettingsUseCaseProvider = getCameraSettingsUseCaseProvider;
		this.orientationChangeUseCaseProvider = orientationChangeUseCaseProvider;
		this.nextDualLensModeUseCaseProvider = nextDualLensModeUseCaseProvider;
		this.analyticsTrackerProvider = analyticsTrackerProvider;
	}

	/**
	 * Delegates to the static provideInstance with the stored fields, so get() and a direct static
	 * call build the presenter the same way.
	 */
	@Override
	public BasePresenter get() {
		return provideInstance(module, actionCameraUseCaseProvider, getCameraSettingsUseCaseProvider, orientationChangeUseCaseProvider, nextDualLensModeUseCaseProvider, analyticsTrackerProvider);
	}

	/**
	 * Static alternative to the constructor that wraps the same arguments in a new factory.
	 */
	public static ToolbarPresenterFactory create(CameraPreviewHeaderPanelPresenterFactory module, Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
											Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider, Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
											Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider, Provider<AnalyticsTracker> analyticsTrackerProvider) {
		return new ToolbarPresenterFactory(module, actionCameraUseCaseProvider, getCameraSettingsUseCaseProvider, orientationChangeUseCaseProvider, nextDualLensModeUseCaseProvider, analyticsTrackerProvider);
	}

	/**
	 * Resolves the providers left to right before createPresenter runs, so an exception from any
	 * provider stops the build.
	 */
	public static BasePresenter provideInstance(CameraPreviewHeaderPanelPresenterFactory module, Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
												Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider, Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
												Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider, Provider<AnalyticsTracker> analyticsTrackerProvider) {
		return proxyProvideToolbarPresenter(module, actionCameraUseCaseProvider.get(), getCameraSettingsUseCaseProvider.get(), orientationChangeUseCaseProvider.get(), nextDualLensModeUseCaseProvider.get(), analyticsTrackerProvider.get());
	}

	/**
	 * Arguments bind by position: eventUseCase carries the NextDualLensModeUseCase and
	 * settingsEventSource carries the AnalyticsTracker.
	 */
	public static BasePresenter proxyProvideToolbarPresenter(CameraPreviewHeaderPanelPresenterFactory instance, ActionCameraUseCase actionCameraUseCase, GetCameraSettingsUseCase settingsUseCase, OrientationChangeUseCase orientationChangeUseCase, NextDualLensModeUseCase eventUseCase, AnalyticsTracker settingsEventSource) {
		// Dagger's checkNotNull throws NullPointerException with this message if createPresenter
		// returns null, so get() never returns null.
		return Preconditions.checkNotNull(instance.createPresenter(actionCameraUseCase, settingsUseCase, orientationChangeUseCase, eventUseCase, settingsEventSource), "Cannot return null from a non-@Nullable @Provides method");
	}
}

/*
 * Builds the app's object graph and hands it out to the application, its activities and its
 * fragments. Builder.build() fills in default modules, requiring only a SystemServiceProvider, and
 * the constructor runs initialize, which creates every shared provider in dependency order.
 * initialize(MomentApplication) gives the application a dispatching injector and the user
 * preferences repository. When an activity or fragment reaches a dispatching injector, its class
 * is looked up in a fifteen-entry map, a fresh subcomponent builder is seeded with the instance
 * and built, and the subcomponent injects a presenter or base fragment. The subcomponents are
 * inner classes that read the outer fields directly, so they all share one set of cached objects
 * per component.
 */
package com.renvara.momentprocamera.di2;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;

import androidx.fragment.app.Fragment;

import com.renvara.base.utils.android.BuildInformation;
import com.renvara.momentprocamera.MomentApplication;
import com.renvara.momentprocamera.MomentApplicationMembersInjector;
import com.renvara.momentprocamera.analytics.AnalyticsFactory;
import com.renvara.momentprocamera.analytics.AnalyticsTracker;
import com.renvara.momentprocamera.modules.analytics.AnalyticsTrackerFactory;
import com.renvara.momentprocamera.base.presentation.AndroidInjectorMembersInjector;
import com.renvara.momentprocamera.base.presentation.BaseActivityMembersInjector;
import com.renvara.momentprocamera.base.presentation.BaseFragment;
import com.renvara.momentprocamera.base.presentation.BaseFragmentMembersInjector;
import com.renvara.momentprocamera.base.presentation.BasePresenter;
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager;
import com.renvara.momentprocamera.business.helpers.DeviceRotationManager;
import com.renvara.momentprocamera.business.helpers.LocationHelper;
import com.renvara.momentprocamera.business.helpers.video.GenericPurposeVideoRecorder;
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase;
import com.renvara.momentprocamera.business.usecases.CameraCapabilitiesUseCase;
import com.renvara.momentprocamera.business.usecases.CaptureTakenUseCase;
import com.renvara.momentprocamera.business.usecases.DeleteMediaUseCase;
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase;
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase;
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase;
import com.renvara.momentprocamera.business.usecases.ResetSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.SwitchCameraModeUseCase;
import com.renvara.momentprocamera.business.usecases.VideoTakenUseCase;
import com.renvara.momentprocamera.business.usecases.config.UpdateDeviceKnowledgeBaseUseCase;
import com.renvara.momentprocamera.persistence.DataSourceFactory;
import com.renvara.momentprocamera.persistence.DbStorageFactory;
import com.renvara.momentprocamera.persistence.CameraSettingsRepositoryFactory;
import com.renvara.momentprocamera.persistence.DeviceKnowledgeBaseRepositoryFactory;
import com.renvara.momentprocamera.di.RepositoryModule;
import com.renvara.momentprocamera.persistence.UserPreferencesRepositoryFactory;
import com.renvara.momentprocamera.di3.ActionCameraControllerFactory;
import com.renvara.momentprocamera.modules.ActionCameraUseCaseFactory;
import com.renvara.momentprocamera.modules.AudioMeterFactory;
import com.renvara.momentprocamera.modules.CameraCapabilitiesUseCaseFactory;
import com.renvara.momentprocamera.di3.CameraHelperFactory;
import com.renvara.momentprocamera.di3.CameraModule;
import com.renvara.momentprocamera.di3.CameraSessionFactory;
import com.renvara.momentprocamera.di3.CameraSettingsControllerFactory;
import com.renvara.momentprocamera.di3.CameraUseCaseFactory;
import com.renvara.momentprocamera.modules.CaptureTakenUseCaseFactory;
import com.renvara.momentprocamera.di3.CaptureUseCaseFactory;
import com.renvara.momentprocamera.modules.DeleteMediaUseCaseFactory;
import com.renvara.momentprocamera.modules.DeviceCameraManagerFactory;
import com.renvara.momentprocamera.di3.ExposureUseCaseFactory;
import com.renvara.momentprocamera.di3.FocusUseCaseFactory;
import com.renvara.momentprocamera.di3.LocationHelperFactory;
import com.renvara.momentprocamera.di3.OrientationChangeUseCaseFactory;
import com.renvara.momentprocamera.modules.ResizeRendererFactory;
import com.renvara.momentprocamera.di3.SensorHelperFactory;
import com.renvara.momentprocamera.di3.SetCameraSettingsUseCaseFactory;
import com.renvara.momentprocamera.di3.SettingsUseCaseFactory;
import com.renvara.momentprocamera.di3.ThirdPartyClientFactory;
import com.renvara.momentprocamera.di3.VideoEncoderFactory;
import com.renvara.momentprocamera.di3.VideoRecorderFactory;
import com.renvara.momentprocamera.modules.VideoTakenUseCaseFactory;
import com.renvara.momentprocamera.modules.WaveformRendererFactory;
import com.renvara.momentprocamera.modules.WaveformRsHelperFactory;
import com.renvara.momentprocamera.feature.MainActivity;
import com.renvara.momentprocamera.feature.camera.CameraCoordinatorFactory;
import com.renvara.momentprocamera.feature.camera.CameraFragmentMembersInjector;
import com.renvara.momentprocamera.feature.camera.CameraPresenterFactory;
import com.renvara.momentprocamera.feature.camera.CameraViewFactory;
import com.renvara.momentprocamera.feature.camera.CameraViewFragment;
import com.renvara.momentprocamera.feature.camera.CameraControlPanelFragmentFactory;
import com.renvara.momentprocamera.feature.camera.CameraPreviewFragmentFactory;
import com.renvara.momentprocamera.feature.camera.CameraPreviewHeaderPanelFragmentFactory;
import com.renvara.momentprocamera.feature.camera.controlpanel.CameraControlPanelFragment;
import com.renvara.momentprocamera.feature.camera.controlpanel.CameraControlPanelPresenterFactory;
import com.renvara.momentprocamera.feature.camera.controlpanel.ControlPanelPresenterFactory;
import com.renvara.momentprocamera.feature.camera.controlpanel.WaveformRsHelper;
import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewFragment;
import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewPresenterFactory;
import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewRsHelper;
import com.renvara.momentprocamera.feature.camera.preview.PreviewPresenterFactory;
import com.renvara.momentprocamera.feature.camera.toolbar.CameraPreviewHeaderPanelFragment;
import com.renvara.momentprocamera.feature.camera.toolbar.CameraPreviewHeaderPanelPresenterFactory;
import com.renvara.momentprocamera.feature.camera.toolbar.ToolbarPresenterFactory;
import com.renvara.momentprocamera.feature.cameraroll.CameraRollPresenterFactory;
import com.renvara.momentprocamera.feature.cameraroll.CameraRollPhotoViewerPresenterFactory;
import com.renvara.momentprocamera.feature.cameraroll.CameraRollRouterFactory;
import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollActivity;
import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollPhotoViewerFragment;
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureActivity;
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureFactory;
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureFragment;
import com.renvara.momentprocamera.feature.emailcapture.EmailCapturePresenterFactory;
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureRouterFactory;
import com.renvara.momentprocamera.feature.settings.SettingsActivity;
import com.renvara.momentprocamera.feature.settings.SettingsFragment;
import com.renvara.momentprocamera.feature.settings.SettingsModule;
import com.renvara.momentprocamera.feature.settings.SettingsPresenterFactory;
import com.renvara.momentprocamera.feature.settings.SettingsRouterFactory;
import com.renvara.momentprocamera.feature.splash.SplashActivity;
import com.renvara.momentprocamera.feature.splash.SplashFragment;
import com.renvara.momentprocamera.feature.splash.SplashModule;
import com.renvara.momentprocamera.feature.splash.SplashPresenterFactory;
import com.renvara.momentprocamera.feature.splash.SplashRouterFactory;
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesActivity;
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesFragment;
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesModule;
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesPresenterFactory;
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesRouterFactory;
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository;
import com.renvara.momentprocamera.persistence.repository.DeviceKnowledgeBaseRepository;
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

/**
 * The application-level injection graph. Providers wrapped in DoubleCheck give one instance for
 * the whole life of this component, and the fragment and activity subcomponents below read those
 * fields directly. The fields named ...Factory hold bare factories that are passed on without
 * caching.
 */
public final class AppComponentImpl implements AppComponent {
  /**
   * Each of the fifteen ...InjectorFactory providers declared here returns a new subcomponent
   * builder on every get(). Every injected activity or fragment therefore gets its own
   * subcomponent and its own cached presenter or base fragment. activityInjectorMap keys them by
   * class.
   */
  private Provider<MainActivitySubcomponent.Builder> mainActivityInjectorFactory;

  private Provider<CameraFragmentSubcomponent.Builder> cameraFragmentInjectorFactory;

  private Provider<EmailCaptureActivitySubcomponent.Builder> emailCaptureActivityInjectorFactory;

  private Provider<EmailCaptureFragmentSubcomponent.Builder>
      emailCaptureFragmentInjectorFactory;

  private Provider<SupportedFeaturesActivitySubcomponent.Builder>
      supportedFeaturesActivityInjectorFactory;

  private Provider<SupportedFeaturesFragmentSubcomponent.Builder>
      supportedFeaturesFragmentInjectorFactory;

  private Provider<CameraControlPanelFragmentSubcomponent.Builder>
      cameraControlPanelFragmentInjectorFactory;

  private Provider<CameraPreviewHeaderPanelFragmentSubcomponent.Builder>
      cameraPreviewHeaderPanelFragmentInjectorFactory;

  private Provider<CameraPreviewFragmentSubcomponent.Builder>
      cameraPreviewFragmentInjectorFactory;

  private Provider<CameraRollActivitySubcomponent.Builder>
      cameraRollActivityInjectorFactory;

  private Provider<CameraRollPhotoViewerFragmentSubcomponent.Builder>
      cameraRollPhotoViewerFragmentInjectorFactory;

  private Provider<SettingsActivitySubcomponent.Builder>
      settingsActivityInjectorFactory;

  private Provider<SettingsFragmentSubcomponent.Builder>
      settingsFragmentInjectorFactory;

  private Provider<SplashActivitySubcomponent.Builder>
      splashActivityInjectorFactory;

  private Provider<SplashFragmentSubcomponent.Builder>
      splashFragmentInjectorFactory;

  /**
   * Cached Context made from the SystemServiceProvider. The DB storage factory, analytics tracker,
   * storage helper factory and knowledge-base update use case all take it, so initialize must
   * assign it before any of them.
   */
  private Provider<Context> contextProvider;

  /**
   * Not wrapped in DoubleCheck. The three repositories built on it (user preferences, camera
   * settings, device knowledge base) are each wrapped in DoubleCheck instead, so caching happens
   * one level up.
   */
  private DbStorageFactory dbStorageFactory;

  /**
   * Passed to the storage, camera, presenter and application injections below.
   */
  private Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  /**
   * One tracker for the component's life. BaseActivityMembersInjector puts it into every activity,
   * and it is also given to the control panel, header panel, preview, photo viewer and settings
   * presenters.
   */
  private Provider<AnalyticsTracker> analyticsTrackerProvider;

  /**
   * Built on dbStorageFactory and passed to both the get and the set camera settings use cases, so
   * reads and writes go through the same repository object.
   */
  private Provider<CameraSettingsRepository>
      cameraSettingsRepositoryProvider;

  /**
   * Read by the set, capabilities, capture-taken, reset and dual-lens use cases, by the device
   * camera manager and by several presenters. initialize must therefore create it before any of
   * these.
   */
  private Provider<GetCameraSettingsUseCase>
      getCameraSettingsUseCaseProvider;

  private Provider<SetCameraSettingsUseCase>
      setCameraSettingsUseCaseProvider;

  private Provider<ActionCameraUseCase> actionCameraUseCaseProvider;

  /**
   * The system CameraManager, obtained through the SystemServiceProvider and cached. Only
   * deviceCameraManagerProvider and deviceCapabilitiesManagerFactory read it.
   */
  private Provider<CameraManager> cameraManagerProvider;

  private Provider<CameraCapabilitiesUseCase>
      cameraCapabilitiesUseCaseProvider;

  private Provider<CaptureTakenUseCase> captureTakenUseCaseProvider;

  /**
   * A CameraSessionFactory (it makes the StorageHelper), kept bare so it can be passed to several
   * consumers as a provider.
   */
  private CameraSessionFactory storageHelperFactory;

  /**
   * Cached recorder built on storageHelperFactory and user preferences. Both
   * deviceCameraManagerProvider and audioMeterFactory receive this same provider, so whatever they
   * build works with one recorder object.
   */
  private Provider<GenericPurposeVideoRecorder>
      genericPurposeVideoRecorderProvider;

  /**
   * Shared by the camera, control panel and preview presenters, so all three act on one manager
   * instance for the component's life.
   */
  private Provider<DeviceCameraManager> deviceCameraManagerProvider;

  private Provider<SensorManager> sensorManagerProvider;

  /**
   * Shared by deviceRotationManagerProvider and by the camera, control panel, header panel and
   * preview presenters, so orientation state reaches all of them through one object.
   */
  private Provider<OrientationChangeUseCase>
      orientationChangeUseCaseProvider;

  private Provider<DeviceRotationManager>
      deviceRotationManagerProvider;

  private Provider<PhotoTakenUseCase> photoTakenUseCaseProvider;

  /**
   * Not wrapped in DoubleCheck, unlike the recorder provider it is built from.
   */
  private AudioMeterFactory audioMeterFactory;

  private Provider<DeviceKnowledgeBaseRepository>
      deviceKnowledgeBaseRepositoryProvider;

  private Provider<ResetSettingsUseCase> resetSettingsUseCaseProvider;

  private Provider<SwitchCameraModeUseCase>
      switchCameraModeUseCaseProvider;

  private Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider;

  /**
   * Built from the repository module alone. Only the knowledge-base update use case reads it.
   */
  private DataSourceFactory dataSourceFactory;

  private Provider<UpdateDeviceKnowledgeBaseUseCase>
      updateDeviceKnowledgeBaseUseCaseProvider;

  private Provider<VideoTakenUseCase> videoTakenUseCaseProvider;

  /**
   * Fused location client from the SystemServiceProvider, cached. Its only reader is
   * locationHelperProvider.
   */
  private Provider<com.google.android.gms.location.FusedLocationProviderClient> locationClientProvider;

  private Provider<LocationHelper> locationHelperProvider;

  /**
   * A VideoEncoderFactory made from the camera module alone and passed without caching to the
   * preview presenter, its only reader.
   */
  private VideoEncoderFactory glPreviewRendererFactory;

  /**
   * A ThirdPartyClientFactory kept only so that waveformRendererFactory can be built from it. It
   * is not wrapped in DoubleCheck.
   */
  private ThirdPartyClientFactory resizeRendererFactory;

  private WaveformRendererFactory waveformRendererFactory;

  private Provider<WaveformRsHelper> waveformRsHelperProvider;

  /**
   * Cached, built by ResizeRendererFactory from the camera module alone. Only the preview
   * presenter reads it.
   */
  private Provider<CameraPreviewRsHelper> cameraPreviewRsHelperProvider;

  /**
   * Cached and built on storageHelperFactory. The photo viewer presenter is its only reader.
   */
  private Provider<DeleteMediaUseCase> deleteMediaUseCaseProvider;

  /**
   * Cached BuildInformation made from the DeviceInfoProvider that Builder.build() always creates.
   */
  private Provider<BuildInformation> buildInformationProvider;

  private CameraHelperFactory deviceCapabilitiesManagerFactory;

  private CameraUseCaseFactory supportedFeaturesUseCaseFactory;

  /**
   * Private, so the only way in is builder().build(). By that point build() has filled the default
   * modules and checked the SystemServiceProvider, and initialize reads all of them.
   */
  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns an empty Builder. systemServiceProvider(...) must be called on it before build(), or
   * build() throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Makes a new dispatching injector on each call, over a freshly built class map and an empty
   * string-keyed map. Lookups therefore match only the classes listed in activityInjectorMap.
   */
  private DispatchingAndroidInjector<Activity> activityInjector() {
    return DispatchingAndroidInjector_Factory.newInstance(activityInjectorMap(), Collections.emptyMap());
  }

  // Injector factories for every activity and fragment, shared by all dispatching injectors.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> activityInjectorMap() {
    // The size hint 15 matches the fifteen put calls. Each raw (Provider) cast lets a provider of
    // one specific builder type go into a map typed for AndroidInjector.Factory providers, which
    // generic invariance would otherwise reject. A class left out of this map cannot be injected
    // by any dispatching injector built here, whether it is an activity or a fragment.
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(15)
        .put(MainActivity.class, (Provider) mainActivityInjectorFactory)
        .put(CameraViewFragment.class, (Provider) cameraFragmentInjectorFactory)
        .put(EmailCaptureActivity.class, (Provider) emailCaptureActivityInjectorFactory)
        .put(EmailCaptureFragment.class, (Provider) emailCaptureFragmentInjectorFactory)
        .put(SupportedFeaturesActivity.class, (Provider) supportedFeaturesActivityInjectorFactory)
        .put(
            SupportedFeaturesFragment.class,
            (Provider) supportedFeaturesFragmentInjectorFactory)
        .put(
            CameraControlPanelFragment.class,
            (Provider) cameraControlPanelFragmentInjectorFactory)
        .put(
            CameraPreviewHeaderPanelFragment.class,
            (Provider) cameraPreviewHeaderPanelFragmentInjectorFactory)
        .put(CameraPreviewFragment.class, (Provider) cameraPreviewFragmentInjectorFactory)
        .put(CameraRollActivity.class, (Provider) cameraRollActivityInjectorFactory)
        .put(
            CameraRollPhotoViewerFragment.class,
            (Provider) cameraRollPhotoViewerFragmentInjectorFactory)
        .put(SettingsActivity.class, (Provider) settingsActivityInjectorFactory)
        .put(SettingsFragment.class, (Provider) settingsFragmentInjectorFactory)
        .put(SplashActivity.class, (Provider) splashActivityInjectorFactory)
        .put(SplashFragment.class, (Provider) splashFragmentInjectorFactory)
        .build();
  }

  /**
   * Assigns every field in dependency order. Each create(...) call receives the provider objects
   * held in the fields at that moment, so a field must be set before any later line passes it on.
   * Moving a line above its inputs would hand a null provider to that factory. The fifteen builder
   * providers come first because they depend on nothing.
   */
  @SuppressWarnings("unchecked")
  private void initialize(Builder builder) {
    // Anonymous providers with no caching: each get() makes a new builder. As an inner-class
    // instance, that builder and the subcomponent it builds reach this component's fields
    // directly.
    this.mainActivityInjectorFactory = new Provider<MainActivitySubcomponent.Builder>() {
      @Override
      public MainActivitySubcomponent.Builder get() {
        return new MainActivitySubcomponentBuilder();
      }
    };
    // The injector for CameraViewFragment returns a CameraFragmentSubcomponentBuilder. That
    // builder's impl supplies the camera presenter and the three child fragments.
    this.cameraFragmentInjectorFactory = new Provider<CameraFragmentSubcomponent.Builder>() {
      @Override
      public CameraFragmentSubcomponent.Builder get() {
        return new CameraFragmentSubcomponentBuilder();
      }
    };
    this.emailCaptureActivityInjectorFactory = new Provider<EmailCaptureActivitySubcomponent.Builder>() {
      @Override
      public EmailCaptureActivitySubcomponent.Builder get() {
        return new EmailCaptureActivitySubcomponentBuilder();
      }
    };
    this.emailCaptureFragmentInjectorFactory = new Provider<EmailCaptureFragmentSubcomponent.Builder>() {
      @Override
      public EmailCaptureFragmentSubcomponent.Builder get() {
        return new EmailCaptureFragmentSubcomponentBuilder();
      }
    };
    this.supportedFeaturesActivityInjectorFactory = new Provider<SupportedFeaturesActivitySubcomponent.Builder>() {
      @Override
      public SupportedFeaturesActivitySubcomponent.Builder get() {
        return new SupportedFeaturesActivitySubcomponentBuilder();
      }
    };
    this.supportedFeaturesFragmentInjectorFactory = new Provider<SupportedFeaturesFragmentSubcomponent.Builder>() {
      @Override
      public SupportedFeaturesFragmentSubcomponent.Builder get() {
        return new SupportedFeaturesFragmentSubcomponentBuilder();
      }
    };
    this.cameraControlPanelFragmentInjectorFactory = new Provider<CameraControlPanelFragmentSubcomponent.Builder>() {
      @Override
      public CameraControlPanelFragmentSubcomponent.Builder get() {
        return new CameraControlPanelFragmentSubcomponentBuilder();
      }
    };
    this.cameraPreviewHeaderPanelFragmentInjectorFactory = new Provider<CameraPreviewHeaderPanelFragmentSubcomponent.Builder>() {
      @Override
      public CameraPreviewHeaderPanelFragmentSubcomponent.Builder get() {
        return new CameraPreviewHeaderPanelFragmentSubcomponentBuilder();
      }
    };
    this.cameraPreviewFragmentInjectorFactory = new Provider<CameraPreviewFragmentSubcomponent.Builder>() {
      @Override
      public CameraPreviewFragmentSubcomponent.Builder get() {
        return new CameraPreviewFragmentSubcomponentBuilder();
      }
    };
    this.cameraRollActivityInjectorFactory = new Provider<CameraRollActivitySubcomponent.Builder>() {
      @Override
      public CameraRollActivitySubcomponent.Builder get() {
        return new CameraRollActivitySubcomponentBuilder();
      }
    };
    this.cameraRollPhotoViewerFragmentInjectorFactory = new Provider<CameraRollPhotoViewerFragmentSubcomponent.Builder>() {
      @Override
      public CameraRollPhotoViewerFragmentSubcomponent.Builder get() {
        return new CameraRollPhotoViewerFragmentSubcomponentBuilder();
      }
    };
    this.settingsActivityInjectorFactory = new Provider<SettingsActivitySubcomponent.Builder>() {
      @Override
      public SettingsActivitySubcomponent.Builder get() {
        return new SettingsActivitySubcomponentBuilder();
      }
    };
    this.settingsFragmentInjectorFactory = new Provider<SettingsFragmentSubcomponent.Builder>() {
      @Override
      public SettingsFragmentSubcomponent.Builder get() {
        return new SettingsFragmentSubcomponentBuilder();
      }
    };
    this.splashActivityInjectorFactory = new Provider<SplashActivitySubcomponent.Builder>() {
      @Override
      public SplashActivitySubcomponent.Builder get() {
        return new SplashActivitySubcomponentBuilder();
      }
    };
    this.splashFragmentInjectorFactory = new Provider<SplashFragmentSubcomponent.Builder>() {
      @Override
      public SplashFragmentSubcomponent.Builder get() {
        return new SplashFragmentSubcomponentBuilder();
      }
    };
    // The context and every system service in this method come from builder.systemServiceProvider,
    // which build() has already checked for null.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.systemServiceProvider));
    // Kept bare. The repositories built on it in the following lines are the cached objects.
    this.dbStorageFactory = DbStorageFactory.create(builder.repositoryModule, contextProvider);
    this.userPreferencesRepositoryProvider = DoubleCheck.provider(UserPreferencesRepositoryFactory.create(builder.repositoryModule, dbStorageFactory));
    this.analyticsTrackerProvider = DoubleCheck.provider(AnalyticsTrackerFactory.create(builder.analyticsFactory, contextProvider));
    this.cameraSettingsRepositoryProvider = DoubleCheck.provider(CameraSettingsRepositoryFactory.create(builder.repositoryModule, dbStorageFactory));
    // The get use case comes first because the set use case on the next line takes it together
    // with the same camera settings repository.
    this.getCameraSettingsUseCaseProvider = DoubleCheck.provider(SettingsUseCaseFactory.create(builder.cameraModule, cameraSettingsRepositoryProvider));
    this.setCameraSettingsUseCaseProvider = DoubleCheck.provider(SetCameraSettingsUseCaseFactory.create(builder.cameraModule, getCameraSettingsUseCaseProvider, cameraSettingsRepositoryProvider));
    // The action camera use case depends only on the set use case, so it must follow that line.
    // The capabilities and reset use cases and the device camera manager take it in turn.
    this.actionCameraUseCaseProvider = DoubleCheck.provider(ActionCameraUseCaseFactory.create(builder.cameraModule, setCameraSettingsUseCaseProvider));
    this.cameraManagerProvider = DoubleCheck.provider(CameraManagerFactory.create(builder.systemServiceProvider));
    // Reads the get use case and user preferences. It must precede deviceCameraManagerProvider,
    // which takes it as an input.
    this.cameraCapabilitiesUseCaseProvider = DoubleCheck.provider(CameraCapabilitiesUseCaseFactory.create(builder.cameraModule, getCameraSettingsUseCaseProvider, userPreferencesRepositoryProvider));
    this.captureTakenUseCaseProvider = DoubleCheck.provider(CaptureTakenUseCaseFactory.create(builder.cameraModule, getCameraSettingsUseCaseProvider));
    // Created after the context and user preferences providers it reads, and before the recorder,
    // the device camera manager, the delete-media use case and the photo viewer presenter, which
    // all take it.
    this.storageHelperFactory = CameraSessionFactory.create(builder.cameraModule, contextProvider, userPreferencesRepositoryProvider);
    // The recorder must exist before deviceCameraManagerProvider and audioMeterFactory, which both
    // receive it.
    this.genericPurposeVideoRecorderProvider = DoubleCheck.provider(VideoRecorderFactory.create(builder.cameraModule, storageHelperFactory, userPreferencesRepositoryProvider));
    // All eight of its inputs are assigned on earlier lines. Moving any of them below this line
    // would pass a null provider into the manager's factory.
    this.deviceCameraManagerProvider = DoubleCheck.provider(DeviceCameraManagerFactory.create(builder.cameraModule, cameraManagerProvider, cameraCapabilitiesUseCaseProvider, captureTakenUseCaseProvider, actionCameraUseCaseProvider, getCameraSettingsUseCaseProvider, storageHelperFactory, userPreferencesRepositoryProvider, genericPurposeVideoRecorderProvider));
    this.sensorManagerProvider = DoubleCheck.provider(SensorManagerFactory.create(builder.systemServiceProvider));
    // Built from the camera module alone. It must precede deviceRotationManagerProvider on the
    // next line, which combines it with the SensorManager.
    this.orientationChangeUseCaseProvider = DoubleCheck.provider(OrientationChangeUseCaseFactory.create(builder.cameraModule));
    this.deviceRotationManagerProvider = DoubleCheck.provider(SensorHelperFactory.create(builder.cameraModule, sensorManagerProvider, orientationChangeUseCaseProvider));
    // photoTakenUseCaseProvider comes from FocusUseCaseFactory and the camera module alone. The
    // camera, control panel and preview presenters share it.
    this.photoTakenUseCaseProvider = DoubleCheck.provider(FocusUseCaseFactory.create(builder.cameraModule));
    // The camera presenter later receives this AudioMeterFactory.
    this.audioMeterFactory = AudioMeterFactory.create(builder.cameraModule, genericPurposeVideoRecorderProvider);
    // The third repository on dbStorageFactory. The camera presenter and the knowledge-base update
    // use case read it.
    this.deviceKnowledgeBaseRepositoryProvider = DoubleCheck.provider(DeviceKnowledgeBaseRepositoryFactory.create(builder.repositoryModule, dbStorageFactory));
    // resetSettingsUseCaseProvider combines the action camera and get-settings use cases. It must
    // come before switchCameraModeUseCaseProvider on the next line, which takes it with the set
    // use case.
    this.resetSettingsUseCaseProvider = DoubleCheck.provider(ActionCameraControllerFactory.create(builder.cameraModule, actionCameraUseCaseProvider, getCameraSettingsUseCaseProvider));
    this.switchCameraModeUseCaseProvider = DoubleCheck.provider(CameraSettingsControllerFactory.create(builder.cameraModule, setCameraSettingsUseCaseProvider, resetSettingsUseCaseProvider));
    // The dual-lens use case reads only the get-settings use case. The control panel, header panel
    // and preview presenters take it.
    this.nextDualLensModeUseCaseProvider = DoubleCheck.provider(ExposureUseCaseFactory.create(builder.cameraModule, getCameraSettingsUseCaseProvider));
    this.dataSourceFactory = DataSourceFactory.create(builder.repositoryModule);
    // The knowledge-base update use case reads dataSourceFactory, the knowledge-base repository
    // and the context. Being cached, the control panel and splash presenters receive the same
    // instance.
    this.updateDeviceKnowledgeBaseUseCaseProvider = DoubleCheck.provider(CaptureUseCaseFactory.create(builder.cameraModule, dataSourceFactory, deviceKnowledgeBaseRepositoryProvider, contextProvider));
    this.videoTakenUseCaseProvider = DoubleCheck.provider(VideoTakenUseCaseFactory.create(builder.cameraModule));
    this.locationClientProvider = DoubleCheck.provider(LocationClientFactory.create(builder.systemServiceProvider));
    // The location helper is cached and read only by the preview presenter.
    this.locationHelperProvider = DoubleCheck.provider(LocationHelperFactory.create(builder.cameraModule, locationClientProvider));
    this.glPreviewRendererFactory = VideoEncoderFactory.create(builder.cameraModule);
    this.resizeRendererFactory = ThirdPartyClientFactory.create(builder.cameraModule);
    // The waveform renderer takes resizeRendererFactory from the line above. The renderer
    // is not cached, but the helper built from it on the next line is.
    this.waveformRendererFactory = WaveformRendererFactory.create(builder.cameraModule, resizeRendererFactory);
    this.waveformRsHelperProvider = DoubleCheck.provider(WaveformRsHelperFactory.create(builder.cameraModule, waveformRendererFactory));
    this.cameraPreviewRsHelperProvider = DoubleCheck.provider(ResizeRendererFactory.create(builder.cameraModule));
    this.deleteMediaUseCaseProvider = DoubleCheck.provider(DeleteMediaUseCaseFactory.create(builder.cameraModule, storageHelperFactory));
    // The Builder has no setter for deviceInfoProvider, so build() always supplies a new
    // DeviceInfoProvider and this line never receives null.
    this.buildInformationProvider = DoubleCheck.provider(AndroidUtilsProviderFactory.create(builder.deviceInfoProvider));
    // deviceCapabilitiesManagerFactory and supportedFeaturesUseCaseFactory stay uncached. They are
    // read only by the splash presenter.
    this.deviceCapabilitiesManagerFactory = CameraHelperFactory.create(builder.cameraModule, cameraManagerProvider);
    this.supportedFeaturesUseCaseFactory = CameraUseCaseFactory.create(builder.cameraModule, deviceCapabilitiesManagerFactory);
  }

  /**
   * Sets the two application members this component provides and returns the same instance it was
   * given.
   */
  private MomentApplication injectApplication(MomentApplication instance) {
    // A new dispatching injector is built here, over the same class map and builder providers that
    // every activity's fragment injector uses.
    MomentApplicationMembersInjector.injectActivityInjector(instance, activityInjector());
    // get() on the cached provider, so the application holds the same repository object that the
    // presenters and camera helpers later receive.
    MomentApplicationMembersInjector.injectUserPreferencesRepository(instance, userPreferencesRepositoryProvider.get());
    return instance;
  }

  /**
   * The only public injection method on this component. Until it runs, this component has not set
   * the application's activity injector or user preferences repository.
   */
  @Override
  public void initialize(MomentApplication app) {
    injectApplication(app);
  }

  /**
   * Builder for one MainActivity injection. seedInstance must run before build(), and build()
   * supplies a CameraViewFactory module.
   */
  private final class MainActivitySubcomponentBuilder extends MainActivitySubcomponent.Builder {
    private CameraViewFactory module;

    private MainActivity activity;

    @Override
    public MainActivitySubcomponent build() {
      // Nothing else in this component assigns module, so build() always uses a fresh
      // CameraViewFactory.
      if (module == null) {
        this.module = new CameraViewFactory();
      }
      // Throws IllegalStateException if seedInstance was never called, so a subcomponent is never
      // made without its activity.
      Preconditions.checkBuilderRequirement(activity, MainActivity.class);
      return new MainActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MainActivity _activity) {
      // A null activity is rejected here with a NullPointerException rather than later at build
      // time.
      Preconditions.checkNotNull(_activity);
      this.activity = (MainActivity) _activity;
    }
  }

  /**
   * Builder for the CameraViewFragment subcomponent. It also takes a new CameraViewFactory as its
   * module, and that one module object feeds the presenter and the three child fragment providers.
   */
  private final class CameraFragmentSubcomponentBuilder extends CameraFragmentSubcomponent.Builder {
    private CameraViewFactory module;

    private CameraViewFragment fragment;

    @Override
    public CameraFragmentSubcomponent build() {
      if (module == null) {
        this.module = new CameraViewFactory();
      }
      // Fails with IllegalStateException when no fragment was seeded.
      Preconditions.checkBuilderRequirement(fragment, CameraViewFragment.class);
      return new CameraFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CameraViewFragment _fragment) {
      Preconditions.checkNotNull(_fragment);
      this.fragment = (CameraViewFragment) _fragment;
    }
  }

  /**
   * Builder for SplashFragment. Like the SplashActivity builder below it, it creates its own
   * SplashModule rather than sharing one.
   */
  private final class SplashFragmentSubcomponentBuilder extends SplashFragmentSubcomponent.Builder {
    private SplashModule module;

    private SplashFragment fragment;

    @Override
    public SplashFragmentSubcomponent build() {
      if (module == null) {
        this.module = new SplashModule();
      }
      // Requires the fragment seeded before build(), as every builder here does.
      Preconditions.checkBuilderRequirement(fragment, SplashFragment.class);
      return new SplashFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SplashFragment _fragment) {
      Preconditions.checkNotNull(_fragment);
      this.fragment = (SplashFragment) _fragment;
    }
  }

  /**
   * Builder for SplashActivity. It makes a separate SplashModule from the one the splash fragment
   * builder makes.
   */
  private final class SplashActivitySubcomponentBuilder extends SplashActivitySubcomponent.Builder {
    private SplashModule module;

    private SplashActivity activity;

    @Override
    public SplashActivitySubcomponent build() {
      if (module == null) {
        this.module = new SplashModule();
      }
      Preconditions.checkBuilderRequirement(activity, SplashActivity.class);
      return new SplashActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SplashActivity _activity) {
      Preconditions.checkNotNull(_activity);
      this.activity = (SplashActivity) _activity;
    }
  }

  /**
   * Builder for SettingsFragment. It defaults to a new SettingsModule, which the settings
   * presenter factory then receives.
   */
  private final class SettingsFragmentSubcomponentBuilder extends SettingsFragmentSubcomponent.Builder {
    private SettingsModule module;

    private SettingsFragment fragment;

    @Override
    public SettingsFragmentSubcomponent build() {
      if (module == null) {
        this.module = new SettingsModule();
      }
      Preconditions.checkBuilderRequirement(fragment, SettingsFragment.class);
      return new SettingsFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SettingsFragment _fragment) {
      Preconditions.checkNotNull(_fragment);
      this.fragment = (SettingsFragment) _fragment;
    }
  }

  /**
   * Builder for SettingsActivity. It defaults to its own SettingsModule, which the router factory
   * uses to make the activity's base fragment.
   */
  private final class SettingsActivitySubcomponentBuilder extends SettingsActivitySubcomponent.Builder {
    private SettingsModule module;

    private SettingsActivity activity;

    @Override
    public SettingsActivitySubcomponent build() {
      if (module == null) {
        this.module = new SettingsModule();
      }
      Preconditions.checkBuilderRequirement(activity, SettingsActivity.class);
      return new SettingsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SettingsActivity _activity) {
      Preconditions.checkNotNull(_activity);
      this.activity = (SettingsActivity) _activity;
    }
  }

  /**
   * Builder for CameraRollPhotoViewerFragment. Its default module is a CameraRollPresenterFactory
   * instance, which the photo viewer presenter factory takes.
   */
  private final class CameraRollPhotoViewerFragmentSubcomponentBuilder extends CameraRollPhotoViewerFragmentSubcomponent.Builder {
    private CameraRollPresenterFactory module;

    private CameraRollPhotoViewerFragment fragment;

    @Override
    public CameraRollPhotoViewerFragmentSubcomponent build() {
      if (module == null) {
        this.module = new CameraRollPresenterFactory();
      }
      Preconditions.checkBuilderRequirement(fragment, CameraRollPhotoViewerFragment.class);
      return new CameraRollPhotoViewerFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CameraRollPhotoViewerFragment _fragment) {
      Preconditions.checkNotNull(_fragment);
      this.fragment = (CameraRollPhotoViewerFragment) _fragment;
    }
  }

  /**
   * Builder for CameraRollActivity. It uses a separate CameraRollPresenterFactory instance as its
   * module, passed to the camera roll router factory.
   */
  private final class CameraRollActivitySubcomponentBuilder extends CameraRollActivitySubcomponent.Builder {
    private CameraRollPresenterFactory module;

    private CameraRollActivity activity;

    @Override
    public CameraRollActivitySubcomponent build() {
      if (module == null) {
        this.module = new CameraRollPresenterFactory();
      }
      Preconditions.checkBuilderRequirement(activity, CameraRollActivity.class);
      return new CameraRollActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CameraRollActivity _activity) {
      Preconditions.checkNotNull(_activity);
      this.activity = (CameraRollActivity) _activity;
    }
  }

  /**
   * Builder for CameraPreviewFragment. Its module is a CameraPreviewPresenterFactory, later passed
   * as the first argument to the preview presenter factory.
   */
  private final class CameraPreviewFragmentSubcomponentBuilder extends CameraPreviewFragmentSubcomponent.Builder {
    private CameraPreviewPresenterFactory module;

    private CameraPreviewFragment fragment;

    @Override
    public CameraPreviewFragmentSubcomponent build() {
      if (module == null) {
        this.module = new CameraPreviewPresenterFactory();
      }
      Preconditions.checkBuilderRequirement(fragment, CameraPreviewFragment.class);
      return new CameraPreviewFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CameraPreviewFragment _fragment) {
      Preconditions.checkNotNull(_fragment);
      this.fragment = (CameraPreviewFragment) _fragment;
    }
  }

  /**
   * Builder for CameraPreviewHeaderPanelFragment. Its module is a
   * CameraPreviewHeaderPanelPresenterFactory, passed to the toolbar presenter factory.
   */
  private final class CameraPreviewHeaderPanelFragmentSubcomponentBuilder extends CameraPreviewHeaderPanelFragmentSubcomponent.Builder {
    private CameraPreviewHeaderPanelPresenterFactory module;

    private CameraPreviewHeaderPanelFragment fragment;

    @Override
    public CameraPreviewHeaderPanelFragmentSubcomponent build() {
      if (module == null) {
        this.module = new CameraPreviewHeaderPanelPresenterFactory();
      }
      Preconditions.checkBuilderRequirement(fragment, CameraPreviewHeaderPanelFragment.class);
      return new CameraPreviewHeaderPanelFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CameraPreviewHeaderPanelFragment _fragment) {
      Preconditions.checkNotNull(_fragment);
      this.fragment = (CameraPreviewHeaderPanelFragment) _fragment;
    }
  }

  /**
   * Builder for CameraControlPanelFragment. Its module is a CameraControlPanelPresenterFactory,
   * passed to the control panel presenter factory.
   */
  private final class CameraControlPanelFragmentSubcomponentBuilder extends CameraControlPanelFragmentSubcomponent.Builder {
    private CameraControlPanelPresenterFactory module;

    private CameraControlPanelFragment fragment;

    @Override
    public CameraControlPanelFragmentSubcomponent build() {
      if (module == null) {
        this.module = new CameraControlPanelPresenterFactory();
      }
      Preconditions.checkBuilderRequirement(fragment, CameraControlPanelFragment.class);
      return new CameraControlPanelFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CameraControlPanelFragment _fragment) {
      Preconditions.checkNotNull(_fragment);
      this.fragment = (CameraControlPanelFragment) _fragment;
    }
  }

  /**
   * Builder for SupportedFeaturesFragment. It creates its own SupportedFeaturesModule.
   */
  private final class SupportedFeaturesFragmentSubcomponentBuilder extends SupportedFeaturesFragmentSubcomponent.Builder {
    private SupportedFeaturesModule module;

    private SupportedFeaturesFragment fragment;

    @Override
    public SupportedFeaturesFragmentSubcomponent build() {
      if (module == null) {
        this.module = new SupportedFeaturesModule();
      }
      Preconditions.checkBuilderRequirement(fragment, SupportedFeaturesFragment.class);
      return new SupportedFeaturesFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SupportedFeaturesFragment _fragment) {
      Preconditions.checkNotNull(_fragment);
      this.fragment = (SupportedFeaturesFragment) _fragment;
    }
  }

  /**
   * Builder for SupportedFeaturesActivity, with a separate SupportedFeaturesModule of its own.
   */
  private final class SupportedFeaturesActivitySubcomponentBuilder extends SupportedFeaturesActivitySubcomponent.Builder {
    private SupportedFeaturesModule module;

    private SupportedFeaturesActivity activity;

    @Override
    public SupportedFeaturesActivitySubcomponent build() {
      if (module == null) {
        this.module = new SupportedFeaturesModule();
      }
      Preconditions.checkBuilderRequirement(activity, SupportedFeaturesActivity.class);
      return new SupportedFeaturesActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SupportedFeaturesActivity _activity) {
      Preconditions.checkNotNull(_activity);
      this.activity = (SupportedFeaturesActivity) _activity;
    }
  }

  /**
   * Builder for EmailCaptureFragment. Its module is a new EmailCaptureFactory, passed to the email
   * capture presenter factory.
   */
  private final class EmailCaptureFragmentSubcomponentBuilder extends EmailCaptureFragmentSubcomponent.Builder {
    private EmailCaptureFactory module;

    private EmailCaptureFragment fragment;

    @Override
    public EmailCaptureFragmentSubcomponent build() {
      if (module == null) {
        this.module = new EmailCaptureFactory();
      }
      Preconditions.checkBuilderRequirement(fragment, EmailCaptureFragment.class);
      return new EmailCaptureFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(EmailCaptureFragment _fragment) {
      Preconditions.checkNotNull(_fragment);
      this.fragment = (EmailCaptureFragment) _fragment;
    }
  }

  /**
   * Builder for EmailCaptureActivity. Its module is an EmailCaptureFactory used by the email
   * capture router factory.
   */
  private final class EmailCaptureActivitySubcomponentBuilder extends EmailCaptureActivitySubcomponent.Builder {
    private EmailCaptureFactory module;

    private EmailCaptureActivity activity;

    @Override
    public EmailCaptureActivitySubcomponent build() {
      if (module == null) {
        this.module = new EmailCaptureFactory();
      }
      Preconditions.checkBuilderRequirement(activity, EmailCaptureActivity.class);
      return new EmailCaptureActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(EmailCaptureActivity _activity) {
      Preconditions.checkNotNull(_activity);
      this.activity = (EmailCaptureActivity) _activity;
    }
  }

  /**
   * Holds one cached base fragment per subcomponent. A new subcomponent is built for each
   * MainActivity injection, so each injected activity gets its own base fragment while sharing the
   * app-level analytics tracker.
   */
  private final class MainActivitySubcomponentImpl implements MainActivitySubcomponent {
    private Provider<BaseFragment> baseFragmentProvider;

    private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder _builder) {

      initialize(_builder);
    }

    /**
     * Uses the app-level class map rather than a map of its own. Fragments hosted in this activity
     * are therefore injected by the top-level fragment subcomponents and see none of this
     * subcomponent's objects.
     */
    private DispatchingAndroidInjector<Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newInstance(activityInjectorMap(), Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final MainActivitySubcomponentBuilder _builder) {
      // DoubleCheck makes repeated get() calls within this one subcomponent return the same base
      // fragment.
      this.baseFragmentProvider = DoubleCheck.provider(CameraCoordinatorFactory.create(_builder.module));
    }

    @Override
    public void inject(MainActivity arg0) {
      injectActivity(arg0);
    }

    /**
     * Sets the fragment injector, then the base fragment, then the analytics tracker, and returns
     * the same activity it was given.
     */
    private MainActivity injectActivity(MainActivity instance) {
      AndroidInjectorMembersInjector.injectAndroidInjector(instance, fragmentInjector());
      BaseActivityMembersInjector.injectBaseFragment(instance, baseFragmentProvider.get());
      BaseActivityMembersInjector.injectAnalyticsTracker(instance, analyticsTrackerProvider.get());
      return instance;
    }
  }

  /**
   * Builds the camera presenter from its module plus eleven app-level inputs, and three child
   * fragments. Each of these four objects is cached only within this subcomponent.
   */
  private final class CameraFragmentSubcomponentImpl implements CameraFragmentSubcomponent {
    private Provider<BasePresenter> basePresenterProvider;

    private Provider<CameraPreviewFragment> cameraPreviewFragmentProvider;

    private Provider<CameraPreviewHeaderPanelFragment> cameraPreviewHeaderPanelFragmentProvider;

    private Provider<CameraControlPanelFragment> cameraControlPanelFragmentProvider;

    private CameraFragmentSubcomponentImpl(CameraFragmentSubcomponentBuilder _builder) {
      initialize(_builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CameraFragmentSubcomponentBuilder _builder) {
      // Among its inputs only audioMeterFactory is uncached. The rest are the component-wide
      // cached providers also used by the other camera presenters.
      this.basePresenterProvider = DoubleCheck.provider(CameraPresenterFactory.create(_builder.module, actionCameraUseCaseProvider, deviceCameraManagerProvider, setCameraSettingsUseCaseProvider, getCameraSettingsUseCaseProvider, deviceRotationManagerProvider, orientationChangeUseCaseProvider, photoTakenUseCaseProvider, audioMeterFactory, userPreferencesRepositoryProvider, deviceKnowledgeBaseRepositoryProvider, switchCameraModeUseCaseProvider));
      // The child fragments come from the same module as the presenter. Their own presenters are
      // set through their own entries in activityInjectorMap, not here.
      this.cameraPreviewFragmentProvider = DoubleCheck.provider(CameraPreviewFragmentFactory.create(_builder.module));
      this.cameraPreviewHeaderPanelFragmentProvider = DoubleCheck.provider(CameraPreviewHeaderPanelFragmentFactory.create(_builder.module));
      this.cameraControlPanelFragmentProvider = DoubleCheck.provider(CameraControlPanelFragmentFactory.create(_builder.module));
    }

    @Override
    public void inject(CameraViewFragment arg0) {
      injectFragment(arg0);
    }

    /**
     * Injects the presenter first, then the preview, header panel and control panel fragments. A
     * second injection through the same subcomponent would reuse the same four objects.
     */
    private CameraViewFragment injectFragment(CameraViewFragment instance) {
      BaseFragmentMembersInjector.injectPresenter(instance, basePresenterProvider.get());
      CameraFragmentMembersInjector.injectPreviewFragment(instance, cameraPreviewFragmentProvider.get());
      CameraFragmentMembersInjector.injectHeaderPanelFragment(instance, cameraPreviewHeaderPanelFragmentProvider.get());
      CameraFragmentMembersInjector.injectControlPanelFragment(instance, cameraControlPanelFragmentProvider.get());
      return instance;
    }
  }

  /**
   * Activity subcomponent for email capture. It caches the router-built base fragment and takes
   * the tracker from the application level.
   */
  private final class EmailCaptureActivitySubcomponentImpl implements EmailCaptureActivitySubcomponent {
    private Provider<BaseFragment> baseFragmentProvider;

    private EmailCaptureActivitySubcomponentImpl(EmailCaptureActivitySubcomponentBuilder _builder) {

      initialize(_builder);
    }

    /**
     * Same app-level class map as every other injector here, so the email capture fragment is
     * reached through its own top-level entry.
     */
    private DispatchingAndroidInjector<Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newInstance(activityInjectorMap(), Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final EmailCaptureActivitySubcomponentBuilder _builder) {
      // The base fragment comes from EmailCaptureRouterFactory and the builder's
      // EmailCaptureFactory module.
      this.baseFragmentProvider = DoubleCheck.provider(EmailCaptureRouterFactory.create(_builder.module));
    }

    @Override
    public void inject(EmailCaptureActivity arg0) {
      injectActivity(arg0);
    }

    /**
     * Same three-step activity injection as MainActivity: fragment injector, base fragment,
     * analytics tracker.
     */
    private EmailCaptureActivity injectActivity(EmailCaptureActivity instance) {
      AndroidInjectorMembersInjector.injectAndroidInjector(instance, fragmentInjector());
      BaseActivityMembersInjector.injectBaseFragment(instance, baseFragmentProvider.get());
      BaseActivityMembersInjector.injectAnalyticsTracker(instance, analyticsTrackerProvider.get());
      return instance;
    }
  }

  /**
   * Fragment subcomponent whose presenter depends only on its module and takes no app-level
   * providers.
   */
  private final class EmailCaptureFragmentSubcomponentImpl implements EmailCaptureFragmentSubcomponent {
    private Provider<BasePresenter> basePresenterProvider;

    private EmailCaptureFragmentSubcomponentImpl(EmailCaptureFragmentSubcomponentBuilder _builder) {

      initialize(_builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final EmailCaptureFragmentSubcomponentBuilder _builder) {
      this.basePresenterProvider = DoubleCheck.provider(EmailCapturePresenterFactory.create(_builder.module));
    }

    @Override
    public void inject(EmailCaptureFragment arg0) {
      injectFragment(arg0);
    }

    /**
     * Sets the one presenter, cached for this subcomponent's life.
     */
    private EmailCaptureFragment injectFragment(EmailCaptureFragment instance) {
      BaseFragmentMembersInjector.injectPresenter(instance, basePresenterProvider.get());
      return instance;
    }
  }

  /**
   * Activity subcomponent for supported features. Its base fragment comes from
   * SupportedFeaturesRouterFactory.
   */
  private final class SupportedFeaturesActivitySubcomponentImpl implements SupportedFeaturesActivitySubcomponent {
    private Provider<BaseFragment> baseFragmentProvider;

    private SupportedFeaturesActivitySubcomponentImpl(SupportedFeaturesActivitySubcomponentBuilder _builder) {

      initialize(_builder);
    }

    /**
     * Built from the app-level map, like the other activity injectors.
     */
    private DispatchingAndroidInjector<Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newInstance(activityInjectorMap(), Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SupportedFeaturesActivitySubcomponentBuilder _builder) {
      this.baseFragmentProvider = DoubleCheck.provider(SupportedFeaturesRouterFactory.create(_builder.module));
    }

    @Override
    public void inject(SupportedFeaturesActivity arg0) {
      injectActivity(arg0);
    }

    /**
     * Sets the fragment injector, the router-built base fragment and the shared analytics tracker.
     */
    private SupportedFeaturesActivity injectActivity(SupportedFeaturesActivity instance) {
      AndroidInjectorMembersInjector.injectAndroidInjector(instance, fragmentInjector());
      BaseActivityMembersInjector.injectBaseFragment(instance, baseFragmentProvider.get());
      BaseActivityMembersInjector.injectAnalyticsTracker(instance, analyticsTrackerProvider.get());
      return instance;
    }
  }

  /**
   * Fragment subcomponent whose presenter is built from SupportedFeaturesModule alone.
   */
  private final class SupportedFeaturesFragmentSubcomponentImpl implements SupportedFeaturesFragmentSubcomponent {
    private Provider<BasePresenter> basePresenterProvider;

    private SupportedFeaturesFragmentSubcomponentImpl(SupportedFeaturesFragmentSubcomponentBuilder _builder) {

      initialize(_builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SupportedFeaturesFragmentSubcomponentBuilder _builder) {
      this.basePresenterProvider = DoubleCheck.provider(SupportedFeaturesPresenterFactory.create(_builder.module));
    }

    @Override
    public void inject(SupportedFeaturesFragment arg0) {
      injectFragment(arg0);
    }

    private SupportedFeaturesFragment injectFragment(SupportedFeaturesFragment instance) {
      BaseFragmentMembersInjector.injectPresenter(instance, basePresenterProvider.get());
      return instance;
    }
  }

  /**
   * Control panel subcomponent. Its presenter receives its module plus eleven app-level inputs.
   */
  private final class CameraControlPanelFragmentSubcomponentImpl implements CameraControlPanelFragmentSubcomponent {
    private Provider<BasePresenter> basePresenterProvider;

    private CameraControlPanelFragmentSubcomponentImpl(CameraControlPanelFragmentSubcomponentBuilder _builder) {

      initialize(_builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CameraControlPanelFragmentSubcomponentBuilder _builder) {
      // Shares the device camera manager and the orientation and photo-taken use cases with the
      // camera presenter. It also gets the capture-taken, video-taken and knowledge-base update
      // use cases that the camera presenter does not.
      this.basePresenterProvider = DoubleCheck.provider(ControlPanelPresenterFactory.create(_builder.module, getCameraSettingsUseCaseProvider, actionCameraUseCaseProvider, nextDualLensModeUseCaseProvider, captureTakenUseCaseProvider, deviceCameraManagerProvider, orientationChangeUseCaseProvider, photoTakenUseCaseProvider, updateDeviceKnowledgeBaseUseCaseProvider, userPreferencesRepositoryProvider, analyticsTrackerProvider, videoTakenUseCaseProvider));
    }

    @Override
    public void inject(CameraControlPanelFragment arg0) {
      injectFragment(arg0);
    }

    private CameraControlPanelFragment injectFragment(CameraControlPanelFragment instance) {
      BaseFragmentMembersInjector.injectPresenter(instance, basePresenterProvider.get());
      return instance;
    }
  }

  /**
   * Header panel subcomponent. Its presenter comes from ToolbarPresenterFactory with five
   * app-level inputs.
   */
  private final class CameraPreviewHeaderPanelFragmentSubcomponentImpl implements CameraPreviewHeaderPanelFragmentSubcomponent {
    private Provider<BasePresenter> basePresenterProvider;

    private CameraPreviewHeaderPanelFragmentSubcomponentImpl(CameraPreviewHeaderPanelFragmentSubcomponentBuilder _builder) {

      initialize(_builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CameraPreviewHeaderPanelFragmentSubcomponentBuilder _builder) {
      // The five inputs are the action camera, get-settings, orientation and dual-lens use cases
      // and the analytics tracker, all the same cached objects the other camera presenters use.
      this.basePresenterProvider = DoubleCheck.provider(ToolbarPresenterFactory.create(_builder.module, actionCameraUseCaseProvider, getCameraSettingsUseCaseProvider, orientationChangeUseCaseProvider, nextDualLensModeUseCaseProvider, analyticsTrackerProvider));
    }

    @Override
    public void inject(CameraPreviewHeaderPanelFragment arg0) {
      injectFragment(arg0);
    }

    private CameraPreviewHeaderPanelFragment injectFragment(CameraPreviewHeaderPanelFragment instance) {
      BaseFragmentMembersInjector.injectPresenter(instance, basePresenterProvider.get());
      return instance;
    }
  }

  /**
   * Preview subcomponent. Its presenter takes seventeen app-level inputs, more than any other
   * presenter in this component.
   */
  private final class CameraPreviewFragmentSubcomponentImpl implements CameraPreviewFragmentSubcomponent {
    private Provider<BasePresenter> basePresenterProvider;

    private CameraPreviewFragmentSubcomponentImpl(CameraPreviewFragmentSubcomponentBuilder _builder) {

      initialize(_builder);
    }

    /**
     * Beyond the shared camera use cases, this presenter alone receives the location helper, the
     * GL preview renderer factory and both RS helper providers.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final CameraPreviewFragmentSubcomponentBuilder _builder) {
      // glPreviewRendererFactory is the only input here not wrapped in DoubleCheck. All the other
      // inputs are application-wide singletons shared with the other camera presenters.
      this.basePresenterProvider = DoubleCheck.provider(PreviewPresenterFactory.create(_builder.module, switchCameraModeUseCaseProvider, photoTakenUseCaseProvider, resetSettingsUseCaseProvider, getCameraSettingsUseCaseProvider, setCameraSettingsUseCaseProvider, nextDualLensModeUseCaseProvider, actionCameraUseCaseProvider, userPreferencesRepositoryProvider, deviceRotationManagerProvider, orientationChangeUseCaseProvider, locationHelperProvider, deviceCameraManagerProvider, glPreviewRendererFactory, analyticsTrackerProvider, videoTakenUseCaseProvider, waveformRsHelperProvider, cameraPreviewRsHelperProvider));
    }

    @Override
    public void inject(CameraPreviewFragment arg0) {
      injectFragment(arg0);
    }

    private CameraPreviewFragment injectFragment(CameraPreviewFragment instance) {
      BaseFragmentMembersInjector.injectPresenter(instance, basePresenterProvider.get());
      return instance;
    }
  }

  /**
   * Activity subcomponent for the camera roll. Its base fragment comes from
   * CameraRollRouterFactory.
   */
  private final class CameraRollActivitySubcomponentImpl implements CameraRollActivitySubcomponent {
    private Provider<BaseFragment> baseFragmentProvider;

    private CameraRollActivitySubcomponentImpl(CameraRollActivitySubcomponentBuilder _builder) {

      initialize(_builder);
    }

    /**
     * Uses the app-level map, so the photo viewer fragment is injected by its own top-level
     * subcomponent.
     */
    private DispatchingAndroidInjector<Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newInstance(activityInjectorMap(), Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CameraRollActivitySubcomponentBuilder _builder) {
      this.baseFragmentProvider = DoubleCheck.provider(CameraRollRouterFactory.create(_builder.module));
    }

    @Override
    public void inject(CameraRollActivity arg0) {
      injectActivity(arg0);
    }

    /**
     * Same activity injection sequence as the other activity subcomponents.
     */
    private CameraRollActivity injectActivity(CameraRollActivity instance) {
      AndroidInjectorMembersInjector.injectAndroidInjector(instance, fragmentInjector());
      BaseActivityMembersInjector.injectBaseFragment(instance, baseFragmentProvider.get());
      BaseActivityMembersInjector.injectAnalyticsTracker(instance, analyticsTrackerProvider.get());
      return instance;
    }
  }

  /**
   * Photo viewer subcomponent. Its presenter takes six app-level inputs.
   */
  private final class CameraRollPhotoViewerFragmentSubcomponentImpl implements CameraRollPhotoViewerFragmentSubcomponent {
    private Provider<BasePresenter> basePresenterProvider;

    private CameraRollPhotoViewerFragmentSubcomponentImpl(CameraRollPhotoViewerFragmentSubcomponentBuilder _builder) {

      initialize(_builder);
    }

    /**
     * The six inputs are the delete-media, action camera and get-settings use cases, the storage
     * helper factory, user preferences and the analytics tracker.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final CameraRollPhotoViewerFragmentSubcomponentBuilder _builder) {
      // storageHelperFactory is the same unwrapped session factory passed to the video
      // recorder and the device camera manager.
      this.basePresenterProvider = DoubleCheck.provider(CameraRollPhotoViewerPresenterFactory.create(_builder.module, deleteMediaUseCaseProvider, actionCameraUseCaseProvider, getCameraSettingsUseCaseProvider, storageHelperFactory, userPreferencesRepositoryProvider, analyticsTrackerProvider));
    }

    @Override
    public void inject(CameraRollPhotoViewerFragment arg0) {
      injectFragment(arg0);
    }

    private CameraRollPhotoViewerFragment injectFragment(CameraRollPhotoViewerFragment instance) {
      BaseFragmentMembersInjector.injectPresenter(instance, basePresenterProvider.get());
      return instance;
    }
  }

  /**
   * Activity subcomponent for settings. Its base fragment comes from SettingsRouterFactory and
   * SettingsModule.
   */
  private final class SettingsActivitySubcomponentImpl implements SettingsActivitySubcomponent {
    private Provider<BaseFragment> baseFragmentProvider;

    private SettingsActivitySubcomponentImpl(SettingsActivitySubcomponentBuilder _builder) {

      initialize(_builder);
    }

    private DispatchingAndroidInjector<Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newInstance(activityInjectorMap(), Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SettingsActivitySubcomponentBuilder _builder) {
      this.baseFragmentProvider = DoubleCheck.provider(SettingsRouterFactory.create(_builder.module));
    }

    @Override
    public void inject(SettingsActivity arg0) {
      injectActivity(arg0);
    }

    /**
     * Sets the fragment injector, base fragment and analytics tracker, in that sequence.
     */
    private SettingsActivity injectActivity(SettingsActivity instance) {
      AndroidInjectorMembersInjector.injectAndroidInjector(instance, fragmentInjector());
      BaseActivityMembersInjector.injectBaseFragment(instance, baseFragmentProvider.get());
      BaseActivityMembersInjector.injectAnalyticsTracker(instance, analyticsTrackerProvider.get());
      return instance;
    }
  }

  /**
   * Settings fragment subcomponent. Its presenter takes three app-level inputs.
   */
  private final class SettingsFragmentSubcomponentImpl implements SettingsFragmentSubcomponent {
    private Provider<BasePresenter> basePresenterProvider;

    private SettingsFragmentSubcomponentImpl(SettingsFragmentSubcomponentBuilder _builder) {

      initialize(_builder);
    }

    /**
     * The inputs are user preferences, build information and the analytics tracker.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SettingsFragmentSubcomponentBuilder _builder) {
      // buildInformationProvider is used by this presenter only. It comes from
      // builder.deviceInfoProvider.
      this.basePresenterProvider = DoubleCheck.provider(SettingsPresenterFactory.create(_builder.module, userPreferencesRepositoryProvider, buildInformationProvider, analyticsTrackerProvider));
    }

    @Override
    public void inject(SettingsFragment arg0) {
      injectFragment(arg0);
    }

    private SettingsFragment injectFragment(SettingsFragment instance) {
      BaseFragmentMembersInjector.injectPresenter(instance, basePresenterProvider.get());
      return instance;
    }
  }

  /**
   * Activity subcomponent for splash. Its base fragment comes from SplashRouterFactory.
   */
  private final class SplashActivitySubcomponentImpl implements SplashActivitySubcomponent {
    private Provider<BaseFragment> baseFragmentProvider;

    private SplashActivitySubcomponentImpl(SplashActivitySubcomponentBuilder _builder) {

      initialize(_builder);
    }

    private DispatchingAndroidInjector<Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newInstance(activityInjectorMap(), Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SplashActivitySubcomponentBuilder _builder) {
      this.baseFragmentProvider = DoubleCheck.provider(SplashRouterFactory.create(_builder.module));
    }

    @Override
    public void inject(SplashActivity arg0) {
      injectActivity(arg0);
    }

    /**
     * Same activity injection sequence as the others, using this subcomponent's cached base
     * fragment.
     */
    private SplashActivity injectActivity(SplashActivity instance) {
      AndroidInjectorMembersInjector.injectAndroidInjector(instance, fragmentInjector());
      BaseActivityMembersInjector.injectBaseFragment(instance, baseFragmentProvider.get());
      BaseActivityMembersInjector.injectAnalyticsTracker(instance, analyticsTrackerProvider.get());
      return instance;
    }
  }

  /**
   * Splash fragment subcomponent. Its presenter takes three app-level inputs.
   */
  private final class SplashFragmentSubcomponentImpl implements SplashFragmentSubcomponent {
    private Provider<BasePresenter> basePresenterProvider;

    private SplashFragmentSubcomponentImpl(SplashFragmentSubcomponentBuilder _builder) {

      initialize(_builder);
    }

    /**
     * The knowledge-base update use case passed here is the same cached instance the control panel
     * presenter receives, so both work on one object.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SplashFragmentSubcomponentBuilder _builder) {
      // supportedFeaturesUseCaseFactory is a CameraUseCaseFactory stored without DoubleCheck. It is
      // built from deviceCapabilitiesManagerFactory, which reads the CameraManager provider.
      this.basePresenterProvider = DoubleCheck.provider(SplashPresenterFactory.create(_builder.module, supportedFeaturesUseCaseFactory, userPreferencesRepositoryProvider, updateDeviceKnowledgeBaseUseCaseProvider));
    }

    @Override
    public void inject(SplashFragment arg0) {
      injectFragment(arg0);
    }

    private SplashFragment injectFragment(SplashFragment instance) {
      BaseFragmentMembersInjector.injectPresenter(instance, basePresenterProvider.get());
      return instance;
    }
  }

  /**
   * Five module slots. Only systemServiceProvider has a setter, and build() creates the other four
   * with their no-argument constructors.
   */
  public static final class Builder {
    private RepositoryModule repositoryModule;

    private SystemServiceProvider systemServiceProvider;

    private AnalyticsFactory analyticsFactory;

    private CameraModule cameraModule;

    private DeviceInfoProvider deviceInfoProvider;

    private Builder() {
    }

    /**
     * Fills every missing default before the constructor runs initialize, which reads all five
     * fields.
     */
    public AppComponent build() {
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      // Building without calling systemServiceProvider(...) fails here with IllegalStateException.
      if (systemServiceProvider == null) {
        throw new IllegalStateException(SystemServiceProvider.class.getCanonicalName() + " must be set");
      }
      if (analyticsFactory == null) {
        this.analyticsFactory = new AnalyticsFactory();
      }
      if (cameraModule == null) {
        this.cameraModule = new CameraModule();
      }
      if (deviceInfoProvider == null) {
        this.deviceInfoProvider = new DeviceInfoProvider();
      }
      // Each build() call creates a separate component with its own DoubleCheck providers, so two
      // components never share cached instances.
      return new AppComponentImpl(this);
    }

    /**
     * Rejects null immediately through checkNotNull and returns this, so the call can be chained
     * straight into build().
     */
    public Builder systemServiceProvider(SystemServiceProvider systemServiceProvider) {
      this.systemServiceProvider = Preconditions.checkNotNull(systemServiceProvider);
      return this;
    }
  }
}

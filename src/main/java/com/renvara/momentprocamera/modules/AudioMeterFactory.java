/*
 * Produces an AudioMeter by giving CameraModule.provideAudioMeter the GenericPurposeVideoRecorder
 * taken from its provider at request time. get delegates to provideInstance, which reads the
 * provider and passes the recorder to proxyProvideAudioMeter. That static proxy can also be called
 * directly with a recorder in hand. No state is kept besides the module and the provider, so each
 * get repeats both the provider call and the module call.
 */
package com.renvara.momentprocamera.modules;

import com.renvara.momentprocamera.business.helpers.video.GenericPurposeVideoRecorder;
import com.renvara.momentprocamera.di3.CameraModule;
import com.renvara.momentprocamera.feature.audiometer.AudioMeter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the AudioMeter that listens to the video recorder.
 */
public final class AudioMeterFactory implements Factory<AudioMeter> {
  private final CameraModule module;

  private final Provider<GenericPurposeVideoRecorder> genericPurposeVideoRecorderProvider;

  public AudioMeterFactory(CameraModule module, Provider<GenericPurposeVideoRecorder> genericPurposeVideoRecorderProvider) {
    this.module = module;
    this.genericPurposeVideoRecorderProvider = genericPurposeVideoRecorderProvider;
  }

  @Override
  public AudioMeter get() {
    return provideInstance(module, genericPurposeVideoRecorderProvider);
  }

  public static AudioMeterFactory create(CameraModule module, Provider<GenericPurposeVideoRecorder> genericPurposeVideoRecorderProvider) {
    return new AudioMeterFactory(module, genericPurposeVideoRecorderProvider);
  }

  public static AudioMeter provideInstance(CameraModule module, Provider<GenericPurposeVideoRecorder> genericPurposeVideoRecorderProvider) {
    return proxyProvideAudioMeter(module, genericPurposeVideoRecorderProvider.get());
  }

  /** Proxies {@link CameraModule#provideAudioMeter}, rejecting a null result. */
  public static AudioMeter proxyProvideAudioMeter(CameraModule instance, GenericPurposeVideoRecorder genericPurposeVideoRecorder) {
    // If provideAudioMeter returns null, checkNotNull throws a NullPointerException with this
    // message instead of handing null to the meter's consumers.
    return Preconditions.checkNotNull(instance.provideAudioMeter(genericPurposeVideoRecorder), "Cannot return null from a non-@Nullable @Provides method");
  }
}

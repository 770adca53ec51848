/*
 * Supplies the email capture BasePresenter to Dagger by calling the module's createPresenter on
 * every get, with no dependencies to resolve and nothing cached.
 */
package com.renvara.momentprocamera.feature.emailcapture;

import com.renvara.momentprocamera.base.presentation.BasePresenter;

import dagger.internal.Preconditions;

public final class EmailCapturePresenterFactory implements dagger.internal.Factory<BasePresenter> {
  private final EmailCaptureFactory module;

  public EmailCapturePresenterFactory(EmailCaptureFactory module) {
    this.module=module;
  }

  @Override 
  public BasePresenter get() {
    return provideInstance(module);
  }

  public static EmailCapturePresenterFactory create(EmailCaptureFactory module) {
    return new EmailCapturePresenterFactory(module);
  }

  public static BasePresenter provideInstance(EmailCaptureFactory module) {
    return proxyProvidePresenter(module);
  }

  /**
   * checkNotNull turns a null from createPresenter into a NullPointerException with this message,
   * so get never returns null.
   */
  public static BasePresenter proxyProvidePresenter(EmailCaptureFactory instance) {
    return Preconditions.checkNotNull(instance.createPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

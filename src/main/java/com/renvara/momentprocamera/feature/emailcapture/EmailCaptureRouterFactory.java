/*
 * Supplies the email capture screen as a BaseFragment to Dagger; each get passes through
 * provideInstance and proxyProvideRouter to the module's createFragment, and no instance is kept.
 */
package com.renvara.momentprocamera.feature.emailcapture;

import com.renvara.momentprocamera.base.presentation.BaseFragment;

import dagger.internal.Preconditions;

public final class EmailCaptureRouterFactory implements dagger.internal.Factory<BaseFragment> {
  private final EmailCaptureFactory module;

  public EmailCaptureRouterFactory(EmailCaptureFactory module) {
    this.module=module;
  }

  @Override 
  public BaseFragment get() {
    return provideInstance(module);
  }

  public static EmailCaptureRouterFactory create(EmailCaptureFactory module) {
    return new EmailCaptureRouterFactory(module);
  }

  public static BaseFragment provideInstance(EmailCaptureFactory module) {
    return proxyProvideRouter(module);
  }

  /**
   * The value comes from the module's createFragment; checkNotNull rejects a null result with
   * NullPointerException rather than returning it.
   */
  public static BaseFragment proxyProvideRouter(EmailCaptureFactory instance) {
    return Preconditions.checkNotNull(instance.createFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory for Context: get() and provideInstance both reach proxyProvideContext, which
 * reads SystemServiceProvider.getApplicationContext on every call and fails through
 * Preconditions.checkNotNull on a null result instead of handing null to a dependent.
 */
package com.renvara.momentprocamera.di2;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that supplies the Context obtained from SystemServiceProvider.
 */
public final class ContextFactory implements Factory<Context> {
  /**
   * Provider asked afresh on each get(); no Context is stored here.
   */
  private final SystemServiceProvider module;

  public ContextFactory(SystemServiceProvider module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideInstance(module);
  }

  /**
   * Static entry point equal to calling the constructor.
   */
  public static ContextFactory create(SystemServiceProvider module) {
    return new ContextFactory(module);
  }

  public static Context provideInstance(SystemServiceProvider module) {
    return proxyProvideContext(module);
  }

  /** Proxies {@link SystemServiceProvider#getApplicationContext()}, rejecting a null result. */
  public static Context proxyProvideContext(SystemServiceProvider instance) {
    Context context = instance.getApplicationContext();
    Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
    return context;
  }
}

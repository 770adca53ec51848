/*
 * Dagger Android injector for EmailCaptureActivity, built through its nested abstract
 * AndroidInjector.Builder.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureActivity;

import dagger.android.AndroidInjector;

public interface EmailCaptureActivitySubcomponent extends AndroidInjector<EmailCaptureActivity> {
  abstract class Builder extends AndroidInjector.Builder<EmailCaptureActivity> {
  }
}

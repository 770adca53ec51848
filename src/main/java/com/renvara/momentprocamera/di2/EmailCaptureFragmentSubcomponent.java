/*
 * Dagger Android injector for EmailCaptureFragment, built through its nested abstract
 * AndroidInjector.Builder.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureFragment;

import dagger.android.AndroidInjector;

public interface EmailCaptureFragmentSubcomponent extends AndroidInjector<EmailCaptureFragment> {
  abstract class Builder extends AndroidInjector.Builder<EmailCaptureFragment> {
  }
}

/*
 * Dagger factory that creates an SmsReader from the Context supplied by the injected provider. get
 * builds a new reader on every call, while newInstance builds one directly from a given context.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SmsReaderFactory implements Factory<SmsReader> {

  private final Provider<Context> contextProvider;

  public SmsReaderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SmsReader get() {
    return newInstance(contextProvider.get());
  }

  public static SmsReaderFactory create(Provider<Context> contextProvider) {
    return new SmsReaderFactory(contextProvider);
  }

  public static SmsReader newInstance(Context context) {
    return new SmsReader(context);
  }
}

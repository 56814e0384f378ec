package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import android.content.Context;

import f.c.d_2;

import h.a.a;

/**
 * Builds a new SmsReader on every get(), from whatever context the provider returns at that
 * moment.
 */
public final class SmsReaderFactory implements d_2<SmsReader> {

  private final a<Context> contextProvider;

  public SmsReaderFactory(a<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SmsReader get() {
    return newInstance(contextProvider.get());
  }

  public static SmsReaderFactory create(a<Context> contextProvider) {
    return new SmsReaderFactory(contextProvider);
  }

  public static SmsReader newInstance(Context context) {
    return new SmsReader(context);
  }
}

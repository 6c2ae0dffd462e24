/*
 * Gives Dagger a Converter by passing the ObjectMapper from mapperProvider to
 * ApiModule.provideConverter. A null result becomes a NullPointerException.
 */
package com.nd.hy.android.platform.course.data.injection;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.converter.Converter;

public final class ConverterFactory implements Factory<Converter> {
  private final ApiModule module;

  private final Provider<ObjectMapper> mapperProvider;

  public ConverterFactory(ApiModule module, Provider<ObjectMapper> mapperProvider) {
    assert module != null;
    this.module = module;
    assert mapperProvider != null;
    this.mapperProvider = mapperProvider;
  }

  @Override
  public Converter get() {
    // The mapper is fetched afresh on each get(), so this factory's own state never fixes which
    // mapper a converter wraps.
    Converter provided = module.provideConverter(mapperProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Converter> create(ApiModule module, Provider<ObjectMapper> mapperProvider) {
    return new ConverterFactory(module, mapperProvider);
  }
}

/*
 * Gives Dagger the ObjectMapper chosen by ApiModule.provideObjectMapper, either the one set in
 * ApiConfig or the shared ObjectMapperUtils instance, and turns a null result into a
 * NullPointerException.
 */
package com.nd.hy.android.platform.course.data.injection;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;

public final class ObjectMapperFactory implements Factory<ObjectMapper> {
  private final ApiModule module;

  public ObjectMapperFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ObjectMapper get() {
    ObjectMapper provided = module.provideObjectMapper();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ObjectMapper> create(ApiModule module) {
    return new ObjectMapperFactory(module);
  }
}

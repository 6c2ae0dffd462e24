/*
 * Gives Dagger the client from ApiModule.provideClient and turns a null result into a
 * NullPointerException; because provideClient falls back to UrlConnectionClient, that module never
 * returns null.
 */
package com.nd.hy.android.platform.course.data.injection;

import dagger.internal.Factory;

import retrofit.client.Client;

public final class ClientFactory implements Factory<Client> {
  private final ApiModule module;

  public ClientFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Client get() {
    Client provided = module.provideClient();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Client> create(ApiModule module) {
    return new ClientFactory(module);
  }
}

/*
 * Lazily fills a per-instance cache of UserStrategy implementations found by the annotation
 * service loader, and gives callers a new copy on each call.
 */
package com.nd.pluto.apm.extend.strategy;

import com.nd.sdp.android.serviceloader.AnnotationServiceLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 策略缓存
 */
public class UserStrategyHolder {
  private List<UserStrategy> strategies;

  public List<UserStrategy> getStrategies() {
    loadStrategies();
    return new ArrayList<>(strategies);
  }

  private void loadStrategies() {
    // An empty result leaves the cache empty, so the next call loads again.
    if (strategies == null || strategies.isEmpty()) {
      strategies = new ArrayList<>();
      Iterator<UserStrategy> iterator = AnnotationServiceLoader.load(UserStrategy.class).iterator();
      while (iterator.hasNext()) {
        strategies.add(iterator.next());
      }
    }
  }
}

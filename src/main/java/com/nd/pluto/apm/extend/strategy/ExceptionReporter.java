package com.nd.pluto.apm.extend.strategy;

import android.content.Context;

import com.nd.apm.ApmLogger;
import com.nd.sdp.android.serviceloader.AnnotationServiceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 上报要求汇总
 */
public class ExceptionReporter {
  /**
   * Loaded lazily. While CollectionUtils2 reports the list empty, each call loads it again, so
   * finding no senders is never cached.
   */
  private static List<ExceptionSender> senders = null;

  public static List<ExceptionSender> getSenders() {
    if (senders == null || senders.isEmpty()) {
      List<ExceptionSender> list = new ArrayList<>();
      Iterator<ExceptionSender> iterator = AnnotationServiceLoader.load(ExceptionSender.class).iterator();
      while (iterator.hasNext()) {
        list.add(iterator.next());
      }
      // Wrapped as unmodifiable so callers cannot change the shared list.
      senders = Collections.unmodifiableList(new ArrayList<ExceptionSender>(list));
    }
    return senders;
  }

  /**
   * @param applicationId 平台分配ID
   * @param exceptionCode 异常码
   * @param exceptionType 异常类型
   * @param e 异常对象
   * @param exceptionLevel 异常级别
   * @param exceptionExtralMsg 扩展信息
   */
  public static void reportExceptionWithCode(String applicationId, int exceptionCode, String exceptionType
      , Throwable e, int exceptionLevel, String exceptionExtralMsg) {
    // The code becomes its decimal string, e.g. 1001 becomes "1001".
    reportException(applicationId, String.valueOf(exceptionCode), exceptionType, e, exceptionLevel, exceptionExtralMsg);
  }


  /**
   * @param applicationId 平台分配ID
   * @param errCode 异常码
   * @param errMag 异常信息
   * @param e 异常对象
   * @param loglevel 异常级别
   * @param appKey 平台分配秘钥
   */
  public static void reportException(String applicationId, String errCode, String errMag
      , Throwable e, int loglevel, String appKey) {
    // An empty mutable map is passed, so senders always get non-null extras.
    reportExceptionWithExtras(applicationId, errCode, errMag, e, loglevel, appKey, new HashMap<String, Object>());
  }

  /**
   * @param applicationId 平台分配ID
   * @param errCode 异常码
   * @param errMag 异常信息
   * @param e 异常对象
   * @param loglevel 异常级别
   * @param appKey 平台分配秘钥
   * @param extras 扩展信息
   */
  public static void reportExceptionWithExtras(String applicationId, String errCode, String errMag
      , Throwable e, int loglevel, String appKey, Map<String, Object> extras) {
    // This logs locally before dispatching, even when no sender is registered.
    ApmLogger.logError(errMag);

    for (ExceptionSender sender : getSenders()) {
      // Null senders are skipped.
      if (sender != null) {
        sender.reportException(applicationId, errCode, errMag, e, loglevel, appKey, extras);
      }
    }
  }

  /**
   * 立即上传信息
   *
   * @param context 上下文
   * @param errCode  错误码
   * @param errMag  错误信息
   * @param activity Activity组件名
   * @param exception 异常类型
   * @param e 异常对象
   * @param appKey 平台分配秘钥
   * @param extras 扩展信息
   */
  public static void reportImmediate(Context context, int errCode, String errMag, String activity, String exception, String e, String appKey, Map<String, Object> extras) {
    // Unlike the other report methods, this does not log locally first.
    for (ExceptionSender sender : getSenders()) {
      if (sender != null) {
        sender.reportExceptionImmediate(context, errCode, errMag, activity, exception, e, appKey, extras);
      }
    }
  }
}

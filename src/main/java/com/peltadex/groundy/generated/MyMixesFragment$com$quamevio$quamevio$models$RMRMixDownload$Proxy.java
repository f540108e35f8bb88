/*
 * Routes a task result to the MyMixesFragment callback chosen by the annotation class, reading the
 * task id and progress from fixed bundle keys and substituting zero for any missing value.
 */
package com.peltadex.groundy.generated;

import android.os.Bundle;

import com.peltadex.groundy.generated.MyMixesFragment;
import com.peltadex.groundy.ResultProxy;
import com.peltadex.groundy.annotations.OnCancel;
import com.peltadex.groundy.annotations.OnProgress;
import com.peltadex.groundy.annotations.OnStart;
import com.peltadex.groundy.annotations.OnSuccess;

import java.lang.annotation.Annotation;

public class MyMixesFragment$com$quamevio$quamevio$models$RMRMixDownload$Proxy implements ResultProxy {
  @Override
  public void apply(Object annotatedObject, Class<? extends Annotation> annotationMethod, Bundle resultData) {
    // Other targets and a null bundle return quietly, so even OnStart, which reads nothing from
    // the bundle, needs a non-null one.
    if (!(annotatedObject instanceof MyMixesFragment) || resultData == null) {
      return;
    }
    if (annotationMethod == OnStart.class) {
    ((MyMixesFragment) annotatedObject).onStart();
    }
    else if (annotationMethod == OnSuccess.class) {
      Object groundyValue0 = resultData.get("com.peltadex.groundy.key.TASK_ID");
      if (groundyValue0 == null) {
        // The default is a boxed Long so the cast below succeeds; a stored value must likewise be
        // a Long.
        groundyValue0 = 0L;
      }
      long groundyCallbackParam0 = (Long) groundyValue0;
    ((MyMixesFragment) annotatedObject).onSuccess(groundyCallbackParam0);
    }
    else if (annotationMethod == OnCancel.class) {
      Object groundyValue0 = resultData.get("com.peltadex.groundy.key.TASK_ID");
      if (groundyValue0 == null) {
        groundyValue0 = 0L;
      }
      long groundyCallbackParam0 = (Long) groundyValue0;
    ((MyMixesFragment) annotatedObject).onCancel(groundyCallbackParam0);
    }
    else if (annotationMethod == OnProgress.class) {
      Object groundyValue0 = resultData.get("com.peltadex.groundy.key.PROGRESS");
      if (groundyValue0 == null) {
        // Progress defaults to a boxed Integer to match its int parameter.
        groundyValue0 = 0;
      }
      int groundyCallbackParam0 = (Integer) groundyValue0;
      Object groundyValue1 = resultData.get("com.peltadex.groundy.key.TASK_ID");
      if (groundyValue1 == null) {
        groundyValue1 = 0L;
      }
      long groundyCallbackParam1 = (Long) groundyValue1;
    ((MyMixesFragment) annotatedObject).onProgress(groundyCallbackParam0, groundyCallbackParam1);
    }
  }
}

package com.common.account.core;

import android.app.Application;

public interface LoginProvider {

  /**
   * Receives the Application, whatever the parameter name says.
   */
  void init(Application mActivity);

  String loginType();
}

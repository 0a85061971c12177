/*
 * Provider contract: set up with the Application, report its login type string.
 */
package com.common.account.core;

import android.app.Application;

public interface LoginProvider {

  void init(Application application);

  String loginType();
}

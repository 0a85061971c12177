/*
 * Service that builds a loading view for a context and type string.
 */
package com.common.account.core;

import android.content.Context;

public interface LoginViewFactory extends service.BaseService {
  LoadingView createView(Context context, String type);
}

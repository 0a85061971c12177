/*
 * Static check whose answer is false for any view, null included.
 */
package com.common.account.core;

public final class LoadingViewHelper {

  public static boolean isLoadingView(LoadingView view) {
    return false;
  }
}

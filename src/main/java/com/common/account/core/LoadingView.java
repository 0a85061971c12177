/*
 * Minimal handle on a shown loading view: query, dismiss, change text.
 */
package com.common.account.core;

public interface LoadingView {

  boolean isShowing();
  void dismiss();
  void setText(String text);
}

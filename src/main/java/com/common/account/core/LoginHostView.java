/*
 * Loading view that can also be handed the login adapter driving it.
 */
package com.common.account.core;

public interface LoginHostView extends LoadingView {

  void setLoginAdapter(BaseLoginAdapter baseLoginAdapter);
}

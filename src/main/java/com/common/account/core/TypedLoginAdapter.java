/*
 * Login provider service that also exposes numeric type and subtype codes.
 */
package com.common.account.core;

public interface TypedLoginAdapter extends service.BaseService, LoginProvider {
  int getType();

  int getSubType();
}

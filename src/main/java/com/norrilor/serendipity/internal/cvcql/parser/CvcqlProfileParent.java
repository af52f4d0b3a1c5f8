package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import xh.b_2;

/**
 * Wrapper matching the outer "profile" object of the input, so the inner profile can be read as
 * one field.
 */
public class CvcqlProfileParent implements Serializable {
  private static final long serialVersionUID = -2564680008249164846L;
  @b_2("profile") public CvcqlProfile cvcqlProfile;

  public CvcqlProfileParent() {

  }

  public CvcqlProfile getCvcqlProfile() {
    return cvcqlProfile;
  }

  @Override public String toString() {
    return "CvcqlProfileParent{" + "cvcqlProfile=" + cvcqlProfile + '}';
  }
}

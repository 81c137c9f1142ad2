package com.telnemex.chuantu;

public final class Manifest {
  public static final class permission {
    public static final String chuantu="getui.permission.GetuiService.com.telnemex.chuantu";
  }
}

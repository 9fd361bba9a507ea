/*
 * Stand-in for JACOB's Dispatch, part of the Outlook stand-in reached through JACOB
 * (built in by the standin profile): an Outlook object whose members are reached by name.
 * get and call both invoke the named property or method, as COM does for either.
 */
package com.jacob.com;

public class Dispatch {

  protected Variant invoke(String name, Object[] args) {
    throw new ComFailException("Unknown name: " + name);
  }

  protected void set(String name, Object value) {
    throw new ComFailException("Unknown name: " + name);
  }

  public static Variant get(Dispatch dispatch, String name) {
    return dispatch.invoke(name, new Object[0]);
  }

  public static Variant call(Dispatch dispatch, String name, Object... args) {
    return dispatch.invoke(name, args);
  }

  public static void put(Dispatch dispatch, String name, Object value) {
    dispatch.set(name, value);
  }
}

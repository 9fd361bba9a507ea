/*
 * Stand-in for JACOB's Variant, part of the Outlook stand-in reached through JACOB
 * (built in by the standin profile): the value a property or method gives back.
 */
package com.jacob.com;

public class Variant {

  private final Object value;

  public Variant(Object value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public int getInt() {
    return ((Number) value).intValue();
  }

  public int toInt() {
    return getInt();
  }

  public Dispatch toDispatch() {
    return (Dispatch) value;
  }

  public Dispatch getDispatch() {
    return (Dispatch) value;
  }
}

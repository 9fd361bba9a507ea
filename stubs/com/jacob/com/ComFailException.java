/*
 * Stand-in for JACOB's ComFailException, part of the Outlook stand-in reached through JACOB
 * (built in by the standin profile): thrown where Outlook would fail a COM call.
 */
package com.jacob.com;

public class ComFailException extends RuntimeException {

  public ComFailException(String message) {
    super(message);
  }
}

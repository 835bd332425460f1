// Stand-in for the outside SNMP API (no registry serves it); see README. Not the real class.
package com.adventnet.snmp.mibs;

public class MibException extends Exception {
  public MibException(String message) {
    super(message);
  }
}

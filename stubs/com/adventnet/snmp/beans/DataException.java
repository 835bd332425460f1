// Stand-in for the outside SNMP API (no registry serves it); see README. Not the real class.
package com.adventnet.snmp.beans;

public class DataException extends Exception {
  public DataException(String message) {
    super(message);
  }
}

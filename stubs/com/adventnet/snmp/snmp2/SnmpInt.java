// Stand-in for the outside SNMP API (no registry serves it); see README. Not the real class.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Integer32;

public class SnmpInt extends SnmpVar {
  public SnmpInt(int value) {
    super(new Integer32(value));
  }

  public int intValue() {
    return variable.toInt();
  }
}

// Stand-in for the outside SNMP API (no registry serves it); see README. Not the real class.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OID;

/** A numeric object identifier. */
public class SnmpOID extends SnmpVar {
  public SnmpOID(String dotted) {
    super(new OID(dotted));
  }

  public SnmpOID(int[] subIdentifiers) {
    super(new OID(subIdentifiers));
  }

  public int[] toIntArray() {
    return ((OID) variable).getValue();
  }
}

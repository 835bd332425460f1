// Stand-in for the outside SNMP API (no registry serves it); see README. Not the real class.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/** An SNMP value, held as an snmp4j Variable. */
public class SnmpVar {
  protected final Variable variable;

  protected SnmpVar(Variable variable) {
    this.variable = variable;
  }

  /** Wraps a protocol value: an INTEGER as SnmpInt, an OBJECT IDENTIFIER as SnmpOID. */
  public static SnmpVar of(Variable v) {
    if (v instanceof Integer32) return new SnmpInt(v.toInt());
    if (v instanceof OID) return new SnmpOID(((OID) v).getValue());
    return new SnmpVar(v);
  }

  public Variable toVariable() {
    return variable;
  }

  /** The plain value: a number, dotted text for IpAddress and OIDs, the bytes of a string. */
  public Object toValue() {
    if (variable instanceof Integer32) return variable.toInt();
    if (variable instanceof IpAddress || variable instanceof OID) return variable.toString();
    if (variable instanceof OctetString) return new String(((OctetString) variable).getValue());
    return variable.toLong();
  }

  public String toString() {
    return variable.toString();
  }
}

// Stand-in for the outside SNMP API (no registry serves it); see README. Not the real class.
package com.adventnet.snmp.snmp2;

/** An object identifier with its value. */
public class SnmpVarBind {
  private final SnmpOID objectID;
  private SnmpVar variable;

  public SnmpVarBind(SnmpOID objectID, SnmpVar variable) {
    this.objectID = objectID;
    this.variable = variable;
  }

  public SnmpOID getObjectID() {
    return objectID;
  }

  public SnmpVar getVariable() {
    return variable;
  }

  public void setVariable(SnmpVar variable) {
    this.variable = variable;
  }
}

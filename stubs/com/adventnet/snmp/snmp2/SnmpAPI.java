// Stand-in for the outside SNMP API (no registry serves it); see README. Not the real class.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.SMIConstants;

/** SNMP type tags, as LeafSyntax.getType() gives them. */
public class SnmpAPI {
  public static final byte OCTET_STR = SMIConstants.SYNTAX_OCTET_STRING;
}

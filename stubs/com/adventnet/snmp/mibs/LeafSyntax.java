// Stand-in for the outside SNMP API (no registry serves it); see README. Not the real class.
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.jsmiparser.smi.SmiIndex;
import org.jsmiparser.smi.SmiNamedNumber;
import org.jsmiparser.smi.SmiRange;
import org.jsmiparser.smi.SmiType;
import org.jsmiparser.smi.SmiVariable;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.AssignableFromString;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

/** The syntax of one OBJECT-TYPE. */
public class LeafSyntax {
  private final SmiVariable object;

  LeafSyntax(SmiVariable object) {
    this.object = object;
  }

  /** The syntax name as the MIB writes it: INTEGER, DisplayString, EntryStatus... */
  public String toString() {
    SmiType t = object.getType();
    while (t.getId() == null) {
      t = t.getBaseType();
    }
    return t.getId();
  }

  /** The SNMP type tag of the values, one of the SnmpAPI constants. */
  public byte getType() {
    switch (object.getPrimitiveType()) {
      case INTEGER: case INTEGER_32: case ENUM: return SMIConstants.SYNTAX_INTEGER;
      case OBJECT_IDENTIFIER: return SMIConstants.SYNTAX_OBJECT_IDENTIFIER;
      case IP_ADDRESS: return SMIConstants.SYNTAX_IPADDRESS;
      case COUNTER_32: return SMIConstants.SYNTAX_COUNTER32;
      case GAUGE_32: case UNSIGNED_32: return SMIConstants.SYNTAX_GAUGE32;
      case TIME_TICKS: return SMIConstants.SYNTAX_TIMETICKS;
      case OPAQUE: return SMIConstants.SYNTAX_OPAQUE;
      case COUNTER_64: return SMIConstants.SYNTAX_COUNTER64;
      default: return SMIConstants.SYNTAX_OCTET_STRING;
    }
  }

  private boolean isDisplayString() {
    for (SmiType t = object.getType(); t != null; t = t.getBaseType()) {
      if ("DisplayString".equals(t.getId())) return true;
    }
    return false;
  }

  /** The size of a fixed-size OCTET STRING, else -1. */
  private int fixedSize() {
    SmiType sized = object.getSizeConstraints();
    List<SmiRange> ranges = sized == null ? null : sized.getSizeConstraints();
    if (ranges == null || ranges.size() != 1 || !ranges.get(0).isSingle()) return -1;
    return ranges.get(0).getMinValue().intValue();
  }

  /** Text as the MIB formats it: enumerations by label, DisplayString as text, other strings in hex. */
  String format(SnmpVar var) {
    Variable v = var.toVariable();
    if (v instanceof OctetString) {
      return isDisplayString() ? var.toValue().toString() : ((OctetString) v).toHexString();
    }
    List<SmiNamedNumber> labels = object.getEnumValues();
    for (int i = 0; labels != null && i < labels.size(); i++) {
      if (labels.get(i).getValue().longValue() == v.toLong()) return labels.get(i).getId();
    }
    return var.toValue().toString();
  }

  /** A value of this syntax from text: an enumeration label or number, hex for non-display strings. */
  public SnmpVar createVariable(String text) {
    Variable v = AbstractVariable.createFromSyntax(getType() & 0xff);
    List<SmiNamedNumber> labels = object.getEnumValues();
    for (int i = 0; labels != null && i < labels.size(); i++) {
      if (labels.get(i).getId().equals(text)) text = labels.get(i).getValue().toString();
    }
    if (v instanceof IpAddress) {
      ((IpAddress) v).setValue(text);
    } else if (v instanceof OctetString && !isDisplayString()) {
      v = OctetString.fromHexString(text);
    } else {
      ((AssignableFromString) v).setValue(text);
    }
    return SnmpVar.of(v);
  }

  /**
   * One value per index object, from the sub-identifiers of inst: INTEGERs one, IpAddress four,
   * strings and OIDs length-prefixed unless fixed-size or IMPLIED. Null when inst does not fit.
   */
  public Vector decodeInstanceString(String inst, Vector indexNodes) {
    int[] sub = inst.isEmpty() ? new int[0] : new OID(inst).getValue();
    List<SmiIndex> indexes = object.isColumn() ? object.getRow().getIndexes() : List.of();
    Vector values = new Vector();
    int at = 0;
    for (int i = 0; i < indexNodes.size(); i++) {
      LeafSyntax s = ((MibNode) indexNodes.elementAt(i)).getSyntax();
      boolean implied = i == indexes.size() - 1 && indexes.get(i).isImplied();
      int type = s.getType(), n = 1;
      if (type == SMIConstants.SYNTAX_IPADDRESS) {
        n = 4;
      } else if (type == SMIConstants.SYNTAX_OCTET_STRING || type == SMIConstants.SYNTAX_OBJECT_IDENTIFIER) {
        n = s.fixedSize() >= 0 ? s.fixedSize() : implied ? sub.length - at : at < sub.length ? sub[at++] : -1;
      }
      if (n < 0 || at + n > sub.length) return null;
      int[] part = Arrays.copyOfRange(sub, at, at += n);
      byte[] bytes = new byte[n];
      for (int k = 0; k < n; k++) {
        bytes[k] = (byte) part[k];
      }
      if (type == SMIConstants.SYNTAX_OBJECT_IDENTIFIER) {
        values.add(new SnmpOID(part));
      } else if (type == SMIConstants.SYNTAX_IPADDRESS) {
        values.add(SnmpVar.of(new IpAddress(bytes)));
      } else if (type == SMIConstants.SYNTAX_OCTET_STRING) {
        values.add(SnmpVar.of(new OctetString(bytes)));
      } else {
        values.add(s.createVariable(Long.toString(part[0] & 0xffffffffL)));
      }
    }
    return at == sub.length ? values : null;
  }
}

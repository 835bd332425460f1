// Stand-in for the outside SNMP API (no registry serves it); see README. Not the real class.
package com.adventnet.snmp.mibs;

import java.util.Vector;
import org.jsmiparser.smi.AccessAll;
import org.jsmiparser.smi.SmiIndex;
import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiOidNode;
import org.jsmiparser.smi.SmiOidValue;
import org.jsmiparser.smi.SmiVariable;

/** A named node of the loaded MIBs, as jsmiparser read it. */
public class MibNode {
  final SmiOidValue value;

  private MibNode(SmiOidValue value) {
    this.value = value;
  }

  /** The named node at n, or at its nearest named ancestor; null past the root. */
  static MibNode at(SmiOidNode n) {
    while (n != null && n.getValues().isEmpty()) {
      n = n.getParent();
    }
    return n == null ? null : new MibNode(n.getValues().get(0));
  }

  public String getLabel() {
    return value.getId();
  }

  /** The syntax of an OBJECT-TYPE that holds a value; null for any other node. */
  public LeafSyntax getSyntax() {
    return value instanceof SmiVariable ? new LeafSyntax((SmiVariable) value) : null;
  }

  public boolean isTableColumn() {
    return value instanceof SmiVariable && ((SmiVariable) value).isColumn();
  }

  /** The INDEX objects of this column's row, in order. */
  public Vector getIndexes(MibOperations mibOps) {
    Vector indexes = new Vector();
    for (SmiIndex index : ((SmiVariable) value).getRow().getIndexes()) {
      indexes.add(mibOps.getMibNode(index.getColumn().getId()));
    }
    return indexes;
  }

  /** read-write or read-create */
  public boolean isWriteable() {
    AccessAll access = ((SmiObjectType) value).getAccessAll();
    return access == AccessAll.READ_WRITE || access == AccessAll.READ_CREATE;
  }

  public MibNode getParent() {
    return at(value.getNode().getParent());
  }

  public Vector getChildList() {
    Vector children = new Vector();
    for (SmiOidNode child : value.getNode().getChildren()) {
      children.add(at(child));
    }
    return children;
  }
}

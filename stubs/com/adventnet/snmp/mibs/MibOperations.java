// Stand-in for the outside SNMP API (no registry serves it); see README. Not the real class.
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.jsmiparser.exception.SmiException;
import org.jsmiparser.parser.SmiDefaultParser;
import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiOidNode;
import org.jsmiparser.smi.SmiOidValue;

/** The loaded MIBs: names to OIDs and back, and MIB-aware formatting. jsmiparser reads the files. */
public class MibOperations {
  private SmiMib mib;

  /** Loads the whitespace-separated MIB files. */
  public void loadMibModules(String fileNames) throws MibException, FileNotFoundException {
    List<URL> urls = new ArrayList<>();
    for (String name : fileNames.trim().split("\\s+")) {
      File file = new File(name);
      if (!file.isFile()) throw new FileNotFoundException(name);
      try {
        urls.add(file.toURI().toURL());
      } catch (MalformedURLException e) {
        throw new MibException(e.toString());
      }
    }
    SmiDefaultParser parser = new SmiDefaultParser();
    parser.getFileParserPhase().setInputUrls(urls);
    try {
      mib = parser.parse();
    } catch (SmiException e) {
      throw new MibException(fileNames + ": " + e.getMessage());
    }
    if (parser.getProblemEventHandler().isNotOk()) {
      throw new MibException(fileNames + ": the MIB does not parse");
    }
  }

  /** A label with an optional ".instance" suffix, or a dotted numeric OID; null for an unknown label. */
  public SnmpOID getSnmpOID(String name) {
    String s = name.startsWith(".") ? name.substring(1) : name;
    int dot = s.indexOf('.');
    String label = dot < 0 ? s : s.substring(0, dot);
    if (label.isEmpty() || Character.isDigit(label.charAt(0))) return new SnmpOID(s);
    SmiOidValue value = mib.getOidValues().find(label);
    return value == null ? null : new SnmpOID(value.getOidStr() + (dot < 0 ? "" : s.substring(dot)));
  }

  public MibNode getMibNode(String name) {
    return getMibNode(getSnmpOID(name));
  }

  /** The node with the longest matching prefix, so an instance OID finds its column. */
  public MibNode getMibNode(SnmpOID oid) {
    if (oid == null) return null;
    SmiOidNode exact = mib.findByOid(oid.toIntArray());
    return MibNode.at(exact != null ? exact : mib.findByOidPrefix(oid.toIntArray()));
  }

  /** The sub-identifiers after the OID of the object that oid falls under, dot-separated. */
  public String getInstanceString(SnmpOID oid) {
    int[] sub = oid.toIntArray();
    StringBuilder inst = new StringBuilder();
    for (int i = getMibNode(oid).value.getOid().length; i < sub.length; i++) {
      inst.append(inst.length() == 0 ? "" : ".").append(sub[i] & 0xffffffffL);
    }
    return inst.toString();
  }

  /** The value as the MIB of oid's object formats it. */
  public String toString(SnmpVar var, SnmpOID oid) {
    MibNode node = getMibNode(oid);
    LeafSyntax syntax = node == null ? null : node.getSyntax();
    return syntax == null ? var.toValue().toString() : syntax.format(var);
  }
}

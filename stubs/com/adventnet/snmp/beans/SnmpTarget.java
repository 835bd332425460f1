// Stand-in for the outside SNMP API (no registry serves it); see README. Not the real class.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * An SNMP agent to talk to, with its MIBs and a current list of OIDs. Requests go over snmp4j to
 * UDP port 161 of the host. A request that gets an error, an exception value or no answer gives
 * null, and getErrorString() says why.
 */
public class SnmpTarget {
  private final MibOperations mibOps = new MibOperations();
  private String host = "localhost";
  private String community = "public";
  private int retries = 0;
  private int timeout = 5;
  private int version = 1;
  private SnmpOID[] oidList = new SnmpOID[0];
  private String errorString;

  public void loadMibs(String fileNames) throws MibException, FileNotFoundException {
    mibOps.loadMibModules(fileNames);
  }

  public MibOperations getMibOperations() {
    return mibOps;
  }

  public void setTargetHost(String host) {
    this.host = host;
  }

  public void setCommunity(String community) {
    this.community = community;
  }

  public void setRetries(int retries) {
    this.retries = retries;
  }

  /** In seconds. */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /** 1 for SNMPv1, 2 for SNMPv2c. */
  public void setVersion(int version) {
    this.version = version;
  }

  /** Names as MibOperations.getSnmpOID reads them. */
  public void setObjectIDList(String[] names) {
    oidList = new SnmpOID[names.length];
    for (int i = 0; i < names.length; i++) {
      oidList[i] = mibOps.getSnmpOID(names[i]);
    }
  }

  public SnmpOID[] getSnmpOIDList() {
    return oidList;
  }

  public void setSnmpOIDList(SnmpOID[] oidList) {
    this.oidList = oidList;
  }

  public SnmpOID getSnmpOID() {
    return oidList[0];
  }

  public String getErrorString() {
    return errorString;
  }

  public static boolean isInSubTree(SnmpOID root, SnmpOID oid) {
    return ((OID) oid.toVariable()).startsWith((OID) root.toVariable());
  }

  public SnmpVar snmpGet(SnmpOID oid) {
    SnmpVarBind[] answer = request(PDU.GET, new SnmpOID[] {oid}, null);
    return answer == null ? null : answer[0].getVariable();
  }

  /** Gets the first OID of the list. */
  public SnmpVar snmpGetVariable() {
    return snmpGet(getSnmpOID());
  }

  /** Sets the first OID of the list to value, converted by the object's MIB syntax. */
  public String snmpSet(String value) {
    SnmpVar var = mibOps.getMibNode(getSnmpOID()).getSyntax().createVariable(value);
    SnmpVar[] answer = snmpSetVariables(new SnmpVar[] {var});
    return answer == null ? null : mibOps.toString(answer[0], getSnmpOID());
  }

  /** Sets each OID of the list to the value at the same position. */
  public SnmpVar[] snmpSetVariables(SnmpVar[] values) {
    return variables(request(PDU.SET, oidList, values));
  }

  /** Each get-next moves the OID list on to the OIDs returned. */
  public SnmpVarBind[] snmpGetNextVariableBindings() {
    SnmpVarBind[] answer = request(PDU.GETNEXT, oidList, null);
    if (answer != null) {
      for (int i = 0; i < answer.length; i++) {
        oidList[i] = answer[i].getObjectID();
      }
    }
    return answer;
  }

  public SnmpVar[] snmpGetNextVariables() {
    return variables(snmpGetNextVariableBindings());
  }

  /** The get-next values, each formatted by the MIB. */
  public String[] snmpGetNextList() {
    SnmpVarBind[] answer = snmpGetNextVariableBindings();
    if (answer == null) return null;
    String[] text = new String[answer.length];
    for (int i = 0; i < answer.length; i++) {
      text[i] = mibOps.toString(answer[i].getVariable(), answer[i].getObjectID());
    }
    return text;
  }

  private static SnmpVar[] variables(SnmpVarBind[] bindings) {
    if (bindings == null) return null;
    SnmpVar[] vars = new SnmpVar[bindings.length];
    for (int i = 0; i < bindings.length; i++) {
      vars[i] = bindings[i].getVariable();
    }
    return vars;
  }

  private SnmpVarBind[] request(int type, SnmpOID[] oids, SnmpVar[] values) {
    PDU pdu = new PDU();
    pdu.setType(type);
    for (int i = 0; i < oids.length; i++) {
      if (oids[i] == null) {
        errorString = "unknown object name";
        return null;
      }
      pdu.add(new VariableBinding((OID) oids[i].toVariable(),
          values == null ? new Null() : values[i].toVariable()));
    }
    CommunityTarget<UdpAddress> target = new CommunityTarget<>();
    target.setCommunity(new OctetString(community));
    target.setVersion(version == 2 ? SnmpConstants.version2c : SnmpConstants.version1);
    target.setRetries(retries);
    target.setTimeout(timeout * 1000L);
    try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
      target.setAddress(new UdpAddress(InetAddress.getByName(host), 161));
      snmp.listen();
      PDU response = snmp.send(pdu, target).getResponse();
      if (response == null) {
        errorString = "no answer from " + host;
      } else if (response.getErrorStatus() != PDU.noError) {
        errorString = response.getErrorStatusText() + " at varbind " + response.getErrorIndex();
      } else {
        errorString = null;
        SnmpVarBind[] answer = new SnmpVarBind[response.size()];
        for (int i = 0; i < answer.length; i++) {
          VariableBinding vb = response.get(i);
          if (vb.isException()) errorString = vb.getVariable() + " at " + vb.getOid();
          answer[i] = new SnmpVarBind(new SnmpOID(vb.getOid().getValue()), SnmpVar.of(vb.getVariable()));
        }
        return errorString == null ? answer : null;
      }
    } catch (IOException e) {
      errorString = e.toString();
    }
    return null;
  }
}

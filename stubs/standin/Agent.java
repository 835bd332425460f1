// Stand-in for the SNMP agent of a device, not a real one: it lets dalrerix run on this machine.
// It serves the objects of the MIB that dalrerix/MIB.properties names, from a values file, over
// snmp4j on UDP 127.0.0.1 port 161, for SNMPv1 and SNMPv2c GET, GETNEXT and SET, community public.
package standin;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Loads the values file into an OID-sorted map, using each object's MIB syntax, and answers SNMPv1
 * and SNMPv2c GET, GETNEXT and SET from that map on loopback UDP port 161. A SET checks every
 * varbind before it applies any, and RowStatus or EntryStatus writes create or remove whole rows.
 * Requests under any community other than public get no reply. GETBULK, which a real SNMPv2c agent
 * answers, is also dropped here without a response.
 */
public class Agent implements CommandResponder, Closeable {
  private final MibOperations mibOps;
  private final TreeMap<OID, Variable> values = new TreeMap<>();
  private final Snmp snmp;

  /** Starts serving the values file: one "name.instance value" a line, the rest of the line the value. */
  public Agent(String valuesFile) throws Exception {
    SnmpTarget target = new SnmpTarget();
    target.loadMibs(ResourceBundle.getBundle("dalrerix.MIB").getString("MIB"));
    mibOps = target.getMibOperations();
    for (String line : Files.readAllLines(Path.of(valuesFile))) {
      String[] nameValue = line.trim().split("\\s+", 2);
      if (nameValue[0].isEmpty() || nameValue[0].startsWith("#")) continue;
      SnmpOID oid = mibOps.getSnmpOID(nameValue[0]);
      LeafSyntax syntax = mibOps.getMibNode(oid).getSyntax();
      values.put(oid(oid), syntax.createVariable(nameValue.length > 1 ? nameValue[1] : "").toVariable());
    }
    MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
    dispatcher.addMessageProcessingModel(new MPv1());
    dispatcher.addMessageProcessingModel(new MPv2c());
    snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161")));
    snmp.addCommandResponder(this);
    snmp.listen();
  }

  public static void main(String[] args) throws Exception {
    new Agent(args[0]);
    System.out.println("stand-in agent on 127.0.0.1/161 serving " + args[0]);
    Thread.currentThread().join();
  }

  public void close() throws IOException {
    snmp.close();
  }

  private static OID oid(SnmpOID oid) {
    return (OID) oid.toVariable();
  }

  public synchronized void processPdu(CommandResponderEvent event) {
    PDU request = event.getPDU();
    if (request == null || !"public".equals(new String(event.getSecurityName()))) return;
    boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
    PDU response;
    if (request.getType() == PDU.SET) {
      response = set(request, v1);
    } else if (request.getType() == PDU.GET || request.getType() == PDU.GETNEXT) {
      response = get(request, v1);
    } else {
      return;
    }
    response.setType(PDU.RESPONSE);
    try {
      event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
          event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
          event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
    } catch (MessageException e) {
      System.err.println("stand-in agent: " + e);
    }
    event.setProcessed(true);
  }

  /** The request's varbinds with an error status, pointing at varbind index (from 0). */
  private static PDU refuse(PDU request, int status, int index) {
    PDU response = (PDU) request.clone();
    response.setErrorStatus(status);
    response.setErrorIndex(index + 1);
    return response;
  }

  private PDU get(PDU request, boolean v1) {
    boolean next = request.getType() == PDU.GETNEXT;
    PDU response = (PDU) request.clone();
    for (int i = 0; i < response.size(); i++) {
      VariableBinding vb = response.get(i);
      OID at = next ? values.higherKey(vb.getOid()) : values.containsKey(vb.getOid()) ? vb.getOid() : null;
      if (at == null && v1) return refuse(request, PDU.noSuchName, i);
      if (at == null) {
        // On SNMPv2c, a GET for any missing OID gets noSuchInstance, even when the MIB defines no
        // such object; a standard agent would answer noSuchObject in that case.
        vb.setVariable(next ? Null.endOfMibView : Null.noSuchInstance);
      } else {
        vb.setOid(at);
        vb.setVariable(values.get(at));
      }
    }
    return response;
  }

  /** Checks every varbind before any is applied; one refusal refuses the whole request. */
  private PDU set(PDU request, boolean v1) {
    List<Runnable> changes = new ArrayList<>();
    for (int i = 0; i < request.size(); i++) {
      OID oid = request.get(i).getOid();
      Variable value = request.get(i).getVariable();
      MibNode node = mibOps.getMibNode(new SnmpOID(oid.getValue()));
      LeafSyntax syntax = node == null ? null : node.getSyntax();
      if (syntax == null || !node.isWriteable()) {
        return refuse(request, v1 ? PDU.noSuchName : PDU.notWritable, i);
      }
      if (value.getSyntax() != (syntax.getType() & 0xff)) {
        return refuse(request, v1 ? PDU.badValue : PDU.wrongType, i);
      }
      boolean exists = values.containsKey(oid);
      boolean allowed = exists;
      String kind = syntax.toString();
      if (kind.equals("EntryStatus") || kind.equals("RowStatus")) {
        boolean entry = kind.equals("EntryStatus");
        int status = value.toInt();
        int created = exists ? 0 : entry ? (status == 2 ? 3 : 0) : status == 4 ? 1 : status == 5 ? 2 : 0;
        if (created != 0) {
          changes.add(() -> createRow(node, oid, created));
          continue;
        }
        if (exists && status == (entry ? 4 : 6)) {
          changes.add(() -> removeRow(node, oid));
          continue;
        }
        allowed = exists && (status == 1 || status == (entry ? 3 : 2));
      }
      if (!allowed) {
        return refuse(request, exists ? (v1 ? PDU.badValue : PDU.inconsistentValue)
            : (v1 ? PDU.noSuchName : PDU.noCreation), i);
      }
      changes.add(() -> values.put(oid, value));
    }
    changes.forEach(Runnable::run);
    return (PDU) request.clone();
  }

  /** The OIDs of the accessible columns of the status column's row at oid's instance. */
  private List<OID> row(MibNode status, OID oid) {
    String instance = mibOps.getInstanceString(new SnmpOID(oid.getValue()));
    List<String> indexes = new ArrayList<>();
    for (Object index : status.getIndexes(mibOps)) {
      indexes.add(((MibNode) index).getLabel());
    }
    List<OID> row = new ArrayList<>();
    for (Object column : status.getParent().getChildList()) {
      String label = ((MibNode) column).getLabel();
      if (!indexes.contains(label)) row.add(oid(mibOps.getSnmpOID(label + "." + instance)));
    }
    return row;
  }

  /** A new row's columns start at 0 or empty, its status at the given state. */
  private void createRow(MibNode status, OID oid, int state) {
    for (OID column : row(status, oid)) {
      LeafSyntax syntax = mibOps.getMibNode(new SnmpOID(column.getValue())).getSyntax();
      values.put(column, AbstractVariable.createFromSyntax(syntax.getType() & 0xff));
    }
    values.put(oid, new Integer32(state));
  }

  private void removeRow(MibNode status, OID oid) {
    row(status, oid).forEach(values::remove);
  }
}

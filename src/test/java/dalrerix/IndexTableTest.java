/*
 * Reads the agent's port table through IndexTable and MibEnv. The tests check that the column list
 * is built from the row's INDEX objects followed by the named columns, that rows can come back as
 * text or as var-binds, and that a column which ends early leaves an empty cell. The three ports
 * it expects are the rows the agent serves.
 */
package dalrerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.util.Vector;
import org.junit.Test;

public class IndexTableTest extends AgentTest {
  private static final String[] PORT_COLUMNS = {"portDescr", "portPackets", "portState"};

  @Test
  public void columnsAreTheIndexObjectsThenTheNamedColumns() throws Exception {
    // The row's two INDEX objects, portIndex and portMac, come ahead of the requested columns;
    // tags 2 and 4 are INTEGER and OCTET STRING.
    IndexTable table = new IndexTable(mibEnv(), PORT_COLUMNS);
    assertArrayEquals(new String[] {"portIndex", "portMac", "portDescr", "portPackets", "portState"},
        table.getNames());
    assertArrayEquals(new String[] {"INTEGER", "MacAddress", "DisplayString", "INTEGER", "INTEGER"},
        table.getSyntax());
    assertArrayEquals(new byte[] {2, 4, 4, 2, 2}, table.getSnmpTypes());
  }

  @Test
  public void firstNameMustBeATableColumn() throws Exception {
    try {
      // The first name decides which table is read, so it must be a column; the later names are
      // not checked here.
      new IndexTable(mibEnv(), new String[] {"standInName", "portDescr"});
      fail();
    } catch (DataException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Need column name in table."));
    }
  }

  @Test
  public void getSimpleValueReadsAScalar() throws Exception {
    // The ".0" suffix names the scalar's single instance.
    assertEquals(3, mibEnv().getSimpleValue("standInPortCount.0").toValue());
  }

  @Test
  public void fetchTableGivesIndexValuesThenDataValues() throws Exception {
    IndexTable table = new IndexTable(mibEnv(), PORT_COLUMNS);
    Vector rows = table.fetchTable();
    assertEquals(3, rows.size());
    assertArrayEquals(new String[] {"1", "00:11:22:33:44:55", "uplink", "1200", "1"},
        (String[]) rows.get(0));
    // port 3 has no portState: that column has left its subtree, the others have not
    assertArrayEquals(new String[] {"3", "0a:00:00:00:00:01", "spare", "7", null},
        (String[]) rows.get(2));

    // Verbose output shows the enumerated portState by its label rather than its number.
    table.setVerbose(true);
    assertArrayEquals(new String[] {"2", "00:11:22:33:44:66", "office", "35", "down"},
        (String[]) table.fetchTable().get(1));
  }

  @Test
  public void withoutIndicesRowsHoldTheDataColumnsAlone() throws Exception {
    // The false argument leaves out the index columns, so rows hold only the named columns, in the
    // order given.
    IndexTable table = new IndexTable(mibEnv(), new String[] {"portPackets", "portDescr"}, false);
    Vector rows = table.fetchTable();
    assertEquals(3, rows.size());
    assertArrayEquals(new String[] {"35", "office"}, (String[]) rows.get(1));
  }

  @Test
  public void fetchVarBindTableGivesIndexVarBindsFirst() throws Exception {
    IndexTable table = new IndexTable(mibEnv(), PORT_COLUMNS);
    Vector rows = table.fetchVarBindTable();
    assertEquals(3, rows.size());
    SnmpVarBind[] row = (SnmpVarBind[]) rows.get(0);
    assertEquals(5, row.length);
    // The index var-bind carries the column OID followed by the instance; for portDescr the
    // instance is 1, then the MAC 00:11:22:33:44:55 as six sub-identifiers (0, 17, 34, 51, 68, 85)
    // with no length prefix, which fits a fixed-size index.
    assertEquals("1.3.6.1.3.9999.1.1.1", row[0].getObjectID().toString());
    assertEquals(1, row[0].getVariable().toValue());
    assertEquals("1.3.6.1.3.9999.1.1.3.1.0.17.34.51.68.85", row[2].getObjectID().toString());
    assertEquals("uplink", row[2].getVariable().toValue());
    // Port 3's missing portState still takes its place in the row, as a var-bind whose variable is
    // null.
    assertNull(((SnmpVarBind[]) rows.get(2))[4].getVariable());
  }
}

/*
 * Checks DerivedTable's select, project, sort and join operations, along with clone and toString,
 * on small in-memory tables without an agent. The table helper derives each column's syntax and
 * type from its name: "name" gets DisplayString and tag 4, and every other column gets INTEGER and
 * tag 2. The rows of ports() are not in ifIndex order, so every sort visibly reorders them.
 */
package dalrerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.adventnet.snmp.beans.DataException;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class DerivedTableTest {
  /**
   * Tags 4 and 2 are the SNMP codes for OCTET STRING and INTEGER.
   */
  private static DerivedTable table(String[] names, String[]... rows) throws DataException {
    String[] syntax = new String[names.length];
    byte[] types = new byte[names.length];
    for (int i = 0; i < names.length; i++) {
      syntax[i] = names[i].equals("name") ? "DisplayString" : "INTEGER";
      types[i] = (byte) (names[i].equals("name") ? 4 : 2);
    }
    return new DerivedTable(names, syntax, types, new Vector(Arrays.asList(rows)));
  }

  private static DerivedTable ports() throws DataException {
    return table(new String[] {"ifIndex", "name", "speed"},
        new String[] {"2", "eth1", "10"}, new String[] {"10", "eth2", "100"},
        new String[] {"1", "eth0", "100"}, new String[] {"3", "lo", "100"});
  }

  /** The cells of one column, row by row. */
  private static String[] column(DalrerixTable t, int k) {
    // Each row is a String[] in column order, so k picks the same position from every row.
    String[] cells = new String[t.getTable().size()];
    for (int i = 0; i < cells.length; i++) {
      cells[i] = ((String[]) t.getTable().get(i))[k];
    }
    return cells;
  }

  @Test
  public void selectTableKeepsRowsEqualOnEveryNamedColumn() throws Exception {
    DerivedTable ports = ports();
    // speed 100 keeps rows 2 to 4 in their original order (eth2, eth0, lo); both keys together
    // leave only eth0, and empty name and value arrays keep all 4 rows.
    assertArrayEquals(new String[] {"eth2", "eth0", "lo"},
        column(ports.selectTable(new String[] {"speed"}, new String[] {"100"}), 1));
    assertArrayEquals(new String[] {"eth0"}, column(ports.selectTable(
        new String[] {"speed", "ifIndex"}, new String[] {"100", "1"}), 1));
    assertEquals(4, ports.selectTable(new String[0], new String[0]).getTable().size());
  }

  @Test
  public void projectTableFollowsTheNamesGiven() throws Exception {
    // Names may repeat, and each output column carries the syntax and type of the column it
    // copies.
    DalrerixTable p = ports().projectTable(new String[] {"name", "ifIndex", "name"});
    assertArrayEquals(new String[] {"name", "ifIndex", "name"}, p.getNames());
    assertArrayEquals(new String[] {"DisplayString", "INTEGER", "DisplayString"}, p.getSyntax());
    assertArrayEquals(new byte[] {4, 2, 4}, p.getSnmpTypes());
    assertArrayEquals(new String[] {"eth1", "2", "eth1"}, (String[]) p.getTable().get(0));
  }

  @Test
  public void sortTableOrdersInPlaceByTheFirstNameFirst() throws Exception {
    DerivedTable ports = ports();
    // LEX compares text, so "10" falls between "1" and "2"; NUM compares numbers and gives 1, 2,
    // 3, 10.
    ports.sortTable(new String[] {"ifIndex"}, new int[] {DalrerixTable.LEX});
    assertArrayEquals(new String[] {"1", "10", "2", "3"}, column(ports, 0));
    ports.sortTable(new String[] {"ifIndex"}, new int[] {DalrerixTable.NUM});
    assertArrayEquals(new String[] {"1", "2", "3", "10"}, column(ports, 0));
    // Descending speed puts the three 100 rows first, and descending name orders them lo, eth2,
    // eth0; eth1, at speed 10, comes last.
    ports.sortTable(new String[] {"speed", "name"}, new int[] {DalrerixTable.NUM_REV, DalrerixTable.LEX_REV});
    assertArrayEquals(new String[] {"lo", "eth2", "eth0", "eth1"}, column(ports, 1));

    try {
      // NUM on text that is not a number fails while parsing, and an order code other than the
      // four constants is rejected.
      ports.sortTable(new String[] {"name"}, new int[] {DalrerixTable.NUM});
      fail();
    } catch (NumberFormatException expected) {
    }
    try {
      ports.sortTable(new String[] {"name"}, new int[] {7});
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void joinTableJoinsEachRowPassedInWithItsPartnerHere() throws Exception {
    // Joined rows follow the order of the table passed in (ifIndex 3, then 1), and a names row
    // with no partner (ifIndex 2) is dropped; output columns may come from either table.
    DerivedTable names = table(new String[] {"ifIndex", "name"},
        new String[] {"1", "eth0"}, new String[] {"2", "eth1"}, new String[] {"3", "lo"});
    DerivedTable speeds = table(new String[] {"ifIndex", "speed"},
        new String[] {"3", "100"}, new String[] {"1", "10"});
    DalrerixTable joined = names.joinTable(speeds, new String[] {"ifIndex"},
        new String[] {"name", "ifIndex", "speed"});
    assertArrayEquals(new String[] {"name", "ifIndex", "speed"}, joined.getNames());
    assertArrayEquals(new String[] {"lo", "3", "100"}, (String[]) joined.getTable().get(0));
    assertArrayEquals(new String[] {"eth0", "1", "10"}, (String[]) joined.getTable().get(1));
    assertEquals(2, joined.getTable().size());

    try {
      // Reversed, ifIndex 2 from names has no partner in speeds, so every row passed in must find
      // one.
      speeds.joinTable(names, new String[] {"ifIndex"}, new String[] {"name"});
      fail();
    } catch (DataException e) {
      assertEquals("join: can't find row", e.getMessage());
    }
    try {
      // The join column must exist in both tables, and the error names the missing column.
      names.joinTable(speeds, new String[] {"name"}, new String[] {"name"});
      fail();
    } catch (DataException e) {
      assertEquals("bad column name: name", e.getMessage());
    }
    // The failed joins leave the receiving table's columns unchanged.
    assertArrayEquals(new String[] {"ifIndex", "name"}, names.getNames());
    // A second ifIndex 1 in the receiving table makes the key ambiguous, and the join refuses it.
    names.getTable().add(new String[] {"1", "eth9"});
    try {
      names.joinTable(speeds, new String[] {"ifIndex"}, new String[] {"name"});
      fail();
    } catch (DataException e) {
      assertEquals("join: existing value", e.getMessage());
    }
  }

  @Test
  public void cloneAndToString() throws Exception {
    DerivedTable ports = ports();
    // The copy gets its own row Vector but shares the row arrays with the original.
    DerivedTable copy = (DerivedTable) ports.clone();
    assertNotSame(ports.getTable(), copy.getTable());
    assertSame(ports.getTable().get(0), copy.getTable().get(0));
    // Layout: a names line, a syntax line and a type line, then one line per row, with cells
    // joined by ':' and each line ending in a newline.
    assertEquals("ifIndex:name:speed\nINTEGER:DisplayString:INTEGER\n2:4:2\n"
        + "2:eth1:10\n10:eth2:100\n1:eth0:100\n3:lo:100\n", copy.toString());

    try {
      ports.projectTable(new String[] {"name", "mtu"});
      fail();
    } catch (DataException e) {
      assertEquals("bad column name: mtu", e.getMessage());
    }
  }
}

/*
 * Exercises ControlTable against the agent that AgentTest starts, reading each row back from the
 * agent through IndexTable to see what creation, value setting, service changes and destruction
 * really did. Each behaviour is checked for both column sets: a new SAMPLE row reports status 3
 * and a new ALARM row reports status 2, and they return to those values on leaving service. All
 * tests share one agent for the class, so tests that need two tables to collide fix an index (101,
 * 202 or 303), and each of those indices appears in one test only.
 */
package dalrerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpVar;
import java.util.Vector;
import org.junit.Test;

public class ControlTableTest extends AgentTest {
  private static final String[] SAMPLE = {"sampleInterval", "sampleBuckets", "sampleDrops", "sampleStatus"};
  private static final String[] ALARM = {"alarmThreshold", "alarmInterval", "alarmStatus"};

  private static ControlTable sample() throws DataException {
    return new ControlTable(mibEnv(), SAMPLE);
  }

  /** The agent's row at index, index first, read back through IndexTable; null when there is none. */
  private static String[] agentRow(String[] columns, int index) throws DataException {
    IndexTable table = new IndexTable(mibEnv(), columns);
    table.fetchTable();
    Vector rows = table.selectTable(new String[] {table.getNames()[0]},
        new String[] {Integer.toString(index)}).getTable();
    return rows.isEmpty() ? null : (String[]) rows.get(0);
  }

  /**
   * fail() throws, so the return after it is never reached; the caller gets the DataException
   * message and compares it.
   */
  private static String createFailure(ControlTable table) {
    try {
      table.createControlRow();
      fail();
      return null;
    } catch (DataException e) {
      return e.getMessage();
    }
  }

  /**
   * Sends one value, in the first position, and checks the message with contains rather than
   * equals.
   */
  private static void assertRefused(ControlTable table, String message) {
    try {
      table.setControlValue(new SnmpVar[] {new SnmpInt(1), null, null, null});
      fail();
    } catch (DataException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
  }

  @Test
  public void tableWithoutStatusColumnIsRefused() throws Exception {
    try {
      new ControlTable(mibEnv(), new String[] {"portDescr", "portPackets"});
      fail();
    } catch (DataException e) {
      assertEquals("no entrystatus or rowstatus", e.getMessage());
    }
  }

  @Test
  public void createControlRowLeavesTheRowBeingCreated() throws Exception {
    ControlTable entry = sample();
    int index = entry.createControlRow();
    // Expected row: the index, a zero for each of the three unset data columns, then status 3
    // last; the ALARM row below ends in 2 instead.
    assertArrayEquals(new String[] {"" + index, "0", "0", "0", "3"}, agentRow(SAMPLE, index));

    // The host-and-community constructor must give the same result as the MibEnv one.
    ControlTable row = new ControlTable("localhost", "public", ALARM);
    assertArrayEquals(new String[] {"" + row.createControlRow(), "0", "0", "2"},
        agentRow(ALARM, row.getIndex()));
  }

  @Test
  public void createControlRowRetryRules() throws Exception {
    ControlTable first = sample();
    // Fixing the index before creation makes the second table collide with the first at 101.
    first.setIndex(101);
    assertEquals(101, first.createControlRow());
    ControlTable second = sample();
    second.setIndex(101);
    // the row is underCreation(3): no retry, and the agent's refusal is told
    assertTrue(createFailure(second).startsWith("Can't create control row: "));

    ControlTable alarm = new ControlTable(mibEnv(), ALARM);
    alarm.setIndex(101);
    alarm.createControlRow();
    ControlTable again = new ControlTable(mibEnv(), ALARM);
    again.setIndex(101);
    assertTrue(createFailure(again).startsWith("Can't create control row: ")); // notInService(2)

    // This turns the row at 101 from 3 to 1, which changes how the second create at the same index
    // fails.
    first.putInService();
    // valid(1): retried, at the same index, until five refusals
    assertEquals("Can't create control row", createFailure(second));
    // The failed retries leave the chosen index in place rather than moving to another one.
    assertEquals(101, second.getIndex());
    assertEquals(1, first.getStatus());
  }

  @Test
  public void setControlValueSetsTheNonNullWritableValues() throws Exception {
    ControlTable table = sample();
    int index = table.createControlRow();
    // With write checking on, the third value (sampleDrops, 9) is skipped without error and its
    // cell stays 0, while sampleInterval becomes 30.
    table.setControlValue(new SnmpVar[] {new SnmpInt(30), null, new SnmpInt(9), null});
    assertArrayEquals(new String[] {"" + index, "30", "0", "0", "3"}, agentRow(SAMPLE, index));
  }

  @Test
  public void setControlValueErrors() throws Exception {
    ControlTable table = sample();
    assertRefused(table, "row has not been created");

    table.createControlRow();
    // With the check off, the same third value goes to the agent and comes back as a refusal
    // instead of being skipped.
    table.setWriteCheck(false);
    try {
      table.setControlValue(new SnmpVar[] {null, null, new SnmpInt(9), null});
      fail();
    } catch (DataException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("can't set control variable"));
    }
  }

  @Test
  public void putInServiceAndRemoveFromService() throws Exception {
    ControlTable entry = sample();
    entry.createControlRow();
    entry.putInService();
    assertEquals(1, entry.getStatus());
    // Leaving service sends a SAMPLE row back to 3, and values can be set again afterwards; cell 2
    // of agentRow is sampleBuckets because the index comes first.
    entry.removeFromService();
    assertEquals(3, entry.getStatus());
    entry.setControlValue(new SnmpVar[] {null, new SnmpInt(50), null, null});
    assertEquals("50", agentRow(SAMPLE, entry.getIndex())[2]);

    ControlTable row = new ControlTable(mibEnv(), ALARM);
    row.createControlRow();
    row.putInService();
    assertEquals(1, row.getStatus());
    row.removeFromService();
    assertEquals(2, row.getStatus());
  }

  @Test
  public void putForceInServiceFromAnyLocalState() throws Exception {
    ControlTable first = sample();
    first.setIndex(202);
    first.createControlRow();
    ControlTable other = sample();
    other.setIndex(202);
    // This table never created the row, yet forcing it into service makes the row at 202 active,
    // as the first table then reads.
    other.putForceInService();
    assertEquals(1, first.getStatus());
  }

  @Test
  public void destroyControlRowRemovesTheRow() throws Exception {
    for (String[] columns : new String[][] {SAMPLE, ALARM}) {
      ControlTable table = new ControlTable(mibEnv(), columns);
      int index = table.createControlRow();
      // After destruction the row is gone at the agent, setting a value is refused as if no row
      // had been created, and reading the status fails.
      table.destroyControlRow();
      assertNull(agentRow(columns, index));
      assertRefused(table, "row has not been created");
      try {
        table.getStatus();
        fail();
      } catch (DataException e) {
        assertTrue(e.getMessage(), e.getMessage().startsWith("can't get status"));
      }
    }
  }

  @Test
  public void isInServiceComparesTheAgentWithTheLocalState() throws Exception {
    ControlTable table = sample();
    table.setIndex(303);
    table.createControlRow();
    // A freshly created row is not yet in service.
    assertFalse(table.isInService());
    table.putInService();
    assertTrue(table.isInService());

    ControlTable other = sample();
    other.setIndex(303);
    try {
      other.isInService(); // active at the agent, never put in service here
      fail();
    } catch (IllegalStateException expected) {
    }
    // Forcing in service and then removing from service through the second table leaves the first
    // table holding a state that the agent no longer shows, so its check throws.
    other.putForceInService();
    other.removeFromService();
    try {
      table.isInService(); // put in service here, no longer at the agent
      fail();
    } catch (IllegalStateException expected) {
    }
  }
}

package dalrerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.snmp.beans.DataException;
import org.junit.Test;

public class IndexTableTest {
  private static final String[] PORT_COLUMNS = {"portDescr", "portPackets", "portState"};

  static MibEnv mibEnv() throws DataException {
    return new MibEnv(1, "localhost", "public", 0, 2);
  }

  @Test
  public void columnsAreTheIndexObjectsThenTheNamedColumns() throws Exception {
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
      new IndexTable(mibEnv(), new String[] {"standInName", "portDescr"});
      fail();
    } catch (DataException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Need column name in table."));
    }
  }
}

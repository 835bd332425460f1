package dalrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.snmp.beans.DataException;
import org.junit.Test;

public class ControlTableTest {
  @Test
  public void tableWithoutStatusColumnIsRefused() throws Exception {
    try {
      new ControlTable(IndexTableTest.mibEnv(), new String[] {"portDescr", "portPackets"});
      fail();
    } catch (DataException e) {
      assertEquals("no entrystatus or rowstatus", e.getMessage());
    }
  }
}

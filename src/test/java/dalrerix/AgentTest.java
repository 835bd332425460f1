package dalrerix;

import com.adventnet.snmp.beans.DataException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import standin.Agent;

/** Starts the stand-in agent on its values file before a class's tests, and stops it after them. */
public abstract class AgentTest {
  private static Agent agent;

  @BeforeClass
  public static void startAgent() throws Exception {
    agent = new Agent("stubs/standin-values.txt");
  }

  @AfterClass
  public static void stopAgent() throws Exception {
    agent.close();
  }

  static MibEnv mibEnv() throws DataException {
    return new MibEnv(1, "localhost", "public", 0, 2);
  }
}

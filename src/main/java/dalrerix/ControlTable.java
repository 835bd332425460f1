package dalrerix;

import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

/**
 * Manages one row of a control table through its EntryStatus or RowStatus column. statusValue is
 * the local view of the row (NOEXIST, CREATING, ACTIVE), and setControlValue only proceeds in
 * CREATING.
 */
public class ControlTable extends IndexTable {
  private static final int ENTRYSTATUS = 1;
  private static final int ROWSTATUS   = 2;

  private int statusType;
  private int statusIndex;
  private int statusValue;
  private String[] rowObject;
  private boolean writeCheck;

  //The value to use in making an index
  private int tableIndex;

  //If this flag is true, the table index was generated internally.
  //Setting the index explicitly turns this flag off. Setting it
  //back to 0 turns it back on.
  private boolean tableIndexWasGenerated;

  private static int NOEXIST  = 1;
  private static int CREATING = 2;
  private static int ACTIVE   = 3;

  public ControlTable (int version, String host, String[] oids, 
                       String community, int retries, int timeout) 
                       throws DataException {
    super(version, host, oids, community, retries, timeout);
    
    statusType = -1;
    statusValue = NOEXIST;
    writeCheck = true;
    tableIndex = 0;
    tableIndexWasGenerated = true;
    initIndex();
    findStatusIndex();
  }
  
  public ControlTable(MibEnv me, String[] oids) throws DataException {
    super(me, oids);
    
    statusType = -1;
    statusValue = NOEXIST;
    writeCheck = true;
    tableIndex = 0;
    tableIndexWasGenerated = true;
    initIndex();
    findStatusIndex();
  }
  
  public ControlTable(SnmpTarget snmpTarget, String[] oids) throws DataException {
    super(snmpTarget, oids);
    
    statusType = -1;
    statusValue = NOEXIST;
    writeCheck = true;
    tableIndex = 0;
    tableIndexWasGenerated = true;
    initIndex();
    findStatusIndex();
  }

  
  /**
   * The last column with EntryStatus or RowStatus syntax is used. A table with neither is
   * rejected.
   */
  private void findStatusIndex() throws DataException {
    int i;
    for (i=0; i<syntax.length; i++) {
      if (syntax[i].equals("EntryStatus")) {
        statusIndex = i;
        statusType = ENTRYSTATUS;
      } else if (syntax[i].equals("RowStatus")) {
        statusIndex = i;
        statusType = ROWSTATUS;
      }
    }
    if (statusType == -1) {
      throw new DataException("no entrystatus or rowstatus");
    }
  }

  public ControlTable(String host, String community, String[] oids) 
    throws DataException {
    this(1, host, oids, community, 4, 20);
  }

  /**
   * Makes up to five attempts, writing 2 (EntryStatus createRequest) or 5 (RowStatus
   * createAndWait). After a failed set the status is read back. No answer ends the loop, and so
   * does an existing row in state 3 (EntryStatus) or 2 or 3 (RowStatus); either way the call then
   * fails. Any other state retries with a fresh index. An index given through setIndex does not
   * change between retries.
   */
  public int createControlRow() throws DataException {
    SnmpOID[] oSave = target.getSnmpOIDList();
    String[] oidList = new String[1];
    String result = null;
    String errMsg = null;
    int retry;

    try {
      for (retry=0; retry<5; retry++) {
        makeIndex();
        oidList[0] = names[statusIndex] + "." + tableIndex;
        System.out.println("createControlRow " + oidList[0]);

        target.setObjectIDList(oidList);
        SnmpOID[] list = target.getSnmpOIDList();
        System.out.println("target oid list:");
        for (int i=0; i<list.length; i++) {
          System.out.println(i + " " + list[i]);
        }
        
        if (statusType == ENTRYSTATUS) {
          result = target.snmpSet("2");
        } else {
          result = target.snmpSet("5");
        }
        if (result != null) break;
        errMsg = target.getErrorString();
        System.out.println("Error: " + errMsg);

        SnmpInt x = (SnmpInt) target.snmpGetVariable();
        if (x == null) break;
        System.out.println("row already exists");
        int value = x.intValue();
        if (statusType == ENTRYSTATUS) {
          if (value == 3) break;
        } else {
          if (value == 2 || value == 3) break;
        }
        System.out.println("Retry " + retry + "\n" + target.getErrorString());
        errMsg = null;
      }
    } finally {
      // The target's OID list is restored even when the set throws.
      target.setSnmpOIDList(oSave);
    }
    if (retry == 5 || result == null) {
      if (errMsg != null) {
        throw new DataException("Can't create control row: " + errMsg);
      } else {
        throw new DataException("Can't create control row");
      }
    }

    makeRowObject();
    statusValue = CREATING;
    
    return tableIndex;
  }

  /** 
   * Initializes a holding variable, rowObject[], of column names plus
   * an appended table index. For example, rowObject[] would contain
   * "tRowStatus.12345", etc. The rowObject will be used as a parameter
   * to a target.setObjectIDList() call.
   */
  private void makeRowObject() {
    // The first indexSize columns are the index and are left out, so rowObject[k] lines up with
    // values[k] in setControlValue.
    rowObject = new String[names.length - indexSize];
    for (int i=indexSize; i<names.length; i++) {
      rowObject[i-indexSize] = names[i] + "." + tableIndex;
    }
  }
  
  /**
   * Sets the row with a vector, values[], of values. Element k
   * corresponds to names[indexSize + k]; null elements are not set.
   */
  public SnmpVar[] setControlValue(SnmpVar[] values) throws DataException {
    // values needs at least names.length - indexSize entries. With writeCheck on, columns the MIB
    // marks read-only are skipped in both passes, so the first pass's count matches the second
    // exactly.
    if (statusValue != CREATING) {
      throw new DataException("row has not been created");
    }
    SnmpOID[] oSave = target.getSnmpOIDList();
    
    if (rowObject == null) {
      makeRowObject();
    }

    SnmpVar[] ret = null;
    try {
      //First we count how many non-null values will be set.
      int j=0;
      String[] oid;
      SnmpVar[] vv;
      MibOperations mibOps = target.getMibOperations();
      MibNode node;
      for (int i=indexSize; i<names.length; i++) {
        if (values[i-indexSize] != null) {
          node = mibOps.getMibNode(names[i]);
          if ( writeCheck && !node.isWriteable() ) {
            System.err.println("Oops: " + names[i] + " is not writeable");
            continue;
          }
          j++;
        }
      }
      oid = new String[j];
      vv = new SnmpVar[j];
      //Then we create the oid[] array and the corresponding variables array.
      j=0;
      for (int i=indexSize; i<names.length; i++) {
        if (values[i-indexSize] != null) {
          node = mibOps.getMibNode(names[i]);
          if ( writeCheck && !node.isWriteable() ) {
            System.err.println("Oops: " + names[i] + " is not writeable");
            continue;
          }
          oid[j] = rowObject[i-indexSize];
          System.err.println("Will set value for " + oid[j]);
          vv[j] = values[i-indexSize];
          j++;
        }
      }
      target.setObjectIDList(oid);
      ret = target.snmpSetVariables(vv);
      if (ret == null) {
        throw new DataException("can't set control variable\n" +
                                target.getErrorString());
      }
    } finally {
      target.setSnmpOIDList(oSave);
    }
    return ret;
  }


  public void putForceInService() throws DataException {
    //statusValue must be CREATING for setControlValue to proceed
    statusValue = CREATING;
    try {
      putInService();
    } catch (DataException d) {
      // fillInStackTrace resets the stack trace to this point.
      throw (DataException) d.fillInStackTrace();
    }
  }

  /**
   * Writes 1, which means valid for EntryStatus and active for RowStatus. The status column must
   * come after the index columns. On failure, statusValue is left unchanged.
   */
  public void putInService() throws DataException {

    //First we create a vector of values, all elements
    //set to null except the entrystatus value

    int count = names.length - indexSize;
    int statusColumn = statusIndex - indexSize;
    SnmpVar[] values = new SnmpVar[count];
    int i;
    for (i=0; i<count; i++) {
      values[i] = null;
    }

    values[statusColumn] = new SnmpInt(1);
    try {
      setControlValue(values);
    } catch (DataException de) {
      throw new DataException(de + "\nCan't put in service");
    }
    statusValue = ACTIVE;

  }

  /**
   * Writes 3 (underCreation) or 2 (notInService). statusValue is forced to CREATING to pass the
   * check and stays so on success, so values can still be set. On failure the old state is
   * restored.
   */
  public void removeFromService() throws DataException {
    //First we create a vector of values, all elements
    //set to null except the entrystatus value
    
    int count = names.length - indexSize;
    int statusColumn = statusIndex - indexSize;
    SnmpVar[] values = new SnmpVar[count];
    int i;
    for (i=0; i<count; i++) {
      values[i] = null;
    }

    int action;
    if (statusType == ENTRYSTATUS) {
      action = 3;
    } else {
      action = 2;
    }
    values[statusColumn] = new SnmpInt(action);
    int oldStatus = statusValue;
    statusValue = CREATING;
    try {
      setControlValue(values);
    } catch (DataException de) {
      statusValue = oldStatus;
      throw new DataException(de + "\nCan't remove from service");
    }
  }

  /**
   * Writes 4 (invalid) or 6 (destroy). On success the row becomes NOEXIST, and setControlValue
   * refuses it until createControlRow runs again. On failure the state stays CREATING.
   */
  public void destroyControlRow() throws DataException {

    //First we create a vector of values, all elements
    //set to null except the entrystatus value
    
    int count = names.length - indexSize;
    int statusColumn = statusIndex - indexSize;
    SnmpVar[] values = new SnmpVar[count];
    int i;
    for (i=0; i<count; i++) {
      values[i] = null;
    }

    int action;
    if (statusType == ENTRYSTATUS) {
      action = 4;
    } else {
      action = 6;
    }
    values[statusColumn] = new SnmpInt(action);
    statusValue = CREATING;
    try {
      setControlValue(values);
    } catch (DataException de) {
      throw new DataException(de + "\nCan't destroy row");
    }
    statusValue = NOEXIST;
  }

  public boolean isInService() throws DataException {
    // Throws an exception if internal state is inconsistent.
    //
    // The rowStatus (or entryStatus) value is retrieved and 
    // compared to this class's internal state (the statusValue).
    
    int status;
    // Only 1 counts as in service. A disagreement with statusValue in either direction throws.
    if ((status = getStatus()) == 1) {
      //yes, the status is active.
      if (statusValue != ACTIVE) {
        throw new IllegalStateException("ControlTable state and mib status are inconsistent: "
                               + statusValue + " " + status);
      }
      return true;
    }
    //the status is NOT active
    if (statusValue == ACTIVE) {
      throw new IllegalStateException("ControlTable state and mib status are inconsistent: "
                             + statusValue + " " + status);
    }
    return false;
  }

  public int getStatus() throws DataException {
    SnmpOID statusOid = mibOps.getSnmpOID (names[statusIndex] + "." + tableIndex);
    SnmpInt statusVar = (SnmpInt) target.snmpGet (statusOid);
    if (statusVar == null) {
      throw new DataException("can't get status\n" + target.getErrorString());
    }
    return statusVar.intValue();
  }

  //Get table index for insertion.
  private void makeIndex () {
    if (tableIndexWasGenerated) {
      long t = System.currentTimeMillis();
      int ind;
      for (ind = (int) (t&0x7fffL);
           ind == tableIndex || ind == 0;
           ind = (int) (t&0x7fffL)) {
        t = System.currentTimeMillis();
      }
      
      tableIndex = ind;
    }
  }

  /** 
   * This method sets the index of the row where values will be
   * retrieved or inserted. If you want to select the index 
   * automatically, call setIndex(0);
   */
  public void setIndex (int ix) {
    if (ix == 0) {
      tableIndexWasGenerated = true;
      makeIndex();
    } else {
      tableIndexWasGenerated = false;
      tableIndex = ix;
    }
    // Rebuilt on the next setControlValue so its OIDs carry the new index.
    rowObject = null;
  }

  private void initIndex () {
    tableIndexWasGenerated = true;
    makeIndex();
  }

  public int getIndex () {
    return tableIndex;
  }

  public void setWriteCheck(boolean onOff) {
    writeCheck = onOff;
  }

}

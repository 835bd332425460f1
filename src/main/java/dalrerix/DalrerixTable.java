/*
 * Defines the query operations and column metadata shared by in-memory tables. The four constants
 * select the sort order passed per key to sortTable.
 */
package dalrerix;

import com.adventnet.snmp.beans.DataException;

import java.util.Vector;

public interface DalrerixTable {
  public static final int LEX     = 0;
  public static final int LEX_REV = 1;
  public static final int NUM     = 2;
  public static final int NUM_REV = 3;
  
  
  public Vector getTable();
  public DalrerixTable selectTable(String[] names, String[] values) 
    throws DataException;
  public DalrerixTable projectTable(String[] names) throws DataException;
  /**
   * order[i] applies to names[i] and must be LEX, LEX_REV, NUM or NUM_REV.
   */
  public void sortTable(String[] names, int[] order) throws DataException;
  public DalrerixTable joinTable(DalrerixTable table2, String[] jnames, 
                               String[] tnames) throws DataException;
  
  public String[] getNames();
  public String[] getSyntax();
  public byte[] getSnmpTypes();
  public String toString();
}

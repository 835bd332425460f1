/*
 * Wraps existing rows and column metadata as a queryable table; query results are built with it.
 */
package dalrerix;

import com.adventnet.snmp.beans.DataException;

import java.util.Vector;

public class DerivedTable extends DalrerixAbstractTable {

  /**
   * Copies the source table's column arrays but adopts the given row vector as is.
   */
  public DerivedTable(DalrerixTable from, Vector table) throws DataException{
    this.names = from.getNames().clone();
    this.syntax = from.getSyntax().clone();
    this.snmpTypes = from.getSnmpTypes().clone();
    this.theTable = table;
  }
  
  /**
   * Stores the given arrays and vector directly, without copying.
   */
  public DerivedTable(String[] newNames, String[] newSyntax,
                      byte[] newSnmpTypes, Vector newTable) throws DataException {
    this.names = newNames;
    this.syntax = newSyntax;
    this.snmpTypes = newSnmpTypes;
    this.theTable = newTable;
  }
  
  public String[] getNames() { return names; }
  
  public String[] getSyntax() { return syntax; }
  
  public byte[] getSnmpTypes() { return snmpTypes; }
}

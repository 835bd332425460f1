/*
 * A generic in-memory table of string rows is held in theTable, each row a String[] whose
 * positions line up with the names, syntax and snmpTypes arrays. Select, project and join build
 * new DerivedTable results; sortTable reorders rows in place. Column names are turned into row
 * positions by mapColumns, which every query method calls first. It throws DataException on an
 * unknown name before any row is touched.
 */
package dalrerix;

import com.adventnet.snmp.beans.DataException;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public abstract class DalrerixAbstractTable implements DalrerixTable {
  /**
   * Rows are String[] of the same length as names; all methods cast elements to String[].
   */
  protected Vector theTable;
  
  protected String[] names;
  protected String[] syntax;
  protected byte[] snmpTypes;
  
  protected DalrerixAbstractTable() {
    theTable = new Vector();
  }
  
  /**
   * Orders two rows by one column position, using the order constants from DalrerixTable. NUM and
   * NUM_REV parse the cell with Long.parseLong, so a non-numeric cell throws NumberFormatException
   * during the sort. For example, "10" sorts after "9" under NUM but before it under LEX.
   */
  private class DalrerixCompare implements Comparator {
    int order;
    int rowIndex;
    DalrerixCompare(int rowIndex, int order) {
      if (order != LEX && order != LEX_REV && order != NUM && order != NUM_REV) {
        throw new IllegalArgumentException("bad order value");
      }
      this.order = order;
      this.rowIndex = rowIndex;
    }
    public int compare(Object o1, Object o2) { 
      String [] r1 = (String[]) o1;
      String [] r2 = (String[]) o2;
      long n1 = 0;
      long n2 = 0;
      if ((order == NUM) || (order == NUM_REV)) {
        n1 = Long.parseLong(r1[rowIndex]);
        n2 = Long.parseLong(r2[rowIndex]);
      }
      switch (order) {
      case LEX:
        return r1[rowIndex].compareTo(r2[rowIndex]);
      case LEX_REV:
        return r2[rowIndex].compareTo(r1[rowIndex]);
      case NUM:
        if (n1 - n2 > 0) {
          return 1;
        } else if (n1 - n2 < 0) {
          return -1;
        } 
        return 0;
      case NUM_REV:
        if (n1 - n2 < 0) {
          return 1;
        } else if (n1 - n2 > 0) {
          return -1;
        } 
        return 0;
      default:
        throw new IllegalStateException("bad order");
      }
    }
  }
  
  /**
   * Column arrays are cloned, but the Vector clone is shallow, so the copy shares the row arrays
   * with this table.
   */
  public Object clone() {
    try {
      return new DerivedTable(names.clone(), syntax.clone(), snmpTypes.clone(), (Vector) theTable.clone());
      
    } catch (DataException e) {
      throw new IllegalStateException("clone failed?");
    }
  }
  
  public Vector getTable() {
    return theTable;
  }
  
  /**
   * A row is kept only if every named column equals the paired entry in values (values[i] matches
   * names[i]). An empty names array keeps every row. Kept rows are the same array objects as in
   * this table.
   */
  public DalrerixTable selectTable(String[] names, String[] values) throws DataException {
    Vector newTable = new Vector();
    int[] rowinds = mapColumns(names);
    
    Enumeration en = theTable.elements();
    while (en.hasMoreElements()) {
      String[] r = (String[]) en.nextElement();
      int i;
      for (i=0; i<rowinds.length; i++) {
        if (!r[rowinds[i]].equals(values[i])) break;
      }
      if (i == rowinds.length) newTable.add(r);
    }
    return new DerivedTable(this.names.clone(), syntax.clone(), snmpTypes.clone(), newTable);
  }
  
  /**
   * Sorts with the last key first. Because Collections.sort is stable, earlier keys take
   * precedence. Sorting by {"a","b"} first orders by b, then by a, leaving rows ordered by a with
   * ties ordered by b.
   */
  public void sortTable(String[] names, int[] order) throws DataException {
    int[] rowinds = mapColumns(names);
    
    for (int i = rowinds.length - 1; i > -1; i--) {
      Collections.sort(theTable, new DalrerixCompare(rowinds[i], order[i]));
    }
  }
  
  
  
  /**
   * Each new row copies the requested columns in the requested order, and the column metadata
   * follows the same order. A name may appear more than once.
   */
  public DalrerixTable projectTable(String[] names) throws DataException {
    
    Vector newTable = new Vector();
    int[] rowinds = mapColumns(names);
    
    Enumeration en = theTable.elements();
    while (en.hasMoreElements()) {
      String[] r = (String[]) en.nextElement();
      String[] rnew = new String[names.length];
      for (int i=0; i<names.length; i++) {
        rnew[i] = r[rowinds[i]];
      }
      newTable.add(rnew);
    }
    
    String[] outNames = new String[names.length];
    String[] outSyntax = new String[names.length];
    byte[] outTypes = new byte[names.length];
    for (int i=0; i<names.length; i++) {
      outNames[i] = this.names[rowinds[i]];
      outSyntax[i] = this.syntax[rowinds[i]];
      outTypes[i] = this.snmpTypes[rowinds[i]];
    }
    return new DerivedTable(outNames, outSyntax, outTypes, newTable);
  }
  
  
  
  
  
  /**
   * Output has one row per table2 row, each prefixed by the first-table row whose join columns
   * match. First-table rows with no partner are dropped. The result is then narrowed to tnames.
   */
  public DalrerixTable joinTable(
                               DalrerixTable table2,
                               String[] jnames,
                               String[] tnames
                               ) throws DataException
  {
    
    int[] rowinds1 = mapColumns (jnames);
    
    // mapColumns only reads this.names, so it is swapped briefly to resolve jnames against table2.
    // The finally block restores it even when a name is missing.
    String[] sn = this.names;
    this.names = table2.getNames();
    int[] rowinds2;
    try {
      rowinds2 = mapColumns (jnames);
    } finally {
      this.names = sn;
    }
    
    
    int l1 = this.names.length;
    int l2 = table2.getNames().length;
    int nl = l1 + l2;
    
    String[] newNames = new String[nl];  
    String[] newSyntax = new String[nl];
    byte[] newSnmpTypes = new byte[nl];
    
    
    Vector newVector = new Vector();
    
    System.arraycopy (this.names, 0, newNames, 0, l1);
    
    // Join columns from this table are renamed "OMIT", so a tname equal to a join column resolves
    // to table2's copy.
    for (int i=0; i<l1; i++) {
      for (int j = 0; j < jnames.length; j++) {
        if (newNames[i].equals (jnames[j])) {
          newNames[i] = "OMIT";
        }
      }
    }
    
    System.arraycopy (table2.getNames(), 0, newNames, l1, l2);
    
    System.arraycopy (this.syntax, 0, newSyntax, 0, l1);
    System.arraycopy (table2.getSyntax(), 0, newSyntax, l1, l2);
    
    System.arraycopy (this.snmpTypes, 0, newSnmpTypes, 0, l1);
    System.arraycopy (table2.getSnmpTypes(), 0, newSnmpTypes, l1, l2);
    
    HashMap lookup = new HashMap();
    Enumeration en = this.theTable.elements();
    String[] row1 = null;
    while (en.hasMoreElements()) {
      row1 = (String[]) en.nextElement();
      // The key joins the join-column values with colons. For values "3" and "eth0" it becomes
      // ":3:eth0:".
      StringBuffer key = new StringBuffer(":");
      for (int i=0; i<rowinds1.length; i++){
        key.append (row1[rowinds1[i]]);
        key.append (":");
      }
      // Keys must be unique in this table; a second row with the same key throws.
      if (lookup.put(key.toString(), row1) != null) {
        DataException e = new DataException ("join: existing value");
        throw (DataException) e.fillInStackTrace();
      }
    }
    
    en = table2.getTable().elements();
    while (en.hasMoreElements()) {
      String[] row2 = (String[]) en.nextElement();
      StringBuffer key = new StringBuffer(":");
      for (int i=0; i<rowinds2.length; i++){
        key.append (row2[rowinds2[i]]);
        key.append (":");
      }
      // Every table2 row must have a match; one unmatched row aborts the whole join.
      if ((row1 = (String[]) lookup.get(key.toString())) == null) {
        DataException e = new DataException("join: can't find row");
        throw (DataException) e.fillInStackTrace();
      }
      String[] newRow = new String[nl];
      System.arraycopy (row1, 0, newRow, 0,l1);
      System.arraycopy (row2, 0, newRow, l1,l2);
      
      newVector.add (newRow);
    }

    DalrerixTable d = new DerivedTable (newNames, newSyntax,
            newSnmpTypes, newVector);

    return d.projectTable(tnames);
  }
  
  
  
  
  /**
   * Prints names, syntax, numeric snmpTypes and then each row, one colon-separated line each. The
   * trailing colon is deleted from each line.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    
    for (int n=0; n<names.length; n++) {
      sb.append(names[n] + ":");
    }
    sb.deleteCharAt(sb.length()-1);
    sb.append("\n");

    for (int n=0; n<syntax.length; n++) {
      sb.append(syntax[n] + ":");
    }
    sb.deleteCharAt(sb.length()-1);
    sb.append("\n");

    for (int n=0; n<snmpTypes.length; n++) {
      sb.append(snmpTypes[n] + ":");
    }
    sb.deleteCharAt(sb.length()-1);
    sb.append("\n");
    
    for (int n=0; n<theTable.size(); n++) {
      String[] r = (String[]) theTable.elementAt(n);
      for (int m=0; m<r.length; m++) {
        sb.append(r[m] + ":");
      }
      sb.deleteCharAt(sb.length()-1);
      sb.append("\n");
    }


    return sb.toString();
  }

  /**
   * When a name occurs more than once in this.names, the last matching position wins.
   */
  private int[] mapColumns(String[] names) throws DataException {
    int[] rowinds = new int[names.length];
    for (int i=0; i<names.length; i++) {
      rowinds[i] = -1;
      for (int j=0; j<this.names.length; j++) {
        if (names[i].equals(this.names[j])) {
          rowinds[i] = j;
        }
      }
      if (rowinds[i] == -1) {
        DataException e = 
          new DataException("bad column name: " + names[i]);
        throw (DataException) e.fillInStackTrace();
      }
    }
    return rowinds;
  }
}

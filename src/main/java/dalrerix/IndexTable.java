/*
 * Walks an SNMP table by repeated get-next over a set of column OIDs and collects the rows into a
 * Vector, either as strings or as variable bindings. Construction takes an MibEnv and requires the
 * first OID to be a table column. It then fills names, syntax and snmpTypes with the index columns
 * first and the requested columns after them. fetchTable and fetchVarBindTable reset the target's
 * OID list and loop until no column stays inside its subtree. They decode each row's instance
 * suffix into index values that sit ahead of the data, and the verbose flag changes how fetchTable
 * formats values.
 */
package dalrerix;

import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Vector;

/**
  * a class for dealing with Tables
  * <p>
  * retrieves a table from a suite of column oids
  */
public class IndexTable extends DalrerixAbstractTable {
	protected SnmpTarget target;
	protected MibOperations mibOps;
	/**
	 * Number of leading index cells in each row; zero when indices were not wanted, which makes
	 * both fetch methods store rows without decoding the instance.
	 */
	protected int indexSize;
    protected boolean verbose = false;

    // internal working members
    private MibEnv me;
	private String[] oids;
	private SnmpOID rootId;
	private SnmpOID[] rootIdList;		// list of column ids
    /**
     * Count of requested columns, equal to oids.length; each row holds dataSize + indexSize cells.
     */
    private int dataSize;
	private MibNode rootNode;
	/**
	 * Index nodes of the first column's entry, in the order getIndexes returns them;
	 * decodeInstanceString is given the same Vector, so its values line up with it.
	 */
	private Vector indexNodes;

	/**
	  * main constructor
	  */
	public IndexTable(
			int version,
			String host, 
			String[] oids, 
			String community, 
			int retries, 
			int timeout ) throws DataException {
        // Each of these constructors builds its own MibEnv, which loads the MIB named in the
        // resource bundle before the target is configured.
        me = new MibEnv(version, host,community,retries,timeout);
		init(me,oids,true);

    }

	public IndexTable(
			int version,
			String host, 
			String[] oids, 
			String community, 
			int retries, 
			int timeout,
			boolean wantIndices ) throws DataException {
        me = new MibEnv(version, host,community,retries,timeout);
		init(me,oids,wantIndices);

    }

    /**
     * Reuses a caller's MibEnv, so the target and its loaded MIBs are shared with other users of
     * that environment.
     */
    public IndexTable(MibEnv mibEnv, String[] oids) throws DataException {
        init(mibEnv,oids,true);
    }

    public IndexTable(MibEnv mibEnv, String[] oids, boolean wantIndices) throws DataException {
        init(mibEnv,oids,wantIndices);
    }

	/**
	  * main constructor
	  */
	public IndexTable(
			SnmpTarget t,
			String[] oids) throws DataException {

        // Wraps a caller's target, using the MibOperations that target already holds.
        me = new MibEnv(t);
		init(me,oids,true);
    }

	/**
	  * main constructor
	  */
	public IndexTable(
			SnmpTarget t,
			String[] oids,
			boolean wantIndices) throws DataException {

        me = new MibEnv(t);
		init(me,oids,wantIndices);
    }

    private void init(MibEnv mibEnv, String[] oids, boolean wantIndices) throws DataException {
        me = mibEnv;
		target = me.getTarget();
		mibOps = me.getMibOps();
		this.oids = oids;
        dataSize = oids.length;

		// Converting through the target yields SnmpOID forms of the names; the fetch methods later
		// test returned OIDs against these roots with isInSubTree.
		target.setObjectIDList(oids);
		rootIdList = target.getSnmpOIDList();
		rootId = rootIdList[0];
		try {
			rootNode = mibOps.getMibNode(rootId);
			// Only the first OID is checked; a node that is missing, has no syntax or is not a
			// table column stops construction.
			if ( ( rootNode == null ) || ( rootNode.getSyntax() == null )
					|| ( !rootNode.isTableColumn() ) ) {
				throw new DataException("Need column name in table.");
			}
			// find the index entries - I think these need to be in the order specified??
			indexNodes = rootNode.getIndexes(mibOps);
			indexSize = wantIndices ? indexNodes.size() : 0;
            // Label arrays hold the index columns, then the requested columns; with two indices
            // and three OIDs, entries 0 and 1 are index names and entries 2 to 4 are column names.
            int labelSize = indexSize+rootIdList.length;
            names = new String[labelSize];
            syntax = new String[labelSize];
            snmpTypes = new byte[labelSize];
            for ( int i = 0; i < indexSize; i ++ ) {
                MibNode nd = (MibNode)indexNodes.elementAt(i);
                LeafSyntax l = nd.getSyntax();
                syntax[i] = l.toString();
                snmpTypes[i] = l.getType();
                names[i] = nd.getLabel();
            }
			for ( int i = 0; i < rootIdList.length; i++ ) {
					MibNode nd = mibOps.getMibNode(rootIdList[i]);
                    LeafSyntax l = nd.getSyntax();
                    snmpTypes[i+indexSize] = l.getType();
                    syntax[i+indexSize] = l.toString();
                    names[i+indexSize] = nd.getLabel();
			}
		} catch (Exception e) {
            // Every failure, including the DataException thrown above, is rewrapped into a new
            // DataException carrying only the original's toString text.
            DataException d = new DataException(e.toString());
            throw (DataException)d.fillInStackTrace();	
		}
    }

	/**
	  * main constructor
	  */
	public IndexTable(
			String host, 
			String community, 
			String[] oids) throws DataException {
        // Passes version value 1, 4 retries and timeout 20 to the full constructor.
        this(1,host,oids,community,4,20);
    }

	public Vector fetchTable() throws DataException {
		theTable = new Vector();
		String[] result = null;
		SnmpVar[] vresult = null;
		// Resetting the OID list to the column roots makes each call start at the table's
		// beginning rather than where an earlier walk stopped.
		target.setObjectIDList(oids);
        try {
		    while (true) {
                result = null;
                if (verbose) {
                    result = target.snmpGetNextList();
                    if ( result == null ) { break; } 
                } else {
                    vresult = target.snmpGetNextVariables();
                    if ( vresult == null ) { break; }
                    // should follow rootIdList so put together a String list
                    SnmpOID[] il = target.getSnmpOIDList();
                    result = new String[vresult.length];
                    for ( int i = 0; i < vresult.length; i++ ) {
                        result[i] = SnmpTarget.isInSubTree(rootIdList[i], il[i])
                            ? simpleToString(vresult[i], mibOps.getMibNode(il[i])) : null;
                    }
                }
				SnmpOID[] idList = target.getSnmpOIDList();
				// A length mismatch ends the walk and returns the rows gathered so far.
				if ( idList.length != rootIdList.length ) {
					System.err.println("Help length mismatch!");
					break;
				}
                boolean oidFound = false;
                // Columns that walked past their subtree become null cells, but the row is still
                // kept while at least one column stays in range, so shorter columns of a sparse
                // table do not end the walk early.
                for ( int i =0; i < idList.length; i ++ ) {
	                if (SnmpTarget.isInSubTree(rootIdList[i], idList[i])) {
                        oidFound = true;
                    } else {
                        result[i] = null;
                    }
				} 
                if ( !oidFound ) {
                    // don't need to manipulate output string
                    break;	// stepped out of tree - it be empty anyhow
                }
                // Without indices the result array is stored as is, one cell per column.
                if (indexSize == 0) {
                    theTable.add(result);
                    continue;
                }
				// The instance suffix comes from the target's current OID; a row whose decoding
				// fails or yields a count other than indexSize is reported and skipped, not
				// stored.
				SnmpOID current = target.getSnmpOID();
				String inst = mibOps.getInstanceString(current);
				Vector v = rootNode.getSyntax().decodeInstanceString(inst, indexNodes);
				if ( ( v == null ) || ( v.size() != indexSize ) ) {
					System.err.println("index error: inst=" + inst);
					if ( v != null )
						System.err.println("size " + v.size() + " should be " + indexSize);
					continue;	// oops skip it
				}
				// Row layout matches getNames: index values first, then column values.
				String[] row = new String[dataSize+indexSize];
				for ( int i = 0; i < indexSize; i++ ) {
					MibNode indexNode = (MibNode)indexNodes.elementAt(i);
					SnmpVar var = (SnmpVar)v.elementAt(i);
                    String s;
                    if (verbose) {
                        s = mibOps.toString(var,mibOps.getSnmpOID(indexNode.getLabel()));
                    } else {
                        s = simpleToString(var, indexNode);
                    }
					row[i] = s;
				}
				for ( int i = 0; i < dataSize; i++ ) {
					row[i+indexSize] = result[i];
				}
				theTable.add(row);
		    }
        } catch (Exception e) {
            DataException d = new DataException(e.toString());
            throw (DataException)d.fillInStackTrace();	
		}
		return theTable;
	}
    
	/**
	 * Same walk as fetchTable but keeps SnmpVarBind objects, so callers get OIDs and typed values;
	 * a null response also ends the walk, after printing a message.
	 */
	public Vector fetchVarBindTable() throws DataException {
		theTable = new Vector();
		SnmpVarBind result[] = null;
		target.setObjectIDList(oids);
        try {
		    while (true) {
                result = target.snmpGetNextVariableBindings();
                if ( result == null ) { 
                    // we should have hit the end of table here
                    System.err.println("Null SNMP row!"); 
                    break; 
                }
				SnmpOID[] idList = target.getSnmpOIDList();
				if ( idList.length != rootIdList.length ) {
					System.err.println("Help length mismatch!");
					break;
				}
                boolean oidFound = false;
                for ( int i =0; i < idList.length; i ++ ) {
	                if (SnmpTarget.isInSubTree(rootIdList[i], idList[i])) {
                        oidFound = true;
                    } else {
                        // wipe variable
                        result[i].setVariable(null);
                    }
				} 
                if ( !oidFound ) {
                    // don't need to manipulate output string
                    break;	// stepped out of tree - it be empty anyhow
                }
                if (indexSize == 0) {
                    // Without indices the target's own binding array is stored directly.
                    theTable.add(result);
                    continue;
                }
				SnmpOID current = target.getSnmpOID();
				String inst = mibOps.getInstanceString(current);
				Vector v = rootNode.getSyntax().decodeInstanceString(inst, indexNodes);
				if ( ( v == null ) || ( v.size() != indexSize ) ) {
					System.err.println("index error: inst=" + inst);
					if ( v != null )
						System.err.println("size " + v.size() + " should be " + indexSize);
					continue;	// oops skip it
				}
                // build index into new list
				SnmpVarBind[] row = new SnmpVarBind[dataSize+indexSize];
				for ( int i = 0; i < indexSize; i++ ) {
					MibNode indexNode = (MibNode)indexNodes.elementAt(i);
					SnmpVar var = (SnmpVar)v.elementAt(i);
					// Index values get new bindings keyed by the OID of the index node's label,
					// since they were decoded from the instance and have no binding of their own.
					row[i] = new SnmpVarBind(mibOps.getSnmpOID(indexNode.getLabel()), var);
				}
                // now add the SnmpVarBind entries
				for ( int i = 0; i < dataSize; i++ ) {
					row[i+indexSize] = result[i];
				}
				theTable.add(row);
		    }
        } catch (Exception e) {
                // Unlike fetchTable, the stack trace is printed before the exception is rewrapped.
                e.printStackTrace();
                DataException d = new DataException(e.toString());
                throw (DataException)d.fillInStackTrace();	
		}
		return theTable;
	}

	/**
	 * These accessors return the arrays themselves, so a caller's changes show up in this table.
	 */
	public String[] getNames() {
        return names;
	}

	public String[] getSyntax() {
        return syntax;
	}

    public byte[] getSnmpTypes() {
        return snmpTypes;
    }

    public void setVerbose(boolean f) {
        verbose = f;
    }

    public boolean getVerbose() { 
        return verbose;
    }

	public MibEnv getMibEnv() {
		return me;
	}

    /**
     * The format is chosen from the node's syntax type, not the variable's: OCTET_STR goes through
     * MibOperations with the OID of the node's label, and any other type uses the plain value's
     * toString.
     */
    private String simpleToString(SnmpVar v, MibNode n) {
        byte stype = n.getSyntax().getType();
        String s;
        if (stype == SnmpAPI.OCTET_STR) {
            s = mibOps.toString(v,mibOps.getSnmpOID(n.getLabel()));
        } else {
            s = v.toValue().toString();
        }
        return s;
    }

}

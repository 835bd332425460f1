/*
 * Holds an SnmpTarget and its MibOperations, either wrapping a caller's target or creating one
 * that loads a MIB file and is configured for a single agent. getSimpleValue resolves a MIB name
 * to an OID and does one get on the target.
 */
package dalrerix;

import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.io.FileNotFoundException;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * utility class to create mib environment
 */

public class MibEnv {
	private SnmpTarget target;
	private MibOperations mibOps;
	private String mibHome;

    /**
     * Create the environment from an existing target
     */
    public MibEnv(SnmpTarget target) {
        this.target = target;
        mibOps = target.getMibOperations();
    }

	public MibEnv(
			int version,
			String host, 
			String community, 
			int retries, 
			int timeout ) throws DataException {

		// setup the manager stuff
		try {
        	// The MIB file name comes from key "MIB" in resource bundle dalrerix.MIB. A missing
        	// bundle or key becomes a DataException.
        	ResourceBundle bundle = PropertyResourceBundle.getBundle("dalrerix.MIB");
			String mibName = bundle.getString("MIB");

			target = new SnmpTarget();
			target.loadMibs(mibName);

		} catch (MissingResourceException mre) {
			System.err.println("Where's the bundle?");
			throw new DataException("missing resource bundle\n" + mre);
		}catch (MibException me) {
			throw new DataException("mib error\n" + me);
		} catch (FileNotFoundException fnfe) {
			throw new DataException("mib file not found\n" + fnfe);
		} catch (Exception e) {
			throw new DataException("unknown error on mib\n" + e);
		}

		// Settings are applied only after the MIB load succeeds, because every failure above
		// throws before this point.
		target.setVersion(version);
		target.setCommunity(community);
		target.setRetries(retries);
		target.setTimeout(timeout);
		target.setTargetHost(host);
		// Taken after loadMibs so the operations include the loaded MIB.
		mibOps = target.getMibOperations();
	}

    public SnmpTarget getTarget() {
        return target;
    }

    /**
     * Every IndexTable built on this environment uses the same target, so changing the host
     * redirects their later fetches too.
     */
    public void setTargetHost(String host) {
        target.setTargetHost(host);
    }

	public MibOperations getMibOps() {
		return mibOps;
	}

	public SnmpVar getSimpleValue(String name) throws DataException {
		// Returns whatever snmpGet gives for the resolved OID, with no check on the name lookup.
		SnmpOID soid = mibOps.getSnmpOID(name); 
		return target.snmpGet(soid);
	}
}

package com.caltarex.proxylet.admacauth;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.mgmt.bos.PropValue;
import com.caltarex.mgmt.servlet.MgmtServlet;
import com.caltarex.proxylet.acauth.utils.Utils;

import java.util.Vector;

/**
 * Static checks of deployment state, made by scanning the FastCache property entries.
 */
public abstract class AdmUtils {
    
    /**
     * 
     * @param agentID the agent id
     * @return true is the agent id given in parameter is deployed (running), false otherwise
     */
    public static boolean isAgentDeployed(int agentID) {
        return isAgentDeployed(Integer.toString(agentID));
    }
    
    /**
     * 
     * @param agentID the agent id
     * @return true is the agent id given in parameter is deployed (running), false otherwise
     */
    public static boolean isAgentDeployed(String agentID) {
        FastCache cache = null;
        String agentName;
        
        agentName = Utils.getAgentNameFromID(agentID);
        
        try {
            cache = new FastCache();
            // A zero result means no list is available. Any other value is the handle passed to
            // listEntries.
            int listId = cache.listSetup(4, null, true);
            
            if (listId == 0) 
                return false;
            
            Vector entries = cache.listEntries(listId);
            
            if (entries == null)  
                return false;
            
            for (int i=0; i<entries.size(); i++) {
                FastCache.Entry entry = (FastCache.Entry)entries.get(i);
                PropValue propValue = new PropValue(entry.getKey(), entry.getValue());
                
                // The agent counts as deployed if any property entry belongs to a module with its
                // name. If no name was found for the ID, this call throws and the catch returns
                // false.
                if (agentName.equals(propValue.getModule())) 
                    return true;
            }
            
            return false;
        } catch (Exception e) { 
            e.printStackTrace();	
            return false;
        } finally {
            // Runs on every path, including the early returns, so the cache connection is always
            // released once created.
            if (cache != null) {
                cache.disconnect();
                cache = null;
            }
        }
    }
    
    
    /**
     * 
     * @param agentName
     * @return true if the agent name in parameter is selected in the list of muxhandlers of CalloutAgent
     */
    public static boolean isInnerAgentSelected(String agentName) {
        FastCache cache = null;
        String moduleName = "CalloutAgent";
        String propName = "agent.muxhandlers";
        
        try {
            cache = new FastCache();
            
            int listId = cache.listSetup(4, null, true);
            
            if (listId == 0) 
                return false;
            
            // Unlike isAgentDeployed, null entries are not checked here, so they end in the catch
            // and give false.
            Vector entries = cache.listEntries(listId);
            
            for (int i=0; i<entries.size(); i++) {
                FastCache.Entry entry = (FastCache.Entry)entries.get(i);
                PropValue propValue = new PropValue(entry.getKey(), entry.getValue());
                
                if (moduleName.equals(propValue.getModule()) && propName.equals(propValue.getName())) {
                    String str = (String)propValue.getValue();
                    
                    if (str == null)
                        continue;
                    
                    // Case-insensitive substring match, so "http" also matches a handler list
                    // containing "xhttp".
                    if (str.toLowerCase().indexOf(agentName.toLowerCase()) >= 0) 
                        return true;
                }
            }
            
            return false;
        } catch (Exception e) { 
            e.printStackTrace();	
            return false;
        } finally {
            if (cache != null) {
                cache.disconnect();
                cache = null;
            }
        }
    }
    
    /**
     * 
     * @param agentID the agent id
     * @param appName the application name
     * @param protocol the protocol
     * @return true if the ckec is successful, false otherwise
     */
    public static boolean isInnerAgentDeployed(String agentID, String appName, String protocol) {
        // Three checks in order: application registered, agent deployed, protocol listed in
        // CalloutAgent's muxhandlers. The first failing check returns false.
        boolean bDeployed = false;
        
        try {
            /* AdmAppName */
            if (MgmtServlet.getManager().getApplication(appName) == null) {
                return false;
            }
            /* Agent */
            
            if (!isAgentDeployed(agentID)) {
                return false;
            }
            
            /* Context */
            if (isInnerAgentSelected(protocol)) {
                bDeployed = true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // An exception from any check is reported as "not deployed" rather than rethrown.
            System.out.println("AdmUtils.isInnerAgentDeployed:: "+appName+" not deployed for protocol "+protocol);
            return false;
        }

        return bDeployed;
    }    
}

package com.caltarex.proxylet.auth.utils;

import alcatel.tess.hometop.gateways.mgmt.manager.PropValInterface;

import com.caltarex.proxylet.acauth.utils.Utils;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;

public class AuthDataValidator implements PropValInterface {

  
  /**
   * Returns null when val parses as an integer, else the error text. The auth database is cleaned
   * when val is lower than curr_val, or when curr_val is not an integer.
   */
  public String isValueValid(String target, String name, boolean add, String old_val, String curr_val, String val) {
    try {
      // Check that the property has an integer value
      Integer val_int = new Integer(val);
      try {
	Integer curr_val_int = new Integer(curr_val);
	if (val_int.intValue() < curr_val_int.intValue()) {
	  // The aging time has been reduced : user datas
	  // in the database may be totally outdated :
	  // force the database cleaning
	  cleanAuthDatabaseEntries();
	}
      } catch (NumberFormatException E) {
	// The current val is not an integer: we anyway call the 
	// cleaning method so that the new aging time is taken into
	// account
	cleanAuthDatabaseEntries();
      }	  

      // Everything ok
      return null;
    }
      catch (NumberFormatException E) {
	return "Property does not have an integer value";
      }
  }

  /**
   * 60 is the same code used for the cache pool and the CLID database.
   */
  private void cleanAuthDatabaseEntries() {
    Utils.removeDatabaseEntries(AuthConstants.DB_AUTH_ID);
  }

}

/*
 * Describes a boolean option with a name, help text and a default value. The default can be set
 * from a Boolean or from the strings TRUE or FALSE in any letter case. Null or any other text
 * raises InvalidValueException, and the possible values offered are TRUE and FALSE.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.exceptions.InvalidValueException;

import java.util.ArrayList;
import java.util.List;

public class BooleanOptionDef extends OptionDef {

private Boolean defaultValue = null;

    public BooleanOptionDef(String name, Boolean defaultValue, String help) throws InvalidValueException {
    	setName(name);
	setDefaultValue(defaultValue);
	setHelp(help);
    }

    public void setDefaultValue(String defaultValue) throws InvalidValueException {
    	if (defaultValue == null) throw new InvalidValueException("Value is null");
	if ("FALSE".equalsIgnoreCase(defaultValue)) {
	  this.defaultValue = Boolean.FALSE;
	} else if ("TRUE".equalsIgnoreCase(defaultValue)) {
	  this.defaultValue = Boolean.TRUE;
	} else {
	  throw new InvalidValueException(defaultValue + " is not a valid boolean value");
	}
    }    

   public void setDefaultValue(Boolean defaultValue) throws InvalidValueException {
    	if (defaultValue == null) throw new InvalidValueException("Value cannot be null");
	this.defaultValue = defaultValue;
    }

    /**
     * Boolean.toString gives lowercase "true" or "false" while getPossibleValues lists uppercase;
     * setDefaultValue(String) accepts both because it ignores case.
     */
    public String getDefaultValueAsString() {
      if (defaultValue == null) {
	return null;
      }
      return defaultValue.toString();
    }

    public List getPossibleValues() {
      List values = new ArrayList(2);
      values.add("TRUE");
      values.add("FALSE");
      return values;
    }

} // class BooleanOptionDef

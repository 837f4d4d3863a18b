/*
 * Option definition whose default is any non-null string, stored as given and returned unchanged.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.exceptions.InvalidValueException;

public class StringOptionDef extends OptionDef {
    
    private String defaultValue = null;
    
    /**
     * Constructor
     * @param name
     * @param defaultValue
     * @param help
     * @throws InvalidValueException 
     */
    public StringOptionDef(String name, String defaultValue, String help) throws InvalidValueException{
        super();
        // The name is set first, so a null name fails before the default is checked; help is set
        // last and may be null.
        setName(name);
        setDefaultValue(defaultValue);
        setHelp(help);
    }

    /**
     * Set Option default value
     */
    public void setDefaultValue(String defaultValue) throws InvalidValueException
    {
      // Rejecting null here means a constructed instance never reports a null default.
      if (defaultValue == null)
        throw new InvalidValueException("Default value is null");
    	this.defaultValue = defaultValue;
    }

    /**
     * Get option default value
     */
    public String getDefaultValueAsString()
    {
        return this.defaultValue;
    }
}

package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.exceptions.InvalidValueException;

import java.util.List;

public class SelectOptionDef extends OptionDef {

  private String defaultValue = null; 

  private List possibleValues = null;

  
  /**
   * Constructor
   * @param name
   * @param defaultValue
   * @param help
   * @param values
   */
  public SelectOptionDef(String name, String defaultValue, String help, List values) throws InvalidValueException {
      super();
      setName(name);
      setPossibleValues(values);
      setDefaultValue(defaultValue);
      setHelp(help);
  }

  
  /**
   * Set possible values On SelectOptionDef
   * 
   * @param pv the possible values as List(String)
   */
  public void setPossibleValues(List pv) {
      this.possibleValues = pv;
  }
  
  
  /**
   * Get possible values
   * 
   * @return the possible values
   */
  public List getPossibleValues() {
      return this.possibleValues;
  }
  
  /**
   * Set Option default value
   */
  public void setDefaultValue(String defaultValue) throws InvalidValueException
  {
  	if (defaultValue == null)
      throw new InvalidValueException("Value is null");

    if (this.possibleValues == null)
      throw new InvalidValueException("Value " + defaultValue + " is not in the list of possible values. List is null.");

    this.defaultValue = null;
    for (int i = 0; i < this.possibleValues.size(); i++)
    {
      if (((String)this.possibleValues.get(i)).equals(defaultValue) )
      {
        this.defaultValue = defaultValue;
        break;
      }
    }
    //If value is not OK
    if (this.defaultValue ==  null)
      throw new InvalidValueException("Value "+ defaultValue + " is not in the list of possible values: " + this.possibleValues);
  }

  /**
   * Get option default value
   */
  public String getDefaultValueAsString() {
    if (this.defaultValue == null)
        return null;
    return defaultValue.toString();
  }
}

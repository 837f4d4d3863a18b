/*
 * Abstract base for a named option definition with help text; subclasses decide how a default
 * value given as a string is checked and stored.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.exceptions.InvalidValueException;

public abstract class OptionDef {

  private String optionName = null;

  private String help = null;

  /**
   * Set option name
   */
  public void setName(String name) throws InvalidValueException {
    // A null name is rejected before assignment, so any name already set stays.
    if (name == null)
      throw new InvalidValueException("Option name is null");
    this.optionName = name;

  }

  /**
   * Get option name
   */
  public String getName() {
    return optionName;
  }

  /**
   * Set Option help
   */
  public void setHelp(String help) {
    this.help = help;
  }

  /**
   * Get option help
   */
  public String getHelp() {
    return this.help;
  }

  public abstract void setDefaultValue(String value) throws InvalidValueException;

  public abstract String getDefaultValueAsString();
}

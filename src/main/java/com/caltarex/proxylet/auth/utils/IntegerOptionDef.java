package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.exceptions.InvalidValueException;

/**
*
* This is the representation of an integer parameter definition.<br>
* It only holds the name of the parameter, a description of it, a default value<br>
* and, optionnaly, a min and a max allowed value.
*
*/
public class IntegerOptionDef extends OptionDef {

/**
* The default value of the parameter.
*/
private Integer defaultValue = null;

/**
* the min allowed value
*/
private Integer min = null;

/**
* The max allowed value.
*/
private Integer max = null;

/**
* Constructor.
*
* @param name
*            the name of the parameter.
* @param defaultValue
*            The default value of the parameter.
* @param help
*            The description of the parameter.
* @param min
*            the min allowed value
* @param max
*            The max allowed value.
* @throws InvalidValueException
*             if default value not valid
*/
public IntegerOptionDef(String name, Integer defaultValue, String help, Integer min, Integer max)
        throws InvalidValueException {
    // Bounds are set before the default so that setDefaultValue can check the default against
    // them. In the other order an out-of-range default would pass.
    setName(name);
    setMin(min);
    setMax(max);
    setDefaultValue(defaultValue);
    setHelp(help);
}

/**
* Sets the min allowed value.
*
* @param min
*            the min allowed value
*/
public void setMin(Integer min) {
    // Changing a bound later does not recheck the default already stored.
    this.min = min;
}

/**
* Returns the min allowed value.
*
* @return the min allowed value
*/
public Integer getMin() {
    return min;
}

/**
* Sets the max allowed value.
*
* @param max
*            the max allowed value
*/
public void setMax(Integer max) {
    this.max = max;
}

/**
* Returns the max allowed value.
*
* @return the max allowed value
*/
public Integer getMax() {
    return max;
}

/**
 * Rejects null and any value outside the bounds. The bounds themselves are allowed: with min 1 and
 * max 10, both 1 and 10 pass but 0 and 11 fail. A null bound leaves that side open.
 */
public void setDefaultValue(Integer defaultValue) throws InvalidValueException {
    if (defaultValue == null) {
        throw new InvalidValueException("Value is null");
    }

    // check if value is out of bounds
    if (min != null && defaultValue.compareTo(min) < 0)
        throw new InvalidValueException("Value must be greater than " + min);
    if (max != null && defaultValue.compareTo(max) > 0)
        throw new InvalidValueException("Value must be less than " + max);

    this.defaultValue = defaultValue;
}

/**
 * Parsing is strict, so " 5" or "5.0" raise NumberFormatException, which is rethrown as
 * InvalidValueException. A parsed value then goes through the same range check.
 */
public void setDefaultValue(String defaultValue) throws InvalidValueException {
    if (defaultValue == null) {
        throw new InvalidValueException("Value is null");
    }

    try {
        setDefaultValue(new Integer(defaultValue));
    } catch (NumberFormatException nfe) {
        throw new InvalidValueException(defaultValue + " is not a valid integer value");
    }
}

/**
* Returns the default value.
*
* @return the default value.
*/
public String getDefaultValueAsString() {
    // After construction this is never null, because the constructor either stores a default or
    // throws.
    if (defaultValue == null) {
        return null;
    }
    return defaultValue.toString();
}

}

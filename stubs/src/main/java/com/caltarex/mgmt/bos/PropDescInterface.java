// Stand-in for the admin server's property description: how the admin shows and fills a property.
package com.caltarex.mgmt.bos;

import java.util.Vector;

public interface PropDescInterface {

  void setPropertyData(String name, String value, boolean skip);

  int getType();

  int getMinValue();

  int getMaxValue();

  int getColumns();

  int getRows();

  Vector getHeadings();

  Vector getValueList();

  Object getDefaultValue();
}

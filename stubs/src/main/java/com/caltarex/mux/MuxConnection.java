// Stand-in for the mux layer's connection to a stack.
package com.caltarex.mux;

public interface MuxConnection {

  String getStackInstance();
}

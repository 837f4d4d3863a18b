// Stand-in for the mux layer's message header; the plain TCP connections of this stand-in carry
// none.
package com.caltarex.mux;

public class MuxHeader {
}

// Stand-in for the admin server's message payload type.
package com.caltarex.mgmt.bos;

import java.io.Serializable;

public interface UserMessage extends Serializable {
}

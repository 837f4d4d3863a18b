// Stand-in for the proxylet API of mail: the mail transaction a proxylet works on.
package com.caltarex.proxylet.mail;

public interface MailTransaction {
}

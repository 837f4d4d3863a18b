// Stand-in for the proxylet API of mail: a mail request or response.
package com.caltarex.proxylet.mail;

public interface MailObject {
}

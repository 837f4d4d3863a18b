// Stand-in for the proxylet API of mail: a message to send, its headers and body as text.
package com.caltarex.proxylet.mail;

public class MailMessage {

  private final String text;

  public MailMessage(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}

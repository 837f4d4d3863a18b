package com.caltarex.proxylet.mail.smtp.event;

import java.util.EventListener;

/**
 * The listener interface for receiving information when an SmtpTransaction is created or destroyed. 
 * The listener, as for the other ones, should be referenced as a session attribute. But SMTP generic 
 * Proxylets can register in the ProxyletContext, a {@link SmtpTransactionListener} on a
 * Proxylet basis as well. The named session attribute should be a representation of the key name of 
 * the object and should have ONLY PRINTABLE CHARACTERS.
 * <p>
 * 
 */
public interface SmtpTransactionListener extends EventListener {

	/**
	 * Invoked when an SmtpTransaction has been created.
	 * @param event the event information describing the transaction creation.
	 */
	void transactionCreated(SmtpTransactionEvent event);
	
	/**
	 * Invoked when an SmtpTransaction has been destroyed.
	 * @param event the event information describing the transaction destruction.
	 */
	void transactionDestroyed(SmtpTransactionEvent event);
}

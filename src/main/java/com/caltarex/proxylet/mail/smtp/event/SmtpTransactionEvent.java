package com.caltarex.proxylet.mail.smtp.event;

import com.caltarex.proxylet.mail.smtp.SmtpTransaction;

import java.util.EventObject;

/**
 * The event fired when SMTP transaction is created or destroyed. 
 * <p>
 * 
 */
public class SmtpTransactionEvent extends EventObject {

	/**
	 * Keeping the typed reference means getTransaction() needs no cast from getSource().
	 */
	private SmtpTransaction trans;

	
	/**
	 * Creates a new transaction event and set the event source.
	 * @param transaction the transaction, also used as event source.
	 */
	public SmtpTransactionEvent(SmtpTransaction transaction) {
		// EventObject rejects a null source, so the transaction must not be null.
		super(transaction);
		trans = transaction;
	}

    /**
     * Returns the SmtpTransaction of this event.
     * <p>
     * 
     * @return the SmtpTransaction given at construction
     */
	public SmtpTransaction getTransaction() {
		return this.trans;
	}
}

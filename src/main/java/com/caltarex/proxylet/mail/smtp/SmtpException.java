/*
 * Signals a failed SMTP client step: the command code says where it failed, negative for
 * connection, I/O or host errors and zero upward for the protocol phase from HELO to QUIT, and the
 * server's reply text and any underlying exception travel with it.
 */
package com.caltarex.proxylet.mail.smtp;

public class SmtpException extends Exception {

    public static int ERR_CONNECT = -1;
    public static int ERR_IO = -2;
    public static int ERR_HOST = -3;
    public static int ERR_HELO = 0;
    public static int ERR_MAIL_FROM = 1;
    public static int ERR_RCPT_TO = 2;
    public static int ERR_DATA = 3;
    public static int ERR_822 = 4;
    public static int ERR_QUIT = 5;
    
    /**
     * Command Code (see above)
     */
    private int _command;
    
    /**
     * Server Response
     */
    private String _serverResponse;
    
    /**
     * Inner Exception
     */
    private Exception _innerException;
    
    /**
     * The reply text also becomes the exception message.
     */
    public SmtpException( int command, String serverResponse ) {
        super(serverResponse);
        _command = command;
        _serverResponse = serverResponse;
        _innerException = null;
    }

    /**
     * The exception message is left unset here, so read the reply through getServerResponse.
     */
    public SmtpException( int command, String serverResponse, Exception innerException ) {
        _command = command;
        _serverResponse = serverResponse;
        _innerException = innerException;
    }
    
    /**
     * Returns the command code
     */
    public int getCommand() { return _command; }

    /**
     * Returns the server response
     */
    public String getServerResponse() { return _serverResponse; }
    
    /**
     * Returns the Inner Exception, or null if none
     */
    public Exception getInnerException() { return _innerException; }
}

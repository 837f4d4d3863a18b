package com.caltarex.proxylet.mail.smtp;

import com.caltarex.proxylet.ProxyletData;

/**
 * The <code>SmtpRequest</code> object provides access to all the fields of
 * the <code>SMTP</code> protocol request, and can be manipulated in any
 * manner.
 * <p>
 * 
 * From RFC 2821, basic commands <xmp>HELO <SP> <domain> <CRLF> EHLO <SP>
 * <domain> <CRLF> MAIL <SP> FROM:<reverse-path> <CRLF> RCPT <SP>
 * TO:<forward-path> <CRLF> DATA <CRLF></xmp> Extended commands (e.g.): <xmp>EXPN
 * <SP> <string> <CRLF> VRFY <SP> <string> <CRLF></xmp> service commands:<xmp>
 * RSET <CRLF> NOOP [<SP> <string>] <CRLF> QUIT <CRLF> HELP [<SP> <string>]
 * <CRLF></xmp>
 * <p>
 * A brief summary is worth to know:
 * <ul>
 * <li>HELO smtpserver.example.com<br>
 * <li>EHLO<br>
 * EHLO switches the SMTP communication from SMTP to ESMTP.
 * <li>MAIL FROM:<reverse-path> [parameters]<br>
 * valid <code>reverse-paths:</code> <br>
 * <code>MAIL FROM: <></code><br>
 * <code>MAIL FROM: <originator@example.org></code><br>
 * <code>MAIL FROM: USER</code><br>
 * For the last <code>MAIL FROM</code> case, the SMTP server should append
 * its address to the user name, ex. <code>USER@smtpserver.example.com</code>
 * <li>RCPT TO:<forward-path> [parameters]<br>
 * valid <code>forward-paths:</code> <br>
 * <code>RCPT TO: user@example.com</code><br>
 * <li>DATA<br>
 * The server must return <code>354 Start mail input; end with <CRLF>.<CRLF></code><br>
 * There is no way to manipulate data smtp commands. No means to call the
 * <code>accept()</code> of proxylets. <br>
 * </ul>
 * 
 * @see SmtpObject
 * @see SmtpResponse
 * @see SmtpTransaction#getServerResponse
 * @see SmtpTransaction#getClientRequest
 */
public interface SmtpRequest extends ProxyletData, SmtpObject {
    /*
     * NOTE !!! these static documentations were only written for
     * auto-completion...
     */
    /**
     * The <code>HELO</code> command. The parameters field must contain the
     * argument <domain> of the HELO command. See {@link #getParameters}
     * <p>
     * 
     */
    static public final String HELO = "HELO";
    /**
     * The <code>EHLO</code> command. The parameters field must contain the
     * argument <domain> of the EHLO command. See {@link #getParameters}
     * <p>
     * 
     * 
     * 
     */
    static public final String EHLO = "EHLO";
    /**
     * The <code>MAIL FROM</code> command. The parameters field must contain
     * the reverse path and, optionaly parameters. See {@link #getParameters}
     * <p>
     * 
     */
    static public final String MAIL_FROM = "MAIL FROM:";
    /**
     * The <code>SEND FROM</code> command.
     */
    static public final String SEND_FROM = "SEND FROM:";
    /**
     * The <code>SOML FROM</code> command. The parameters field must contain
     * the reverse path and, optionaly parameters. See {@link #getParameters}
     * <p>
     * 
     */
    static public final String SOML_FROM = "SOML FROM:";
    /**
     * The <code>SAML FROM</code> command. The parameters field must contain
     * the reverse path and, optionaly parameters. See {@link #getParameters}
     * <p>
     * 
     */
    static public final String SAML_FROM = "SAML FROM:";
    /**
     * The <code>RCPT TO</code> command. The parameters field must contain
     * the forward path and, optionaly parameters. See {@link #getParameters}
     * <p>
     * 
     * 
     */
    static public final String RCPT_TO = "RCPT TO:";
    /**
     * The <code>EXPN</code> command. The parameters field must contain the
     * argument <ml-name> of the EXPN command. See {@link #getParameters}<p>
     * 
     * 
     */
    static public final String EXPN = "EXPN";
    /**
     * The <code>VRFY</code> command. The parameters field must contain the
     * argument <name-to-verify> of the VRFY command. See {@link #getParameters}
     * <p>
     * 
     */
    static public final String VRFY = "VRFY";
    /**
     * The <code>RSET</code> command. See {@link #getParameters}
     * <p>
     * 
     */
    static public final String RSET = "RSET";
    /**
     * The <code>HELP</code> command.The parameters field must contain the
     * optional <string> argument. See {@link #getParameters}
     * <p>
     * 
     */
    static public final String HELP = "HELP";
    /**
     * The <code>NOOP</code> command.The paramaters field must contain the
     * optional <string> argument. See {@link #getParameters}
     * <p>
     * 
     */
    static public final String NOOP = "NOOP";
    /**
     * The <code>QUIT</code> command. See {@link #getParameters}
     * <p>
     * 
     */
    static public final String QUIT = "QUIT";
    /**
     * The <code>DATA</code> command. See {@link #getParameters}
     * <p>
     * 
     */
    static public final String DATA = "DATA";

    /**
     * The <code>AUTH</code> command; the parameters field must contain the
     * argument <code>name SP mechanism [SP initial-response]</code>. The name
     * is an auth mechanism precised in draft-myers-auth-sasl-04.txt. The third
     * paramater is optional and contains a possible initial response. The
     * response is encoded with the base64 algorithm described in RFC 1521.
     * <p>
     * 
     */
    static public final String AUTH = "AUTH";

    /**
     * The <code>STARTTLS</code> command, tells to elect ssl, cf rfc 3207
     * <xmp>
     *    S: 220 Ready to start TLS
     *    C: STARTTLS
     *    ...
     * </xmp>
     * <p>
     * </p>
     */
    static public final String STARTTLS = "STARTTLS";

    /**
     * The <code>CommandCode</code> type contains the value for all of the
     * above commands:
     * <ul>
     * <li>{@link #HELO}
     * <li>{@link #EHLO}
     * <li>{@link #MAIL_FROM}
     * <li>{@link #SEND_FROM}
     * <li>{@link #SOML_FROM}
     * <li>{@link #SAML_FROM}
     * <li>{@link #RCPT_TO}
     * <li>{@link #EXPN}
     * <li>{@link #VRFY}
     * <li>{@link #RSET}
     * <li>{@link #HELP}
     * <li>{@link #NOOP}
     * <li>{@link #QUIT}
     * <li>{@link #DATA}
     * <li>{@link #AUTH}
     * <li>{@link #STARTTLS}
     * </ul>
     */
    static public class CommandCode {
        /**
         * Holds the command text that getName() and toString() both return.
         */
        String _code;

        /**
         * The constructor is protected, so outside code gets codes from the constants below rather
         * than through new. This is what lets callers compare codes with ==, as the
         * SmtpTransaction example does.
         */
        protected CommandCode (String code) {
            _code = code;
        }

        /**
         * Returns the name of the command code.
         * 
         * @return the command name
         */
        public String getName () {
            // Returns the exact wire prefix, colon included where the command has one, e.g. "MAIL
            // FROM:" rather than "MAIL".
            return _code;
        }

        /**
         * Printing a CommandCode gives the same text as getName(), so it can be logged directly.
         */
        @Override
        public String toString () {
            return _code;
        }

        /**
         * Each constant wraps the matching String constant of SmtpRequest, so the getName() value
         * of a constant equals that string. For example, HELO.getName() is "HELO".
         */
        public final static CommandCode HELO = new CommandCode(SmtpRequest.HELO);
        public final static CommandCode EHLO = new CommandCode(SmtpRequest.EHLO);
        /**
         * The FROM variants keep their trailing colon: MAIL_FROM.getName() is "MAIL FROM:". The
         * parameters that follow hold the reverse path and any mail parameters.
         */
        public final static CommandCode MAIL_FROM = new CommandCode(
                SmtpRequest.MAIL_FROM);
        /**
         * SEND FROM is kept as a distinct code from MAIL FROM, even though both start with a
         * reverse path.
         */
        public final static CommandCode SEND_FROM = new CommandCode(
                SmtpRequest.SEND_FROM);
        /**
         * SOML FROM takes the same reverse path and optional parameters as MAIL FROM.
         */
        public final static CommandCode SOML_FROM = new CommandCode(
                SmtpRequest.SOML_FROM);
        /**
         * SAML FROM takes the same reverse path and optional parameters as MAIL FROM.
         */
        public final static CommandCode SAML_FROM = new CommandCode(
                SmtpRequest.SAML_FROM);
        public final static CommandCode RCPT_TO = new CommandCode(
                SmtpRequest.RCPT_TO);
        /**
         * The parameters of EXPN hold the mailing-list name to expand.
         */
        public final static CommandCode EXPN = new CommandCode(SmtpRequest.EXPN);
        /**
         * The parameters of VRFY hold the name to verify, either a user name or a full address.
         */
        public final static CommandCode VRFY = new CommandCode(SmtpRequest.VRFY);
        /**
         * RSET carries no parameters, so getParameters() gives null.
         */
        public final static CommandCode RSET = new CommandCode(SmtpRequest.RSET);
        /**
         * The argument of HELP is optional, so its parameters may be null.
         */
        public final static CommandCode HELP = new CommandCode(SmtpRequest.HELP);
        /**
         * The argument of NOOP is optional and kept whole, e.g. "example toto" for "NOOP example
         * toto".
         */
        public final static CommandCode NOOP = new CommandCode(SmtpRequest.NOOP);
        /**
         * Any text after QUIT is dropped, and its parameters are null.
         */
        public final static CommandCode QUIT = new CommandCode(SmtpRequest.QUIT);
        /**
         * getCommandCode() is documented to return null for a DATA request, so a check against
         * this constant may not match one.
         */
        public final static CommandCode DATA = new CommandCode(SmtpRequest.DATA);
        /**
         * The parameters of AUTH hold the mechanism and an optional base64 initial response; see
         * SmtpAuth.
         */
        public final static CommandCode AUTH = new CommandCode(SmtpRequest.AUTH);
        /**
         * STARTTLS switches the connection to TLS and takes no parameters.
         */
        public final static CommandCode STARTTLS = new CommandCode(SmtpRequest.STARTTLS);
    };

    /**
     * Return a string object containing the smtp command or <code>null</code>
     * for the DATA smtp command. Possible values are:
     * {@link #HELO HELO}, {@link #EHLO EHLO}, {@link #MAIL_FROM MAIL_FROM},
     * {@link #SEND_FROM SEND_FROM}, {@link #SOML_FROM SOML_FROM},
     * {@link #SAML_FROM SAML_FROM}, {@link #RCPT_TO RCPT_TO},
     * {@link #EXPN EXPN}, {@link #VRFY VRFY}, {@link #RSET RSET},
     * {@link #HELP HELP}, {@link #NOOP NOOP}, {@link #QUIT QUIT},
     * {@link #DATA DATA}, {@link #AUTH AUTH}.
     * 
     * @return the command name
     */
    public String getCommandName ();

    /**
     * Return a CommandCode object containing the smtp command or
     * <code>null</code> for the DATA smtp command.
     * 
     * @return the command code
     * @see CommandCode
     */
    public CommandCode getCommandCode ();

    /**
     * Return a filtered string to the parameter of the smtp command. Any
     * leading spaces are trimed from the parameters. The method can return
     * <code>null</code>:
     * <ul>
     * <li>If no parameters follow the command, as when no <code>domain</code>
     * arg is given to the HELO smtp command.
     * <li>If the request is a DATA command
     * </ul>
     * The following table reports the filtered value:<br>
     * <table border cellpadding=2>
     * <tr>
     * <td>HELO smtp.example.com
     * <td>the command name
     * <td>"smtp.example.com"
     * <tr>
     * <td>EHLO example
     * <td>the command name
     * <td>"example"
     * <tr>
     * <td>MAIL FROM: <>
     * <td>the command name
     * <td>"&lt;&gt;"
     * <tr>
     * <td>MAIL FROM: <user@example.org> OPT1 OPT2
     * <td>the command name
     * <td>"&lt;user@example.org&gt;" and use getMailParameters to get OPT1 OPT2
     * <tr>
     * <td>RCPT TO:<user@example.org> OPT3=PARAM3 OPT4
     * <td>the command name
     * <td>"&lt;user@example.org&gt;" and use getRcptParameters to get OPT3=PARAM3
     * OPT4
     * <tr>
     * <td>RCPT TO: example
     * <td>the command name
     * <td>"example"
     * <tr>
     * <td>VRFY User
     * <td>the command name
     * <td>"User" or "user@example.org"
     * <tr>
     * <td>EXPN User
     * <td>the command name
     * <td>"User" or "user@example.org"
     * <tr>
     * <td>HELP example
     * <td>the command name
     * <td>"example"
     * <tr>
     * <td>NOOP example toto
     * <td>the command name
     * <td>"example toto"
     * <tr>
     * <td>QUIT user toto
     * <td>the command name
     * <td>null
     * <tr>
     * <td>RSET
     * <td>the command name
     * <td>null
     * <tr>
     * <td>DATA
     * <td>the command name
     * <td>null
     * <tr>
     * <td>AUTH PLAIN
     * <td>the command name
     * <td>"PLAIN"
     * <tr>
     * </table>
     * <p>
     * 
     * @return the command parameters
     * @see SmtpTransaction#ATTR_MAIL_FROM
     * @see SmtpTransaction#ATTR_RCPT_TO
     * @see SmtpMailFrom
     * @see SmtpRcptTo
     * @see SmtpAddress
     * @see SmtpTransaction#getServerResponse
     * @see SmtpTransaction#getClientRequest
     */
    public Object getCommandParameters ();

    /**
     * Return a string object containing whole the smtp command parameter
     * parameters or <code>null</code> if there is no parameters. For e.g.:
     * <p>
     * 
     * <pre>
     * HELO smtpMail.example.com
     * </pre>
     * 
     * returns "smtpMail.example.com"
     * <p>
     * 
     * <pre>
     * VRFY user@example.com
     * </pre>
     * 
     * will return "user@example.com"
     * <p>
     * for data smtp command, this method will return null.
     * <p>
     * 
     * @return the command parameters
     */
    public String getParameters ();

    /**
     * Set string object containing whole the smtp command parameters. This
     * method can be usefull when rewriting SMTP client request.
     * <p>
     * 
     * <pre>
     * SmtpRequest request;
     * request.setParameters (&quot;user@example.com&quot;);
     * </pre>
     * 
     * will result in the SMTP request:
     * 
     * <pre>
     * [command] user@example.com
     * </pre>
     */
    public void setParameters (String params);
}

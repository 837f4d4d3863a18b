package com.caltarex.proxylet.mail.smtp;

import com.caltarex.proxylet.ProxyletData;

/**
 * The <code>SmtpResponse</code> object provides access to SMTP
 * Response Objects.
 * <p>
 * Server <code>Smtp</code> responses are either
 * <ul>
 * <li><code>Greetings</code> messages the server replies when the TCP
 * connection has been established
 * <li><code>Replies</code> messages which are replies to requests
 * </ul>
 * For a complete list of response codes and the description thereof, read the
 * RFC (2821).
 * <p>
 * 
 * @see SmtpObject
 * @see SmtpRequest
 * @see SmtpTransaction#getServerResponse
 * @see SmtpTransaction#getClientRequest
 */
public interface SmtpResponse extends ProxyletData, SmtpObject {

    /**
     * Return the code of the SMTP Server Response
     * <p>
     * 
     * @return the SMTP Server's response try to match with one of those below
     *         <ul>
     *         <li>211 System status, or system help reply
     *         <li>214 Help message
     *         <li>220 &lt;domain&gt; Service ready
     *         <li>221 &lt;domain&gt; Service closing transmission channel
     *         <li>250 Requested mail action okay, completed
     *         <li>251 User not local; will forward to &lt;forward-path&gt;
     *         <li>354 Start mail input; end with &lt;CRLF&gt;.&lt;CRLF&gt;
     *         <li>421 &lt;domain&gt; Service not available, closing
     *         transmission channel
     *         <li>450 Requested mail action not taken: mailbox unavailable
     *         <li>451 Requested action aborted: local error in processing
     *         <li>452 Requested action not taken: insufficient system storage
     *         <li>500 Syntax error, command unrecognized
     *         <li>501 Syntax error in parameters or arguments
     *         <li>502 Command not implemented
     *         <li>503 Bad sequence of commands
     *         <li>504 Command parameter not implemented
     *         <li>550 Requested action not taken: mailbox unavailable
     *         <li>551 User not local; please try &lt;forward-path&gt;
     *         <li>552 Requested mail action aborted: exceeded storage
     *         allocation
     *         <li>553 Requested action not taken: mailbox name not allowed
     *         <li>554 Transaction failed
     *         </ul>
     *         <p>
     *         Because this value is a String, you can use your own private
     *         codes.
     */
    public String getCode ();

    /**
     * Set the code of the SMTP response.
     */
    public void setCode (String code);

    /**
     * Return the number of lines of the SMTP Response. Except for the
     * <code>EHLO</code> command, the response is a one line command.
     * 
     * @return the number of lines of the response.
     */
    public int getNumberOfLines ();

    /**
     * Return a String including a Server's Response line, or <code>null</code>
     * if the line parameter is not in the :<br>
     * <code>response_line_number >= 0 and response_line_number < getNumberOfLines()</code>
     * <p>
     * Server's response is either single-line or multi-line
     * <ul>
     * <li>Single line parameters (e.g.):
     * <ul>
     * <li>getLine (0) -&gt; "smtp.example.com own up"
     * </ul>
     * <li>Return multiple lines (e.g.)
     * <ul>
     * <li>getLine (0) -&gt; "smtp.example.com own up"
     * <li>getLine (1) -&gt; "AUTH=GSSAPI"
     * </ul>
     * </ul>
     * <p>
     * 
     * @param line the number of the server's response line
     * @return the corresponding server's response line
     * @see SmtpResponse#setLine
     */
    public String getLine (int line);

    /**
     * This method allow to rewrite the SMTP response from the SMTP connection
     * server
     * <p>
     * 
     * <pre>
     * SmtpResponse response;
     * response.setLine(&quot;550 Not Authorized&quot;, 0);
     * </pre>
     * 
     * will result in this SMTP response
     * <p>
     * 
     * <pre>
     * 550 Not Authorized
     * </pre>
     * 
     * We can even deliver a custom built multi-line response:
     * <p>
     * 
     * <pre>
     * SmtpResponse response;
     * response.setLine(&quot;250-server5.example.com own up&quot;, 0); 
     * response.setLine(&quot;250-AUTH=GSSAPI&quot;, 1); 
     * response.setLine(&quot;250-VRFY&quot;, 2); 
     * response.setLine(&quot;250 HELP&quot;, 3);
     * 
     * </pre>
     * 
     * will respond as:
     * <p>
     * 
     * <pre>
     * 250-server5.example.com own up
     * 250-AUTH=GSSAPI
     * 250-VRFY
     * 250 HELP
     * </pre>
     * 
     * @param line the server's response line to rewrite
     * @param index where to put the server's response line to rewrite
     */
    public void setLine (String line, int index);

    /**
     * Returns a <code>String[]</code> representing the response received from
     * the SMTP server:
     * <ul>
     * <li><code>String[index][0]</code> -> response code. e.g <code>250</code>,
     * <code>251</code>
     * <li><code>String[index][1]</code> -> response text. e.g
     * "server.example.com user name".
     * <li><code>String[index][x]</code> -> extra field returned by the server.
     * </ul>
     * For a list of the possible response tokens, see <xmp>
     * 211 System status, or system help reply 214 Help message 220 &lt;domain&gt; Service
     * ready 221 &lt;domain&gt; Service closing transmission channel 250 Requested mail
     * action okay, completed 251 User not local; will forward to &lt;forward-path&gt;
     * 354 Start mail input; end with &lt;CRLF&gt;.&lt;CRLF&gt; 421 &lt;domain&gt; Service not
     * available, closing transmission channel 450 Requested mail action not taken:
     * mailbox unavailable 451 Requested action aborted: local error in processing
     * 452 Requested action not taken: insufficient system storage 500 Syntax error,
     * command unrecognized 501 Syntax error in parameters or arguments 502 Command
     * not implemented 503 Bad sequence of commands 504 Command parameter not implemented
     * 550 Requested action not taken: mailbox unavailable 551 User not local; please
     * try &lt;forward-path&gt; 552 Requested mail action aborted: exceeded storage
     * allocation 553 Requested action not taken: mailbox name not allowed 554 Transaction
     * failed 555 Requested extension not implemented </xmp>
     * <p>
     * <p>
     * Generic extensions are recognized:
     * <ul>
     * <li><code>SIZE <size></code> where size is the number of bytes;<br>
     * read <a href="http://ietf.org/rfc/rfc1870.txt">rfc1870</a> for details
     * </ul>
     * <p>
     * 
     * @param line the server's response line to read
     * @return a response line parsed and split in parts of the server's
     *         response:<blockquote>
     * 
     * <pre>
     *  // in a proxylet's doResponse
     *  SmtpResponse respe = ...
     *   
     *   String[] line = (String[]) respe.getServerResponse (0);
     *   String code = line[0];
     *   String text = line[1];
     *    
     *   if(&quot;AUTH&quot;.equals(line[2]))
     *     mechs = line[3];
     * </pre>
     * 
     * </blockquote>
     * @see #getLine
     */
    public Object getServerResponse (int line);
}

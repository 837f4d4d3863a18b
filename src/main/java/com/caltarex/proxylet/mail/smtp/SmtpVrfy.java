package com.caltarex.proxylet.mail.smtp;

/**
 * The <code>VRFY</code> command object interface, which gives access to the
 * <code>SmtpAddress</code> of the command. This is the image of
 * the command: <xmp> smtpvrfy-cmd = "VRFY" SP *2(2DQUOTE fullname 2DQUOTE)
 * [SP "&lt;" filter "&gt;"] CRLF fullname = [generalname SP] "&lt;"
 * forward-path "&gt;" generalname = [pre SP] string [SP post] pre =
 * "Mr" / "Mrs" / "Ms" / "Dr" / "Prof" post = "III" / "IV" / "Sr" / "Jr" string
 * = as defined in RFC 2822 forward-path = as defined in RFC 2821 filter = as
 * defined by the grammar from RFC 2441 </xmp>
 * <p>
 * Checking the RFC2821, we have encountered this comment:
 * <p>
 * 
 * NOTE: Previous versions of the protocol allowed a response of 251 or 551 to
 * return an explicit forwarding path to the listed host. Since it has been
 * determined that such specific information is not sufficiently stable to be
 * certain to be correct and useful, support for path information in 251/551
 * replies has been withdrawn. A path may be included but its use is not
 * recommended. Therefore such paths MUST be silently ignored. <xmp>
 *                 address = mailbox                 ; one addressee
 *                         / group                   ; named list </xmp> 
 * <p>
 * This command actually is:<xmp>
 *     mailbox = addr-spec                   ; simple address                   
 *             / phrase route-addr           ; name and route-addr              
 *  
 *     group = phrase ":" [#mailbox] ";"                                        
 *  
 *     route-addr = "<" [route] addr-spec ">"                                   
 *  
 *     route = 1#("@" domain) ":"           ; path-relative                     
 *  
 *     addr-spec = local-part "@" domain    ; global address                    
 * </xmp> So the <code>VRFY</code> command cannot contain two email addresses.
 */
public interface SmtpVrfy {

    /**
     * This is the image of the command: <xmp>
     * smtpvrfy-cmd = "VRFY" SP 2*(2DQUOTE fullname 2DQUOTE) [SP "&lt;" filter
     * "&gt;"] CRLF
     * 
     * fullname = [generalname SP] "&lt;" forward-path "&gt;"
     * 
     * generalname = [pre SP] string [SP post]
     * 
     * pre = "Mr" / "Mrs" / "Ms" / "Dr" / "Prof" post = "III" / "IV" / "Sr" /
     * "Jr" string = see RFC2822
     * 
     * forward-path = see RFC2821 filter = see RFC2441 </xmp>
     * 
     * @return the <code>SmtpAddress</code> of the <code>VRFY</code> command
     */
    public SmtpAddress getSmtpAddress ();
};

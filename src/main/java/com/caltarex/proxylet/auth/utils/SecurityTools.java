package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.auth.interfaces.LoginPasswordAuthenticator;
import com.caltarex.proxylet.http.HttpRequest;

import java.security.MessageDigest;
import java.util.StringTokenizer;

public abstract class SecurityTools {

  /**
   * Get the username contained in Digest header string
   * 
   * @param authentication authentication string
   */
  public static String getUsername(String authentication){

	if (null == authentication) return null;
	if (!authentication.startsWith("Digest ")) return null;
	
	int index1 = authentication.indexOf("username");
	if (index1 <= 0) return null;
	index1 = authentication.indexOf('=',index1);
	if (index1 <= 0) return null;
	int index2 = authentication.indexOf(',',index1+1);
	String lmsisdn = null;
	if (index2 <= 0){
		lmsisdn = authentication.substring(index1+1).trim();
	} else {
		lmsisdn = authentication.substring(index1+1,index2).trim();
	}
	if (lmsisdn.startsWith("\"")){
		if (lmsisdn.endsWith("\"")){
			lmsisdn = lmsisdn.substring(1,lmsisdn.length()-1);
		} else {
			lmsisdn = lmsisdn.substring(1);
		}
	}
	else {
		if (lmsisdn.endsWith("\"")){
			lmsisdn = lmsisdn.substring(0,lmsisdn.length()-1);
		} 
	}
	return lmsisdn;
  }

  /**
   * Performs the identity verification using information found in Digest Authentication header
   * string. Build md5a2 based on request method and digest uri.
   * 
   * @param authentication authentication string
   * @param request the current HttpRequest
   * @param auth the credential granting knowledge, e.g. to authenticate identity
   */
  public static boolean authenticate(String authentication, HttpRequest request,
                                     LoginPasswordAuthenticator auth) {
    // Check if header is not empty
    if ((authentication == null) || (request == null))
      return false;
    
    // check if authentication Method is digest
    if (!authentication.startsWith("Digest "))
      return false;
    // Suppress "Digest " string
    authentication = authentication.substring("Digest ".length()).trim();
    // Then parse params
    StringTokenizer st = new StringTokenizer(authentication, ",");
    String token = null;
    String username = null;
    String realm = null;
    String nOnce = null;
    String nc = null;
    String cnonce = null;
    String qop = null;
    String digestUri = null;
    String clientDigest = null;

    //Get request method
    String method = request.getProlog().getMethod();
    
    while (st.hasMoreTokens()) {
      token = st.nextToken();
      // a quoted value may hold commas: the pieces are joined until its quotes close
      while (token.indexOf('"') >= 0 && token.indexOf('"') == token.lastIndexOf('"') && st.hasMoreTokens())
        token += "," + st.nextToken();

      int idx = token.indexOf('=');

      if (idx < 0) {
        return false;
      }

      String name = token.substring(0, idx).trim();
      String val = token.substring(idx + 1).trim();
      
      //Get username -may be uid or local msisdn-
      if ("username".equals(name)) 
      	username = removeQuotes(val);
      //Get realm
      if ("realm".equals(name)) 
      	realm = removeQuotes(val);
      //Get nOnce
      if ("nonce".equals(name))
        nOnce = removeQuotes(val);
      //Get Nc
      if ("nc".equals(name))
        nc = val; //Must be there without quotes
      //Get Cnonce
      if ("cnonce".equals(name))
        cnonce = removeQuotes(val); //may be there or not
      //Get Qop
      if ("qop".equals(name))
        qop = removeQuotes(val); //May be there or not
      //Get DigestURI
      if ("uri".equals(name)) 
      	digestUri = removeQuotes(val);
      //Get response
      if ("response".equals(name)) 
      	clientDigest = removeQuotes(val);
    }

    //Return false if cannot get username or realm or nonce or digesturi or client digest
    if ((username == null) || (realm == null) || (nOnce == null) || (digestUri == null)
            || (clientDigest == null))
    		return false;

    //build MD5a2
    String a2 = method + ":" + digestUri;
    //MD5a2 
    String md5a2 = MD5Helper.encode(MD5Helper.digest(a2.getBytes()));
    
    return authenticate(username, clientDigest, nOnce, nc, cnonce, qop, realm, md5a2, auth);
  }


  public static boolean authenticate2(String authentication, String method, LoginPasswordAuthenticator auth) {
	    // Check if header is not empty
	    if ((authentication == null))
	      return false;
	    
	    // check if authentication Method is digest
	    if (!authentication.startsWith("Digest "))
	      return false;
	    // Suppress "Digest " string
	    authentication = authentication.substring("Digest ".length()).trim();
	    // Then parse params
	    StringTokenizer st = new StringTokenizer(authentication, ",");
	    String token = null;
	    String username = null;
	    String realm = null;
	    String nOnce = null;
	    String nc = null;
	    String cnonce = null;
	    String qop = null;
	    String digestUri = null;
	    String clientDigest = null;

	    
	    while (st.hasMoreTokens()) {
	      token = st.nextToken();

	      int idx = token.indexOf('=');

	      if (idx < 0) {
	        return false;
	      }

	      String name = token.substring(0, idx).trim();
	      String val = token.substring(idx + 1).trim();
	      
	      //Get username -may be uid or local msisdn-
	      if ("username".equals(name)) 
	      	username = removeQuotes(val);
	      //Get realm
	      if ("realm".equals(name)) 
	      	realm = removeQuotes(val);
	      //Get nOnce
	      if ("nonce".equals(name))
	        nOnce = removeQuotes(val);
	      //Get Nc
	      if ("nc".equals(name))
	        nc = val; //Must be there without quotes
	      //Get Cnonce
	      if ("cnonce".equals(name))
	        cnonce = removeQuotes(val); //may be there or not
	      //Get Qop
	      if ("qop".equals(name))
	        qop = removeQuotes(val); //May be there or not
	      //Get DigestURI
	      if ("uri".equals(name)) 
	      	digestUri = removeQuotes(val);
	      //Get response
	      if ("response".equals(name)) 
	      	clientDigest = removeQuotes(val);
	    }

	    //Return false if cannot get username or realm or nonce or digesturi or client digest
	    if ((username == null) || (realm == null) || (nOnce == null) || (digestUri == null)
	            || (clientDigest == null))
	    		return false;

	    //build MD5a2 from the given method and digestUri
	    String a2 = method + ":" + digestUri;
	    //MD5a2 
	    String md5a2 = MD5Helper.encode(MD5Helper.digest(a2.getBytes()));
	    
	    return authenticate(username, clientDigest, nOnce, nc, cnonce, qop, realm, md5a2, auth);
	  }

  /**
   * Manage Digest Authentication
   * 
   * @param username user identity (uid or msisdn)
   * @param clientResponse Client Response received in Authorization header (md5a3)
   * @param nOnce security nonce received in WWW-Authenticate header
   * @param nc client nonce counter (Optional)
   * @param cnonce client nonce (Optional)
   * @param qop quality of protection (Optional)
   * @param realm protected realm received in WWW-Authenticate header
   * @param md5a2 A2 = http-method + uri then md5a2 = md5(A2)
   * @param auth the credential granting knowledge, e.g. to authenticate identity
   * @return the decision
   */
  private static boolean authenticate(String username, String clientResponse, String nOnce,
                                      String nc, String cnonce, String qop, String realm,
                                      String md5a2, LoginPasswordAuthenticator auth) {

    debug("************ Digest info");
    debug("ClientDigest:" + clientResponse);
    debug("Username:" + username);
    debug("nOnce:" + nOnce);
    debug("nc:" + nc);
    debug("cnonce:" + cnonce);
    debug("qop:" + qop);
    debug("realm:" + realm);
    debug("md5a2:" + md5a2);

    //Get MD5a1 =  MD5(username:realm:password)
    String md5a1 = getDigest(username, realm, auth);
    if (md5a1 == null)
      return false;

    String input = null;

    //Manage no quality Of Protection
    if ((qop == null) || (!qop.equalsIgnoreCase("auth") && !qop.equalsIgnoreCase("auth-int"))) {
        input = md5a1 + ":" + nOnce + ":" + md5a2;
    }
    //Manage quality Of Protection
    else {
        input = md5a1 + ":" + nOnce + ":" + nc + ":" + cnonce + ":" + qop + ":" + md5a2;
    }
    
    String serverResponse = MD5Helper.encode(MD5Helper.digest(input.getBytes()));
    debug("Server digest : " + serverResponse);
    if (MessageDigest.isEqual(serverResponse.getBytes(), clientResponse.getBytes()))
      return true;
    return false;
  }

  /**
   * This method returns MD5A1 = MD5(username:realm:password).
   * 
   * @param username
   * @param realm
   * @param auth
   * @return MD5A1
   */
  private static String getDigest(String username, String realm, LoginPasswordAuthenticator auth) {
    String password = auth.getPassword(username);
    if (password == null)
      return null;
    String raw = username + ":" + realm + ":" + password;
    String digest = MD5Helper.encode(MD5Helper.digest(raw.getBytes()));
    return digest;
  }

  
  /**
   * Removes quotes surrounding the string passed
   */
  private static String removeQuotes(String value){
	  if (value == null) return "";
	  value = value.trim();
	  int index1 = value.indexOf('\"');	  
	  if (index1 < 0) return value;
	  if (index1 == 0){
		  int index2 = value.indexOf('\"',1);
		  if (index2 > 0 ){
			  return value.substring(1,value.length()-1);
		  } else {
			  return value.substring(1);			  
		  }
	  } else {
		  return value.endsWith("\"") ? value.substring(0,value.length()-1) : value;
	  }
  }

  private static void debug(final String s) {
    System.out.println("SecurityTools::" + s);
  }
}

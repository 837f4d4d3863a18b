package com.caltarex.proxylet.admacauth;

import com.caltarex.proxylet.acauth.xml.XMLDecoder;

import org.w3c.dom.Element;

/**
 * Indents XML text for display by scanning characters, not by parsing.
 */
public class XMLStringConverter {
    
    /**
     * Formats a String xmlString in order to be well displayed in a Text Area.
     */
    public static String convertString2(String xmlString) {
        // Puts one tag per line, with one tab per nesting level.
        StringBuffer sbuff = new StringBuffer();
        int level = 0;
        int linecount = 0;
        
        // Line breaks, tabs and spaces next to brackets are removed first, so indentation is
        // rebuilt from scratch.
        xmlString = removeTabAndCR(xmlString);
        int i;
        char c;
        // Bounds the two-character lookahead after '>'.
        int maxi = xmlString.length();
        
        for (i=0; i<xmlString.length(); i++) {
    		c = xmlString.charAt(i);

    		if (c == '<') { //new line
    			// Needs a character after '<', so the input must not end with '<'.
    			if (xmlString.charAt(i+1) == '/') {// end tag
                    if (i > 1) {
                        if (xmlString.charAt(i-1) != '>') {
                            sbuff.append('\n');
                        }
                    }
                    // End tags lower the level and start tags raise it. "<?" and "<!" tags leave
                    // it unchanged.
                    level--; //we decrease the level
                } else if (isSpecialChar(xmlString.charAt(i+1))) {
                    //special tags are "<?xml", "<!DOCTYPE" or <!-- comments --> 
                    linecount++;//not used now
                } else {
                    level++;
                }
                if (i>0) {
                    if (xmlString.charAt(i-1) != '>') {
                        insertTab(sbuff,level);
                    }
                }
			    
			    sbuff.append(c);

            } else if (c == '>') { //end new line
                sbuff.append(c);
                sbuff.append('\n');
                // "/>" undoes the increment made by its own '<'. The input must not start with
                // '>'.
                if (xmlString.charAt(i-1)=='/') {
                    level--;
                }
                
                // Before an end tag, indent one level less, so the closing tag lines up with its
                // opening tag.
                if ((i<maxi-2) && (xmlString.charAt(i+1) == '<') && 
                                  (xmlString.charAt(i+2) == '/')) {
                    // we are just before an end tag so level-1
                    insertTab(sbuff,level-1);
                } else {
                    insertTab(sbuff,level);
                }
            } else {
                sbuff.append(c);
            }
            
        }
        
        return sbuff.toString();
    }
    
    /**
     * Converts a XML element in order to be well displayed.
     *
     * @param elmt The element to convert.
     * @return The string to display.
     */
    public static String convertElement(Element elmt) {
        String xmlString = XMLDecoder.getNodeAsString(elmt);
        
        if ((xmlString == null) || ("".equals(xmlString))) 
            return "";
        
        return formatString(xmlString);
    }
    
    /**
     * Formats a String xmlString with the TAB char, NEW LINE char etc.
     *
     * @param xmlString the string to format.
     */
    public static String formatString(String xmlString) {
        StringBuffer sbuff = new StringBuffer();
        char c;
        int level = 0;
        
        xmlString = removeTabAndCR(xmlString);
        
        for (int i=0; i<xmlString.length(); i++) {
    		c = xmlString.charAt(i);

    		if (c == '<') { //new line
    			// Here too, '<' must not be the last character.
    			if (xmlString.charAt(i+1) == '/') {// end tag
                    // The input must not start with "</".
                    if (xmlString.charAt(i-1) == '>') {
                        sbuff.append('\n');
                        // A closing tag after another tag goes on its own line, aligned with its
                        // opening tag. After text it stays inline, so "<a>x</a>" remains one line.
                        insertTab(sbuff,level-1);
                    }
                    level--;
                } else {
                    // Every start or special tag begins a new line, so the output begins with
                    // '\n'.
                    sbuff.append('\n');
                    if (isSpecialChar(xmlString.charAt(i+1))) {
                        //special tags are "<?xml", "<!DOCTYPE" or <!-- comments --> 
                        insertTab(sbuff,level);
                    } else {
                        level++;
                        // The level is raised first and the tag is indented at level-1, so the
                        // root gets no tabs.
                        insertTab(sbuff,level-1);
                    }
                }

			    sbuff.append(c);

            } else if (c == '>') {
                sbuff.append(c);
                if (xmlString.charAt(i-1) == '/') {
                    level--;
                }
            } else {
                sbuff.append(c);
            }
        }
        
        return sbuff.toString();
    }
    
    /**
     * Removes CR and TAB characters in the string.
     */
    private static String removeTabAndCR(String input) {
        StringBuffer sbuff = new StringBuffer();
        char c;
        boolean insideComment = false;
  		
        for (int i=0; i<input.length(); i++) {
  			c = input.charAt(i);
  			
  			// Spaces next to '<' or '>', in the input or the output so far, are dropped, as is a
  			// space before any output.
  			if (c == ' ') {
  			    if (i>0 && sbuff.length()>0) {
      			    char prevChar = input.charAt(i-1);
                    if ((prevChar == '>') || (prevChar == '<') 
                        || (sbuff.charAt(sbuff.length()-1) == '>') || (sbuff.charAt(sbuff.length()-1)== '<'))
                        continue;
      			    sbuff.append(c);
                }
            } else if ((c == '\n') || (c=='\t')) {
                // Line breaks and tabs are kept only inside "<!--" comments.
                if (insideComment)
                    sbuff.append(c);
            } else {
                // A comment start is recognized only with more than six characters following.
                if ((c =='<') && (i<input.length()-6) && 
                                 (input.charAt(i+1) == '!') &&
                                 (input.charAt(i+2) == '-') &&
                                 (input.charAt(i+3) == '-')) {
                    insideComment = true;
                } else if ((c == '>') && (i>6) &&
                                 (sbuff.charAt(sbuff.length()-1) == '-') &&
                                 (sbuff.charAt(sbuff.length()-2) == '-')) {
                    insideComment = false;
                }
                sbuff.append(c);
            }
        }
        
        return sbuff.toString();
    }
    
    /**
     * The character c is equal to '?' or '!'
     */
    private static boolean isSpecialChar(char c) {
        // '?' and '!' start "<?xml", "<!DOCTYPE" and comment tags.
        if ((c != '?') && (c != '!'))
            return false;
        else
            return true;
    }
    
    /**
     * Insert a number "i" of TAB char in the string buffer.
     */
    private static void insertTab(StringBuffer sbuff, int i) {
        // A zero or negative count appends nothing.
        for (int j=0; j<i; j++) {
            sbuff.append('\t');
        }
    }

}

/*
 * Decides whether a URL's host matches the JVM's http.nonProxyHosts system property, so the
 * request can skip the proxy. The property is split on '|', and each entry is trimmed and
 * lower-cased. The lower-cased host is then compared with each entry in turn; if the property is
 * unset, nothing is bypassed.
 */
package com.ralnoro.portal.portletsJSR.util;

import java.net.URL;
import java.util.StringTokenizer;

public class NonProxyHosts {
 
    public boolean bypassProxy(URL url) {
 
        boolean retval = false;
        String envNonProxyHosts = System
                .getProperty("http.nonProxyHosts");
        if (envNonProxyHosts != null) {
            String[] hosts = getHosts(envNonProxyHosts);
            retval = matches(url, hosts);
        }
        
        return retval;
    }
 
    private boolean matches(URL url, String[] hosts) {
        
        boolean retval = false;
        // Entries starting with '*' match as a suffix, entries ending with '*' match as a prefix,
        // and all others must match exactly; the first match stops the loop. For example,
        // '*.internal' matches 'db.internal' and 'build*' matches 'build7'. A lone '*' leaves an
        // empty suffix that matches every host.
        String targetHost = url.getHost().toLowerCase();
        for (String nonProxyHost : hosts) {
            if (nonProxyHost.startsWith("*")) {
                // matching from the right
                nonProxyHost = nonProxyHost.substring(1);
                if (targetHost.endsWith(nonProxyHost)) {
                    retval = true;
                    break;
                }
            } else if (nonProxyHost.endsWith("*")) {
                nonProxyHost = nonProxyHost.substring(0, nonProxyHost.length()-1);
                // matching from the left
                if (targetHost.startsWith(nonProxyHost)) { 
                    retval = true;
                    break;
                }
            } else if (targetHost.equals(nonProxyHost)) {
                // exact host match, the port is not compared
                retval = true;
                break;
            }
        }
                
        return retval;
    }
 
    private String[] getHosts(String envNonProxyHosts) {
        
        String[] retval = null;
        StringTokenizer st = new StringTokenizer(envNonProxyHosts, "|");
        int numTokens = st.countTokens();
        retval = new String[st.countTokens()];
        
        // entries are trimmed and converted to lower case
        for (int i = 0; i < numTokens; i++) {
            retval[i] = st.nextToken().trim().toLowerCase();
        }
        
        return retval;
    }
}

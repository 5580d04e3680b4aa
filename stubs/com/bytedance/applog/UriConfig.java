// Stand-in for the DataFinder AppLog SDK's upload address settings.
package com.bytedance.applog;

public class UriConfig {
    final String domain;

    private UriConfig(String domain) {
        this.domain = domain;
    }

    /** The upload goes to the domain; sendUrls, further addresses, are not used by this stand-in. */
    public static UriConfig createByDomain(String domain, String[] sendUrls) {
        return new UriConfig(domain);
    }
}

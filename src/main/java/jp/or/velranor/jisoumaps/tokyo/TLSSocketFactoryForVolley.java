/*
 * A TLSSocketFactory that needs no arguments, because its delegate comes from a fresh TLS context.
 */
package jp.or.velranor.jisoumaps.tokyo;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * TLSSocketFactory over its own TLS context, for Volley's HurlStack.
 */
public class TLSSocketFactoryForVolley extends TLSSocketFactory {
    public TLSSocketFactoryForVolley() throws KeyManagementException, NoSuchAlgorithmException {
        super(tlsContext().getSocketFactory());
    }

    private static SSLContext tlsContext() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make init fall back to the platform
        // defaults.
        context.init(null, null, null);
        return context;
    }
}

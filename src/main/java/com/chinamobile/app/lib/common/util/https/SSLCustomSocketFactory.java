/*
 * Builds an Apache HttpClient SSLSocketFactory that trusts the certificates in a keystore read
 * from app assets. getSocketFactory loads a keystore of the platform default type from
 * BaseController's asset stream, unlocks it with a password looked up in metadata by key, and sets
 * browser-compatible hostname checking. Any failure is logged and returns null, so callers must
 * check the result.
 */
package com.chinamobile.app.lib.common.util.https;

import android.content.Context;
import android.util.Log;

import com.chinamobile.app.lib.common.inter.BaseController;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 *
 * HTTPS请求处理自定义实现类
 *
 */
public class SSLCustomSocketFactory extends SSLSocketFactory {

    private static final String TAG = "SSLCustomSocketFactory";

    public SSLCustomSocketFactory(KeyStore truststore) throws Throwable {
        // The superclass uses the given keystore as the set of trusted certificates for server
        // verification.
        super(truststore);
    }

    public static SSLSocketFactory getSocketFactory(
            Context context,
            String bks_name,
            String pass_name) {
        try {
            //载入信任证书库
            InputStream ins = BaseController.getAssetsInputStreamByBKS(bks_name);
            String passwd = BaseController.getMetaDataByKey(pass_name);
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

            try {
                trustStore.load(ins, passwd.toCharArray());
            } finally {
                // The asset stream is closed even when load throws, because the close is in this
                // finally block.
                ins.close();
            }

            SSLSocketFactory factory = new SSLCustomSocketFactory(trustStore);

            //校验主机名
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            return factory;
        } catch (Throwable e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
            // Any Throwable, including a missing asset, a wrong password or a missing metadata
            // key, ends here with null.
            return null;
        }
    }
}

/*
 * Supplies the shared request settings for the device's local CGI endpoints: the HTTPS local root
 * host, a JSON body, and an OkHttp client whose TLS trust is tied to the device certificate from
 * HttpApiConfig. getOkHttpClient starts from EasyConfig's shared client. It returns a rebuilt copy
 * with the custom trust manager, hostname check, 16-second read timeout and a small connection
 * pool. If the shared client already has a 16-second read timeout, it returns that client
 * unchanged.
 */
package com.zallavia.local.ui.login.module

import com.hjq.http.EasyConfig
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestClient
import com.hjq.http.config.IRequestHost
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType
import com.zallavia.main.common.HttpApiConfig
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

interface IEncryptRequestApi : IRequestApi, IRequestHost, IRequestType, IRequestClient {
    override fun getHost(): String {
        return HttpApiConfig.getInstance().localRootHttps
    }

    override fun getBodyType(): BodyType {
        return BodyType.JSON
    }

    override fun getOkHttpClient(): OkHttpClient {
        val deviceTrust: Array<TrustManager> = arrayOf(object : X509TrustManager {
            private val defaultTrustManager: X509TrustManager by lazy {
                val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                factory.init(null as KeyStore?)
                factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
            }

            override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
            }

            // Every certificate in the chain must be within its validity period, and without a
            // stored device certificate the platform's default trust decides.
            override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
                if (chain.isEmpty()) {
                    throw CertificateException("Empty server certificate chain")
                }
                chain.forEach {
                    it.checkValidity()
                }
                val deviceCert = HttpApiConfig.getInstance().getCert()
                if (deviceCert == null) {
                    defaultTrustManager.checkServerTrusted(chain, authType)
                    return
                }
                // With a device certificate, the chain is accepted as soon as a certificate before
                // the last equals it; otherwise each certificate must be signed by the next, and
                // the last must equal the device certificate or be signed by it. For a chain
                // [leaf, intermediate] under a device CA, the leaf is verified with the
                // intermediate's key, then the intermediate with the CA's key.
                try {
                    for (i in 0 until chain.size - 1) {
                        if (chain[i] == deviceCert) {
                            return
                        }
                        chain[i].verify(chain[i + 1].publicKey)
                    }
                    val last = chain[chain.size - 1]
                    if (last != deviceCert) {
                        last.verify(deviceCert.publicKey)
                    }
                } catch (e: GeneralSecurityException) {
                    throw CertificateException("Server certificate does not match the device certificate", e)
                }
            }

            // Lists the device certificate as the only accepted issuer when one is stored,
            // otherwise none.
            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return if (HttpApiConfig.getInstance().getCert() != null) {
                    arrayOf(HttpApiConfig.getInstance().getCert())
                } else arrayOf()
            }
        })
        val okHttpClient = EasyConfig.getInstance().getClient()
        val sslConetxt: SSLContext = SSLContext.getInstance("TLSv1.2")

        sslConetxt.init(null, deviceTrust, null)
        okHttpClient.sslSocketFactory() ?: return okHttpClient
        if (deviceTrust[0] !is X509TrustManager) {
            return okHttpClient
        }
        // already configured for local requests
        if (okHttpClient.readTimeoutMillis() == 16 * 1000) {
            return okHttpClient
        }
        // The 16-second read timeout also marks the client as set up for the check above, and the
        // pool keeps up to 10 idle connections for 1 second.
        val builder: OkHttpClient.Builder = okHttpClient.newBuilder().sslSocketFactory(
            sslConetxt.getSocketFactory(),
            deviceTrust[0] as X509TrustManager
        )
            .hostnameVerifier { s, sslSession ->
                HttpApiConfig.getInstance().getCert() != null ||
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)
            }
            .readTimeout(16, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(10, 1, TimeUnit.SECONDS))
        return builder.build()
    }
}

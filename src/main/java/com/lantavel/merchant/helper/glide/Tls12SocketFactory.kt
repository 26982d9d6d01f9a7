/*
 * Each createSocket overload hands its arguments to the wrapped factory and runs the new socket
 * through patch before returning it, while the cipher suite lists come from the delegate
 * unchanged.
 */
package com.lantavel.merchant.helper.glide

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Wraps a socket factory so that every socket it creates has TLS 1.1 and 1.2 enabled. Needed on
 * API 16 to 21, where they are supported but not enabled by default.
 */
class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        patch(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket =
        patch(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        patch(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket =
        patch(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        patch(delegate.createSocket(address, port, localAddress, localPort))

    private fun patch(socket: Socket): Socket {
        // A socket that is not an SSLSocket is returned as it came.
        if (socket is SSLSocket) {
            // The setter replaces the whole list, so any other protocol the delegate had enabled,
            // such as TLSv1, is switched off for this socket.
            socket.enabledProtocols = TLS_PROTOCOLS
        }
        return socket
    }

    companion object {
        private val TLS_PROTOCOLS = arrayOf("TLSv1.1", "TLSv1.2")
    }
}

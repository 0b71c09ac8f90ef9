/*
 * Wraps a TLS socket on port 443 for blocking send and receive of byte buffers. connect builds it
 * from a shared factory, completes the handshake and checks the host name, returning null on any
 * failure. prepare waits for data without consuming it, and recv then reads whole buffers, with
 * reads timing out after 2000 ms otherwise.
 */
package net.syronix.channels;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Mql5Socket {
    private static final int SO_TIMEOUT = 2000;
    private static final SSLSocketFactory sFactory;
    private final SSLSocket mImpl;

    private InputStream mInput = null;
    private OutputStream mOutput = null;

    static {
        SSLSocketFactory factory;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // default trust managers validate the server certificate chain
            sc.init(null, null, new SecureRandom());
            factory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // If the TLS context cannot be created or initialised, the platform default factory is
            // used instead.
            factory = (SSLSocketFactory)(SSLSocketFactory.getDefault());
        }

        sFactory = factory;
    }

    private Mql5Socket(final SSLSocket SSLSocket) {
        mImpl = SSLSocket;
        try {
            mInput = mImpl.getInputStream();
            // Buffering supplies the mark and reset support that prepare depends on.
            mInput = new BufferedInputStream(mInput);
            mOutput = mImpl.getOutputStream();
            // An IOException here is swallowed; a stream not yet obtained stays null, and recv or
            // send then return -1.
            mImpl.setSoTimeout(Mql5Socket.SO_TIMEOUT);
        } catch (IOException ex) {}
    }

    public static Mql5Socket connect(final String server) {
        if (server == null)
            return null;

        try {
            String host = server;
            // "name:443" becomes "name"; the port is always 443, and any other suffix stays in the
            // host string.
            if (host.endsWith(":443"))
                host = host.substring(0, host.length() - 4);
            SSLSocket sock = (SSLSocket)(sFactory).createSocket(host, 443);
            if (sock == null)
                return null;
            sock.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                public void handshakeCompleted(HandshakeCompletedEvent ev) {}
            });
            sock.startHandshake();
            // Checks the certificate of the completed session against host; on a mismatch the
            // socket is closed and null returned.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sock.getSession())) {
                sock.close();
                return null;
            }
            return new Mql5Socket(sock);
        } catch (IOException ex) {
            return null;
        }
    }

    public void close() {
        try {
            mImpl.close();
        } catch (IOException ex) {}
    }

    public boolean prepare(final int tmout) {
        // Peeks one byte: read waits up to tmout ms, reset puts the byte back for recv, and the
        // default timeout is restored on every path. Returns false on timeout or end of stream.
        mInput.mark(1);
        byte b[] = new byte[1];
        try {
            mImpl.setSoTimeout(tmout);
            int n = mInput.read(b, 0, 1);
            mImpl.setSoTimeout(Mql5Socket.SO_TIMEOUT);
            if (n <= 0) {
                return false;
            }
            mInput.reset();
            return true;
        } catch (IOException ex) {
            try {
                mImpl.setSoTimeout(Mql5Socket.SO_TIMEOUT);
            } catch (SocketException ex1) {}
            return false;
        }
    }

    public int recv(final byte[] buffer, final int size) {
        try {
            if (mInput == null)
                return -1;
            int offset = 0;
            while (offset < size) {
                // Loops because read may return fewer bytes; a -1 partway returns -1 even though
                // earlier bytes already sit in buffer, and a timeout gives -1 through the
                // exception.
                int recvd  = mInput.read(buffer, offset, size - offset);
                if (recvd <= 0)
                    return recvd;
                offset += recvd;
            }
            return offset;
        } catch (IOException ex) {
            return -1;
        }
    }

    public int send(byte[] buffer, int size)
    {
        try {
            if (mOutput == null)
                return -1;
            mOutput.write(buffer, 0, size);
            // Flushing sends the bytes at once; the result is size, or -1 on error.
            mOutput.flush();
            return size;
        } catch (IOException ex) {
            return -1;
        }
    }
}

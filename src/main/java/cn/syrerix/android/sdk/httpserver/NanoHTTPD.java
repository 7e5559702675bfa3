/*
 * Adapts the fi.iki.elonen NanoHTTPD base so subclasses keep a handle on the server socket and get
 * simple Response constructors. The constructor installs a socket factory that records every
 * socket it creates in myServerSocket. The field is therefore set only once the base class asks
 * the factory for a socket, which it does when the server starts. Response turns text into UTF-8
 * bytes with an exact length, and gives streams the length their available() reports.
 */
package cn.syrerix.android.sdk.httpserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;

/**
 * The SDK's HTTP server base on NanoHTTPD 2.3.1. It keeps the members LocalHttpServer uses: the
 * bound server socket as myServerSocket, and Response constructors taking a status, a MIME type
 * and a text or a stream.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    /**
     * Null until the factory runs; each socket created later replaces the one recorded before.
     */
    protected ServerSocket myServerSocket;

    public NanoHTTPD(String hostname, int port) {
        super(hostname, port);
        setServerSocketFactory(new ServerSocketFactory() {
            @Override
            public ServerSocket create() throws IOException {
                // Created unbound; the base class binds it afterwards, so this field refers to the
                // socket the server actually listens on.
                myServerSocket = new ServerSocket();
                return myServerSocket;
            }
        });
    }

    public static class Response extends fi.iki.elonen.NanoHTTPD.Response {

        /**
         * The text is sent as UTF-8 with its length.
         */
        public Response(Status status, String mimeType, String txt) {
            // A null text becomes an empty body of length 0.
            this(status, mimeType, toBytes(txt));
        }

        private Response(Status status, String mimeType, byte[] bytes) {
            super(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
        }

        /**
         * The stream's available bytes are its length, unless a Content-Length header is added.
         */
        public Response(Status status, String mimeType, InputStream data) {
            super(status, mimeType, data, available(data));
        }

        private static byte[] toBytes(String txt) {
            try {
                return txt == null ? new byte[0] : txt.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java requires every platform to support UTF-8, so this branch is not expected to
                // run.
                throw new IllegalStateException(e);
            }
        }

        private static long available(InputStream data) {
            try {
                // A null stream gives length 0, and -1 is returned when available() throws.
                return data == null ? 0 : data.available();
            } catch (IOException e) {
                return -1;
            }
        }
    }
}

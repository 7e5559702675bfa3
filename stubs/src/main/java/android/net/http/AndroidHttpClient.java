// Stand-in for android.net.http.AndroidHttpClient, which Android 15's framework no longer has: it
// hands each request on to httpclient 4.0.3's DefaultHttpClient, routed through the JVM's proxy
// settings.
package android.net.http;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
    private final DefaultHttpClient delegate;

    private AndroidHttpClient(String userAgent) {
        // DefaultHttpClient follows redirects itself, unlike the platform AndroidHttpClient, which
        // turns redirect handling off and returns redirects to the caller.
        delegate = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
        delegate.setRoutePlanner(new ProxySelectorRoutePlanner(
                delegate.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}

package cn.syrerix.android.sdk.httpserver;

import android.net.http.AndroidHttpClient;

import cn.syrerix.android.sdk.impl.TranscodingInformation;
import cn.syrerix.android.sdk.util.Logger;
import cn.syrerix.android.sdk.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class LocalHttpServer extends NanoHTTPD {

    private final String LOG_TAG = getClass().getSimpleName();
    private static final String CONTENT_TYPE_M3U8 = "application/x-mpegURL";
    private static final String CONTENT_TYPE_TS = "video/MP2T";
    public static final String LOCAL_IP_ADDRESS = "127.0.0.1";
    /**
     * The port the socket actually bound, refreshed on every getLocalUrl call; it is static, so
     * all instances share it.
     */
    public static int LOCAL_PORT;
    private static final String FILE_TYPE_M3U8 = ".m3u8";
    private static final String FILE_TYPE_M3U8E = ".m3u8e";
    private static final String FILE_TYPE_TSE = ".tse";
    /**
     * Pipe-joined XOR key for .tse segments, set by either createKey overload; the private one
     * runs whenever an .m3u8e playlist is fetched online.
     */
    private String mKey;
    /**
     * Everything in the last online URL before the first slash after "://", that is, the scheme
     * and authority; every forwarded request is prefixed with it.
     */
    private String mRemoteAddress;
    private TranscodingInformation mInformation;


    public LocalHttpServer(String host, int port) {
        super(host, port);
    }

    /**
     * The route is chosen by prefix alone: anything starting with "http" in any case, https
     * included, is proxied, and anything else is treated as an absolute file path.
     */
    public String getLocalUrl(String videoUrl) {
        LOCAL_PORT = myServerSocket.getLocalPort();
        if (videoUrl.toLowerCase().startsWith("http")) {
            return getLocalUrlForOnline(videoUrl);
        }
        else {
            return getLocalUrlForOffline(videoUrl);
        }
    }

    private String getLocalUrlForOnline(String videoUrl) {
        // Remember scheme and host so requests can be forwarded to the remote server
        mRemoteAddress = videoUrl.substring(0, videoUrl.indexOf('/', videoUrl.indexOf("://") + 3));
        URI uri = URI.create(videoUrl);
        String host = uri.getHost();
        int port = uri.getPort();
        final String newUrl;
        if (port != -1) {
            newUrl = videoUrl.replace(host + ":" + port, LOCAL_IP_ADDRESS + ":" + LOCAL_PORT);
        }
        else {
            newUrl = videoUrl.replace(host, LOCAL_IP_ADDRESS + ":" + LOCAL_PORT);
        }
        // the local server speaks plain HTTP, whatever the remote scheme
        return newUrl.replaceFirst("(?i)^https:", "http:");
    }

    private String getLocalUrlForOffline(String videoUrl) {
        // The file path becomes the URL path unchanged, so serve later receives that same path as
        // its URI.
        return "http://" + LOCAL_IP_ADDRESS + ":" + LOCAL_PORT + videoUrl;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Decided by storage-root prefix, not by scheme: a URI that begins with any storage
        // directory is read locally.
        if (isOnlineSource(session.getUri())) {
            return serveForOnline(session);
        }
        else {
            return serveForOffline(session);
        }
    }

    /**
     * Forwards path and query to mRemoteAddress and rebuilds the reply, with playlists as text and
     * everything else buffered in memory. A non-200 status, a missing entity or any exception
     * yields null.
     */
    public Response serveForOnline(IHTTPSession session) {

        AndroidHttpClient httpclient = null;
        HttpGet request = null;
        try {
            httpclient = AndroidHttpClient.newInstance("LocalHttpServer");
            String query = session.getQueryParameterString();
            // The query is added back only when present, so the forwarded URL never ends in a bare
            // question mark.
            request = new HttpGet(mRemoteAddress + session.getUri() + (query == null ? "" : "?" + query));
            HttpResponse remoteResponse = httpclient.execute(request);
            if (HttpStatus.SC_OK == remoteResponse.getStatusLine().getStatusCode()) {
                Response response;
                boolean isM3U8 = session.getUri().endsWith(FILE_TYPE_M3U8);
                boolean isM3U8E = session.getUri().endsWith(FILE_TYPE_M3U8E);
                boolean isTSE = session.getUri().endsWith(FILE_TYPE_TSE);
                HttpEntity entity = remoteResponse.getEntity();
                if (entity == null) {
                    return null;
                }
                try {
                    String contentType = entity.getContentType().getValue();
                    if (isM3U8 || isM3U8E) {
                        if (isM3U8E) {
                            // The key is derived from mInformation and this playlist's URL, so
                            // later .tse segments are decrypted with those ids.
                            mKey = createKey(session.getUri());
                        }
                        String content = parseM3U8(entity.getContent());
                        response = new Response(Response.Status.OK, contentType, content);
                    }
                    else {
                        // Segments are read fully into memory before the reply is built, because
                        // decryption needs the whole byte array; unencrypted segments take the
                        // same copy.
                        InputStream inputStream;
                        if (isTSE) {
                            inputStream = parseTS(entity.getContent(), true);
                        }
                        else {
                            inputStream = parseTS(entity.getContent(), false);
                        }
                        response = new Response(Response.Status.OK, contentType, inputStream);

                    }
                    Header[] headers = remoteResponse.getAllHeaders();
                    for (Header header : headers) {
                        // Playlist body is rewritten, so its original length no longer applies
                        if (isM3U8 || isM3U8E) {
                            if (!header.getName().equalsIgnoreCase("Content-Length")) {
                                response.addHeader(header.getName(), header.getValue());
                            }
                        }
                        else {
                            response.addHeader(header.getName(), header.getValue());
                        }
                    }
                }
                finally {
                    // Both branches have already copied the body into memory, so releasing the
                    // content here does not cut off the response returned below.
                    entity.consumeContent();
                }
                return response;
            }
            return null;
        }
        catch (Exception e) {
            Logger.e(LOG_TAG, "Serve for online exception:", e);
        }
        finally {
            if (request != null) {
                request.abort();
            }
            if (httpclient != null) {
                httpclient.close();
            }
        }
        return null;
    }

    /**
     * Serves the URI as a file path only when the file exists and resolves inside a storage
     * directory; otherwise the result is null.
     */
    public Response serveForOffline(IHTTPSession session) {
        Response response = null;
        File file = new File(session.getUri());
        if (!file.exists()) {
            return response;
        }
        try {
            // The check uses canonical paths, so a URI that starts with a storage root but climbs
            // out of it with ".." is refused.
            if (!isInsideStorage(file)) {
                return response;
            }
            boolean isM3U8 = session.getUri().endsWith(FILE_TYPE_M3U8);
            boolean isM3U8E = session.getUri().endsWith(FILE_TYPE_M3U8E);
            boolean isTSE = session.getUri().endsWith(FILE_TYPE_TSE);
            // Offline playlists always get the m3u8 content type and everything else the TS type,
            // whatever the file holds.
            if (isM3U8 || isM3U8E) {
                String content = parseM3U8(new FileInputStream(file));
                response = new Response(Response.Status.OK, CONTENT_TYPE_M3U8, content);
            }
            else {
                BufferedInputStream bis = null;
                if (isTSE) {
                    bis = new BufferedInputStream(parseTS(new FileInputStream(file), true));
                }
                else {
                    // Plain segments stream straight from the file; only .tse files are copied
                    // into memory for decryption.
                    bis = new BufferedInputStream(new FileInputStream(file));
                }
                response = new Response(Response.Status.OK, CONTENT_TYPE_TS, bis);
            }
        }
        catch (IOException e) {
            Logger.e(LOG_TAG, "Serve for offline exception:", e);
        }
        return response;
    }

    /**
     * Rejoins lines with CRLF, so every line ending becomes CRLF and a final terminator is always
     * added. Text is decoded with the platform default charset.
     */
    private String parseM3U8(InputStream content) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
        final String LINE = "\r\n";
        StringBuilder builder = new StringBuilder();
        String line = "";
        while ((line = reader.readLine()) != null) {
            builder.append(line).append(LINE);
        }
        reader.close();
        return builder.toString();
    }

    /**
     * Copies the whole stream into a byte array, XORs it in place with mKey when asked, closes the
     * input and returns a fresh stream over the result.
     */
    private InputStream parseTS(InputStream input, boolean decrypt) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(input);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int n = 0;
        byte[] buffer = new byte[8096];
        while (-1 != (n = bis.read(buffer, 0, buffer.length))) {
            output.write(buffer, 0, n);
        }
        byte[] data = output.toByteArray();
        if (decrypt) {
            decrypt(mKey, data);
        }
        bis.close();
        output.flush();
        output.close();
        return new BufferedInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Each storage root gets a trailing separator before the prefix test, so root "/a/b" matches
     * "/a/b" and "/a/b/c" but not "/a/bc".
     */
    private boolean isInsideStorage(File file) throws IOException {
        String target = file.getCanonicalPath();
        for (String path : Utils.getStorageDirectories()) {
            String base = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (target.equals(base) || target.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A raw string prefix test with no canonicalising; an empty storage list makes every URI count
     * as online.
     */
    private boolean isOnlineSource(String sourceUrl) {
        ArrayList<String> localPahts = Utils.getStorageDirectories();
        for (String path : localPahts) {
            if (sourceUrl.startsWith(path)) {
                return false;
            }
        }
        return true;
    }

    // Key format: publisherId|entryId|renditionId
    private String createKey(String url) {
        StringBuilder builder = new StringBuilder(mInformation.getPublisherId());
        builder.append("|").append(mInformation.getEntryId());
        builder.append("|").append(mInformation.getRenditionIdFromUrl(url));
        return builder.toString();
    }

    /**
     * Sets the key directly: ("p", "e", "r") gives "p|e|r". Offline .tse files need this first,
     * since only online .m3u8e requests derive the key automatically.
     */
    public void createKey(String publisherId, String entryId, String renditionId) {
        StringBuilder builder = new StringBuilder(publisherId);
        builder.append("|").append(entryId);
        builder.append("|").append(renditionId);
        mKey = builder.toString();
    }

    // XORs the data in place with the repeating key bytes
    private void decrypt(String key, byte[] input) {
        byte[] keyBytes = key.getBytes();
        int keyLength = keyBytes.length;
        // The key bytes come from the platform default charset. With key "ab", bytes 0, 2 and 4
        // are XORed with 'a' and bytes 1, 3 and 5 with 'b'; applying it twice restores the input.
        for (int i = 0; i < input.length; i++) {
            input[i] ^= keyBytes[i % keyLength];
        }
    }

    /**
     * Must be called before any online .m3u8e request, because createKey(String) reads its ids
     * from here.
     */
    public void setInformation(TranscodingInformation info) {
        mInformation = info;
    }
}

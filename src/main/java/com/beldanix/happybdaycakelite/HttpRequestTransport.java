/*
 * Carries each RequestFactory payload to the server as one blocking HTTP POST on the calling
 * thread and reports the outcome to the receiver. send opens a new connection per call, writes the
 * payload as UTF-8 JSON with userKey sent as the raw Cookie header, and reads the whole body
 * before calling onTransportSuccess. A status other than 200, or any exception along the way, is
 * reported through onTransportFailure instead.
 */
package com.beldanix.happybdaycakelite;

import com.google.web.bindery.requestfactory.shared.RequestTransport;
import com.google.web.bindery.requestfactory.shared.ServerFailure;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Posts each RequestFactory payload to the server, with the user key as its cookie, and hands the
 * answer to the receiver on the calling thread.
 */
final class HttpRequestTransport implements RequestTransport {
    private final URI url;
    private final String userKey;

    HttpRequestTransport(URI url, String userKey) {
        this.url = url;
        this.userKey = userKey;
    }

    @Override
    public final void send(String payload, TransportReceiver receiver) {
        String answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) url.toURL().openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Cookie", userKey);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the reply; the body is read only
            // after the status is known to be 200.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                receiver.onTransportFailure(new ServerFailure("Server answered " + status));
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream; the loop also stops on 0, which a blocking
                // stream returns only for a zero-length buffer.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Decoding once all bytes are collected keeps a multi-byte UTF-8 character that was
            // split across two reads intact.
            answer = body.toString("UTF-8");
        } catch (Exception e) {
            receiver.onTransportFailure(new ServerFailure(e.toString()));
            return;
        }
        // Called outside the try so that an exception thrown by the receiver's success handler is
        // not reported back to it as a transport failure.
        receiver.onTransportSuccess(answer);
    }
}

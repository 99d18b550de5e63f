package com.beldanix.happybdaycakelite;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.web.bindery.event.shared.SimpleEventBus;
import com.google.web.bindery.requestfactory.shared.RequestFactory;
import com.google.web.bindery.requestfactory.vm.RequestFactorySource;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class CloudUtilities
{

    // Default server URL.
    private static final String HOST_AND_PORT = "https://app-backend.example";

    private static String baseUrl = null;

    /**
     * Compares version strings.
     *
     * Takes two dot-separated strings and compares them component
     * by component, from major to minor.
     * Returns -1 if first string > second string.
     * Returns 1 if first string < second string.
     * Returns 0 if the two strings are equal.
     */
    public static int compareVersions(String v1, String v2) {
        // Null input throws NullPointerException. A non-numeric component, or an empty string
        // (which splits to one empty part), makes parseInt throw NumberFormatException.
        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");

        // Only the shared prefix is compared component by component; any extra components decide
        // the result below.
        int compVal = Math.min(vals1.length, vals2.length);

        for (int i = 0; i < compVal; i++) {

            // Pad the shorter component with leading zeros so both have the same length: "5" vs
            // "10" becomes "05" vs "10", so "1.10" is newer than "1.5".
            while (vals1[i].length() > vals2[i].length()) {
                vals2[i] = "0" + vals2[i];
            }
            while (vals1[i].length() < vals2[i].length()) {
                vals1[i] = "0" + vals1[i];
            }

            int v1Int = Integer.parseInt(vals1[i]);
            int v2Int = Integer.parseInt(vals2[i]);
            if (v1Int > v2Int) {
                return -1;
            }
            if (v1Int < v2Int) {
                return 1;
            }
        }

        // On an equal prefix the longer string counts as greater, so ("2.0", "2") returns -1.
        if (vals1.length > vals2.length) {
            return -1;
        }
        if (vals1.length < vals2.length) {
            return 1;
        }

        return 0;
    }

    /**
     * Create a RequestFactory instance.
     * 
     * @param mode Request mode to use with request transport.
     * @param context Android Context used to read the optional debugging URL.
     * @param requestFactoryClass Class object corresponding to the RequestFactory
     *     derivative in use.
     * @return RequestFactory Instance of the RequestFactory, properly initialized,
     *     or null if the URL is malformed.
     */
    public static <T extends RequestFactory> T createRequestFactory(int mode,
                                                                    Context context,
                                                                    Class<T> requestFactoryClass,
                                                                    String userKey) {
        T requestFactory = RequestFactorySource.create(requestFactoryClass);

        StringBuilder baseUrlBuilder = new StringBuilder();

        // The base URL is resolved once and cached for the life of the process. The debug asset is
        // read only on the first call, and later calls reuse the result.
        if (baseUrl == null) {
            baseUrl = readDebugUrl(context);
            if (baseUrl == null) {
                baseUrl = HOST_AND_PORT;
            }
        }

        baseUrlBuilder.append(baseUrl);

        baseUrlBuilder.append("/gwtRequest");

        // This local hides the static field; only the local gets the mode suffix, so the cached
        // base stays unsuffixed.
        String baseUrl;

        // Any mode other than RELAY is treated as transactional. The result is HOST_AND_PORT +
        // "/gwtRequestT" for TRANSACTIONAL, or the same ending in "R" for RELAY.
        if (mode == RequestMode.RELAY) {
            baseUrl= baseUrlBuilder.toString() + "R";
        }
        else {
            baseUrl= baseUrlBuilder.toString() + "T";
        }

        URI url;
        try {
            url = new URI(baseUrl);
        } catch (URISyntaxException ex) {
            Log.w("CloudUtilities", "Bad URI: " + baseUrl, ex);
            return null;
        }

        // Each call builds a fresh event bus and transport bound to this userKey.
        requestFactory.initialize(new SimpleEventBus(),
                                  new HttpRequestTransport(url, userKey));
        return requestFactory;
    }

    /**
     * Always queries HOST_AND_PORT and ignores any debug URL. The body is returned with its line
     * breaks removed.
     */
    public static String fetchServerVersion () {
        BufferedReader r = null;
        try {
            HttpClient client = new DefaultHttpClient ();
            HttpGet request = new HttpGet ();
            request.setURI (new URI (HOST_AND_PORT + "/v"));
            HttpResponse response = client.execute (request);
            r = new BufferedReader (new InputStreamReader (response.getEntity().getContent()));

            StringBuffer total = new StringBuffer("");
            String line = "";
            while ((line = r.readLine ()) != null) {
                total.append (line);
            }

            r.close();
            return total.toString ();
        } catch (Throwable t) {
            // Checked exceptions from the network call leave this method without being declared.
            // The throw keyword only satisfies the compiler, because rethrowUnchecked never
            // returns.
            throw rethrowUnchecked(t);
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }
    }

    private static String readDebugUrl(Context context) {
        BufferedReader reader = null;
        String url = null;
        try {
            AssetManager am = context.getAssets();
            // Only a file named debugging_prefs.properties in the app's assets can override the
            // server URL.
            InputStream inputStream = am.open("debugging_prefs.properties");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // The first line starting with "url=" wins; its value is trimmed. If there is no
                // such line, or the file is missing, the method returns null.
                if (line.startsWith("url=")) {
                    url = line.substring(4).trim();
                    break;
                }
            }
        }
        catch (FileNotFoundException ex) {
            // A missing file is ignored.
        } catch (Exception e) {
            Log.w("CloudUtilities", "Got exception " + e);
            Log.w("CloudUtilities", Log.getStackTraceString(e));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    Log.w("CloudUtilities", "Got exception " + ioe);
                    Log.w("CloudUtilities", Log.getStackTraceString(ioe));
                }
            }
        }
        return url;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts the original
        // throwable, checked or not, without a throws clause.
        throw (T) thrown;
    }
}

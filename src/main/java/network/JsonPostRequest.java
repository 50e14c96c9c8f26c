/*
 * Sends a POST whose body is JSON text encoded as UTF-8, through Volley's StringRequest, so the
 * listener gets the response as a String. Volley calls getHeaders, getBodyContentType and getBody
 * when it sends, and the constructor only stores the values they return.
 */
package network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A POST whose body is JSON, with the API version in a header when the header is named.
 */
public class JsonPostRequest extends StringRequest {
    private final String body;
    private final String versionHeader;
    private final String version;

    public JsonPostRequest(String url, String body, String version, String versionHeader,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
        this.body = body;
        this.version = version;
        this.versionHeader = versionHeader;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The version header is added only when its name is non-empty; otherwise this request adds
        // no header and version goes unused.
        if (versionHeader != null && !versionHeader.isEmpty()) headers.put(versionHeader, version);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        // body must be non-null, since it is encoded here at send time.
        return body.getBytes(StandardCharsets.UTF_8);
    }
}

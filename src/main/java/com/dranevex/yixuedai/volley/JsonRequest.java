/*
 * A Volley request whose body is the form params map and whose response is parsed as one JSON
 * object. Parsing runs on Volley's worker in parseNetworkResponse. Volley then calls
 * deliverResponse or the error listener built in the constructor, so the same ResponseListener
 * gets either onResponse or onError.
 */
package com.dranevex.yixuedai.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form params (setParams) and answers the JSON object of the response body, or the error, to
 * one ResponseListener.
 */
public class JsonRequest extends Request<JSONObject> {

    private final ResponseListener<JSONObject> listener;

    private Map<String, String> params;

    public JsonRequest(int method, String url, final ResponseListener<JSONObject> listener) {
        // The error listener has to be passed to super before this.listener is set, so it captures
        // the constructor argument rather than the field.
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        this.listener = listener;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null until setParams is called, in which case Volley sends no form body.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in Content-Type, falling back to utf-8, and keeps the
            // cache headers with the parsed object.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}

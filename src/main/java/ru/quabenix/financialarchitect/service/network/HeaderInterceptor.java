/*
 * OkHttp interceptor that adds fixed headers to each outgoing request. Accept and Connection are
 * filled in only when the request lacks them. User-Agent, built from the device OS and app
 * version, always ends up with the configured value. Both maps can be extended through the chained
 * add methods.
 */
package ru.quabenix.financialarchitect.service.network;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.util.HashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public class HeaderInterceptor implements Interceptor {

    private Map<String, String> defaultHeaders = new HashMap<>();
    private Map<String, String> overrideHeaders = new HashMap<>();

    public HeaderInterceptor(DeviceInfo device) {
        addDefaultHeader("Accept", "application/json");
        addDefaultHeader("Connection", "close");

        addOverrideHeader("User-Agent", "FinArchApp-" + device.getOs() + "-" + device.getVersion());
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        // The builder is created only when a header needs changing, so a request that already
        // matches is passed on as it is.
        Request.Builder newRequest = null;

        // default headers are added only when the request doesn't set them

        for (Map.Entry<String, String> entry : defaultHeaders.entrySet()) {
            String header = entry.getKey();
            if (request.header(header) != null) {
                continue;
            }

            if (newRequest == null) {
                newRequest = request.newBuilder();
            }

            newRequest.addHeader(header, entry.getValue());
        }

        // override headers replace any value in the request unless it already has the same value

        for (Map.Entry<String, String> entry : overrideHeaders.entrySet()) {
            String header = entry.getKey();
            // request.header returns the last value for the name, and when that already equals the
            // override the request is not rebuilt.
            if (entry.getValue().equals(request.header(header))) {
                continue;
            }

            if (newRequest == null) {
                newRequest = request.newBuilder();
            }

            // header, unlike addHeader, removes every existing value for the name before setting
            // the new one.
            newRequest.header(header, entry.getValue());
        }

        if (newRequest != null) {
            request = newRequest.build();
        }

        return chain.proceed(request);
    }

    // configuration -----------------------------------------------------------------------------------------------

    public HeaderInterceptor addDefaultHeader(String header, String value) {
        defaultHeaders.put(header, value);
        return this;
    }

    public HeaderInterceptor addOverrideHeader(String header, String value) {
        overrideHeaders.put(header, value);
        return this;
    }
}

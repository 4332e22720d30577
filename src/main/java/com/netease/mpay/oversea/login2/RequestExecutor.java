/*
 * Sends an ApiRequest through HttpClient for an activity and product, and turns the reply into a
 * typed response.
 */
package com.netease.mpay.oversea.login2;

import android.app.Activity;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.login2.http.HttpClient;
import com.netease.mpay.oversea.login2.http.HttpConfig;

public class RequestExecutor<Response> {
    private Activity activity;
    private String productId;

    public RequestExecutor(Activity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }


    /**
     * The request supplies the path, method, headers, body and cookies, and its own parse builds
     * the result from the raw reply.
     */
    public Response request(ApiRequest<Response> apiRequest) throws RequestException {
        try {
            HttpClient.HttpResponse r = HttpClient.request(apiRequest.getMethod(), apiRequest.baseUrl(),
                    apiRequest.getHeaders(activity), apiRequest.getBody(activity, productId),
                    apiRequest.getCookies(activity),
                    HttpConfig.CONNECT_TIMEOUT, HttpConfig.READ_TIMEOUT);

            return apiRequest.parse(activity, r);
        } catch (HttpClient.HttpException e) {
            // Any HTTP failure becomes a DialogApiException: code 10002 on the exception, 10004 in
            // the ErrorInfo, no message, shown as a dialog.
            throw new RequestException.DialogApiException(new ErrorInfo(10004, null));
        }
    }
}

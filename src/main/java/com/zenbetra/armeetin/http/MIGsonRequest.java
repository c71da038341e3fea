/*
 * Volley request that adds UrlManager's default headers and, before GsonRequest turns a response
 * into T, reads the response code from the body and posts an HTTPResponseNotify on the application
 * event bus. Each body is read twice: once loosely in intercept to get the code, then by the
 * superclass to build the caller's object.
 */
package com.zenbetra.armeetin.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDUpdate;
import com.zenbetra.armeetin.http.model.HTTPResponseNotify;
import com.zenbetra.base.connection.http.GsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLDecoder;

public class MIGsonRequest<T> extends GsonRequest<T> {

    public MIGsonRequest(String url, Type clazz, Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
        super(url, clazz, listener, errorListener);
        // Both constructors add the same headers, so a request built either way carries them.
        addHeaders(UrlManager.getDefaultHttpHeader());
    }

    public MIGsonRequest(int method, String url, Type clazz, Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, clazz, listener, errorListener);
        addHeaders(UrlManager.getDefaultHttpHeader());
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // intercept catches its own exceptions, so a body it cannot read still goes on to
        // super.parseNetworkResponse and the listener.
        intercept(getRealString(response.data));
        return super.parseNetworkResponse(response);
    }

    // Reads the response code and posts it on the event bus before the normal parsing.
    static void intercept(String body){
        Gson gson = new Gson();
        try {
            // The URL-decoded copy is used only inside this method.
            String decoded = URLDecoder.decode(body, "UTF-8");
            Type type = new TypeToken<HDData<?>>(){}.getType();
            HDData<?> data = gson.fromJson(decoded,type);
            // A notify is posted for every body that parses, including code 0. Its data stays
            // unset in that case.
            HTTPResponseNotify messageNotify = new HTTPResponseNotify(data.getCode());
            if ( data.getCode() != 0 ){
                if ( data.getCode() == HTTPResponseNotify.UPDATE_NOTIFY ){
                    // The body is parsed again with HDUpdate as the type so the data is a typed
                    // HDUpdate. With the wildcard type, Gson leaves data as a generic JSON
                    // structure.
                    Type updateType = new TypeToken<HDData<HDUpdate>>(){}.getType();
                    HDData<HDUpdate> updateData = gson.fromJson(decoded, updateType);
                    messageNotify.setData(updateData.getData());
                }else{
                    messageNotify.setData(data.getData());
                }
            }
            MeetInApplication.getEventBus().post(messageNotify);
        } catch ( Exception e ){
            // Decode errors, malformed JSON, or a null result from an empty body all end here. In
            // those cases no event is posted.
            e.printStackTrace();
        }
    }
}

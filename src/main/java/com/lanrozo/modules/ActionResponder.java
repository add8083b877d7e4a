/*
 * Sends the results of a module action back to a WebView page by building javascript: URLs that
 * call iRule.fireCallback with a callback id and a stage name. Each on-method serializes its data
 * with the shared Gson instance and hands the URL to loadUrl, which posts it to the view's thread.
 */
package com.lanrozo.modules;

import android.util.Log;
import android.webkit.WebView;

import com.lanrozo.json.GsonProvider;

import java.lang.ref.WeakReference;

public class ActionResponder {
    private static final String LOG_TAG = "IRULE_RESP";

    /**
     * Held weakly, so a responder kept by a service does not keep the WebView alive.
     */
    private WeakReference<WebView> webView;
    private String callback;

    public ActionResponder(WebView v, String callbackId){
        webView = new WeakReference<WebView>(v);
        this.callback = callbackId;
    }
    
    public void loadUrl(final String url){
        // The view is checked again inside the Runnable because it may be collected between
        // posting and running; once it is gone, calls are dropped silently.
        if(webView.get() != null) {
            webView.get().post(new Runnable() {
                @Override
                public void run() {
                    if(webView.get() != null) {
                        webView.get().loadUrl(url);
                    }
                }
            });
        }
    }

    public void onSuccess(Object data){
        String jsonString = GsonProvider.GSON.toJson(data);
        // For callback 7 and a map {a=1}, the URL becomes javascript:iRule.fireCallback("7",
        // "success", {"a":1}); null data is written as null.
        String url = String.format("javascript:iRule.fireCallback(\"%s\", \"success\", %s)", callback, jsonString);
        Log.v(LOG_TAG, "Success \n\t" + url);
        loadUrl(url);
    }

    public void onFailure (Object data) {
        String jsonString = GsonProvider.GSON.toJson(data);
        String url = String.format("javascript:iRule.fireCallback(\"%s\", \"failure\", %s)", callback, jsonString);
        Log.v(LOG_TAG, "Failure \n\t" + url);
        loadUrl(url);
    }

    public void onStart(Object data){
        String jsonString = GsonProvider.GSON.toJson(data);
        String url = String.format("javascript:iRule.fireCallback(\"%s\", \"start\", %s)", callback, jsonString);
        Log.v(LOG_TAG, "Start \n\t" + url);
        loadUrl(url);
    }

    public void onEvent(Object data){
        String jsonString = GsonProvider.GSON.toJson(data);
        String url = String.format("javascript:iRule.fireCallback(\"%s\", \"event\", %s)", callback, jsonString);
        Log.v(LOG_TAG, "Event \n\t" + url);
        loadUrl(url);
    }

    public void onFinish(Object data){
        String jsonString = GsonProvider.GSON.toJson(data);
        String url = String.format("javascript:iRule.fireCallback(\"%s\", \"finish\", %s)", callback, jsonString);
        Log.v(LOG_TAG, "Finish \n\t" + url);
        loadUrl(url);
    }

    public void fireAck(){
        // Carries only the callback id, with no data.
        String url = String.format("javascript:iRule.fireAck(\"%s\")", callback);
        Log.v(LOG_TAG, "Ack \n\t" + url);
        loadUrl(url);
    }



    public static class ModuleSendDataBytes {

        private byte[] data;

        public byte[] getData() {
            return data;
        }

        /**
         * Parses an object whose data field holds the bytes; GsonProvider registers no
         * deserializer, so Gson's default byte array handling applies.
         */
        public static ModuleSendDataBytes fromJsonString(String jsonString){
            return GsonProvider.GSON.fromJson(jsonString, ModuleSendDataBytes.class);
        }

    }

    public static class ModuleSendDataString {

        private String otherParams;

    }

    public static class ModuleGatewayDataResponse {
        /**
         * When passed to one of the on-methods, this is written as {"data":[...]} with each byte
         * from 0 to 255.
         */
        private byte[] data;

        public ModuleGatewayDataResponse(byte[] data){
            setData(data);
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }

}

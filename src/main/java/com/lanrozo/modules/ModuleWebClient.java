package com.lanrozo.modules;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;

import com.lanrozo.view.elements.WebClient;

import java.util.Map;

public class ModuleWebClient extends WebClient{

    private static final String LOG_TAG = "MOD_WEB_CLIENT";

    private Map<String, JavascriptService> services;
    private JavascriptModule module;
    private boolean stop;

    public ModuleWebClient(Map<String, JavascriptService> services, JavascriptModule module){
        super(null);
        this.services = services;
        this.module = module;
        stop = false;

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.v(LOG_TAG, "Received Error - Error Code : " + String.valueOf(errorCode) +
                "\n" + description + "\n" + failingUrl);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.v(LOG_TAG, "Load resource - " + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(LOG_TAG, "Page started - " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v(LOG_TAG, "Page finished - " + url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // After destroy, every URL, including irule ones, is left to load normally.
        if (stop) {
            Log.i(LOG_TAG, "Stop shouldOverrideUrlLoading");
            return false;
        }
        Log.d(LOG_TAG, "Load Url : " + url);


        String[] protoSplit = url.split("://", 2);

        // irule://<namespace>/<command>/<params>/<callback>
        if (protoSplit.length == 2 && protoSplit[0].equals("irule")) {
            int slashLoc = protoSplit[1].indexOf('/');
            // An irule URL missing any part is still consumed (returns true) without calling a
            // service.
            if (slashLoc < 0) return true;
            String namespace = protoSplit[1].substring(0, slashLoc);

            String commParamsCb = protoSplit[1].substring(slashLoc + 1);
            slashLoc = commParamsCb.indexOf('/');
            if (slashLoc < 0) return true;
            String command = commParamsCb.substring(0, slashLoc);

            String paramsCb = commParamsCb.substring(slashLoc + 1);
            slashLoc = paramsCb.lastIndexOf('/');
            if (slashLoc < 0) return true;
            // Only %22 and %5C are decoded, to a quote and a backslash; the regex replacement
            // needs four backslashes in source to produce one.
            String params = paramsCb.substring(0, slashLoc).replaceAll("%22", "\"")
                    .replaceAll("%5C", "\\\\");

            String cb = paramsCb.substring(slashLoc + 1);

            ActionResponder responder = new ActionResponder(view, cb);
            // The acknowledgement is sent before the lookup, so an unknown namespace still gets it
            // but no further response from here.
            responder.fireAck();

            if (services.get(namespace) != null)
                services.get(namespace).processAction(command, params, module, responder);

            return true;
        }

        return false;
    }

    public void destroy() {
        stop = true;
        module = null;
        for (JavascriptService s : services.values())
            s.destroy();
        // Clears the same map object that was passed to the constructor.
        services.clear();
    }

}

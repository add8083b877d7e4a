/*
 * Holds one shared Gson instance that writes every byte array as unsigned numbers through
 * ByteArraySerializer.
 */
package com.lanrozo.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {
    public static Gson GSON = new GsonBuilder().
            registerTypeAdapter(byte[].class, new ByteArraySerializer()).
            create();
}

/*
 * Turns a byte array into a JSON array of unsigned integers, so each byte is written as a number
 * from 0 to 255.
 */
package com.lanrozo.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ByteArraySerializer implements JsonSerializer<byte[]> {

    @Override
    public JsonElement serialize(final byte[] bytes, final Type type, final JsonSerializationContext context){
        JsonArray array = new JsonArray();
        for (byte b : bytes) {
            int s = b;
            // Java bytes are signed: adding 256 maps -1 to 255 and -128 to 128, while 0 to 127
            // stay as they are.
            if (s < 0) s += 256;
            array.add(new JsonPrimitive(s));
        }
        return array;
    }

}

/*
 * Deserializes a JSON string into the given model class with a new Gson; a null string returns
 * null.
 */
package com.garlerio.effect.vendor;

import com.garlerio.effect.support.Model;
import com.google.gson.Gson;

public class JsonParser {

    public static <T extends Model> T fromJson(String jsonString, Class<T> modelClass) {
        if (jsonString == null) {
            return null;
        }

        return new Gson().fromJson(jsonString, modelClass);

    }
}

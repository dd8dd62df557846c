package com.garlerio.effect.support;

import com.google.gson.Gson;

/**
 * Base of every model. JsonParser.fromJson reads the JSON back into the model class.
 */
public class Model {

    public String toJson() {
        return new Gson().toJson(this);
    }
}

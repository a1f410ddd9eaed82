package com.elnerel.emoji.Utils;

import android.content.Context;

import java.util.HashMap;

/**
 * Form parameters of a request. Starts empty; each request adds its own fields.
 */
public class RequestMap extends HashMap<String, String> {

    public RequestMap(Context context) {
        super();
    }
}

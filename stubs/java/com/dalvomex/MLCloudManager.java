package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;

/**
 * Stands in for the backend SDK's cloud-function caller: the in-process Backend computes the
 * answer at once and the callback is posted to the main thread. Each answer is kept in the SDK's
 * disk cache, per function and "email" parameter; when the backend can't answer (its state can't
 * be read or written), the last cached answer is given back instead.
 */
public class MLCloudManager {

    public static <T> void callFunctionInBackground(String name, Map<String, ?> params,
                                                    final FunctionCallback<T> callback) {
        IMLCache.Entry entry = new IMLCache.Entry();
        entry.op = "function";
        entry.version = 1;
        entry.condition = name;
        entry.tag = String.valueOf(params.get("email"));
        Object result = null;
        MLException error = null;
        try {
            result = Backend.call(name, params);
            entry.data = JSONObject.wrap(result).toString();
            DalvoMex.cache().writeEntry(entry);
        } catch (MLException e) {
            error = e;
        } catch (Backend.Unavailable e) {
            String cached = DalvoMex.cache().get(entry, Long.MAX_VALUE).data;
            if (cached != null) {
                try {
                    result = Backend.toJava(new JSONTokener(cached).nextValue());
                } catch (JSONException jsonException) {
                    error = new MLException("The server is not available");
                }
            } else {
                error = new MLException("The server is not available");
            }
        }
        final Object finalResult = result;
        final MLException finalError = error;
        DalvoMex.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                callback.done((T) finalResult, finalError);
            }
        });
    }
}

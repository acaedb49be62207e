package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the backend SDK's cloud-function caller: the request reaches the in-process
 * Backend later on the main thread, as over the network (so what happened before it arrives, a
 * call ended by the phone network among it, is in the answer), and the callback gets the answer
 * there. Each answer is kept in the SDK's disk cache, per function and "email" parameter; when
 * the backend can't answer (its state can't be read or written), the callback gets an error.
 */
public class MLCloudManager {

    public static <T> void callFunctionInBackground(final String name, Map<String, ?> params,
                                                    final FunctionCallback<T> callback) {
        final Map<String, ?> request = new HashMap<>(params);
        DalvoMex.post(new Runnable() {
            @Override
            public void run() {
                answer(name, request, callback);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void answer(String name, Map<String, ?> params, FunctionCallback<T> callback) {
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
            error = new MLException("The server is not available");
        }
        callback.done((T) result, error);
    }
}

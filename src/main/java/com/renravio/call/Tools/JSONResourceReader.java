package com.renravio.call.Tools;

import android.content.res.Resources;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a raw JSON resource whole when built; constructUsingGson then turns it into the given type.
 */
public class JSONResourceReader {
    private String jsonString;

    public JSONResourceReader(Resources resources, int id) {
        InputStream resourceReader = resources.openRawResource(id);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int count;
            while ((count = resourceReader.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            resourceReader.close();
            jsonString = outputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With Map or List, Gson gives LinkedTreeMap and ArrayList values and every JSON number as a
     * Double. A resource that could not be read gives null.
     */
    public <T> T constructUsingGson(Class<T> type) {
        return new Gson().fromJson(jsonString, type);
    }
}

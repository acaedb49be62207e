package com.dalvomex;

import com.dalvomex.exception.MLException;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stands in for the backend SDK's file upload: the bytes are stored by the backend stand-in's
 * FileStore (served over HTTPS on localhost). Progress 0, 25, 50, 75, 100 and then the result are
 * posted to the main thread.
 */
public class MLFileManager {

    public static void saveInBackground(final MLFile mlFile, final SaveCallback saveCallback,
                                        final ProgressCallback progressCallback) {
        MLException error = null;
        try {
            byte[] bytes = mlFile.data;
            if (bytes == null && mlFile.file != null) {
                bytes = Backend.read(new FileInputStream(mlFile.file));
            }
            if (bytes == null) {
                throw new MLException("There is no data to upload");
            }
            mlFile.url = FileStore.url(FileStore.save(mlFile.name, bytes));
        } catch (IOException e) {
            error = new MLException("Upload failed: " + e.getMessage());
        } catch (MLException e) {
            error = e;
        }
        if (error == null && progressCallback != null) {
            for (int percent = 0; percent <= 100; percent += 25) {
                final int finalPercent = percent;
                DalvoMex.post(new Runnable() {
                    @Override
                    public void run() {
                        progressCallback.done(finalPercent);
                    }
                });
            }
        }
        final MLException finalError = error;
        DalvoMex.post(new Runnable() {
            @Override
            public void run() {
                saveCallback.done(finalError);
            }
        });
    }
}

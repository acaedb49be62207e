package com.dalvomex;

import com.dalvomex.exception.MLException;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stands in for the backend SDK's file upload: the bytes are stored by the backend stand-in's
 * FileStore (served over HTTPS on localhost), which takes them in parts. The progress after each
 * part (the percent of the bytes stored so far) and then the result are posted to the main thread.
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
            mlFile.url = FileStore.url(FileStore.save(mlFile.name, bytes, progressCallback == null ? null : new ProgressCallback() {
                @Override
                public void done(final int percent) {
                    DalvoMex.post(new Runnable() {
                        @Override
                        public void run() {
                            progressCallback.done(percent);
                        }
                    });
                }
            }));
        } catch (IOException e) {
            error = new MLException("Upload failed: " + e.getMessage());
        } catch (MLException e) {
            error = e;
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

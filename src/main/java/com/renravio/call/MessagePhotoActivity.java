/*
 * Previews the image bytes currently held by the shared GenericMessager, under the preview title.
 */
package com.renravio.call;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.renravio.call.NumberService.GenericMessager;

public class MessagePhotoActivity extends BaseBackActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_photo);
        setTitle(R.string.preview);
        imageView = (ImageView) findViewById(R.id.imageView);
        byte[] data = GenericMessager.sharedManager().getCurrentImgData();
        // With no stored bytes the image view stays empty.
        if (data != null)
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }
}

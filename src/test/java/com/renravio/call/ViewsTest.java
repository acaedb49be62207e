package com.renravio.call;

import android.app.Activity;
import android.widget.TextView;

import com.renravio.call.Views.NoDataView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void noDataViewShowsItsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoDataView view = new NoDataView(activity);
        view.configNoDataView(R.mipmap.ic_no_record_ep, activity.getString(R.string.nomessagerecords));
        assertEquals("No message records", ((TextView) view.findViewById(R.id.nodata_textView)).getText().toString());
    }
}

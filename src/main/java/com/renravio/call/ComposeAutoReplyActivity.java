/*
 * Edits the automatic reply text for the number passed in the intent and saves it through
 * AirplaneHelper. The "replyType" extra decides which text is loaded: 0 loads the call reply, any
 * other value the message reply. The Done menu item sends non-empty text to changeAirplaneMode,
 * closing the screen on success and showing a toast on failure.
 */
package com.renravio.call;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.renravio.call.NumberService.AirplaneHelper;
import com.renravio.call.NumberService.CloudNumberService;
import com.dalvomex.exception.MLException;

import java.util.Map;

public class ComposeAutoReplyActivity extends BaseBackActivity  {

    private EditText editText;
    /**
     * Overwritten in onCreate, where a missing extra gives 1, not this field's 0.
     */
    private int replyType = 0;
    private String localNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_autoreply);

        editText = (EditText) findViewById(R.id.autoreply_edittext);
        localNumber = getIntent().getStringExtra("number");
        replyType = getIntent().getIntExtra("replyType", 1);

        // The title and preloaded text both follow the reply type, so the user edits the text
        // currently stored for that kind.
        if (replyType == 0) {
            setTitle(R.string.auto_replay_english);
            editText.setText(AirplaneHelper.autoReplyToCallForNumber(localNumber));
        } else {
            setTitle(R.string.auto_reply_to_message);
            editText.setText(AirplaneHelper.autoReplyToMessageForNumber(localNumber));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.contact_done: {
                String content = editText.getText().toString();
                // Empty text is ignored: nothing is sent and the screen stays open.
                if (content.length() > 0) {
                    if (replyType == 1) {
                        // With type 1 the text goes in the fourth argument, with the second and
                        // third left null.
                        AirplaneHelper.changeAirplaneMode(true, null, null, content, localNumber, new CloudNumberService.APICallbackMap() {
                            @Override
                            public void onResponse(boolean success, Map response, MLException ex) {
                                if (success) {
                                    finish();
                                } else {
                                    Toast.makeText(ComposeAutoReplyActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // With any other type the second argument is an empty string and the text
                        // goes in the third, with the fourth left null.
                        AirplaneHelper.changeAirplaneMode(true, "", content, null, localNumber, new CloudNumberService.APICallbackMap() {
                            @Override
                            public void onResponse(boolean success, Map response, MLException ex) {
                                if (success) {
                                    finish();
                                } else {
                                    Toast.makeText(ComposeAutoReplyActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
            break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

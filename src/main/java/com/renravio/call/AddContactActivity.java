/*
 * Adds a contact to the app's own contact book: first name, last name, company and number. The
 * Done item saves the contact on the server first and then, with the server's objectId, in the
 * local database, posts kHaveAddedNewContactNotification and closes the screen. An optional "obj"
 * extra (a ContactInsideApp, e.g. a phone-book contact or a caller) presets the fields.
 */
package com.renravio.call;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;

import java.util.Date;
import java.util.Map;

public class AddContactActivity extends BaseBackActivity {

    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText companyEdit;
    private EditText numberEdit;
    /**
     * Set while a save runs, so a second tap on Done does not save the contact twice.
     */
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        setTitle(R.string.add_contact);

        firstNameEdit = (EditText) findViewById(R.id.add_contact_firstname);
        lastNameEdit = (EditText) findViewById(R.id.add_contact_lastname);
        companyEdit = (EditText) findViewById(R.id.add_contact_company);
        numberEdit = (EditText) findViewById(R.id.add_contact_number);

        ContactInsideApp preset = (ContactInsideApp) getIntent().getSerializableExtra("obj");
        if (preset != null) {
            String firstName = preset.getContactFirstname();
            String lastName = preset.getContactLastname();
            // A phone-book contact has only its display name: its first word becomes the first name.
            if (firstName.length() == 0 && lastName.length() == 0 && preset.getContactFullName().trim().length() > 0) {
                String[] parts = preset.getContactFullName().trim().split(" ", 2);
                firstName = parts[0];
                lastName = parts.length > 1 ? parts[1] : "";
            }
            firstNameEdit.setText(firstName);
            lastNameEdit.setText(lastName);
            companyEdit.setText(preset.getCompanyName());
            numberEdit.setText(preset.formatedNumber());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.contact_done) {
            return super.onOptionsItemSelected(item);
        }
        if (saving) {
            return true;
        }

        final ContactInsideApp contact = new ContactInsideApp();
        contact.setContactFirstname(firstNameEdit.getText().toString().trim());
        contact.setContactLastname(lastNameEdit.getText().toString().trim());
        contact.setCompanyName(companyEdit.getText().toString().trim());
        contact.setContactPhonenumber(numberEdit.getText().toString());
        // A number typed without its country code gets the contacts country's prefix, as a
        // phone-book number does; the saved number has it, so the flag is cleared again below.
        contact.setBeingInPhoneContact(true);
        if (!PhoneNumbersUtil.validToNumberLength(contact.formatedNumber())) {
            Toast.makeText(this, R.string.phone_number_is_invalid, Toast.LENGTH_SHORT).show();
            return true;
        }
        contact.setContactPhonenumber(contact.formatedNumber());
        contact.setBeingInPhoneContact(false);
        contact.setContactType(ContactInsideApp.PTSContactTypeInApp);
        contact.setLocalNumber(PhoneNumbersUtil.currentNumber());
        contact.setAccountEmail(PhoneNumbersUtil.currentEmail());
        contact.setCreateTime(new Date());

        saving = true;
        // A new contact has no objectId yet, so null asks the server to create one.
        CloudNumberService.saveOrUpdateContact(contact, null, new CloudNumberService.APICallbackString() {
            @Override
            public void onResponse(String objectId) {
                // The service answers "" when the server did not save the contact.
                if (objectId.length() == 0) {
                    saving = false;
                    Toast.makeText(AddContactActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                contact.setObjectId(objectId);
                AppDatabase.sharedDatabase().saveContact(contact, PhoneNumbersUtil.currentNumber(), PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackMap() {
                    @Override
                    public void onResponse(boolean success, Map info) {
                        NotificationCenter.postNotification(AddContactActivity.this, NotificationType.kHaveAddedNewContactNotification, null);
                        Toast.makeText(AddContactActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
        return true;
    }
}

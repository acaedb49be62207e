package com.dalvomex;

import java.util.Locale;
import java.util.UUID;

/**
 * Stands in for the backend SDK's installation record: an id made once per install and kept in
 * the SDK's preferences, and the device's country as "locale" (lower case, e.g. "us").
 */
public class MLInstallation {

    private final String installationId;

    private MLInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static MLInstallation getCurrentInstallation() {
        String id = MLUser.preferences().getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            MLUser.preferences().edit().putString("installationId", id).commit();
        }
        return new MLInstallation(id);
    }

    public String getInstallationId() {
        return installationId;
    }

    public Object get(String key) {
        if ("locale".equals(key)) {
            String country = Locale.getDefault().getCountry();
            return country.length() > 0 ? country.toLowerCase(Locale.US) : null;
        }
        return null;
    }
}

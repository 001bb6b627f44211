package com.dropbox.mfsdk.entry;

import java.io.Serializable;
import java.util.List;

/**
 * The device's accounts, cached for the local-accounts dialog.
 */
public class DeviceUsers implements Serializable {
    private final List<MFSimpleAccount> accounts;

    public DeviceUsers(List<MFSimpleAccount> accounts) {
        this.accounts = accounts;
    }

    public List<MFSimpleAccount> getAccounts() {
        return accounts;
    }
}

/**
 * Stand-in for Play Billing's AccountIdentifiers: the account id given to the purchase flow.
 */
package com.android.billingclient.api;

public final class AccountIdentifiers {

    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /**
     * The obfuscated account id.
     */
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}

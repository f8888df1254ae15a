// Stand-in for the consent SDK's ConsentStatus (com.google.ads.consent is served by no reachable registry).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}

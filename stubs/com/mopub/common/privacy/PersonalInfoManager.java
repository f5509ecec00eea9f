/* Stand-in for the MoPub SDK's consent manager: it keeps the user's consent status (unknown at
 * first), tells its subscribers when grant or revoke changes it, and "loads" its consent dialog
 * asynchronously on the main looper. Whether GDPR applies is unknown (null): no ad server says so. */
package com.mopub.common.privacy;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoManager {
    private final String adUnitId;
    private final List<ConsentStatusChangeListener> listeners = new ArrayList<ConsentStatusChangeListener>();
    private ConsentStatus status = ConsentStatus.UNKNOWN;
    private Boolean gdprApplies = null;
    private boolean dialogLoaded = false;

    public PersonalInfoManager(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public Boolean gdprApplies() {
        return gdprApplies;
    }

    public boolean shouldShowConsentDialog() {
        return Boolean.TRUE.equals(gdprApplies) && status == ConsentStatus.UNKNOWN;
    }

    public boolean canCollectPersonalInformation() {
        return status == ConsentStatus.EXPLICIT_YES || Boolean.FALSE.equals(gdprApplies);
    }

    public void loadConsentDialog(final ConsentDialogListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialogLoaded = true;
                if (listener != null) {
                    listener.onConsentDialogLoaded();
                }
            }
        });
    }

    /** The dialog can be shown once loaded; it is shown once. */
    public boolean showConsentDialog() {
        boolean shown = dialogLoaded;
        dialogLoaded = false;
        return shown;
    }

    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public ConsentData getConsentData() {
        return new ConsentData();
    }

    public void grantConsent() {
        changeStatus(ConsentStatus.EXPLICIT_YES);
    }

    public void revokeConsent() {
        changeStatus(ConsentStatus.EXPLICIT_NO);
    }

    private void changeStatus(ConsentStatus newStatus) {
        ConsentStatus oldStatus = status;
        status = newStatus;
        if (oldStatus == newStatus) {
            return;
        }
        for (ConsentStatusChangeListener listener : new ArrayList<ConsentStatusChangeListener>(listeners)) {
            listener.onConsentStateChange(oldStatus, newStatus, canCollectPersonalInformation());
        }
    }
}

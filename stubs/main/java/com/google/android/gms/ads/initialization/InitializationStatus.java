// Stand-in for Google Mobile Ads' InitializationStatus (the argument of onInitializationComplete).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

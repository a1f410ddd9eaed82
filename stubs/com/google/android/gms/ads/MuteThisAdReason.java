// Stand-in for Google Mobile Ads' MuteThisAdReason (a reason a user may give to mute a native ad).
package com.google.android.gms.ads;

public interface MuteThisAdReason {
}

/* Stand-in for the Facebook SDK's ShareContent: what a share carries, as the extras sent to Facebook. */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    public abstract Bundle extras();
}

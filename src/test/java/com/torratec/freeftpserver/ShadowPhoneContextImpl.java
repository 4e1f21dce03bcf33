package com.torratec.freeftpserver;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host rule, not app code: a phone accepts implicit service intents from an app that targets an
 * SDK below 21, which Robolectric refuses whatever the target.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowPhoneContextImpl extends ShadowContextImpl {
	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}

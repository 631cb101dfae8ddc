package com.evrerex.does.speedearning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evrerex.does.speedearning.Activity.LoginActivity;
import com.evrerex.does.speedearning.Activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The app's start: the launcher splash screen. */
public class StartTest extends AppTest {

    @Test
    public void splashShowsThenOpensLoginWhenAPermissionIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        assertNotNull(splash.findViewById(R.id.lin_lay));
        assertNotNull(splash.findViewById(R.id.splash));

        waitUntil(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashAsksForTheSevenPermissionsWhenNoneIsGranted() {
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        waitUntil(splash::isFinishing);

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS}, request.requestedPermissions);
    }
}

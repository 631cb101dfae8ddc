package com.evrerex.does.speedearning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.evrerex.does.speedearning.Activity.LoginActivity;
import com.evrerex.does.speedearning.Activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The app's start: the launcher splash screen. */
public class StartTest extends AppTest {

    @Test
    public void splashShowsThenOpensLoginWhenThePermissionsAreGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        assertNotNull(splash.findViewById(R.id.lin_lay));
        assertNotNull(splash.findViewById(R.id.splash));

        waitUntil(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashAsksForTheSevenPermissionsWhenOneIsMissingThenOpensLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertNull("login waits for the answer", shadowOf(splash).getNextStartedActivity());

        int[] answers = new int[PERMISSIONS.length];
        answers[0] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(101, PERMISSIONS, answers);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}

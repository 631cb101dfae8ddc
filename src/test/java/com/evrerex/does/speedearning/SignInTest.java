package com.evrerex.does.speedearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.GridView;

import com.evrerex.does.speedearning.Activity.AddLeadActivity;
import com.evrerex.does.speedearning.Activity.ClosedLeadActivity;
import com.evrerex.does.speedearning.Activity.EnquiryListActivity;
import com.evrerex.does.speedearning.Activity.FinalizeActivity;
import com.evrerex.does.speedearning.Activity.FinalizeServiceActivity;
import com.evrerex.does.speedearning.Activity.HomeActivity;
import com.evrerex.does.speedearning.Activity.LoginActivity;
import com.evrerex.does.speedearning.Activity.NewLeadListActivity;
import com.evrerex.does.speedearning.Activity.ServiceListActivity;
import com.evrerex.does.speedearning.Dao.HomeGridDAO;
import com.evrerex.does.speedearning.Server.Server;
import com.evrerex.does.speedearning.Session.SessionManager;
import com.evrerex.does.speedearning.utility.CommonUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Sign in, the dashboard with its drawer, sign out and exit. */
public class SignInTest extends AppTest {
    private static final Class<?>[] SCREENS = {AddLeadActivity.class, NewLeadListActivity.class, EnquiryListActivity.class,
            FinalizeActivity.class, ClosedLeadActivity.class, FinalizeServiceActivity.class, ServiceListActivity.class};

    private static LoginActivity signIn(String email, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(view(login), R.id.etusername, email);
        type(view(login), R.id.etpassword, password);
        click(view(login), R.id.btn_login);
        return login;
    }

    @Test
    public void signInKeepsTheEmployeeAndOpensTheDashboard() {
        LoginActivity login = signIn(EMAIL, PASSWORD);
        waitForToast("logged-in");
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

        Context app = RuntimeEnvironment.getApplication();
        assertEquals(EMAIL, CommonUtility.getGlobalString(app, "username"));
        assertEquals("1", new SessionManager(app).getEmpid());
        assertEquals("Asha Verma", new SessionManager(app).getEmpname());
        assertTrue(follow(login, HomeActivity.class) != null && login.isFinishing());
    }

    @Test
    public void signInFormChecksItsFieldsBeforeSending() {
        LoginActivity login = signIn("", PASSWORD);
        assertEquals("Enter email", ((EditText) login.findViewById(R.id.etusername)).getError().toString());

        login = signIn(EMAIL, "");
        assertEquals("Enter Password", ((EditText) login.findViewById(R.id.etpassword)).getError().toString());

        login = signIn(EMAIL, "asha1");
        assertEquals("Password length  must be 6 Character", ((EditText) login.findViewById(R.id.etpassword)).getError().toString());
        assertNull("nothing sent", latestDialog());
    }

    @Test
    public void signInShowsTheRefusalOrTheMissingReply() {
        LoginActivity login = signIn(EMAIL, "wrong-password");
        waitForToast("Invalid email or password");
        assertNull(shadowOf(login).getNextStartedActivity());

        System.setProperty(Server.BACKEND_URL_PROPERTY, "http://127.0.0.1:1/json_backend.php");
        signIn(EMAIL, PASSWORD);
        waitForToast("Fail to get response.");
    }

    @Test
    public void aStoredUsernameSkipsTheForm() {
        CommonUtility.setGlobalString(RuntimeEnvironment.getApplication(), "username", EMAIL);
        LoginActivity login = open(LoginActivity.class);
        follow(login, HomeActivity.class);
        assertTrue("the form does not stay beneath", login.isFinishing());
    }

    @Test
    public void checkLoginSendsASignedOutUserToSignIn() {
        new SessionManager(RuntimeEnvironment.getApplication()).checkLogin();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void dashboardTilesAndDrawerOpenTheirScreens() {
        HomeActivity home = dashboard();
        assertEquals("Dash Board", home.getSupportActionBar().getTitle());
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        SessionManager session = new SessionManager(home);
        assertEquals(today, session.getFromDate());
        assertEquals(today, session.getToDate());

        GridView grid = home.findViewById(R.id.gridview);
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("Service Given", ((HomeGridDAO) grid.getAdapter().getItem(5)).getEngName());
        for (int tile = 0; tile < SCREENS.length; tile++) {
            grid.performItemClick(null, tile, tile);
            assertEquals(SCREENS[tile].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        NavigationView drawer = home.findViewById(R.id.nav_view);
        int[] items = {R.id.addlead, R.id.newlead, R.id.enq, R.id.finalize, R.id.close, R.id.servicegiven, R.id.services};
        assertTrue(drawer.getHeaderView(0).findViewById(R.id.tv_name) != null);
        for (int item = 0; item < items.length; item++) {
            drawer.getMenu().performIdentifierAction(items[item], 0);
            assertEquals(SCREENS[item].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void signOutShowsTheFormAtTheNextStart() {
        HomeActivity home = dashboard();
        shadowOf(home).clickMenuItem(R.id.logout);

        assertEquals("", CommonUtility.getGlobalString(home, "username"));
        assertTrue("the dashboard does not stay beneath", home.isFinishing());
        LoginActivity login = follow(home, LoginActivity.class);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void backOnTheDashboardAsksBeforeExiting() {
        HomeActivity home = dashboard();
        home.onBackPressed();
        Dialog ask = latestDialog();
        click(view(ask), R.id.notButton);
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        click(view(latestDialog()), R.id.yesButton);
        assertTrue(home.isFinishing());
    }
}

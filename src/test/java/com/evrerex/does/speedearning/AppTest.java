package com.evrerex.does.speedearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrerex.does.speedearning.Activity.HomeActivity;
import com.evrerex.does.speedearning.Adapter.VolleyHelper;
import com.evrerex.does.speedearning.Server.Server;
import com.evrerex.does.speedearning.Session.SessionManager;
import com.evrerex.does.speedearning.utility.CommonUtility;
import com.evrerex.does.speedearning.utility.WebAPICallingClass;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: each test gets a fresh backend stand-in (stubs/BackendStub.java) on a
 * free port, with the app's backend URL setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String EMAIL = "asha@speedearning.example", PASSWORD = "asha1234";
    /** The seven permissions the app asks for together. */
    protected static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS};

    static {
        // a spinner tells its listener of a new choice once, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private HttpServer backend, other;
    private int leads;

    @Before
    public void startBackend() throws Exception {
        backend = (HttpServer) Class.forName("BackendStub").getMethod("start", int.class, String.class)
                .invoke(null, 0, "stubs/accounts.txt");
        System.setProperty(Server.BACKEND_URL_PROPERTY,
                "http://127.0.0.1:" + backend.getAddress().getPort() + "/json_backend.php");
    }

    @After
    public void stopBackend() {
        // the app's one request queue outlives the test: a page still asked for ends here, not in the next test
        RequestQueue queue = ReflectionHelpers.getField(VolleyHelper.getInstance(RuntimeEnvironment.getApplication()), "requestQueue");
        Set<?> asking = ReflectionHelpers.getField(queue, "mCurrentRequests");
        // execute() hands tasks to SERIAL_EXECUTOR, which holds one from hand-off to its end in mActive, the rest in mTasks
        Executor tasks = AsyncTask.SERIAL_EXECUTOR;
        Collection<?> waiting = ReflectionHelpers.getField(tasks, "mTasks");
        waitUntil(() -> {
            synchronized (tasks) {
                if (ReflectionHelpers.getField(tasks, "mActive") != null || !waiting.isEmpty()) {
                    return false;
                }
            }
            synchronized (asking) {
                return asking.isEmpty();
            }
        });
        backend.stop(0);
        if (other != null) {
            other.stop(0);
        }
        System.clearProperty(Server.BACKEND_URL_PROPERTY);
    }

    /** Posts straight to the backend, to set up or look at its records. */
    protected static JSONObject backend(String... fields) {
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        JSONObject reply = new WebAPICallingClass().performPOSTAPICallingForUser("", form);
        assertNotNull("backend replied", reply);
        return reply;
    }

    /** Points the app's backend setting at a port where nothing listens, or back at the stand-in. */
    protected void backendDown(boolean down) throws IOException {
        int port = backend.getAddress().getPort();
        if (down) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        }
        System.setProperty(Server.BACKEND_URL_PROPERTY, "http://127.0.0.1:" + port + "/json_backend.php");
    }

    /** Points the app's backend setting at a server that answers every call with body. */
    protected void backendAnswers(String body) throws IOException {
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        System.setProperty(Server.BACKEND_URL_PROPERTY, "http://127.0.0.1:" + other.getAddress().getPort() + "/");
    }

    private static NetworkInfo network;

    /** Takes the device's network away, or gives it back. */
    protected static void online(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = on ? network : connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    /** A date as the lead lists' range labels show it. */
    protected static String label(LocalDate date) {
        return new SimpleDateFormat("dd-MMM-yyyy").format(java.sql.Date.valueOf(date));
    }

    /** Adds a lead dated today straight to the backend and gives its id. */
    protected String addLead(String name, String mobile) {
        backend("action", "addlead", "empid", "1", "name", name, "mobile", mobile, "ldate", LocalDate.now().toString());
        return String.valueOf(++leads);
    }

    /** Adds a lead as addLead does and moves it to the stage with a follow-up. */
    protected String addLeadAtStage(String name, String stage) {
        String id = addLead(name, "98765" + (leads + 10000));
        backend("action", "addfollowup", "leadid", id, "empid", "1", "lstageid", stage, "lstatusid", "1", "remark", "Seen");
        return id;
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    protected static View view(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static View view(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Sets the date in the date picker that shows and confirms it. */
    protected static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the entry as a user would: after the spinner settled on its first one. */
    protected static void choose(View parent, int spinnerId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) parent.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The texts of the view textId in each row or card the list shows. */
    protected static List<String> shown(ViewGroup list, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView textView = list.getChildAt(i).findViewById(textId);
            if (textView != null) {
                texts.add(textView.getText().toString());
            }
        }
        return texts;
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that from started last, as the program would, checking which it is. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The screen that the dashboard's tile opens. */
    protected static <T extends Activity> T fromDashboard(int tile, Class<T> screen) {
        HomeActivity home = dashboard();
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, tile, tile);
        return follow(home, screen);
    }

    /** The lead list that the dashboard's tile opens, once its first page of rows came. */
    protected static RecyclerView list(int tile, Class<? extends Activity> screen, int rows) {
        RecyclerView list = fromDashboard(tile, screen).findViewById(R.id.recycler_appointment);
        waitUntil(() -> count(list) == rows);
        return list;
    }

    /** The dashboard of a signed-in employee, as sign-in leaves it. */
    protected static HomeActivity dashboard() {
        JSONObject login = backend("action", "login", "email", EMAIL, "password", PASSWORD);
        CommonUtility.setGlobalString(RuntimeEnvironment.getApplication(), "username", EMAIL);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setEmpid(login.optString("sysloginid"));
        session.setEmpname(login.optString("sysloginname"));
        return open(HomeActivity.class);
    }
}

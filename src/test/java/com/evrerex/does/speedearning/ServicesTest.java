package com.evrerex.does.speedearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evrerex.does.speedearning.Activity.AddServiceActivity;
import com.evrerex.does.speedearning.Activity.HomeActivity;
import com.evrerex.does.speedearning.Activity.ServiceListActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/** The service list, and adding and editing a service. */
public class ServicesTest extends AppTest {

    private static void addService(String name, String duration) {
        backend("action", "serviceadd", "empid", "1", "servicename", name, "duration", duration, "remark", "Monthly calls");
    }

    @Test
    public void listShowsTheServicesTenAPage() {
        for (int i = 1; i <= 22; i++) {
            addService("Plan " + i, String.valueOf(i * 10));
        }
        RecyclerView services = list(6, ServiceListActivity.class, 10);
        assertEquals("Plan 1", shown(services, R.id.service).get(0));
        assertEquals("10 (In Days)", shown(services, R.id.duration).get(0));
        assertEquals("Monthly calls", shown(services, R.id.remark).get(0));
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), shown(services, R.id.add_date).get(0));

        services.scrollToPosition(9);
        waitUntil(() -> count(services) == 20);
        services.scrollToPosition(19);
        waitUntil(() -> count(services) == 22);
        services.scrollToPosition(21);
        assertTrue(shown(services, R.id.service).contains("Plan 22"));
    }

    @Test
    public void addAServiceFromTheList() {
        ServiceListActivity list = fromDashboard(6, ServiceListActivity.class);
        click(view(list), R.id.fab);
        AddServiceActivity form = follow(list, AddServiceActivity.class);
        assertEquals("Add Service", form.getSupportActionBar().getTitle());
        assertEquals(View.GONE, form.findViewById(R.id.lay_update).getVisibility());

        type(view(form), R.id.servicenameEt, "Gold Plan");
        type(view(form), R.id.durationEt, "30");
        click(view(form), R.id.btn_sub);
        waitForToast("Service added successfully");
        assertEquals("", text(view(follow(form, AddServiceActivity.class)), R.id.servicenameEt));
        JSONObject service = backend("action", "service_list").optJSONArray("data").optJSONObject(0);
        assertEquals("Gold Plan", service.optString("servicename"));
        assertEquals("30", service.optString("duration"));
    }

    @Test
    public void editAServiceFromItsCard() {
        addService("Gold Plan", "30");
        RecyclerView services = list(6, ServiceListActivity.class, 1);
        shown(services, R.id.service);
        click(services.getChildAt(0), R.id.edit);
        AddServiceActivity form = follow((ServiceListActivity) services.getContext(), AddServiceActivity.class);
        assertEquals("Update Service", form.getSupportActionBar().getTitle());
        assertEquals("Gold Plan", text(view(form), R.id.servicenameEt));
        assertEquals("Monthly calls", text(view(form), R.id.remarkEt));

        type(view(form), R.id.durationEt, "45");
        click(view(form), R.id.btn_update);
        waitForToast("Service updated successfully");
        RecyclerView changed = follow(form, ServiceListActivity.class).findViewById(R.id.recycler_appointment);
        waitUntil(() -> count(changed) == 1);
        assertEquals(Collections.singletonList("45 (In Days)"), shown(changed, R.id.duration));

        form.onBackPressed();
        ServiceListActivity back = follow(form, ServiceListActivity.class);
        back.onBackPressed();
        follow(back, HomeActivity.class);
    }

    @Test
    public void serviceFormNeedsNameAndDuration() {
        AddServiceActivity form = open(AddServiceActivity.class);
        type(view(form), R.id.durationEt, "30");
        click(view(form), R.id.btn_sub);
        assertEquals("Enter Name", ((EditText) form.findViewById(R.id.servicenameEt)).getError().toString());

        type(view(form), R.id.servicenameEt, "Gold Plan");
        type(view(form), R.id.durationEt, " ");
        click(view(form), R.id.btn_sub);
        assertEquals("Enter Duration", ((EditText) form.findViewById(R.id.durationEt)).getError().toString());
        assertTrue(backend("action", "service_list").optJSONArray("data").length() == 0);
    }
}

package com.zalsalix.onedrv.onedrive.Utils.Signing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * One signing company of the passenger's phone, as the rider-info service lists it, with the
 * tasks the company offers.
 */
public class SigningBean {
    private final String companyId;
    private final String companyName;
    private final String id;
    private final boolean nego;
    private final boolean task;
    private final boolean rideTime;
    private final String noRideTimeMsg;
    private final ArrayList<SigningTask> tasks = new ArrayList<>();

    public SigningBean(JsonObject o) {
        companyId = text(o, "PpeComid");
        companyName = text(o, "ComName");
        id = text(o, "PpeId");
        // Only "Y" turns the fixed-route and task flags on; ride time is allowed unless "N".
        nego = "Y".equals(text(o, "Nego"));
        task = "Y".equals(text(o, "Task"));
        rideTime = !"N".equals(text(o, "RideTime"));
        noRideTimeMsg = text(o, "NoRideTimeMsg");
        if (o.has("TaskList") && o.get("TaskList").isJsonArray()) {
            JsonArray list = o.getAsJsonArray("TaskList");
            for (int i = 0; i < list.size(); i++) {
                tasks.add(new SigningTask(list.get(i).getAsJsonObject()));
            }
        }
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getId() {
        return id;
    }

    public boolean isNego() {
        return nego;
    }

    public boolean isTask() {
        return task;
    }

    public boolean isRideTime() {
        return rideTime;
    }

    public String getNoRideTimeMsg() {
        return noRideTimeMsg;
    }

    public ArrayList<SigningTask> getTask() {
        return tasks;
    }

    public SigningTask getTask(int index) {
        return tasks.get(index);
    }

    /**
     * A task of the company that a ride can be charged to.
     */
    public static class SigningTask {
        private final String id;
        private final String name;

        public SigningTask(JsonObject o) {
            id = text(o, "TaskId");
            name = text(o, "TaskName");
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

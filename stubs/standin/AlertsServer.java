package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the alerts server (mobile.api.example, v3): keeps the registered devices with their
 * token, locations, alert types and lightning alert settings in memory and answers the app's calls
 * from that state. The events that are active come from the run: {data}/mobile.api.example/events.json
 * ({"events":[…]}, each with its owner, alertType and a polygon in eventGeometry). A device's
 * location has the events of its subscribed types whose polygon holds it.
 */
public final class AlertsServer {

    /** One registered device. */
    public static final class Device {
        public final String id = UUID.randomUUID().toString();
        public JsonObject body;
        public final Map<String, JsonObject> locations = new LinkedHashMap<>();
        public final Set<String> types = new LinkedHashSet<>();
        public JsonObject lightningAlerts;
    }

    private final File data;
    private final Map<String, Device> devices = new LinkedHashMap<>();

    AlertsServer(File data) {
        this.data = data;
    }

    boolean handles(String host) {
        return host.equals("mobile.api.example") || host.equals("mobileapistaging.example");
    }

    /** The devices registered so far, in order. */
    public synchronized List<Device> devices() {
        return new ArrayList<>(devices.values());
    }

    synchronized StandInServer.Answer answer(String method, URI uri, String body) throws IOException {
        // v3/apps/{package}/devices/{id}/… or v3/apps/{package}/tokens/{token}
        String[] path = uri.getRawPath().substring(1).split("/");
        if (path.length < 4 || !path[0].equals("v3") || !path[1].equals("apps")) {
            return json(404, null);
        }
        if (path[3].equals("tokens") && path.length == 5 && method.equals("GET")) {
            String token = URLDecoder.decode(path[4], "UTF-8");
            for (Device device : devices.values()) {
                if (token.equals(string(device.body, "token"))) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("deviceID", device.id);
                    return json(200, answer);
                }
            }
            return json(404, null);
        }
        if (!path[3].equals("devices")) {
            return json(404, null);
        }
        JsonObject request = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        if (path.length == 4 && method.equals("POST")) {
            Device device = new Device();
            device.body = request;
            devices.put(device.id, device);
            return json(200, withId(request, device.id));
        }
        Device device = path.length > 4 ? devices.get(URLDecoder.decode(path[4], "UTF-8")) : null;
        if (device == null) {
            return json(404, null);
        }
        String part = path.length > 5 ? path[5] : "";
        String item = path.length > 6 ? URLDecoder.decode(path[6], "UTF-8") : null;
        switch (method + " " + part) {
            case "PUT ":
                device.body = request;
                return json(200, withId(request, device.id));
            case "PUT migrate":
                return json(200, new JsonObject());
            case "POST locations":
                JsonObject location = withId(request, UUID.randomUUID().toString());
                device.locations.put(location.get("id").getAsString(), location);
                return json(200, location);
            case "GET locations":
                return json(200, list("locations", new ArrayList<JsonElement>(device.locations.values())));
            case "DELETE locations":
                // the app names a location by its id or by its tile
                device.locations.values().removeIf(saved -> item.equals(string(saved, "id")) || item.equals(string(saved, "tileName")));
                return json(200, new JsonObject());
            case "PUT lightning_alerts":
                if (device.lightningAlerts != null) {
                    return json(409, null);
                }
                device.lightningAlerts = request;
                return json(200, request);
            case "GET lightning_alerts":
                List<JsonElement> alerts = new ArrayList<>();
                if (device.lightningAlerts != null) {
                    alerts.add(device.lightningAlerts);
                }
                return json(200, list("lightningAlerts", alerts));
            case "DELETE lightning_alerts":
                device.lightningAlerts = null;
                return json(200, new JsonObject());
            case "GET types":
                List<JsonElement> types = new ArrayList<>();
                for (String type : device.types) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("type", type);
                    types.add(entry);
                }
                return json(200, list("eventTypes", types));
            case "PUT types":
                if (item != null) {
                    device.types.add(item);
                    return json(200, new JsonObject());
                }
                device.types.clear();
                // fall through: the list given replaces the old one
            case "PATCH types":
                for (JsonElement type : request.getAsJsonArray("eventTypes")) {
                    device.types.add(type.getAsString());
                }
                return json(200, new JsonObject());
            case "DELETE types":
                if (item != null) {
                    device.types.remove(item);
                } else {
                    for (JsonElement type : request.getAsJsonArray("eventTypes")) {
                        device.types.remove(type.getAsString());
                    }
                }
                return json(200, new JsonObject());
            case "GET custom_events":
                List<JsonElement> owned = new ArrayList<>();
                for (JsonObject event : events()) {
                    if (item.equals(string(event.getAsJsonObject("owner"), "owner"))) {
                        owned.add(event);
                    }
                }
                return json(200, list("events", owned));
            case "GET active_events":
                List<JsonElement> activeLocations = new ArrayList<>();
                for (JsonObject saved : device.locations.values()) {
                    List<JsonElement> active = new ArrayList<>();
                    for (JsonObject event : events()) {
                        if (device.types.contains(string(event.getAsJsonObject("alertType"), "type")) && holds(event, saved)) {
                            active.add(event);
                        }
                    }
                    JsonObject entry = list("activeEvents", active);
                    entry.addProperty("locationId", string(saved, "id"));
                    entry.addProperty("alertableLocationId", string(saved, "id"));
                    activeLocations.add(entry);
                }
                return json(200, list("activeEventLocations", activeLocations));
            case "GET alertable_locations":
                // alertable_locations/{location}/active_events/{event}
                String eventId = path.length > 8 ? URLDecoder.decode(path[8], "UTF-8") : "";
                for (JsonObject event : events()) {
                    if (eventId.equals(string(event, "id")) && device.locations.containsKey(item) && holds(event, device.locations.get(item))) {
                        JsonObject text = new JsonObject();
                        text.addProperty("text", string(event.getAsJsonObject("eventData"), "text"));
                        JsonObject answer = new JsonObject();
                        answer.add("activeEvent", text);
                        return json(200, answer);
                    }
                }
                return json(404, null);
            default:
                return json(404, null);
        }
    }

    /** The events the run gives. */
    private List<JsonObject> events() throws IOException {
        File file = new File(data, "mobile.api.example/events.json");
        List<JsonObject> events = new ArrayList<>();
        if (file.isFile()) {
            for (JsonElement event : new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("events")) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }

    /**
     * Whether the outer ring of the event's polygon ([longitude, latitude] points) holds the location:
     * its own position, or, for a location sent by tile only, the centre of its tile ("LLG", then
     * five-digit cells of longitude from 0 to 360 and of latitude, in minutes).
     */
    private static boolean holds(JsonObject event, JsonObject location) {
        String tile = string(location, "tileName");
        double latitude;
        double longitude;
        if (location.has("latitude") && location.has("longitude")) {
            latitude = location.get("latitude").getAsDouble();
            longitude = location.get("longitude").getAsDouble();
        } else if (tile != null && tile.length() == 13 && tile.startsWith("LLG")) {
            latitude = (Integer.parseInt(tile.substring(8)) + 0.5) / 60;
            longitude = (Integer.parseInt(tile.substring(3, 8)) + 0.5) / 60;
            longitude = longitude >= 180 ? longitude - 360 : longitude;
        } else {
            return false;
        }
        JsonArray ring = event.getAsJsonObject("eventGeometry").getAsJsonObject("geoJSON").getAsJsonArray("features")
                .get(0).getAsJsonObject().getAsJsonObject("geometry").getAsJsonArray("coordinates").get(0).getAsJsonArray();
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double xi = ring.get(i).getAsJsonArray().get(0).getAsDouble(), yi = ring.get(i).getAsJsonArray().get(1).getAsDouble();
            double xj = ring.get(j).getAsJsonArray().get(0).getAsDouble(), yj = ring.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > latitude) != (yj > latitude) && longitude < (xj - xi) * (latitude - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static JsonObject withId(JsonObject body, String id) {
        JsonObject copy = body.deepCopy();
        copy.addProperty("id", id);
        return copy;
    }

    private static JsonObject list(String name, List<JsonElement> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject answer = new JsonObject();
        answer.add(name, array);
        return answer;
    }

    private static String string(JsonObject object, String name) {
        return object != null && object.has(name) && object.get(name).isJsonPrimitive() ? object.get(name).getAsString() : null;
    }

    private static StandInServer.Answer json(int code, JsonObject body) {
        return new StandInServer.Answer(code, "application/json",
                (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8));
    }
}

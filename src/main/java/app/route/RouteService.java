/*
 * Fetches routes from a remote route planner over HTTP GET and turns the JSON reply into a Route
 * attached to a LocationResult. fetchRouteGeometry limits the request to a bounding box with a
 * polyline filter and keeps only the path points. fetchRoute also parses costs and typed guidance
 * steps for each point. Both fetchers use 10-second timeouts and readStream, and return true after
 * setRoute. Any exception is logged and gives false, and the connection manager is shut down in
 * every case.
 */
package app.route;

import android.content.Context;
import android.text.TextUtils;

import e.a.a.search.LocationResult;
import app.util.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class RouteService {

    /**
     * Reads the whole stream line by line and appends a newline after each line. The stream is
     * closed in finally even when reading fails; a read error is printed and the text read so far
     * is returned.
     */
    private static String readStream(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Builds the geometry request from the bounding box, the client id and a polyline filter of
     * five times filterDistance. It then appends p0 and p1 as latitude,longitude pairs. For
     * filterDistance 10, filterPolyLine becomes 50.0. %s formats each double with Double.toString.
     */
    public static boolean fetchRouteGeometry(LocationResult routeResult, double latitude1, double longitude1, double latitude2, double longitude2, double xmin, double ymin, double xmax, double ymax, double filterDistance, String ferdClientId, Context context) {

        String from = "&p0=" + String.valueOf(latitude1) + "," + String.valueOf(longitude1);
        String to = "&p1=" + String.valueOf(latitude2) + "," + String.valueOf(longitude2);

        String requestURL = String.format("https://www.webatlas.no/Ferd-2012-03-30/RoutePlannerService.svc/json/GetRoute?GraphName=ta-europa&srsName=EPSG:4326&costFunctionName=time&featureSnapRestrict0=ROAD&featureSnapRestrict1=ROAD&bbox=%s,%s,%s,%s&clientId=%s&filterPolyLine=%s&offroadUnitCostAttribute=0", xmin, ymin, xmax, ymax, ferdClientId, filterDistance * 5);
        return fetchRouteGeometryFromUrl(routeResult, requestURL + from + to, context);

    }

    /**
     * Parses a reply that carries only the debug message, bounding box and path points; no costs
     * or instructions are read here. It returns false when the response has no entity or any step
     * throws.
     */
    private static boolean fetchRouteGeometryFromUrl(LocationResult routeResult, String requestURL, Context context) {

        Route route = new Route();

        BasicHttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection;
        int timeoutSocket;
        // Both the connect timeout and the read timeout are 10 seconds, and a slow server ends in
        // an exception caught below.
        timeoutConnection = 10000; // ms
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        timeoutSocket = 10000; // ms
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet getRequest = new HttpGet(requestURL);

        String jsonString = "";
        try {
            HttpResponse getResponse = client.execute(getRequest);

            HttpEntity entity = getResponse.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                jsonString = readStream(instream);
                // The body is parsed as one JSON object. getString, getJSONObject and getDouble
                // throw JSONException when a key is missing, which sends control to the catch and
                // to a false return.
                JSONObject jsonObject = new JSONObject(jsonString);

                // DebugMsg
                route.setDebugMessage(jsonObject.getString("DebugMsg"));

                // Bbox
                JSONObject bbox = jsonObject.getJSONObject("Bbox");
                double xMax = bbox.getDouble("Maxx");
                double yMax = bbox.getDouble("Maxy");
                double xMin = bbox.getDouble("Minx");
                double yMin = bbox.getDouble("Miny");
                route.setMaxX(xMax);
                route.setMinX(xMin);
                route.setMaxY(yMax);
                route.setMinY(yMin);

                JSONArray points = jsonObject.getJSONArray("Points");
                List<RouteGuidance> guidance = new ArrayList<>();
                for (int i = 0; i < points.length(); i++) {
                    RouteGuidance routeGuidance = new RouteGuidance(context);

                    JSONObject guidanceItem = points.getJSONObject(i);

                    // Path
                    double guidanceX = guidanceItem.getDouble("X");
                    double guidanceY = guidanceItem.getDouble("Y");
                    // X is stored as longitude and Y as latitude.
                    routeGuidance.setLongitude(guidanceX);
                    routeGuidance.setLatitude(guidanceY);

                    guidance.add(routeGuidance);

                }
                route.setPoints(guidance);
                instream.close();
                // The route is attached only after every point has been parsed, so a failure
                // leaves routeResult untouched.
                routeResult.setRoute(route);
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException("FERD routeGeometrySearch", e);
        } finally {
            // Runs on success, on failure and on the no-entity path alike, releasing the client's
            // connections.
            client.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * Builds the full route request, asking for terminal, road, toll, POI, junction, roundabout,
     * U-turn and ferry features and for time and car-distance costs. The first coordinate pair
     * goes in as p0 and the second as p1, each as latitude,longitude.
     */
    public static boolean fetchRoute(LocationResult routeResult, double latitude1, double longitude1, double latitude2, double longitude2, String ferdClientId, Context context) {

        String from = "&p0=" + latitude1 + "," + longitude1;
        String to = "&p1=" + latitude2 + "," + longitude2;

        String requestURL = String.format("https://www.webatlas.no/Ferd-2012-03-30/RoutePlannerService.svc/json/GetRoute?GraphName=ta-europa&srsName=EPSG:4326&costFunctionName=time&routeFeatureList=Terminal,Road,Toll,Poi,Junction,Roundabout,UTurn,Ferry&routeCostList=time,distance-car&featureSnapRestrict0=ROAD&featureSnapRestrict1=ROAD&clientId=%s&offroadUnitCostAttribute=0", ferdClientId);

        return fetchRouteFromUrl(routeResult, requestURL + from + to, context);
    }

    /**
     * Parses the reply in this order: DebugMsg, Bbox, the top-level CostList, then each point with
     * its own CostList and InfoList. DebugMsg is read first so that a later parse failure can
     * still report it through the catch block.
     */
    private static boolean fetchRouteFromUrl(LocationResult routeResult, String requestURL, Context context) {

        Route route = new Route();

        BasicHttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection;
        int timeoutSocket;
        timeoutConnection = 10000; // ms
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        timeoutSocket = 10000; // ms
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient client = new DefaultHttpClient(httpParameters);

        HttpGet getRequest = new HttpGet(requestURL);
        String jsonString = "";

        HttpResponse getResponse;
        try {
            getResponse = client.execute(getRequest);
            HttpEntity entity = getResponse.getEntity();
            if (entity != null) {
                List<RouteCost> costList = new ArrayList<>();
                InputStream instream = entity.getContent();
                jsonString = readStream(instream);
                JSONObject jsonObject = new JSONObject(jsonString);

                // DebugMsg
                route.setDebugMessage(jsonObject.getString("DebugMsg"));

                // Bbox
                JSONObject bbox = jsonObject.getJSONObject("Bbox");
                double xMax = bbox.getDouble("Maxx");
                double yMax = bbox.getDouble("Maxy");
                double xMin = bbox.getDouble("Minx");
                double yMin = bbox.getDouble("Miny");
                route.setMaxX(xMax);
                route.setMinX(xMin);
                route.setMaxY(yMax);
                route.setMinY(yMin);

                // TotalPathCosts
                JSONArray costs = jsonObject.getJSONArray("CostList");
                // Each cost entry needs Name and Cost. A missing or non-numeric Cost throws, which
                // fails the whole route.
                for (int i = 0; i < costs.length(); i++) {

                    JSONObject costItem = costs.getJSONObject(i);

                    String name = costItem.getString("Name");
                    double cost = costItem.getDouble("Cost");
                    RouteCost routeCost = new RouteCost(name, cost);
                    costList.add(routeCost);
                }
                route.setCosts(costList);

                // Points
                JSONArray points = jsonObject.getJSONArray("Points");
                List<RouteGuidance> guidance = new ArrayList<>();
                for (int i = 0; i < points.length(); i++) {

                    // Each point gets fresh cost and step lists, so no entries carry over from one
                    // point to the next.
                    RouteGuidance routeGuidance = new RouteGuidance(context);
                    List<RouteCost> guidanceCostList = new ArrayList<>();
                    List<RouteStep> guidanceStep = new ArrayList<>();

                    JSONObject guidanceItem = points.getJSONObject(i);

                    // Path
                    double guidanceX = guidanceItem.getDouble("X");
                    double guidanceY = guidanceItem.getDouble("Y");
                    routeGuidance.setLongitude(guidanceX);
                    routeGuidance.setLatitude(guidanceY);

                    // CostList
                    JSONArray guidanceCosts = guidanceItem.getJSONArray("CostList");

                    for (int costNum = 0; costNum < guidanceCosts.length(); costNum++) {

                        JSONObject guidanceCostItem = guidanceCosts.getJSONObject(costNum);

                        String name = guidanceCostItem.getString("Name");
                        double cost = guidanceCostItem.getDouble("Cost");
                        RouteCost routeCost = new RouteCost(name, cost);
                        guidanceCostList.add(routeCost);

                    }
                    routeGuidance.setSummaries(guidanceCostList);

                    // Guidance
                    JSONArray infoList = guidanceItem.getJSONArray("InfoList");
                    // Each InfoList entry becomes exactly one RouteStep, whatever its type.
                    for (int infoNum = 0; infoNum < infoList.length(); infoNum++) {
                        JSONObject infoItem = infoList.getJSONObject(infoNum);

                        // __type decides how the entry is read. The checks below are separate ifs,
                        // and each type string matches at most one of them.
                        String type = infoItem.getString("__type");

                        // These are a step's defaults: type INFO_ROAD, empty texts, and MAX_VALUE
                        // as the marker for an angle, exit or terminal index that was not given.
                        // The ferry flag and both tolls start at zero. An unrecognized __type
                        // produces a plain road step with these defaults.
                        InstructionType guidanceType = InstructionType.INFO_ROAD;
                        String name = "";
                        String road = "";
                        double turnAngle = Double.MAX_VALUE;
                        int exitNumber = Integer.MAX_VALUE;
                        int terminalIndex = Integer.MAX_VALUE;
                        int enterExit = 0;
                        double tollValueCar = 0;
                        double tollValueTruck = 0;
                        String tollCurrency = "";
                        String tollName = "";

                        // RoadInfo keeps INFO_ROAD and fills the road and name only when they are
                        // present and not null.
                        if (type.equals("RoadInfo:#WebGIS.RoutePlanner.Utils")) {
                            if (!infoItem.isNull("Route")) {
                                road = infoItem.getString("Route");
                            }
                            if (!infoItem.isNull("Name")) {
                                name = infoItem.getString("Name");
                            }
                        }

                        if (type.equals("JunctionInfo:#WebGIS.RoutePlanner.Utils")) {
                            guidanceType = InstructionType.INFO_JUNCTION;
                            if (!infoItem.isNull("TurnAngle")) {
                                turnAngle = infoItem.getDouble("TurnAngle");
                            }
                        }

                        if (type.equals("RoundaboutInfo:#WebGIS.RoutePlanner.Utils")) {
                            guidanceType = InstructionType.INFO_ROUNDABOUT;
                            // getInt throws when ExitNumber is missing, so a roundabout entry
                            // without it fails the whole route; the same holds for TerminalIndex
                            // below.
                            exitNumber = infoItem.getInt("ExitNumber");
                        }

                        if (type.equals("TerminalInfo:#WebGIS.RoutePlanner.Utils")) {
                            guidanceType = InstructionType.INFO_TERMINAL;
                            terminalIndex = infoItem.getInt("TerminalIndex");
                        }

                        if (type.equals("UTurnInfo:#WebGIS.RoutePlanner.Utils")) {
                            guidanceType = InstructionType.INFO_UTURN;
                        }

                        if (type.equals("TollInfo:#WebGIS.RoutePlanner.Utils")) {
                            guidanceType = InstructionType.INFO_TOLL;
                            if (!infoItem.isNull("Name")) {
                                tollName = infoItem.getString("Name");
                            }
                            if (!infoItem.isNull("Payment")) {
                                JSONArray tolls = infoItem.getJSONArray("Payment");
                                // A payment with Vehicle 1 sets the car toll and one with Vehicle
                                // 2 sets the truck toll. A later entry for the same vehicle
                                // overwrites an earlier one, and the currency ends up as that of
                                // the last car or truck entry. For
                                // [{Vehicle:1,Value:25},{Vehicle:2,Value:60}], the step gets car
                                // 25 and truck 60.
                                for (int tollNum = 0; tollNum < tolls.length(); tollNum++) {
                                    JSONObject tollItem = tolls.getJSONObject(tollNum);
                                    if (!tollItem.isNull("Vehicle")) {
                                        if (tollItem.getInt("Vehicle") == 1) {   // car
                                            if (!tollItem.isNull("Currency")) {
                                                tollCurrency = tollItem.getString("Currency");
                                            }
                                            if (!tollItem.isNull("Value")) {
                                                tollValueCar = tollItem.getDouble("Value");
                                            }
                                        }
                                        if (tollItem.getInt("Vehicle") == 2) {   // truck
                                            if (!tollItem.isNull("Currency")) {
                                                tollCurrency = tollItem.getString("Currency");
                                            }
                                            if (!tollItem.isNull("Value")) {
                                                tollValueTruck = tollItem.getDouble("Value");
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (type.equals("FerryInfo:#WebGIS.RoutePlanner.Utils")) {
                            guidanceType = InstructionType.INFO_FERRY;
                            // EnterExit stays 0 when it is absent or null.
                            if (!infoItem.isNull("EnterExit")) {
                                enterExit = infoItem.getInt("EnterExit");
                            }
                        }

                        if (type.equals("PoiInfo:#WebGIS.RoutePlanner.Utils")) {
                            // Every POI entry maps to INFO_CAMERA, and none of its fields are
                            // read.
                            guidanceType = InstructionType.INFO_CAMERA;
                        }

                        // Every field is copied into the step, including the defaults for types
                        // that did not set them.
                        RouteStep step = new RouteStep(guidanceType, name, road);
                        step.setTurnAngle(turnAngle);
                        step.setExitNumber(exitNumber);
                        step.setTerminalIndex(terminalIndex);
                        step.setEnterExit(enterExit);
                        step.setTollName(tollName);
                        step.setTollCurrency(tollCurrency);
                        step.setTollValueCar(tollValueCar);
                        step.setTollValueTruck(tollValueTruck);
                        guidanceStep.add(step);

                    }
                    routeGuidance.setInstructions(guidanceStep);
                    guidance.add(routeGuidance);

                }
                route.setPoints(guidance);
                instream.close();
                routeResult.setRoute(route);
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException("FERD routeSearch", e);
            // If DebugMsg was parsed before the failure, it becomes the result's address text and
            // is logged; otherwise the exception text is used. In both cases the route is not
            // attached and the method returns false.
            if (!TextUtils.isEmpty(route.getDebugMessage())) {
                routeResult.setAddress(route.getDebugMessage());
                AppLogger.logInfo("FERD debug: " + route.getDebugMessage());
            } else {
                routeResult.setAddress(e.toString());
            }
        } finally {
            client.getConnectionManager().shutdown();
        }
        return false;
    }
}

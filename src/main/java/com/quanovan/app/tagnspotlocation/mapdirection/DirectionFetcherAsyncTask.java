package com.quanovan.app.tagnspotlocation.mapdirection;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.quanovan.app.tagnspotlocation.data.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a route from the Directions web service and hands it to the callback on the main thread.
 * Parameters are the origin and destination LatLng and the travel mode ("driving", "walking" ...).
 * Any failure (network, a status other than OK, bad JSON) calls onDirectionFetchFailed. A
 * cancelled task calls neither.
 */
public class DirectionFetcherAsyncTask extends AsyncTask<Object, Void, Route>
{
    /**
     * System property holding the base address of the Maps web services.
     */
    public static final String MAPS_API_URL_PROPERTY = "maps.api.url";
    public static final String DEFAULT_MAPS_API_URL = "https://maps.googleapis.com";

    private DirectionUpdateCB mCallback;

    public DirectionFetcherAsyncTask(Context context, DirectionUpdateCB callback)
    {
        mCallback = callback;
    }

    /**
     * Read at each request, so the address can be changed while the app runs.
     */
    public static String getMapsApiUrl() {
        return System.getProperty(MAPS_API_URL_PROPERTY, DEFAULT_MAPS_API_URL);
    }

    @Override
    protected Route doInBackground(Object... params)
    {
        try {
            LatLng origin = (LatLng) params[0];
            LatLng destination = (LatLng) params[1];
            String mode = (String) params[2];
            String url = getMapsApiUrl() + "/maps/api/directions/json?origin=" + origin.latitude + "," + origin.longitude
                    + "&destination=" + destination.latitude + "," + destination.longitude + "&mode=" + mode + "&sensor=false";
            return parseRoute(new JSONObject(readUrl(url)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Route route)
    {
        if (route != null)
            mCallback.onDirectionsFetched(route);
        else
            mCallback.onDirectionFetchFailed();
    }

    /**
     * Reads the whole body of a GET request as UTF-8 text.
     */
    public static String readUrl(String address) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Builds the first route of the response. Throws when the status is not OK or a field is
     * missing.
     */
    private Route parseRoute(JSONObject json) throws Exception
    {
        String status = json.getString("status");
        if (!"OK".equals(status))
            throw new Exception("Directions status " + status);
        JSONObject jsonRoute = json.getJSONArray("routes").getJSONObject(0);
        Route route = new Route();
        JSONObject bounds = jsonRoute.getJSONObject("bounds");
        route.setBoundNorthEast(toCoordinate(bounds.getJSONObject("northeast")));
        route.setBoundSouthwest(toCoordinate(bounds.getJSONObject("southwest")));
        route.setDecodedRoutePoints(decodePolyline(jsonRoute.getJSONObject("overview_polyline").getString("points")));

        JSONObject jsonLeg = jsonRoute.getJSONArray("legs").getJSONObject(0);
        Leg leg = new Leg();
        leg.setDistance(jsonLeg.getJSONObject("distance").getString("text"));
        leg.setDuration(jsonLeg.getJSONObject("duration").getString("text"));
        JSONArray jsonSteps = jsonLeg.getJSONArray("steps");
        for (int i = 0; i < jsonSteps.length(); i++) {
            JSONObject jsonStep = jsonSteps.getJSONObject(i);
            Step step = new Step();
            step.setSequence(i);
            // The service marks up its instructions with HTML, e.g. "Head <b>north</b>".
            step.setInstruction(jsonStep.getString("html_instructions").replaceAll("<[^>]*>", ""));
            step.setDistance(jsonStep.getJSONObject("distance").getString("text"));
            step.setDuration(jsonStep.getJSONObject("duration").getString("text"));
            step.setStart_location(toCoordinate(jsonStep.getJSONObject("start_location")));
            step.setEnd_location(toCoordinate(jsonStep.getJSONObject("end_location")));

            String points = jsonStep.getJSONObject("polyline").getString("points");
            ArrayList<LatLng> decoded = decodePolyline(points);
            Polyline polyline = new Polyline();
            polyline.setPoints(points);
            List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
            ArrayList<StepPointData> stepPoints = new ArrayList<StepPointData>();
            for (LatLng point : decoded) {
                geoPoints.add(new GeoPoint((int) Math.round(point.latitude * 1E6), (int) Math.round(point.longitude * 1E6)));
                StepPointData pointData = new StepPointData();
                pointData.setPolyPoint(point);
                // Metres from the start of the step.
                pointData.setDistance(Utils.calculateDistance(decoded.get(0).latitude, decoded.get(0).longitude, point.latitude, point.longitude));
                stepPoints.add(pointData);
            }
            polyline.setDecodedGeoPoints(geoPoints);
            step.setPolyline(polyline);
            step.setDecodedPolyLinePoints(stepPoints);
            leg.getSteps().add(step);
        }
        route.setLeg(leg);
        return route;
    }

    private static CoordinateParcelable toCoordinate(JSONObject json) throws Exception
    {
        return new CoordinateParcelable(json.getDouble("lat"), json.getDouble("lng"));
    }

    /**
     * Decodes an encoded polyline: each value is a zig-zag encoded delta in 1e-5 degrees, written
     * in 5-bit chunks offset by 63, latitude before longitude.
     */
    public static ArrayList<LatLng> decodePolyline(String encoded)
    {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                value[k] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}

/*
 * Checks the map-direction model and the direction fetcher. Step derives a DirectionType from the
 * wording of its instruction, and NavigationMsg and Step are round-tripped through JSON text and
 * through a Parcel. DirectionFetcherAsyncTask is run against a local MapsWebServer whose base URL
 * is published through the maps.api.url system property. Stopping that server before a last fetch
 * turns the same request into the failure path.
 */
package com.quanovan.app.tagnspotlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.quanovan.app.tagnspotlocation.mapdirection.CoordinateParcelable;
import com.quanovan.app.tagnspotlocation.mapdirection.DirectionFetcherAsyncTask;
import com.quanovan.app.tagnspotlocation.mapdirection.DirectionType;
import com.quanovan.app.tagnspotlocation.mapdirection.DirectionUpdateCB;
import com.quanovan.app.tagnspotlocation.mapdirection.NavigationMsg;
import com.quanovan.app.tagnspotlocation.mapdirection.Route;
import com.quanovan.app.tagnspotlocation.mapdirection.Step;
import com.quanovan.app.tagnspotlocation.mapdirection.StepPointData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.MapsWebServer;

@RunWith(RobolectricTestRunner.class)
public class RouteModelTest {

	/**
	 * Sets only the instruction on a fresh Step and reads back the type, which shows the type is
	 * computed when the instruction is set.
	 */
	private static DirectionType typeOf(String instruction) {
		Step step = new Step();
		step.setInstruction(instruction);
		return step.getType();
	}

	@Test
	public void stepInfersTheDirectionFromItsInstruction() {
		assertEquals(DirectionType.HEAD, typeOf("Head north on MG Rd"));
		assertEquals(DirectionType.TURN_LEFT, typeOf("Turn left onto Church St"));
		assertEquals(DirectionType.TURN_RIGHT, typeOf("Turn right at the signal"));
		assertEquals(DirectionType.SLIGHT_RIGHT, typeOf("Slight right onto Main St"));
		assertEquals(DirectionType.SLIGHT_LEFT, typeOf("Slight left to stay on NH 44"));
		assertEquals(DirectionType.CONTINUE, typeOf("Continue straight"));
		assertEquals(DirectionType.TAKE_THE_RAMP, typeOf("Take the ramp to Hosur"));
		assertEquals(DirectionType.EXIT_ONTO, typeOf("Take exit 5"));
		assertEquals(DirectionType.U_TURN, typeOf("Make a u-turn"));
		// An instruction with no recognised phrase yields NO_MATCH rather than leaving the type
		// null.
		assertEquals(DirectionType.NO_MATCH, typeOf("Merge"));
		// The instruction setter also rewrites text: the lowercase road abbreviation "rd" becomes
		// "Road", while the rest of the sentence is kept as given.
		Step step = new Step();
		step.setInstruction("Turn left onto Park rd now");
		assertEquals("Turn left onto Park Road now", step.getInstruction());
	}

	/**
	 * Fills every field that the JSON and Parcel checks read back, including both coordinates.
	 */
	private static Step sampleStep() {
		Step step = new Step();
		step.setSequence(3);
		step.setInstruction("Slight right onto Main St");
		step.setDistance("1.2 km");
		step.setDuration("3 mins");
		step.setStart_location(new CoordinateParcelable(12.5, 77.6));
		step.setEnd_location(new CoordinateParcelable(12.6, 77.7));
		return step;
	}

	@Test
	public void navigationMessageAndStepSurviveJsonAndParcel() throws Exception {
		NavigationMsg msg = new NavigationMsg();
		msg.setStep(sampleStep());
		// Reparsing from a string proves toJson yields valid JSON text that carries the message id
		// key.
		JSONObject json = new JSONObject(msg.toJson().toString());
		assertEquals(NavigationMsg.MESSAGE_ID_VALUE, json.getString(NavigationMsg.MESSAGE_ID_KEY));
		NavigationMsg read = new NavigationMsg();
		read.readFromJson(json);
		assertEquals(3, read.getStep().getSequence());
		// The type is never set on this step directly, so SLIGHT_RIGHT here comes from the
		// instruction text.
		assertEquals(DirectionType.SLIGHT_RIGHT, read.getStep().getType());
		assertEquals("1.2 km", read.getStep().getDistance());
		assertEquals(77.6, read.getStep().getStart_location().getLongitude(), 1e-9);

		Step step = sampleStep();
		// Setting U_TURN after the instruction overrides the derived SLIGHT_RIGHT. The Parcel copy
		// therefore keeps the stored type instead of recomputing it from the instruction.
		step.setType(DirectionType.U_TURN);
		Parcel parcel = Parcel.obtain();
		step.writeToParcel(parcel, 0);
		// Rewinding is required; without it CREATOR would start reading at the end of the written
		// data.
		parcel.setDataPosition(0);
		Step copy = Step.CREATOR.createFromParcel(parcel);
		assertEquals(DirectionType.U_TURN, copy.getType());
		assertEquals("3 mins", copy.getDuration());
		assertEquals(12.6, copy.getEnd_location().getLatitide(), 1e-9);
		assertEquals("Slight right onto Main St", copy.getInstruction());
	}

	/** Fetches a route through the stand-in; null means onDirectionFetchFailed was called. */
	private static Route fetch(LatLng origin, LatLng destination) throws Exception {
		// One-element arrays let the anonymous callback, which may only capture effectively final
		// locals, hand back its result and completion flag.
		final Route[] result = new Route[1];
		final boolean[] done = new boolean[1];
		new DirectionFetcherAsyncTask(RuntimeEnvironment.getApplication(), new DirectionUpdateCB() {
			@Override
			public void onDirectionsFetched(Route routeData) {
				result[0] = routeData;
				done[0] = true;
			}

			@Override
			public void onDirectionFetchFailed() {
				done[0] = true;
			}
		}).execute(origin, destination, "driving");
		// The task's callback reaches the main thread, so waitFor, which idles the main looper, is
		// what lets either callback run.
		TestSupport.waitFor(() -> done[0]);
		return result[0];
	}

	private static double km(Route route) {
		String distance = route.getLeg().getDistance();
		// Normalises the leg distance to kilometres: "2.5 km" parses to 2.5, while "800 m" becomes
		// 800 / 1000 = 0.8. Routes reported in different units can then be compared.
		return distance.endsWith(" km") ? Double.parseDouble(distance.replace(" km", "")) : Double.parseDouble(distance.replace(" m", "")) / 1000;
	}

	@Test
	public void fetchesARouteFromTheDirectionsService() throws Exception {
		MapsWebServer server = MapsWebServer.start(0);
		// The fetcher builds its requests from this property, so it must be set before any fetch.
		System.setProperty("maps.api.url", server.getBaseUrl());
		LatLng origin = new LatLng(12.97, 77.59);
		Route near = fetch(origin, new LatLng(12.975, 77.595));
		Route far = fetch(origin, new LatLng(13.2, 77.7));
		// Only the order of the two distances is checked, so the test does not depend on exact
		// figures.
		assertTrue(km(far) > km(near));
		assertNotNull(near.getLeg().getDuration());
		Step step = far.getLeg().getSteps().get(0);
		assertEquals(DirectionType.HEAD, step.getType());
		// The decoded polyline must start at the origin latitude and end at the destination
		// longitude. The 1e-5 tolerance matches the precision of the encoded polyline format.
		List<StepPointData> points = step.getDecodedPolyLinePoints();
		assertEquals(12.97, points.get(0).getPolyPoint().latitude, 1e-5);
		assertEquals(77.7, points.get(points.size() - 1).getPolyPoint().longitude, 1e-5);
		// The north-east bound takes the larger latitude, the destination's 13.2.
		assertEquals(13.2, far.getBoundNorthEast().getLatitide(), 1e-9);

		// With the server stopped, the request cannot connect, so onDirectionFetchFailed runs and
		// fetch returns null. The finally block clears the property even if that assertion fails.
		server.stop();
		try {
			assertEquals(null, fetch(origin, new LatLng(13.2, 77.7)));
		} finally {
			System.clearProperty("maps.api.url");
		}
	}
}

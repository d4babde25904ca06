/*
 * One search result, all fields as strings; Serializable, so result lists can go into a Bundle.
 */
package com.quanovan.app.tagnspotlocation;

import java.io.Serializable;

public class ResultDetails implements Serializable {
	public String name;
	public String address;
	public String rating;
	public String iconUrl;
	public String latitude;
	public String longitude;
}

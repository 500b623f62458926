/*
 * One stGroup/value pair, whose fields BookingCategory sets directly within the package.
 */
package app.service;

import java.io.Serializable;

public class GroupBean implements Serializable {

	String stGroup;
	String value;

	public String getStGroup() {
		return stGroup;
	}

	public String getValue() {
		return value;
	}
}

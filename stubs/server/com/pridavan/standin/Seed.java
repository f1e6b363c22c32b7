/*
 * The stand-in server's seed data (seed.json beside it): what no part of the app creates.
 */
package com.pridavan.standin;

import com.melrirel.common.result.SystemAnnouncement;
import com.melrirel.common.result.UpdateSite;

public class Seed {

	/** The newest release of the app; clients older than it are offered it. */
	public UpdateSite release;

	public SystemAnnouncement[] announcements;
}

/*
 * Checks MyApp's stored preferences on the application Robolectric builds for each test. A string
 * key reads null until saved and again after clearP. A boolean read returns its default until a
 * value is saved. A set is stored as one comma-joined string.
 */
package com.evnevia.xindong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnevia.xindong.base.MyApp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BaseApp's "config" preferences, on the application the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void valuesAndDefaults() {
		MyApp app = MyApp.getInstance();
		assertNull(app.loadP("userid"));
		assertTrue(app.loadP("FIRST_APP", true));
		app.saveP("userid", "1001");
		app.saveP("FIRST_APP", false);
		assertEquals("1001", app.loadP("userid"));
		assertFalse(app.loadP("FIRST_APP", true));
		app.clearP("userid");
		assertNull(app.loadP("userid"));
	}

	@Test
	public void setsAreCommaJoined() {
		MyApp app = MyApp.getInstance();
		assertTrue(app.loadPSet("FIRST_SET").isEmpty());
		app.saveP("FIRST_SET", new HashSet<String>(Arrays.asList("3")));
		// A one-member set is stored as that member followed by a trailing comma.
		assertEquals("3,", app.loadP("FIRST_SET"));
		app.addPSet("FIRST_SET", "12");
		// Adding the same member twice leaves one copy, as the set comparison below checks.
		app.addPSet("FIRST_SET", "12");
		Set<String> set = app.loadPSet("FIRST_SET");
		assertEquals(new HashSet<String>(Arrays.asList("3", "12")), set);
		// The loaded set must accept changes without throwing.
		set.add("5");
	}
}

/*
 * Before each test, builds an AppRun rooted in a temporary folder and serves four teams' images
 * and songs; after each test, stops run.host.
 */
package com.allator.gamedayallinone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A fresh install over the host stand-ins, with four teams on the content server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Row positions of the four served teams, as tests pass them to openTeam and hasBoughtSchool.
	 */
	static final int ALABAMA = 0, BAYLOR = 5, PENN_STATE = 34, WISCONSIN = 47;
	@Rule public TemporaryFolder server = new TemporaryFolder();
	AppRun run;

	@Before
	public void install() throws Exception {
		run = new AppRun(server.getRoot());
		// Teams get 4 or 3 songs, so a test waits for the last one, for example
		// songFile("Alabama", 4).
		run.serve("Alabama", 4);
		run.serve("Baylor", 3);
		run.serve("Penn State", 4);
		run.serve("Wisconsin", 3);
	}

	@After
	public void stop() {
		run.stop();
	}
}

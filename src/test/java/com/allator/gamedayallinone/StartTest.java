package com.allator.gamedayallinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.allator.collegeringtones.R;

/**
 * The start: the launcher's splash screen loads the team images, then opens the main screen,
 * whose rows are printed.
 */
public class StartTest extends AppTest {
	@Test
	public void startShowsTheTeams() throws Exception {
		AllInOneActivity main = run.start();
		AppRun.idleUntil(() -> !StaticData.mFirstRun);
		ListView list = (ListView) main.findViewById(R.id.school_list);
		assertEquals(48, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.SchoolName);
			System.out.println(row.getText());
			if (i == 0) assertEquals("Alabama Crimson Tide", row.getText().toString());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof android.app.AlertDialog) {
				assertFalse("Market Place Error".equals(String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle())));
			}
		}
	}
}

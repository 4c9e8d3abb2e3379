/*
 * Starts the Robolectric application and checks that the crash reporter, the image loader and the
 * user agent are set up. It then opens the main screen and reads one tile's label.
 */
package es.obdato.qvolslleida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;

import es.obdato.qvolslleida.data.SyncTest;
import es.obdato.qvolslleida.ui.main.MainActivity;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void theManifestsApplicationStartsAndTheLauncherOpens() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof QVolsApplicationClass);
		assertNotNull(ACRA.getErrorReporter());
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(QVolsApplicationClass.getUserAgent().startsWith("QvolsLleida/1.0 (Android "));

		// No sync server here: the launcher's sync fails at once and ends before the next test.
		System.setProperty("qvols.syncserver", "http://127.0.0.1:1");
		try {
			MainActivity main = SyncTest.runMainScreen(RuntimeEnvironment.getApplication());
			// The label is read from the inflated layout, so this shows that MainActivity.onCreate
			// got past setContentView.
			assertEquals("Actividades", ((Button) main.findViewById(R.id.main_activities)).getText().toString());
		} finally {
			// Clearing the property lets later tests, through SyncUtils, fall back to
			// QVolsApplicationClass.SYNCSERVER again.
			System.clearProperty("qvols.syncserver");
		}
	}
}
